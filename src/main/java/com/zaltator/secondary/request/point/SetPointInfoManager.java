/*
 * Records, for each set, entity and order, whether the last scoring outcome was a success (1) or a
 * failure (0). The record lives in a static map that the instance from getInstance shares.
 * setPointSuccess and setFilePointFailed build the same key with buildKey. Each asks
 * PointRequestHelper to drop a stored failure when the opposite outcome is already recorded, so
 * the two reconcile whichever arrives first. init empties the map for a new round.
 */
package com.zaltator.secondary.request.point;

import com.zaltator.secondary.utils.FileLogUtils;

import java.util.HashMap;
import java.util.Map;

public class SetPointInfoManager
{
    private static final String LOG_TAG = "SetPointInfoManager";
    /**
     * The key prefixes the set id and entity id with their lengths, so "1"+"23"+"4" and
     * "12"+"3"+"4" map to different entries.
     */
    private static Map<String, Integer> setPointStatus = new HashMap<>();
    private static SetPointInfoManager _instance = null;

    public static SetPointInfoManager getInstance()
    {
        if (null == _instance)
        {
            _instance = new SetPointInfoManager();
        }
        return _instance;
    }

    /**
     * Recreates the map if it is null, then clears it, so marks from an earlier round neither skip
     * nor remove failures later.
     */
    public void init()
    {
        if (null == setPointStatus)
        {
            setPointStatus = new HashMap<>();
        }
        setPointStatus.clear();
    }

    /*
     * 标记题目评测成功，若之前标记过失败则清除对应的失败记录
     */
    public void setPointSuccess(String setid, String entity_order)
    {
        FileLogUtils.i(LOG_TAG, "setPointSuccess : setid = " + setid + ", entity_order = " + entity_order);

        String entity_id = "";
        String order = "";
        // "12_3" gives entity_id "12" and order "3". Any other part count, such as "12" or
        // "1_2_3", leaves both empty, so the key carries only the set id. A null entity_order
        // throws NullPointerException here.
        String[] ids = entity_order.split("_");
        if (ids.length == 2)
        {
            entity_id = ids[0];
            order = ids[1];
        }

        String key = buildKey(setid, entity_id, order);

        //如果之前标记过文件失败，则删除失败文件
        if (setPointStatus.containsKey(key) && setPointStatus.get(key) == 0)
        {
            PointRequestHelper.getInstance().removeFailure(setid, entity_id, order);
        }

        setPointStatus.put(key, 1);

        FileLogUtils.i(LOG_TAG, "setPointSuccess : put 1 key = " + key);
    }

    /*
     * 标记文件流评测失败
     */
    public void setFilePointFailed(String setid, String entityid, String order)
    {
        FileLogUtils.i(LOG_TAG, "setFilePointFailed : setid = " + setid + ", entityid = " + entityid + ", order = " + order);

        String key = buildKey(setid, entityid, order);

        //该题目标记成功过，重传跳过
        if (setPointStatus.containsKey(key) && setPointStatus.get(key) == 1)
        {
            PointRequestHelper.getInstance().removeFailure(setid, entityid, order);
        }
        else
        {
            //如果之前已经标记过失败不再重复标记
            if (!setPointStatus.containsKey(key) || setPointStatus.get(key) != 0)
            {
                setPointStatus.put(key, 0);
                FileLogUtils.i(LOG_TAG, "setFilePointFailed : put 0 key = " + key);
            }
        }
    }

    /**
     * For setid "1", entityid "23" and order "4" the key is "1:12:234". For "12", "3", "4" it is
     * "2:121:34". order is not length-prefixed because it comes last. String.valueOf turns a null
     * id into the text "null".
     */
    private static String buildKey(String setid, String entityid, String order)
    {
        String s = String.valueOf(setid);
        String e = String.valueOf(entityid);
        return s.length() + ":" + s + e.length() + ":" + e + order;
    }
}
