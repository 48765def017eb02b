/*
 * A commons-beanutils Converter that returns the input value unchanged, whatever target type is
 * asked for.
 */
package dordalix.util;

import org.apache.commons.beanutils.Converter;

/**
 * 日期格式转换器，BeanUtilsExtend 专用
 */
public class DateConvert implements Converter {
    public Object convert(Class clazz, Object target) {
        return target;
    }
}
