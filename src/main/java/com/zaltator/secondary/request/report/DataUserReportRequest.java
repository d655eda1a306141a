/*
 * Reports how long the user spent in the foreground or studying, through one shared instance that
 * posts to "m/data/use-report". initFrontTime or initLearnTime stamps a start time. setFront_time
 * or setLearn_time then turns the elapsed milliseconds into text and zeroes the other value, so
 * each send carries one non-zero duration. setParams sends both durations along with the login
 * token.
 */
package com.zaltator.secondary.request.report;

import android.content.Context;

import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.request.baserequest.BaseRequest;
import com.zaltator.secondary.ui.main.EtsApplication;

import org.json.JSONException;

public class DataUserReportRequest extends BaseRequest<BaseRespone> {
    private static DataUserReportRequest _instance = null;

    private String front_time;//用户前台使用时间
    private String learn_time;//用户研习使用时间
    private long start_front_time = 0;//用户开始使用前台的时间
    private long start_learn_time = 0;//用户开始研习的时间

    /**
     * Created lazily on first use. The context given on that first call is the one kept; contexts
     * passed later are ignored.
     */
    public static DataUserReportRequest getInstance(Context context) {
        if (_instance == null) {
            _instance = new DataUserReportRequest(context);
        }
        return _instance;
    }

    private DataUserReportRequest(Context context) {
        super(context);
        front_time = "0";
        learn_time = "0";
        start_front_time = 0;
        start_learn_time = 0;
    }

    public void initFrontTime() {
        start_front_time = System.currentTimeMillis();
    }

    public void initLearnTime() {
        start_learn_time = System.currentTimeMillis();
    }

    @Override
    public String setRequestPath() {
        return "m/data/use-report";
    }

    @Override
    public void setParams() throws JSONException {
        addParams("front_time", front_time);
        addParams("learn_time", learn_time);
        addParams("token", EtsApplication.userLoginInfo.getToken());
    }

    /**
     * Zeroes learn_time first. If initFrontTime was never called, the start is 0 and the value is
     * the whole current epoch time in milliseconds.
     */
    public void setFront_time() {
        learn_time = "0";
        long time = System.currentTimeMillis() - start_front_time; 
        front_time = "" + time;
    }

    /**
     * The counterpart of setFront_time: zeroes front_time and measures from start_learn_time.
     */
    public void setLearn_time() {
        front_time = "0";
        long time = System.currentTimeMillis() - start_learn_time; 
        learn_time = "" + time;
    }

}
