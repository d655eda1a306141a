package com.zaltator.secondary.ui.mistake;

import com.google.gson.Gson;
import com.zaltator.secondary.cache.ETSCache;
import com.zaltator.secondary.model.user.UserLoginRespone;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.mistake.MistakeBean;
import com.zaltator.secondary.request.mistake.MistakeListRequest;
import com.zaltator.secondary.request.mistake.MistakeListRes;
import com.zaltator.secondary.ui.learn.page.LearnTestKit;
import com.zaltator.secondary.ui.main.EtsApplication;
import com.zaltator.secondary.utils.FileUtils;
import com.zaltator.secondary.utils.SysSharePrefUtils;
import com.zaltator.secondary.utils.SystemConstant;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * What the tests of the messages and the mistakes book share: the seeded student signed in on a
 * freshly seeded stand-in, with no card loaded and nothing cached, and waits that run the main
 * looper.
 */
public final class MistakeTestKit {

    private MistakeTestKit() {
    }

    /**
     * The server is reset before the token is issued, so the token belongs to the freshly seeded
     * state. The cache and files are dropped after sign-in, so no earlier test's list or mistakes
     * reach the screens.
     */
    public static StandInServer setUp() {
        StandInServer server = StandInServer.start();
        server.reset();
        SysSharePrefUtils.clear();
        String token = server.state().newToken(server.state().accounts.get("13800000001"));
        // The login carries only a token and a phone; the phone must match the one in the cache
        // key removed below.
        EtsApplication.userLoginInfo = new Gson().fromJson(
                "{\"token\":\"" + token + "\",\"phone\":\"13800000001\"}", UserLoginRespone.class);
        ETSCache.getDataCache().remove("key_msg_center_data_13800000001");
        dropFiles();
        return server;
    }

    /** The mistakes' files, as an earlier test may have left them, are gone again. */
    public static void dropFiles() {
        // Only folders whose names match this pattern are deleted; every other resource stays.
        File[] kept = new File(SystemConstant.APP_BASE_USER_DIR, "resource")
                .listFiles((dir, name) -> name.matches("(c|tpl)_(7201\\d+|7101_\\d+)"));
        // listFiles gives null when the folder is missing or unreadable, for instance before any
        // test wrote one; that means nothing to delete.
        for (File folder : kept == null ? new File[0] : kept) {
            FileUtils.deleteFolder(folder.getPath(), true);
        }
    }

    /** The student's listening and speaking mistakes of a status (0 to correct, 1 corrected), as the lists get them. */
    public static List<MistakeBean> mistakes(int status) {
        // The anonymous listener can only write into a final local, so a one-slot array is used.
        // It stays null until onSuccess runs, so a failed request ends in the minute-long timeout.
        Object[] reply = new Object[1];
        MistakeListRequest request = new MistakeListRequest(RuntimeEnvironment.getApplication());
        request.setType(1);
        request.setStatus(status);
        request.setLimit(10);
        request.setUiDataListener(new UIDataListener<MistakeListRes>() {
            @Override
            public void onSuccess(MistakeListRes data) {
                data.checkData();
                reply[0] = data.getMistake();
            }
        });
        request.sendPostRequest();
        await("the mistakes", () -> reply[0] != null);
        @SuppressWarnings("unchecked")
        List<MistakeBean> list = (List<MistakeBean>) reply[0];
        return list;
    }

    /** Runs the main looper, its clock going 50 ms a turn, until the condition holds; at most a minute. */
    public static void await(String what, BooleanSupplier done) {
        LearnTestKit.await(what, done);
    }
}
