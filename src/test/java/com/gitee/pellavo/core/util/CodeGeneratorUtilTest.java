/*
 * Runs CodeGeneratorUtil against an in-memory H2 database that holds two tables, feeding its
 * console prompts from a prepared System.in. The answers are the author, the package, and either
 * one table name or all. The tests then look for the generated entity, mapper, XML, service,
 * implementation and controller files under target/generator-test.
 */
package com.gitee.pellavo.core.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class CodeGeneratorUtilTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after connections close, so the
     * generator's own connection still sees the tables.
     */
    private static final String URL = "jdbc:h2:mem:generator;DB_CLOSE_DELAY=-1";

    private static Connection connection;

    private final InputStream in = System.in;

    @BeforeAll
    static void createTables() throws Exception {
        connection = DriverManager.getConnection(URL, "sa", "");
        try (Statement statement = connection.createStatement()) {
            // H2 keeps lower case only for quoted names; the tests expect entity names built from
            // sys_user and sys_order.
            statement.execute("CREATE TABLE \"sys_user\" (\"id\" BIGINT PRIMARY KEY, \"user_name\" VARCHAR(50))");
            statement.execute("CREATE TABLE \"sys_order\" (\"id\" BIGINT PRIMARY KEY, \"amount\" DECIMAL(10, 2))");
        }
    }

    @AfterEach
    void restore() {
        // Puts back the original input stream, because generate replaces it.
        System.setIn(in);
    }

    private static File generate(String dir, String answers) {
        // Each answer ends with a newline so that every prompt reads one line.
        System.setIn(new ByteArrayInputStream(answers.getBytes(StandardCharsets.UTF_8)));
        CodeGeneratorUtil.generatorCustomDir(URL, "sa", "", "/target/generator-test/" + dir);
        // The output directory is passed with a leading slash but checked under user.dir, so the
        // test expects the generator to place it under the working directory.
        return new File(System.getProperty("user.dir"), "target/generator-test/" + dir + "/com/demo");
    }

    @Test
    void namedTableIsGeneratedWithAskedAuthorAndPackage() throws Exception {
        File base = generate("one", "tester\ncom.demo\nsys_user\n");
        String entity = new String(Files.readAllBytes(new File(base, "entity/SysUser.java").toPath()), StandardCharsets.UTF_8);
        assertTrue(entity.contains("package com.demo.entity;") && entity.contains("tester"));
        for (String file : new String[]{"mapper/SysUserMapper.java", "mapper/xml/SysUserMapper.xml",
                "service/ISysUserService.java", "service/impl/SysUserServiceImpl.java", "controller/SysUserController.java"}) {
            assertTrue(new File(base, file).isFile(), file);
        }
        assertFalse(new File(base, "entity/SysOrder.java").exists());
    }

    @Test
    void allGeneratesEveryTable() {
        File base = generate("all", "tester\ncom.demo\nall\n");
        assertTrue(new File(base, "entity/SysUser.java").isFile());
        assertTrue(new File(base, "entity/SysOrder.java").isFile());
    }
}
