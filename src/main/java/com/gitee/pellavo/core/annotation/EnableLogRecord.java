package com.gitee.pellavo.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * 注解开启 log record 记录
 *
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Import(InitLogUtilBeanByImportSelector.class)
public @interface EnableLogRecord {

    /**
     * 业务基础包名
     *
     * @return 业务基础包名
     */
    String basePackage();
}
