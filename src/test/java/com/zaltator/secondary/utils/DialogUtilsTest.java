/*
 * Drives the dialog helpers on a Robolectric activity and inspects the dialogs through
 * ShadowDialog. It covers the two-wheel province and city picker, the message dialog that can be
 * marked urgent, and the main-screen advertisement that may open a web page. setUp builds a fresh
 * activity for each test. tearDown hides the message dialog and dismisses the latest dialog, so no
 * dialog stays shown for the next test. The shared listener records each confirmed choice in
 * selected, so tests can both read and count confirmations.
 */
package com.zaltator.secondary.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnSelelctAddressListener;
import com.zaltator.secondary.model.wheel.ProvinceItem;
import com.zaltator.secondary.request.resource.AdvertisementListRes;
import com.zaltator.secondary.ui.banner.BannerAct;
import com.zaltator.secondary.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The dialogs of the start: the region wheels of ChooseGoalAct, the system message the main screen
 * asks for, and the main screen's advertisement.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

    private Activity activity;
    /**
     * Province/city pairs, one per press of the confirm button, in order; cancel adds none.
     */
    private final List<String> selected = new ArrayList<>();
    private final OnSelelctAddressListener listener = new OnSelelctAddressListener() {
        @Override
        public void onAddressSelect(String provinceName, String cityName) {
            selected.add(provinceName + "/" + cityName);
        }
    };

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume so it can host dialogs.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The message dialog and its urgent flag are shown below to persist across calls, so they
        // are cleared before the next test.
        DialogUtils.hideMessageDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Test
    public void addressWheelsStartAtTheGivenPlaceAndReportTheChosenOne() {
        // The test relies on the list order: the expected province at index 2, and index 3 with
        // its first city used later.
        List<ProvinceItem> provinces = EtsUtils.parseProvinceMaptoList();
        assertEquals("广东省", provinces.get(2).getName());

        DialogUtils.showAddressSelectDialog(activity, provinces, "广东省", "深圳市", listener);
        Dialog dialog = ShadowDialog.getLatestDialog();
        WheelView wvProvince = (WheelView) dialog.findViewById(R.id.wv_province);
        WheelView wvCity = (WheelView) dialog.findViewById(R.id.wv_city);
        // The wheels open at the given names: province index 2, and city index 1 within that
        // province.
        assertEquals(2, wvProvince.getSelectedIndex());
        assertEquals(1, wvCity.getSelectedIndex());

        // Another province brings its own cities, from the first.
        wvProvince.setItems(provinces, 3);
        assertEquals(0, wvCity.getSelectedIndex());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("[江苏省/南京市]", selected.toString());

        // Null names start the province wheel at 0. Cancelling closes the dialog without calling
        // the listener, so selected keeps its single entry.
        DialogUtils.showAddressSelectDialog(activity, provinces, null, null, listener);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(0, ((WheelView) dialog.findViewById(R.id.wv_province)).getSelectedIndex());
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, selected.size());
    }

    @Test
    public void noProvincesShowNoAddressDialog() {
        // With an empty list no dialog is built, so getLatestDialog stays null.
        DialogUtils.showAddressSelectDialog(activity, new ArrayList<ProvinceItem>(), null, null, listener);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void anUrgentMessageCantBeClosedAndANewOneReplacesItsText() {
        // An urgent message hides the dismiss button, ignores back and sets the public
        // isShowUrgentDialog flag.
        DialogUtils.showMessageDialog(activity, "Notice", "The server is down tonight.", true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(DialogUtils.isShowUrgentDialog);
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_know).getVisibility());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        // A second call while one is shown reuses the same dialog object and only swaps the title
        // and message, even with urgent false.
        DialogUtils.showMessageDialog(activity, "Update", "Back at eight.", false);
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals("Update", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Back at eight.", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());

        // After hiding, a non-urgent message builds a new dialog and clears the flag. Its dismiss
        // button closes it, so isShowMessageDialog turns false.
        DialogUtils.hideMessageDialog();
        DialogUtils.showMessageDialog(activity, "", "Holiday homework is out.", false);
        dialog = ShadowDialog.getLatestDialog();
        assertFalse(DialogUtils.isShowUrgentDialog);
        dialog.findViewById(R.id.tv_know).performClick();
        assertFalse(DialogUtils.isShowMessageDialog());
    }

    @Test
    public void theMainAdvertisementOpensItsPageOnlyForAWebJump() throws Exception {
        // With jump type 2, a click on the picture starts BannerAct with the advertisement's url
        // as the url extra, and the close area dismisses the dialog.
        AdvertisementListRes.Advertisement web = advertisement("ad1", 2);
        DialogUtils.showMainAdvertisement(activity, web);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.civ_advertisement).performClick();
        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(BannerAct.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://host/ad/ad1.html", opened.getStringExtra("url"));
        dialog.findViewById(R.id.layout_close_ad).performClick();
        assertFalse(dialog.isShowing());

        // With jump type 1, the same click starts nothing.
        DialogUtils.showMainAdvertisement(activity, advertisement("ad2", 1));
        ShadowDialog.getLatestDialog().findViewById(R.id.civ_advertisement).performClick();
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }

    /** An advertisement of the main screen whose picture is downloaded. */
    private static AdvertisementListRes.Advertisement advertisement(String id, int jumpType) throws Exception {
        // Gson fills the bean from JSON with the snake_case jump_type key. A small PNG is then
        // written at the path the bean reports for its picture, so the picture exists as if
        // already downloaded.
        AdvertisementListRes.Advertisement ad = new Gson().fromJson("{\"id\":\"" + id
                        + "\",\"position\":2,\"cover\":\"http://host/ad/" + id + ".png\",\"url\":\"http://host/ad/"
                        + id + ".html\",\"jump_type\":" + jumpType + "}",
                AdvertisementListRes.Advertisement.class);
        File file = new File(ad.getFilePath());
        // mkdirs creates the folders the path needs; try-with-resources closes the stream even if
        // compress fails.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return ad;
    }
}
