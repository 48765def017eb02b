/*
 * Adapts iBATIS cache models to Ehcache, with each model using the Ehcache cache whose name equals
 * the model's id. setProperties must run before any other call, because it creates the
 * CacheManager from the file named by the "configFile" property. Every read, write and removal
 * uses key.toString() as the Ehcache key.
 */
package dordalix.ibatis.sqlmap.engine.cache;

import com.ibatis.sqlmap.engine.cache.CacheController;
import com.ibatis.sqlmap.engine.cache.CacheModel;

import java.net.URL;
import java.util.Properties;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

/**
 * Ehcache CacheController ibatis2.x
 * 使用该CacheController时，需要在sqlMapConfig.xml中配置Ehcache配置文件路径
 */
public class EhCacheController implements CacheController {
	/**
	 * Assigned only in setProperties and read by every cache operation through getCache.
	 */
	private CacheManager cacheManager;
	
	@Override
	public void flush(CacheModel cacheModel) {
		getCache(cacheModel).removeAll();
	}

	@Override
	public Object getObject(CacheModel cacheModel, Object key) {
		Object result = null; 
		// Entries are stored under the key's text, which holds every part of the CacheKey; its
		// hashCode alone can be shared by different queries.
		Element element = getCache(cacheModel).get(key.toString());
		if(element != null) {
			result = element.getObjectValue();
		}
		return result;
	}

	@Override
	public void putObject(CacheModel cacheModel, Object key, Object object) {
		getCache(cacheModel).put(new Element(key.toString(), object));
	}

	@Override
	public Object removeObject(CacheModel cacheModel, Object key) {
		// The value is read before removal so it can be returned; the result is null when nothing
		// was stored.
		Object result = getObject(cacheModel, key);
		getCache(cacheModel).remove(key.toString());
		return result;
	}

	/**
	 * sqlMapConfig.xml中需要配置<cacheModel><property/></cacheModel>属性以传递配置
	 */
	@Override
	public void setProperties(Properties props) {
		// Class.getResource resolves a path relative to this class's package unless it begins with
		// "/".
		URL url = this.getClass().getResource(props.getProperty("configFile"));
		cacheManager = CacheManager.create(url);
	}
	
	/**
	 * 取得指定的缓存
	 * @param cacheModel
	 * @return
	 */
	private Cache getCache(CacheModel cacheModel) {
		String cacheName = cacheModel.getId();
		// The model id must match a cache name defined in the Ehcache configuration file.
		return cacheManager.getCache(cacheName);
	}
}
