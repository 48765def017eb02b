/*
 * Moves extra-data entries between HTTP request parameters and XML. Parameters that share a suffix
 * after extraData_key_, _name_, _descn_ and _value_ build or update ExtraData objects keyed by
 * that suffix, and a restricted XStream turns the map to and from XML.
 */
package dordalix.data;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.web.util.WebUtils;

/**
 * 辅助扩展属性的工具类
 */
public abstract class ExtraDataUtils {
	private ExtraDataUtils() {}

	/**
	 * 将HTTP请求中指定扩展属性字段的值设置到给定的扩展属性中
	 * 
	 * @param extraDatas
	 *            扩展属性集合
	 * @param request
	 *            HTTP请求
	 */
	public static void setValues(Map<String, ExtraData> extraDatas, HttpServletRequest request) {
		// 遍历扩展属性
		for (ExtraData data : extraDatas.values()) {
			// The current value's type decides the parsing: a String takes the parameter as is, an
			// Integer parses it and throws NumberFormatException on non-numeric text, and a
			// missing parameter or any other type leaves the value unchanged.
			Object obj = data.getValue();
			if (obj instanceof String) {// 字符串类型
				String value = request.getParameter("extraData_value_" + data.getKey());
				if (value != null) data.setValue(value); // 设置扩展属性值
			} else if (obj instanceof Integer) {// 整数类型
				String param = request.getParameter("extraData_value_" + data.getKey());
				if (param != null) data.setValue(Integer.parseInt(param)); // 设置扩展属性值
			}
		}
	}

	public static Map<String, ExtraData> getExtraDatas(HttpServletRequest request) {
		Map<String, ExtraData> datas = new HashMap<String, ExtraData>();
		// 遍历请求参数
		Map<String, Object> keys = WebUtils.getParametersStartingWith(request, "extraData_key_");
		for (String key : keys.keySet()) {
			String name = request.getParameter("extraData_name_" + key);
			String descn = request.getParameter("extraData_descn_" + key);
			String value = request.getParameter("extraData_value_" + key);
			if (StringUtils.isBlank(name)) name = key;
			datas.put(key, new ExtraData(key, name, descn, value));
		}
		return datas;
	}

	public static Map<String, ExtraData> fromXml(String xml) {
		return (Map<String, ExtraData>) getXstream().fromXML(xml);
	}

	public static String toXml(Map<String, ExtraData> extraDatas) {
		return getXstream().toXML(extraDatas);
	}

	private static XStream getXstream() {
		XStream xstream = new XStream(new DomDriver());
		xstream.alias("extraData", ExtraData.class);
		// All types are denied first, then null, primitives, any Map, String and ExtraData are
		// allowed.
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.allowTypeHierarchy(Map.class);
		xstream.allowTypes(new Class[] { String.class, ExtraData.class });
		return xstream;
	}

}
