package com.zaltator.secondary.ui.learn.work;

import com.google.gson.Gson;
import com.zaltator.secondary.model.bean.StudyResourceBean;
import com.zaltator.secondary.model.user.UserLoginRespone;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.homework.HomeworkDetailRequest;
import com.zaltator.secondary.request.homework.HomeworkListItemRes;
import com.zaltator.secondary.request.homework.HomeworkListRes;
import com.zaltator.secondary.request.homework.HomeworkSubmitRequest;
import com.zaltator.secondary.request.homework.HomeworkSubmitRes;
import com.zaltator.secondary.ui.learn.page.LearnTestKit;
import com.zaltator.secondary.ui.main.EtsApplication;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileUtils;
import com.zaltator.secondary.utils.SysSharePrefUtils;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * What the task tab's tests share: the seeded student signed in on the stand-in and in his class,
 * with the e-card that the learn tab would have loaded (the tests begin behind the e-card check),
 * and waits that run the main looper.
 */
public final class TaskTestKit {

    private TaskTestKit() {
    }

    public static StandInServer setUp() {
        StandInServer server = StandInServer.start();
        // Back to the seeded state, so no test sees another's homeworks or hand-ins.
        server.reset();
        // Cleared before the e-card below is stored.
        SysSharePrefUtils.clear();
        // A token the server accepts for account 13800000001.
        String token = server.state().newToken(server.state().accounts.get("13800000001"));
        // Set straight on the application, without going through the sign-in screen.
        EtsApplication.userLoginInfo = new Gson().fromJson(
                "{\"token\":\"" + token + "\",\"phone\":\"13800000001\"}", UserLoginRespone.class);
        // resource_id 1 matches the resource id that submit() sends.
        EtsUtils.setEcardBeanInfo(new Gson().fromJson("{\"id\":\"8001\",\"resource_id\":1,"
                + "\"parent_id\":\"9001\",\"status\":\"1\",\"current_type\":\"0\",\"class_id\":\"301\","
                + "\"student_name\":\"李明\"}", StudyResourceBean.class));
        return server;
    }

    /** The common files of the practice screens (the read-write pages among them), as a finished download leaves them. */
    public static void commonFilesReady() {
        SysSharePrefUtils.putStr("key_common_url_file_path", "common.zip");
        SysSharePrefUtils.putStr("key_common_url_file_path_net", "common.zip");
        FileUtils.saveStringToFile("FileList.ets,end", EtsUtils.getCommonFilePathStr() + "/FileList.ets");
        FileUtils.saveStringToFile("<html></html>", EtsUtils.getCommonFilePathStr() + "/rw-index-1.html");
        FileUtils.saveStringToFile("<html></html>", EtsUtils.getCommonFilePathStr() + "/rw-index-2.html");
    }

    /** A homework of the student's class as the app reads it (m/homework/detail). */
    public static HomeworkListItemRes homework(String id) {
        HomeworkListItemRes[] item = new HomeworkListItemRes[1];
        HomeworkDetailRequest request = new HomeworkDetailRequest(RuntimeEnvironment.getApplication());
        request.setHomeworkId(id);
        request.setUiDataListener(new UIDataListener<HomeworkListRes>() {
            @Override
            public void onSuccess(HomeworkListRes data) {
                data.checkData();
                // Each non-empty list overwrites item[0], so if more than one is filled the last
                // one wins.
                for (List<HomeworkListItemRes> list : Arrays.asList(data.getData(),
                        data.getComposition(), data.getRead_write(), data.getRead_write_composition())) {
                    if (!list.isEmpty()) {
                        item[0] = list.get(0);
                    }
                }
            }
        });
        request.sendPostRequest();
        // The answer comes through the main looper, which await runs, for a minute at most.
        await("homework " + id, () -> item[0] != null);
        return item[0];
    }

    /** Hands a homework in (m/homework/submit) as the commit screen does, keeping its score for the tips. */
    public static HomeworkSubmitRes submit(String id, int useTime) {
        HomeworkSubmitRes[] submitted = new HomeworkSubmitRes[1];
        HomeworkSubmitRequest request = new HomeworkSubmitRequest(RuntimeEnvironment.getApplication());
        request.setId(id);
        request.setResourceId("1");
        // In seconds: a submit of 5001 with 660 shows on its detail as 11分0秒.
        request.setUse_time(useTime);
        request.setUiDataListener(new UIDataListener<HomeworkSubmitRes>() {
            @Override
            public void onSuccess(HomeworkSubmitRes data) {
                submitted[0] = data;
                EtsUtils.cacheWorkPoint2Local(id, data.getPoint());
            }
        });
        request.sendPostRequest();
        await("the submit of " + id, () -> submitted[0] != null);
        return submitted[0];
    }

    /** Runs the main looper, its clock going 50 ms a turn, until the condition holds; at most a minute. */
    public static void await(String what, BooleanSupplier done) {
        LearnTestKit.await(what, done);
    }
}
