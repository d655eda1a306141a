/*
 * Holds the set-list reply as three data/score pairs: general sets, composite writing
 * (composition_data) and reading and correction (rw_data), plus engine area and base URL strings.
 * getCourseColumnBean chooses which data list a course type uses and derives its column names,
 * while each score lookup matches scores by set id, composition id or exam id respectively.
 * checkLinkUpdate compares links of the general list with an earlier copy and returns unzip paths
 * of downloads whose link changed. Getters replace null fields with empty values and store them.
 */
package com.zaltator.secondary.request.resource;

import android.text.TextUtils;

import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.model.bean.CourseColumnBean;
import com.zaltator.secondary.utils.DateUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SetListRes extends BaseRespone implements Serializable {

    private List<SetScoreBean> score;
    private List<SetMockBean> data;

    //复合作文数据
    @SerializedName("composition_data")
    private List<SetMockBean> compositionData;

    /**
     * Composition scores are matched to items by composition_id in getCompositionDataScoreBean.
     */
    @SerializedName("composition_score")
    private List<SetScoreBean> compositionScore;

    //笔试阅读及改错
    @SerializedName("rw_data")
    private List<SetMockBean> rwData;

    /**
     * Reading scores are matched by exam_id in getRwDataScoreBean.
     */
    @SerializedName("rw_score")
    private List<SetScoreBean> rwScore;

    @SerializedName("engine_area")
    private String engineArea;

    @SerializedName("base_url")
    private String baseUrl;

    /**
     * A null engine area becomes an empty string and is stored.
     */
    public String getEngineArea() {
        if (engineArea == null) engineArea = "";
        return engineArea;
    }

    /**
     * A null base URL becomes an empty string and is stored.
     */
    public String getBaseUrl() {
        if (baseUrl == null) baseUrl = "";
        return baseUrl;
    }

    public List<SetMockBean> getData() {
        if (data == null) data = new ArrayList<>();
        return data;
    }

    public void setData(List<SetMockBean> data) {
        this.data = data;
    }

    public List<SetScoreBean> getScore() {
        if (score == null) {
            score = new ArrayList<>();
        }
        return score;
    }

    public void setScore(List<SetScoreBean> score) {
        this.score = score;
    }

    public List<SetMockBean> getCompositionData() {
        if (compositionData == null) compositionData = new ArrayList<>();
        return compositionData;
    }

    private List<SetScoreBean> getCompositionScore() {
        if (compositionScore == null) compositionScore = new ArrayList<>();
        return compositionScore;
    }

    public List<SetMockBean> getRwData() {
        if (rwData == null) rwData = new ArrayList<>();
        return rwData;
    }

    private List<SetScoreBean> getRwScore() {
        if (rwScore == null) rwScore = new ArrayList<>();
        return rwScore;
    }

    /**
     * Linear scan returning the first general score whose set id equals id via equals2Str; null
     * when nothing matches or the list is empty.
     */
    public SetScoreBean getDataScoreBean(String id) {
        SetScoreBean setScoreBean = null;
        for (SetScoreBean scoreBean : getScore()) {
            if (StringUtils.equals2Str(id, scoreBean.getSet_id())) {
                setScoreBean = scoreBean;
                break;
            }
        }
        return setScoreBean;
    }


    /**
     * Same first-match scan over composition scores, compared on composition id.
     */
    public SetScoreBean getCompositionDataScoreBean(String id) {
        SetScoreBean setScoreBean = null;
        for (SetScoreBean scoreBean : getCompositionScore()) {
            if (StringUtils.equals2Str(id, scoreBean.getComposition_id())) {
                setScoreBean = scoreBean;
                break;
            }
        }
        return setScoreBean;
    }

    /**
     * Same first-match scan over reading scores, compared on exam id.
     */
    public SetScoreBean getRwDataScoreBean(String id) {
        SetScoreBean setScoreBean = null;
        for (SetScoreBean scoreBean : getRwScore()) {
            if (StringUtils.equals2Str(id, scoreBean.getExam_id())) {
                setScoreBean = scoreBean;
                break;
            }
        }
        return setScoreBean;
    }

    /**
     * Sets lock to 1 on every item of all three data lists, changing the beans in place.
     */
    public void setLock() {
        for (SetMockBean lastBean : getData()) {
            lastBean.setLock(1);
        }

        for (SetMockBean lastBean : getCompositionData()) {
            lastBean.setLock(1);
        }

        for (SetMockBean lastBean : getRwData()) {
            lastBean.setLock(1);
        }
    }

    /**
     * Only the general data list is compared. For each current item, every earlier item with the
     * same id whose link is non-empty and differs adds the unzip path of the earlier link.
     * Example: id 7 with old link L1 and new link L2 adds the path for L1; an empty old link adds
     * nothing, and repeated ids in the old list can add more than one path.
     */
    public List<String> checkLinkUpdate(SetListRes lastSetListRes) {
        List<String> mPathData = new ArrayList<>();
        if (lastSetListRes == null || lastSetListRes.getData().size() <= 0) return mPathData;
        for (SetMockBean netBean : getData()) {
            for (SetMockBean lastBean : lastSetListRes.getData()) {
                if (TextUtils.equals(netBean.getId(), lastBean.getId())) {
                    if (!StringUtils.strEmpty(lastBean.getLink()) && !TextUtils.equals(netBean.getLink(), lastBean.getLink())) {
                        mPathData.add(EtsUtils.getUnZipFIlePathByUrl(lastBean.getLink()));
                    }
                }
            }
        }
        return mPathData;
    }


    /**
     * Same comparison, but the earlier items come from the cached CourseColumnBean; a null bean
     * gives an empty list.
     */
    public List<String> checkLinkUpdate(CourseColumnBean courseColumnBean) {
        List<String> mPathData = new ArrayList<>();
        if (courseColumnBean == null) {
            return mPathData;
        }
        for (SetMockBean netBean : getData()) {
            for (SetMockBean lastBean : courseColumnBean.getSetMockData()) {
                if (TextUtils.equals(netBean.getId(), lastBean.getId())) {
                    if (!StringUtils.strEmpty(lastBean.getLink()) && !TextUtils.equals(netBean.getLink(), lastBean.getLink())) {
                        mPathData.add(EtsUtils.getUnZipFIlePathByUrl(lastBean.getLink()));
                    }
                }
            }
        }
        return mPathData;
    }


    /**
     * Picks a data list by course type; the first matching branch wins. Special types use one
     * column name, the current date string, while other types collect distinct non-empty column
     * values in first-seen order. Example: columns "A", "", "B", "A" give ["A", "B"]. An unmatched
     * type leaves mockBeans null, so the returned bean gets neither list set.
     */
    public CourseColumnBean getCourseColumnBean(String courseType) {
        CourseColumnBean courseColumnBean = new CourseColumnBean();
        List<SetMockBean> mockBeans = null;
        List<String> columnNameData = new ArrayList<>();
        boolean isSpeical = false;
        // 语音专题学习、音标专项训练没有从答题的列表，则列表用当前时间
        if (StringUtils.isLsSpecial(courseType) || StringUtils.isPhonogramStudy(courseType)) {
            mockBeans = getData();
            isSpeical = true;
        } else if (StringUtils.isComposition(courseType)) {//复合作文
            mockBeans = getCompositionData();
        } else if (StringUtils.isRwSimulation(courseType) || StringUtils.isReadWrite(courseType)) { //笔试模拟测试或者阅读和改错
            mockBeans = getRwData();
        } else if (StringUtils.isSyncPractice(courseType)
                || StringUtils.isBookRepeat(courseType)
                || StringUtils.isBookSync(courseType)
                || StringUtils.isLsSimulation(courseType)) {
            //同步训练 语音复述 同步跟读 听说模拟考
            mockBeans = getData();
        }

        if (mockBeans != null) {
            if (isSpeical) {
                columnNameData.add(DateUtils.getCurFormatDateStr(false));
            } else {
                //获取列
                for (SetMockBean setMockBean : mockBeans) {
                    if (!isContainColumnName(columnNameData, setMockBean.getColumn())) {
                        columnNameData.add(setMockBean.getColumn());
                    }
                }
            }
        }

        if (mockBeans != null) {
            courseColumnBean.setSetMockData(mockBeans);
            courseColumnBean.setColumnNameData(columnNameData);
        }
        return courseColumnBean;
    }

    /**
     * An empty name counts as already present so it is never added; otherwise a linear equals2Str
     * scan decides.
     */
    private boolean isContainColumnName(List<String> columnNameData, String name) {
        boolean isContain = false;
        if (!StringUtils.strEmpty(name)) {
            for (String columnDatum : columnNameData) {
                if (StringUtils.equals2Str(columnDatum, name)) {
                    isContain = true;
                    break;
                }
            }
        } else {
            isContain = true;
        }

        return isContain;
    }

}
