package com.gitee.pellavo.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 通用-字段封装查询条件。用于生成动态查询条件的 DTO。
 *
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface QueryField {

    /**
     * @see Type 查询条件, 如：{ LIKE, EQ, DESC }
     *
     * @return {@link Type} 查询条件
     */
    Type[] value() default {Type.EQ};

    /**
     * 设置别名
     *
     * @return String 别名
     */
    String alias() default "";

    /**
     * 别名字段名称，如：{c1.name}, {c2.id = c1.c2_id}
     *
     * @return String 字段名称
     */
    String column() default "";

    /**
     * 为空时，是否应用 value 默认值。
     *
     * @return boolean 为空时，是否应用 value 默认值
     */
    boolean filerDeftVal() default true;


    /**
     * EQ through LIKE are filter conditions, while ASC and DESC are orderings. The annotation's
     * value array can combine them, for example {LIKE, DESC}, and it defaults to {EQ}.
     */
    enum Type {
        /**
         * 查询条件 =
         */
        EQ,

        /**
         * 查询条件 !=
         */
        NE,

        /**
         * 查询条件 >=
         */
        GE,

        /**
         * 查询条件 <=
         */
        LE,

        /**
         * 查询条件 >
         */
        GT,

        /**
         * 查询条件 <
         */
        LT,

        /**
         * 查询条件 like
         */
        LIKE,

        /**
         * 排序 asc
         */
        ASC,

        /**
         * 排序 desc
         */
        DESC
    }
}
