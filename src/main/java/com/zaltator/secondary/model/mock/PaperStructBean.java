/*
 * Turns a new-structure paper into section items. Setters first load the parsed template (res,
 * ctrl, info), the per-exam content info, real ids and file names, and the template folder name.
 * getSectionItemBean then builds one item per question, turning each matching ctrl step into a
 * flow entry. getChildHtmlBean and findInfo fill the entry's html parameters from template or exam
 * info. templateCtrlData, templateFileName and, for content-sourced params, contentInfoMap must be
 * set before items are built.
 */
package com.zaltator.secondary.model.mock;

import android.text.TextUtils;

import com.zaltator.secondary.model.bean.ChildPaperBean;
import com.zaltator.secondary.model.bean.ChildPaperItemBean;
import com.zaltator.secondary.model.bean.SectionItemBean;
import com.zaltator.secondary.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A checked new-structure paper: the template package (res.json, ctrl.json, info.json) and, per
 * exam id "{{codeId}}", the info, real id and file name of its content package. Turns each
 * question of the template into a SectionItemBean.
 */
public class PaperStructBean {
    /**
     * Dirtype value that sends a ctrl step to the template folder. Any other value uses the exam's
     * own folder.
     */
    private static final String DIR_TYPE_TEMPLATE = "template";
    /**
     * Jsparam source value that looks in template info. Any other source looks in the exam's
     * content info.
     */
    private static final String SOURCE_TEMPLATE = "template";

    private TemplateResBean templateResBean;
    private List<TemplateCtrlBean> templateCtrlData;
    private List<TemplateInfoBean> templateInfoData;
    /**
     * Keyed by exam id. getChildHtmlBean looks up info per exam here for non-template params.
     */
    private Map<String, List<TemplateInfoBean>> contentInfoMap;
    private Map<String, String> contentRealMap;
    private Map<String, String> contentFileNameMap;
    private String templateFileName;
    private List<String> fileNameData;

    public TemplateResBean getTemplateResBean() {
        return templateResBean;
    }

    public void setTemplateResBean(TemplateResBean templateResBean) {
        this.templateResBean = templateResBean;
    }

    public List<TemplateCtrlBean> getTemplateCtrlData() {
        return templateCtrlData;
    }

    public void setTemplateCtrlData(List<TemplateCtrlBean> templateCtrlData) {
        this.templateCtrlData = templateCtrlData;
    }

    public void setTemplateInfoData(List<TemplateInfoBean> templateInfoData) {
        this.templateInfoData = templateInfoData;
    }

    public void setContentInfoMap(Map<String, List<TemplateInfoBean>> contentInfoMap) {
        this.contentInfoMap = contentInfoMap;
    }

    public Map<String, String> getContentRealMap() {
        return contentRealMap;
    }

    public void setContentRealMap(Map<String, String> contentRealMap) {
        this.contentRealMap = contentRealMap;
    }

    public Map<String, String> getContentFileNameMap() {
        return contentFileNameMap;
    }

    public void setContentFileNameMap(Map<String, String> contentFileNameMap) {
        this.contentFileNameMap = contentFileNameMap;
    }

    public void setTemplateFileName(String templateFileName) {
        this.templateFileName = templateFileName;
    }

    public List<String> getFileNameData() {
        return fileNameData;
    }

    public void setFileNameData(List<String> fileNameData) {
        this.fileNameData = fileNameData;
    }

    /**
     * Builds the item of one question of the exam examId, or with isMainItem the leading item of
     * the exam. Its operId is "<examRealId>_<questionOrder>" ("_0" for the leading item) and its
     * flow is the ctrl steps whose subid names it. Returns null for a question whose order is not
     * in orderData when orderData is given.
     */
    public SectionItemBean getSectionItemBean(boolean isMainItem, TemplateResBean.QuestionListBean questionBean,
                                              List<TemplateExamInfoBean> examInfo, String examId,
                                              String examRealId, String examFileName, List<String> orderData) {
        String order = questionBean.getQuestionOrder();
        // Filters only sub-questions. The leading item is always built, and a null orderData keeps
        // every question.
        if (!isMainItem && orderData != null && !orderData.contains(order)) {
            return null;
        }
        String category = questionBean.getEvaluationType();
        SectionItemBean sectionItemBean = new SectionItemBean();
        // For example, examRealId "R7" with question order "2" gives "R7_2", and the leading item
        // gives "R7_0".
        sectionItemBean.setmOperId(examRealId + "_" + (isMainItem ? "0" : order));
        // These captions decide isMainItem on the built item.
        sectionItemBean.setmCaption(isMainItem ? "main" : "subitem");
        sectionItemBean.setCategory(category);
        sectionItemBean.setEngineArea(questionBean.getEngineArea());
        sectionItemBean.setRegion("0");
        if (!isMainItem) {
            // Only questions carry score and count. A parsed count of 0 or less becomes 1, so each
            // question adds at least one to the section total.
            sectionItemBean.setmMaxScore(StringUtils.parseFloat(questionBean.getQuestionScore()));
            int count = StringUtils.parseInt(questionBean.getQuestionCount());
            sectionItemBean.setItemCount(count > 0 ? count : 1);
        }

        // Ctrl steps name their target by exam id, plus "_<order>" for questions. For example,
        // exam "e1" gives "e1" for the leading item and "e1_2" for question 2.
        String subId = isMainItem ? examId : examId + "_" + order;
        List<ChildPaperItemBean> flowData = new ArrayList<>();
        // Walks every ctrl step in list order, so the flow keeps ctrl.json's step order and a step
        // that names no subId is skipped.
        for (TemplateCtrlBean ctrlBean : templateCtrlData) {
            if (!TextUtils.equals(subId, ctrlBean.getSubid())) {
                continue;
            }
            // Template steps read files from the template folder; all others read from the exam's
            // content folder.
            String baseDirName = DIR_TYPE_TEMPLATE.equals(ctrlBean.getDirtype()) ? templateFileName : examFileName;
            ChildPaperItemBean itemBean = new ChildPaperItemBean();
            itemBean.setmType(ctrlBean.getFiletype());
            itemBean.setmFileName(ctrlBean.getFilename());
            itemBean.setmFileParams(ctrlBean.getFileparams());
            itemBean.setmPlayTime(StringUtils.parseInt(ctrlBean.getPlaytime()));
            itemBean.setmPlayParams(ctrlBean.getPlayparams());
            itemBean.setmPlayHint(ctrlBean.getPlayhint());
            itemBean.setmSynChro(ctrlBean.getSynchro());
            itemBean.setNewStruct(true);
            itemBean.setBaseDirName(baseDirName);
            itemBean.setCategory(category);
            itemBean.setMainItem(isMainItem);
            // Only steps with a mobile model get html parameters.
            if (ctrlBean.getModelMobile() != null) {
                itemBean.setChildHtmlBean(getChildHtmlBean(ctrlBean.getModelMobile(), examId, baseDirName));
            }
            flowData.add(itemBean);
        }
        ChildPaperBean childPaperBean = new ChildPaperBean();
        childPaperBean.setmFlowWorkBeanList(flowData);
        sectionItemBean.setmChildPaperBean(childPaperBean);
        return sectionItemBean;
    }

    /**
     * Builds the html model of a step with one parameter per jsparam, in order. Each parameter
     * points at baseDirName. When no info entry matches its codeId, the parameter is still added,
     * with only classname and file name set.
     */
    private ChildPaperItemBean.ChildHtmlBean getChildHtmlBean(TemplateCtrlBean.ModelMobileBean modelMobile,
                                                              String examId, String baseDirName) {
        ChildPaperItemBean.ChildHtmlBean htmlBean = new ChildPaperItemBean.ChildHtmlBean();
        htmlBean.setHtmlmodel(modelMobile.getHtmlmodel());
        for (TemplateCtrlBean.JsparamBeanX jsparam : modelMobile.getJsparam()) {
            ChildPaperItemBean.ChildHtmlParam param = new ChildPaperItemBean.ChildHtmlParam();
            param.setClassname(jsparam.getClassname());
            param.setFileName(baseDirName);
            // A content-sourced param looks up its exam in contentInfoMap. An exam with no entry
            // gives null, which findInfo treats as "not found".
            List<TemplateInfoBean> infoData = SOURCE_TEMPLATE.equals(jsparam.getSource())
                    ? templateInfoData : contentInfoMap.get(examId);
            TemplateInfoBean infoBean = findInfo(infoData, jsparam.getCodeId());
            if (infoBean != null) {
                param.setCodeType(infoBean.getCodeType());
                param.setValue(infoBean.getValue());
                param.setCodeJsonObj(infoBean.getCodeJsonObj());
                param.setCodeJsonArray(infoBean.getCodeJsonArray());
            }
            htmlBean.getJsparam().add(param);
        }
        return htmlBean;
    }

    /**
     * Returns the first entry whose codeId equals the given one (TextUtils.equals, so two nulls
     * match). A null list or no match gives null.
     */
    private TemplateInfoBean findInfo(List<TemplateInfoBean> infoData, String codeId) {
        if (infoData != null) {
            for (TemplateInfoBean infoBean : infoData) {
                if (TextUtils.equals(codeId, infoBean.getCodeId())) {
                    return infoBean;
                }
            }
        }
        return null;
    }
}
