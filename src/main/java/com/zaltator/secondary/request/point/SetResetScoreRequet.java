/*
 * Describes a score-reset call to the relative path m/set/reset-score-v2, whose reply is read as
 * BaseRespone. Callers fill the resource, set and optional homework ids through the setters before
 * the parameters are built in setParams.
 */
package com.zaltator.secondary.request.point;

import android.content.Context;

import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.request.baserequest.BaseRequest;
import com.zaltator.secondary.ui.main.EtsApplication;
import com.zaltator.secondary.utils.StringUtils;

import org.json.JSONException;

/**
 * 重置评测分数
 */

public class SetResetScoreRequet extends BaseRequest<BaseRespone>
{


    private String homework_id;
    private String set_id;
    private String resourceId;

    public String getHomework_id()
    {
        return homework_id;
    }

    public void setHomework_id(String homework_id)
    {
        this.homework_id = homework_id;
    }

    public SetResetScoreRequet(Context context)
    {
        super(context);
    }

    @Override
    public String setRequestPath()
    {
        return "m/set/reset-score-v2";
    }

    /**
     * resource_id and set_id are always added, even when still null. homework_id is added only
     * when StringUtils.strEmpty reports it non-empty. The token is read from the static
     * EtsApplication.userLoginInfo at build time, so a null login object throws
     * NullPointerException here.
     */
    @Override
    public void setParams() throws JSONException
    {
        addParams("resource_id",resourceId);
        addParams("set_id", set_id);
        if(!StringUtils.strEmpty(homework_id))
        {
            addParams("homework_id", homework_id);
        }
        addParams("token", EtsApplication.userLoginInfo.getToken());

    }

    public String getSet_id()
    {
        return set_id;
    }

    public void setSet_id(String set_id)
    {
        this.set_id = set_id;
    }

    public void setResourceId(String resourceId)
    {
        this.resourceId = resourceId;
    }

}
