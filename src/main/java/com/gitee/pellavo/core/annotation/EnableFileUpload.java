package com.gitee.pellavo.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * 注解开启文件上传
 *
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Import(InitFileUtilByImportSelector.class)
public @interface EnableFileUpload {

    /**
     * 文件上传路径。默认使用 linux 路径
     *
     * @return 文件上传路径
     */
    String path() default "";

    /**
     * 处理访问地址，去掉文件上传路径前面的地址。使用次文件上传访问地址前缀
     *
     * @return 文件上传路径
     */
    String cutPath() default "";

    /**
     * 文件上传访问前缀地址，如：http://127.0.0.1:8080/
     *
     * @return 文件上传路径
     */
    String accessAddr() default "";
}
