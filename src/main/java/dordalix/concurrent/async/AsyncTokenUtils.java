package dordalix.concurrent.async;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * 方便执行异步程序的工具类。
 * 
 * @see AsyncToken
 */
public class AsyncTokenUtils {
	/**
	 * 执行任务并获取任务的异步结果
	 * 
	 * @param executor
	 *            线程池，任务将以异步方式执行
	 * @param token
	 *            用于接收异步结果的对象
	 * @param task
	 *            需要异步执行的任务
	 */
	public static void execute(Executor executor, AsyncToken token, Callable task) {
		// The task runs on an executor thread. The caller keeps the token it passed in to receive
		// the result.
		executor.execute(new AsyncTokenRunnable(token, task));
	}

	/**
	 * 执行任务并获取任务的异步结果
	 * 
	 * @param executor
	 *            线程池，任务将以异步方式执行
	 * @param token
	 *            用于接收异步结果的对象
	 * @param task
	 *            需要异步执行的任务
	 */
	public static void execute(Executor executor, AsyncToken token, Runnable task) {
		executor.execute(new AsyncTokenRunnable(token, task));
	}

	/**
	 * 执行任务并获取任务的异步结果（只用需以异步执行的任务作为参数）
	 * 
	 * @param executor
	 *            线程池，任务将以异步方式执行
	 * @param factory
	 *            异步Token的创建工厂
	 * @param task
	 *            需要异步执行的任务
	 * @return 返回任务的异步结果
	 */
	public static AsyncToken execute(Executor executor, AsyncTokenFactory factory, Callable task) {
		// The token is created before submission, so it already exists when the task reports, even
		// if the task finishes at once.
		AsyncToken token = factory.newToken();
		executor.execute(new AsyncTokenRunnable(token, task));
		// Returned right after submission, usually before the task has completed.
		return token;
	}

	/**
	 * 执行任务并获取任务的异步结果（只用需以异步执行的任务作为参数）
	 * 
	 * @param executor
	 *            线程池，任务将以异步方式执行
	 * @param factory
	 *            异步Token的创建工厂
	 * @param task
	 *            需要异步执行的任务
	 * @return 返回任务的异步结果
	 */
	public static AsyncToken execute(Executor executor, AsyncTokenFactory factory, Runnable task) {
		AsyncToken token = factory.newToken();
		executor.execute(new AsyncTokenRunnable(token, task));
		return token;
	}

}
