/*
 * Logging helpers that fill MessageFormat placeholders only when arguments are given.
 */
package dordalix.util;

import java.text.MessageFormat;

import org.slf4j.Logger;

/**
 * 日志工具类，有参数时日志内容以 MessageFormat 的 {0}、{1}… 格式化
 */
public abstract class LogUtil {
	private LogUtil() {}

	public static void info(Logger logger, String pattern, Object... args) {
		// The level check skips formatting when info is off; the error methods format every time.
		if (logger.isInfoEnabled()) logger.info(format(pattern, args));
	}

	public static void error(Logger logger, Throwable t, String pattern, Object... args) {
		// The throwable is passed to SLF4J separately, so its stack trace is logged.
		logger.error(format(pattern, args), t);
	}

	public static void error(Logger logger, String pattern, Object... args) {
		logger.error(format(pattern, args));
	}

	// 没有参数时原样输出，MessageFormat 会吞掉其中的单引号
	private static String format(String pattern, Object... args) {
		return args.length == 0 ? pattern : MessageFormat.format(pattern, args);
	}
}
