package dordalix.ibatis.sqlmap.engine.cache;

import com.hazelcast.core.Hazelcast;
import com.ibatis.sqlmap.engine.cache.CacheController;
import com.ibatis.sqlmap.engine.cache.CacheModel;

import java.util.Map;
import java.util.Properties;

/**
 * Hazelcast CacheController ibatis2
 * <p>
 * 因本CacheController使用的默认配置来初始化Hazelcast,若有独特需要指定配置，请覆盖本类实现。
 */
public class HazelcastController implements CacheController {
	
	@Override
	public void flush(CacheModel cacheModel) {
		// Clearing the shared map removes the entries for all members, not only this node.
		getCacheMap(cacheModel).clear();
	}

	@Override
	public Object getObject(CacheModel cacheModel, Object key) {
		// Entries are stored under the key's text, which holds every part of the CacheKey; its
		// hashCode alone can be shared by different queries.
		return getCacheMap(cacheModel).get(key.toString());
	}

	@Override
	public void putObject(CacheModel cacheModel, Object key, Object object) {
		getCacheMap(cacheModel).put(key.toString(), object);
	}

	@Override
	public Object removeObject(CacheModel cacheModel, Object key) {
		Object result = getObject(cacheModel, key);
		getCacheMap(cacheModel).remove(key.toString());
		return result;
	}

	@Override
	public void setProperties(Properties props) {
		//Hazelcast 不需要额外的配置属性
	}
	
	
	/**
	 * 取得指定缓存的map对象
	 * @param cacheModel
	 * @return
	 */
	private Map<String, Object> getCacheMap(CacheModel cacheModel) {
		String cacheName = cacheModel.getId();
		// Each cache model uses the map named by its id on the default Hazelcast instance, so
		// every cluster member shares its entries.
		return Hazelcast.getMap(cacheName);
	}

}
