/*
 * Writes bytes under a configured root as a time-bucketed, randomly named file and returns its
 * path, optionally cut to start at cutPath and prefixed with accessAddr. The three static fields
 * are normally set by the EnableFileUpload registrar and must be set before any write. The public
 * overloads differ only in which of the two post-processing steps they apply.
 */
package com.gitee.pellavo.core.util;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;

import com.gitee.pellavo.common.YuToolServiceException;

/**
 * FileUtil
 *
 */
public class FileUtil {

    /** 文件上传路径 */
    public static String path;

    /** 切割路径 */
    public static String cutPath;

    /** 访问地址前缀 */
    public static String accessAddr;

    /**
     * 写文件，切割路径，不拼接访问地址前缀
     *
     * @param fileData 文件字节流
     * @param suffixOrName 文件名称或后缀
     * @return file path
     */
    public static String writeBytesAddrNot(byte[] fileData, String suffixOrName) {
        return writeBytes(fileData, suffixOrName, true, false);
    }

    /** 写文件，返回完整文件写入路径 */
    public static String writeBytesAllNot(byte[] fileData, String suffixOrName) {
        return writeBytes(fileData, suffixOrName, false, false);
    }

    /**
     * 写文件
     *
     * @param fileData 文件字节流
     * @param suffixOrName 文件名称或后缀
     * @return file path
     */
    public static String writeBytes(byte[] fileData, String suffixOrName) {
        // Each step is applied only when its own setting is non-blank.
        return writeBytes(fileData, suffixOrName, StrUtil.isNotBlank(cutPath), StrUtil.isNotBlank(accessAddr));
    }

    /**
     * 写文件
     *
     * @param fileData 文件字节流
     * @param suffixOrName 文件名称或后缀
     * @param isCut 路径是否切割
     * @param isJointAddr 路径是否增加访问地址前缀
     * @return file path
     */
    public static String writeBytes(byte[] fileData, String suffixOrName, boolean isCut, boolean isJointAddr) {
        YuToolServiceException.throwBy(StrUtil.isBlank(path), "文件上传路径为空!");
        YuToolServiceException.throwBy(StrUtil.isBlank(suffixOrName), "文件名/后缀不能为空!");
        // path is joined without a separator, so it must end with one. The extension is the text
        // after the last dot, or the whole argument when there is no dot: "a.b.jpg" gives "jpg",
        // and "png" gives "png".
        String writePath = path + randomPathAndName() + "." + suffixOrName.substring(suffixOrName.lastIndexOf(".") + 1);
        cn.hutool.core.io.FileUtil.writeBytes(fileData, writePath);
        if (isCut) {
            // cutPath must occur in the written path, otherwise indexOf gives -1 and substring
            // throws. With path "/data/upload/" and cutPath "upload/", the result starts at
            // "upload/".
            writePath = writePath.substring(writePath.indexOf(cutPath));
        }
        if (isJointAddr) {
            writePath = accessAddr + writePath;
        }
        return writePath;
    }

    /**
     * 生成随机地址：year/month/day/hour/currentTimeMillis+objectId
     * @return path
     */
    private static String randomPathAndName() {
        // thisMonth counts from 0, hence the +1.
        return DateUtil.thisYear() + "/"
                + (DateUtil.thisMonth() + 1) + "/"
                + DateUtil.thisDayOfMonth() + "/"
                + DateUtil.thisHour(true) + "/"
                + System.currentTimeMillis() + IdUtil.objectId();
    }
}
