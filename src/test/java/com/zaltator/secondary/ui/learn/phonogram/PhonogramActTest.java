package com.zaltator.secondary.ui.learn.phonogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;

import com.zaltator.secondary.R;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.utils.FileConstantUtils;
import com.zaltator.secondary.widget.webview.NavBaseWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileWriter;

/** The phonogram map refuses a locked lesson; a lesson's study shows its pages and its read-along controls. */
@RunWith(RobolectricTestRunner.class)
public class PhonogramActTest {

    @Test
    public void lockedLessonDoesNotOpen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhonogramMapAct.class);
        intent.putExtra("course_type", "6");
        intent.putExtra("course_column_id", "1");
        PhonogramMapAct map = Robolectric.buildActivity(PhonogramMapAct.class, intent).setup().get();
        NavBaseWebView web = (NavBaseWebView) map.findViewById(R.id.nbwv_content);
        NavBaseWebView.NavInteract js = (NavBaseWebView.NavInteract)
                Shadows.shadowOf(web).getJavascriptInterface("navInteract");
        js.onWordItemClick("1", "1", "1");
        assertNull(Shadows.shadowOf(map).getNextStartedActivity());
    }

    @Test
    public void studyShowsReadAlongOnThirdPage() throws Exception {
        SetMockBean set = new SetMockBean();
        set.setId("9001");
        set.setLink("http://127.0.0.1:18080/files/phonogram_test.zip");
        File intro = new File(FileConstantUtils.getCacheUnZipDir() + set.getFileName(), "intro");
        intro.mkdirs();
        for (int i = 1; i <= 4; i++) {
            FileWriter w = new FileWriter(new File(intro, "intro_" + i + ".html"));
            w.write("<html><body>" + i + "</body></html>");
            w.close();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhonogramStudyAct.class);
        intent.putExtra("key_set_mock_bean", set);
        PhonogramStudyAct study = Robolectric.buildActivity(PhonogramStudyAct.class, intent).setup().get();
        ((com.zaltator.secondary.widget.ViewPagerWithPoint) study.findViewById(R.id.vpwp_phonogram_study))
                .getViewPager().setCurrentItem(2);
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        android.view.ViewGroup root = (android.view.ViewGroup) study.findViewById(R.id.vpwp_phonogram_study);
        java.util.List<View> shown = new java.util.ArrayList<>();
        collect(root, shown);
        // Only the third page (read-along) shows the play and record controls.
        assertEquals(1, shown.size());
    }

    private static void collect(View v, java.util.List<View> out) {
        if (v.getId() == R.id.layout_phonogram_study_media && v.getVisibility() == View.VISIBLE) {
            out.add(v);
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
