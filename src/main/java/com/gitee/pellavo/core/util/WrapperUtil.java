/*
 * Turns a query object into a MyBatis-Plus QueryWrapper by reflection. plusObjFieldProps reads the
 * non-static, non-public, non-final fields declared on the object's own class, together with their
 * QueryField annotation and getter values. It marks null, blank strings and, optionally, zero
 * numbers as empty. baseQuery then adds one clause per listed condition type for each annotated
 * field, against a snake_case column, with every clause guarded so that empty fields add nothing.
 * The page helpers clamp paging input before buildPage creates the Page.
 */
package com.gitee.pellavo.core.util;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.gitee.pellavo.core.annotation.QueryField;
import lombok.Data;
import lombok.experimental.Accessors;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WrapperUtil {

    /**
     * 校验合法性
     */
    public static Integer getPageCur(Integer cur) {
        // A missing or non-positive page number falls back to the first page, e.g. null or 0 gives
        // 1.
        return cur != null && cur > 0 ? cur : 1;
    }

    /**
     * 校验合法性
     */
    public static Integer getPageSize(Integer size) {
        // A missing or non-positive size becomes -1 instead of a default size.
        return size != null && size > 0 ? size : -1;
    }

    /**
     * 构建分页对象
     */
    public static <T> Page<T> buildPage(Integer cur, Integer size) {
        // Both inputs go through the clamps, e.g. (0, 10) gives page 1 of size 10.
        return new Page<>(getPageCur(cur), getPageSize(size));
    }

    /**
     * 基础查询
     */
    private static <T, E> QueryWrapper<E> baseQuery(T obj) {

        // The entity type E is set only by the caller's generic binding.
        QueryWrapper<E> wrapper = new QueryWrapper<>();
        //获取所有属性
        List<PLusProperty> props = plusObjFieldProps(obj);
        // Fields without QueryField have a null conditionType and add no clause.
        props.forEach(prop -> {
            QueryField.Type[] conditionType = prop.getConditionType();
            if (conditionType != null) {
                // The column is the annotation's column when it is not blank, otherwise the field
                // name, then converted to snake_case and prefixed with the alias. For example,
                // field userName with alias u gives u.user_name, and an annotation column
                // createTime also becomes create_time.
                String conditionColumn = prop.getConditionColumn();
                // The condition flag: blank fields add no clause.
                boolean hasValue = !prop.getEmpty();
                //字段名
                String columnName = StrUtil.isNotBlank(conditionColumn) ? conditionColumn : prop.getName();
                //驼峰名转数据库名
                columnName = javaFieldToDbField(columnName);
                //设置别名
                String alias = prop.getConditionAlias();
                if (StrUtil.isNotBlank(alias)) {
                    columnName = alias + "." + columnName;
                }
                //值
                Object data = prop.getData();
                //条件构造
                for (QueryField.Type type : conditionType) {
                    // Null entries in the type array are skipped, and every other entry adds its
                    // own clause, so {GE, DESC} both filters and orders by the column.
                    if (type != null) {
                        // hasValue is the condition argument of each wrapper call, so ASC and DESC
                        // also order only when the field has a value.
                        switch (type) {
                            //模糊
                            case LIKE:
                                wrapper.like(hasValue, columnName, data);
                                break;
                            //不等于
                            case NE:
                                wrapper.ne(hasValue, columnName, data);
                                break;
                            //大于等于
                            case GE:
                                wrapper.ge(hasValue, columnName, data);
                                break;
                            //小于等于
                            case LE:
                                wrapper.le(hasValue, columnName, data);
                                break;
                            //大于
                            case GT:
                                wrapper.gt(hasValue, columnName, data);
                                break;
                            //小于
                            case LT:
                                wrapper.lt(hasValue, columnName, data);
                                break;
                            //正序
                            case ASC:
                                wrapper.orderByAsc(hasValue, columnName);
                                break;
                            //倒序
                            case DESC:
                                wrapper.orderByDesc(hasValue, columnName);
                                break;
                            //相等
                            default:
                                // Any type not listed above falls back to an equality clause.
                                wrapper.eq(hasValue, columnName, data);
                                break;
                        }
                    }
                }
            }
        });
        return wrapper;
    }

    /**
     * 查询条件（wrapper）
     */
    public static <T> QueryWrapper<T> query(T obj) {
        // E is inferred as T here, so the wrapper is typed by the query object's own class.
        return baseQuery(obj);
    }

    /**
     * 查询条件（wrapper）
     */
    public static <T, E> QueryWrapper<E> query(T obj, Class<E> cls) {
        return baseQuery(obj);
    }

    /**
     * 查询条件（lambdaWrapper）
     */
    public static <T, E> LambdaQueryWrapper<E> lambdaQuery(T obj) {
        // Builds the string-column conditions first, then converts them with lambda(), which
        // carries them into the returned LambdaQueryWrapper.
        return WrapperUtil.<T, E>baseQuery(obj).lambda();
    }

    /**
     * 查询条件（lambdaWrapper）
     */
    @Deprecated
    public static <T, E> LambdaQueryWrapper<E> lambdaQuery(T obj, Class<E> cls) {
        return lambdaQuery(obj);
    }

    /**
     * 获取一个对象的所有字段属性
     *
     * @param obj 当前对象
     */
    public static <T> List<PLusProperty> plusObjFieldProps(T obj) {
        List<PLusProperty> list = new ArrayList<>();
        // Only fields declared on the runtime class are read; unlike ObjUtil.objFieldProps,
        // superclass fields are not included.
        Class<?> cls = obj.getClass();
        //获取字段
        Field[] fields = cls.getDeclaredFields();
        Arrays.stream(fields).forEach(field -> {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) && !Modifier.isPublic(modifiers) && !Modifier.isFinal(modifiers)) {
                //字段属性
                PLusProperty prop = new PLusProperty();
                Method getMethod = null;
                Object o = null;
                // The annotation is read before the getter. If the getter lookup or call throws,
                // the trace is printed, o stays null and the field is marked empty, so it adds no
                // clause.
                try {
                    //获取注解
                    QueryField queryAnon = field.getAnnotation(QueryField.class);
                    if (queryAnon != null) {
                        prop
                                //查询条件对应列名
                                .setConditionColumn(queryAnon.column())
                                //查询条件
                                .setConditionType(queryAnon.value())
                                //查询条件对象别名
                                .setConditionAlias(queryAnon.alias())
                                //数值过滤默认值
                                .setConditionFilterDefVal(queryAnon.filerDeftVal());
                    }

                    String name = field.getName();
                    //字段名
                    prop.setName(name);
                    // 获取字段的get方法名
                    getMethod = BeanUtil.getBeanDesc(cls).getGetter(name);
                    // 执行获取字段值的方法,获取值
                    o = getMethod.invoke(obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //数值过滤默认值
                Boolean filterDefVal = prop.getConditionFilterDefVal();
                // filterDefVal is null for fields without QueryField, so zero filtering never
                // applies to them.
                if (o == null) {     //没获取到值
                    prop.setData(null)
                            //字段是否空
                            .setEmpty(true);
                } else if ((o instanceof String) && (o.toString().trim().length() <= 0)) { // 字符串为空白字符串
                    prop.setData(null)
                            //字段是否空
                            .setEmpty(true);
                } else if ((o instanceof Number) && (filterDefVal != null && filterDefVal) && ((Number) o).doubleValue() == 0) {

                    // When the annotation sets filerDeftVal, a number equal to zero, such as
                    // Integer 0, 0L or 0.0, is treated as unset and adds no clause.
                    prop.setData(null)
                            //字段是否空
                            .setEmpty(true);
                } else { //正常情况
                    // Any other value, including false or a non-zero number, is kept and makes the
                    // field a condition.
                    prop.setData(o)
                            //字段是否空
                            .setEmpty(false);
                }
                //加入集合
                list.add(prop);
            }
        });
        return list;
    }

    /**
     * Per-field record consumed by baseQuery; the condition members stay null when the field has
     * no QueryField annotation.
     */
    @Data
    @Accessors(chain = true)
    public static class PLusProperty {
        /**
         * 查询条件对应列名
         */
        private String conditionColumn;

        /**
         * 查询条件
         */
        private QueryField.Type[] conditionType;

        /**
         * 查询条件对象别名
         */
        private String conditionAlias;

        /**
         * 数值过滤默认值
         */
        private Boolean conditionFilterDefVal;

        /**
         * 字段名
         */
        private String name;

        /**
         * 字段是否空
         */
        private Boolean empty;

        /**
         * 字段值
         */
        private Object data;
    }

    /**
     * Inserts an underscore before each upper-case character and lowercases it, e.g. createTime
     * gives create_time. A leading capital yields a leading underscore, and a name already in
     * snake_case passes unchanged.
     */
    private static String javaFieldToDbField(String javaField) {
        StringBuilder buffer = new StringBuilder();
        int len = javaField.length();
        for (int i = 0; i < len; i++) {
            char word = javaField.charAt(i);
            if (Character.isUpperCase(word))
                buffer.append("_");
            buffer.append(Character.toLowerCase(word));
        }
        return buffer.toString();
    }
}
