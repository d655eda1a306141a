/*
 * Builds BannerAct with a url extra and reads the loaded url from Robolectric's ShadowWebView, so
 * no page is fetched. It then presses back and checks that the activity finishes with RESULT_OK
 * set.
 */
package com.zaltator.secondary.ui.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.zaltator.secondary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The banner page: it loads the url handed in, and leaving it answers RESULT_OK to the splash. */
@RunWith(RobolectricTestRunner.class)
public class BannerActTest {

    @Test
    public void loadsTheUrlAndAnswersOkOnBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BannerAct.class)
                .putExtra("url", "http://127.0.0.1/banner/1.html");
        BannerAct banner = Robolectric.buildActivity(BannerAct.class, intent).setup().get();
        WebView webView = (WebView) banner.findViewById(R.id.wv_banner);
        assertEquals("http://127.0.0.1/banner/1.html", Shadows.shadowOf(webView).getLastLoadedUrl());

        banner.onBackPressed();
        assertTrue(banner.isFinishing());
        // The shadow keeps the code the activity set as it finished, so it can be read after back.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(banner).getResultCode());
    }
}
