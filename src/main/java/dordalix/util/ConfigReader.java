/*
 * Loads config.properties from the classpath root once, during class initialization, and answers
 * every lookup from that single Properties object. A missing file yields empty properties, so each
 * lookup returns its default.
 */
package dordalix.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.io.IOUtils;

/**
 * 读取 classpath 根目录下的 config.properties（只读取一次）
 */
public abstract class ConfigReader {
	private ConfigReader() {}

	private static final String CONFIG_FILE = "config.properties";
	private static final Properties PROPERTIES = load();

	private static Properties load() {
		Properties props = new Properties();
		InputStream in = ConfigReader.class.getClassLoader().getResourceAsStream(CONFIG_FILE);
		if (in != null) {
			try {
				props.load(in);
			} catch (IOException e) {
				// Thrown during class initialization, this reaches the first caller as an
				// ExceptionInInitializerError.
				throw new IllegalStateException("读取" + CONFIG_FILE + "失败", e);
			} finally {
				IOUtils.closeQuietly(in);
			}
		}
		return props;
	}

	/** 未设置的键返回 null */
	public static String get(String key) {
		return PROPERTIES.getProperty(key);
	}

	/** 未设置的键返回默认值 */
	public static String get(String key, String defaultValue) {
		return PROPERTIES.getProperty(key, defaultValue);
	}

	/** 未设置的键返回 0 */
	public static int getInt(String key) {
		String value = get(key);
		// Surrounding spaces are trimmed, so " 42 " gives 42; text that is not a number throws
		// NumberFormatException.
		return StringUtils.isBlank(value) ? 0 : Integer.parseInt(value.trim());
	}
}
