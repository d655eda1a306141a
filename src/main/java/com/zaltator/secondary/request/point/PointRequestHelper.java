/*
 * Keeps two queues of point requests, a pending one and a failed one, each held in a static
 * PointRequestBean container, and mirrors both to ETSCache as JSON under keys suffixed with a
 * homework id. getPoint drives the work: offline, it counts consecutive scans and then moves every
 * pending entry into the failed queue; online, it hands the head of the pending queue to a new
 * PointHelper. removeOnSuccess, removeOnFailure and remove take entries off by head or by wovpath
 * and reset the retry count, while rePoint moves failed entries back and restarts. initData
 * reloads both queues for a homework and demotes anything left pending to failed.
 */
package com.zaltator.secondary.request.point;

import android.os.SystemClock;

import com.zaltator.secondary.cache.ETSCache;
import com.zaltator.secondary.request.point.pointbase.PointRequestBean;
import com.zaltator.secondary.request.point.pointbase.PointResData;
import com.zaltator.secondary.request.report.DataMarkReportRequest;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.JsonUtils;
import com.zaltator.secondary.utils.NetworkUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.UIUtils;

import java.io.Serializable;

/**
 * 点评请求队列管理，待点评与点评失败的请求按作业id缓存
 **/
public class PointRequestHelper implements Serializable {
  private static final String LOG_TAG = "PointRequestHelper";
  /**
   * Pending queue, shared by every instance because it is static, and the lock object for most
   * queue operations.
   */
  private static PointRequestBean pointRequestBean = new PointRequestBean();
  /**
   * Failed queue, filled by removeOnFailure, by a network loss in getPoint, and by the reload in
   * initErrorPointRequestBean.
   */
  private static PointRequestBean errorPointRequestBean = new PointRequestBean();
  /**
   * Cache key prefixes; saveData appends the homework id, so each homework gets its own pair of
   * cache entries.
   */
  private static final String KEY_POINT = "key_point_request_bean";
  private static final String KEY_POINT_ERROR = "key_error_point_request_bean";
  private static PointRequestHelper instance = null;
  /**
   * Consecutive getPoint calls that found no network; reset when the network is found or when the
   * threshold is reached with a listener.
   */
  private static int network_not_connect_scan_count = 0;
  /**
   * Flag of 0 or 1, set by setRecordNotPoint and cleared by initNotRecordNotPoint.
   */
  private int recordNotPoint = 0;
  /**
   * getPoint calls since the last reset by a success, failure or removal; the third such call
   * reports and fails the head entry.
   */
  private int reqCount = 0;
  /**
   * Conversions in progress, raised by addConvertAnswer and lowered, with a floor of 0, by
   * finshedConvertAnswer.
   */
  private int mConvertRecordCount = 0;

  public static PointRequestHelper getInstance() {
    if (instance == null) {
      instance = new PointRequestHelper();
    }
    return instance;
  }

  /**
   * 清空待点评与失败的句子并保存
   */
  public void init() {
    synchronized (pointRequestBean) {
      mConvertRecordCount = 0;
      // The id is read before clearing, because once both queues are empty getHomeWorkId returns
      // "" and the save would go to the bare keys instead of overwriting this homework's cached
      // state.
      String homeworkId = getHomeWorkId();
      pointRequestBean.clear();
      errorPointRequestBean.clear();
      saveData(homeworkId);
    }
  }

  /**
   * 重新初始化
   *
   * @param homeworkId 作业id
   */
  public void initData(String homeworkId) {
    // clear saves empty queues under the bare prefix keys, then the two loads replace the
    // containers with the cached copies for homeworkId. The pending queue must load first, because
    // initErrorPointRequestBean moves its entries into the failed queue.
    clear();
    initPointRequestBeanData(homeworkId);
    initErrorPointRequestBean(homeworkId);
  }

  /**
   * 清理数据
   */
  public void clear() {
    if (pointRequestBean != null) {
      pointRequestBean.clear();
    }
    if (errorPointRequestBean != null) {
      errorPointRequestBean.clear();
    }
    // An empty suffix writes to KEY_POINT and KEY_POINT_ERROR alone, not to any homework's keys.
    saveData("");
  }

  /**
   * 添加待点评的句子
   *
   * @param prb 点评bean
   */
  public int addPointRequestBean(PointRequestBean prb) {
    synchronized (pointRequestBean) {
      pointRequestBean.addPointRequestBean(prb);
      // The homework id is read after the add, so the first entry added to an empty pending queue
      // decides the save key. The new pending size is returned.
      saveData(getHomeWorkId());
      return pointRequestBean.size();
    }
  }

  /**
   * 把失败的评测重新加入待评测队列并开始评测
   *
   * @param listener
   */
  public void rePoint(PointHelper.PointListener listener) {
    synchronized (pointRequestBean) {
      // Index 0 of the failed queue is copied to pending and then removed, repeating until the
      // failed queue is empty, so entries keep their failed-queue order.
      while (errorPointRequestBean.size() > 0) {
        FileLogUtils.i(
            LOG_TAG,
            "rePoint: pointRequestBean.wovpath = "
                + errorPointRequestBean.getPointRequestBeanByIndex(0).getWovpath());
        pointRequestBean.addPointRequestBean(errorPointRequestBean.getPointRequestBeanByIndex(0));
        errorPointRequestBean.removePointRequestBeanByIndex(0);
      }
      saveData(getHomeWorkId());
    }
    // An empty wovpath is passed, so if the retry limit triggers, removeOnFailure takes its
    // head-of-queue branch.
    getPoint(listener, "", "", "");
  }

  public void clearPointFailedRequestByPaperId(String paperId) {
    if (errorPointRequestBean == null) return;
    synchronized (errorPointRequestBean) {
      String homeworkId = getHomeWorkId();
      // Runs backwards so that removing index i does not shift the entries still to be checked.
      for (int i = errorPointRequestBean.size() - 1; i >= 0; i--) {
        if (errorPointRequestBean.getPointRequestBeanByIndex(i).getSet_id().equals(paperId)) {
          FileLogUtils.i(
              LOG_TAG,
              "clearPointFailedRequestByPaperId: errorPointRequestBean.wovpath = "
                  + errorPointRequestBean.getPointRequestBeanByIndex(i).getWovpath());
          errorPointRequestBean.removePointRequestBeanByIndex(i);
        }
      }
      saveData(homeworkId);
    }
  }

  /**
   * 获得评测结果
   *
   * @param pointListener 监听
   * @param addWork 类型
   * @param model 上报时的备注
   * @param wovpath wov的路径
   */
  public void getPoint(
      PointHelper.PointListener pointListener, String addWork, String model, String wovpath) {
    FileLogUtils.i(LOG_TAG, "getPoint : start");
    synchronized (this) {
      if (!NetworkUtils.isNetworkConnected()) {
        // With a listener, the 1st and 2nd offline calls (count 1, 2) report an error and return
        // after a 3 s sleep, leaving the queues as they are; the 3rd (count 3) resets the count
        // and falls through. Without a listener, the first offline call moves the queue at once.
        network_not_connect_scan_count++;
        // 延迟3秒
        SystemClock.sleep(1000 * 3);

        if (pointRequestBean == null) {
          pointRequestBean = new PointRequestBean();
          pointRequestBean.setWovpath(wovpath, false);
        }
        // 有监听时，网络连续失败3次才把待评测转为失败

        if (pointListener != null) {
          PointResData result = new PointResData();
          result.setWovpath(wovpath);
          if (network_not_connect_scan_count < 3) {
            pointListener.onError("170004", result);
            return;
          }
          network_not_connect_scan_count = 0;
        }

        // 把所有待评测的加入到错误的里面
        while (pointRequestBean.size() > 0) {
          pointRequestBean.getPointRequestBeanByIndex(0).stopPoint();
          errorPointRequestBean.addPointRequestBean(pointRequestBean.getPointRequestBeanByIndex(0));

          FileLogUtils.i(
              LOG_TAG,
              "getPoint.net error setid = "
                  + pointRequestBean.getPointRequestBeanByIndex(0).getSet_id()
                  + ", entityid = "
                  + pointRequestBean.getPointRequestBeanByIndex(0).getEntity_id()
                  + ", order = "
                  + pointRequestBean.getPointRequestBeanByIndex(0).getOrder());

          pointRequestBean.removePointRequestBeanByIndex(0);
        }

        // Pending is empty by now, so the save key comes from the first failed entry's homework
        // id.
        saveData(getHomeWorkId());
        initNotRecordNotPoint();
        FileLogUtils.i(LOG_TAG, "getPoint : error network donot connected");
        // 网络错误,延迟1秒
        SystemClock.sleep(1000 * 1);
        return;
      } else {
        // 网络恢复
        network_not_connect_scan_count = 0;
      }

      FileLogUtils.i(LOG_TAG, "getPoint : network ok, to point " + reqCount);
      // Example: three getPoint calls with no reset in between bring reqCount to 3. The head is
      // then reported through DataMarkReportRequest, with model as its memo, and removeOnFailure
      // moves it to failed and sets reqCount back to 0.
      reqCount++;
      if (reqCount > 2) {
        if (pointRequestBean != null
            && pointRequestBean.size() > 0
            && pointRequestBean.getPointRequestBeanByIndex(0) != null) {
          DataMarkReportRequest dataMarkReportRequest = new DataMarkReportRequest();
          dataMarkReportRequest.init();
          dataMarkReportRequest.setRecord_status_success();
          PointRequestBean request = pointRequestBean.getPointRequestBeanByIndex(0);
          dataMarkReportRequest.setResArea(request.getResource_id(), request.getEngineArea());
          dataMarkReportRequest.setMark_type(request.getType());
          dataMarkReportRequest.setMemo(model);
          dataMarkReportRequest.sendPostRequest();
        }
        // Runs even when the queue is empty; removeOnFailure then only saves.
        removeOnFailure(wovpath);
      }

      // An empty queue also clears the retry count, so the next batch starts counting from zero.
      if (pointRequestBean.size() <= 0) {
        reqCount = 0;
        initNotRecordNotPoint();
        FileLogUtils.i(LOG_TAG, "getPoint : return pointRequestBean.size <= 0");
        // 评测队列中无数据需要评测时，直接返回
        return;
      }
    }
    // 要在synchronized之外
    PointHelper pointHelper = new PointHelper(UIUtils.getContext());
    pointHelper.setPointListener(pointListener);
    pointHelper.getPoint(pointRequestBean.getPointRequestBeanByIndex(0));
  }

  /**
   * 获得待点评队列中对应的点评对象状态
   *
   * @param paperId 试卷id
   * @return ==1时为正在点评
   */
  public int getPoint_status(String paperId) {
    // Returns 1 as soon as any entry with a matching set_id has status 1; returns 0 if none
    // matches, including when the queue is empty.
    synchronized (pointRequestBean) {
      for (int i = 0, count = pointRequestBean.size(); i < count; i++) {
        if (pointRequestBean.getPointRequestBeanByIndex(i).getSet_id().equals(paperId)) {
          if (pointRequestBean.getPointRequestBeanByIndex(i).getPoint_status() == 1) {
            return 1;
          }
        }
      }
    }
    return 0;
  }

  /**
   * 停止待评测队列中对应的点评
   *
   * @param paperId 试卷id
   */
  public void stopPoint(String paperId) {
    // Only the first entry with a matching set_id is stopped, and the method returns at once, so
    // saveData runs only when nothing matched.
    synchronized (pointRequestBean) {
      for (int i = 0, count = pointRequestBean.size(); i < count; i++) {
        if (pointRequestBean.getPointRequestBeanByIndex(i).getSet_id().equals(paperId)) {
          pointRequestBean.getPointRequestBeanByIndex(i).stopPoint();
          return;
        }
      }
      saveData(getHomeWorkId());
    }
  }

  /**
   * 根据对应的wovPath删除对应的评测对象
   *
   * @param wovpath 路径
   */
  public void removeOnSuccess(String wovpath) {
    synchronized (this) {
      if (pointRequestBean.size() > 0) {
        String homeworkId = getHomeWorkId();

        // A non-empty wovpath removes by path; a null or empty one removes the head.
        if (wovpath != null && wovpath.length() > 0) {
          FileLogUtils.i(
              LOG_TAG, "removeOnSuccess: 2,pointRequestBean.wovpath = " + pointRequestBean);
          pointRequestBean.removePointRequestBeanByWovpath(wovpath);
        } else {
          FileLogUtils.i(
              LOG_TAG,
              "removeOnSuccess: 1,pointRequestBean.wovpath = "
                  + pointRequestBean.getPointRequestBeanByIndex(0).getWovpath());
          pointRequestBean.removePointRequestBeanByIndex(0);
        }
        saveData(homeworkId);

        // Resetting here means the next getPoint starts its retry count again from zero.
        reqCount = 0;
      }
    }
  }

  public void removeAsStreamPointSuccess(String wovpath) {
    synchronized (this) {
      if (pointRequestBean.size() > 0) {
        String homeworkId = getHomeWorkId();

        // Matching by wovpath is left to the container's own removeAsStreamPointSuccess.
        pointRequestBean.removeAsStreamPointSuccess(wovpath);
        saveData(homeworkId);

        reqCount = 0;
      }
    }
  }

  /**
   * 根据wov删除对应的评测对象
   *
   * @param wovpath 路径
   */
  public void remove(String wovpath) {
    synchronized (this) {
      String homeworkId = getHomeWorkId();
      // Nothing is removed when pending is empty, even if the path is still in the failed queue;
      // the save still runs.
      if (pointRequestBean.size() > 0 && !StringUtils.strEmpty(wovpath)) {

        FileLogUtils.i(LOG_TAG, "remove: pointRequestBean.wovpath = " + wovpath);
        pointRequestBean.removePointRequestBeanByWovpath(wovpath);

        errorPointRequestBean.removePointRequestBeanByWovpath(wovpath);

        reqCount = 0;
      }
      saveData(homeworkId);
    }
  }

  /**
   * 初始化非录音的非点评情况
   */
  public void initNotRecordNotPoint() {
    recordNotPoint = 0;
  }

  /**
   * 设置非录音的非点评情况
   */
  public void setRecordNotPoint() {
    recordNotPoint = 1;
  }

  /**
   * 判断非录音的非点评情况
   */
  public boolean isNotRecordNotPoint() {
    FileLogUtils.i(
        LOG_TAG,
        "[recordNotPoint = " + recordNotPoint + " ,mConvertRecordCount = " + mConvertRecordCount + "]");
    // True only when the flag is 0 and no conversion is outstanding.
    return recordNotPoint == 0 && mConvertRecordCount == 0;
  }

  public void addConvertAnswer() {
    mConvertRecordCount++;
  }

  public void finshedConvertAnswer() {
    mConvertRecordCount--;
    // Floored at 0, so extra finish calls never go negative: one add followed by two finishes
    // leaves 0.
    if (mConvertRecordCount <= 0) {
      mConvertRecordCount = 0;
    }
  }

  /**
   * 根据对应的wovPath删除对应的评测对象-作为失败处理
   *
   * @param wovpath 路径
   */
  public void removeOnFailure(final String wovpath) {
    FileLogUtils.i(LOG_TAG, "removeOnFailure.wovpath = " + wovpath);
    synchronized (this) {
      if (pointRequestBean.size() > 0) {
        if (wovpath != null && wovpath.length() > 0) {
          // The head is stopped even when the path matches a different entry. If no entry matches,
          // nothing moves, but reqCount is still reset.
          pointRequestBean.getPointRequestBeanByIndex(0).stopPoint();
          PointRequestBean request = pointRequestBean.getPointRequestBeanByWovpath(wovpath);
          if (request != null) {
            // 把评测对象去掉后加入到错误集合中
            errorPointRequestBean.addPointRequestBean(request);
            pointRequestBean.removePointRequestBeanByWovpath(wovpath);

            // Marks the moved entry as failed in SetPointInfoManager, keyed by set id, entity id
            // and order.
            SetPointInfoManager.getInstance()
                .setFilePointFailed(
                    request.getSet_id(), request.getEntity_id(), request.getOrder());
          }
        } else {
          PointRequestBean request = pointRequestBean.getPointRequestBeanByIndex(0);
          if (request != null) {
            request.stopPoint();
            // 把评测对象去掉后加入到错误集合中
            errorPointRequestBean.addPointRequestBean(request);
            pointRequestBean.removePointRequestBeanByIndex(0);
            SetPointInfoManager.getInstance()
                .setFilePointFailed(
                    request.getSet_id(), request.getEntity_id(), request.getOrder());
          }
        }
        reqCount = 0;
      }
      // The save runs even when pending was empty and nothing changed.
      saveData(getHomeWorkId());
    }
  }

  /**
   * 根据set_id，entity_id，order删除对应的评测对象(失败再成功)
   *
   * @param setid SetPointInfoManager中存储的唯一key
   * @param entityid SetPointInfoManager中存储的唯一key
   * @param order SetPointInfoManager中存储的唯一key
   */
  public void removeFailure(String setid, String entityid, String order) {
    FileLogUtils.i(
        LOG_TAG,
        "removeFailure.setid = " + setid + ", entityid = " + entityid + ", order = " + order);
    synchronized (errorPointRequestBean) {
      // Removes only the first entry that matches all three keys; the break stops the loop right
      // after that removal.
      for (int i = 0, count = errorPointRequestBean.size(); i < count; i++) {
        PointRequestBean request = errorPointRequestBean.getPointRequestBeanByIndex(i);
        if (request.getSet_id().equals(setid)
            && request.getEntity_id().equals(entityid)
            && request.getOrder().equals(order)) {
          // 删除错误集合中的评测对象
          errorPointRequestBean.removePointRequestBeanByIndex(i);
          break;
        }
      }
      saveData(getHomeWorkId());
    }
  }

  /**
   * 获得某路径中对应的待点评对象
   *
   * @param wovpath 路径
   * @return 点评对象
   */
  public PointRequestBean getPointRequestBeanOnSuccess(String wovpath) {
    synchronized (pointRequestBean) {
      return pointRequestBean.getPointRequestBeanByWovpath(wovpath);
    }
  }

  /**
   * 判断当前保存的作业id是否有效
   *
   * @return true-有效，false-无效
   */
  public boolean isHomeWork() {
    // False only when a non-empty queue's first entry has an empty homework id; two empty queues
    // give true.
    return hasHomeWork(errorPointRequestBean) || hasHomeWork(pointRequestBean);
  }

  private boolean hasHomeWork(PointRequestBean prb) {
    if (prb != null && prb.size() > 0) {
      FileLogUtils.i(
          LOG_TAG, "hasHomeWork : homeworkId = " + prb.getPointRequestBeanByIndex(0).getHomeworkId());
      return !StringUtils.strEmpty(prb.getPointRequestBeanByIndex(0).getHomeworkId());
    }
    // A null or empty container counts as valid.
    return true;
  }

  /**
   * 获得当前的作业id
   *
   * @return id
   */
  private String getHomeWorkId() {
    String homeworkId = "";
    // The pending head takes priority, then the failed head; "" when both are empty, which makes
    // saveData use the bare prefix keys.
    if (pointRequestBean != null && pointRequestBean.size() > 0) {
      homeworkId = pointRequestBean.getPointRequestBeanByIndex(0).getHomeworkId();
    } else if (errorPointRequestBean != null && errorPointRequestBean.size() > 0) {
      homeworkId = errorPointRequestBean.getPointRequestBeanByIndex(0).getHomeworkId();
    }
    return homeworkId;
  }

  public boolean isPointFailedByPaperId(String paperid) {
    FileLogUtils.i(LOG_TAG, "isPointFailedByPaperId : paperid = " + paperid);
    synchronized (errorPointRequestBean) {
      if (errorPointRequestBean == null) {
        FileLogUtils.i(LOG_TAG, "isPointFailedByPaperId : errorPointRequestBean == null");
        errorPointRequestBean = new PointRequestBean();
      }
      // This local shadows the static pending queue inside the loop; the loop reads only the
      // failed queue.
      PointRequestBean pointRequestBean;

      // Returns true at the first matching set_id; null entries and null set_ids are skipped.
      for (int i = 0, count = errorPointRequestBean.size(); i < count; i++) {
        pointRequestBean = errorPointRequestBean.getPointRequestBeanByIndex(i);
        if (pointRequestBean != null) {
          String set_id = pointRequestBean.getSet_id();
          if (set_id != null) {
            if (set_id.equals(paperid)) {
              FileLogUtils.i(LOG_TAG, "isPointFailedByPaperId : return true");
              return true;
            }
          }
        }
      }
    }
    FileLogUtils.i(LOG_TAG, "isPointFailedByPaperId : return false");
    return false;
  }

  public int size() {
    synchronized (pointRequestBean) {
      return pointRequestBean.size();
    }
  }

  public int sizeOfError() {
    synchronized (errorPointRequestBean) {
      return errorPointRequestBean.size();
    }
  }

  public boolean hasWaitPoint() {
    synchronized (pointRequestBean) {
      return pointRequestBean.size() > 0;
    }
  }

  /**
   * 查看待点评的bean下是否有set_id相同的对象
   *
   * @param paperId 试卷id
   * @return true时，点评队列中有相关对象
   */
  public boolean hasWaitPointByPaperId(String paperId) {
    synchronized (pointRequestBean) {
      for (int i = 0, count = pointRequestBean.size(); i < count; i++) {
        if (pointRequestBean.getPointRequestBeanByIndex(i).getSet_id().equals(paperId)) {
          return true;
        }
      }
    }
    return false;
  }

  private void saveData(String homeworkId) {
    // The two locks are taken one after the other, not together. Example: homeworkId "h1" writes
    // the keys KEY_POINT + "h1" and KEY_POINT_ERROR + "h1".
    synchronized (pointRequestBean) {
      ETSCache.getDataCache().put(KEY_POINT + homeworkId, JsonUtils.toJson(pointRequestBean));
    }
    synchronized (errorPointRequestBean) {
      ETSCache.getDataCache()
          .put(KEY_POINT_ERROR + homeworkId, JsonUtils.toJson(errorPointRequestBean));
    }
  }

  private void initPointRequestBeanData(String homeworkId) {
    synchronized (pointRequestBean) {
      try {
        // A null homeworkId is treated as "". With no cached string, the container stays as it
        // was, which is empty after clear in initData.
        String strData = ETSCache.getDataCache().getAsString(KEY_POINT + (homeworkId != null ? homeworkId : ""));
        if (strData != null) {
          pointRequestBean = (PointRequestBean) JsonUtils.fromJson(strData, PointRequestBean.class);
        }
        if (pointRequestBean == null) {
          pointRequestBean = new PointRequestBean();
        }
        FileLogUtils.i(
            LOG_TAG, "initPointRequestBeanData: wovpath = " + pointRequestBean.getWovpath());
      } catch (Exception ex) {
        // Exceptions are printed and swallowed, leaving pending as it stood at that point.
        ex.printStackTrace();
      }
    }
  }

  private void initErrorPointRequestBean(String homeworkId) {
    synchronized (errorPointRequestBean) {
      try {
        String strData = ETSCache.getDataCache().getAsString(KEY_POINT_ERROR + (homeworkId != null ? homeworkId : ""));
        if (strData != null) {
          errorPointRequestBean = (PointRequestBean) JsonUtils.fromJson(strData, PointRequestBean.class);
        }
        if (errorPointRequestBean == null) {
          errorPointRequestBean = new PointRequestBean();
        }
        // 把待评测集合中已经可能存在的数据放到错误的评测集合中
        for (int i = pointRequestBean.size() - 1; i >= 0; i--) {
          FileLogUtils.i(
              LOG_TAG,
              "initErrorPointRequestBean: wovpath = "
                  + pointRequestBean.getPointRequestBeanByIndex(i).getWovpath());
          errorPointRequestBean.addPointRequestBean(pointRequestBean.getPointRequestBeanByIndex(i));
          pointRequestBean.removePointRequestBeanByIndex(i);
        }

        PointRequestBean request;
        // Every failed entry, both the cached ones and those just moved, is registered as failed
        // in SetPointInfoManager.
        for (int i = 0, count = errorPointRequestBean.size(); i < count; i++) {
          request = errorPointRequestBean.getPointRequestBeanByIndex(i);
          SetPointInfoManager.getInstance()
              .setFilePointFailed(request.getSet_id(), request.getEntity_id(), request.getOrder());
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }
}
