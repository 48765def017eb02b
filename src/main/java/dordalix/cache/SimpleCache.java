/*
 * Wraps an Ehcache Cache so callers store and read plain objects instead of Element holders.
 */
package dordalix.cache;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;

/**
 * 对 Ehcache 缓存的简单封装
 */
public class SimpleCache {
	private final Cache cache;

	public SimpleCache(Cache cache) {
		this.cache = cache;
	}

	// 写缓存
	public void put(Object key, Object value) {
		cache.put(new Element(key, value));
	}

	// 读取缓存，不存在时返回null
	public Object get(Object key) {
		Element element = cache.get(key);
		// A missing key and a key stored with a null value both come back as null.
		return element == null ? null : element.getObjectValue();
	}
}
