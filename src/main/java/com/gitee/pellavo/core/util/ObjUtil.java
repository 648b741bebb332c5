/*
 * Reads an object's instance fields through their getters and judges which of them hold values.
 * objFieldProps walks the class, and optionally its superclasses first, keeping only fields that
 * are non-static, non-public and non-final. For each one it calls the getter that Hutool's
 * BeanUtil finds and records the name, type, value and an emptiness flag in a Property, where null
 * and blank strings count as empty. The emptiness checks that take no names fold over that list,
 * while the checks that take field names look up getters directly and never build it. Each
 * "oneOrMore" method is the negation of its matching "all" method.
 */
package com.gitee.pellavo.core.util;

import cn.hutool.core.bean.BeanUtil;
import com.gitee.pellavo.common.YuToolServiceException;
import lombok.Data;
import lombok.ToString;
import lombok.experimental.Accessors;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ObjUtil {

    public static final String GET = "get";

    /**
     * Prefix that Property.setData joins with the capitalised field name to find the setter.
     */
    public static final String SET = "set";

    /**
     * 判断所有字段非空或为空
     *
     * @param obj              对象
     * @param isEmpty          true 判断所有字段非空，false 判断所有字段为空
     * @param isContainsParent 是否包含父类的字段
     * @return 判断结果
     */
    private static <T> boolean allFieldsMain(T obj, boolean isEmpty, boolean isContainsParent) {
        //父类和当前类的所有字段
        List<Property> properties = objFieldProps(obj, isContainsParent);
        // Stops at the first field that breaks the requested state. An object with no qualifying
        // fields passes both modes, so allFieldsIsNotEmpty and allFieldsIsEmpty both return true
        // for it.
        for (Property prop : properties) {
            //值
            Object data = prop.getData();
            // isEmpty true means every field must hold a value; the flag computed in objFieldProps
            // already counts null and blank strings as empty.
            if (isEmpty) {
                //检查是否有字段为空，若有，return false;
                if (prop.getEmpty()) {
                    return false;
                }
            } else {
                // 检查是否有字段不为空，若有，return false;
                if (data != null) {
                    //若是字符串
                    if (data instanceof String) {
                        //再次检查是否字符串为空格
                        if (data.toString().trim().length() > 0) {
                            return false;
                        }
                    } else {
                        //不为字符串
                        return false;
                    }
                }
            }

        }
        // Blank strings were already stored as null data, so only a real value could have ended
        // the loop early in the all-empty mode.
        return true;
    }

    /**
     * 判断所有字段非空
     *
     * @param obj 对象
     * @return true 全有值
     */
    public static <T> boolean allFieldsIsNotEmpty(T obj) {
        return allFieldsMain(obj, true, true);
    }

    /**
     * 判断所有字段为空
     *
     * @param obj 对象
     * @return true 全无值
     */
    public static <T> boolean allFieldsIsEmpty(T obj) {
        return allFieldsMain(obj, false, true);
    }

    /**
     * 判断一个或多个字段非空
     *
     * @param obj 对象
     * @return true 有一个或多个有值
     */
    public static <T> boolean oneOrMoreFieldIsNotEmpty(T obj) {
        // Negation of the all-empty check, so an object with no qualifying fields gives false
        // here.
        return !allFieldsIsEmpty(obj);
    }

    /**
     * 判断一个或多个字段为空
     *
     * @param obj 对象
     * @return true 有一个或多个无值
     */
    public static <T> boolean oneOrMoreFieldIsEmpty(T obj) {
        return !allFieldsIsNotEmpty(obj);
    }


    /**
     * 判断所有指定字段非空或为空
     *
     * @param obj        对象
     * @param fieldsName 字段名
     * @param isEmpty    true 判断所有字段非空，false 判断所有字段为空
     * @return 判断结果
     */
    private static <T> boolean allFieldsMain(T obj, boolean isEmpty, String... fieldsName) {
        // This overload never uses objFieldProps, so no modifier filtering applies; each name is
        // resolved to a getter on the runtime class.
        Class<?> cls = obj.getClass();
        // An empty name list skips the loop and returns true in both modes.
        for (String field : fieldsName) {
            Method method = null;
            Object o = null;
            // If the getter lookup or call throws, the trace is printed and o stays null, so an
            // unknown or failing name counts as empty instead of aborting.
            try {
                // 获取字段的get方法名
                method = BeanUtil.getBeanDesc(cls).getGetter(field);
                // 执行获取字段值的方法
                o = method.invoke(obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isEmpty) { // 是否字段都不为空
                //  get方法是否获取到值，没获取到则返回false，获取到则判断get值是否为空白字符串
                if (o == null) {
                    return false;
                } else {
                    //若为字符串，判断字符串是否为空白字符串
                    if (o instanceof String) {
                        // "  " trims to "" and fails the non-empty check, while " a " passes it.
                        if ("".equals(o.toString().trim())) {
                            return false;
                        }
                    }
                }
            } else {     // 是否字段都为空
                //  get方法是否获取到值，没获取到则继续，获取到则判断get值是否为空白字符串
                if (o != null) {
                    //若为字符串，判断字符串是否为空白字符串,若不为空白字符串则返回false
                    if (o instanceof String) {
                        if (!"".equals(o.toString().trim())) {
                            return false;
                        }
                    } else {      //若不为字符串
                        // Any non-string value, including 0 or false, counts as present.
                        return false;
                    }
                }
            }
        }
        return true;
    }


    /**
     * 判断所有指定字段是否非空
     *
     * @param obj        对象
     * @param fieldsName 字段名
     * @return true 所有字段都非空
     */
    public static <T> boolean allFieldsIsNotEmpty(T obj, String... fieldsName) {
        return allFieldsMain(obj, true, fieldsName);
    }


    /**
     * 判断所有指定字段是否为空
     *
     * @param obj        对象
     * @param fieldsName 字段名
     * @return true 所有字段都为空
     */
    public static <T> boolean allFieldsIsEmpty(T obj, String... fieldsName) {
        return allFieldsMain(obj, false, fieldsName);
    }

    /**
     * 判断一个或多个指定字段是否为空
     *
     * @param obj        对象
     * @param fieldsName 字段名
     * @return false 都不为空
     */
    public static <T> boolean oneOrMoreFieldsIsEmpty(T obj, String... fieldsName) {
        return !allFieldsIsNotEmpty(obj, fieldsName);
    }

    /**
     * 判断一个或多个指定字段是否非空
     *
     * @param obj        对象
     * @param fieldsName 字段名
     * @return true 一个或多个有值
     */
    public static <T> boolean oneOrMoreFieldsIsNotEmpty(T obj, String... fieldsName) {
        return !allFieldsIsEmpty(obj, fieldsName);
    }


    /**
     * 获取一个对象的所有字段属性
     *
     * @param obj               当前对象
     * @param cls               当前读取字段的类
     * @param isContainsParent  是否转存父类的字段
     */
    private static <T> List<Property> objFieldProps(T obj, Class<?> cls, boolean isContainsParent) {
        // In the result, inherited fields come first, from the top-most superclass down, followed
        // by this class's own fields.
        List<Property> list = new ArrayList<>();
        if (isContainsParent) {
            //获取父类
            Class<?> superclass = cls.getSuperclass();
            // Recursion stops once the superclass is Object, because Object.class is assignable
            // only to Object itself; a class extending Object directly contributes only its own
            // fields.
            if (!superclass.isAssignableFrom(Object.class)) {
                //获取父类所有属性
                List<Property> props = objFieldProps(obj, superclass, true);
                if (props.size() > 0) {
                    //将父类所有的属性加入集合
                    list.addAll(props);
                }
            }
        }
        //获取字段
        Field[] fields = cls.getDeclaredFields();
        Arrays.stream(fields).forEach(field -> {
            int modifiers = field.getModifiers();
            // Only instance fields that are neither public nor final are recorded, such as
            // ordinary private bean fields.
            if (!Modifier.isStatic(modifiers) && !Modifier.isPublic(modifiers) && !Modifier.isFinal(modifiers)) {
                //字段属性
                Property prop = new Property();
                //注入当前对象
                prop.setObj(obj);
                Method getMethod = null;
                Object o = null;
                try {
                    String name = field.getName();
                    prop
                            //字段名
                            .setName(name)
                            //字段java类型（简写）
                            .setSimpleType(field.getType().getSimpleName())
                            //字段java类型
                            .setType(field.getType());
                    // 获取字段的get方法名
                    getMethod = BeanUtil.getBeanDesc(cls).getGetter(name);
                    // 执行获取字段值的方法,获取值
                    o = getMethod.invoke(obj);
                } catch (Exception e) {
                    // Unlike the named-field check, a missing getter or a failed call aborts the
                    // whole walk with a YuToolServiceException carrying the cause's message.
                    throw new YuToolServiceException("字段转换异常，" + e.getMessage());
                }
                //  get方法是否获取到值，没获取到则为空，获取到则判断get值是否为空白字符串
                if (o == null) {    //没获取到值
                    prop
                            //字段值
                            .setData(null)
                            //字段是否空
                            .setEmpty(true);
                } else if ((o instanceof String) && (o.toString().trim().length() <= 0)) {
                    // A blank string such as "  " is recorded like null: data null, empty true.
                    prop.setData(null)
                            //字段是否空
                            .setEmpty(true);
                } else {
                    // 只记录值，读取字段不回写对象
                    prop.data = o;
                    prop.setEmpty(false);
                }
                list.add(prop);
            }
        });
        return list;
    }


    /**
     * 获取一个对象的所有字段属性
     *
     * @param obj               当前对象
     * @param isContainsParent  是否转存父类的字段
     */
    public static <T> List<Property> objFieldProps(T obj, boolean isContainsParent) {
        // The walk starts at the runtime class, so subclass fields are seen even when T is a
        // supertype.
        return objFieldProps(obj, obj.getClass(), isContainsParent);
    }


    /**
     * 获取一个对象的所有字段属性
     */
    public static <T> List<Property> objFieldProps(T obj) {
        // Inherited fields are included by default.
        return objFieldProps(obj, true);
    }

    /**
     * 将字符串首字母转为大写
     */
    public static String toHeadUpperCase(String property) {
        // Shifts an ASCII lower-case first letter up by 32, e.g. 'n' (110) to 'N' (78), so "name"
        // becomes "Name". An empty string throws from charAt.
        char headLetter = property.charAt(0);
        return Character.isLowerCase(headLetter)
                ? (char) (headLetter - 32) + property.substring(1) : property;
    }

    /**
     * Snapshot of one field: its name, declared type, owning object, value and emptiness. Lombok
     * generates chained accessors for all members except setData, which is hand-written.
     */
    @Data
    @Accessors(chain = true)
    public static class Property {

        /**
         * 字段名
         */
        private String name;

        /**
         * 字段java类型
         */
        @ToString.Exclude
        private Class<?> type;

        /**
         * 字段java类型（简写）
         */
        private String simpleType;

        /**
         * 字段是否空
         */
        private Boolean empty;

        /**
         * 注入当前对象
         */
        @ToString.Exclude
        private Object obj;

        /**
         * 字段值
         */
        private Object data;

        /**
         * Replaces the Lombok setter. A non-null value is also written to the owner through its
         * public setter, found as "set" plus the capitalised name with the exact declared type, so
         * obj, name and type must be set first. A null argument returns without changing data.
         */
        Property setData(Object data) {
            if (data != null) {
                try {
                    Method setMethod = obj.getClass().getMethod(SET + toHeadUpperCase(name), type);
                    setMethod.invoke(obj, data);
                    this.data = data;
                } catch (Exception e) {
                    // A missing setter, a type mismatch or a failure inside the setter is rethrown
                    // as YuToolServiceException.
                    throw new YuToolServiceException("值设置异常，" + e.getMessage());
                }
            }

            return this;
        }

    }


}
