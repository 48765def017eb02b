package dordalix.util;

import java.util.Date;

import dordalix.cache.MemcachedManager;

public class HeadportraitUtil {
	//头像规格
	public final static String IMG_SIZE_21_21 = "h";
	public final static String IMG_SIZE_35_35 = "c";
	public final static String IMG_SIZE_48_48 = "d";
	public final static String IMG_SIZE_75_75 = "g";
	public final static String IMG_SIZE_96_96 = "e";
	private final static String CACHE_TIMEOUT = ConfigReader.get("memcached.timeout.imghead","3600");
	private final static String CACHE_PREFIX = "mobile_cache_imghead_";

	/**
	 * 添加cache
	 * @param key
	 * @param value
	 */
	public static void putCache(String key,Object value){
		// Timeout comes from config, default 3600, parsed on every call; a non-numeric value
		// throws NumberFormatException.
		MemcachedManager.set(CACHE_PREFIX+key, value,Integer.parseInt(CACHE_TIMEOUT));
	}
	
	/**
	 * 添加cache
	 * @param key
	 * @param value
	 */
	private static void putCache(String key,Object value,int cacheTimeOut){
		MemcachedManager.set(CACHE_PREFIX+key, value,cacheTimeOut);
	}
	
	/**
	 * 通过key获得缓存
	 * @param key
	 * @return
	 */
	public static <T>T getCache(String key){
		// MemcachedManager.get casts unchecked: a cached value of another type fails only at the
		// caller's assignment.
		return MemcachedManager.get(CACHE_PREFIX+key);
	}
	
	/**
	 * 根据displayId获取头像地址
	 * @param displayId
	 * @return
	 */
	public static String getHeadportrait(Long displayId){
		String imghead = getCache(String.valueOf(displayId));
		// Blank or missing entries are rebuilt, so the millisecond suffix is fixed for the cache
		// lifetime.
		if(StringUtils.isBlank(imghead)) {
			imghead = getHeadportraitBySystemTime(displayId);
			putCache(String.valueOf(displayId), imghead);
		}
		return imghead;
	}

	public static String getHeadportraitBySystemTime(Long displayId){
		StringBuilder ihs=new StringBuilder();
		// Appends the current epoch milliseconds as a query string, e.g. "...png?1700000000000".
		ihs.append(getHeadportrait(displayId,IMG_SIZE_96_96)).append("?").append((new Date()).getTime());
		return ihs.toString();
	}
	
	/**
	 * 返回用户头像
	 * @param displayId
	 * @param imgSize
	 * @return
	 */
	public static String getHeadportrait(Long displayId,String imgSize){
		// A null displayId throws NullPointerException on the first modulo.
		StringBuilder sb = new StringBuilder("http://img3");
		// 主机编号取displayId的最后一位
		sb.append(displayId % 10);
		sb.append(".avatar-cdn.example/");
		// 根目录
		sb.append("imghead/");
		// 一级目录
		sb.append(displayId % 99).append("/");
		// 二级目录
		sb.append(displayId % 37).append("/");

		// displayId
		sb.append(displayId);

		// 取第一张图片
		sb.append("-1_").append(imgSize);

		sb.append(".png");
		return sb.toString();
	}
	
	/**
	 * 返回用户头像
	 * @param userId
	 * @return
	 */
	public static String getHeadportraitForTest(Long userId){
		StringBuilder sb = new StringBuilder("http://10.255.242.6:8300/imghead/");
		// 一级目录
		sb.append(userId % 99).append("/");
		// 二级目录
		sb.append(userId % 37).append("/");
		// userid
		sb.append(userId);
		// 取第一张图片
		sb.append("-1_").append(IMG_SIZE_96_96).append(".png");
		return sb.toString();
	}
	
    public static void main(String[] args) {
    	System.out.println(HeadportraitUtil.getHeadportrait(234324332L));
    	System.out.println(HeadportraitUtil.getHeadportraitForTest(5781103L));
    	
	}

}
