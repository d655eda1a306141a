/*
 * Signs in through EcardTestKit before each test and builds each screen with Robolectric. It moves
 * on by taking the intent a screen started, via awaitStarted, and building the next screen from
 * it. Server replies come back asynchronously, so toasts and loaded lists are waited for with
 * await and awaitToast. Checks made without a wait rely on the screen acting at once. Web pages
 * are never fetched: ShadowWebView records the last loaded url and the registered JavaScript
 * interface, and the tests call the WebViewClient and that interface directly.
 */
package com.zaltator.secondary.ui.ecard;

import static com.zaltator.secondary.ui.ecard.EcardTestKit.await;
import static com.zaltator.secondary.ui.ecard.EcardTestKit.awaitStarted;
import static com.zaltator.secondary.ui.ecard.EcardTestKit.awaitToast;
import static com.zaltator.secondary.ui.ecard.EcardTestKit.card;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.model.bean.StudyResourceBean;
import com.zaltator.secondary.ui.main.MainTabAct;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.SystemConstant;
import com.zaltator.secondary.widget.webview.BuyEcardWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The e-card screens against the stand-in, which gives the seeded student no card, adds none and
 * takes no payment. What lies behind the check (a card's detail and its student's info) begins
 * with a card that the test hands the screen itself.
 */
@RunWith(RobolectricTestRunner.class)
public class EcardFlowTest {
    /**
     * The message the server gives for each add it refuses; three tests expect it.
     */
    private static final String REFUSED = "E卡添加失败，请联系客服";

    @Before
    public void signIn() {
        EcardTestKit.signIn();
    }

    /**
     * setup() runs the activity through create, start and resume, so its layout is in place before
     * the test looks up views.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** A second tap on a view within half a second is dropped (OnViolentClickListener). */
    private static void passClickGuard() {
        // Idling one second, twice the guard's window, makes the next tap count.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theSeededStudentHoldsNoCardAndIsOfferedToAddOne() {
        // The list needs no extras. With no card held, it goes on to the recommend screen by
        // itself and shows its empty state.
        EcardListAct list = open(EcardListAct.class, null);
        awaitStarted(list, EcardRecommendAct.class);
        assertEquals(0, ((ListView) list.findViewById(R.id.lv_ecard)).getAdapter().getCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.layout_duck_load_fail).getVisibility());

        EcardRecommendAct recommend = open(EcardRecommendAct.class, null);
        recommend.findViewById(R.id.tv_ecard_recommend_has).performClick();
        awaitStarted(recommend, EcardAddInfoAct.class);
    }

    @Test
    public void addingACardIsRefusedWithTheServersMessage() {
        EcardAddInfoAct add = open(EcardAddInfoAct.class, null);
        ((EditText) add.findViewById(R.id.et_user_account)).setText("E999");
        ((EditText) add.findViewById(R.id.et_user_password)).setText("123456");
        add.findViewById(R.id.btn_add_E_card).performClick();
        awaitToast("E卡不存在，请检查E卡账号");

        ((EditText) add.findViewById(R.id.et_user_account)).setText("E100200300");
        passClickGuard();
        add.findViewById(R.id.btn_add_E_card).performClick();
        // The known card opens the confirm screen, which is built from the started intent.
        EcardAddConfirmAct confirm = open(EcardAddConfirmAct.class, awaitStarted(add, EcardAddConfirmAct.class));
        assertEquals("七年级英语（上）", text(confirm, R.id.tv_ecard_name));

        // The card may join either of two classes: one has to be chosen.
        confirm.findViewById(R.id.btn_confirm_bind).performClick();
        assertEquals(confirm.getString(R.string.str_choose_class_tip), ShadowToast.getTextOfLatestToast());
        LinearLayout classes = (LinearLayout) confirm.findViewById(R.id.layout_class);
        // Index 2 is tapped here and index 1 in the next test; each is a FrameLayout whose first
        // child takes the tap.
        assertEquals(3, classes.getChildCount());
        ((FrameLayout) classes.getChildAt(2)).getChildAt(0).performClick();
        passClickGuard();
        confirm.findViewById(R.id.btn_confirm_bind).performClick();
        awaitToast(REFUSED);
        assertFalse(confirm.isFinishing());
        assertEquals("", EtsUtils.getResEcardId());
    }

    @Test
    public void aNewStudentsCardIsRefusedAsFromTheMeTab() {
        EcardCustomResAct custom = open(EcardCustomResAct.class, null);
        custom.findViewById(R.id.layout_have_ecard).performClick();
        Intent add = awaitStarted(custom, EcardAddInfoAct.class);
        assertEquals("the card also sets the student's region and grade", 2, add.getIntExtra("k_from", 0));
        EcardAddInfoAct addScreen = open(EcardAddInfoAct.class, add);
        ((EditText) addScreen.findViewById(R.id.et_user_account)).setText("E100200300");
        ((EditText) addScreen.findViewById(R.id.et_user_password)).setText("123456");
        addScreen.findViewById(R.id.btn_add_E_card).performClick();
        EcardAddConfirmAct confirm = open(EcardAddConfirmAct.class, awaitStarted(addScreen, EcardAddConfirmAct.class));
        ((FrameLayout) ((LinearLayout) confirm.findViewById(R.id.layout_class)).getChildAt(1)).getChildAt(0).performClick();
        confirm.findViewById(R.id.btn_confirm_bind).performClick();
        awaitToast(REFUSED);
        // The refusal leaves the custom screen open.
        assertFalse(custom.isFinishing());

        // Were a card added, the main screen would follow.
        Shadows.shadowOf(custom).receiveResult(add, 203, null);
        assertTrue(custom.isFinishing());
        awaitStarted(custom, MainTabAct.class);
    }

    @Test
    public void theRecommendedResourcesShowAndATrialCardIsRefused() {
        EcardRecommendAct recommend = open(EcardRecommendAct.class, null);
        ListView list = (ListView) recommend.findViewById(R.id.lv_ecard_recommend);
        // The seed holds two recommended resources. Row 1 is built through the adapter, both to
        // read its name and to tap it.
        await("the recommended resources", () -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("八年级英语（上）", ((TextView) row.findViewById(R.id.tv_ecard_recommend_name)).getText().toString());

        View take = recommend.findViewById(R.id.btn_ecard_recommend_bottom);
        assertFalse("nothing chosen yet", take.isEnabled());
        // Tapping the row built above marks its resource chosen, which enables the button.
        list.performItemClick(row, 1, 1);
        assertTrue(take.isEnabled());
        take.performClick();
        awaitToast(REFUSED);
        assertFalse(recommend.isFinishing());
        assertEquals("", EtsUtils.getResEcardId());
    }

    private static EcardMallAct openMall(int resId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EcardMallAct.class);
        return open(EcardMallAct.class, intent.putExtra("key_resId", resId));
    }

    /**
     * BuyEcardWebView is a WebView, so Robolectric's ShadowWebView records what it loads.
     */
    private static ShadowWebView shopOf(Activity activity) {
        return Shadows.shadowOf((BuyEcardWebView) activity.findViewById(R.id.becwv_content));
    }

    /** The shop page that the mall's log-in address goes on to. */
    private static String shopPage(EcardMallAct mall) {
        // The mall loads the log-in address with the client token and a callback_url. Everything
        // after callback_url= is returned still URL-encoded, any later parameters included, which
        // is why callers compare against toURLEncoded.
        String prefix = SystemConstant.BUY_ECARD_OFFICE_WEBSITE_LOGIN_URL + "?";
        await("the shop opened", () -> shopOf(mall).getLastLoadedUrl() != null);
        String url = shopOf(mall).getLastLoadedUrl();
        assertTrue(url, url.startsWith(prefix) && url.contains("client_token=" + EtsUtils.getToken()));
        return url.substring(url.indexOf("callback_url=") + "callback_url=".length());
    }

    @Test
    public void theMallShowsTheProductsOfTheResourceAndAnOrderStaysUnpaid() {
        // Resource 2 leads to the shop index, resource 1 to the purchase page of product 5001.
        assertTrue(shopPage(openMall(2)).startsWith(StringUtils.toURLEncoded(SystemConstant.BUY_ECARD_INDEX_URL + "?")));

        EcardMallAct mall = openMall(1);
        assertTrue(shopPage(mall).startsWith(StringUtils.toURLEncoded(SystemConstant.BUY_ECARD_PARENT_BUY_URL + "?id=5001&")));

        String order = SystemConstant.BUY_ECARD_COMMIT_ORDER_URL + "?id=5001";
        // Calling shouldOverrideUrlLoading by hand plays a tap on the order link, and the mall
        // answers by opening EcardMallCashAct with that url.
        shopOf(mall).getWebViewClient().shouldOverrideUrlLoading((BuyEcardWebView) mall.findViewById(R.id.becwv_content), order);
        Intent cashIntent = awaitStarted(mall, EcardMallCashAct.class);
        EcardMallCashAct cash = open(EcardMallCashAct.class, cashIntent);
        assertEquals(order, shopOf(cash).getLastLoadedUrl());

        // The order page never reports a payment; the student leaves it.
        cash.back();
        // The cash screen's result is passed on by hand, since Robolectric does not route results
        // between activities built separately. The mall stays open with RESULT_CANCELED as its own
        // result code.
        ShadowActivity cashShadow = Shadows.shadowOf(cash);
        assertNull(cashShadow.getResultIntent());
        Shadows.shadowOf(mall).receiveResult(cashIntent, cashShadow.getResultCode(), cashShadow.getResultIntent());
        assertFalse(mall.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(mall).getResultCode());
    }

    @Test
    public void sharingTheShopWithoutWeChatAsksForIt() {
        EcardMallAct mall = openMall(1);
        // webInteract is the name under which the page's script reaches this bean. Calling its
        // share method directly needs no page, and with no WeChat app present the screen asks for
        // it instead.
        BuyEcardWebView.WebInteractionBean page = (BuyEcardWebView.WebInteractionBean) shopOf(mall).getJavascriptInterface("webInteract");
        page.shareWeb2WxSession("E卡商城", "七年级英语（上）", SystemConstant.BUY_ECARD_INDEX_URL);
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theDetailOfAHeldCardSavesTheStudentsNumber() {
        StudyResourceBean card = card("");
        // setEcardBeanInfo makes this the current card before the detail screen opens.
        EtsUtils.setEcardBeanInfo(card);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EcardDetailAct.class)
                .putExtra("key_studyresource_bean", card)
                .putExtra("key_parent_ecard_list", new ArrayList<>(Collections.singletonList(card)));
        EcardDetailAct detail = open(EcardDetailAct.class, intent);
        assertEquals("七年级英语", text(detail, R.id.tv_ecarddetail_name));
        assertEquals(detail.getString(R.string.str_have_chosen) + "七年级", text(detail, R.id.tv_ecarddetail_used_tip));
        assertEquals(detail.getString(R.string.str_grade_no), text(detail, R.id.tv_ecarddetail_student_id));

        detail.findViewById(R.id.layout_ecarddetail_student_id).performClick();
        Intent editIntent = awaitStarted(detail, EcardEditInfoAct.class);
        // The detail screen opens the edit screen with type 2 for the student number row.
        assertEquals(2, editIntent.getIntExtra("type_ecard_edit", 0));
        EcardEditInfoAct edit = open(EcardEditInfoAct.class, editIntent);
        ((EditText) edit.findViewById(R.id.et_ecard_editinfo)).setText("20240101");
        edit.findViewById(R.id.btn_ecard_save_editinfo).performClick();
        // Saving finishes the edit screen, and the still-open detail screen then shows the new
        // number without being rebuilt.
        await("the number saved", edit::isFinishing);
        assertEquals("20240101", text(detail, R.id.tv_ecarddetail_student_id));
    }
}
