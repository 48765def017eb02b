/*
 * Turns a Callable or a Runnable into a Runnable that reports to an AsyncToken. The task's return
 * value, or null for a Runnable, goes to setComplete. A thrown Exception goes to setFault.
 */
package dordalix.concurrent.async;

import java.util.concurrent.Callable;

/**
 * 执行任务并把结果或异常交给AsyncToken
 */
public class AsyncTokenRunnable implements Runnable {
	private final AsyncToken token;
	private final Callable callable;
	private final Runnable runnable;

	public AsyncTokenRunnable(AsyncToken token, Callable task) {
		this.token = token;
		this.callable = task;
		this.runnable = null;
	}

	public AsyncTokenRunnable(AsyncToken token, Runnable task) {
		this.token = token;
		this.callable = null;
		this.runnable = task;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void run() {
		Object result = null;
		try {
			if (callable != null) {
				result = callable.call();
			} else {
				runnable.run();
			}
		} catch (Exception e) {
			token.setFault(e);
			// Returning here keeps setComplete from also running after a fault.
			return;
		}
		token.setComplete(result);
	}
}
