/*
 * Tests how WrapperUtil turns @QueryField fields into MyBatis-Plus query conditions and how it
 * builds pages. The fixture mixes LIKE, GE with an alias and column, plain equality, ordering and
 * an unannotated field. One expected SQL segment therefore shows which fields are used and in
 * which order. Values are bound as MPGENVAL parameters, numbered in the order the conditions are
 * added.
 */
package com.gitee.pellavo.core.util;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.gitee.pellavo.core.annotation.QueryField;
import com.gitee.pellavo.core.annotation.QueryField.Type;
import lombok.Data;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class WrapperUtilTest {

    @Data
    public static class UserQuery {
        @QueryField(Type.LIKE)
        private String userName;
        /**
         * alias and column replace the field name, giving o.create_time in the SQL.
         */
        @QueryField(value = Type.GE, alias = "o", column = "createTime")
        private Integer minAge;
        @QueryField
        private Integer status;
        @QueryField(filerDeftVal = false)
        private Integer level;
        @QueryField
        private String remark;
        @QueryField(Type.DESC)
        private String sortTime;
        private String plain;
    }

    @Data
    public static class FlagQuery {
        @QueryField
        private boolean deleted;
    }

    private static UserQuery query() {
        UserQuery query = new UserQuery();
        query.setUserName("tom");
        query.setMinAge(18);
        // status 0 is dropped as a default value, while level, with filerDeftVal false, keeps its
        // 0 as a condition.
        query.setStatus(0);
        query.setLevel(0);
        // A blank remark adds no condition.
        query.setRemark(" ");
        query.setSortTime("y");
        // plain has no @QueryField and never reaches the SQL.
        query.setPlain("ignored");
        return query;
    }

    private static List<Object> values(Map<String, Object> pairs) {
        // Reads the first three bound values, matching the three conditions expected below.
        return Arrays.asList(pairs.get("MPGENVAL1"), pairs.get("MPGENVAL2"), pairs.get("MPGENVAL3"));
    }

    @Test
    void queryBuildsClausesFromAnnotatedFields() {
        QueryWrapper<UserQuery> wrapper = WrapperUtil.query(query());
        assertEquals("(user_name LIKE #{ew.paramNameValuePairs.MPGENVAL1} AND o.create_time >= "
                + "#{ew.paramNameValuePairs.MPGENVAL2} AND level = #{ew.paramNameValuePairs.MPGENVAL3}) "
                + "ORDER BY sort_time DESC", wrapper.getSqlSegment());
        assertEquals(Arrays.asList("%tom%", 18, 0), values(wrapper.getParamNameValuePairs()));

        LambdaQueryWrapper<UserQuery> lambda = WrapperUtil.lambdaQuery(query());
        assertEquals(wrapper.getSqlSegment(), lambda.getSqlSegment());
        assertEquals(Arrays.asList("%tom%", 18, 0), values(lambda.getParamNameValuePairs()));

        // An object with no values set gives an empty segment.
        assertEquals("", WrapperUtil.query(new UserQuery(), UserQuery.class).getSqlSegment());

        FlagQuery flag = new FlagQuery();
        flag.setDeleted(true);
        // A true primitive boolean is kept as an equality condition.
        assertEquals("(deleted = #{ew.paramNameValuePairs.MPGENVAL1})", WrapperUtil.query(flag).getSqlSegment());
    }

    @Test
    void pageFallsBackToFirstPageAndNoLimit() {
        // A null page number and a size of 0 fall back to page 1 and size -1, which MyBatis-Plus
        // treats as no limit.
        Page<Object> page = WrapperUtil.buildPage(null, 0);
        assertEquals(1, page.getCurrent());
        assertEquals(-1, page.getSize());
        Page<Object> given = WrapperUtil.buildPage(3, 20);
        assertEquals(3, given.getCurrent());
        assertEquals(20, given.getSize());
        // Negative inputs fall back in the same way.
        assertEquals(1, WrapperUtil.getPageCur(-2));
        assertEquals(-1, WrapperUtil.getPageSize(-5));
    }
}
