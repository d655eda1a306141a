package com.zaltator.secondary.ui.learn.booksync;

import com.zaltator.secondary.logic.AudioPlayHelper;
import com.zaltator.secondary.logic.EngineTestKit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DbgTest {
    @Before
    public void setUp() {
        BookSyncTestKit.setUp();
    }

    @After
    public void tearDown() {
        BookSyncTestKit.tearDown();
    }

    private static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void dbg() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        BookSyncAct screen = BookSyncTestKit.open(BookSyncTestKit.downloaded());
        for (int i = 0; i < 30; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
            AudioPlayHelper h = AudioPlayHelper.getInstance();
            Object bind = field(h, "mMusicPlayBind");
            Object utils = com.zaltator.secondary.utils.AudioPlayUtils.getInstance();
            System.out.println("DBG " + i + " bind=" + bind + " playing=" + h.isPlaying() + " statu=" + field(utils, "mCurrStatu") + " action=" + field(h, "mConnectionSuccessAction") + " file=" + field(h, "mAudioFile"));
        }
    }
}
