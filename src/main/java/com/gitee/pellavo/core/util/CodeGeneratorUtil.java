package com.gitee.pellavo.core.util;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.generator.FastAutoGenerator;
import com.baomidou.mybatisplus.generator.engine.FreemarkerTemplateEngine;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * CodeGeneratorUtil
 *
 */
public class CodeGeneratorUtil {

    /**
     * generator
     *
     * @param url 数据库连接字符串
     * @param userName 用户名
     * @param password 密码
     * @param author 作者姓名。为空手动输入
     * @param basePackage 包名
     * @param javaDir 生成文件分类
     */
    public static void generator(String url, String userName, String password, String author, String basePackage, String javaDir) {
        // When author or basePackage is blank, it is read from the console. Table names are always
        // read from the console. Output goes under user.dir, and a javaDir replaces
        // "/src/main/java", so it must begin with a separator, for example
        // "/module/src/main/java". fileOverride overwrites files that already exist.
        FastAutoGenerator.create(url, userName, password)
                // 全局配置
                .globalConfig((scanner, builder) -> builder
                        // 设置作者
                        .author(StrUtil.isBlank(author) ? scanner.apply("请输入作者名称？") : author).enableSwagger()
                        // 覆盖文件
                        .fileOverride()
                        // 不打开文件夹
                        .disableOpenDir()
                        // 指定输出目录
                        .outputDir(System.getProperty("user.dir") + (StrUtil.isBlank(javaDir) ? "/src/main/java" : javaDir)))
                // 包配置
                .packageConfig((scanner, builder) -> builder
                        // 父包全限定名
                        .parent(StrUtil.isBlank(basePackage) ? scanner.apply("请输入包名？") : basePackage))
                // 策略配置
                .strategyConfig((scanner, builder) -> builder
                        // 设置需要生成的表名
                        .addInclude(getTables(scanner.apply("请输入表名，多个英文逗号分隔。所有输入 all")))
                        // 控制器配置
                        .controllerBuilder().enableRestStyle()
                        // 实体配置
                        .entityBuilder().enableLombok().enableChainModel().enableRemoveIsPrefix()
                        // 构建
                        .build())
                // 引擎模板
                .templateEngine(new FreemarkerTemplateEngine())
                // 执行
                .execute();
    }

    /**
     * generatorCustomAll
     *
     * @param url 数据库连接字符串
     * @param userName 用户名
     * @param password 密码
     */
    public static void generatorCustomAll(String url, String userName, String password) {
        // Prompts for author, package and tables, and writes under user.dir plus "/src/main/java".
        CodeGeneratorUtil.generator(url, userName, password, null, null, null);
    }

    /**
     * generatorCustomDir
     *
     * @param url 数据库连接字符串
     * @param userName 用户名
     * @param password 密码
     * @param javaDir 生成文件分类
     */
    public static void generatorCustomDir(String url, String userName, String password, String javaDir) {
        // Prompts for author, package and tables, and writes under user.dir plus the given
        // javaDir.
        CodeGeneratorUtil.generator(url, userName, password, null, null, javaDir);
    }

    /**
     * 处理 all 情况
     */
    protected static List<String> getTables(String tables) {
        // Only the exact lowercase "all" becomes an empty include list, which the prompt offers as
        // meaning every table. Spaces are not trimmed, so "a, b" gives "a" and " b".
        return "all".equals(tables) ? Collections.emptyList() : Arrays.asList(tables.split(","));
    }
}
