/*
 * Formats exceptions into one-line error logs that list only stack frames from the application's
 * own packages. Logs are written either on the calling thread or through a single-thread executor.
 * basePackage is a shared static set by the EnableLogRecord registrar, and it must be non-blank
 * before either record method runs, otherwise building the message throws.
 */
package com.gitee.pellavo.core.util;

import cn.hutool.core.util.StrUtil;

import com.gitee.pellavo.common.YuToolServiceException;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 日志记录工具处理类
 *
 */
public class LogUtil {

    /**
     * 业务基础包名: 拼接 源类名 功能使用
     */
    public static String basePackage;

    /** logger */
    private static final Logger log = LoggerFactory.getLogger(LogUtil.class);
    /** 线程池 */
    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(1, 1, 1000L,
            TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(10), new ThreadPoolExecutor.CallerRunsPolicy());

    static {
        // 空闲线程超时退出，不阻止 JVM 结束
        EXECUTOR.allowCoreThreadTimeOut(true);
    }

    /**
     * 构建错误信息。
     *
     * @param throwable 异常信息
     * @return logInfo
     */
    public static String buildErrInfo(Throwable throwable) {
        if (StrUtil.isBlank(basePackage)) {
            throw new YuToolServiceException("未设置 basePackage.");
        }
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        // Keeps frames whose class starts with basePackage and that have a real source file name,
        // dropping "<generated>" frames; the innermost-first order is kept.
        List<StackTraceElement> businessFrames = Arrays.stream(stackTrace)
                .filter(o -> {
                    String fileName = o.getFileName();
                    return o.getClassName().startsWith(basePackage)
                            && !StrUtil.isBlank(fileName)
                            && !"<generated>".equals(fileName);
                }).collect(Collectors.toList());
        // 获取不到信息时，返回原始
        if (businessFrames.isEmpty()) {
            return String.format("record log info：【%s】", throwable.getMessage());
        }
        StringBuilder errorLineNumber = new StringBuilder();
        businessFrames.forEach(e -> {
            String fileName = e.getFileName();
            // A frame becomes, for example, "->【OrderService.create: 42 行】": the file name is cut
            // just after its last dot, which drops the extension.
            errorLineNumber.append("->【")
                    .append(fileName, 0, Objects.requireNonNull(fileName).lastIndexOf(".") + 1)
                    .append(e.getMethodName()).append(": ")
                    .append(e.getLineNumber()).append(" 行】");
        });
        // substring(2) strips the leading "->" of the first frame.
        return String.format("record log info:【%s】. Caused by:【%s】",
                throwable.getMessage(), errorLineNumber.toString().substring(2));
    }

    /**
     * 记录日志 新线程提交完善异常日志信息
     *
     * @param throwable 异常
     */
    public static void recordErrSync(Throwable throwable) {
        // There is one worker with a queue of ten. When both are busy, CallerRunsPolicy runs the
        // task on the caller's thread, so an exception from buildErrInfo surfaces there.
        EXECUTOR.execute(() -> log.error(buildErrInfo(throwable)));
    }

    /**
     * 记录日志 不开启新的线程处理
     *
     * @param throwable 异常
     */
    public static void recordErr(Throwable throwable) {
        log.error(buildErrInfo(throwable));
    }
}
