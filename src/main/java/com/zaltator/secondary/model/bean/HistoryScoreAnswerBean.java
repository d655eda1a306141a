package com.zaltator.secondary.model.bean;

import com.zaltator.secondary.model.mock.TemplateExamInfoBean;
import com.zaltator.secondary.utils.FileConstantUtils;
import com.zaltator.secondary.utils.StringUtils;

import java.io.File;
import java.util.List;

/**
 * One page of the answer review: a section with its scores, the answers as the page's script
 * takes them and the score xml of its spoken items.
 */
public class HistoryScoreAnswerBean {
    private String paperId;
    private String operId;
    private boolean newStruct;
    private String sectionName;
    private String sectionCategory;
    private String sectionXmlPath;
    private String courseType;
    private String fileName;
    private List<TemplateExamInfoBean> examInfo;
    private float sectionMaxScore;
    private float sectionCurScore;
    private String sectionWebAnswer;
    private String sectionBlanksAnswer;
    private List<AnswerBean> answerData;
    private boolean showMultiDimension;

    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    public void setOperId(String operId) {
        this.operId = operId;
    }

    public boolean isNewStruct() {
        return newStruct;
    }

    public void setNewStruct(boolean newStruct) {
        this.newStruct = newStruct;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getSectionCategory() {
        return sectionCategory;
    }

    public void setSectionCategory(String sectionCategory) {
        this.sectionCategory = sectionCategory;
    }

    public String getSectionXmlPath() {
        // Null becomes "", so getLocalXmlName and getLocalXmlPath never meet a null path.
        return sectionXmlPath == null ? "" : sectionXmlPath;
    }

    public void setSectionXmlPath(String sectionXmlPath) {
        this.sectionXmlPath = sectionXmlPath;
    }

    public String getCourseType() {
        return courseType;
    }

    public void setCourseType(String courseType) {
        this.courseType = courseType;
    }

    /**
     * @param fileName the package the section's items come from
     * @param examInfo what the new-structure answer page shows of the exam
     */
    public void setItemInfo(String fileName, List<TemplateExamInfoBean> examInfo) {
        // Both are set together, because the material path and the content come from the same
        // package.
        this.fileName = fileName;
        this.examInfo = examInfo;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * The two arguments of the answer page's setQuestions: the exam's html, to be put in single
     * quotes, and the quoted path of the package's material folder.
     */
    public String[] getContentAndMaterial() {
        StringBuilder builder = new StringBuilder();
        // With no examInfo the content is "" but the material path is still built.
        if (examInfo != null) {
            for (TemplateExamInfoBean infoBean : examInfo) {
                // Empty contents are skipped, so they add nothing between the contents that are
                // kept.
                if (!StringUtils.strEmpty(infoBean.getContent())) {
                    builder.append(infoBean.getContent());
                }
            }
        }
        // Backslashes must be doubled first. Otherwise the backslash added before each quote would
        // be doubled too. For example, it's becomes it\'s and a\b becomes a\\b. Line breaks are
        // dropped so the html fits one single-quoted script literal.
        String content = builder.toString().replace("\\", "\\\\").replace("'", "\\'")
                .replace("\r", "").replace("\n", "");
        // Unlike content, material is returned already wrapped in single quotes. It is the unzip
        // cache dir, then fileName, then the material folder.
        String material = "'" + FileConstantUtils.getCacheUnZipDir() + fileName + File.separator + "material" + "'";
        return new String[]{content, material};
    }

    public float getSectionMaxScore() {
        return sectionMaxScore;
    }

    public void setSectionMaxScore(float sectionMaxScore) {
        this.sectionMaxScore = sectionMaxScore;
    }

    public float getSectionCurScore() {
        return sectionCurScore;
    }

    public void setSectionCurScore(float sectionCurScore) {
        this.sectionCurScore = sectionCurScore;
    }

    public String getSectionWebAnswer() {
        return sectionWebAnswer;
    }

    public void setSectionWebAnswer(String sectionWebAnswer) {
        this.sectionWebAnswer = sectionWebAnswer;
    }

    public String getSectionBlanksAnswer() {
        return sectionBlanksAnswer;
    }

    public void setSectionBlanksAnswer(String sectionBlanksAnswer) {
        this.sectionBlanksAnswer = sectionBlanksAnswer;
    }

    public List<AnswerBean> getAnswerData() {
        return answerData;
    }

    public void setAnswerData(List<AnswerBean> answerData) {
        this.answerData = answerData;
    }

    public boolean isShowMultiDimension() {
        return showMultiDimension;
    }

    public void setShowMultiDimension(boolean showMultiDimension) {
        this.showMultiDimension = showMultiDimension;
    }

    /**
     * The file name of the section's score xml, "" when it has none.
     */
    public String getLocalXmlName() {
        String path = getSectionXmlPath();
        // With no '/', lastIndexOf gives -1, so +1 gives 0 and the whole path is the name.
        // "a/b/c.xml" gives "c.xml", and "" stays "". Only '/' is split, not '\'.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Where the score xml of the section's spoken item is kept: res/<operId> of the package.
     */
    public String getLocalXmlDir() {
        // This is the same package root as the material path. operId picks the folder of the
        // spoken item.
        return FileConstantUtils.getCacheUnZipDir() + fileName + File.separator + "res" + File.separator + operId;
    }

    public String getLocalXmlPath() {
        // When the name is "", the result ends in a separator and names the folder itself.
        return getLocalXmlDir() + File.separator + getLocalXmlName();
    }
}
