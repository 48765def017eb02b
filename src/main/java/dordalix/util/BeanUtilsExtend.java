/*
 * Copies bean properties through the same-package BeanUtils after registering DateConvert for
 * java.util.Date and java.sql.Date with commons-beanutils ConvertUtils, once, when the class
 * loads.
 */
package dordalix.util;

import java.util.Date;

/**
 * BeanUtils 扩展实用方法类，注册日期转换器
 *
 */
public abstract class BeanUtilsExtend extends BeanUtils {
    static {
        org.apache.commons.beanutils.ConvertUtils.register(new DateConvert(),  Date.class);
        org.apache.commons.beanutils.ConvertUtils.register(new DateConvert(),  java.sql.Date.class);
    }

    private BeanUtilsExtend() {}

    /**
     * 调用 BeanUtils.copyProperties 方法
     */
    public static void copyProperties(Object dest, Object orig) {
        // Calling this static method initializes the class first, so the converter registration
        // above has already run.
        BeanUtils.copyProperties(dest, orig);
    }

}
