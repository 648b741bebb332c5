/*
 * Runs when Spring processes the import on a configuration class annotated with EnableFileUpload,
 * and copies the upload settings into FileUtil's static fields without registering any beans. For
 * each of path, cut path and access address, a non-blank environment property wins over the
 * annotation attribute, which defaults to an empty string.
 */
package com.gitee.pellavo.core.annotation;

import cn.hutool.core.util.StrUtil;

import com.gitee.pellavo.core.util.FileUtil;

import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.EnvironmentAware;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.annotation.AnnotationAttributes;
import org.springframework.core.env.Environment;
import org.springframework.core.type.AnnotationMetadata;

/**
 * @see EnableFileUpload；实现{@link ImportBeanDefinitionRegistrar}接口，
 * {@link AnnotationMetadata}获取{@link EnableFileUpload}注解数据
 * {@link AnnotationAttributes}获取值；初始化文件上传路径
 *
 */
public class InitFileUtilByImportSelector implements ImportBeanDefinitionRegistrar, EnvironmentAware {

    /** 环境变量 */
    private Environment environment;

    @Override
    public void registerBeanDefinitions(AnnotationMetadata annotationMetadata, BeanDefinitionRegistry beanDefinitionRegistry) {
        AnnotationAttributes annotationAttributes = AnnotationAttributes.fromMap(annotationMetadata.getAnnotationAttributes(EnableFileUpload.class.getName()));
        // Null when the importing class lacks EnableFileUpload, in which case FileUtil keeps its
        // previous values.
        if (annotationAttributes != null) {
            // environment comes from setEnvironment, which Spring calls on the registrar before
            // this method runs.
            final String propPath = environment.getProperty("file.upload.path");
            FileUtil.path = StrUtil.isBlank(propPath) ? annotationAttributes.getString("path") : propPath;
            final String propCutPath = environment.getProperty("file.upload.cut-path");
            FileUtil.cutPath = StrUtil.isBlank(propCutPath) ? annotationAttributes.getString("cutPath") : propCutPath;
            final String propAccessAddr = environment.getProperty("file.upload.access-addr");
            FileUtil.accessAddr = StrUtil.isBlank(propAccessAddr) ? annotationAttributes.getString("accessAddr") : propAccessAddr;
        }
    }

    @Override
    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }
}
