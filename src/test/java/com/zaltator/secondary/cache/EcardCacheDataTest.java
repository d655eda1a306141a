package com.zaltator.secondary.cache;

import static com.zaltator.secondary.ui.learn.page.LearnTestKit.await;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaltator.secondary.listener.OnLoadSetListListener;
import com.zaltator.secondary.model.bean.CourseColumnBean;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.ui.learn.page.LearnTestKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * The sets of a course as the cache keeps them when the server can't be asked again: a trial or
 * expired e-card loses what was open, a valid one keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class EcardCacheDataTest {

    /** The sets of the mock exam column of resource 1, loaded (or not) from the stand-in. */
    private static CourseColumnBean load() {
        boolean[] done = new boolean[1];
        EcardCacheData.getInstance().getSetListResById(RuntimeEnvironment.getApplication(), 1, "1", "1",
                new OnLoadSetListListener() {
                    @Override
                    public void onLoadFinish() {
                        done[0] = true;
                    }
                });
        await("the sets loaded", () -> done[0]);
        return EcardCacheData.getInstance().getCacheSetListRes(1, "1", "1");
    }

    private static boolean locked(CourseColumnBean sets, String id) {
        for (SetMockBean set : sets.getSetMockData()) {
            if (id.equals(set.getId())) {
                return set.isLock();
            }
        }
        throw new AssertionError("no set " + id);
    }

    @Test
    public void aFailedReloadLocksTheSetsOfATrialCardButNotOfAValidOne() {
        StandInServer server = LearnTestKit.signIn();
        LearnTestKit.holdEcard("0");
        CourseColumnBean sets = load();
        assertFalse(locked(sets, "7101"));
        assertTrue(locked(sets, "7102"));

        // The stand-in refuses the student's token from now on.
        server.state().tokens.clear();
        assertFalse(locked(load(), "7101"));

        LearnTestKit.holdEcard("2");
        sets = load();
        assertTrue(locked(sets, "7101"));
        assertTrue(locked(sets, "7103"));
    }
}
