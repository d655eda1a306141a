/*
 * Builds an in-memory exam paper (paper, sections, section items, child flow items) from unpacked
 * resource folders and derives practice, scoring and mistake views from it. Old packages are read
 * from a paper.res XML file plus per-item .ctrl, .json and .txt files; new structured packages are
 * assembled from a template folder (res.json, ctrl.json, info.json) and content folders
 * (info.json, info_extra.json), with repeated chapters expanded first. Both build paths check a
 * cache first, and after building they assign child indexes so items can be addressed by section,
 * item and flow position. Companion methods delete unpacked folders, zip flags and download
 * records when a result is empty or damaged. The class is a lazily created singleton, and every
 * paper.res parse reuses its one XmlPullParser.
 */
package com.zaltator.secondary.utils;

import android.text.TextUtils;
import android.util.Xml;

import com.zaltator.secondary.logic.ScoreTextManager;
import com.zaltator.secondary.model.bean.AnswerBean;
import com.zaltator.secondary.model.bean.BookSyncPracticeContentBean;
import com.zaltator.secondary.model.bean.ChildPaperBean;
import com.zaltator.secondary.model.bean.ChildPaperItemBean;
import com.zaltator.secondary.model.bean.ChildPaperJsonBean;
import com.zaltator.secondary.model.bean.DialoguePaperBean;
import com.zaltator.secondary.model.bean.DialoguePaperItemBean;
import com.zaltator.secondary.model.bean.MistakeEntityBean;
import com.zaltator.secondary.model.bean.MistakeEntityItemBean;
import com.zaltator.secondary.model.bean.PaperBean;
import com.zaltator.secondary.model.bean.PaperJsonBean;
import com.zaltator.secondary.model.bean.SectionBean;
import com.zaltator.secondary.model.bean.SectionItemBean;
import com.zaltator.secondary.model.bean.SyncPraciticeScoreBean;
import com.zaltator.secondary.model.bean.SyncPracticeContentBean;
import com.zaltator.secondary.model.mock.InfoExtraBean;
import com.zaltator.secondary.model.mock.PaperStructBean;
import com.zaltator.secondary.model.mock.StructContentBean;
import com.zaltator.secondary.model.mock.TemplateCtrlBean;
import com.zaltator.secondary.model.mock.TemplateExamInfoBean;
import com.zaltator.secondary.model.mock.TemplateInfoBean;
import com.zaltator.secondary.model.mock.TemplateResBean;
import com.zaltator.secondary.request.downloadfile.DownloadFileHelper;
import com.zaltator.secondary.request.homework.HomeworkListItemRes;
import com.zaltator.secondary.request.mistake.MistakeBean;
import com.zaltator.secondary.request.mistake.MistakeCheckRes;
import com.zaltator.secondary.request.point.SetGetScoreDetailItemRes;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.request.resource.SetMockStructBean;
import com.zaltator.secondary.request.resource.SetMockStructItemBean;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * 试卷 解析 类
 */

public class PaperUtils {

    /**
     * Tag for this class's FileLogUtils log lines, so the build steps of one paper can be followed
     * in the file log.
     */
    private static final String LOG_TAG = "PaperUtils";

    /**
     * The one pull parser that paperFileParse reuses. Each setInput call points it at a new file,
     * so two parses running at once would share and disturb the same parser state.
     */
    private XmlPullParser mXmlPullParser;

    /**
     * Encoding given to the pull parser for every paper.res file.
     */
    private static final String XML_EN_CODE = "UTF-8";

    /**
     * Lazily created single instance handed out by getInstance.
     */
    private static PaperUtils instance;

    /**
     * Creates the instance on first use. The inner null check under the class lock stops two
     * threads that both passed the outer check from each building an instance.
     */
    public static PaperUtils getInstance() {
        if (instance == null) {
            // 双检锁
            synchronized (PaperUtils.class) {
                if (instance == null) {
                    instance = new PaperUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to get the class. The parser is created here so the
     * first paperFileParse call already has one.
     */
    private PaperUtils() {
        this.mXmlPullParser = Xml.newPullParser();
    }

    /**
     * 读取  ctrl.json 文件
     *
     * @return 返回 ctrl.json文件对应的实体
     */
    private List<TemplateCtrlBean> readTemplateCtrlJsonFile(String baseFilePath) {
        // Reads ctrl.json from the given folder and normalizes it with jsonArrayFormat before Gson
        // parses it as a list. The anonymous TypeToken subclass keeps the TemplateCtrlBean element
        // type available at runtime. checkNewStructData treats a null or empty result as a broken
        // package.
        File file = new File(baseFilePath, "ctrl.json");
        String json = FileUtils.file2Str(file);
        json = StringUtils.jsonArrayFormat(json);
        Type type = new TypeToken<List<TemplateCtrlBean>>() {
        }.getType();
        return JsonUtils.fromListJson(json, type);
    }

    /**
     * 读取  info.json 文件
     *
     * @return 返回 info.json文件对应的实体
     */
    private List<TemplateInfoBean> readInfoJsonFile(String baseFilePath) {
        // Same read, normalize and list-parse pattern as ctrl.json, applied to info.json. It is
        // called once for the template folder and once for each content folder, and an empty
        // result from either makes the structure invalid.
        File file = new File(baseFilePath, "info.json");
        String json = FileUtils.file2Str(file);
        json = StringUtils.jsonArrayFormat(json);
        Type type = new TypeToken<List<TemplateInfoBean>>() {
        }.getType();
        return JsonUtils.fromListJson(json, type);
    }

    /**
     * 读取  res.json 文件
     *
     * @return 返回 res.json文件对应的实体
     */
    private TemplateResBean readTemplateResJsonFile(String baseFilePath) {
        // res.json holds one object rather than an array, so it goes through jsonFormat and is
        // parsed straight into a TemplateResBean. The exam type, exam and question lists of that
        // bean drive section building.
        File file = new File(baseFilePath, "res.json");
        String json = FileUtils.file2Str(file);
        json = StringUtils.jsonFormat(json);

        return JsonUtils.fromJson(json, TemplateResBean.class);
    }

    /**
     * 读取  content.json 文件
     *
     * @return 返回 content.json文件对应的字符串
     */
    public String readConntentJsonStr(String baseFilePath) {
        // Gives back the normalized content.json text without parsing it. readContentJsonFile
        // builds on it, and callers that need the raw JSON string can use it directly.
        File file = new File(baseFilePath, "content.json");
        String json = FileUtils.file2Str(file);
        json = StringUtils.jsonFormat(json);
        return json;
    }

    /**
     * 读取  content.json 文件
     *
     * @return 返回 content.json文件对应的实体
     */
    private StructContentBean readContentJsonFile(String baseFilePath) {
        // Parses the normalized content.json text into a StructContentBean.
        String json = readConntentJsonStr(baseFilePath);
        return JsonUtils.fromJson(json, StructContentBean.class);
    }

    /**
     * 读取  info_extra.json 文件
     *
     * @return 返回 info_extra.json文件对应的实体
     */
    private List<List<InfoExtraBean>> readContentExtraBean(String baseFilePath) {
        // info_extra.json is a list of lists. In resetTemplateQuestionBean and
        // resetTemplateCtrBean each outer entry becomes one repeated question, and its inner
        // InfoExtraBean pairs are the id-to-value substitutions for that copy.
        File file = new File(baseFilePath, "info_extra.json");
        String json = FileUtils.file2Str(file);
        json = StringUtils.jsonArrayFormat(json);
        Type type = new TypeToken<List<List<InfoExtraBean>>>() {
        }.getType();
        return JsonUtils.fromListJson(json, type);
    }

    /**
     * 获取本地试题数据，优先使用缓存
     *
     * @return
     */
    public PaperBean getLocalPaperBean(SetMockBean mockBean, HomeworkListItemRes itemRes, String type) {
        // Picks the data source and layout, then delegates to getNewPaperBean or getOldPaperBean,
        // both of which try the cache first. It returns null when neither bean is given, or when a
        // new-structure source fails isValidStruct.
        FileLogUtils.i(LOG_TAG, "getPaperBean start");
        // 判断是布置作业还是模拟考试
        PaperBean retPaperBean = null;
        if (mockBean == null && itemRes == null) {
            FileLogUtils.i(LOG_TAG, "getPaperBean start bean == null");
        } else {
            // A homework item wins when both beans are passed. mockBean is only read when itemRes
            // is null.
            boolean isWork = (itemRes != null);
            String paperId = isWork ? itemRes.getmPaperId() : mockBean.getId();
            String workId = isWork ? itemRes.getId() : "";
            // The mock resource id is turned into a string by concatenation. Homework ids are used
            // as they come.
            String resId = isWork ? itemRes.getResource_id() : "" + mockBean.getResId();
            String engineArea = isWork ? itemRes.getEngine_area() : mockBean.getEngineArea();
            String fileName = isWork ? itemRes.getFileName() : mockBean.getFileName();
            if (isWork) {
                if (itemRes.isNewStruct()) {
                    if (itemRes.isValidStruct()) {
                        retPaperBean = getNewPaperBean(true, paperId, workId, resId, itemRes.getStructs());
                    }
                } else {
                    retPaperBean = getOldPaperBean(true, paperId, workId, resId, engineArea, fileName, type);
                }
            } else {
                if (mockBean.isNewStruct()) {
                    if (mockBean.isValidStruct()) {
                        // A mock carries a single struct. Wrapping it in a list lets
                        // getNewPaperBean treat mock and homework structures the same way.
                        List<SetMockStructBean> structData = new ArrayList<>();
                        structData.add(mockBean.getStruct());
                        retPaperBean = getNewPaperBean(false, paperId, workId, resId, structData);
                    }
                } else {
                    retPaperBean = getOldPaperBean(false, paperId, workId, resId, engineArea, fileName, type);
                }
            }
            FileLogUtils.i(LOG_TAG, "getPaperBean end " + getEmptyStr(retPaperBean));
        }
        return retPaperBean;
    }

    /**
     * 获取新的结构化的试卷数据
     *
     * @param paperId    对应结构化 setId
     * @param structData 结构化数据
     * @return
     */
    private PaperBean getNewPaperBean(boolean isWork, String paperId, String workId, String resId, List<SetMockStructBean> structData) {
        // Builds a new-structure paper. It checks the cache, then validates every struct with
        // checkNewStructData, returning null on the first failure so no partial paper is built.
        // Next it creates one SectionBean per template exam type, in struct order, and fills it
        // with items made from each exam's questions. Finally it assigns child indexes.
        FileLogUtils.i(LOG_TAG, "getPaperBean new start [ isWork = " + isWork + " , paperId = " + paperId + " , homeworkId = " + workId + " , resId = " + resId + "]");
        // The paper file name is passed as "" because the cache key for new structures is made
        // from the template and content file names inside structData.
        PaperBean cachePaperBean = getPaperCacheData(isWork, true, paperId, resId, workId, "", structData);
        if (cachePaperBean != null) {
            return cachePaperBean;
        }
        List<PaperStructBean> paperStructData = new ArrayList<>();
        List<String> fileNameData = new ArrayList<>();
        for (SetMockStructBean structBean : structData) {
            PaperStructBean paperStructBean = checkNewStructData(structBean);
            if (paperStructBean == null) {
                FileLogUtils.i(LOG_TAG, "getPaperBean new structBean == null");
                return null;
            }
            paperStructData.add(paperStructBean);
            // File names are collected as each struct's template followed by its contents.
            // deletePaperFileDir later uses this list to remove every folder of the paper.
            fileNameData.addAll(paperStructBean.getFileNameData());
        }
        FileLogUtils.i(LOG_TAG, "getPaperBean new end checkNewStructData ");
        PaperBean paperBean = new PaperBean();
        paperBean.setNewStruct(true);
        paperBean.setmId(paperId);
        paperBean.setFileNameData(fileNameData);
        List<SectionBean> sectionListData = new ArrayList<>();
        paperBean.setmSectionBeanList(sectionListData);
        for (PaperStructBean paperStructBean : paperStructData) {
            List<TemplateResBean.ExamTypeListBean> examTypeList = paperStructBean.getTemplateResBean().getExamTypeList();
            for (TemplateResBean.ExamTypeListBean examTypeBean : examTypeList) {
                SectionBean sectionBean = new SectionBean();
                sectionBean.setNewStruct(true);
                sectionBean.setmCaption(examTypeBean.getExamTypeName());
                // The category starts empty on purpose. getSectionItemBean fills it from the first
                // item it actually adds.
                sectionBean.setmCategory("");
                sectionBean.setmPaperId(paperId);
                List<SectionItemBean> sectionItemListData = new ArrayList<>();
                sectionBean.setmSectionItemBean(sectionItemListData);
                sectionListData.add(sectionBean);
                List<TemplateResBean.ExamListBean> examList = examTypeBean.getExamList();
                for (TemplateResBean.ExamListBean examBean : examList) {
                    String key = examBean.getExamId();
                    List<TemplateExamInfoBean> examInfo = examBean.getExamInfo();
                    // Keys in the content maps are "{{" + codeId + "}}", so both lookups succeed
                    // only when the template's examId is written in that same form for some
                    // content item.
                    String examFileName = paperStructBean.getContentFileNameMap().get(key);
                    String examRealId = paperStructBean.getContentRealMap().get(key);
                    // A template exam with no matching content folder or real id makes the whole
                    // paper null, so a paper with only some exams present is never returned.
                    if (strEmpty(examFileName) || strEmpty(examRealId)) {
                        FileLogUtils.i(LOG_TAG, "getPaperBean new key == null examId = " + key + " , examFileName = " + examFileName + " , examRealId = " + examRealId);
                        return null;
                    }
                    int index = 0;
                    List<TemplateResBean.QuestionListBean> questionList = examBean.getQuestionList();
                    for (TemplateResBean.QuestionListBean questionBean : questionList) {
                        // The summary item is tried only before the first question of the first
                        // exam, while the section's list is still empty. For example, an exam type
                        // with two exams of three questions each yields one summary item followed
                        // by six question items, as long as getSectionItemBean returns an item
                        // every time.
                        if (index == 0 && sectionItemListData.size() == 0) {
                            // 大题的总条目放在最前面
                            getSectionItemBean(paperId, true, paperStructBean, sectionItemListData,
                                    sectionBean, questionBean, examInfo, key, examRealId, examFileName, null);
                        }
                        getSectionItemBean(paperId, false, paperStructBean, sectionItemListData,
                                sectionBean, questionBean, examInfo, key, examRealId, examFileName, null);
                        index++;
                    }
                }
            }

        }
        // Indexes are assigned only after all sections exist, because each child item records its
        // section and item positions.
        initChildPaperBean(paperBean);
        FileLogUtils.i(LOG_TAG, "getPaperBean new end paperBean != null");
        return paperBean;
    }

    /**
     * 对每个结构化数据的合法性检查
     *
     * @param structData
     * @return
     */
    private PaperStructBean checkNewStructData(SetMockStructBean structData) {
        // Validates one struct and gathers everything needed to build its sections. It reads the
        // template's res.json and requires a non-empty exam type list, every exam type to have
        // exams and every exam to have questions. It then requires non-empty ctrl and info data,
        // and a non-empty info.json for every content folder. Any failure returns null. The result
        // then goes through repeat-chapter expansion, which may also return null.
        final SetMockStructItemBean template = structData.getTemplate();
        List<SetMockStructItemBean> contentData = structData.getContents();
        List<String> fileNameData = new ArrayList<>();
        // Folder paths below are built by plain string concatenation of this directory and each
        // file name.
        String baseDirPath = FileConstantUtils.getCacheUnZipDir();

        final String templateFileName = template.getFileName();
        // The template name comes first so the list has the same order that getPaperCacheData
        // builds for the cache lookup.
        fileNameData.add(templateFileName);
        for (SetMockStructItemBean contentDatum : contentData) {
            fileNameData.add(contentDatum.getFileName());
        }

        /*  包含文件夹的路径   */
        String tempaletPath = baseDirPath + templateFileName;

        // 根据 模板的获取 res 结果
        TemplateResBean resBean = readTemplateResJsonFile(tempaletPath);
        // These loops only check the template. Empty exam or question lists would otherwise leave
        // sections with no items, and resetTemplateQuestionBean depends on every exam having a
        // first question.
        if (resBean == null || resBean.getExamTypeList().size() == 0) {
            FileLogUtils.i(LOG_TAG, "resBean == null");
            return null;
        } else {
            List<TemplateResBean.ExamTypeListBean> examTypeList = resBean.getExamTypeList();
            for (TemplateResBean.ExamTypeListBean examTypeBean : examTypeList) {
                List<TemplateResBean.ExamListBean> examList = examTypeBean.getExamList();
                if (examList.size() == 0) {
                    FileLogUtils.i(LOG_TAG, "examList.size() == 0");
                    return null;
                }
                for (TemplateResBean.ExamListBean examBean : examList) {
                    List<TemplateResBean.QuestionListBean> questionList = examBean.getQuestionList();
                    if (questionList.size() == 0) {
                        FileLogUtils.i(LOG_TAG, "questionList.size() == 0");
                        return null;
                    }
                }
            }

        }

        // 根据 模板的获取 ctrl
        List<TemplateCtrlBean> templateCtrlData = readTemplateCtrlJsonFile(tempaletPath);
        if (templateCtrlData == null || templateCtrlData.size() == 0) {
            FileLogUtils.i(LOG_TAG, "templateCtrlData == null");
            return null;
        }
        // 根据 模板的获取 info
        List<TemplateInfoBean> templateInfoData = readInfoJsonFile(tempaletPath);
        if (templateInfoData == null || templateInfoData.size() == 0) {
            FileLogUtils.i(LOG_TAG, "templateInfoData == null");
            return null;
        }
        // 根据内容的获取 info info_extra
        int size = structData.getContents().size();
        // Each map holds one entry per content item, so the content count is used as the initial
        // capacity.
        Map<String, List<TemplateInfoBean>> contentInfoMap = new HashMap<>(size);
        Map<String, String> contentRealMap = new HashMap<>(size);
        Map<String, String> contentFileNameMap = new HashMap<>(size);
        Map<String, List<List<InfoExtraBean>>> contentExtraMap = new HashMap<>(size);
        for (SetMockStructItemBean itemBean : contentData) {
            // 获取 infoData
            final String contentFileName = itemBean.getFileName();
            String contentPath = baseDirPath + contentFileName;
            List<TemplateInfoBean> contentInfoData = readInfoJsonFile(contentPath);
            // Each content folder must have its own info.json. A content item without one rejects
            // the whole struct.
            if (contentInfoData == null || contentInfoData.size() == 0) {
                FileLogUtils.i(LOG_TAG, "contentInfoData == null contentFileName = " + contentFileName);
                return null;
            }
            // The braces make the key match the examId form used in res.json, so template exams
            // can find their content folder, real id and info.
            String key = "{{" + itemBean.getCodeId() + "}}";
            contentInfoMap.put(key, contentInfoData);
            contentRealMap.put(key, itemBean.getRealId());
            contentFileNameMap.put(key, contentFileName);
            List<List<InfoExtraBean>> extraData = readContentExtraBean(contentPath);
            // info_extra.json is optional in general. Exams in repeat sections still need an
            // entry, or the reset steps return null.
            if (extraData != null && extraData.size() > 0) {
                contentExtraMap.put(key, extraData);
            }
        }

        PaperStructBean paperStructBean = new PaperStructBean();
        paperStructBean.setTemplateResBean(resBean);
        paperStructBean.setTemplateCtrlData(templateCtrlData);
        paperStructBean.setTemplateInfoData(templateInfoData);
        paperStructBean.setContentInfoMap(contentInfoMap);
        paperStructBean.setContentRealMap(contentRealMap);
        paperStructBean.setContentFileNameMap(contentFileNameMap);
        paperStructBean.setTemplateFileName(templateFileName);
        paperStructBean.setFileNameData(fileNameData);
        // The maps and lists are stored on the PaperStructBean first because the repeat expansion
        // edits its res and ctrl data in place.
        return checkRepeatChapterData(paperStructBean, contentExtraMap);
    }

    /**
     * 需要重新处理 resBean和ctrData
     *
     * @param paperStructBean
     * @param contentExtraMap
     * @return
     */
    private PaperStructBean checkRepeatChapterData(PaperStructBean paperStructBean, Map<String, List<List<InfoExtraBean>>> contentExtraMap) {
        // Question lists are expanded before ctrl entries, and a null from the first step skips
        // the second. Both steps need the same per-exam extra data.
        PaperStructBean bean = resetTemplateQuestionBean(paperStructBean, contentExtraMap);
        return bean == null ? null : resetTemplateCtrBean(bean, contentExtraMap);
    }

    /**
     * For exam types whose collect value equals "collector.repeat" in any letter case, each exam's
     * question list is replaced in place by one single-count question per info_extra entry. The
     * evaluation and engine fields are copied from the exam's first original question. It returns
     * null when such an exam has no extra data.
     */
    private PaperStructBean resetTemplateQuestionBean(PaperStructBean paperStructBean, Map<String, List<List<InfoExtraBean>>> contentExtraMap) {
        TemplateResBean templateResBean = paperStructBean.getTemplateResBean();
        List<TemplateResBean.ExamTypeListBean> examTypeList = templateResBean.getExamTypeList();
        for (TemplateResBean.ExamTypeListBean examTypeListBean : examTypeList) {
            String examTypeCollect = examTypeListBean.getExamTypeCollect();
            // The null check comes first because toLowerCase would throw on a missing collect
            // value.
            if (examTypeCollect != null && "collector.repeat".equals(examTypeListBean.getExamTypeCollect().toLowerCase())) {
                for (TemplateResBean.ExamListBean examListBean : examTypeListBean.getExamList()) {
                    float totalScore = StringUtils.parseFloat(examListBean.getExamScore());
                    String codeId = examListBean.getExamId();
                    // The exam id is used as the map key, so it must be the same "{{codeId}}"
                    // string built in checkNewStructData.
                    List<List<InfoExtraBean>> extraData = contentExtraMap.get(codeId);
                    if (extraData == null || extraData.size() == 0) {
                        FileLogUtils.i(LOG_TAG, "resetTemplateQuestionBean extraData == null codeId == " + codeId);
                        return null;
                    }
                    int questionTotalCount = extraData.size();
                    // The total is split into N shares. Each share comes from
                    // StringUtils.parseFloatDown(total / N, 2), and the last question gets the
                    // total minus the other N-1 shares (via parseFloatD2) so the shares add back
                    // up to the total. For example, with a total of 10 and N of 3, if each share
                    // comes out as 3.33, the last question gets 10 - 6.66 = 3.34.
                    float questionScore = totalScore / questionTotalCount;
                    questionScore = StringUtils.parseFloatDown(questionScore, 2);
                    float lastScore = totalScore - (questionTotalCount - 1) * questionScore;
                    lastScore = StringUtils.parseFloatD2(lastScore);


                    // checkNewStructData has already rejected exams with no questions, so index 0
                    // exists here.
                    TemplateResBean.QuestionListBean questionBean = examListBean.getQuestionList().get(0);
                    List<TemplateResBean.QuestionListBean> tempData = new ArrayList<>(questionTotalCount);
                    for (int i = 0; i < questionTotalCount; i++) {
                        TemplateResBean.QuestionListBean tempQuestionBean = new TemplateResBean.QuestionListBean();
                        // Orders are written as the strings "1" to "N", and every copy counts as
                        // one question.
                        tempQuestionBean.setQuestionOrder((i + 1) + "");
                        tempQuestionBean.setQuestionCount("1");
                        if (i == questionTotalCount - 1) {
                            tempQuestionBean.setQuestionScore(lastScore + "");
                        } else {
                            tempQuestionBean.setQuestionScore(questionScore + "");
                        }
                        tempQuestionBean.setEvaluationType(questionBean.getEvaluationType());
                        tempQuestionBean.setEngineArea(questionBean.getEngineArea());
                        tempQuestionBean.setEngineType(questionBean.getEngineType());
                        tempData.add(tempQuestionBean);
                    }
                    // The list is cleared and refilled rather than replaced, so the same list
                    // object held by the res bean now holds the expanded questions.
                    examListBean.getQuestionList().clear();
                    examListBean.getQuestionList().addAll(tempData);
                }
            }
        }
        return paperStructBean;
    }

    /**
     * For every exam in a repeat section, the ctrl entries whose subid is "<examId>_1" are used as
     * templates for that exam. All other entries are kept. The templates are then cloned once per
     * info_extra entry with subids "<examId>_1", "<examId>_2" and so on. For example, with three
     * extra entries the original "_1" entries are dropped and three substituted sets are appended.
     */
    private PaperStructBean resetTemplateCtrBean(PaperStructBean paperStructBean, Map<String, List<List<InfoExtraBean>>> contentExtraMap) {
        TemplateResBean templateResBean = paperStructBean.getTemplateResBean();
        List<TemplateResBean.ExamTypeListBean> examTypeList = templateResBean.getExamTypeList();
        for (TemplateResBean.ExamTypeListBean examTypeListBean : examTypeList) {
            String examTypeCollect = examTypeListBean.getExamTypeCollect();
            if (examTypeCollect != null && "collector.repeat".equals(examTypeListBean.getExamTypeCollect().toLowerCase())) {
                for (TemplateResBean.ExamListBean examListBean : examTypeListBean.getExamList()) {
                    String codeId = examListBean.getExamId();
                    List<List<InfoExtraBean>> extraData = contentExtraMap.get(codeId);
                    if (extraData == null || extraData.size() == 0) {
                        FileLogUtils.i(LOG_TAG, "resetTemplateCtrBean extraData == null codeId == " + codeId);
                        return null;
                    }

                    List<TemplateCtrlBean> templateCtrlData = paperStructBean.getTemplateCtrlData();

                    List<TemplateCtrlBean> allCtrlData = new ArrayList<>();
                    List<TemplateCtrlBean> repeatCtrlData = new ArrayList<>();
                    // Splitting ctrl entries into templates and everything else keeps the original
                    // "_1" entries from appearing next to their substituted copies.
                    for (TemplateCtrlBean ctrlBean : templateCtrlData) {
                        if (TextUtils.equals(codeId + "_1", ctrlBean.getSubid())) {
                            repeatCtrlData.add(ctrlBean);
                        } else {
                            allCtrlData.add(ctrlBean);
                        }
                    }
                    for (int i = 0; i < extraData.size(); i++) {
                        dealCtrData(allCtrlData, repeatCtrlData, extraData.get(i), codeId + "_" + (i + 1));
                    }
                    // The paper's ctrl list is swapped in place for the rebuilt one, so exams
                    // handled later in the loop split the already rebuilt list.
                    paperStructBean.getTemplateCtrlData().clear();
                    paperStructBean.getTemplateCtrlData().addAll(allCtrlData);
                }
            }
        }
        return paperStructBean;
    }

    /**
     * 填充数据
     *
     * @param allCtrlData
     * @param repeatCtrlData
     * @param infoExtraBeans
     * @param codeId
     */
    private void dealCtrData(List<TemplateCtrlBean> allCtrlData, List<TemplateCtrlBean> repeatCtrlData, List<InfoExtraBean> infoExtraBeans, String codeId) {
        // Makes one substituted copy of each repeat ctrl entry. Each InfoExtraBean id is applied
        // with String.replaceAll to the file name, play time, play hint and every js param code
        // id, so the id works as a regular expression and the value as a replacement where "$" and
        // "\" have special meaning. The substitutions run in list order, so a later id can also
        // match text put in by an earlier value.
        for (TemplateCtrlBean ctrlBean : repeatCtrlData) {
            String fileName = ctrlBean.getFilename();
            String playtime = ctrlBean.getPlaytime();
            String playhint = ctrlBean.getPlayhint();
            // New model and js param objects are built so the code id replacements below change
            // only this copy, not the template entry or the copies for other repetitions.
            TemplateCtrlBean.ModelMobileBean tempModelMobile = new TemplateCtrlBean.ModelMobileBean();
            if (ctrlBean.getModelMobile() != null) {
                tempModelMobile.setHtmlmodel(ctrlBean.getModelMobile().getHtmlmodel());
                for (TemplateCtrlBean.JsparamBeanX jsparamBeanX : ctrlBean.getModelMobile().getJsparam()) {
                    TemplateCtrlBean.JsparamBeanX tempJsParamBean = new TemplateCtrlBean.JsparamBeanX();
                    tempJsParamBean.setCodeId(jsparamBeanX.getCodeId());
                    tempJsParamBean.setClassname(jsparamBeanX.getClassname());
                    tempJsParamBean.setSource(jsparamBeanX.getSource());
                    tempModelMobile.getJsparam().add(tempJsParamBean);
                }
            }
            for (InfoExtraBean infoExtraBean : infoExtraBeans) {
                fileName = fileName.replaceAll(infoExtraBean.getId(), infoExtraBean.getValue() + "");
                playtime = playtime.replaceAll(infoExtraBean.getId(), infoExtraBean.getValue() + "");
                playhint = playhint.replaceAll(infoExtraBean.getId(), infoExtraBean.getValue() + "");

                for (TemplateCtrlBean.JsparamBeanX jsparamBeanX : tempModelMobile.getJsparam()) {
                    String str = jsparamBeanX.getCodeId().replaceAll(infoExtraBean.getId(), infoExtraBean.getValue() + "");
                    jsparamBeanX.setCodeId(str);
                }

            }

            TemplateCtrlBean templateCtrlBean = new TemplateCtrlBean();
            // Every generated entry gets order "0" and the numbered subid passed in by the caller.
            templateCtrlBean.setOrder("0");
            templateCtrlBean.setSubid(codeId);
            templateCtrlBean.setDirtype(ctrlBean.getDirtype());
            templateCtrlBean.setFiletype(ctrlBean.getFiletype());
            templateCtrlBean.setFilename(fileName);
            templateCtrlBean.setFileparams(ctrlBean.getFileparams());
            templateCtrlBean.setPlaytime(playtime);
            templateCtrlBean.setPlayparams(ctrlBean.getPlayparams());
            templateCtrlBean.setPlayhint(playhint);
            templateCtrlBean.setSynchro(ctrlBean.getSynchro());
            templateCtrlBean.setModelMobile(tempModelMobile);
            allCtrlData.add(templateCtrlBean);
        }
    }

    /**
     * 获取老的试卷数据
     *
     * @param isWork
     * @param paperId
     * @param homeworkId
     * @param resId
     * @param engineArea
     * @param paperFileName
     * @param type
     * @return
     */
    private PaperBean getOldPaperBean(boolean isWork, String paperId, String homeworkId, String resId, String engineArea, String paperFileName, String type) {
        // Builds an old-layout paper. After the cache check it parses paper.res inside the
        // unpacked folder, marks each section and item with the paper id, engine area, category
        // and file name, and loads each item's <operId>/<operId>.ctrl, .json and .txt files.
        // Sync-type papers also get a maximum score of 100 per item and their text from
        // paper.Jason. A missing folder shows a toast and returns null.
        FileLogUtils.i(LOG_TAG, "getPaperBean old start [ isWork = " + isWork + " , paperId = " + paperId + " , homeworkId = " + homeworkId + " , resId = " + resId + " , engineArea = " + engineArea
                + ", paperFileName = " + paperFileName + "]");
        PaperBean cachePaperBean = getPaperCacheData(isWork, false, paperId, resId, homeworkId, paperFileName, null);
        if (cachePaperBean != null) {
            return cachePaperBean;
        }
        PaperBean retPaperBean = null;
        // 查询试题包文件夹是否存在与解析资源文件
        String baseDirPath = EtsUtils.getUnZipDirPath();
        File file = new File(baseDirPath, paperFileName);
        // Phonogram study and sync practice papers are handled the same way in both sync-specific
        // steps below.
        boolean isSync = StringUtils.isPhonogramStudy(type) || StringUtils.isSyncPractice(type);
        if (file.exists() && file.isDirectory()) {
            // 解析资源文件
            retPaperBean = paperFileParse(new File(file, "paper.res"));
            if (retPaperBean == null) {
                // A folder whose paper.res gives no paper is deleted and the user is told by a
                // toast. null is returned.
                FileUtils.deleteFile(file);
                UIUtils.showShortToast("试题包已损坏,请重新下载");
            } else {
                retPaperBean.setNewStruct(false);
                retPaperBean.setmId(paperId);
                retPaperBean.setFileNameData(paperFileName);
                retPaperBean.clearEmptySection();

                for (SectionBean sectionBean : retPaperBean.getmSectionBeanList()) {
                    sectionBean.setNewStruct(false);
                    sectionBean.setmPaperId(paperId);
                    for (SectionItemBean sectionItemBean : sectionBean.getmSectionItemBean()) {
                        if (isSync) {
                            sectionItemBean.setmMaxScore(100);
                        }
                        sectionItemBean.setPaperId(paperId);
                        boolean isMainItem = sectionItemBean.isMainItem();
                        // The engine choice depends on the type and the section's category, so
                        // items in different sections of one paper can get different engine
                        // settings. Non-mock items get region "0".
                        boolean isMock = StringUtils.isUseMockEngine(type, sectionBean.getmCategory());
                        sectionItemBean.setPracticeType(isMock);
                        sectionItemBean.setRegion(isMock ? engineArea : "0");
                        sectionItemBean.setEngineArea(engineArea);
                        sectionItemBean.setNewStruct(false);
                        sectionItemBean.setCategory(sectionBean.getmCategory());
                        sectionItemBean.setFileName(paperFileName);
                        String tempDir = sectionItemBean.getmOperId();
                        // Item files live in a subfolder named after the item's operId, with the
                        // same name and a per-kind extension.
                        String tempName = tempDir + File.separator + tempDir + ".ctrl";
                        ChildPaperBean childPaperBean = paperChildFileParse(new File(file, tempName));
                        // A missing or unreadable .ctrl file leaves the child paper null.
                        // initChildPaperBean stops at such an item, and the child paper getters
                        // treat it as a damaged package.
                        if (childPaperBean != null) {
                            for (ChildPaperItemBean childPaperItemBean : childPaperBean.getmFlowWorkBeanList()) {
                                childPaperItemBean.setNewStruct(false);
                                childPaperItemBean.setBaseDirName(paperFileName);
                                childPaperItemBean.setCategory(sectionBean.getmCategory());
                                childPaperItemBean.setMainItem(isMainItem);
                            }
                        }
                        sectionItemBean.setmChildPaperBean(childPaperBean);

                        tempName = tempDir + File.separator + tempDir + ".json";
                        ChildPaperJsonBean childPaperJsonBean = parseChildPaperJsonFile(new File(file, tempName));
                        sectionItemBean.setmChildPaperJsonBean(childPaperJsonBean);
                        readSectionItemText(sectionItemBean, new File(file, tempDir + File.separator + tempDir + ".txt"));
                    }
                }
                if (isSync) {
                    // Applied after every item exists, because readPaperJsonToSection matches JSON
                    // entries to items by position.
                    PaperJsonBean paperJsonBean = getPaperJsonBean(file.getAbsolutePath());
                    readPaperJsonToSection(paperJsonBean, retPaperBean);
                }
                // 初始化 索引
                initChildPaperBean(retPaperBean);
            }
        } else {
            UIUtils.showShortToast("资源文件不存在！");
        }
        FileLogUtils.i(LOG_TAG, "getPaperBean old end " + getEmptyStr(retPaperBean));
        return retPaperBean;
    }

    /**
     * 获取试卷数据的缓存
     *
     * @param isWork
     * @param newStruct
     * @param paperId
     * @param resId
     * @param homeworkId
     * @param paperFileName
     * @param structData
     * @return
     */
    private PaperBean getPaperCacheData(boolean isWork, boolean newStruct, String paperId, String resId, String homeworkId, String paperFileName, List<SetMockStructBean> structData) {
        // The file name list mirrors what a fresh build records: for new structures each template
        // followed by its contents, for old ones the single package name.
        // EtsUtils.getPaperCacheData returns a cached paper or null for these keys. structData
        // must not be null when newStruct is true.
        FileLogUtils.i(LOG_TAG, "getPaperBean cache start");
        PaperBean cache = null;

        List<String> fileNameData = new ArrayList<>();
        if (newStruct) {
            for (SetMockStructBean structBean : structData) {
                fileNameData.add(structBean.getTemplate().getFileName());
                for (SetMockStructItemBean contentDatum : structBean.getContents()) {
                    fileNameData.add(contentDatum.getFileName());
                }
            }
        } else {
            fileNameData.add(paperFileName);
        }
        cache = EtsUtils.getPaperCacheData(isWork, paperId, resId, homeworkId, fileNameData);

        FileLogUtils.i(LOG_TAG, "getPaperBean cache end " + getEmptyStr(cache));
        return cache;
    }

    /**
     * 解析 答案内容
     *
     * @param sectionItemBean
     * @param txtFile
     */
    private void readSectionItemText(SectionItemBean sectionItemBean, File txtFile) {
        // Tries to read the item's .txt file as a JSON object with an "answerlist" array of {xth,
        // answer, fs} entries. Each entry becomes an AnswerBean with its id and score, with the
        // answer stored as the exam answer. Any parse problem (bad JSON, a missing key, a wrong
        // type) is caught, and the raw text is kept as the item's point text instead. A missing
        // file sets neither field.
        if (txtFile.exists()) {
            String txtStr = FileUtils.file2Str(txtFile);
            List<AnswerBean> answerBeanList = null;
            try {
                String jsonStr = StringUtils.jsonFormat(txtStr);
                JSONObject jObj = new JSONObject(jsonStr);
                JSONArray jArr = (JSONArray) jObj.get("answerlist");
                int len = jArr.length();
                answerBeanList = new ArrayList<>(len);
                for (int i = 0; i < len; i++) {
                    jObj = (JSONObject) jArr.get(i);
                    String id = jObj.getString("xth");
                    String answer = jObj.getString("answer");
                    // getDouble returns a double, which is boxed and then narrowed to the float
                    // that AnswerBean takes.
                    float score = ((Double) jObj.getDouble("fs")).floatValue();
                    AnswerBean answerBean = new AnswerBean(id, "", score);
                    answerBean.setmExamAnswer(answer);
                    answerBeanList.add(answerBean);
                }
            } catch (Exception ex) {
                answerBeanList = null;
            }
            if (answerBeanList == null || answerBeanList.size() < 0) {
                sectionItemBean.setPointTxt(txtStr);
            } else {
                sectionItemBean.setmCorrectAnswer(answerBeanList);
            }
        }
    }

    /**
     * 读取 paper.json 到 section 对象当中
     *
     * @param paperJsonBean
     * @param paperBean
     */
    private void readPaperJsonToSection(PaperJsonBean paperJsonBean, PaperBean paperBean) {
        if (paperJsonBean == null || paperJsonBean.getTxlist().size() == 0) {
            return;
        }
        if (paperBean == null || paperBean.getmSectionBeanList().size() == 0) {
            return;
        }
        for (int i = 0; i < paperBean.getmSectionBeanList().size(); i++) {
            SectionBean sectionBean = paperBean.getmSectionBeanList().get(i);
            if (i >= paperJsonBean.getTxlist().size()) {
                return;
            }
            PaperJsonBean.TxBean txBean = paperJsonBean.getTxlist().get(i);
            List<PaperJsonBean.StBean> stBeanList = txBean.getStlist();
            int startIndex = 0;
            for (int j = 0; j < sectionBean.getmSectionItemBean().size(); j++) {
                SectionItemBean sectionItemBean = sectionBean.getmSectionItemBean().get(j);
                // The summary item has no entry of its own in stlist, so skipping it keeps each
                // sub-question aligned with its text.
                if (!sectionItemBean.isMainItem()) {
                    if (startIndex >= stBeanList.size()) {
                        break;
                    }
                    String contentValue = stBeanList.get(startIndex).getValue();
                    contentValue = StringUtils.removeCssTag(contentValue);
                    if (!StringUtils.strEmpty(contentValue)) {
                        contentValue = contentValue.replaceAll("\\(,*\\)", "").trim();
                    }
                    sectionItemBean.setContentJsonStr(contentValue);
                    startIndex++;
                }
            }
        }

    }

    /**
     * 初始化 子类
     *
     * @param paperBean
     */
    private void initChildPaperBean(PaperBean paperBean) {
        // Gives every child flow item its section index i, item index j, flow index k and owning
        // operId. It stops the whole pass at the first item whose child paper is null or has no
        // flow items, so items after that point keep whatever index they had before.
        if (paperBean != null) {
            for (int i = 0; i < paperBean.getmSectionBeanList().size(); i++) {
                SectionBean sectionBean = paperBean.getmSectionBeanList().get(i);
                for (int j = 0; j < sectionBean.getmSectionItemBean().size(); j++) {
                    SectionItemBean sectionItemBean = sectionBean.getmSectionItemBean().get(j);
                    ChildPaperBean childPaperBean = sectionItemBean.getmChildPaperBean();
                    if (childPaperBean == null || childPaperBean.getmFlowWorkBeanList().size() == 0) {
                        FileLogUtils.i(LOG_TAG, "initChildPaperBean  childPaperBean == null  paperId = "
                                + paperBean.getmId() + " [i = " + i + " , j = " + j + "]");
                        return;
                    }
                    for (int k = 0; k < childPaperBean.getmFlowWorkBeanList().size(); k++) {
                        ChildPaperItemBean childPaperItemBean = childPaperBean.getmFlowWorkBeanList().get(k);
                        childPaperItemBean.setChildPaperIndex(i, j, k, sectionItemBean.getmOperId());
                    }
                }
            }
        }
    }

    /**
     * 判断 paperBean 是否为空， 如果为空，删除文件夹
     *
     * @param paperBean
     */
    public boolean isEmptyPaperBean(PaperBean paperBean, SetMockBean mockBean, HomeworkListItemRes itemRes) {
        // When the paper is null or has no sections, it deletes every unpacked folder the source
        // names, clears each folder's zip flag and removes each download URL record, then returns
        // true. A mock bean is used before a homework item. New-structure links are the base URL
        // joined with each file's relative URL. Blank names and links are skipped.
        if (paperBean == null || paperBean.getmSectionBeanList().size() <= 0) {
            List<String> fileNameData = new ArrayList<>();
            List<String> fileLinkData = new ArrayList<>();
            if (mockBean != null) {
                if (mockBean.isNewStruct() && mockBean.isValidStruct()) {
                    SetMockStructItemBean template = mockBean.getStruct().getTemplate();
                    List<SetMockStructItemBean> contentData = mockBean.getStruct().getContents();
                    String baseUrl = mockBean.getmBaseUrl();
                    fileNameData.add(template.getFileName());
                    fileLinkData.add(baseUrl + template.getUrl());
                    for (SetMockStructItemBean contentDatum : contentData) {
                        fileNameData.add(contentDatum.getFileName());
                        fileLinkData.add(baseUrl + contentDatum.getUrl());
                    }

                } else {
                    fileNameData.add(mockBean.getFileName());
                    fileLinkData.add(mockBean.getLink());
                }

            } else if (itemRes != null) {

                if (itemRes.isNewStruct() && itemRes.isValidStruct()) {
                    List<SetMockStructBean> structData = itemRes.getStructs();
                    for (SetMockStructBean structBean : structData) {
                        SetMockStructItemBean template = structBean.getTemplate();
                        List<SetMockStructItemBean> contentData = structBean.getContents();
                        String baseUrl = itemRes.getmBaseUrl();
                        fileNameData.add(template.getFileName());
                        fileLinkData.add(baseUrl + template.getUrl());
                        for (SetMockStructItemBean contentDatum : contentData) {
                            fileNameData.add(contentDatum.getFileName());
                            fileLinkData.add(baseUrl + contentDatum.getUrl());
                        }
                    }
                } else {
                    fileNameData.add(itemRes.getFileName());
                    fileLinkData.add(itemRes.getZip_url());
                }
            }

            // 删除文件夹压缩包
            for (String fileName : fileNameData) {
                if (!strEmpty(fileName)) {
                    FileUtils.deleteFile(new File(EtsUtils.getUnZipDirPath(), fileName));
                    EtsUtils.setZipFlagClear(fileName);
                }
            }
            //  删除下载标志
            for (String link : fileLinkData) {
                if (!strEmpty(link)) {
                    DownloadFileHelper.getInstance().removeDownloadUrl(link);
                }
            }
            FileLogUtils.i(LOG_TAG, "isEmptyPaperBean paper is null, delete file " + fileNameData.toString());
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取书本录音的试卷信息
     *
     * @param mockBean
     * @param itemRes
     * @return
     */
    public DialoguePaperBean getBookRepeatPaperBean(SetMockBean mockBean, HomeworkListItemRes itemRes) {
        // Each of the file name, link and engine area is taken from the mock bean when present,
        // else from the homework item. If parsing gives no items, the unpacked folder, its zip
        // flag and the download record are removed, and null is returned.
        FileLogUtils.i(LOG_TAG, "getBookRepeatPaperBean start");
        String fileName = "";
        String fileLink = "";
        DialoguePaperBean mDialoguePaperBean = null;
        String engineArea = "";
        if (mockBean != null) {
            fileName = mockBean.getFileName();
        } else if (itemRes != null) {
            fileName = itemRes.getFileName();
        }
        if (mockBean != null) {
            fileLink = mockBean.getLink();
        } else if (itemRes != null) {
            fileLink = itemRes.getZip_url();
        }
        if (mockBean != null) {
            engineArea = mockBean.getEngineArea();
        } else if (itemRes != null) {
            engineArea = itemRes.getEngine_area();
        }

        if (!strEmpty(fileName)) {
            // 进行解析
            mDialoguePaperBean = parseDialoguePaperBean(fileName, engineArea);
        }

        if (mDialoguePaperBean == null || mDialoguePaperBean.getmPaperItemList().size() == 0) {
            // 删除文件夹
            if (!strEmpty(fileName)) {
                FileUtils.deleteFile(FileConstantUtils.getCacheUnZipDir() + fileName);
                EtsUtils.setZipFlagClear(fileName);
            }
            //  删除标志记录
            if (!strEmpty(fileLink)) {
                DownloadFileHelper.getInstance().removeDownloadUrl(fileLink);
            }
            mDialoguePaperBean = null;
            FileLogUtils.i(LOG_TAG, "mDialoguePaperBean == null");
        }
        FileLogUtils.i(LOG_TAG, "getBookRepeatPaperBean end");
        return mDialoguePaperBean;
    }

    /**
     * 解析跟读资源文件
     *
     * @param paperFileName
     */
    private DialoguePaperBean parseDialoguePaperBean(String paperFileName, String engineArea) {
        // Builds a read-aloud paper from paper.Jason. Text before the first "{" and after the last
        // "}" is cut off before parsing. Only the first txlist entry and its first stlist entry
        // are used; each sublist line becomes one item with its own .ctrl and .txt file under
        // <operId>/. Any exception drops the whole result to null.
        String baseCacheDir = FileConstantUtils.getCacheUnZipDir();
        String examPath = baseCacheDir + paperFileName;
        File paperJsonFile = new File(examPath, "paper.Jason");
        DialoguePaperBean dialoguePaperBean = null;
        if (paperJsonFile.exists()) {
            try {
                String jsonString = FileUtils.file2Str(paperJsonFile);
                int startIndex = jsonString.indexOf("{");
                int endIndex = jsonString.lastIndexOf("}");
                if (startIndex != -1 && endIndex != -1) {
                    jsonString = jsonString.substring(startIndex, endIndex + 1);
                    JSONObject jsonObject = new JSONObject(jsonString);
                    dialoguePaperBean = new DialoguePaperBean();
                    dialoguePaperBean.setFileName(paperFileName);
                    dialoguePaperBean.setmPaperId(jsonObject.getString("tzid"));
                    dialoguePaperBean.setmTitle(jsonObject.getString("tz_mc"));
                    dialoguePaperBean.setmMaxScore(((Double) jsonObject.getDouble("tz_fs")).floatValue());
                    // paper.res is parsed only to look up each line's maximum score and category
                    // by operId. If it is missing, items keep their defaults.
                    PaperBean paperBean = paperFileParse(new File(examPath, "paper.res"));
                    JSONArray jsonArray = jsonObject.getJSONArray("txlist");
                    if (jsonArray.length() > 0) {
                        jsonObject = jsonArray.getJSONObject(0);
                        jsonArray = jsonObject.getJSONArray("stlist");
                        if (jsonArray.length() > 0) {
                            jsonObject = jsonArray.getJSONObject(0);
                            dialoguePaperBean.setmAudio(jsonObject.getString("audio"));
                            dialoguePaperBean.setmSubjectId(jsonObject.getString("stid"));
                            // title and role are optional and default to "". The other keys use
                            // getString or getDouble, which throw when the key is missing, so such
                            // a file yields null.
                            String title = jsonObject.has("title") ? jsonObject.getString("title") : "";
                            dialoguePaperBean.setTitle(title);
                            jsonArray = jsonObject.getJSONArray("sublist");
                            List<DialoguePaperItemBean> dialoguePaperItemBeanList = new ArrayList<>();
                            dialoguePaperBean.setmPaperItemList(dialoguePaperItemBeanList);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                DialoguePaperItemBean dialoguePaperItemBean = new DialoguePaperItemBean();
                                dialoguePaperItemBean.setFileName(paperFileName);
                                dialoguePaperItemBean.setEngineArea(engineArea);
                                dialoguePaperItemBean.setRegion("0");
                                dialoguePaperItemBean.setNewStruct(false);
                                dialoguePaperItemBean.setPaperId(dialoguePaperBean.getmPaperId());
                                dialoguePaperItemBean.setSubjectId(dialoguePaperBean.getmSubjectId());
                                dialoguePaperItemBean.setmSeq(jsonObject.getString("seq"));
                                String role = jsonObject.has("role") ? jsonObject.getString("role") : "";
                                dialoguePaperItemBean.setmRole(role);
                                dialoguePaperItemBean.setmTextContent(jsonObject.getString("text"));
                                dialoguePaperItemBean.setmBeginTime(((Double) jsonObject.getDouble("begintime")).floatValue());
                                dialoguePaperItemBean.setmEndTime(((Double) jsonObject.getDouble("endtime")).floatValue());
                                String operId = dialoguePaperItemBean.getOperId();
                                String ctrlPath = operId + File.separator + operId + ".ctrl";
                                ChildPaperBean childPaperBean = paperChildFileParse(new File(examPath, ctrlPath));
                                dialoguePaperItemBean.setChildPaperBean(childPaperBean);

                                String txtPath = operId + File.separator + operId + ".txt";
                                String pointText = FileUtils.file2Str(new File(examPath, txtPath));
                                dialoguePaperItemBean.setPointText(pointText);
                                if (paperBean != null) {
                                    List<SectionBean> sectionBeanList = paperBean.getmSectionBeanList();
                                    for (SectionBean sectionBean : sectionBeanList) {
                                        List<SectionItemBean> sectionItemBeanList = sectionBean.getmSectionItemBean();
                                        for (SectionItemBean sectionItemBean : sectionItemBeanList) {
                                            // The loop does not break, so if several paper.res
                                            // items share an operId the last match sets the score
                                            // and category.
                                            if (operId.equals(sectionItemBean.getmOperId())) {
                                                dialoguePaperItemBean.setmMaxScore(sectionItemBean.getmMaxScore());
                                                dialoguePaperItemBean.setmCategory(sectionBean.getmCategory());
                                            }
                                        }
                                    }
                                }
                                // This runs after the category lookup, so child flow items get the
                                // category found in paper.res. Dialogue lines are never summary
                                // items.
                                if (childPaperBean != null) {
                                    for (ChildPaperItemBean childPaperItemBean : childPaperBean.getmFlowWorkBeanList()) {
                                        childPaperItemBean.setNewStruct(false);
                                        childPaperItemBean.setBaseDirName(paperFileName);
                                        childPaperItemBean.setCategory(dialoguePaperItemBean.getmCategory());
                                        childPaperItemBean.setMainItem(false);
                                    }
                                }
                                dialoguePaperItemBeanList.add(dialoguePaperItemBean);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                dialoguePaperBean = null;
                ex.printStackTrace();
            }
        }
        return dialoguePaperBean;
    }

    /**
     * 解析 paperJson文件
     *
     * @param examPath
     * @return
     */
    private PaperJsonBean getPaperJsonBean(String examPath) {
        // Reads paper.Jason from the package folder, normalizes it with jsonFormat and parses it
        // with Gson for the sync text step.
        File file = new File(examPath, "paper.Jason");
        String json = FileUtils.file2Str(file);
        json = StringUtils.jsonFormat(json);
        return JsonUtils.fromJson(json, PaperJsonBean.class);
    }

    /**
     * 解析 专门的 paper.res 文件
     *
     * @param file
     * @return
     */
    private PaperBean paperFileParse(File file) {
        // Pull-parses paper.res. START_DOCUMENT creates the paper and its section list. A section
        // tag adds a section with its caption and category, and gets a fresh item list unless its
        // caption is "all" in any case. An item tag appends an item with its caption, MaxScore and
        // itemcount to the current list. An id tag's text becomes the item's operId when the
        // previous start tag was item, otherwise the paper id. A missing file returns null. On an
        // exception the stack trace is printed and the paper built so far is returned.
        PaperBean retPaperBean = null;
        if (!file.exists()) {
            return retPaperBean;
        }

        InputStream inStream = null;
        try {
            inStream = new FileInputStream(file);
            if (mXmlPullParser == null) {
                mXmlPullParser = Xml.newPullParser();
            }
            mXmlPullParser.setInput(inStream, XML_EN_CODE);
            int eventType = mXmlPullParser.getEventType();
            String preTag = "";
            List<SectionBean> sectionBeanList = null;
            List<SectionItemBean> sectionItemBeanList = null;
            SectionItemBean sectionItemBean = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT: // 文档开始事件，可以进行数据初始化处理
                        retPaperBean = new PaperBean();
                        sectionBeanList = new ArrayList<>();
                        retPaperBean.setmSectionBeanList(sectionBeanList);
                        break;
                    case XmlPullParser.START_TAG:  // 开始元素事件
                        String curTAG = mXmlPullParser.getName();
                        if ("id".equals(curTAG)) {
                            String tempStr = mXmlPullParser.nextText();
                            // preTag holds the name of the start tag seen just before this one.
                            // For example, <item ...><id>X</id> gives that item the operId X,
                            // while an id under any other tag sets the paper id.
                            if ("item".equals(preTag)) {
                                sectionItemBean.setmOperId(tempStr);
                            } else {
                                retPaperBean.setmId(tempStr);
                            }
                        } else if ("section".equals(curTAG)) {
                            SectionBean sectionBean = new SectionBean();
                            sectionBeanList.add(sectionBean);
                            int count = mXmlPullParser.getAttributeCount();
                            for (int i = 0; i < count; i++) {
                                String attriNameStr = mXmlPullParser.getAttributeName(i);
                                String attriValueStr = mXmlPullParser.getAttributeValue(i);
                                if ("caption".equals(attriNameStr)) {
                                    sectionBean.setmCaption(attriValueStr);
                                } else if ("category".equals(attriNameStr)) {
                                    sectionBean.setmCategory(attriValueStr);
                                }
                            }
                            String captionStr = sectionBean.getmCaption();
                            captionStr = (captionStr == null) ? "" : captionStr;
                            if (!"all".equals(captionStr.toLowerCase())) {
                                sectionItemBeanList = new ArrayList<>();
                                sectionBean.setmSectionItemBean(sectionItemBeanList);
                            }
                        } else if ("item".equals(curTAG)) {
                            sectionItemBean = new SectionItemBean();
                            sectionItemBeanList.add(sectionItemBean);
                            int count = mXmlPullParser.getAttributeCount();
                            for (int i = 0; i < count; i++) {
                                String attriNameStr = mXmlPullParser.getAttributeName(i);
                                String attriValueStr = mXmlPullParser.getAttributeValue(i);
                                if ("caption".equals(attriNameStr)) {
                                    sectionItemBean.setmCaption(attriValueStr);
                                } else if ("MaxScore".equals(attriNameStr)) {
                                    float tempScore = StringUtils.parseFloat(attriValueStr);
                                    sectionItemBean.setmMaxScore(tempScore);
                                } else if ("itemcount".equals(attriNameStr)) {
                                    int itemCount = StringUtils.parseInt(attriValueStr);
                                    sectionItemBean.setItemCount(itemCount);
                                }
                            }
                        }
                        preTag = curTAG;
                        break;
                    case XmlPullParser.END_TAG:    // 结束元素事件
                        // 不做任何处理
                        break;
                }

                // 如果xml没有结束，则导航到下一个节点
                eventType = mXmlPullParser.next();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The stream is closed in finally so it is released whether parsing ends normally or
            // by an exception.
            FileUtils.close(inStream);
        }
        return retPaperBean;
    }

    /**
     * 解析 子试卷 paper.ctrl 文件
     *
     * @param file
     * @return
     */
    private ChildPaperBean paperChildFileParse(File file) {
        // Reads a .ctrl file as UTF-8, drops any text before the first "{" and parses the rest
        // with Gson. If there is no "{", substring(-1) throws and is caught like any other
        // failure. The log message says whether the file was null, missing or present but
        // unreadable, and null is returned.
        ChildPaperBean childPaperBean = null;
        try {
            String json = FileUtils.file2Str(file, "utf-8");
            int startIndex = json.indexOf("{");
            json = json.substring(startIndex);
            childPaperBean = JsonUtils.fromJson(json, ChildPaperBean.class);
        } catch (Exception ex) {
            if (file == null) {
                FileLogUtils.i(LOG_TAG, "paperChildFileParse childFile == null " + ex.getMessage());
            } else if (!file.exists()) {
                FileLogUtils.i(LOG_TAG, "paperChildFileParse childFile is not exists  " + file.getAbsolutePath() + ",  errorMsg==" + ex.getMessage());
            } else {
                FileLogUtils.i(LOG_TAG, "paperChildFileParse childFile exists  " + file.getAbsolutePath() + ",  errorMsg==" + ex.getMessage());
            }
        }
        return childPaperBean;
    }

    /**
     * 解析 某一题文件夹下的 json文件
     *
     * @param file
     * @return
     */
    private ChildPaperJsonBean parseChildPaperJsonFile(File file) {
        // Reads an item's .json file, normalizes it with jsonFormat and parses it into a
        // ChildPaperJsonBean. getSyncData and getBookSyncData only build entries for items where
        // this gives a non-null value.
        String json = FileUtils.file2Str(file);
        json = StringUtils.jsonFormat(json);
        return JsonUtils.fromJson(json, ChildPaperJsonBean.class);
    }

    /**
     * 删除试卷对应的所有文件夹，并清除解压标志
     *
     * @param paperBean
     */
    public void deletePaperFileDir(PaperBean paperBean) {
        // Deletes every folder named in the paper's recorded file name list from the cache unzip
        // directory and clears each zip flag. A paper with no list deletes nothing.
        if (paperBean != null) {
            // 需要 删除可能是结构化的和同步的文件
            List<String> fileNameData = paperBean.getFileNameData();
            if (fileNameData != null && fileNameData.size() > 0) {
                String basePath = FileConstantUtils.getCacheUnZipDir();
                for (String fileNameStr : fileNameData) {
                    EtsUtils.setZipFlagClear(fileNameStr);
                    FileUtils.deleteFile(basePath + fileNameStr);
                }
            }
        }
    }

    /**
     * 删除 对话题对应的文件夹
     *
     * @param dialoguePaperBean
     */
    public void deletePaperFileDir(DialoguePaperBean dialoguePaperBean) {
        // A dialogue paper has one folder, named by its file name.
        if (dialoguePaperBean != null) {
            EtsUtils.setZipFlagClear(dialoguePaperBean.getFileName());
            FileUtils.deleteFile(FileConstantUtils.getCacheUnZipDir() + dialoguePaperBean.getFileName());
        }
    }

    /**
     * 判断对话试卷是否为空，为空时删除对应文件夹
     *
     * @param paperBean
     * @return
     */
    public boolean isEmptyPaperBean(DialoguePaperBean paperBean) {
        // The delete call is made even when paperBean is null; deletePaperFileDir checks for null
        // itself.
        if (paperBean == null || paperBean.getmPaperItemList().size() == 0) {
            deletePaperFileDir(paperBean);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断 data2 是否包含 data1,
     * 比较后，length相等，data2包含data1
     *
     * @param data1
     * @param data2
     * @return
     */
    public boolean isEquals(List<String> data1, List<String> data2) {
        // Returns true only when both lists are non-null, have the same non-zero size, and every
        // element of data1 is found in data2. Counts are not compared per element, so ["a","a"]
        // against ["a","b"] gives true.
        boolean isAllContain = false;
        if (data1 != null && data2 != null) {
            if (data1.size() != 0 && data1.size() == data2.size()) {
                isAllContain = true;
                for (String tempStr1 : data1) {
                    boolean isTempContain = false;
                    for (String tempStr2 : data2) {
                        if (TextUtils.equals(tempStr1, tempStr2)) {
                            isTempContain = true;
                            break;
                        }
                    }
                    if (!isTempContain) {
                        isAllContain = false;
                        break;
                    }
                }
            }
        }
        return isAllContain;
    }

    // 获取 分数、答题数量、总数
    public float[] getPaperInfo(PaperBean paperBean) {
        // Returns {score, answered count, total count}. The total adds every item's item count,
        // summary items included. Each history answer's score is replaced by its
        // ScoreUtils.parseShowScore value before it is added, so the stored and summed scores
        // match.
        float currScore = 0;
        float currSubject = 0;
        float maxSubject = 0;
        if (paperBean != null) {
            List<SectionBean> sectionBeanList = paperBean.getmSectionBeanList();
            for (int i = 0; i < sectionBeanList.size(); i++) {
                SectionBean sectionBean = sectionBeanList.get(i);
                List<SectionItemBean> sectionItemBeanList = sectionBean.getmSectionItemBean();
                for (int j = 0; j < sectionItemBeanList.size(); j++) {
                    SectionItemBean sectionItemBean = sectionItemBeanList.get(j);
                    maxSubject += sectionItemBean.getmItemCount();
                    List<AnswerBean> answerList = sectionItemBean.getmHistoryAnswerBeanList();
                    if (answerList == null || answerList.isEmpty()) {
                        continue;
                    }
                    currSubject += answerList.size();
                    for (int k = 0; k < answerList.size(); k++) {
                        AnswerBean answerBean = answerList.get(k);
                        float tempScore = answerBean.getmCurrScore();
                        tempScore = ScoreUtils.parseShowScore(tempScore);
                        answerBean.setmCurrScore(tempScore);
                        currScore += tempScore;
                    }
                }
            }
        }
        return new float[]{currScore, currSubject, maxSubject};
    }

    // 清空作答结果
    public void resetPaperInfo(PaperBean paperBean) {
        // Clears answers and result paths in place, leaving the paper structure and correct
        // answers as they were.
        if (paperBean != null) {
            List<SectionBean> sectionBeanList = paperBean.getmSectionBeanList();
            for (int i = 0; i < sectionBeanList.size(); i++) {
                SectionBean sectionBean = sectionBeanList.get(i);
                List<SectionItemBean> sectionItemBeanList = sectionBean.getmSectionItemBean();
                for (int j = 0; j < sectionItemBeanList.size(); j++) {
                    SectionItemBean sectionItemBean = sectionItemBeanList.get(j);
                    sectionItemBean.setmHistoryAnswerBeanList(new ArrayList<AnswerBean>());
                    sectionItemBean.setmResXmlPath("");
                    sectionItemBean.setmNetResXmlPath("");
                }
            }
        }
    }

    /**
     * 获取 全量的作答数据，包含未作答的题目
     *
     * @param sectionItemBean
     * @return
     */
    public List<AnswerBean> getNewAnswerBean(SectionItemBean sectionItemBean) {
        // Returns one answer per correct answer, in correct-answer order. An answered id gives the
        // history answer. An unanswered id gives the correct-answer object itself, set to score 0
        // and answer "Z", so the item's correct answer list is changed too. History answers whose
        // id has no correct answer are left out. With no correct answers, or on any exception, the
        // history list is returned.
        List<AnswerBean> retAnswerBeanList = null;
        try {
            List<AnswerBean> correctAnswerList = sectionItemBean.getmCorrectAnswer();
            // 如果没有答案内容，则返回之前的作答
            if (correctAnswerList == null || correctAnswerList.isEmpty()) {
                return sectionItemBean.getmHistoryAnswerBeanList();
            }
            retAnswerBeanList = new ArrayList<>(correctAnswerList.size());

            if (sectionItemBean.getmHistoryAnswerBeanList() == null
                    || sectionItemBean.getmHistoryAnswerBeanList().isEmpty()) {
                // 作答为空，需要将所有作答重置为0,并且答案"Z"
                for (AnswerBean correct : correctAnswerList) {
                    correct.setmCurrScore(0);
                    correct.setmAnswer("Z");
                    retAnswerBeanList.add(correct);
                }
            } else {
                for (AnswerBean correct : correctAnswerList) {
                    boolean hasConstains = false;
                    for (AnswerBean use : sectionItemBean.getmHistoryAnswerBeanList()) {
                        if (correct.getmId().equals(use.getmId())) {
                            hasConstains = true;
                            retAnswerBeanList.add(use);
                            break;
                        }
                    }
                    // 不包含，表示没有作答
                    if (!hasConstains) {
                        correct.setmCurrScore(0);
                        correct.setmAnswer("Z");
                        retAnswerBeanList.add(correct);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return sectionItemBean.getmHistoryAnswerBeanList();
        }
        return retAnswerBeanList;
    }

    /**
     * 根据 sectionItemBeanId 获取 sectionItemBean
     *
     * @param sectionItemBeanId
     * @param paperBean
     * @return
     */
    public Object[] getSectionItemBeanByItemId(String sectionItemBeanId, PaperBean paperBean) {
        // Returns {section, item} for the first item whose operId equals the id, or null when
        // nothing matches or the input is null or blank.
        if (paperBean != null && !strEmpty(sectionItemBeanId)) {
            List<SectionBean> sectionBeanList = paperBean.getmSectionBeanList();
            for (int i = 0; i < sectionBeanList.size(); i++) {
                SectionBean sectionBean = sectionBeanList.get(i);
                List<SectionItemBean> sectionItemBeanList = sectionBean.getmSectionItemBean();
                for (int j = 0; j < sectionItemBeanList.size(); j++) {
                    SectionItemBean sectionItemBean = sectionItemBeanList.get(j);
                    if (sectionItemBeanId.equals(sectionItemBean.getmOperId())) {
                        return new Object[]{sectionBean, sectionItemBean};
                    }
                }
            }
        }
        return null;
    }

    /**
     * Text for log lines saying whether a build step produced a paper.
     */
    private String getEmptyStr(PaperBean paperBaen) {
        return paperBaen == null ? "paperBaen = null" : "paperBean != null";
    }

    /**
     * Shortcut to StringUtils.strEmpty, used for the file name, link and id checks here.
     */
    private boolean strEmpty(String str) {
        return StringUtils.strEmpty(str);
    }

    /**
     * 获取跟读的同步题目
     *
     * @param paperBean
     * @return
     */
    public List<SyncPracticeContentBean> getSyncData(PaperBean paperBean) {
        // Makes one entry per item that has a parsed .json file, with its text, media, play time
        // and scoring data. mIndex counts only the entries made, so it can differ from the item's
        // position. Without a history answer the current score stays -1; otherwise the scores come
        // from the first answer.
        List<SyncPracticeContentBean> tempData = new ArrayList<>();
        if (paperBean != null) {
            int index = 0;
            for (int i = 0; i < paperBean.getmSectionBeanList().size(); i++) {
                SectionBean sectionBean = paperBean.getmSectionBeanList().get(i);
                List<SectionItemBean> sectionItemBeanList = sectionBean.getmSectionItemBean();
                for (int j = 0; j < sectionItemBeanList.size(); j++) {
                    SectionItemBean sectionItemBean = sectionItemBeanList.get(j);
                    ChildPaperJsonBean childPaperJsonBean = sectionItemBean.getmChildPaperJsonBean();
                    if (childPaperJsonBean != null) {
                        SyncPracticeContentBean bean = new SyncPracticeContentBean();
                        bean.setSectionItemId(sectionItemBean.getmOperId());
                        bean.setSectionIndex(i);
                        bean.setSectionItemIndex(j);
                        bean.setSectionName(sectionBean.getmCaption());
                        bean.setCategory(sectionBean.getmCategory());
                        bean.setRecord(childPaperJsonBean.getRecord());
                        bean.setView(childPaperJsonBean.getView());
                        bean.setAudio(childPaperJsonBean.getAudio());
                        bean.setValue(childPaperJsonBean.getValue());
                        bean.setPlaytime(childPaperJsonBean.getPlaytime());
                        SyncPraciticeScoreBean syncPraciticeScoreBean = new SyncPraciticeScoreBean();
                        syncPraciticeScoreBean.mMaxScore = 100;
                        syncPraciticeScoreBean.mCurrScore = -1;
                        // 默认已经看过
                        syncPraciticeScoreBean.isLooked = true;
                        List<AnswerBean> answerBeenData = sectionItemBean.getmHistoryAnswerBeanList();
                        // 设置点读资源文件
                        syncPraciticeScoreBean.mResPath = sectionItemBean.getmResXmlPath();
                        // 设置文本
                        syncPraciticeScoreBean.mContent = sectionItemBean.getContentJsonStr();
                        // 赋值分数, 取第一个
                        if (answerBeenData != null && answerBeenData.size() > 0) {
                            AnswerBean answerBean = answerBeenData.get(0);
                            syncPraciticeScoreBean.mCurrScore = answerBean.getmCurrScore();
                            syncPraciticeScoreBean.mAccuracy = answerBean.getmAccuracy();
                            syncPraciticeScoreBean.mFluency = answerBean.getmFluency();
                            syncPraciticeScoreBean.mFull = answerBean.getmFull();
                        }
                        bean.mSyncPraciticeScoreBean = syncPraciticeScoreBean;
                        bean.mIndex = index;
                        bean.mNetResPath = sectionItemBean.getmNetResXmlPath();
                        bean.setFileName(sectionItemBean.getFileName());
                        tempData.add(bean);
                        index++;
                    }
                }
            }
        }
        return tempData;
    }

    /**
     * 获取 书本同步数据，一大题为一个数据源
     * 不管子目是混合类型的,只是需要记录一下大题category
     *
     * @param paperBean
     * @return
     */
    public List<List<BookSyncPracticeContentBean>> getBookSyncData(PaperBean paperBean) {
        // Groups entries by section. The title is the part of the caption after the first "|" when
        // there is one, so "Unit 1|Read aloud" gives "Read aloud"; otherwise it is the whole
        // caption. Flow sections become one summary entry. Other sections get one entry per item
        // with a parsed .json file, and groups that end up empty are dropped. mIndex counts only
        // the groups added.
        List<List<BookSyncPracticeContentBean>> tempData = new ArrayList<>();
        if (paperBean == null || paperBean.getmSectionBeanList() == null || paperBean.getmSectionBeanList().size() == 0) {
            return tempData;
        }
        int index = 0;
        int size = paperBean.getmSectionBeanList().size();
        for (int i = 0; i < size; i++) {
            List<BookSyncPracticeContentBean> tempDataList = new ArrayList<>();
            SectionBean sectionBean = paperBean.getmSectionBeanList().get(i);
            String category = sectionBean.getmCategory();
            String sectionName = sectionBean.getmCaption();

            String mTitle = "";
            String[] sectionArray = sectionName.split("\\|");
            if (sectionArray.length > 1) {
                mTitle = sectionArray[1];
            } else {
                mTitle = sectionArray[0];
            }

            // 合并流程
            if (SchemaUtils.wasExecuteFlow(category)) {
                BookSyncPracticeContentBean bean = new BookSyncPracticeContentBean();
                bean.setSectionIndex(i);
                bean.setSectionItemIndex(0);
                bean.setSectionItemId("");
                bean.setSectionName(sectionName);
                bean.setRecord("");
                bean.setView("");
                bean.setAudio("");
                bean.setValue("");
                bean.setPlaytime(8);
                bean.setmTitle(mTitle);
                bean.setCategory(category);
                bean.setmItemCount(sectionBean.getTotalCount());
                bean.setmIndex(index);
                bean.setAnswerBeen(sectionBean.getTotalAnswerData());
                bean.setFileName(sectionBean.getFileName());
                tempDataList.add(bean);
                tempData.add(tempDataList);
                index++;
            } else {

                int sectionItemSize = sectionBean.getmSectionItemBean().size();

                for (int j = 0; j < sectionItemSize; j++) {
                    SectionItemBean sectionItemBean = sectionBean.getmSectionItemBean().get(j);
                    ChildPaperJsonBean childPaperJsonBean = sectionItemBean.getmChildPaperJsonBean();
                    if (childPaperJsonBean != null) {
                        BookSyncPracticeContentBean bean = new BookSyncPracticeContentBean();
                        bean.setSectionIndex(i);
                        bean.setSectionItemIndex(j);
                        bean.setSectionItemId(sectionItemBean.getmOperId());
                        bean.setSectionName(sectionName);
                        bean.setRecord(childPaperJsonBean.getRecord());
                        bean.setView(childPaperJsonBean.getView());
                        bean.setAudio(childPaperJsonBean.getAudio());
                        bean.setValue(childPaperJsonBean.getValue());
                        bean.setPlaytime(childPaperJsonBean.getPlaytime());
                        bean.setmTitle(mTitle);
                        bean.setCategory(category);
                        bean.setmItemCount(sectionItemBean.getmItemCount());
                        bean.setmIndex(index);
                        bean.setAnswerBeen(sectionItemBean.getmHistoryAnswerBeanList());
                        bean.setFileName(sectionItemBean.getFileName());
                        tempDataList.add(bean);
                        // For simple reader categories, the score bean is filled from the item's
                        // result XML, whose path is worked out from the item when none is stored.
                        // If dealResXmlFile returns true, an empty score bean is used instead, and
                        // the XML path is not kept.
                        if (SchemaUtils.isSimpleReader(category)) {
                            // 设置 syncPracticeScoreBean
                            SyncPraciticeScoreBean syncPraciticeScoreBean = new SyncPraciticeScoreBean();
                            String xml = sectionItemBean.getmResXmlPath();
                            if (StringUtils.strEmpty(xml)) {
                                xml = StringUtils.getXmlPathBySectionItemBean(sectionItemBean, sectionItemBean.getAbsoluteFilePath());
                            }
                            boolean isRandom = ScoreTextManager.getInstance().dealResXmlFile(xml, category, syncPraciticeScoreBean);
                            if (isRandom) {
                                bean.mSyncPraciticeScoreBean = new SyncPraciticeScoreBean();
                            } else {
                                syncPraciticeScoreBean.mResPath = xml;
                                bean.mSyncPraciticeScoreBean = syncPraciticeScoreBean;
                            }
                        }
                    }
                }
                if (tempDataList.size() > 0) {
                    tempData.add(tempDataList);
                    index++;
                }
            }
        }
        return tempData;
    }

    /**
     * 获取所有的的xml 的 item
     *
     * @param paperBean
     * @return
     */
    public List<ChildPaperItemBean> getChildPaperAllData(PaperBean paperBean) {
        // Collects the flow items that SchemaUtils.isPager accepts across the whole paper. If any
        // item lacks a child paper, it shows the damaged-package toast, deletes all of the paper's
        // folders and returns null rather than an empty list, so callers must check for null.
        List<ChildPaperItemBean> tempData = new ArrayList<>();
        if (paperBean != null) {
            for (SectionBean sectionBean : paperBean.getmSectionBeanList()) {
                for (SectionItemBean sectionItemBean : sectionBean.getmSectionItemBean()) {
                    ChildPaperBean childPaperBean = sectionItemBean.getmChildPaperBean();
                    if (childPaperBean == null) {
                        FileLogUtils.i(LOG_TAG, "getChildPaperAllData childPaperBean == null");
                        UIUtils.showShortToast("试题包已损坏,请重新下载");
                        deletePaperFileDir(paperBean);
                        return null;
                    }
                    for (ChildPaperItemBean childPaperItemBean : childPaperBean.getmFlowWorkBeanList()) {
                        if (SchemaUtils.isPager(childPaperItemBean.getmType(), childPaperItemBean.getmFileParams())) {
                            tempData.add(childPaperItemBean);
                        }
                    }
                }
            }
        }
        return tempData;
    }

    /**
     * 获取传递位置数据
     *
     * @param paperBean
     * @param index
     * @return
     */
    public List<ChildPaperItemBean> getChildPaperPartData(PaperBean paperBean, int index) {
        // Same collection for one section. An index out of range, or a null paper, gives an empty
        // list, while a missing child paper gives null after deleting the paper's folders.
        List<ChildPaperItemBean> tempData = new ArrayList<>();
        if (paperBean == null || index < 0 || index >= paperBean.getmSectionBeanList().size()) {
            return tempData;
        }
        SectionBean sectionBean = paperBean.getmSectionBeanList().get(index);
        for (SectionItemBean sectionItemBean : sectionBean.getmSectionItemBean()) {
            ChildPaperBean childPaperBean = sectionItemBean.getmChildPaperBean();
            if (childPaperBean == null) {
                FileLogUtils.i(LOG_TAG, "getChildPaperPartData childPaperBean == null");
                UIUtils.showShortToast("试题包已损坏,请重新下载");
                deletePaperFileDir(paperBean);
                return null;
            }
            for (ChildPaperItemBean childPaperItemBean : childPaperBean.getmFlowWorkBeanList()) {
                if (SchemaUtils.isPager(childPaperItemBean.getmType(), childPaperItemBean.getmFileParams())) {
                    tempData.add(childPaperItemBean);
                }
            }
        }
        return tempData;
    }

    /**
     * 获取指定大题中 html 类型的子试卷数据
     *
     * @param paperBean
     * @param index
     * @return
     */
    public List<ChildPaperItemBean> getChildPaperBookSyncData(PaperBean paperBean, int index) {
        // Items without a child paper are skipped here instead of being treated as damage, and
        // only flow items SchemaUtils.isHtml accepts are returned.
        List<ChildPaperItemBean> tempData = new ArrayList<>();
        if (paperBean == null || index < 0 || index >= paperBean.getmSectionBeanList().size()) {
            return tempData;
        }
        SectionBean sectionBean = paperBean.getmSectionBeanList().get(index);
        for (SectionItemBean sectionItemBean : sectionBean.getmSectionItemBean()) {
            if (sectionItemBean.getmChildPaperBean() == null) {
                continue;
            }
            for (ChildPaperItemBean childPaperItemBean : sectionItemBean.getmChildPaperBean().getmFlowWorkBeanList()) {
                if (SchemaUtils.isHtml(childPaperItemBean.getmType())) {
                    tempData.add(childPaperItemBean);
                }
            }
        }
        return tempData;
    }

    /**
     * 根据错题记录获取试卷数据
     *
     * @param itemBean
     * @param fromCorrect 为 false 且按小题区分时，只取得分率低于 60 的小题
     * @return
     */
    public PaperBean getMistakePaperBean(MistakeBean itemBean, boolean fromCorrect) {
        // Builds a paper holding only the questions of the mistake's first content entity. When
        // fromCorrect is false and that content is split by order, only orders scoring below 60
        // are kept, and if there are none the result is null. The struct goes through the same
        // checkNewStructData validation as normal papers.
        PaperBean retPaperBean = null;
        if (itemBean == null || itemBean.getStruct() == null || !itemBean.isValidStruct()) {
            FileLogUtils.i(LOG_TAG, "getPaperBean mistake  bean == null ");
            return retPaperBean;
        }
        SetMockStructBean struct = itemBean.getStruct();
        SetMockStructItemBean contentItemBean = struct.getContents().get(0);
        String entityId = contentItemBean.getRealId();
        List<String> orderData = null;
        if (!fromCorrect && contentItemBean.isByOrder()) {
            orderData = getOrderData(itemBean, entityId, false);
            if (orderData.size() == 0) {
                return retPaperBean;
            }
        }
        PaperStructBean paperStructBean = checkNewStructData(itemBean.getStruct());
        if (paperStructBean == null) {
            FileLogUtils.i(LOG_TAG, "getPaperBean mistake structBean == null");
        } else {
            FileLogUtils.i(LOG_TAG, "getPaperBean mistake end checkNewStructData ");
            PaperBean paperBean = new PaperBean();
            paperBean.setNewStruct(true);
            paperBean.setmId(struct.getSetId());
            paperBean.setFileNameData(paperStructBean.getFileNameData());
            List<SectionBean> sectionListData = new ArrayList<>();
            paperBean.setmSectionBeanList(sectionListData);
            retPaperBean = getMistakePaperBean(paperBean, entityId, orderData, paperStructBean);
        }
        return retPaperBean;
    }

    /**
     * 只填充与 entityId 对应的题目
     *
     * @param paperBean
     * @param entityId
     * @param orderData
     * @param paperStructBean
     * @return
     */
    private PaperBean getMistakePaperBean(PaperBean paperBean, String entityId, List<String> orderData, PaperStructBean paperStructBean) {
        // Builds sections for every exam type but fills only exams whose real id equals entityId.
        // Still, any exam with a missing file name or real id returns null. orderData is passed on
        // to decide which questions become items. The paper then goes through clearEmptySection
        // before indexing.
        String paperId = paperBean.getmId();
        List<TemplateResBean.ExamTypeListBean> examTypeList = paperStructBean.getTemplateResBean().getExamTypeList();
        List<SectionBean> sectionListData = paperBean.getmSectionBeanList();
        for (TemplateResBean.ExamTypeListBean examTypeBean : examTypeList) {
            SectionBean sectionBean = new SectionBean();
            sectionBean.setNewStruct(true);
            sectionBean.setmCaption(examTypeBean.getExamTypeName());
            sectionBean.setmCategory("");
            sectionBean.setmPaperId(paperId);
            List<SectionItemBean> sectionItemListData = new ArrayList<>();
            sectionBean.setmSectionItemBean(sectionItemListData);
            sectionListData.add(sectionBean);
            for (TemplateResBean.ExamListBean examBean : examTypeBean.getExamList()) {
                String key = examBean.getExamId();
                List<TemplateExamInfoBean> examInfo = examBean.getExamInfo();
                String examFileName = paperStructBean.getContentFileNameMap().get(key);
                String examRealId = paperStructBean.getContentRealMap().get(key);
                if (strEmpty(examFileName) || strEmpty(examRealId)) {
                    FileLogUtils.i(LOG_TAG, "getPaperBean mistake key == null examId = " + key + " , examFileName = " + examFileName + " , examRealId = " + examRealId);
                    return null;
                }
                if (!StringUtils.equals2Str(entityId, examRealId)) {
                    continue;
                }
                int index = 0;
                for (TemplateResBean.QuestionListBean questionBean : examBean.getQuestionList()) {
                    if (index == 0 && sectionItemListData.size() == 0) {
                        // 大题的总条目放在最前面
                        getSectionItemBean(paperId, true, paperStructBean, sectionItemListData,
                                sectionBean, questionBean, examInfo, key, examRealId, examFileName, orderData);
                    }
                    getSectionItemBean(paperId, false, paperStructBean, sectionItemListData,
                            sectionBean, questionBean, examInfo, key, examRealId, examFileName, orderData);
                    index++;
                }
            }
        }
        paperBean.clearEmptySection();
        initChildPaperBean(paperBean);
        FileLogUtils.i(LOG_TAG, "getPaperBean mistake end paperBean != null");
        return paperBean;
    }

    /**
     * 生成 sectionItemBean 并添加到列表中
     */
    private void getSectionItemBean(String paperId, boolean isMainItem, PaperStructBean paperStructBean,
                                    List<SectionItemBean> sectionItemListData, SectionBean sectionBean,
                                    TemplateResBean.QuestionListBean questionBean, List<TemplateExamInfoBean> examInfo,
                                    String examId, String examRealId, String examFileName, List<String> orderData) {
        // paperStructBean decides whether the question gives an item, and returns null to skip it,
        // for example when an order filter leaves it out. Only returned items are tagged and
        // added.
        SectionItemBean sectionItemBean = paperStructBean.getSectionItemBean(isMainItem, questionBean, examInfo, examId,
                examRealId, examFileName, orderData);
        if (sectionItemBean == null) {
            return;
        }
        sectionItemBean.setNewStruct(true);
        sectionItemBean.setPaperId(paperId);
        sectionItemBean.setExamInfo(examInfo);
        sectionItemBean.setFileName(examFileName);
        // 大题类型取第一个有效小题的类型
        if (StringUtils.strEmpty(sectionBean.getmCategory())) {
            sectionBean.setmCategory(sectionItemBean.getCategory());
        }
        sectionItemListData.add(sectionItemBean);
    }

    /**
     * 获取小题序号
     *
     * @param itemBean
     * @param entityId
     * @param isHideOrder true 取得分率不低于 60 的小题，false 取得分率低于 60 的小题
     * @return
     */
    private List<String> getOrderData(MistakeBean itemBean, String entityId, boolean isHideOrder) {
        // Keeps the orders of this entity's score details that fall on one side of a score rate of
        // 60: at or above it when isHideOrder is true, below it otherwise. For example, rates 45,
        // 60 and 80 give the order of 45 for false, and the orders of 60 and 80 for true.
        List<String> orderData = new ArrayList<>();
        for (SetGetScoreDetailItemRes scoreDetailItemRes : itemBean.getScoreDetail()) {
            if (!StringUtils.equals2Str(entityId, scoreDetailItemRes.getEntity_id())) {
                continue;
            }
            float scoreRate = scoreDetailItemRes.getScore_rate();
            if (isHideOrder && scoreRate >= 60) {
                orderData.add(scoreDetailItemRes.getOrder());
            } else if (!isHideOrder && scoreRate < 60) {
                orderData.add(scoreDetailItemRes.getOrder());
            }
        }
        FileLogUtils.i(LOG_TAG, "getPaperBean mistake order = isHideOrder = " + isHideOrder + " , orderData = " + JsonUtils.toJson(orderData));
        return orderData;
    }

    /**
     * 获取试卷对应的错题实体数据
     *
     * @param setMockBean
     * @param itemRes
     * @param mistakeBean
     * @return
     */
    public MistakeEntityBean getPaperMistakeBean(SetMockBean setMockBean, HomeworkListItemRes itemRes, MistakeBean mistakeBean) {
        // Takes structures from the mock bean first, then the homework item, then the mistake
        // record, and makes one entity per content item. Entities start as mistakes only when they
        // come from the mistake record. Hide and show orders are set from the first content of the
        // first struct only when a mistake record is passed and that content is split by order.
        List<SetMockStructBean> structData = new ArrayList<>();
        boolean isMistake = false;
        if (setMockBean != null && setMockBean.isNewStruct() && setMockBean.isValidStruct()) {
            structData.add(setMockBean.getStruct());
        } else if (itemRes != null && itemRes.isNewStruct() && itemRes.isValidStruct()) {
            structData.addAll(itemRes.getStructs());
        } else if (mistakeBean != null && mistakeBean.isValidStruct()) {
            structData.add(mistakeBean.getStruct());
            isMistake = true;
        }
        MistakeEntityBean paperMistakeBean = new MistakeEntityBean();
        List<MistakeEntityItemBean> mistakeData = paperMistakeBean.getMistakeData();
        if (structData.size() > 0) {
            for (SetMockStructBean structBean : structData) {
                for (SetMockStructItemBean structItemBean : structBean.getContents()) {
                    MistakeEntityItemBean itemBean = new MistakeEntityItemBean();
                    itemBean.setEntityId(structItemBean.getRealId());
                    itemBean.setMinUnit(structItemBean.getMinUnit());
                    itemBean.setMistake(isMistake);
                    mistakeData.add(itemBean);
                }
            }
            if (mistakeBean != null) {
                SetMockStructItemBean structItemBean = structData.get(0).getContents().get(0);
                String entityId = structItemBean.getRealId();
                if (structItemBean.isByOrder()) {
                    paperMistakeBean.setOrderHideData(getOrderData(mistakeBean, entityId, true));
                    paperMistakeBean.setOrderShowData(getOrderData(mistakeBean, entityId, false));
                }
            }
        }
        return paperMistakeBean;
    }

    /**
     * 根据服务端结果更新错题标志
     *
     * @param entityBean
     * @param checkRes
     */
    public void checkMistakeEntityData(MistakeEntityBean entityBean, MistakeCheckRes checkRes) {
        // For each entity in the server result, the first local entity with the same id takes its
        // mistake flag. Local entities with no result keep their flag.
        if (entityBean == null || checkRes == null) {
            return;
        }
        for (MistakeCheckRes.MistakeCheckItemRes checkItemRes : checkRes.getEntity()) {
            for (MistakeEntityItemBean entityItemBean : entityBean.getMistakeData()) {
                if (TextUtils.equals(checkItemRes.getId(), entityItemBean.getEntityId())) {
                    entityItemBean.setMistake(checkItemRes.isMistake());
                    break;
                }
            }
        }
    }

    /**
     * 根据本次作答结果生成新的错题实体数据
     *
     * @param paperBean
     * @param mistakeEntityBean
     * @return
     */
    public MistakeEntityBean getNewMistakeEntityBean(PaperBean paperBean, MistakeEntityBean mistakeEntityBean) {
        // Builds fresh mistake flags from this attempt. An entity's items are those whose operId
        // starts with the entity id before the first "_", summary items excluded. With minUnit 2,
        // any such item with no answers, or any answer scoring below 60% of its maximum, marks a
        // mistake. Otherwise the answer ratios are summed and divided by the total item count, so
        // unanswered questions count as 0. For example, 4 questions with ratios 0.6, 1 and 0.2
        // give 0.45, a mistake.
        if (paperBean == null || mistakeEntityBean == null || mistakeEntityBean.getMistakeData().size() == 0) {
            return null;
        }
        MistakeEntityBean tempBean = new MistakeEntityBean();
        List<MistakeEntityItemBean> entityItemData = new ArrayList<>();
        tempBean.setMistakeData(entityItemData);
        entityLoop:
        for (MistakeEntityItemBean itemBean : mistakeEntityBean.getMistakeData()) {
            int minUnit = itemBean.getMinUnit();
            MistakeEntityItemBean entityItemBean = new MistakeEntityItemBean(itemBean.getEntityId(), minUnit, false);
            entityItemData.add(entityItemBean);
            // The labelled continue moves on to the next entity as soon as one failing item is
            // found, since one failure is enough.
            if (minUnit == 2) {
                // 任一小题未作答或得分率低于 0.6 即为错题
                for (SectionBean sectionBean : paperBean.getmSectionBeanList()) {
                    for (SectionItemBean sectionItemBean : sectionBean.getmSectionItemBean()) {
                        String entityId = sectionItemBean.getmOperId().split("_")[0];
                        if (sectionItemBean.isMainItem() || !TextUtils.equals(entityId, itemBean.getEntityId())) {
                            continue;
                        }
                        List<AnswerBean> answerBeans = sectionItemBean.getmHistoryAnswerBeanList();
                        if (answerBeans == null || answerBeans.size() == 0) {
                            entityItemBean.setMistake(true);
                            continue entityLoop;
                        }
                        for (AnswerBean answerBean : answerBeans) {
                            if (answerBean.getmCurrScore() / answerBean.getmMaxScore() < 0.6F) {
                                entityItemBean.setMistake(true);
                                continue entityLoop;
                            }
                        }
                    }
                }
                continue;
            }
            // 平均得分率低于 0.6 即为错题
            float scoreRate = 0;
            int totalCount = 0;
            for (SectionBean sectionBean : paperBean.getmSectionBeanList()) {
                for (SectionItemBean sectionItemBean : sectionBean.getmSectionItemBean()) {
                    String entityId = sectionItemBean.getmOperId().split("_")[0];
                    if (sectionItemBean.isMainItem() || !TextUtils.equals(entityId, itemBean.getEntityId())) {
                        continue;
                    }
                    totalCount += sectionItemBean.getmItemCount();
                    List<AnswerBean> answerBeans = sectionItemBean.getmHistoryAnswerBeanList();
                    if (answerBeans != null) {
                        for (AnswerBean answerBean : answerBeans) {
                            scoreRate += answerBean.getmCurrScore() / answerBean.getmMaxScore();
                        }
                    }
                }
            }
            // An entity with no matching items has a total count of 0, so it is never marked as a
            // mistake here.
            if (totalCount > 0) {
                float avgPoint = scoreRate / totalCount;
                if (StringUtils.parseFloatD2(avgPoint) < 0.6F) {
                    entityItemBean.setMistake(true);
                }
            }
        }
        return tempBean;
    }

    /**
     * 统计原来不是错题、本次变为错题的数量
     *
     * @param entityBean
     * @param newEntityBean
     * @return
     */
    public int countNewMistake(MistakeEntityBean entityBean, MistakeEntityBean newEntityBean) {
        // Counts entities that were not mistakes before and are mistakes now, matching by id and
        // using only the first match in the new list. An entity missing from the new list does not
        // count.
        int count = 0;
        if (entityBean == null || entityBean.getMistakeData().size() <= 0
                || newEntityBean == null || newEntityBean.getMistakeData().size() <= 0) {
            return count;
        }
        for (MistakeEntityItemBean entityItemBean : entityBean.getMistakeData()) {
            if (entityItemBean.isMistake()) {
                continue;
            }
            for (MistakeEntityItemBean itemBean : newEntityBean.getMistakeData()) {
                if (TextUtils.equals(itemBean.getEntityId(), entityItemBean.getEntityId())) {
                    if (itemBean.isMistake()) {
                        count++;
                    }
                    break;
                }
            }
        }
        return count;
    }

    /**
     * 全部都不是错题时表示刷题成功
     *
     * @param entityBean
     * @return
     */
    public boolean isSweepSuccess(MistakeEntityBean entityBean) {
        // A null or empty entity list counts as failure. Otherwise success needs every entity to
        // be free of the mistake flag.
        if (entityBean == null || entityBean.getMistakeData().size() <= 0) {
            return false;
        }
        for (MistakeEntityItemBean itemBean : entityBean.getMistakeData()) {
            if (itemBean.isMistake()) {
                return false;
            }
        }
        return true;
    }
}
