package dordalix.util;

import java.text.MessageFormat;

import org.slf4j.Logger;

/**
 * 日志工具类，日志内容以 MessageFormat 的 {0}、{1}… 格式化
 */
public abstract class LogUtil {
	private LogUtil() {}

	public static void info(Logger logger, String pattern, Object... args) {
		if (logger.isInfoEnabled()) logger.info(MessageFormat.format(pattern, args));
	}

	public static void error(Logger logger, Throwable t, String pattern, Object... args) {
		logger.error(MessageFormat.format(pattern, args), t);
	}

	public static void error(Logger logger, String pattern, Object... args) {
		logger.error(MessageFormat.format(pattern, args));
	}
}
