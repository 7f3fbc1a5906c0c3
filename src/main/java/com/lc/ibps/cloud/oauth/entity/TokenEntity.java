/*
 * Filled by field-level JSON reading; expiresIn is read but has no getter, so nothing outside sees
 * it.
 */
package com.lc.ibps.cloud.oauth.entity;

/**
 * An issued token, as the authorization service answers it.
 */
public class TokenEntity {

	private String accessToken;

	private String refreshToken;

	private long expiresIn;

	public String getAccessToken() {
		return accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}
}
