/*
 * Parses a CourseColumnBean from JSON with JsonUtils, then checks two readers. getMergeData groups
 * one column's entries by unit_name, and getSingleData returns that column's flat list. The last
 * test checks that JsonUtils returns null for broken or blank JSON and for a null object.
 */
package com.zaltator.secondary.model.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.utils.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A course column read from its JSON, as the course pages read the cached one. */
@RunWith(RobolectricTestRunner.class)
public class CourseColumnBeanTest {

    @Test
    public void mergeGroupsAColumnByUnitInFirstSeenOrder() {
        CourseColumnBean column = JsonUtils.fromJson("{\"setMockData\":["
                + "{\"column\":\"sync\",\"unit_name\":\"U2\",\"name\":\"a\"},"
                + "{\"column\":\"sync\",\"unit_name\":\"U1\",\"name\":\"b\"},"
                + "{\"column\":\"exam\",\"unit_name\":\"U1\",\"name\":\"c\"},"
                + "{\"column\":\"sync\",\"unit_name\":\"U2\",\"name\":\"d\"},"
                + "{\"column\":\"sync\",\"unit_name\":\"\",\"name\":\"e\"}]}", CourseColumnBean.class);
        // Sync entries in order are a(U2), b(U1), d(U2) and e(with an empty unit). That gives
        // groups U2=[a,d] and U1=[b] in first-seen order. e, with no unit, is in no group, and c
        // belongs to the exam column.
        List<List<SetMockBean>> units = column.getMergeData("sync");
        assertEquals(2, units.size());
        assertEquals("a", units.get(0).get(0).getName());
        assertEquals("d", units.get(0).get(1).getName());
        assertEquals("b", units.get(1).get(0).getName());
        // The flat list keeps all four sync entries, including e.
        assertEquals(4, column.getSingleData("sync").size());
        // An empty column name matches no entry and gives an empty list.
        assertTrue(column.getMergeData("").isEmpty());
    }

    @Test
    public void unreadableJsonGivesNull() {
        // Truncated JSON and a blank string both give null instead of throwing.
        assertNull(JsonUtils.fromJson("{\"setMockData\":", CourseColumnBean.class));
        assertNull(JsonUtils.fromJson(" ", CourseColumnBean.class));
        assertNull(JsonUtils.toJson(null));
    }
}
