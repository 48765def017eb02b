/*
 * Runs AsyncTokenUtils.execute on a single-thread executor and records every responder call in a
 * queue. It checks result delivery, late responders, faults, and what happens when a responder
 * throws.
 */
package dordalix.concurrent.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class AsyncTokenUtilsTest {
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final BlockingQueue<Object> outcomes = new ArrayBlockingQueue<Object>(10);

	// Results are recorded as "result:" plus the value, and faults as the exception itself, so one
	// queue holds both.
	private final IResponder recorder = new IResponder() {
		public void onResult(Object data) {
			outcomes.add("result:" + data);
		}

		public void onFault(Exception e) {
			outcomes.add(e);
		}
	};

	@After
	public void shutdown() {
		executor.shutdownNow();
	}

	private Object next() throws InterruptedException {
		// Waits up to five seconds for the worker; a timeout yields null, which fails the
		// comparison that follows.
		return outcomes.poll(5, TimeUnit.SECONDS);
	}

	@Test
	public void resultAndLateResponder() throws Exception {
		// This form creates the token from the supplier and returns it, so the responder may be
		// added before or after the task ends. In both cases it gets the result once.
		AsyncToken token = AsyncTokenUtils.execute(executor, AsyncToken::new, () -> 42);
		token.addResponder(recorder);
		assertEquals("result:42", next());
		// added after completion: called at once with the same outcome
		token.addResponder(recorder);
		// poll needs no wait here because the late responder already ran on this thread inside
		// addResponder.
		assertEquals("result:42", outcomes.poll());

		AsyncToken runnableToken = new AsyncToken();
		runnableToken.addResponder(recorder);
		AsyncTokenUtils.execute(executor, runnableToken, () -> {});
		// A Runnable has no value, so responders receive null.
		assertEquals("result:null", next());
	}

	@Test
	public void faultGoesToOnFault() throws Exception {
		IllegalStateException failure = new IllegalStateException("boom");
		AsyncToken token = new AsyncToken();
		token.addResponder(recorder);
		AsyncTokenUtils.execute(executor, token, () -> {
			throw failure;
		});
		assertSame(failure, next());
	}

	@Test
	public void responderExceptionGoesToHandler() throws Exception {
		RuntimeException thrown = new RuntimeException("responder");
		IResponder failing = new IResponder() {
			public void onResult(Object data) {
				throw thrown;
			}

			public void onFault(Exception e) {
			}
		};
		AsyncToken token = new AsyncToken();
		// The handler gets the responder that threw together with its exception.
		token.setUncaughtExceptionHandler((responder, e) -> outcomes.add(responder == failing ? e : "other"));
		token.addResponder(failing);
		token.addResponder(recorder);
		AsyncTokenUtils.execute(executor, token, () -> {});
		assertSame(thrown, next());
		// the next responder is still called
		assertEquals("result:null", next());
	}
}
