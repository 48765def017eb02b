/*
 * Supplies a fresh AsyncToken on each newToken call.
 */
package dordalix.concurrent.async;

/**
 * 创建异步Token的工厂
 */
public interface AsyncTokenFactory {
	AsyncToken newToken();
}
