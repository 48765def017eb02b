/*
 * Exposes static get, set, add, delete and flush calls over one shared memcached client, and turns
 * each client exception into a logged error and a null or false result. The client lives in a
 * static field that setMmc fills, so setMmc must run before any other call; until then each call
 * hits a NullPointerException inside its try and returns null or false. Writes use no-reply
 * commands, so true means only that the command reached the client without an exception, not that
 * the server stored it.
 */
package dordalix.cache;

import java.util.Collection;
import java.util.Map;

import net.rubyeye.xmemcached.MemcachedClient;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 获取缓存，保存缓存
 */
public class MemcachedManager {

	private static final Logger LOG = LoggerFactory.getLogger(MemcachedManager.class);

	/**
	 * 客户端对像
	 */
	private static MemcachedClient mmc;

	/**
	 * 批量获取缓存
	 * 
	 * @param keyList
	 * @return Map<String,T>
	 */
	public static <T> Map<String, T> get(Collection<String> keyList) {
		try {
			return mmc.get(keyList);
		} catch (Exception ex) {
			LOG.error("批量获取缓存错误",ex);
		}
		return null;
	}

	public static <T> T get(final String key) {
		try {
			Object cachedObj = mmc.get(key);
			if (cachedObj != null)
				LOG.debug("从缓存获取数据：{}", key);
			return (T) cachedObj;
		} catch (Exception e) {
			LOG.error("获取缓存错误", e);
		}
		return null;
	}

	/**
	 * 保存缓存
	 * 
	 * @param key
	 * @param value
	 * @return boolean 成功与否 false 错误
	 */
	public static boolean set(final String key, final Object value) {
		return set(key, value, 0);
	}
	public static boolean set(final String key, final Object value, int exp) {
		boolean flag = false;
		// A negative expiry is raised to 0, which memcached treats as no expiry.
		exp = exp < 0 ? 0 : exp;
		try {
			mmc.setWithNoReply(key, exp, value);
			flag = true;
			LOG.debug("写缓存获取数据：{}", key);
		} catch (Exception e) {
			flag = false;
			LOG.error("保存缓存错误", e);
		}
		return flag;
	}

	public static boolean add(final String key, final Object value) {
		return add(key, value, 0);
	}
	/**
	 * Memcached add stores only when the key is absent; unlike set, exp is passed on unclamped.
	 */
	public static boolean add(final String key, final Object value, int exp) {
		boolean flag = false;
		try {
			mmc.addWithNoReply(key, exp, value);
			flag = true;
			LOG.debug("写缓存获取数据：{}", key);
		} catch (Exception e) {
			flag = false;
			LOG.error("保存缓存错误", e);
		}
		return flag;
	}

	public static boolean addIfNotNull(final String key, final Object value) {
		return addIfNotNull(key, value, 0);
	}
	public static boolean addIfNotNull(final String key, final Object value, int exp) {
		// A null value is not sent and counts as success.
		if (value != null) return add(key, value, exp);
		return true;
	}

	/**
	 * 删除缓存Map集合
	 * 
	 * @param key
	 * @return boolean 成功与否 false 错误
	 */
	public static boolean delete(final String key) {
		boolean flag = false;
		try {
			mmc.deleteWithNoReply(key);
			flag = true;
			LOG.debug("删除缓存：{}", key);
		} catch (Exception e) {
			flag = false;
			LOG.error("删除缓存错误", e);
		}
		return flag;
	}

	/**
	 * 清除原有的缓存Map集合
	 * 
	 * @return boolean 成功与否 false 错误
	 */
	public static boolean flush() {
		boolean flag = false;
		try {
			mmc.flushAll();
			flag = true;
			LOG.debug("清空缓存");
		} catch (Exception e) {
			flag = false;
			LOG.error("清空缓存错误", e);
		}
		return flag;
	}

	public boolean setMuti(Map<String, String> map, int exp) {
		exp = exp < 0 ? 0 : exp;
		boolean set = false;
		try {
			for (Map.Entry<String, String> m : map.entrySet()) {
				// Entries with a blank key or value are skipped; an exception stops the loop,
				// leaving earlier entries already sent, and returns false.
				if (StringUtils.isNotBlank(m.getKey()) && StringUtils.isNotBlank(m.getValue())) {
					mmc.setWithNoReply(m.getKey(), exp, m.getValue());
					LOG.debug("写缓存获取数据：{}", m.getKey());
				}
			}
			set = true;
		} catch (Exception e) {
			set = false;
			LOG.error("插入失败！");
			e.printStackTrace();
		}
		return set;
	};

	public boolean setMutiObject(Map<String, Object> map, int exp) {
		exp = exp < 0 ? 0 : exp;
		boolean set = false;
		try {
			for (Map.Entry<String, Object> m : map.entrySet()) {
				if (StringUtils.isNotBlank(m.getKey()) && m.getValue() != null) {
					mmc.setWithNoReply(m.getKey(), exp, m.getValue());
					LOG.debug("写缓存获取数据：{}", m.getKey());
				}
			}
			set = true;
		} catch (Exception e) {
			set = false;
			LOG.error("插入失败！");
			e.printStackTrace();
		}
		return set;
	};

	/**
	 * Instance setter for the static client, so the last call on any instance replaces the client
	 * for all callers.
	 */
	public void setMmc(MemcachedClient mmc) {
		MemcachedManager.mmc = mmc;
	}
}
