package dordalix.concurrent.async;

/**
 * 表示一个异步操作的结果和错误处理器，异步操作的执行过程中取得的结果必须来自异步线程，而不是来自发起异步操作线程
 */
public interface IResponder<T> {
	/**
	 * 异步操作正常执行完毕，收到结果
	 * 
	 * @param data
	 *            返回的结果
	 */
	void onResult(T data);

	/**
	 * 异步操作发生异常，遇到错误
	 * 
	 * @param e
	 *            包含异常的信息
	 */
	void onFault(Exception e);
}
