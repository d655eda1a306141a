package com.zaltator.secondary.ui.learn.page;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zaltator.secondary.listener.OnCommonDownloadListener;
import com.zaltator.secondary.listener.OnLoadEcardListener;
import com.zaltator.secondary.model.bean.StudyResourceBean;
import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.model.user.UserLoginRespone;
import com.zaltator.secondary.request.point.AudioSyncMobileRequestBean;
import com.zaltator.secondary.request.point.AudioSyncMobileRequestHelper;
import com.zaltator.secondary.request.resource.ResourceHomeRes;
import com.zaltator.secondary.request.resource.ResourceListRes;
import com.zaltator.secondary.request.resource.SetListRequest;
import com.zaltator.secondary.request.resource.SetListRes;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.ui.main.EtsApplication;
import com.zaltator.secondary.utils.DownloadCommonUtils;
import com.zaltator.secondary.utils.EcardChangeUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.SysSharePrefUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * What the learn tab's tests share: the seeded student signed in on the stand-in; the e-card of
 * resource 1 that the learn tab's check would have accepted, set by the test's own call (the
 * stand-in grants none, so the tests of the content begin behind the check); waits that run the
 * main looper.
 */
public final class LearnTestKit {

    private LearnTestKit() {
    }

    /** The seeded student signed in on the stand-in, holding no e-card, as the stand-in has him. */
    public static StandInServer signIn() {
        // start() may return a server that is already running. reset() puts it back to its seeded
        // data for each test.
        StandInServer server = StandInServer.start();
        server.reset();
        SysSharePrefUtils.clear();
        String token = server.state().newToken(server.state().accounts.get("13800000001"));
        // Only the token and the phone are set; every other field keeps its default.
        EtsApplication.userLoginInfo = new Gson().fromJson(
                "{\"token\":\"" + token + "\",\"phone\":\"13800000001\"}", UserLoginRespone.class);
        return server;
    }

    /** The e-card of resource 1 as the app keeps it once the check accepts it ("2" a trial card). */
    public static void holdEcard(String currentType) {
        // Status "1" means the card is in use.
        holdEcard(currentType, "1");
    }

    /** The same card in a status of its own ("1" in use, "3" expired). */
    public static void holdEcard(String currentType, String status) {
        // The JSON is joined by hand, so the arguments must not contain quotes. The card is for
        // resource 1, the resource that loadHome and sets read.
        EtsUtils.setEcardBeanInfo(new Gson().fromJson("{\"id\":\"8001\",\"resource_id\":1,\"parent_id\":\"9001\","
                + "\"status\":\"" + status + "\",\"current_type\":\"" + currentType + "\",\"name\":\"七年级英语\"}", StudyResourceBean.class));
    }

    /** The home of the current resource, kept as the learn tab keeps it once the e-card passes. */
    public static ResourceHomeRes loadHome() {
        ResourceHomeRes[] home = new ResourceHomeRes[1];
        EcardChangeUtils.getInstance().getHomeResData(RuntimeEnvironment.getApplication(), "test", 1, null,
                new OnLoadEcardListener() {
                    @Override
                    public void loadSuccess(int resId, ResourceHomeRes homeRes, ResourceListRes listRes) {
                        // The home is kept in both places that the listener fills, as the tab
                        // keeps it.
                        EtsUtils.setHomeResBean(resId, homeRes);
                        com.zaltator.secondary.cache.EcardCacheData.getInstance().setCurrentResourceHomeRes(resId, homeRes);
                        home[0] = homeRes;
                    }

                    // A failure is not reported here; the wait below fails after a minute instead.
                    @Override
                    public void loadFail(String errorCode, String errorMessage) {
                    }
                });
        await("the home of resource 1", () -> home[0] != null);
        return home[0];
    }

    /** The device is on Wi-Fi: downloads that ask for it go ahead without a prompt. */
    public static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper, its clock going 50 ms a turn, until the condition holds; at most a minute. */
    public static void await(String what, BooleanSupplier done) {
        // The minute is wall-clock time, while the looper's own clock moves 50 ms a turn. The 10
        // ms sleep gives other threads (downloads, the engine) time to run.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Once the flag is set again, every later sleep throws at once, so the loop spins
                // until the condition holds or the minute ends.
                Thread.currentThread().interrupt();
            }
        }
        // The condition is checked again, so it still passes if it came true at the deadline.
        assertTrue(what, done.getAsBoolean());
    }

    /** The shared material package, fetched as the learn tab fetches it before a practice. */
    public static void commonFiles() {
        boolean[] done = new boolean[1];
        DownloadCommonUtils.getInstance().checkCommonFile(RuntimeEnvironment.getApplication(), new OnCommonDownloadListener() {
            @Override
            public void onFinish() {
                done[0] = true;
            }
        });
        await("the shared files", () -> done[0]);
    }

    /** The sets of a first column of resource 1, as the course page keeps them. */
    public static List<SetMockBean> sets(String column) {
        // The three lists of the reply are joined in this order: data, compositions,
        // reading-and-writing.
        List<SetMockBean> sets = new ArrayList<>();
        SetListRequest request = new SetListRequest(RuntimeEnvironment.getApplication());
        request.setResource_id(1);
        request.setFirst_column_id(column);
        request.setUiDataListener(new UIDataListener<SetListRes>() {
            @Override
            public void onSuccess(SetListRes data) {
                EtsUtils.dealSetListRes(1, column, data);
                sets.addAll(data.getData());
                sets.addAll(data.getCompositionData());
                sets.addAll(data.getRwData());
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
            }
        });
        request.sendPostRequest();
        // A column without any set, or a failed request, ends in a failed wait rather than an
        // empty list.
        await("the sets of column " + column, () -> !sets.isEmpty());
        return sets;
    }

    /**
     * An answer of a set as the engine syncs it: its entity and order ("1_2") and the engine's
     * score, out of 5, which the sync carries alone.
     */
    public static AudioSyncMobileRequestBean answer(String setId, String entityOrder, String score) {
        // "1_2" gives entity "1" and order "2". A string without "_" throws
        // ArrayIndexOutOfBoundsException.
        AudioSyncMobileRequestBean answer = new AudioSyncMobileRequestBean();
        answer.setSet_id(setId);
        answer.setEntity_id(entityOrder.split("_")[0]);
        answer.setOrder(entityOrder.split("_")[1]);
        answer.setScore(score);
        return answer;
    }

    /** Syncs the answers through the app's queue, one at a time, as the engine does. */
    public static void sync(AudioSyncMobileRequestBean... answers) {
        // All answers are queued first, then sent once per answer. Each success removes the head
        // of the queue before the next send.
        AudioSyncMobileRequestHelper.getInstance().init();
        for (AudioSyncMobileRequestBean answer : answers) {
            AudioSyncMobileRequestHelper.getInstance().addAudioSyncMobileRequestBean(answer);
        }
        for (int i = 0; i < answers.length; i++) {
            boolean[] synced = new boolean[1];
            AudioSyncMobileRequestHelper.getInstance().sendToServer(new UIDataListener() {
                @Override
                public void onSuccess(BaseRespone data) {
                    AudioSyncMobileRequestHelper.getInstance().removeOnSuccess();
                    synced[0] = true;
                }
            });
            await("the answer synced", () -> synced[0]);
        }
    }

    public static Intent awaitStarted(Activity activity) {
        Intent[] started = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so the array keeps it once it is
        // found.
        await("an activity started", () -> started[0] != null
                || (started[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Lets the listeners' guard against repeated taps pass. */
    public static void pastTapGuard() {
        // Moves the looper's clock a second, running whatever falls due.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    public static void click(View view) {
        pastTapGuard();
        view.performClick();
    }

    /** The views of a type in the tree, in drawing order. */
    public static <T extends View> List<T> views(View root, Class<T> type) {
        // Depth first, each parent before its children.
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The texts of the shown text views in the tree. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : views(root, TextView.class)) {
            // isShown also drops views under a hidden ancestor.
            if (view.isShown()) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }
}
