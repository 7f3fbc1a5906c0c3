/*
 * Set by the publisher before publishing; the engine makes context the MDC when it is not null,
 * then applies execution to executionInput and drops the result. A null execution ends as a logged
 * NullPointerException.
 */
package com.lc.ibps.base.disruptor.model;

import java.util.Map;
import java.util.function.Function;

/**
 * One piece of work for the disruptor engine: the execution, its input and the caller's MDC.
 */
public class DisruptorModel<T> {

	private Map<String, String> context;

	private Function<T, ?> execution;

	private T executionInput;

	public Map<String, String> getContext() {
		return context;
	}

	public void setContext(Map<String, String> context) {
		this.context = context;
	}

	public Function<T, ?> getExecution() {
		return execution;
	}

	public void setExecution(Function<T, ?> execution) {
		this.execution = execution;
	}

	public T getExecutionInput() {
		return executionInput;
	}

	public void setExecutionInput(T executionInput) {
		this.executionInput = executionInput;
	}
}
