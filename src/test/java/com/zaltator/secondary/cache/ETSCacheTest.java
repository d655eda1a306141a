package com.zaltator.secondary.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** The key-value caches that papers, scores and pending uploads are kept in between runs. */
@RunWith(RobolectricTestRunner.class)
public class ETSCacheTest {

    @Test
    public void putReadBackOverwriteAndRemove() {
        ETSCache cache = ETSCache.getDataCache();
        cache.put("paper/1", "{\"a\":1}");
        cache.put("paper/2", "{\"b\":2}");
        cache.put("paper/2", "{\"b\":3}");
        assertEquals("{\"a\":1}", cache.getAsString("paper/1"));
        assertEquals("{\"b\":3}", cache.getAsString("paper/2"));

        assertTrue(cache.remove("paper/1"));
        assertNull(cache.getAsString("paper/1"));
        cache.put("paper/2", (String) null);
        assertNull(cache.getAsString("paper/2"));
        assertFalse(cache.remove("paper/2"));
    }

    @Test
    public void intValuesDefaultToZero() {
        ETSCache cache = ETSCache.getDataCache();
        cache.put("scan", 1);
        cache.put("text", "done");
        assertEquals(1, cache.getAsInt("scan"));
        assertEquals(0, cache.getAsInt("text"));
        assertEquals(0, cache.getAsInt("never stored"));
    }

    @Test
    public void valuesSurviveANewInstanceAndDataAndTempAreApart() throws Exception {
        ETSCache.getDataCache().put("work_point_7", "85");
        ETSCache.getTempCache().put("work_point_7", "10");
        forgetInstances();
        assertEquals("85", ETSCache.getDataCache().getAsString("work_point_7"));
        assertEquals("10", ETSCache.getTempCache().getAsString("work_point_7"));
    }

    /** As at a new start of the app: the caches are made again over the same folders. */
    private static void forgetInstances() throws Exception {
        for (String name : new String[]{"mDataCache", "mTempCache"}) {
            Field field = ETSCache.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
