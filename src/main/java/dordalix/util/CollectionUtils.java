/*
 * Small collection helpers: a null-or-empty test and a comma splitter.
 */
package dordalix.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 集合工具类
 */
public abstract class CollectionUtils {
	private CollectionUtils() {}

	/** 集合是否不为空 */
	public static boolean isNotEmpty(Collection collection) {
		return collection != null && !collection.isEmpty();
	}

	/**
	 * 按逗号拆分字符串，去掉首尾空白，忽略空白项
	 * @param value 如 "get,find, query"
	 * @return
	 */
	public static List<String> split(String value) {
		List<String> list = new ArrayList<String>();
		// For "get, ,find " the pieces are "get", " " and "find "; the blank piece is dropped and
		// the others are trimmed, giving [get, find].
		for (String item : StringUtils.split(value, ',')) {
			if (StringUtils.isNotBlank(item)) list.add(item.trim());
		}
		return list;
	}
}
