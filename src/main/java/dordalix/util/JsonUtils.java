package dordalix.util;

import com.alibaba.fastjson.JSON;

/**
 * JSON 工具类
 * 
 */
public abstract class JsonUtils {

	private JsonUtils() {
	}

	/**
	 * 将对象转为 JSON 字符串 <br/>
	 * 使用 Alibaba FastJson 转换工具包
	 * @param obj
	 * @return
	 */
	public static String toJson(Object obj) {
		// Serialized with FastJson defaults; null fields are omitted from the output.
		return JSON.toJSONString(obj);
	}
	
	/**
	 * 根据 Json 字符串转换为对象
	 * @param data
	 * @param clazz
	 * @return
	 */
	public static Object toObject(String data, Class clazz) {
		return JSON.parseObject(data, clazz);
	}
}
