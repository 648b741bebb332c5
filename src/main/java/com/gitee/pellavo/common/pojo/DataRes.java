package com.gitee.pellavo.common.pojo;

import com.gitee.pellavo.common.YuToolServiceException;

import java.io.Serializable;

/**
 * 请求响应统一包装类
 *
 */
public class DataRes<T> implements Serializable {

    /** 成功标记码 */
    public static final String SUCCESS_CODE = "200";

    /** 失败标记码 */
    public static final String FAIL_CODE = "500";

    /** 状态码 */
    private String code;

    /** 提示消息。 */
    private String msg;

    /** 具体数据 */
    private T data;

    private DataRes(String code, String msg, T data) {
        this.setCode(code).setMsg(msg).setData(data);
    }

    /**
     * 统一返回数据对象
     *
     * @param code 状态码
     * @param msg 提示消息
     * @param t 具体数据
     * @param <T> data类型
     * @return 统一返回数据对象
     */
    private static <T> DataRes<T> data(String code, String msg, T t) {
        // Every factory ends up here, and all success variants use SUCCESS_CODE.
        return new DataRes<>(code, msg, t);
    }

    /**
     * success
     *
     * @param <T> data类型
     * @return 统一返回数据对象
     */
    public static <T> DataRes<T> success() {
        // Goes through data(null), so the result has code "200", the default success message and
        // null data.
        return data(null);
    }

    /**
     * success
     *
     * @param msg 提示消息
     * @param <T> data类型
     * @return 统一返回数据对象
     */
    public static <T> DataRes<T> success(String msg) {
        return data(null, msg);
    }

    /**
     * data
     *
     * @param data  结果集
     * @param <T> data类型
     * @return 统一返回数据对象
     */
    public static <T> DataRes<T> data(T data) {
        return data(data, "操作成功");
    }

    /**
     * 统一返回数据对象
     *
     * @param data 结果集
     * @param msg 提示消息
     * @param <T> data类型
     * @return Res<T>
     */
    public static <T> DataRes<T> data(T data, String msg) {
        return data(SUCCESS_CODE, msg, data);
    }

    /**
     * 统一返回fail对象
     *
     * @param <T> data类型
     * @return 统一返回数据对象
     */
    public static <T> DataRes<T> fail() {
        return data(FAIL_CODE, "操作失败", null);
    }

    /**
     * 统一返回fail对象
     *
     * @param msg 提示消息
     * @param <T> data类型
     * @return 统一返回数据对象
     */
    public static <T> DataRes<T> fail(String msg) {
        return data(FAIL_CODE, msg, null);
    }

    /**
     * fail
     *
     * @param code 自定义状态码
     * @param msg 提示消息
     * @param <T> data类型
     * @return 统一返回数据对象
     */
    public static <T> DataRes<T> fail(String code, String msg) {
        return data(code, msg, null);
    }

    /**
     * 检查結果是否成功
     *
     * @param res 檢查結果，必须非空！
     * @return true/false
     */
    public static boolean checkResSuc(DataRes<?> res) {
        // Only the code is compared, by string equality. Both res and its code must be non-null,
        // or this throws NullPointerException.
        return res.getCode().equals(SUCCESS_CODE);
    }

    /**
     * 檢查，如果失败拋出异常.
     *
     * @param res 需要檢查的結果
     */
    public static void checkResThrowBy(DataRes<?> res) {
        checkResThrowBy(res, "服务异常");
    }

    /**
     * 檢查，如果失败拋出异常.
     *
     * @param res 需要檢查的結果
     * @param msg 提示消息
     */
    public static void checkResThrowBy(DataRes<?> res, String msg) {
        // Throws for any code other than "200", including custom codes passed to fail(code, msg).
        YuToolServiceException.throwBy(!res.getCode().equals(SUCCESS_CODE), msg);
    }

    @Override
    public String toString() {
        // This is display text built by hand. The code is written without quotes, and msg and data
        // are inserted as they are, with data shown through its toString.
        return "{\"code\": " + getCode()
                + ", \"msg\": \"" + getMsg()
                + "\", \"data\": \"" + getData()
                + "\"}";
    }

    public String getCode() {return this.code;}

    public String getMsg() {return this.msg;}

    public T getData() {return this.data;}

    public DataRes<T> setCode(String code) {this.code = code; return this;}

    public DataRes<T> setMsg(String msg) {this.msg = msg; return this;}

    public DataRes<T> setData(T data) {this.data = data; return this;}

    /**
     * Leaves every field null, so checkResSuc on an instance built this way throws
     * NullPointerException.
     */
    public DataRes() {}
}
