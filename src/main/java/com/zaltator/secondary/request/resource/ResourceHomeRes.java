/*
 * Holds the home-screen response and turns its three raw lists into the LearnModuleBean entries
 * the screens show. The advertisement list feeds the banner, the recommend_column list feeds the
 * recommended entries and three single-entry lookups, and the set list feeds the
 * listening/speaking, reading/writing and hearing module lists and the flat list of item ids. Each
 * private or public list getter swaps a null field for an empty list and stores it, so the
 * building methods can iterate without null checks. setCompleteCount rewrites completion counts on
 * the set items in place, so module lists built after it copy the new counts.
 */
package com.zaltator.secondary.request.resource;

import com.zaltator.secondary.R;
import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.model.bean.HomeAdvertisementBean;
import com.zaltator.secondary.model.bean.HomeRecommendColumnBean;
import com.zaltator.secondary.model.bean.HomeSetBean;
import com.zaltator.secondary.model.bean.LearnModuleBean;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResourceHomeRes extends BaseRespone implements Serializable {

    /**
     * Raw banner entries; read only through getBannerData.
     */
    private List<HomeAdvertisementBean> advertisement;
    /**
     * Groups of items, each group carrying a module id, a name and its own item list; the
     * module-list builders select groups by module id.
     */
    private List<HomeSetBean> set;

    //用于展示笔试学习、听说学习等入口的数据
    @SerializedName("recommend_column")
    private List<HomeRecommendColumnBean> recommendColumn;

    /**
     * Lazily replaces a null list with an empty one and keeps it, so repeated calls return the
     * same list object.
     */
    private List<HomeAdvertisementBean> getAdvertisement() {
        if (advertisement == null) advertisement = new ArrayList<HomeAdvertisementBean>();
        return advertisement;
    }

    /**
     * Same lazy empty-list rule as getAdvertisement; the returned list is the stored field, so
     * callers that change it change this response.
     */
    public List<HomeSetBean> getSet() {
        if (set == null) set = new ArrayList<HomeSetBean>();
        return set;
    }

    public void setSet(List<HomeSetBean> set) {
        this.set = set;
    }

    /**
     * Same lazy empty-list rule; private, so outside code sees these columns only through the
     * converted beans.
     */
    private List<HomeRecommendColumnBean> getRecommendColumn() {
        if (recommendColumn == null) recommendColumn = new ArrayList<HomeRecommendColumnBean>();
        return recommendColumn;
    }

    public List<HomeAdvertisementBean> getBannerData() {
        return getAdvertisement();
    }

    /**
     * Keeps, in server order, only columns for which EtsUtils.isTabLearnModule gives a positive
     * icon id; the column id serves as both module_type and column_id, and the column name as both
     * module and column name. Example: three columns whose icon lookups give 5, 0 and 8 produce
     * two beans with icon ids 5 and 8.
     */
    public ArrayList<LearnModuleBean> getRecommendData() {
        ArrayList<LearnModuleBean> mLearnModule = new ArrayList<>();
        for (HomeRecommendColumnBean columnBean : getRecommendColumn()) {
            int iconId = EtsUtils.isTabLearnModule(columnBean.getId());
            if (iconId > 0) {
                LearnModuleBean learnModuleBean = new LearnModuleBean();
                learnModuleBean.setModule_name(columnBean.getName());
                learnModuleBean.setModule_type(columnBean.getId());
                learnModuleBean.setColumn_name(columnBean.getName());
                learnModuleBean.setColumn_id(columnBean.getId());
                learnModuleBean.setmIconId(iconId);
                mLearnModule.add(learnModuleBean);
            }
        }
        return mLearnModule;
    }

    /**
     * Uses only the first group whose module id passes isModuleLsSpecial, making one bean per item
     * with the fixed special type from StringUtils instead of the item id; with no matching group
     * the list is empty.
     */
    public ArrayList<LearnModuleBean> getLsModule() {
        ArrayList<LearnModuleBean> mLearnModuleData = new ArrayList<>();
        for (HomeSetBean homeSetBean : getSet()) {
            if (StringUtils.isModuleLsSpecial(homeSetBean.getModule_id())) {
                for (HomeSetBean.HomeSetItem setItem : homeSetBean.getList()) {
                    LearnModuleBean learnModuleBean = new LearnModuleBean();
                    learnModuleBean.setModule_name(homeSetBean.getName());
                    learnModuleBean.setModule_type(StringUtils.getSpecialType());
                    learnModuleBean.setColumn_name(setItem.getName());
                    learnModuleBean.setColumn_id(setItem.getId());
                    learnModuleBean.setmIconId(R.mipmap.ic_learn_module_ls_special);
                    learnModuleBean.setTotal_set_count(setItem.getTotal_set_count());
                    learnModuleBean.setComplete(setItem.getComplete());
                    mLearnModuleData.add(learnModuleBean);
                }
                // Stops after the first matching group, so items of any later matching group are
                // not added.
                break;
            }
        }
        return mLearnModuleData;
    }

    /**
     * Returns at most one bean: the first item, across groups passing isModulePpSpecial in order,
     * whose id passes isComposition; the early return means later matches are never looked at.
     */
    public ArrayList<LearnModuleBean> getRwModule() {
        ArrayList<LearnModuleBean> mLeanrModuleData = new ArrayList<>();
        for (HomeSetBean homeSetBean : getSet()) {
            if (StringUtils.isModulePpSpecial(homeSetBean.getModule_id())) {
                for (HomeSetBean.HomeSetItem setItem : homeSetBean.getList()) {
                    if (StringUtils.isComposition(setItem.getId())) {
                        LearnModuleBean learnModuleBean = new LearnModuleBean();
                        learnModuleBean.setModule_name(homeSetBean.getName());
                        learnModuleBean.setModule_type(setItem.getId());
                        learnModuleBean.setColumn_name(setItem.getName());
                        learnModuleBean.setColumn_id(setItem.getId());
                        learnModuleBean.setmIconId(R.mipmap.ic_learn_module_rw);
                        learnModuleBean.setTotal_set_count(setItem.getTotal_set_count());
                        learnModuleBean.setComplete(setItem.getComplete());
                        mLeanrModuleData.add(learnModuleBean);
                        return mLeanrModuleData;
                    }
                }
            }
        }
        return mLeanrModuleData;
    }

    /**
     * Unlike getLsModule there is no break, so every group passing isModuleHear adds all its
     * items; two matching groups of 3 and 2 items give 5 beans.
     */
    public ArrayList<LearnModuleBean> getHsModule() {
        ArrayList<LearnModuleBean> mLeanrModuleData = new ArrayList<>();
        for (HomeSetBean homeSetBean : getSet()) {
            if (StringUtils.isModuleHear(homeSetBean.getModule_id())) {
                for (HomeSetBean.HomeSetItem setItem : homeSetBean.getList()) {
                    LearnModuleBean learnModuleBean = new LearnModuleBean();
                    learnModuleBean.setModule_name(homeSetBean.getName());
                    learnModuleBean.setModule_type(StringUtils.getHearSpecialType());
                    learnModuleBean.setColumn_name(setItem.getName());
                    learnModuleBean.setColumn_id(setItem.getId());
                    learnModuleBean.setmIconId(R.mipmap.ic_learn_module_hear_special);
                    learnModuleBean.setTotal_set_count(setItem.getTotal_set_count());
                    learnModuleBean.setComplete(setItem.getComplete());
                    mLeanrModuleData.add(learnModuleBean);
                }
            }
        }
        return mLeanrModuleData;
    }

    /**
     * Returns null when no column passes isParcticeExam, so callers must check for null; only the
     * first match is used and no icon id is set on the bean.
     */
    public LearnModuleBean getPracticeExamModule() {
        LearnModuleBean learnModuleBean = null;
        for (HomeRecommendColumnBean columnBean : getRecommendColumn()) {
            if (StringUtils.isParcticeExam(columnBean.getId())) {
                learnModuleBean = new LearnModuleBean();
                learnModuleBean.setModule_name(columnBean.getName());
                learnModuleBean.setModule_type(columnBean.getId());
                learnModuleBean.setColumn_name(columnBean.getName());
                learnModuleBean.setColumn_id(columnBean.getId());
                break;
            }

        }
        return learnModuleBean;
    }

    //听力模拟考
    public LearnModuleBean getHearSimulationModule() {
        // Same shape as getPracticeExamModule but matched with isHearSimulation; null when nothing
        // matches.
        LearnModuleBean learnModuleBean = null;
        for (HomeRecommendColumnBean columnBean : getRecommendColumn()) {
            if (StringUtils.isHearSimulation(columnBean.getId())) {
                learnModuleBean = new LearnModuleBean();
                learnModuleBean.setModule_name(columnBean.getName());
                learnModuleBean.setModule_type(columnBean.getId());
                learnModuleBean.setColumn_name(columnBean.getName());
                learnModuleBean.setColumn_id(columnBean.getId());
                break;
            }
        }
        return learnModuleBean;
    }

    //笔试模拟测试
    public LearnModuleBean getSimulationModule() {
        // Same shape again with isRwSimulation; the first matching column wins and null means
        // none.
        LearnModuleBean learnModuleBean = null;
        for (HomeRecommendColumnBean columnBean : getRecommendColumn()) {
            if (StringUtils.isRwSimulation(columnBean.getId())) {
                learnModuleBean = new LearnModuleBean();
                learnModuleBean.setModule_name(columnBean.getName());
                learnModuleBean.setModule_type(columnBean.getId());
                learnModuleBean.setColumn_name(columnBean.getName());
                learnModuleBean.setColumn_id(columnBean.getId());
                break;
            }
        }
        return learnModuleBean;

    }

    //获取进行详情查询所需要的一级数据
    public List<String> getFirstColumData() {
        // Flattens the item ids of every group in group order, keeping duplicates; groups of 2 and
        // 3 items give 5 ids.
        List<String> firstColumnData = new ArrayList<>();
        for (HomeSetBean homeSetBean : getSet()) {
            for (HomeSetBean.HomeSetItem setItem : homeSetBean.getList()) {
                firstColumnData.add(setItem.getId());
            }
        }
        return firstColumnData;
    }

    /**
     * A null score response leaves all counts untouched; otherwise each item's count is
     * overwritten with the value scoreRes returns for that item's id.
     */
    public void setCompleteCount(SetScoreRes scoreRes) {
        if (scoreRes == null) return;
        for (HomeSetBean homeSetBean : getSet()) {
            for (HomeSetBean.HomeSetItem setItem : homeSetBean.getList()) {
                setItem.setComplete(scoreRes.getCompleteByFirstId(setItem.getId()));
            }
        }
    }

}
