package dordalix.concurrent.async;

/**
 * 异步方法内部抛出的未捕获异常处理器，异步操作的执行过程中取得的结果必须来自异步线程，而不是来自发起异步操作线程
 */
public interface UncaughtExceptionHandler {
	/**
	 * 异步方法内部抛出未捕获的异常
	 * 
	 * @param responder
	 *            异步方法调用的Responder
	 * @param throwable
	 *            抛出的异常
	 */
	void uncaughtException(IResponder responder, Throwable throwable);
}
