/*
 * Provides a runtime exception and two static guards that throw it with the given message: throwBy
 * when a condition is true, throwByNull when a value is missing.
 */
package com.gitee.pellavo.common;

import cn.hutool.core.util.StrUtil;

import java.util.Collection;

/**
 * YuToolServiceException
 *
 */
public class YuToolServiceException extends RuntimeException {

    public YuToolServiceException(String msg) {
        super(msg);
    }

    /**
     * throwBy
     *
     * @param flag  结果
     * @param message 提示消息。
     */
    public static void throwBy(boolean flag, String message) {
        if (flag) {
            throw new YuToolServiceException(message);
        }
    }

    /**
     * throwByNull
     *
     * @param value 检查值
     * @param message 提示信息
     */
    public static void throwByNull(Object value, String message) {
        if (value == null) {
            throw new YuToolServiceException(message);
        }
        if (value instanceof String && StrUtil.isBlank(String.valueOf(value).trim())) {
            throw new YuToolServiceException(message);
        }

        // Only null, blank strings and empty collections fail here; an empty map or array passes,
        // since neither is a Collection.
        if (value instanceof Collection) {
            if (((Collection<?>) value).isEmpty()) {
                throw new YuToolServiceException(message);
            }
        }
    }
}
