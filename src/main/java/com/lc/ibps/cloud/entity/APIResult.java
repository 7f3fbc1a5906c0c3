/*
 * State and message have no setters and are filled by field-level JSON reading; a missing state
 * reads as 0.
 */
package com.lc.ibps.cloud.entity;

/**
 * The envelope of every answer of the authorization service; state 200 means success.
 */
public class APIResult<T> {

	private int state;

	private String message;

	private T data;

	public int getState() {
		return state;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
