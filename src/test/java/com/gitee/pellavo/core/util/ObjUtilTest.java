/*
 * Tests ObjUtil's emptiness checks over a bean's fields, including fields inherited from a parent,
 * an abstract parent and a boolean read through its is getter. A field counts as empty when it is
 * null or blank. The checks come in all and one-or-more forms, for empty and not empty, over every
 * field or only named ones. objFieldProps lists each field's name, simple type, emptiness and
 * value.
 */
package com.gitee.pellavo.core.util;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ObjUtilTest {

    @Data
    public static class Base {
        private String id;
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class User extends Base {
        private String name;
        private Integer age;
    }

    @Data
    public abstract static class Titled {
        private String title;
    }

    @Data
    @EqualsAndHashCode(callSuper = true)
    public static class Flag extends Titled {
        private boolean active;
    }

    private static User user(String id, String name, Integer age) {
        User user = new User();
        user.setId(id);
        user.setName(name);
        user.setAge(age);
        return user;
    }

    @Test
    void allAndOneOrMoreFieldsOverOwnAndParentFields() {
        User full = user("1", "tom", 3);
        assertTrue(ObjUtil.allFieldsIsNotEmpty(full));
        assertFalse(ObjUtil.allFieldsIsEmpty(full));
        assertFalse(ObjUtil.oneOrMoreFieldIsEmpty(full));

        // A blank id in the parent alone stops the object from counting as fully filled.
        User parentBlank = user(" ", "tom", 3);
        assertFalse(ObjUtil.allFieldsIsNotEmpty(parentBlank));
        assertTrue(ObjUtil.oneOrMoreFieldIsEmpty(parentBlank));

        // One filled parent field is enough to make allFieldsIsEmpty false.
        User onlyParent = user("1", "", null);
        assertFalse(ObjUtil.allFieldsIsEmpty(onlyParent));
        assertTrue(ObjUtil.oneOrMoreFieldIsNotEmpty(onlyParent));

        User empty = user(null, "  ", null);
        assertTrue(ObjUtil.allFieldsIsEmpty(empty));
        assertFalse(ObjUtil.oneOrMoreFieldIsNotEmpty(empty));
    }

    @Test
    void namedFields() {
        User user = user("1", " ", null);
        assertTrue(ObjUtil.allFieldsIsNotEmpty(user, "id"));
        // Named checks look only at the listed fields: id is filled but name is blank.
        assertFalse(ObjUtil.allFieldsIsNotEmpty(user, "id", "name"));
        assertTrue(ObjUtil.oneOrMoreFieldsIsEmpty(user, "id", "age"));
        assertTrue(ObjUtil.allFieldsIsEmpty(user, "name", "age"));
        assertFalse(ObjUtil.allFieldsIsEmpty(user, "name", "id"));
        assertTrue(ObjUtil.oneOrMoreFieldsIsNotEmpty(user, "age", "id"));
        assertFalse(ObjUtil.oneOrMoreFieldsIsNotEmpty(user, "age", "name"));
    }

    @Test
    void booleanIsGetterAndAbstractParentAreRead() {
        Flag flag = new Flag();
        flag.setTitle("t");
        flag.setActive(true);
        assertTrue(ObjUtil.allFieldsIsNotEmpty(flag));
        assertTrue(ObjUtil.allFieldsIsNotEmpty(flag, "active"));
    }

    @Test
    void fieldPropsReportNameTypeEmptinessAndValue() {
        List<ObjUtil.Property> props = ObjUtil.objFieldProps(user("7", "", 30));
        assertEquals(3, props.size());
        // Parent fields come first, so id sits at index 0, followed by name and age.
        ObjUtil.Property id = props.get(0);
        assertEquals("id", id.getName());
        assertEquals("String", id.getSimpleType());
        assertFalse(id.getEmpty());
        assertEquals("7", id.getData());
        ObjUtil.Property name = props.get(1);
        assertTrue(name.getEmpty());
        // A blank value is reported as empty with null data rather than the blank string.
        assertNull(name.getData());
        ObjUtil.Property age = props.get(2);
        assertEquals("Integer", age.getSimpleType());
        assertEquals(30, age.getData());
        // Passing false leaves out empty fields, so the blank name drops and two remain.
        assertEquals(2, ObjUtil.objFieldProps(user("7", "", 30), false).size());
    }
}
