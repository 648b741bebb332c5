/*
 * Tests how @EnableFileUpload and environment properties set FileUtil's static path, cutPath and
 * accessAddr, and how files are written. Those fields are static and shared, so each test saves
 * them first and restores them afterwards to keep settings from leaking between tests. A
 * short-lived Spring context applies the settings, and the properties file.upload.path and
 * file.upload.cut-path win over the annotation.
 */
package com.gitee.pellavo.core.util;

import com.gitee.pellavo.common.YuToolServiceException;
import com.gitee.pellavo.core.annotation.EnableFileUpload;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.MapPropertySource;

import static org.junit.jupiter.api.Assertions.*;

class FileUtilTest {

    /**
     * An absolute upload directory under target, ending in /upload/ so it lines up with the cut
     * path used below.
     */
    private static final String UPLOAD = new File("target/upload-test").getAbsolutePath() + "/upload/";

    @Configuration
    @EnableFileUpload(path = "/ann/path/", cutPath = "/ann-cut/", accessAddr = "http://127.0.0.1:8080")
    static class UploadConfig {
    }

    private String[] saved;

    @BeforeEach
    void save() {
        saved = new String[]{FileUtil.path, FileUtil.cutPath, FileUtil.accessAddr};
    }

    @AfterEach
    void restore() {
        FileUtil.path = saved[0];
        FileUtil.cutPath = saved[1];
        FileUtil.accessAddr = saved[2];
    }

    private static void start(Map<String, Object> properties) {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        // addFirst gives the test properties the highest precedence; it must happen before the
        // config class is registered and refreshed.
        context.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test", properties));
        context.register(UploadConfig.class);
        context.refresh();
        // Closing right away is enough because the settings stay in FileUtil's static fields.
        context.close();
    }

    private static String datePath(LocalDateTime t) {
        // Builds year/month/day/hour/ with no zero padding, so month 3, day 5 and hour 9 appear as
        // .../3/5/9/.
        return t.getYear() + "/" + t.getMonthValue() + "/" + t.getDayOfMonth() + "/" + t.getHour() + "/";
    }

    @Test
    void annotationValuesReachFileUtil() {
        start(new HashMap<>());
        assertEquals("/ann/path/", FileUtil.path);
        assertEquals("/ann-cut/", FileUtil.cutPath);
        assertEquals("http://127.0.0.1:8080", FileUtil.accessAddr);
    }

    @Test
    void propertiesWinAndBytesAreStoredUnderDatePath() throws Exception {
        Map<String, Object> properties = new HashMap<>();
        properties.put("file.upload.path", UPLOAD);
        properties.put("file.upload.cut-path", "/upload/");
        start(properties);
        assertEquals(UPLOAD, FileUtil.path);
        assertEquals("/upload/", FileUtil.cutPath);

        LocalDateTime before = LocalDateTime.now();
        String address = FileUtil.writeBytes(new byte[]{1, 2, 3}, "photo.png");
        String prefix = "http://127.0.0.1:8080/upload/";
        // The address is checked against the date path taken before and after the write, so a run
        // that crosses an hour boundary still passes.
        assertTrue(address.startsWith(prefix + datePath(before))
                || address.startsWith(prefix + datePath(LocalDateTime.now())), address);
        assertTrue(address.endsWith(".png"));
        // Cutting off the access prefix leaves the date path and file name, and appending that to
        // UPLOAD gives the file on disk.
        String whole = UPLOAD + address.substring(prefix.length());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(Paths.get(whole)));

        // writeBytesAllNot returns the full disk path rather than an access address, and it takes
        // the suffix with or without a leading dot.
        String allPath = FileUtil.writeBytesAllNot(new byte[]{4}, ".txt");
        assertTrue(allPath.startsWith(UPLOAD) && allPath.endsWith(".txt"));
        assertTrue(new File(allPath).isFile());
        assertTrue(FileUtil.writeBytesAllNot(new byte[]{5}, "md").endsWith(".md"));
    }

    @Test
    void blankPathOrNameIsRefused() {
        FileUtil.path = UPLOAD;
        // A blank file name is refused, and so is an empty upload path.
        assertThrows(YuToolServiceException.class, () -> FileUtil.writeBytes(new byte[]{1}, " "));
        FileUtil.path = "";
        assertThrows(YuToolServiceException.class, () -> FileUtil.writeBytes(new byte[]{1}, "a.txt"));
    }
}
