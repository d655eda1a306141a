/*
 * Switches the app to an e-card's study resource. Each load first requests the resource list,
 * stores it, and picks the card from it. getHomeResData then fetches that resource's home data
 * and, when it has first-column ids, their completion scores. On success the home data goes into
 * EtsUtils and the cache, an EcardDataScuccessEvent is posted, the card is saved as current and
 * reported to the server as recent, and the caller's listener gets loadSuccess. Every failure,
 * including a missing or unusable card, reaches the listener's loadFail; the two load methods
 * differ in how they pick the card and when they flag the exam tab.
 */
package com.zaltator.secondary.utils;

import android.content.Context;

import com.zaltator.secondary.cache.EcardCacheData;
import com.zaltator.secondary.listener.OnLoadEcardListener;
import com.zaltator.secondary.model.bean.StudyResourceBean;
import com.zaltator.secondary.model.event.EcardDataScuccessEvent;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.resource.ResourceHomeRequest;
import com.zaltator.secondary.request.resource.ResourceHomeRes;
import com.zaltator.secondary.request.resource.ResourceListRequest;
import com.zaltator.secondary.request.resource.ResourceListRes;
import com.zaltator.secondary.request.resource.SetRecentResourceRequest;
import com.zaltator.secondary.request.resource.SetScoreRequest;
import com.zaltator.secondary.request.resource.SetScoreRes;

import de.greenrobot.event.EventBus;

import java.util.List;

public class EcardChangeUtils {
    private static final String LOG_TAG = "EcardChangeUtils";
    public static EcardChangeUtils instance;

    /**
     * Created lazily on first call; the field is public, so code elsewhere can also read or
     * replace it.
     */
    public static EcardChangeUtils getInstance(){
        if (instance == null) {
            instance = new EcardChangeUtils();
        }
        return instance;
    }

    public void loadEcardFlush(final Context context, final String ecardId, final OnLoadEcardListener mLoadEcardListener) {
        // The current title and resource id are read before the request, so the success path can
        // tell whether the resource changed and log old against new.
        final String mResTitle = EtsUtils.getResAllName();
        final int currentResId = EtsUtils.getResCurrId();
        FileLogUtils.i(LOG_TAG,"loadEcardFlush [ ecardId: " + ecardId + " , "+mResTitle+"]");
        ResourceListRequest req = new ResourceListRequest(context);
        req.setUiDataListener(new UIDataListener<ResourceListRes>() {
            @Override
            public void onSuccess(ResourceListRes resourceListRes) {

                // The fresh list is stored before the card is picked, so even the unbound failure
                // leaves the latest list in EtsUtils.
                EtsUtils.setEcardListData(resourceListRes);
                FileLogUtils.i(LOG_TAG,"loadEcardFlush request list success");
                if (resourceListRes!=null){
                    resourceListRes.showEcardListLog();
                }
                // getUsableEcardBean decides which card is usable for this id; a null result is
                // reported as error 170005 with the unbound message.
                StudyResourceBean temp = EtsUtils.getUsableEcardBean(ecardId, resourceListRes.getData());
                if (temp == null) {

                    FileLogUtils.i(LOG_TAG,"loadEcardFlush current ecard is not can use");
                    if (mLoadEcardListener != null) {
                        mLoadEcardListener.loadFail("170005", "E卡已被解绑");
                    }
                } else {
                    final StudyResourceBean finalTemp = temp;
                    FileLogUtils.i(LOG_TAG,"loadEcardFlush get homedata");
                    // The card's resource id, not its card id, selects the home data. The list
                    // reply is passed through so the listener receives it back.
                    getHomeResData(context, "loadEcardFlush", temp.getmResId(), resourceListRes, new OnLoadEcardListener() {
                        @Override
                        public void loadSuccess(int selectResId, ResourceHomeRes homeRes, ResourceListRes listRes) {
                            FileLogUtils.i(LOG_TAG,"loadEcardFlush home success");
                            // Listeners of the event are notified before the home data is stored.
                            EventBus.getDefault().post(new EcardDataScuccessEvent());

                            EtsUtils.setHomeResBean(selectResId,homeRes);
                            EcardCacheData.getInstance().setCurrentResourceHomeRes(selectResId,homeRes);
//                            切换到不同的资源时需要刷新考试页
                            if (currentResId != selectResId) {
                                EtsUtils.setExamTabFlushFlag(true);
                            }
                            // Sent with the card's id; its reply is not awaited, so success is
                            // reported regardless of its outcome.
                            setRecentResourceRequest(context, finalTemp.getId());
                            EtsUtils.setEcardBeanInfo(finalTemp);
                            FileLogUtils.i(LOG_TAG,"loadEcardFlush loadEcardListSuccess [preResId = "+currentResId+" ,mResTitle = "+mResTitle+"] [nowResId = "+selectResId+" ,nowResTitle = "
                            +finalTemp.getmResTitle()+"]");

                            if (mLoadEcardListener != null) {
                                mLoadEcardListener.loadSuccess(selectResId,homeRes,listRes);
                            }
                        }

                        @Override
                        public void loadFail(String errorCode, String errorMessage) {
                            // "2" in the log marks failures from the home or score stage, and "1"
                            // marks failures of the list request itself.
                            FileLogUtils.i(LOG_TAG,"loadEcardFlush 2 loadFail errorCode = " + errorCode + ", errorMessage = " + errorMessage);
                            if (mLoadEcardListener != null) {
                                mLoadEcardListener.loadFail(errorCode, errorMessage);
                            }
                        }
                    });


                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {

                FileLogUtils.i(LOG_TAG,"loadEcardFlush loadFail 1 errorCode = " + errorCode + ", errorMessage = " + errorMessage);
                if (mLoadEcardListener != null) {
                    mLoadEcardListener.loadFail(errorCode, errorMessage);
                }
            }
        });
        req.sendPostRequest();
    }

    public void loadEcardFormMsg(final Context context, final String ecardId, final OnLoadEcardListener mLoadEcardListener) {
        FileLogUtils.i(LOG_TAG,"loadEcardFormMsg , "+ecardId);
        ResourceListRequest req = new ResourceListRequest(context);
        req.setUiDataListener(new UIDataListener<ResourceListRes>() {
            @Override
            public void onSuccess(ResourceListRes resourceListRes) {
                FileLogUtils.i(LOG_TAG,"loadEcardFormMsg , request list success");
                if (resourceListRes!=null){
                    resourceListRes.showEcardListLog();
                }
                EtsUtils.setEcardListData(resourceListRes);
                StudyResourceBean temp = null;
                // Here the card is found by an exact id match over the whole list, so an unknown
                // id (170005) and a disabled card (170006) get separate errors.
                List<StudyResourceBean> studyResourceBeans = resourceListRes.getData();
                for (StudyResourceBean studyResourceBean : studyResourceBeans) {
                    if (StringUtils.equals2Str(ecardId, studyResourceBean.getId())) {
                        temp = studyResourceBean;
                        break;
                    }
                }
                if (temp == null) {
                    FileLogUtils.i(LOG_TAG,"loadEcardFormMsg current ecard is not find");
                    if (mLoadEcardListener != null) {
                        mLoadEcardListener.loadFail("170005", "E卡已被解绑");
                    }
                } else if (temp.isDisableForStatus()) {
                    FileLogUtils.i(LOG_TAG,"loadEcardFormMsg current ecard is disable");
                    if (mLoadEcardListener != null) {
                        mLoadEcardListener.loadFail("170006", "E卡已被禁用");
                    }
                } else {
                    final StudyResourceBean finalTemp = temp;
                    FileLogUtils.i(LOG_TAG,"loadEcardFormMsg get homedata");
                    getHomeResData(context, "loadEcardFormMsg", temp.getmResId(), resourceListRes, new OnLoadEcardListener() {
                        @Override
                        public void loadSuccess(int resId, ResourceHomeRes homeRes, ResourceListRes listRes) {
                            FileLogUtils.i(LOG_TAG,"loadEcardFormMsg home success");
                            EventBus.getDefault().post(new EcardDataScuccessEvent());

                            EtsUtils.setHomeResBean(resId,homeRes);
                            EcardCacheData.getInstance().setCurrentResourceHomeRes(resId,homeRes);
                            // Unlike loadEcardFlush, the exam tab is always flagged here, and the
                            // card info is stored before the recent-resource request is sent.
                            EtsUtils.setExamTabFlushFlag(true);
                            EtsUtils.setEcardBeanInfo(finalTemp);
                            setRecentResourceRequest(context, finalTemp.getId());

                            if (mLoadEcardListener != null) {
                                mLoadEcardListener.loadSuccess(resId,homeRes,listRes);
                            }
                        }

                        @Override
                        public void loadFail(String errorCode, String errorMessage) {
                            FileLogUtils.i(LOG_TAG,"loadEcardFormMsg loadFail 2 errorCode = " + errorCode + ", errorMessage = " + errorMessage);
                            if (mLoadEcardListener != null) {
                                mLoadEcardListener.loadFail(errorCode, errorMessage);
                            }
                        }
                    });

                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {

                FileLogUtils.i(LOG_TAG,"loadEcardFormMsg loadFail 1 errorCode = " + errorCode + ", errorMessage = " + errorMessage);
                if (mLoadEcardListener != null) {
                    mLoadEcardListener.loadFail(errorCode, errorMessage);
                }

            }
        });
        req.sendPostRequest();
    }


    public void getHomeResData(final Context context, final String tag, final int resId, final ResourceListRes listRes, final OnLoadEcardListener mLoadEcardListener) {

        // The tag only labels log lines, so one log shows which load path made the call.
        FileLogUtils.i(LOG_TAG,tag+" get homedata 1 ");
        ResourceHomeRequest req = new ResourceHomeRequest(context);
        req.setResource_id(resId);
        req.setUiDataListener(new UIDataListener<ResourceHomeRes>() {
            @Override
            public void onSuccess(final ResourceHomeRes homeRes) {
                List<String> firstColumnData = homeRes.getFirstColumData();
                FileLogUtils.i(LOG_TAG,tag+" get homedata 2 firstColumnData = " + firstColumnData.toString());
                // With no first-column ids the home data is returned as it is. Otherwise a second
                // request fetches scores for exactly those ids.
                if (firstColumnData.size() == 0) {
                    if (mLoadEcardListener != null) {
                        mLoadEcardListener.loadSuccess(resId,homeRes,listRes);
                    }
                } else {
                    SetScoreRequest request = new SetScoreRequest(context);
                    request.setResource_id(resId);

                    request.setFirst_column_id(firstColumnData);
                    request.setUiDataListener(new UIDataListener<SetScoreRes>() {
                        @Override
                        public void onSuccess(SetScoreRes data) {
                            // The scores are written into homeRes before success is reported, so
                            // the listener sees the counts filled in whenever there are columns.
                            homeRes.setCompleteCount(data);
                            if (mLoadEcardListener != null) {
                                mLoadEcardListener.loadSuccess(resId,homeRes,listRes);
                            }
                        }

                        @Override
                        public void onError(String errorCode, String errorMessage) {
                            if (mLoadEcardListener != null) {
                                // A failed score request fails the whole load even though the home
                                // data arrived.
                                mLoadEcardListener.loadFail(errorCode, errorMessage);
                            }
                        }
                    });
                    request.sendPostRequest();
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                if (mLoadEcardListener != null) {
                    mLoadEcardListener.loadFail(errorCode, errorMessage);
                }
            }
        });
        req.sendPostRequest();
    }


    public void setRecentResourceRequest(Context context, String account) {
        // No listener is set, so its result is never observed; both callers pass the e-card id as
        // the account.
        SetRecentResourceRequest setRecentResourceRequest = new SetRecentResourceRequest(context);
        setRecentResourceRequest.setAccount(account);
        setRecentResourceRequest.sendPostRequest();
    }


}
