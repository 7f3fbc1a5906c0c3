/*
 * Runs work on one daemon consumer thread: publishEvent puts a DisruptorModel into a 1024-slot
 * LMAX ring buffer, waiting when it is full, and handle applies it under the publisher's MDC.
 * Spring calls start after construction and shutdown before the context closes; Disruptor.shutdown
 * first waits until every published event is handled.
 */
package com.lc.ibps.base.disruptor.engine;

import com.lc.ibps.base.disruptor.model.DisruptorModel;
import com.lmax.disruptor.dsl.Disruptor;
import com.lmax.disruptor.util.DaemonThreadFactory;

import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.stereotype.Component;

/**
 * Runs published models on one thread when disruptor.invoke is true; stops with the context once
 * they are handled.
 */
@Component
public class DisruptorEngine {

	private static final Logger logger = LoggerFactory.getLogger(DisruptorEngine.class);

	private Disruptor<AtomicReference<DisruptorModel<?>>> disruptor;

	public static boolean isDisruptorInvoke() {
		return Boolean.getBoolean("disruptor.invoke");
	}

	@PostConstruct
	public void start() {
		disruptor = new Disruptor<>(AtomicReference::new, 1024, DaemonThreadFactory.INSTANCE);
		// getAndSet(null) empties the slot as it is read, so the ring holds no finished work.
		disruptor.handleEventsWith((event, sequence, endOfBatch) -> handle(event.getAndSet(null)));
		disruptor.start();
	}

	public void publishEvent(DisruptorModel<?> model) {
		disruptor.publishEvent((event, sequence) -> event.set(model));
	}

	@PreDestroy
	public void shutdown() {
		disruptor.shutdown();
	}

	private static <T> void handle(DisruptorModel<T> model) {
		if (model.getContext() != null) {
			MDC.setContextMap(model.getContext());
		}
		try {
			model.getExecution().apply(model.getExecutionInput());
		} catch (RuntimeException e) {
			logger.error("Disruptor execution failed.", e);
		} finally {
			MDC.clear();
		}
	}
}
