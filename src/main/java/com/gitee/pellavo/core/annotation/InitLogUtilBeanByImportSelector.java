/*
 * Copies the required basePackage attribute of EnableLogRecord into LogUtil's static field when
 * Spring processes the import, and registers no beans; LogUtil.buildErrInfo throws until this has
 * stored a non-blank value.
 */
package com.gitee.pellavo.core.annotation;

import com.gitee.pellavo.core.util.LogUtil;

import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.annotation.AnnotationAttributes;
import org.springframework.core.type.AnnotationMetadata;

/**
 * @see EnableLogRecord；实现{@link ImportBeanDefinitionRegistrar}接口，
 * {@link AnnotationMetadata}获取{@link EnableLogRecord}注解数据
 * {@link AnnotationAttributes}获取值；初始化 basePackage
 *
 */
public class InitLogUtilBeanByImportSelector implements ImportBeanDefinitionRegistrar {

    @Override
    public void registerBeanDefinitions(AnnotationMetadata annotationMetadata, BeanDefinitionRegistry beanDefinitionRegistry) {
        AnnotationAttributes annotationAttributes = AnnotationAttributes.fromMap(annotationMetadata.getAnnotationAttributes(EnableLogRecord.class.getName()));
        // Null when the importing class has no EnableLogRecord annotation, in which case the field
        // is left unchanged.
        if (annotationAttributes != null) {
            LogUtil.basePackage = annotationAttributes.getString("basePackage");
        }
    }
}
