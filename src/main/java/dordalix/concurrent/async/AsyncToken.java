/*
 * Holds the outcome of one asynchronous operation and hands it to its responders. setComplete or
 * setFault records the outcome under the lock, and the responders queued so far are then called
 * outside the lock. Responders added later are called at once on the caller's thread.
 */
package dordalix.concurrent.async;

import java.util.ArrayList;
import java.util.List;

/**
 * 异步操作的结果，结果或异常到达时通知所有的Responder；结果到达后再添加的Responder立即得到通知
 */
public class AsyncToken<T> {
	private final List<IResponder<T>> responders = new ArrayList<IResponder<T>>();
	private UncaughtExceptionHandler uncaughtExceptionHandler;
	private boolean done = false;
	private T result;
	private Exception fault;

	/**
	 * 添加结果处理器
	 */
	public void addResponder(IResponder<T> responder) {
		// The done check and the queuing share the lock with the setters, so a responder is either
		// caught by the snapshot in notifyResponders or sees done and is called below.
		synchronized (this) {
			if (!done) {
				responders.add(responder);
				return;
			}
		}
		notifyResponder(responder);
	}

	/**
	 * 异步操作正常完成
	 */
	public void setComplete(T result) {
		synchronized (this) {
			this.result = result;
			this.done = true;
		}
		notifyResponders();
	}

	/**
	 * 异步操作发生异常
	 */
	public void setFault(Exception fault) {
		synchronized (this) {
			this.fault = fault;
			this.done = true;
		}
		notifyResponders();
	}

	public void setUncaughtExceptionHandler(UncaughtExceptionHandler uncaughtExceptionHandler) {
		this.uncaughtExceptionHandler = uncaughtExceptionHandler;
	}

	private void notifyResponders() {
		List<IResponder<T>> list;
		synchronized (this) {
			// Each responder is called without holding the lock, and the clear means a second
			// setComplete or setFault reaches only responders added since.
			list = new ArrayList<IResponder<T>>(responders);
			responders.clear();
		}
		for (IResponder<T> responder : list) {
			notifyResponder(responder);
		}
	}

	// Responder抛出的异常交给UncaughtExceptionHandler，未设置时继续抛出
	private void notifyResponder(IResponder<T> responder) {
		try {
			// A non-null fault takes precedence over the result, whichever setter ran last.
			if (fault != null) {
				responder.onFault(fault);
			} else {
				responder.onResult(result);
			}
		} catch (RuntimeException e) {
			if (uncaughtExceptionHandler == null) throw e;
			uncaughtExceptionHandler.uncaughtException(responder, e);
		}
	}
}
