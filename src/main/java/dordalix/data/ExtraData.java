/*
 * Serializable holder for one extra attribute. The key, name and description are fixed at
 * construction; only the value can be replaced later.
 */
package dordalix.data;

import java.io.Serializable;

/**
 * 扩展属性（键、名称、描述、值）
 */
public class ExtraData implements Serializable {
	/**
	 * Fixed version for Java serialization of this class.
	 */
	private static final long serialVersionUID = 1L;

	private String key;
	private String name;
	private String descn;
	private Object value;

	public ExtraData(String key, String name, String descn, Object value) {
		this.key = key;
		this.name = name;
		this.descn = descn;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public String getDescn() {
		return descn;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
