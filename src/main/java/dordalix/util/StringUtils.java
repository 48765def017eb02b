package dordalix.util;

/**
 * 字符串工具类（继承 commons-lang 的 StringUtils）
 */
public class StringUtils extends org.apache.commons.lang.StringUtils {
}
