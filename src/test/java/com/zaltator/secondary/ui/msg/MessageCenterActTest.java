package com.zaltator.secondary.ui.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.adapter.Empty2TaskAdapter;
import com.zaltator.secondary.adapter.MessageCenterAdapter;
import com.zaltator.secondary.cache.ETSCache;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.msg.NotifyListRequest;
import com.zaltator.secondary.request.msg.NotifyListRes;
import com.zaltator.secondary.ui.ecard.EcardListAct;
import com.zaltator.secondary.ui.frg.TabLearnFrg;
import com.zaltator.secondary.ui.learn.page.LearnTestKit;
import com.zaltator.secondary.ui.main.MainTabAct;
import com.zaltator.secondary.ui.mistake.MistakeTestKit;
import com.zaltator.secondary.utils.EtsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/** The message center against the stand-in's seeded notifications. */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterActTest {

    private StandInServer server;

    @Before
    public void setUp() {
        server = MistakeTestKit.setUp();
    }

    /** Opens the screen and waits for the server's list, nothing being cached. */
    private static MessageCenterAct open() {
        ETSCache.getDataCache().remove("key_msg_center_data_13800000001");
        MessageCenterAct screen = Robolectric.buildActivity(MessageCenterAct.class).setup().get();
        MistakeTestKit.await("the messages", () -> !rows(screen).isEmpty());
        return screen;
    }

    private static ListView list(MessageCenterAct screen) {
        return (ListView) screen.findViewById(R.id.lv_msg_center);
    }

    /** Each row's title, "*" after it while its red dot shows. */
    private static List<String> rows(MessageCenterAct screen) {
        List<String> rows = new ArrayList<>();
        ListView list = list(screen);
        // While loading or when empty the adapter is of another type, so an empty list is
        // returned; open's wait relies on this.
        if (!(list.getAdapter() instanceof MessageCenterAdapter)) {
            return rows;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.tv_msg_center_title)).getText()
                    + (row.findViewById(R.id.v_msg_center_red_circle).getVisibility() == View.VISIBLE ? "*" : ""));
        }
        return rows;
    }

    private static int unreadOnServer() {
        // Starts at -1 so the wait can tell "no reply yet" apart from a reply of 0 unread.
        int[] unread = {-1};
        NotifyListRequest request = new NotifyListRequest(RuntimeEnvironment.getApplication());
        request.setUiDataListener(new UIDataListener<NotifyListRes>() {
            @Override
            public void onSuccess(NotifyListRes data) {
                unread[0] = data.getNewCount();
            }
        });
        request.sendPostRequest();
        MistakeTestKit.await("the server's list", () -> unread[0] >= 0);
        return unread[0];
    }

    private static void click(MessageCenterAct screen, int position) {
        ListView list = list(screen);
        // Goes through the list's item click listener as a tap would, with the position also
        // passed as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void unreadMessagesShowAndReadingOneMarksItRead() {
        MessageCenterAct screen = open();
        assertEquals(Arrays.asList("E卡即将到期*", "新作业*", "欢迎使用"), rows(screen));
        // Two messages are unread, and both carry a dot.
        assertEquals(2, EtsUtils.getCenterMsgNum());

        click(screen, 1);
        assertEquals(Arrays.asList("E卡即将到期*", "新作业", "欢迎使用"), rows(screen));
        assertEquals(1, EtsUtils.getCenterMsgNum());
        MistakeTestKit.await("the read on the server", () -> unreadOnServer() == 1);
    }

    @Test
    public void aMessageAboutAnEcardClosesTheScreenWithItsActionForTheLearnTab() {
        MessageCenterAct screen = open();
        click(screen, 0);
        assertTrue(screen.isFinishing());
        // The test expects result code 223 and the e-card action and id in the result intent;
        // tapping also marks that message read, so the count falls to 1.
        assertEquals(223, Shadows.shadowOf(screen).getResultCode());
        Intent result = Shadows.shadowOf(screen).getResultIntent();
        assertEquals("ecard", result.getStringExtra("key_notify_action"));
        assertEquals("8001", result.getStringExtra("key_notify_ecard_id"));
        assertEquals(1, EtsUtils.getCenterMsgNum());
    }

    /**
     * The learn tab opens the center; its result reaches the main screen: the learn tab then only
     * redraws, and the e-cards or the task tab open as the message names them.
     */
    @Test
    public void theMainScreenOpensWhatATappedMessageNames() {
        // Gives the student an e-card and loads the home data, so the learn tab, shown because of
        // the extra below, has data.
        LearnTestKit.holdEcard("0");
        LearnTestKit.loadHome();
        MainTabAct main = Robolectric.buildActivity(MainTabAct.class, new Intent(RuntimeEnvironment.getApplication(), MainTabAct.class)
                .putExtra("key_go_tab_learn", true)).setup().get();
        // Takes the first activity the main screen records, so the wait after the tap returns the
        // message center's intent.
        LearnTestKit.awaitStarted(main);
        TabLearnFrg learnTab = (TabLearnFrg) main.getFragmentManager().findFragmentByTag("main_tab_1");
        learnTab.updateUIData();
        // The flag is set before the center's result comes back; after the e-card result and
        // another redraw it must still be set.
        EtsUtils.setLearnTabFlushFlag(true);
        LearnTestKit.click(learnTab.getView().findViewById(R.id.layout_tab_learn_top_msg));
        // This intent is reused as the request for both results handed back below.
        Intent request = LearnTestKit.awaitStarted(main);
        MessageCenterAct screen = open();
        click(screen, 0);
        Shadows.shadowOf(main).receiveResult(request, Shadows.shadowOf(screen).getResultCode(), Shadows.shadowOf(screen).getResultIntent());
        assertEquals(EcardListAct.class.getName(), LearnTestKit.awaitStarted(main).getComponent().getClassName());
        learnTab.updateUIData();
        assertTrue("the learn tab only redrew", EtsUtils.getLearnTabFlushFlag());

        screen = open();
        // The second message's result makes the main screen select the task tab.
        click(screen, 1);
        Shadows.shadowOf(main).receiveResult(request, Shadows.shadowOf(screen).getResultCode(), Shadows.shadowOf(screen).getResultIntent());
        assertTrue(main.findViewById(R.id.layout_main_tab_task).isSelected());
    }

    @Test
    public void allReadClearsEveryDotHereAndOnTheServer() {
        MessageCenterAct screen = open();
        // The top bar's right button marks every message read, clearing all three dots.
        screen.findViewById(R.id.tv_topbar_right).performClick();
        assertEquals(Arrays.asList("E卡即将到期", "新作业", "欢迎使用"), rows(screen));
        click(screen, 2);
        // The third message has no details, so tapping it leaves the screen open.
        assertFalse("a message without details keeps the screen", screen.isFinishing());
        assertEquals(0, EtsUtils.getCenterMsgNum());
        MistakeTestKit.await("all read on the server", () -> unreadOnServer() == 0);
    }

    @Test
    public void aListThatFailsToLoadKeepsTheCachedOneElseShowsTheEmptyRow() {
        // This first load fills the cache, and the wait makes sure it is stored before the tokens
        // are cleared so the next load fails with an error toast.
        open();
        MistakeTestKit.await("the cached list", () -> EtsUtils.getNotifyListData() != null);
        server.state().tokens.clear();
        MessageCenterAct cached = Robolectric.buildActivity(MessageCenterAct.class).setup().get();
        MistakeTestKit.await("the error", () -> ShadowToast.getTextOfLatestToast() != null);
        // The failed load shows the cached rows, dots included.
        assertEquals(Arrays.asList("E卡即将到期*", "新作业*", "欢迎使用"), rows(cached));

        // With the cache removed, the failed load leaves the empty-row adapter.
        ETSCache.getDataCache().remove("key_msg_center_data_13800000001");
        MessageCenterAct empty = Robolectric.buildActivity(MessageCenterAct.class).setup().get();
        MistakeTestKit.await("the empty row", () -> list(empty).getAdapter() instanceof Empty2TaskAdapter);
    }
}
