/*
 * Wraps one Ehcache CacheManager behind static helpers that write to and read from named caches. A
 * missing cache is created with fixed limits on write or on getCache, while a read from a missing
 * cache returns null without creating it. The put and get overloads that take no cache name use
 * the cache named by DEFAULT_CACHE.
 */
package dordalix.cache;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

/**
 * 缓存工具类（封装Ehcache缓存组件实现）
 */
public abstract class CacheUtils {
	private CacheUtils() {}
	private static final CacheManager CACHE_MANAGER = CacheManager.create();
	private static final String DEFAULT_CACHE = "default";

	// 创建或获取一个缓存(如果不存在)
	public static SimpleCache getCache(final String name) {
		Cache cache = CACHE_MANAGER.getCache(name);
		if (cache == null) {
			// Holds up to 5000 entries in memory with no disk overflow and no eternal flag, so
			// each entry expires 30 seconds after its last access or 60 seconds after being
			// stored, whichever comes first.
			cache = new Cache(name, MAX_ELEMENTS_IN_MEMORY, false, false, TIME_TO_LIVE_SECONDS, TIME_IDLE_SECONDS);
			// Another thread may have added the same name meanwhile; its cache is then used.
			cache = (Cache) CACHE_MANAGER.addCacheIfAbsent(cache);
		}
		return new SimpleCache(cache);
	}

	// 写缓存
	public static void put(final Object key, final Object value) {
		put(DEFAULT_CACHE, key, value);
	}

	// 读取缓存
	public static Object get(final Object key) {
		return get(DEFAULT_CACHE, key);
	}

	// 写缓存
	public static void put(final String cacheName, final Object key, final Object value) {
		Cache cache = CACHE_MANAGER.getCache(cacheName);
		if (cache == null) {
			cache = new Cache(cacheName, MAX_ELEMENTS_IN_MEMORY, false, false, TIME_TO_LIVE_SECONDS, TIME_IDLE_SECONDS);
			// Another thread may have added the same name meanwhile; its cache is then used.
			cache = (Cache) CACHE_MANAGER.addCacheIfAbsent(cache);
		}
		cache.put(new Element(key, value));
	}

	// 读取缓存
	public static Object get(final String cacheName, final Object key) {
		Cache cache = CACHE_MANAGER.getCache(cacheName);
		if (cache == null) {
			return null;
		}
		Element element = cache.get(key);
		return element == null ? null : element.getObjectValue();
	}
	
	/**
	 * Prints the name of each cache the manager holds.
	 */
	public static void main(String[] args) {
		for(String cacheName : CACHE_MANAGER.getCacheNames()) {
			System.out.println(cacheName);
		}
	}
	
	// 对象过期时间
	private static final int TIME_TO_LIVE_SECONDS = 60;
	private static final int TIME_IDLE_SECONDS = 30;
	private static final int MAX_ELEMENTS_IN_MEMORY = 5000; // 缓存大小
}
