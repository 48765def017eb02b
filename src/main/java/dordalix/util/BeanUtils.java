/*
 * Delegates to commons-beanutils copyProperties, with the destination as the first argument. Its
 * two checked exceptions are rethrown wrapped in RuntimeException, so callers need no try block.
 */
package dordalix.util;

import java.lang.reflect.InvocationTargetException;

/**
 * BeanUtils 实用方法类（封装 commons-beanutils，受检异常转为运行时异常）
 */
public abstract class BeanUtils {
	protected BeanUtils() {}

	/**
	 * 复制同名属性，从 orig 到 dest
	 */
	public static void copyProperties(Object dest, Object orig) {
		try {
			org.apache.commons.beanutils.BeanUtils.copyProperties(dest, orig);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		}
	}
}
