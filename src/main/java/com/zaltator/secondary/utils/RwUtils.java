/*
 * Works on a HomeworkStructRes tree of combinations and compositions, each holding questions and
 * then info beans, some of which have sub infos; every method is static and changes the beans in
 * place. dealRwStructData annotates and numbers the tree and turns each composition into one
 * synthetic question with one info. The merge, commit, progress, navigation and JSON helpers then
 * walk leaf infos, meaning the subs when an info has them and otherwise the info itself. An info's
 * commit time is the shared sync marker: empty with an answer means a new unsent answer, set with
 * no answer means a cleared one, and the commit-list builders, the reset-time methods and the
 * server merges all read or write it. Composition marking is a chain of asynchronous requests that
 * first fills missing seq_ids, then marks each text and polls for its score.
 */
package com.zaltator.secondary.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zaltator.secondary.listener.OnRwCompositionMarkListener;
import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.model.bean.CompositionDraftBean;
import com.zaltator.secondary.model.bean.CompositionScoreBean;
import com.zaltator.secondary.model.bean.RwOptBean;
import com.zaltator.secondary.model.bean.RwShowBean;
import com.zaltator.secondary.model.bean.RwWebAnswerBean;
import com.zaltator.secondary.request.baserequest.OkHttpClientHelper;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.composition.CompositionMarkRequest;
import com.zaltator.secondary.request.composition.CompositionRecognizeRequest;
import com.zaltator.secondary.request.composition.CompositionRecognizeRes;
import com.zaltator.secondary.request.homework.HomeworkInfoRwRes;
import com.zaltator.secondary.request.homework.HomeworkInfoRwScoreItem;
import com.zaltator.secondary.request.homework.HomeworkStructRes;
import com.zaltator.secondary.request.homework.RwCompositionScoreItem;
import com.zaltator.secondary.request.homework.struct.WorkChooseBean;
import com.zaltator.secondary.request.homework.struct.WorkCombinationBean;
import com.zaltator.secondary.request.homework.struct.WorkInfoBean;
import com.zaltator.secondary.request.homework.struct.WorkQuestionBean;
import com.zaltator.secondary.request.readwrite.ReadWriteSyncAnswerBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 随堂练习工具类
 */
public class RwUtils {

    private static final String LOG_TAG = "RwUtils";

    /**
     * 处理随堂练习结构化数据
     * @param structRes
     * @param isAllSort true 所有套题统一排序  false 每套题单独排序
     */
    public static void dealRwStructData(HomeworkStructRes structRes,boolean isAllSort){
        // A null structure leaves nothing to do. Otherwise the combination id, question id, sub
        // flag and part index stored on each info are written here. changeHomeworkStructRes,
        // checkRwNetInfoBean and checkCommitInfoBean later match or send infos by those stored
        // ids.
        if(structRes != null){
            // structInfoSize is the slot count stamped on every question, and curStartIndex is the
            // first slot of the next question. With isAllSort both run across all combinations and
            // then all compositions; otherwise they restart for each combination and each
            // composition.
            int structInfoSize = 0;
            int curStartIndex = 0;
            //第一次排序
            if(isAllSort){
                // Example: one combination whose questions take 2 and 3 slots, plus one
                // composition, gives 2 + 3 + 1 = 6 for every question in the structure.
                structInfoSize = RwUtils.getStructInfoSize(structRes);
            }
            //Combination
            for(WorkCombinationBean combinationBean : structRes.getCombination()){
                if(!isAllSort){
                    // Per-set numbering: the slot count and start index cover this combination
                    // only, so its first question starts at 0.
                    structInfoSize = RwUtils.getCombinationInfoSize(combinationBean);
                    //重置curStartIndex
                    curStartIndex = 0;
                }
                for(WorkQuestionBean questionBean : combinationBean.getQuestion()){
                    // Each question gets copies of its combination's id, content, name and total
                    // point, so code working on a flat question list can still reach them without
                    // the parent bean.
                    questionBean.setCombinationId(combinationBean.getId());
                    questionBean.setCombinationContent(combinationBean.getContent());
                    questionBean.setCombinationName(combinationBean.getName());
                    questionBean.setCombinationTotalPoint(combinationBean.getTotal_point());
                    //设置总size
                    questionBean.setStructInfoSize(structInfoSize);
                    //设置题目的QuestionInfoSize  区分单个占一个位置,多个占多个位置
                    int questionInfoSize = RwUtils.getQuestionInfoSize(questionBean);
                    questionBean.setQuestionInfoSize(questionInfoSize);
                    //设置题目的curStartIndex
                    questionBean.setCurStartIndex(curStartIndex);
                    // Advancing by the slot count: questions of 2 and 3 slots start at 0 and 2.
                    // The next question starts at 5, and with isAllSort so does the first
                    // composition after the last combination.
                    curStartIndex = curStartIndex + questionBean.getQuestionInfoSize();
                    //第二次排序
                    int partIndexOfQuestion = 0;
                    // partIndexOfQuestion is the position of an info within its question. Sub
                    // infos take their parent's value, so every sub of the second info gets 1.
                    for(WorkInfoBean infoBean : questionBean.getInfo()){
                        infoBean.setmQuestionId(questionBean.getId());
                        infoBean.setmCombinationId(combinationBean.getId());
                        infoBean.setSub(false);
                        // Sub infos get the same question and combination ids, are flagged as sub,
                        // and inherit the parent info's type. getRwExamShowBean,
                        // getRwAnswerShowBean and the isCN check in getRwExamScore later test
                        // these inherited types.
                        for(WorkInfoBean subInfoBean : infoBean.getSub_question_info()){
                            subInfoBean.setmQuestionId(questionBean.getId());
                            subInfoBean.setmCombinationId(combinationBean.getId());
                            subInfoBean.setSub(true);
                            subInfoBean.setType(infoBean.getType());
                            subInfoBean.setPartIndexOfQuestion(partIndexOfQuestion);
                        }
                        infoBean.setPartIndexOfQuestion(partIndexOfQuestion);
                        partIndexOfQuestion++;
                    }
                }
            }
            //Composition
            for(WorkCombinationBean combinationBean : structRes.getComposition()){
                // Compositions are reshaped into the same combination, question, info tree as
                // ordinary sets, so list, progress and JSON code can walk them the same way. Each
                // one gets exactly one synthetic question holding one info, which later code reads
                // with get(0).
                combinationBean.setComposition(true);
                if(!isAllSort){
                    // Without isAllSort a composition is its own numbering range of one slot,
                    // starting at 0.
                    structInfoSize = 1;
                    //重置curStartIndex
                    curStartIndex = 0;
                }
                //重新制造数据结构
                List<WorkQuestionBean> questionBeans = new ArrayList<>();
                WorkQuestionBean questionBean = new WorkQuestionBean();
                // Type -2 marks the synthetic question. Its id and its combination id are both the
                // composition's id, which getRwCompositionCombination relies on to find the
                // composition from a question.
                questionBean.setType(-2);
                questionBean.setId(combinationBean.getId());
                questionBean.setName(combinationBean.getName());
                questionBean.setCombinationId(combinationBean.getId());
                questionBean.setCombinationName(combinationBean.getName());
                questionBean.setCombinationTotalPoint(combinationBean.getTotal_point());
                //设置总size
                questionBean.setStructInfoSize(structInfoSize);
                //设置题目的QuestionInfoSize 固定1
                questionBean.setQuestionInfoSize(1);
                //设置题目的curStartIndex
                questionBean.setCurStartIndex(curStartIndex);
                curStartIndex = curStartIndex + 1;

                List<WorkInfoBean> infoBeanList = new ArrayList<>();
                WorkInfoBean infoBean = new WorkInfoBean();
                // The single info also has type -2, carries the composition's total point, keeps
                // the description in its answer field and uses order "0". Its student answer,
                // commit time and point are filled later by the draft, score and sync methods.
                infoBean.setType(-2);
                infoBean.setmCombinationId(combinationBean.getId());
                infoBean.setmQuestionId(combinationBean.getId());
                infoBean.setPoint(combinationBean.getTotal_point());
                infoBean.setAnswer(combinationBean.getDescription());
                infoBean.setSub(false);
                infoBean.setOrder("0");
                infoBeanList.add(infoBean);
                questionBean.setInfo(infoBeanList);
                questionBeans.add(questionBean);
                // This replaces whatever question list the composition bean had before.
                combinationBean.setQuestion(questionBeans);
            }
        }
    }

    /**
     * 获取结构化数据的子目大小
     * @param structRes
     * @return
     */
    public static int getStructInfoSize(HomeworkStructRes structRes) {
        // Total slot count: combination slots from getCombinationInfoSize plus one per
        // composition. It equals the structInfoSize that dealRwStructData stamps when isAllSort is
        // true; a null structure gives 0.
        int result = 0;
        if(structRes != null){
            for(WorkCombinationBean combinationBean : structRes.getCombination()){
                result = result + getCombinationInfoSize(combinationBean);
            }
            result = result + structRes.getComposition().size();
        }
        return result;
    }

    /**
     * 获取combinationBean的子目大小
     * @param combinationBean
     * @return
     */
    public static int getCombinationInfoSize(WorkCombinationBean combinationBean){
        int result = 0;
        if(combinationBean != null){
            // Sum of getQuestionInfoSize over the combination's questions. A null bean or no
            // questions gives 0.
            for(WorkQuestionBean questionBean : combinationBean.getQuestion()){
                result = result + getQuestionInfoSize(questionBean);
            }
        }
        return result;
    }

    /**
     * 获取 questionBean 的子目大小 区分单个占一个位置,多个占多个位置
     * @param questionBean
     * @return
     */
    public static int getQuestionInfoSize(WorkQuestionBean questionBean){
        int result = 0;
        if(questionBean != null){
            // An info with sub questions takes one slot per sub, and one without takes a single
            // slot. Infos with 3 subs and with none give 3 + 1 = 4.
            for(WorkInfoBean workInfoBean : questionBean.getInfo()){
                int itemSize = workInfoBean.getSub_question_info().size();
                if(itemSize > 0){
                    result = result + itemSize;
                }else{
                    result = result + 1;
                }
            }
        }
        return result;
    }

    /**
     * 同步随堂练习的结构化数据
     * @param netData
     * @param localData
     * @param syncComposition 是否同步composition
     */
    public static void changeHomeworkStructRes(HomeworkStructRes netData,
            HomeworkStructRes localData, boolean syncComposition) {
        // Copies local answer state onto a freshly loaded server structure. Both arguments must be
        // non-null, and netData is changed while localData is only read.
        if (netData == null || localData == null) {
            return;
        }
        //原始数据
        List<WorkInfoBean> workInfoBeanList = new ArrayList<>();
        for (WorkCombinationBean combinationBean : netData
                .getCombination()) {
            for (WorkQuestionBean questionBean : combinationBean
                    .getQuestion()) {
                for (WorkInfoBean infoBean : questionBean
                        .getInfo()) {
                    List<WorkInfoBean> sub_question_info = infoBean
                            .getSub_question_info();
                    if (sub_question_info.size() > 0) {
                        workInfoBeanList.addAll(sub_question_info);
                    } else {
                        workInfoBeanList.add(infoBean);
                    }
                }
            }
        }
        //同步
        for (WorkInfoBean infoBean : workInfoBeanList) {
            // Matches on the combination id, question id and order stored on the net leaf. A leaf
            // with no local counterpart keeps its net values.
            WorkInfoBean specifyInfoBean = getSpecifyInfoBean(localData,
                    infoBean.getmCombinationId(), infoBean.getmQuestionId(),
                    infoBean.getOrder());
            if (specifyInfoBean == null) {
                continue;
            }
            // Only the commit time and the answer list move over; points and every other field
            // stay as they are in netData.
            infoBean.setCommitTime(specifyInfoBean.getCommitTime());
            infoBean.setExamAnswerList(specifyInfoBean.getExamAnswerList());
        }
        //Composition同步
        if (syncComposition) {
            for (WorkCombinationBean combinationBean : netData
                    .getComposition()) {
                for (WorkCombinationBean workCombinationBean : localData
                        .getComposition()) {
                    // Compositions match by combination id. The answer sits in the first info of
                    // the first question, as dealRwStructData builds it, and seq_id is carried
                    // over as well.
                    if (StringUtils.equals2Str(workCombinationBean.getId(),
                            combinationBean.getId())) {
                        try {
                            WorkInfoBean specifyInfoBean = workCombinationBean
                                    .getQuestion().get(0).getInfo().get(0);
                            WorkInfoBean infoBean = combinationBean
                                    .getQuestion().get(0).getInfo().get(0);
                            infoBean.setCommitTime(specifyInfoBean
                                    .getCommitTime());
                            infoBean.setExamAnswerList(specifyInfoBean
                                    .getExamAnswerList());
                            combinationBean.setSeq_id(workCombinationBean.getSeq_id());
                        } catch (Exception e) {
                            //如果localData没有值 会Exception
                            FileLogUtils.i(LOG_TAG,"changeHomeworkStructRes Composition Exception");
                        }
                        // The search stops at the first local composition with the same id.
                        break;
                    }
                }
            }
        }
    }

    /**
     * 获取 structRes 指定的某条 infoBean
     * @param structRes
     * @param conbinationId
     * @param questionId
     * @param orderId
     * @return
     */
    public static WorkInfoBean getSpecifyInfoBean(HomeworkStructRes structRes,
            String conbinationId, String questionId, String orderId) {
        // Searches combinations with the given id, then their questions with the given id, and
        // leaves the order lookup to the question overload. The labeled break ends every loop once
        // a question yields a bean; a question that yields nothing lets the search go on to later
        // questions with the same id. Returns null when nothing matches or structRes is null.
        WorkInfoBean specifyInfoBean = null;
        if(structRes != null){
            L1:
            for (WorkCombinationBean combinationBean : structRes
                    .getCombination()) {
                if (!StringUtils.equals2Str(conbinationId,
                        combinationBean.getId())) {
                    continue;
                }
                for (WorkQuestionBean questionBean : combinationBean
                        .getQuestion()) {
                    if (StringUtils.equals2Str(questionId,
                            questionBean.getId())) {
                        specifyInfoBean = getSpecifyInfoBean(questionBean,
                                orderId);
                        if (null != specifyInfoBean) {
                            break L1;
                        }
                    }
                }
            }
        }
        return specifyInfoBean;
    }

    /**
     * 获取指定的某条 infoBean
     * @param questionBean
     * @param orderId
     * @return
     */
    public static WorkInfoBean getSpecifyInfoBean(WorkQuestionBean questionBean, String orderId){
        // Each info's own order is checked before its sub infos' orders. The inner break leaves
        // only the sub loop, so the outer loop keeps scanning later infos, and a later match
        // replaces an earlier one.
        WorkInfoBean specifyInfoBean = null;
        if(questionBean != null){
            for (WorkInfoBean infoBean : questionBean.getInfo()) {
                if (StringUtils.equals2Str(orderId, infoBean.getOrder())) {
                    specifyInfoBean = infoBean;
                    break;
                }
                for (WorkInfoBean subInfoBean : infoBean
                        .getSub_question_info()) {
                    if (StringUtils.equals2Str(orderId,
                            subInfoBean.getOrder())) {
                        specifyInfoBean = subInfoBean;
                        break;
                    }
                }
            }
        }
        return specifyInfoBean;
    }

    /**
     * 随堂作业 生成 作文 提交信息 参数List
     * @param structRes
     * @param combinationId 为空时才生成作文数据
     * @param client_time
     * @return
     */
    public static List<ReadWriteSyncAnswerBean> getRwCommitCompositionDetailList(HomeworkStructRes structRes,
            String combinationId, String client_time) {
        // Compositions are included only for a whole-structure commit, meaning an empty
        // combinationId. A non-empty id, a null structure or one whose isCombinationEmpty is true
        // yields an empty list.
        List<ReadWriteSyncAnswerBean> mTempData = new ArrayList<>();
        if (structRes == null || structRes.isCombinationEmpty()
                || !StringUtils.strEmpty(combinationId)) {
            return mTempData;
        }
        //Composition 细节
        L1: for(WorkCombinationBean combinationBean : structRes.getComposition()){
            for(WorkQuestionBean questionBean : combinationBean.getQuestion()){
                for(WorkInfoBean infoBean : questionBean.getInfo()){
                    // A composition is sent only when it has an answer and no commit time yet.
                    // resetStructResCompositonTime is what writes that time.
                    if(!StringUtils.strEmpty(infoBean.getCommitTime())
                            || StringUtils.strEmpty(infoBean.getExamAnswer())){
                        continue;
                    }
                    // Unlike question entries, composition entries carry no question id, order,
                    // score or delete flag. The answer is the raw examAnswer string, and seq_id
                    // comes from the combination bean.
                    ReadWriteSyncAnswerBean bean = new ReadWriteSyncAnswerBean();
                    bean.setCombination_id(combinationBean.getId());
                    bean.setAnswer(infoBean.getExamAnswer());
                    bean.setSeq_id(combinationBean.getSeq_id());
                    bean.setClient_time(client_time);
                    mTempData.add(bean);
                    //一个combinationBean最多Composition 只有一题只有一个选项
                    continue L1;
                }
            }
        }
        return mTempData;
    }

    /**
     * 随堂作业 生成 作文 批改信息参数List
     * @param structRes
     * @param combinationId 为空时才生成作文数据
     * @return
     */
    public static List<ReadWriteSyncAnswerBean> getRwCompositionMarkList(HomeworkStructRes structRes,
            String combinationId) {
        // Same guard as getRwCommitCompositionDetailList, but every composition's first info is
        // included whether or not it has an answer or commit time, and no client time is set. The
        // entries have the shape dealRwCompositionMark reads: combination id, answer and seq_id.
        List<ReadWriteSyncAnswerBean> mTempData = new ArrayList<>();
        if(structRes == null || structRes.isCombinationEmpty()
                || !StringUtils.strEmpty(combinationId)){
            return mTempData;
        }
        //Composition 细节
        for(WorkCombinationBean combinationBean : structRes.getComposition()){
            // break L1 leaves the question loop, so each composition contributes at most one entry
            // and the walk goes on to the next composition.
            L1: for(WorkQuestionBean questionBean : combinationBean.getQuestion()){
                for(WorkInfoBean infoBean : questionBean.getInfo()){
                    ReadWriteSyncAnswerBean bean = new ReadWriteSyncAnswerBean();
                    bean.setCombination_id(combinationBean.getId());
                    bean.setAnswer(infoBean.getExamAnswer());
                    bean.setSeq_id(combinationBean.getSeq_id());
                    mTempData.add(bean);
                    //一个combinationBean最多Composition 只有一题只有一个选项
                    break L1;
                }
            }
        }
        return mTempData;
    }

    /**
     * 生成随堂作业提交 学生答案 参数List
     * @param mHomeworkStructRes
     * @param client_time
     * @param isFromCommit true ：从点击提交按钮进入的，需要提交所有细节
     * false ：从其它按钮进入的，只需提交有被修改的数据
     * @return
     */
    public static List<ReadWriteSyncAnswerBean> getRwCommitDetailList(HomeworkStructRes mHomeworkStructRes,
                                                                      String client_time,boolean isFromCommit){
        // Overload with an empty combinationId, which selects every combination.
        return getRwCommitDetailList(mHomeworkStructRes,
                                     client_time,isFromCommit,"");
    }

    /**
     * 生成随堂作业提交 学生答案 参数List
     * @param mHomeworkStructRes
     * @param client_time
     * @param isFromCommit true ：从点击提交按钮进入的，需要提交所有细节
     * false ：从其它按钮进入的，只需提交有被修改的数据
     * @return
     */
    public static List<ReadWriteSyncAnswerBean> getRwCommitDetailList(HomeworkStructRes mHomeworkStructRes,
            String client_time,boolean isFromCommit,String combinationId){
        // Builds one entry for each leaf that checkCommitInfoBean decides must be sent. The
        // scoring flags passed to it depend on the question type and, for type 10, also on the
        // info's type.
        List<ReadWriteSyncAnswerBean> mTempData = new ArrayList<>();
        if(mHomeworkStructRes != null && !mHomeworkStructRes.isCombinationEmpty()){
            for(WorkCombinationBean workCombinationBean :
                    mHomeworkStructRes.getCombination()){
                //如果是指定整理所有数据则跳过其它整套内容
                if(!StringUtils.strEmpty(combinationId)
                        && !StringUtils.equals2Str(combinationId,workCombinationBean.getId())){
                    continue;
                }
                for(WorkQuestionBean workQuestionBean :
                        workCombinationBean.getQuestion()){
                    for(WorkInfoBean infoBean : workQuestionBean.getInfo()){
                        int mainType = workQuestionBean.getType();
                        int subType = infoBean.getType();
                        //填空题特殊处理,与其它题型的 细节不同
                        if(mainType == 10 && subType == 4){
                            // This case hands all sub infos to checkCommintSpecialInfoBean, which
                            // sends every sub and gives repeated answers a score of 0.
                            checkCommintSpecialInfoBean(mTempData,infoBean,client_time,isFromCommit);
                            continue;
                        }else if(mainType == 10){
                            // Other type-10 infos submit each sub on its own. Sentence scoring is
                            // used for subType 7, and punctuation-insensitive comparison for
                            // subTypes 3, 5 and 6. A type-10 info without subs produces no entry.
                            for(WorkInfoBean subInfoBean : infoBean.getSub_question_info()){
                                checkCommitInfoBean(mTempData,subInfoBean,client_time,isFromCommit,
                                        subType == 7,
                                        (subType == 3)
                                                || (subType == 5)
                                                || (subType == 6));
                            }
                            continue;
                        }
                        // Every other question type scores its infos directly: sentence scoring
                        // for mainType 3, punctuation ignored for mainTypes 5 and 9.
                        checkCommitInfoBean(mTempData,infoBean,client_time,isFromCommit,
                                mainType == 3,
                                (mainType == 5)
                                        || (mainType == 9));
                    }
                }
            }
        }
        return mTempData;
    }

    /**
     * 生成随堂作业提交 学生答案 细节参数
     * @param mTempData
     * @param infoBean
     * @param client_time
     * @param isFromCommit true ：从点击提交按钮进入的，需要提交所有细节
     *                     false ：从其它按钮进入的，只需提交有被修改的数据
     * @param isCompleteSentence 是否是意群题
     * @param ignorePunctuation 是否忽略标点
     */
    public static void checkCommitInfoBean(List<ReadWriteSyncAnswerBean> mTempData,
            WorkInfoBean infoBean, String client_time, boolean isFromCommit, boolean isCompleteSentence,
            boolean ignorePunctuation){
        // The commit time is the sync marker: empty means the server has not received the current
        // answer. With isFromCommit, any leaf lacking a time or an answer is sent with delete "0",
        // so only answered leaves that are already synced are skipped. Otherwise only changes are
        // sent, and leaves that have both or neither are skipped.
        boolean isNeedCommit = false;
        String delete = "";
        if(isFromCommit){
            //删空 或者 填入新值 提交 delete 0
            if(StringUtils.strEmpty(infoBean.getCommitTime())
                    || StringUtils.strEmpty(infoBean.getExamAnswer())){
                delete = "0";
                isNeedCommit = true;
            }
        }else{
            //填入新值 提交 delete 0
            if(StringUtils.strEmpty(infoBean.getCommitTime())
                    && !StringUtils.strEmpty(infoBean.getExamAnswer())){
                delete = "0";
                isNeedCommit = true;
            }else if(!StringUtils.strEmpty(infoBean.getCommitTime())
                    && StringUtils.strEmpty(infoBean.getExamAnswer())){
                //删空 提交 delete 1
                delete = "1";
                isNeedCommit = true;
            }
        }
        if(isNeedCommit){
            ReadWriteSyncAnswerBean readWriteSyncAnswerBean = new ReadWriteSyncAnswerBean();
            readWriteSyncAnswerBean.setCombination_id(infoBean.getmCombinationId());
            readWriteSyncAnswerBean.setQuestion_id(infoBean.getmQuestionId());
            readWriteSyncAnswerBean.setOrder(infoBean.getOrder());
            // The score is computed locally by getRwExamScore and sent in its string form, for
            // example "1.5". The answer list is sent as the JSON text produced by
            // parseStringList2JsonStr.
            readWriteSyncAnswerBean.setReal_score("" + getRwExamScore(infoBean, isCompleteSentence,
                                                                      ignorePunctuation));
            readWriteSyncAnswerBean.setAnswer(parseStringList2JsonStr(infoBean.getExamAnswerList()));
            readWriteSyncAnswerBean.setClient_time(client_time);
            readWriteSyncAnswerBean.setDelete(delete);
            mTempData.add(readWriteSyncAnswerBean);
        }
    }

    /**
     * 填空题特殊处理，生成随堂作业提交 学生答案 细节
     * @param mTempData
     * @param infoBean
     * @param client_time
     * @param isFromCommit
     */
    public static void checkCommintSpecialInfoBean(List<ReadWriteSyncAnswerBean> mTempData,
            WorkInfoBean infoBean, String client_time, boolean isFromCommit){
        // Unlike checkCommitInfoBean, this sends every sub on each call, because a sub's score
        // depends on its siblings through the repeat flag. Clearing every commit time first leaves
        // all subs unsynced until resetHomeworkStructResTime stamps them again.
        if(infoBean != null){
            List<WorkInfoBean> sub_question_info = infoBean.getSub_question_info();
            int size = sub_question_info.size();
            // An info without subs produces no entries.
            if(size == 0){
                return;
            }
            //重置所有重复答案标记状态
            for(WorkInfoBean subInfoBean : sub_question_info){
                subInfoBean.setAnswerRepeat(false);
                subInfoBean.setCommitTime("");
            }
            //重复数据判断
            for(int i = 0; i < size; i++){
                WorkInfoBean subInfoBean = sub_question_info.get(i);
                String userAns = subInfoBean.getExamAnswer();
                if(subInfoBean.isAnswerRepeat() || StringUtils.strEmpty(userAns)){
                    continue;
                }
                for(int m = i + 1; m < size; m++){
                    WorkInfoBean tempBean = sub_question_info.get(m);
                    if(TextUtils.equals(userAns,tempBean.getExamAnswer())){
                        tempBean.setAnswerRepeat(true);
                    }
                }
            }
            //生成提交参数 提交所有数据
            for(WorkInfoBean examInfoBean : sub_question_info){
                String delete = "";
                // Delete "1" is sent only for an empty answer outside a full commit. A full commit
                // sends empty subs with delete "0".
                if(!isFromCommit && StringUtils.strEmpty(examInfoBean.getExamAnswer())){
                    delete = "1";
                }else{
                    delete = "0";
                }
                ReadWriteSyncAnswerBean readWriteSyncAnswerBean = new ReadWriteSyncAnswerBean();
                readWriteSyncAnswerBean.setCombination_id(examInfoBean.getmCombinationId());
                readWriteSyncAnswerBean.setQuestion_id(examInfoBean.getmQuestionId());
                readWriteSyncAnswerBean.setOrder(examInfoBean.getOrder());
                // Scored with sentence mode off and punctuation ignored. A sub flagged as a repeat
                // scores 0 in getRwExamScore.
                readWriteSyncAnswerBean.setReal_score("" + getRwExamScore(examInfoBean, false, true));
                readWriteSyncAnswerBean.setAnswer(parseStringList2JsonStr(examInfoBean.getExamAnswerList()));
                readWriteSyncAnswerBean.setClient_time(client_time);
                readWriteSyncAnswerBean.setDelete(delete);
                mTempData.add(readWriteSyncAnswerBean);
            }
        }
    }

    /**
     * 随堂作业计算分数
     * @param infoBean
     * @param isCompleteSentence 是否是意群题
     * @param ignorePunctuation 是否忽略标点
     * @return
     */
    public static float getRwExamScore(WorkInfoBean infoBean, boolean isCompleteSentence,
                                       boolean ignorePunctuation){
        // A null bean, or one flagged as a repeated answer, scores 0 without any comparison.
        float real_score = 0;
        if(infoBean != null && !infoBean.isAnswerRepeat()){
            int status = 0;
            // Sentence mode lets answerIsOkSentence return a graded status from the answer list.
            // Otherwise a plain comparison of the student answer with the standard answer gives
            // only 2 or 0; punctuation can be stripped from both sides first, and single quotes
            // are normalised on the student's side.
            if(isCompleteSentence){
                status = StringUtils.answerIsOkSentence(
                        infoBean.getExamAnswerList(),infoBean.getAnswer(),false,true);
            }else{
                String userAnswer = ignorePunctuation ? StringUtils.replaceAnswerPunctuation(
                        infoBean.getExamAnswer()) : infoBean.getExamAnswer();
                String standAnswer = ignorePunctuation ? StringUtils.replaceAnswerPunctuation(
                        infoBean.getAnswer()) : infoBean.getAnswer();

                status = StringUtils.answerIsOk(StringUtils.replaceSingleQuotationMark(userAnswer),
                        standAnswer,false,true) ? 2 : 0;
            }
            //2 全对 1 半对
            if(status == 2){
                // Example with point 3: status 2 gives 3, and status 1 gives 3 / 2 = 1.5, passed
                // through StringUtils.parseFloat with 2.
                real_score = infoBean.getPoint();
            }else if(status == 1){
                real_score = (StringUtils.parseFloat(infoBean.getPoint() / 2.0f + "",
                                                     2));
            }else{
                // With neither full nor half credit, keyword matching is tried as a fallback and
                // can still award full or half points. isCN is set for sub infos of type 6, a type
                // that dealRwStructData copied from the parent info.
                boolean isCN = infoBean.isSub()
                        && infoBean.getType() == 6;
                status = StringUtils.answerIsOkRwKeyword(infoBean.getExamAnswer(),
                                                         infoBean.getKeyword(),true,
                                                         false,isCN);
                if(status == 1){
                    real_score = (StringUtils.parseFloat(infoBean.getPoint() / 2.0f + "",
                                                         2));
                }else if(status == 2){
                    real_score = infoBean.getPoint();
                }
            }
        }
        return real_score;
    }

    /**
     * 将answerList转换为Json字符串
     * @param mList
     * @return
     */
    public static String parseStringList2JsonStr(List<String> mList){
        // A null or empty list becomes a single empty value, [{"value":""}], so at least one
        // element is written.
        String answerStr;
        if (mList == null || mList.size() == 0) {
            answerStr = "[{\"value\":\"\"}]";
        } else {
            StringBuffer buffer = new StringBuffer("[");
            for (String s : mList) {
                String answerItemStr = s;
                if (TextUtils.isEmpty(answerItemStr)) {
                    answerItemStr = "";
                }
                // Double quotes are escaped as \" so each item stays inside its JSON string: items
                // a and b"c give [{"value":"a"},{"value":"b\"c"}]. Null or empty items are written
                // as empty values.
                answerItemStr = answerItemStr.replaceAll(
                        "\"", "\\\\\"");
                buffer.append("{\"value\":" + "\"" + answerItemStr
                                      + "\"},");
            }
            // The trailing comma after the last object is overwritten with the closing bracket.
            // The list is non-empty in this branch, so there is always a comma to replace.
            buffer.setCharAt(buffer.length() - 1, ']');
            answerStr = buffer.toString();
        }
        return answerStr;
    }

    /**
     * 还原Composition时间
     * @param structRes
     * @param client_time 时间戳
     */
    public static void resetStructResCompositonTime(HomeworkStructRes structRes,String client_time){
        // Stamps every composition info with client_time unconditionally. The compositions then
        // count as synced for getRwCommitCompositionDetailList and, when they have an answer, for
        // isRwHasCommitComposition.
        if(structRes != null){
            for(WorkCombinationBean combinationBean : structRes.getComposition()){
                for(WorkQuestionBean workQuestionBean : combinationBean.getQuestion()){
                    for(WorkInfoBean infoBean : workQuestionBean.getInfo()){
                        infoBean.setCommitTime(client_time);
                    }
                }
            }
        }
    }

    /**
     * 还原提交过的数据 时间
     * @param structRes
     * @param client_time
     * @param isAllCommit 是否为提交了所有内容
     */
    public static void resetHomeworkStructResTime(HomeworkStructRes structRes,String client_time,
                                                  boolean isAllCommit){
        // Overload that applies to every combination.
        resetHomeworkStructResTime(structRes,client_time,isAllCommit,"");
    }

    /**
     * 还原提交过的数据 时间
     * @param structRes
     * @param client_time
     * @param isAllCommit
     * @param combinationId 指定还原时间的整套内容ID
     */
    public static void resetHomeworkStructResTime(HomeworkStructRes structRes,String client_time,
            boolean isAllCommit, String combinationId){
        // Selects the same leaves as getRwCommitDetailList, the subs when present and else the
        // info, under the same combination filter. Run it only after the commit list is built,
        // because it rewrites the commit times that decide what gets sent. Compositions are not
        // touched here.
        if(structRes == null){
            return;
        }
        for(WorkCombinationBean workCombinationBean : structRes.getCombination()){
            //如果是指定整理所有数据则跳过其它整套内容
            if (!StringUtils.strEmpty(combinationId)
                    && !StringUtils.equals2Str(combinationId, workCombinationBean.getId())) {
                continue;
            }
            for(WorkQuestionBean workQuestionBean : workCombinationBean.getQuestion()){
                for(WorkInfoBean infoBean : workQuestionBean.getInfo()){
                    List<WorkInfoBean> sub_question_info = infoBean
                            .getSub_question_info();
                    if(sub_question_info.size() > 0){
                        for(WorkInfoBean subInfoBean : sub_question_info){
                            resetResTime(subInfoBean,client_time,isAllCommit);
                        }
                    }else{
                        resetResTime(infoBean,client_time,isAllCommit);
                    }
                }
            }
        }
    }

    /**
     * 设置 随堂作业 题目的提交时间 客户端时间
     * @param infoBean
     * @param client_time
     * @param isAllCommit
     */
    public static void resetResTime(WorkInfoBean infoBean,String client_time,
                                    boolean isAllCommit){
        // isAllCommit fills only missing times, so already synced leaves keep their older time,
        // and leaves with an empty answer get one too. Otherwise a new answer gets client_time and
        // a cleared answer loses its time. Afterwards commit time and answer are both set or both
        // empty, and checkCommitInfoBean in change mode would send nothing.
        if(infoBean != null){
            //整理提交所有细节
            if(isAllCommit){
                if(StringUtils.strEmpty(infoBean.getCommitTime())){
                    infoBean.setCommitTime(client_time);
                }
            }else{
                //填入 新值 更新客户端时间戳
                if(StringUtils.strEmpty(infoBean.getCommitTime())
                        && !StringUtils.strEmpty(infoBean.getExamAnswer())){
                    infoBean.setCommitTime(client_time);
                }else if(!StringUtils.strEmpty(infoBean.getCommitTime())
                        && StringUtils.strEmpty(infoBean.getExamAnswer())){
                    //删空 清空 客户端时间戳
                    infoBean.setCommitTime("");
                }
            }
        }
    }

    /**
     * 获取随堂作业 当前完成进度
     * @param homeworkStructRes
     * @return
     */
    public static int getRwCurrentComplete(HomeworkStructRes homeworkStructRes){
        // Progress percent over all slots. Combination leaves are counted with
        // getCombinationInfoSize and getCombinationFinishedSize, and each composition adds one
        // slot. Example: 10 leaves with 3 answered plus one answered composition gives 100 × 4 /
        // 11 ≈ 36.4, which goes through StringUtils.parseInt5 before the int cast.
        int complete = 0;
        float totalNum = 0;
        float currentNum = 0;

        if(homeworkStructRes != null && !homeworkStructRes.isCombinationEmpty()){
            for(WorkCombinationBean workCombinationBean : homeworkStructRes.getCombination()){
                totalNum = totalNum + getCombinationInfoSize(workCombinationBean);
                currentNum = currentNum + getCombinationFinishedSize(workCombinationBean);
            }
            for(WorkCombinationBean combinationBean : homeworkStructRes.getComposition()){
                //Composition 一套只有一个 最多
                totalNum = totalNum + 1;
                // A composition without the expected question or info makes get(0) throw. It then
                // counts in the total but not as answered.
                try {
                    if(!StringUtils.strEmpty(combinationBean.getQuestion().get(0).getInfo().get(0)
                                                     .getExamAnswer())){
                        //Composition 已作答
                        currentNum = currentNum + 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Zero slots, which includes a null or empty structure, returns 0 instead of dividing by
        // zero.
        if (totalNum != 0) {
            complete = (int) StringUtils
                    .parseInt5(100.0f * (currentNum / totalNum));
        }

        return complete;
    }

    /**
     * 获取已完成的combination 的子内容大小
     * @param combinationBean
     * @return
     */
    public static int getCombinationFinishedSize(WorkCombinationBean combinationBean){
        // Counts leaves with a non-empty answer under the same leaf rule as getQuestionInfoSize.
        // For the same bean the result is never greater than getCombinationInfoSize.
        int finishedSize = 0;
        if (combinationBean != null) {
            for (WorkQuestionBean workQuestionBean : combinationBean
                    .getQuestion()) {
                for (WorkInfoBean workInfoBean : workQuestionBean
                        .getInfo()) {
                    List<WorkInfoBean> sub_question_info = workInfoBean
                            .getSub_question_info();
                    if (sub_question_info.size() > 0) {
                        for (WorkInfoBean subInfoBean : sub_question_info) {
                            if (!StringUtils.strEmpty(subInfoBean
                                                              .getExamAnswer())) {
                                finishedSize++;
                            }
                        }
                    } else {
                        if (!StringUtils.strEmpty(workInfoBean
                                                          .getExamAnswer())) {
                            finishedSize++;
                        }
                    }
                }
            }
        }
        return finishedSize;
    }

    /**
     * 设置随堂作业各个套的完成进度
     * @param structRes
     */
    public static void setRwSyncComplete(HomeworkStructRes structRes){
        // Writes each combination's own percent into mComplete; for example, 2 of 5 leaves
        // answered gives 100 × 2 / 5 = 40 before parseInt5. Compositions are left untouched.
        if(structRes != null){
            for(WorkCombinationBean workCombinationBean: structRes.getCombination()){
                float totalNum = getCombinationInfoSize(workCombinationBean);
                float currentNum = getCombinationFinishedSize(workCombinationBean);
                int complete = 0;
                if (totalNum != 0) {
                    complete = (int) StringUtils
                            .parseInt5(100.0f * (currentNum / totalNum));
                }
                workCombinationBean.setmComplete(complete);
            }
        }
    }

    /**
     * 处理Composition score数据
     * @param data
     * @param structRes
     */
    public static void dealCompositionScore(List<CompositionScoreBean> data,HomeworkStructRes structRes){
        // Each composition takes the point and seq_id of the score entry with its id, or 0 and an
        // empty seq_id when there is none. Null or empty data returns before any change, so old
        // scores stay. An exception, such as a composition without a question or info, silently
        // ends the loop, and later compositions keep their old values.
        try {
            //没有数据 以下逻辑不执行
            if(data == null || data.size() == 0){
                return;
            }
            for(WorkCombinationBean workCombinationBean : structRes.getComposition()){
                CompositionScoreBean tempScoreBean = null;
                //一个workCombinationBean 最多只有一个Composition
                WorkInfoBean infoBean = workCombinationBean.getQuestion().get(0)
                        .getInfo().get(0);
                //根据Composition ID查找score
                for(CompositionScoreBean scoreBean : data){
                    if(StringUtils.equals2Str(scoreBean.getComposition_id(),
                            workCombinationBean.getId())){
                        tempScoreBean = scoreBean;
                        break;
                    }
                }
                if(tempScoreBean != null){
                    infoBean.setCurPoint(tempScoreBean.getPoint());
                    workCombinationBean.setSeq_id(tempScoreBean.getSeq_id());
                }else{
                    infoBean.setCurPoint(0);
                    workCombinationBean.setSeq_id("");
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * 处理composition_draft数据，
     * 本地与服务器 composition_draft时间比较，服务器较新时用服务器的，否则用本地的。
     * @param data
     * @param structRes
     */
    public static void dealComposition_draft(List<CompositionDraftBean> data,HomeworkStructRes structRes){
        // With no drafts, every composition's answer, commit time and point are cleared. Otherwise
        // each composition with a draft of the same id keeps whichever is newer: the local commit
        // time, turned into seconds by DateUtils.getRwCommitTimeStamp, or the draft's update_time.
        // Compositions without a draft are left as they are.
        try {
            //没有草稿数据，清空本地作文
            if(data == null || data.size() == 0){
                for(WorkCombinationBean workCombinationBean : structRes.getComposition()){
                    //一个workCombinationBean 最多只有一个Composition
                    WorkInfoBean infoBean = workCombinationBean.getQuestion().get(0)
                            .getInfo().get(0);
                    infoBean.setCommitTime("");
                    infoBean.setExamAnswerList(new ArrayList<String>());
                    infoBean.setCurPoint(0);
                }
                return;
            }
            for(WorkCombinationBean workCombinationBean : structRes.getComposition()){
                CompositionDraftBean tempDraftBean = null;
                //一个workCombinationBean 最多只有一个Composition
                WorkInfoBean infoBean = workCombinationBean.getQuestion().get(0)
                        .getInfo().get(0);
                //根据Composition ID查找草稿数据
                for(CompositionDraftBean draftBean : data){
                    if(StringUtils.equals2Str(draftBean.getComposition_id(),
                            workCombinationBean.getId())){
                        tempDraftBean = draftBean;
                        break;
                    }
                }
                //对比草稿时间，时间最新的
                if(tempDraftBean != null){
                    //练习题时间戳 秒
                    long currentTime = DateUtils.getRwCommitTimeStamp(
                            infoBean.getCommitTime());
                    //服务器草稿时间戳 秒
                    long netTime = tempDraftBean.getUpdate_time();
                    // Only strictly newer server data wins: local 1000 s against a draft at 1200 s
                    // takes the draft, while equal times keep the local text. The draft time is
                    // stored back as a commit-time string from milliseconds, so the composition
                    // then counts as synced.
                    if(currentTime - netTime < 0){
                        //草稿数据覆盖本地预览练习
                        infoBean.setCommitTime(DateUtils.getRwCommitStr(
                                netTime * 1000));
                        // The draft text becomes a one-element answer list. Arrays.asList returns
                        // a fixed-size list.
                        infoBean.setExamAnswerList(
                                Arrays.asList(new String[]{tempDraftBean.getText()}));
                        workCombinationBean.setSeq_id(tempDraftBean.getSeq_id());
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * 处理随堂作业 网络返回的题目细节信息，将网络数据恢复成有时间戳的单条练习数据格式
     * @param data
     * @param homeworkStructRes
     * @param dealLastComplate true 直接使用网络数据 false 使用时间最新的数据
     */
    public static void dealHomeWorkInfoData(List<HomeworkInfoRwScoreItem> data,
                                            HomeworkStructRes homeworkStructRes,boolean dealLastComplate){
        //没有数据默认为空数据
        if(data == null || data.size() == 0){
            // No server items: every answer, commit time and point in the combinations is cleared,
            // whatever dealLastComplate is. Compositions are not touched.
            setStructResEmptyAnswer(homeworkStructRes);
        }else{
            //原始数据
            List<WorkInfoBean> workInfoBeans = new ArrayList<>();
            // Collects leaves with the same rule used elsewhere, the subs if present and else the
            // info, so each leaf can match one server item by combination id, question id and
            // order.
            for(WorkCombinationBean workCombinationBean : homeworkStructRes.getCombination()){
                for(WorkQuestionBean workQuestionBean : workCombinationBean.getQuestion()){
                    for(WorkInfoBean workInfoBean : workQuestionBean.getInfo()){
                        List<WorkInfoBean> sub_question_info = workInfoBean
                                .getSub_question_info();
                        if(sub_question_info.size() > 0){
                            workInfoBeans.addAll(sub_question_info);
                        }else{
                            workInfoBeans.add(workInfoBean);
                        }
                    }
                }
            }
            boolean isHas = false;
            for(WorkInfoBean infoBean : workInfoBeans){
                isHas = checkRwNetInfoBean(infoBean,data,dealLastComplate);

                //如果需要处理最终数据，网络上没有的数据要清空本地的
                if(dealLastComplate && !isHas){
                    // With dealLastComplate, leaves missing from the server list are cleared. In
                    // the other mode they keep their local answers.
                    infoBean.setCommitTime("");
                    infoBean.setExamAnswerList(new ArrayList<String>());
                    infoBean.setCurPoint(0);
                }
            }
        }

    }

    /**
     * 判断时间戳 进行数据调整
     * dealLastComplate true 直接使用网络数据 false 使用时间最新的数据
     * @param workInfoBean
     * @param data
     * @param dealLastComplate false 则需要比较时间戳
     */
    public static boolean checkRwNetInfoBean(WorkInfoBean workInfoBean,
                                             List<HomeworkInfoRwScoreItem> data,
                                             boolean dealLastComplate){
        // Returns true when some server item matches all three of the leaf's ids. Only the first
        // match is used, because every path inside the match ends in a break.
        boolean isHas = false;
        //查找服务器对应条目，三级ID全等才更新本地数据
        for(HomeworkInfoRwScoreItem rwScoreItem : data){
            if(StringUtils.equals2Str(workInfoBean.getmCombinationId(),
                                      rwScoreItem.getCombination_id())
                    && StringUtils.equals2Str(workInfoBean.getmQuestionId(),
                                              rwScoreItem.getQuestion_id())
                    && StringUtils.equals2Str(workInfoBean.getOrder(),
                                              rwScoreItem.getOrder())){
                isHas = true;
                //如果是最终有数据则直接使用网络数据
                if(dealLastComplate){
                    // client_time is in seconds. Multiplying by 1000L gives milliseconds for
                    // getRwCommitStr and does the multiplication in long arithmetic.
                    String commitTime = DateUtils
                            .getRwCommitStr(rwScoreItem.getClient_time() * 1000L);
                    workInfoBean.setCommitTime(commitTime);
                    workInfoBean
                            .setExamAnswerList(
                                    parseRwAnswerStr2List(rwScoreItem.getAnswer()));
                    workInfoBean.setCurPoint(rwScoreItem.getReal_score());
                    break;
                }
                //本地有未提交的新答案 无需进行time比较
                if(StringUtils.strEmpty(workInfoBean.getCommitTime())
                        && !StringUtils.strEmpty(workInfoBean.getExamAnswer())){
                    break;
                }
                //练习题时间戳 秒
                long currentTime = DateUtils.getRwCommitTimeStamp(
                        workInfoBean.getCommitTime());
                //服务器时间戳 秒
                long netTime = rwScoreItem.getClient_time();
                // In merge mode server data replaces the leaf only when it is strictly newer, for
                // example local 500 s against server 600 s. Equal or older server data keeps the
                // local answer, time and point.
                if(currentTime - netTime < 0){
                    workInfoBean.setCommitTime(DateUtils.getRwCommitStr(
                            netTime * 1000));
                    workInfoBean
                            .setExamAnswerList(
                                    parseRwAnswerStr2List(rwScoreItem.getAnswer()));
                    workInfoBean.setCurPoint(rwScoreItem.getReal_score());
                }
                break;
            }
        }
        return isHas;
    }

    /**
     * 解析网络返回的Answer数据 为返回数据
     * @param answer
     */
    public static List<String> parseRwAnswerStr2List(String answer){
        // Expects a JSON array of objects with a "value" string, the format
        // parseStringList2JsonStr writes. Values are trimmed and runs of spaces collapsed, so "  a
        // b " becomes "a b". On a parse error the values read so far are kept and returned.
        List<String> tempData = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(answer);
            int size = jsonArray.length();
            for(int i = 0; i < size; i++){
                JSONObject object = jsonArray.getJSONObject(i);
                String value = object.getString("value");
                if(StringUtils.strEmpty(value)){
                    value = "";
                }
                //去除多余空格 方便空格分词计算
                value = value.trim().replaceAll(" +"," ");
                tempData.add(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tempData;
    }

    /**
     * 将所有细节对应的答案置空
     * @param structRes
     */
    public static void setStructResEmptyAnswer(HomeworkStructRes structRes){
        // Clears the answer list, commit time and point on every info and sub info of the
        // combinations. Compositions are not touched.
        if(structRes != null){
            for(WorkCombinationBean workCombinationBean : structRes.getCombination()){
                for(WorkQuestionBean workQuestionBean : workCombinationBean.getQuestion()){
                    for(WorkInfoBean workInfoBean : workQuestionBean.getInfo()){
                        workInfoBean.setCommitTime("");
                        workInfoBean.setExamAnswerList(new ArrayList<String>());
                        workInfoBean.setCurPoint(0);
                        for(WorkInfoBean subInfoBean : workInfoBean.getSub_question_info()){
                            subInfoBean.setCommitTime("");
                            subInfoBean.setExamAnswerList(new ArrayList<String>());
                            subInfoBean.setCurPoint(0);
                        }
                    }
                }
            }
        }
    }

    /**
     * 处理网络返回的Last_Complete数据
     * @param data 处理目标数据
     * @param structRes 原数据数据
     */
    public static void dealHomeWorkLastData(HomeworkInfoRwRes data,
                                            HomeworkStructRes structRes){
        // A null structure is left alone. Otherwise every combination and composition first loses
        // its score flag and its points, so a null data argument leaves them all unscored.
        if(structRes == null){
            return;
        }
        //默认没有分数，没有总分
        for(WorkCombinationBean workCombinationBean : structRes.getCombination()){
            workCombinationBean.setHasScore(false);
            workCombinationBean.setmCurPoint(0);
        }
        for(WorkCombinationBean workCombinationBean : structRes.getComposition()){
            workCombinationBean.setHasScore(false);
            workCombinationBean.setmCurPoint(0);
        }
        if(data == null){
            return;
        }
        //设置数值
        if(data.getLast_complete() != null){
            // A combination's point is the sum of real_score over all matching last_complete
            // items. Items of 1.5 and 2 give 3.5 and hasScore true; no matching item leaves false
            // and 0.
            for(WorkCombinationBean workCombinationBean : structRes.getCombination()){
                boolean isHasScore = false;
                float curPoint = 0;
                for(HomeworkInfoRwScoreItem rwScoreItem : data
                        .getLast_complete().getScore()){
                    if(StringUtils.equals2Str(workCombinationBean.getId(),
                                              rwScoreItem.getCombination_id())){
                        isHasScore = true;
                        curPoint = curPoint + rwScoreItem.getReal_score();
                    }
                }
                workCombinationBean.setHasScore(isHasScore);
                workCombinationBean.setmCurPoint(curPoint);
            }
        }
        // Composition scores come from the separate composition list, which is read even when
        // last_complete is null; the first match by id is used. A match also sets mComplete to 0
        // and takes seq_id and total_point from the score item.
        for(WorkCombinationBean workCombinationBean : structRes.getComposition()){
            for(RwCompositionScoreItem rwScoreItem : data.getComposition()){
                //如果Composition有分数
                if(StringUtils.equals2Str(workCombinationBean.getId(),
                                          rwScoreItem.getComposition_id())){
                    workCombinationBean.setHasScore(true);
                    workCombinationBean.setmComplete(0);
                    workCombinationBean.setmCurPoint(rwScoreItem.getPoint());
                    workCombinationBean.setSeq_id(rwScoreItem.getSeq_id());
                    workCombinationBean.setTotal_point(rwScoreItem.getTotal_point());
                    break;
                }
            }
        }
    }

    /**
     * 判断 结构化数据 是否 已经全部练习(填写答案)
     * @param homeworkStructRes
     * @param combinationId 指定整套内容ID
     * @return
     */
    public static boolean isAllPraticed(HomeworkStructRes homeworkStructRes,String combinationId){
        // A null structure, or one whose isCombinationEmpty is true, counts as fully answered.
        if(homeworkStructRes == null || homeworkStructRes.isCombinationEmpty()){
            return true;
        }
        boolean isAll = true;
        // Stops at the first empty leaf in any selected combination, using the rule of subs if
        // present, else the info.
        L1: for(WorkCombinationBean workCombinationBean : homeworkStructRes.getCombination()){
            //如果是指定整理所有数据则跳过其它整套内容
            if(!StringUtils.strEmpty(combinationId)
                    && !StringUtils.equals2Str(workCombinationBean.getId(),combinationId)){
                continue;
            }
            for(WorkQuestionBean workQuestionBean : workCombinationBean.getQuestion()){
                for(WorkInfoBean infoBean : workQuestionBean.getInfo()){
                    List<WorkInfoBean> sub_question_info = infoBean.getSub_question_info();
                    if(sub_question_info.size() > 0){
                        for(WorkInfoBean subInfo : sub_question_info){
                            //只要有一个细节为空则指定区域练习不完整
                            if(StringUtils.strEmpty(subInfo.getExamAnswer())){
                                isAll = false;
                                break L1;
                            }
                        }
                    }else{
                        if(StringUtils.strEmpty(infoBean.getExamAnswer())){
                            isAll = false;
                            break L1;
                        }
                    }
                }
            }
        }
        //如果是全部检查
        if(isAll && StringUtils.strEmpty(combinationId)){
            // Compositions count only for a whole-structure check. The break here leaves only the
            // info loop, but isAll is already false and stays false.
            for(WorkCombinationBean workCombinationBean : homeworkStructRes.getComposition()){
                for(WorkQuestionBean workQuestionBean : workCombinationBean.getQuestion()){
                    for(WorkInfoBean infoBean : workQuestionBean.getInfo()){
                        if(StringUtils.strEmpty(infoBean.getExamAnswer())){
                            isAll = false;
                            break;
                        }
                    }
                }
            }
        }
        return isAll;
    }


    /**
     * 判断是否有细节的答案被修改过但未提交
     * @param mHomeworkStructRes
     * @return true  已有答题数据
     *         false 完全没有答题
     */
    public static boolean isRwHasCommitAnswer(HomeworkStructRes mHomeworkStructRes){
        // A leaf counts as changed when exactly one of commit time and answer is empty: a new
        // unsent answer, or a synced answer that was cleared. These are the same states
        // checkCommitInfoBean sends outside a full commit. Leaves that are answered and synced, or
        // never answered, do not count.
        if(mHomeworkStructRes == null || mHomeworkStructRes.isCombinationEmpty()){
            return false;
        }
        boolean isHas = false;
        L1: for(WorkCombinationBean workCombinationBean :
                mHomeworkStructRes.getCombination()){
            for(WorkQuestionBean workQuestionBean :
                    workCombinationBean.getQuestion()){
                for(WorkInfoBean infoBean : workQuestionBean.getInfo()){
                    List<WorkInfoBean> sub_question_info = infoBean.getSub_question_info();
                    if(sub_question_info.size() > 0){
                        for(WorkInfoBean subInfoBean : sub_question_info){
                            //有一个细节 答案修改过 说明已有答题数据，可以提交
                            if((!StringUtils.strEmpty(subInfoBean.getCommitTime())
                                    && StringUtils.strEmpty(subInfoBean.getExamAnswer()))
                                    || (StringUtils.strEmpty(subInfoBean.getCommitTime())
                                    && !StringUtils.strEmpty(subInfoBean.getExamAnswer()))){
                                isHas = true;
                                break L1;
                            }
                        }
                    }else{
                        //有一个细节 答案修改过 说明已有答题数据，可以提交
                        if((!StringUtils.strEmpty(infoBean.getCommitTime())
                                && StringUtils.strEmpty(infoBean.getExamAnswer()))
                                || (StringUtils.strEmpty(infoBean.getCommitTime())
                                && !StringUtils.strEmpty(infoBean.getExamAnswer()))){
                            isHas = true;
                            break L1;
                        }
                    }
                }
            }
        }
        return isHas;
    }

    /**
     * 判断是否有作文的答案被修改过但未提交
     * @param structRes
     * @return true  已有答题数据
     *         false 完全没有答题
     */
    public static boolean isRwHasCommitComposition(HomeworkStructRes structRes, String combinationId){
        // Compositions are checked only for a whole-structure operation, so any non-empty
        // combinationId returns false. The changed-state rule is the same as in
        // isRwHasCommitAnswer.
        if(structRes == null || structRes.isCombinationEmpty()){
            return false;
        }
        boolean isHas = false;
        //全部整理时为空，指定整理时为不为空
        if (!StringUtils.strEmpty(combinationId)) {
            return false;
        }
        L1:
        //Composition 细节
        for (WorkCombinationBean combinationBean : structRes
                .getComposition()) {
            for (WorkQuestionBean questionBean : combinationBean
                    .getQuestion()) {
                for (WorkInfoBean infoBean : questionBean
                        .getInfo()) {
                    //有一个细节 答案修改过 说明已有答题数据，可以提交
                    if ((!StringUtils.strEmpty(infoBean.getCommitTime())
                            && StringUtils.strEmpty(infoBean
                                                            .getExamAnswer()))
                            || (StringUtils.strEmpty(infoBean.getCommitTime())
                            && !StringUtils.strEmpty(infoBean
                                                             .getExamAnswer()))) {
                        isHas = true;
                        break L1;
                    }
                }
            }
        }
        return isHas;
    }

    /**
     * 解析外网自动整理算法接口返回数据
     * @param jsonAnswer
     * @return
     */
    public static List<List<RwWebAnswerBean>> parseRwWebAnswerStr(String jsonAnswer){
        // Accepts either an array of answer objects or an array of arrays of them, and returns a
        // list of lists. The flat form gives one inner list, and the nested form gives one inner
        // list per inner array.
        List<List<RwWebAnswerBean>> mData = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(jsonAnswer);

            //1 一维数组 2 二维数组
            int jsonType = 1;
            int size = jsonArray.length();
            // The loop keeps the type of the last element, so that element decides the form. An
            // empty array stays type 1 and yields one empty inner list.
            for(int i = 0; i < size; i++){
                if(jsonArray.get(i) instanceof JSONObject){
                    jsonType = 1;
                }else if(jsonArray.get(i) instanceof JSONArray){
                    jsonType = 2;
                }
            }

            if(jsonType == 1){
                List<RwWebAnswerBean> mTempData = new ArrayList<>();
                size = jsonArray.length();
                for(int i = 0; i < size; i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    RwWebAnswerBean webAnswerBean = parseRwWebAnswerBean(jsonObject);
                    mTempData.add(webAnswerBean);
                }
                mData.add(mTempData);
            }else if(jsonType == 2){
                int length = jsonArray.length();
                for(int i = 0; i < length; i++){
                    JSONArray innerArray = jsonArray.getJSONArray(i);
                    List<RwWebAnswerBean> mTempData = new ArrayList<>();
                    int innerSize = innerArray.length();
                    for(int k = 0; k < innerSize; k++){
                        JSONObject jsonObject = innerArray.getJSONObject(k);
                        RwWebAnswerBean webAnswerBean = parseRwWebAnswerBean(jsonObject);
                        mTempData.add(webAnswerBean);
                    }
                    mData.add(mTempData);
                }
            }
        } catch (Exception e) {
            // A parse error discards everything, so the result is either complete or empty.
            mData.clear();
        }
        return mData;
    }

    /**
     * 解析外网自动整理算法接口返回 RwWebAnswerBean 数据
     * @param jsonObject
     * @return
     * @throws JSONException
     */
    public static RwWebAnswerBean parseRwWebAnswerBean(JSONObject jsonObject) throws JSONException{
        // Reads "order" and a "value" array of objects that each hold their own "value" string.
        // Missing keys throw JSONException to the caller. Values are cleaned the same way as in
        // parseRwAnswerStr2List.
        RwWebAnswerBean webAnswerBean = new RwWebAnswerBean();
        String order = jsonObject.getString("order");
        JSONArray valueArray = jsonObject.getJSONArray("value");
        List<String> tempData = new ArrayList<>();
        int valueSize = valueArray.length();
        for(int j = 0;j < valueSize;j++){
            JSONObject object = valueArray.getJSONObject(j);
            String value = object.getString("value");
            if(StringUtils.strEmpty(value)){
                value = "";
            }
            //去除多余空格 方便空格分词计算
            value = value.trim().replaceAll(" +"," ");
            tempData.add(value);
        }
        webAnswerBean.setmOrder(order);
        webAnswerBean.setmWebAnswer(tempData);
        return webAnswerBean;
    }

    /**
     * 将字符串list中的字符串用空格串到一起
     * @param mData
     * @return
     */
    public static String parseList2Str(List<String> mData){
        // Joins entries with single spaces without skipping empty ones, so ["a", "", "b"] gives "a
        // b" with two spaces. When every entry is empty the result is "" rather than a run of
        // spaces.
        String result = "";
        if(mData == null || mData.size() == 0){
            return result;
        }
        boolean isHasAnswer = false;
        StringBuffer buffer = new StringBuffer("");
        int size = mData.size();
        for(int i = 0;i < size;i++){
            String str = mData.get(i);
            if(!StringUtils.strEmpty(str)){
                isHasAnswer = true;
            }
            // The last element gets no trailing space; size == 1 is already covered by i == size -
            // 1.
            if(size == 1 || i == (size - 1)){
                buffer.append(str);
            }else{
                buffer.append(str + " ");
            }
        }
        if(!isHasAnswer){
            return result;
        }else{
            result = buffer.toString();
        }
        return result;
    }

    /**
     * 获取 单条题目 Json 数据 Question  单题时
     * @param questionBean
     * @return
     * Json : "question": {
     * "type": 1,
     * "id": 10107,
     * "name": "",
     * "content": "",
     * "module_name": "",
     * "info": [...]
     * }
     */
    public static String getQuestionJsonStr(WorkQuestionBean questionBean){
        // Builds the JSON by string concatenation. Text fields go through replaceSpecCharacter,
        // type is written as a bare number, and id is quoted without escaping.
        if(questionBean == null){
            return "{}";
        }else{
            String questionStr = "{\"type\":" + questionBean.getType()
                    + ",\"id\":" + "\"" + questionBean.getId() + "\""
                    + ",\"name\":" + "\"" + replaceSpecCharacter(questionBean.getName()) + "\""
                    + ",\"content\":" + "\"" + replaceSpecCharacter(questionBean.getContent()) + "\""
                    + ",\"module_name\":" + "\"" + replaceSpecCharacter(questionBean.getModule_name()) + "\""
                    + ",\"info\":" + getInfoDataJsonStr(questionBean.getInfo())
                    + "}";
            return questionStr;
        }
    }

    /**
     * 获取 单条题目 Json 数据 info
     * @param infoData
     * @return
     * Json : "info": [{
     * "type": 1,
     * "analysis": "", "content": "", "translate": "", "keyword": "", "answer": "1",
     * "order": "0", "tag": [], "choose": [], "sub_question_info": []
     * },{
     * "type": 2,
     * "analysis": "", "content": "", "translate": "", "keyword": "", "answer": "1",
     * "order": "1", "tag": [], "choose": [], "sub_question_info": [{小题},{小题}]
     * }]
     */
    public static String getInfoDataJsonStr(List<WorkInfoBean> infoData){
        // Same pattern as the other list builders here: append each item followed by a comma, then
        // overwrite the last comma with ]. Null or empty gives [].
        String infoStr = "[]";
        if(infoData != null && infoData.size() > 0){
            StringBuffer buffer = new StringBuffer("[");
            for(WorkInfoBean infoBean : infoData){
                String itemJsonStr = getInfoJsonStr(infoBean);
                buffer.append(itemJsonStr + ",");
            }
            buffer.setCharAt(buffer.length() - 1,']');
            infoStr = buffer.toString();
        }
        return infoStr;
    }

    /**
     * 获取 单条题目 Json 数据 info，一条数据
     * @param infoBean
     * @return
     * {
     * "type": 1,
     * "analysis": "", "content": "", "translate": "", "keyword": "", "answer": "1",
     * "order": "0", "tag": [], "choose": [], "sub_question_info": []
     * }
     */
    public static String getInfoJsonStr(WorkInfoBean infoBean){
        if(infoBean == null){
            return "{}";
        }else{
            // Full info form. Sub infos are written by getSubInfoStr, which leaves out type and
            // sub_question_info, so nesting stops at one level.
            String infoStr = "{" +
                    "\"type\":" + infoBean.getType()
                    + ",\"analysis\":" + "\"" + replaceSpecCharacter(infoBean.getAnalysis()) + "\""
                    + ",\"content\":" + "\"" + replaceSpecCharacter(infoBean.getContent()) + "\""
                    + ",\"translate\":" + "\"" + replaceSpecCharacter(infoBean.getTranslate()) + "\""
                    + ",\"keyword\":" + "\"" + replaceSpecCharacter(infoBean.getKeyword()) + "\""
                    + ",\"answer\":" + "\"" + replaceSpecCharacter(infoBean.getAnswer()) + "\""
                    + ",\"order\":" + "\"" + infoBean.getOrder() + "\""
                    + ",\"tag\":" + getInfoTagJsonStr(infoBean.getTag())
                    + ",\"choose\":" + getInfoChooseJsonStr(infoBean.getChoose())
                    + ",\"sub_question_info\":" + getSubQuestionInfoStr(infoBean.getSub_question_info())
                    + "}";
            return infoStr;
        }
    }

    /**
     * 获取 单条题目 Json 数据 Info中 tag
     * @param tag
     * @return
     */
    public static String getInfoTagJsonStr(List<List<String>> tag){
        // tag is a list of string lists: [["a","b"], null] gives [["a","b"],[]], with a null or
        // empty inner list written as [].
        String tagStr = "[]";
        if(tag != null && tag.size() > 0){
            StringBuffer buffer = new StringBuffer("[");
            for(List<String> tagItem : tag){
                if(tagItem != null && tagItem.size() > 0){
                    buffer.append("[");
                    for(String str : tagItem){
                        buffer.append("\"" + replaceSpecCharacter(str) + "\",");
                    }
                    // Closes the inner array over its trailing comma, then adds the comma that
                    // separates it from the next tag group.
                    buffer.setCharAt(buffer.length() - 1,']');
                    buffer.append(",");
                }else{
                    buffer.append("[],");
                }
            }
            buffer.setCharAt(buffer.length() - 1,']');
            tagStr = buffer.toString();
        }
        return tagStr;
    }

    /**
     * 获取 单条题目 Json 数据 info中 choose
     * @param choose
     * @return
     */
    public static String getInfoChooseJsonStr(List<WorkChooseBean> choose){
        String chooseStr = "[]";
        if(choose != null && choose.size() > 0){
            StringBuffer buffer = new StringBuffer("[");
            for(WorkChooseBean workChooseBean : choose){
                // Each choice becomes {"value":...,"option":...}, with both fields escaped.
                String chooseItemStr = "{"
                        + "\"value\":" + "\"" + replaceSpecCharacter(workChooseBean.getValue()) + "\""
                        + ",\"option\":" + "\"" + replaceSpecCharacter(workChooseBean.getOption()) + "\""
                        + "},";
                buffer.append(chooseItemStr);
            }
            buffer.setCharAt(buffer.length() - 1,']');
            chooseStr = buffer.toString();
        }
        return chooseStr;
    }

    /**
     * 获取 单条题目 Json 数据 info中 sub_question_info
     * @param sub_question_info
     * @return
     */
    public static String getSubQuestionInfoStr(List<WorkInfoBean> sub_question_info){
        String subQuestionInfo = "[]";
        if(sub_question_info != null && sub_question_info.size() > 0){
            StringBuffer buffer = new StringBuffer("[");
            for(WorkInfoBean subInfoBean : sub_question_info){
                String subInfoStr = getSubInfoStr(subInfoBean);
                buffer.append(subInfoStr + ",");
            }
            buffer.setCharAt(buffer.length() - 1,']');
            subQuestionInfo = buffer.toString();
        }
        return subQuestionInfo;
    }

    /**
     * 获取 单条题目 Json 数据 sub info
     * @param subInfoBean
     * @return
     */
    public static String getSubInfoStr(WorkInfoBean subInfoBean){
        if(subInfoBean == null){
            return "{}";
        }else{
            String subInfoStr = "{"
                    + "\"analysis\":" + "\"" + replaceSpecCharacter(subInfoBean.getAnalysis()) + "\""
                    + ",\"content\":" + "\"" + replaceSpecCharacter(subInfoBean.getContent()) + "\""
                    + ",\"translate\":" + "\"" + replaceSpecCharacter(subInfoBean.getTranslate()) + "\""
                    + ",\"keyword\":" + "\"" + replaceSpecCharacter(subInfoBean.getKeyword()) + "\""
                    + ",\"answer\":" + "\"" + replaceSpecCharacter(subInfoBean.getAnswer()) + "\""
                    + ",\"order\":" + "\"" + subInfoBean.getOrder() + "\""
                    + ",\"tag\":" + getInfoTagJsonStr(subInfoBean.getTag())
                    + ",\"choose\":" + getInfoChooseJsonStr(subInfoBean.getChoose())
                    + "}";
            return subInfoStr;
        }
    }

    /**
     * 获取 单条题目（一套内容或整套空题型）答案Json数据 MainPanelWebView
     * @param questionBean 当前主面板数据
     * @return
     */
    public static String getRwExamMainPanelAnswerJsonStr(WorkQuestionBean questionBean){
        // The first info decides the shape. If it has subs, the result is an array of answer
        // arrays, one per info, and an info without subs contributes []. Otherwise the result is
        // one flat array. Example: two infos with subs answered "a","b" and "c" give
        // [["a","b"],["c"]].
        String answerStr = null;
        if(questionBean != null) {
            if(questionBean.getInfo().size() == 0){
                answerStr = "[]";
            }else{
                List<WorkInfoBean> info = questionBean.getInfo();
                boolean isSubInfo = false;
                if (info.get(0).getSub_question_info().size() > 0) {
                    isSubInfo = true;
                }
                if (isSubInfo) {
                    //两套内容
                    StringBuffer buffer = new StringBuffer("[");
                    for(WorkInfoBean infoBean : info) {
                        buffer.append(getRwInfoAnswerJsonStr(
                                infoBean.getSub_question_info()) + ",");
                    }
                    buffer.setCharAt(buffer.length() - 1, ']');
                    answerStr = buffer.toString();
                } else {
                    //一套内容
                    answerStr = getRwInfoAnswerJsonStr(info);
                }
            }
        }else{
            answerStr = "[]";
        }
        return answerStr;
    }

    /**
     * 获取阅读理解 小篇章 换页题目细节 SPanelAnswerWebView 答案 Json数据
     * @param questionBean
     * @return
     */
    public static String getRwAnsMpTaskReadJsonStr(WorkQuestionBean questionBean){
        // One array per info: the score objects of its subs from getRwAnsSpTaskReadJsonStr, or []
        // for an info without subs. A null question or one with no infos gives [].
        String taskJsonStr = "";
        if(questionBean != null && questionBean.getInfo().size() != 0){
            StringBuffer buffer = new StringBuffer("[");
            for(WorkInfoBean infoBean : questionBean.getInfo()){
                List<WorkInfoBean> sub_question_info = infoBean.getSub_question_info();
                if(sub_question_info.size() > 0){
                    StringBuffer tempBuffer = new StringBuffer("[");
                    for(WorkInfoBean subInfoBean : sub_question_info) {
                        tempBuffer.append(getRwAnsSpTaskReadJsonStr(subInfoBean) + ",");
                    }
                    tempBuffer.setCharAt(tempBuffer.length() - 1, ']');
                    buffer.append(tempBuffer.toString() + ",");
                }else{
                    buffer.append("[],");
                }
            }
            buffer.setCharAt(buffer.length() - 1, ']');
            taskJsonStr = buffer.toString();
        }else{
            taskJsonStr = "[]";
        }
        return taskJsonStr;
    }

    /**
     * 获取 随堂作业单条 小篇章 结构化数据 细节的打分反馈 Json 数据
     * params : {
     * score (得分) : 1.0,
     * totalScore (满分) : 1.0,
     * userAns (用户提交答案) : [A]
     * }
     * @param infoBean
     * @return
     */
    public static String getRwAnsSpTaskReadJsonStr(WorkInfoBean infoBean){
        // A null bean gives {"score":0.0,"totalScore":1.0,"userAns":[]}. Otherwise the point and
        // current point come from the bean, and each answer in the list is escaped and quoted, for
        // example {"score":1.0,"totalScore":2.0,"userAns":["A"]}.
        float score = 0;
        float totalScore = 1;
        String userAns = "[]";
        if (infoBean != null) {
            totalScore = infoBean.getPoint();
            score = infoBean.getCurPoint();
            if (infoBean.getExamAnswerList().size() >= 1) {
                StringBuffer bufferAns = new StringBuffer("[");
                for(String s : infoBean.getExamAnswerList()) {
                    bufferAns.append("\"" + replaceSpecCharacter(s) + "\",");
                }
                bufferAns.setCharAt(bufferAns.length() - 1, ']');
                userAns = bufferAns.toString();
            }
        }
        String params = "{\"score\":" + score + ",\"totalScore\":" + totalScore +
                ",\"userAns\":" + userAns + "}";
        return params;
    }

    /**
     * 获取 单条题目 或者 单条题目细节 的 答案 Json 数据
     * @param infoData
     * @return
     */
    public static String getRwInfoAnswerJsonStr(List<WorkInfoBean> infoData){
        // A single info holding more than one answer lists each of its answers; otherwise each
        // info contributes its examAnswer. So two infos give ["x","y"], and one info holding
        // answers a and b gives ["a","b"]. An empty list gives [].
        String answerStr = null;
        if(infoData.size() == 0){
            answerStr = "[]";
        }else {
            StringBuffer buffer = new StringBuffer("[");
            //如果为只有一条的细节但是有多个答案的处理
            if (infoData.size() == 1 && infoData.get(0).getExamAnswerList()
                    .size() > 1) {
                for (String s : infoData.get(0)
                        .getExamAnswerList()) {
                    buffer.append("\"" + replaceSpecCharacter(s) + "\",");
                }
            } else {
                //多条细节处理
                for (WorkInfoBean infoBean : infoData) {
                    buffer.append("\"" + replaceSpecCharacter(infoBean.getExamAnswer()) + "\",");
                }
            }
            buffer.setCharAt(buffer.length() - 1, ']');
            answerStr = buffer.toString();
        }
        return answerStr;
    }

    /**
     * 获取 单条题目 或者 单条题目细节 的 答案 Json 数据
     * @param infoBean
     * @return
     */
    public static String getRwInfoAnswerJsonStr(WorkInfoBean infoBean){
        // Single-bean form, always one element; a null bean gives [""].
        String answerStr = null;
        if(infoBean == null){
            answerStr = "[\"\"]";
        }else{
            String tempStr = infoBean.getExamAnswer();
            answerStr = "[\"" + replaceSpecCharacter(tempStr) + "\"]";
        }
        return answerStr;
    }

    /**
     * 获取 单条题目 Json 数据 第一个Info
     * @param questionBean
     * @return
     */
    public static String getRwQuestionFirstInfoJsonStr(WorkQuestionBean questionBean){
        String infoStr = "{}";
        if(questionBean != null && questionBean.getInfo() != null &&
                questionBean.getInfo().size() > 0){
            infoStr = getInfoJsonStr(questionBean.getInfo().get(0));
        }
        return infoStr;
    }

    /**
     * 防止字符串中有回车或者双引号等特殊字符串，先进行特殊字符串替换
     * @param tempStr
     * @return
     */
    public static String replaceSpecCharacter(String tempStr){
        // Delegates to StringUtils, so every JSON builder in this class shares one escaping rule.
        return StringUtils.replaceSpecCharacter(tempStr);
    }

    /**
     * 将指定的内容结构化数据转换为 List 数据结构
     * @param mHomeworkStructRes
     * @param combinationId 整套内容ID，如果为空，默认为整个结构化数据
     *                        如果不为空，则返回指定的整套内容的结构化数据
     * @return
     */
    public static List<WorkQuestionBean> parseStruct2List(HomeworkStructRes mHomeworkStructRes,
                                                          String combinationId){
        // An empty combinationId flattens every combination's questions, followed by each
        // composition's synthetic question, in structure order. A given id returns only the first
        // matching combination's questions and never a composition; an unknown id gives an empty
        // list.
        List<WorkQuestionBean> mTempData = new ArrayList<>();
        if(mHomeworkStructRes != null){
            if(StringUtils.strEmpty(combinationId)){
                for(WorkCombinationBean workCombinationBean :
                        mHomeworkStructRes.getCombination()){
                    mTempData.addAll(workCombinationBean.getQuestion());
                }
                //Composition 转换为 List 添加到数据中
                for(WorkCombinationBean workCombinationBean :
                        mHomeworkStructRes.getComposition()){
                    mTempData.addAll(workCombinationBean.getQuestion());
                }
            }else{
                for(WorkCombinationBean workCombinationBean :
                        mHomeworkStructRes.getCombination()){
                    if(StringUtils.equals2Str(workCombinationBean.getId(),combinationId)){
                        mTempData.addAll(workCombinationBean.getQuestion());
                        break;
                    }
                }
            }
        }
        return mTempData;
    }

    /**
     * 将指定的内容结构化数据转换为 PartList 数据结构，每一部分为一套内容，保持原始结构
     * @param mHomeworkStructRes
     * @param combinationId 整套内容ID，如果为空，默认为整个结构化数据
     *                        如果不为空，则返回指定的整套内容的结构化数据
     * @return
     */
    public static List<List<WorkQuestionBean>> parseStruct2PartList(HomeworkStructRes mHomeworkStructRes,
                                                                    String combinationId){
        // Same selection as parseStruct2List, but keeps one inner list per combination or
        // composition instead of flattening.
        List<List<WorkQuestionBean>> mTempData = new ArrayList<>();
        if(mHomeworkStructRes != null){
            if(StringUtils.strEmpty(combinationId)){
                for(WorkCombinationBean workCombinationBean :
                        mHomeworkStructRes.getCombination()){
                    mTempData.add(workCombinationBean.getQuestion());
                }
                //Composition 转换为 List 添加到数据中
                for(WorkCombinationBean workCombinationBean :
                        mHomeworkStructRes.getComposition()){
                    mTempData.add(workCombinationBean.getQuestion());
                }
            }else{
                for(WorkCombinationBean workCombinationBean :
                        mHomeworkStructRes.getCombination()){
                    if(StringUtils.equals2Str(workCombinationBean.getId(),combinationId)){
                        mTempData.add(workCombinationBean.getQuestion());
                        break;
                    }
                }
            }
        }
        return mTempData;
    }

    /**
     * 设置自动整理算法结构化数据为内存
     * @param rwWebData
     * @param questionBean
     * @return true 整套内容有数据被修改过
     *          false 整套内容没有被修改过
     */
    public static boolean setRwWebAnswer(List<List<RwWebAnswerBean>> rwWebData, WorkQuestionBean questionBean){
        // Only question types 1 to 11 with infos and non-empty web data are processed. Each web
        // answer is matched by order against an info, then against its subs. The result is true if
        // any matched bean changed.
        if(questionBean == null || !(questionBean.getType() >= 1 && questionBean.getType() <= 11) ||
                rwWebData == null || rwWebData.size() == 0 || questionBean.getInfo().size() == 0){
            return false;
        }
        boolean result = false;
        for(List<RwWebAnswerBean> rwItemData : rwWebData){
            L1: for(RwWebAnswerBean rwWebAnswerBean : rwItemData){
                for(WorkInfoBean infoBean : questionBean.getInfo()){
                    // A match on the info itself ends the search for this web answer through
                    // break. A match on a sub jumps to the next web answer through continue L1. An
                    // info that does not match falls through to its subs, then to the next info.
                    if(StringUtils.equals2Str(rwWebAnswerBean.getmOrder(),infoBean.getOrder())){
                        if(checkInfoWebAnswer(infoBean,rwWebAnswerBean.getmWebAnswer())){
                            result = true;
                        }
                        break;
                    }else{
                        for(WorkInfoBean subInfoBean : infoBean.getSub_question_info()){
                            if(StringUtils.equals2Str(rwWebAnswerBean.getmOrder(),subInfoBean.getOrder())){
                                if(checkInfoWebAnswer(subInfoBean,rwWebAnswerBean.getmWebAnswer())){
                                    result = true;
                                }
                                continue L1;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * infoBean checkInfoWebAnswer
     * @param infoBean
     * @param webAnswerData
     * @return 是否有变化
     */
    public static boolean checkInfoWebAnswer(WorkInfoBean infoBean, List<String> webAnswerData){
        // Compares the space-joined web answer with the bean's current examAnswer. On a change the
        // answer list is replaced. A synced leaf that receives a non-empty answer loses its commit
        // time and becomes a new answer; one that receives an empty answer keeps its time and
        // reads as cleared. checkCommitInfoBean picks up both states.
        String webTempAnswer = parseList2Str(webAnswerData);
        String oldAnswer = infoBean.getExamAnswer();
        boolean result = false;
        if(!TextUtils.equals(oldAnswer,webTempAnswer)){
            //不为一致有变化
            result = true;
            //新旧数值不同，原时间戳与新答案都不为空则要将时间戳置空
            if(!StringUtils.strEmpty(infoBean.getCommitTime())
                    && !StringUtils.strEmpty(webTempAnswer)){
                infoBean.setCommitTime("");
            }
            infoBean.setExamAnswerList(webAnswerData);
        }
        return result;
    }

    /**
     * 随堂作业 小篇章 下WebView接口调用传参使用
     * @param questionBean
     * @return List<WorkInfoBean> info
     */
    public static List<WorkInfoBean> getRwExamSpData(WorkQuestionBean questionBean){
        // Flattens a question into sub-panel items. An info without subs is included as it is; an
        // info with subs contributes its subs only when its type passes isShowSubPanelExam(true,
        // ...), that is 1, 2 or 8, and other subs are left out.
        List<WorkInfoBean> info = new ArrayList<>();
        for (WorkInfoBean infoBean : questionBean.getInfo()) {
            List<WorkInfoBean> sub_question_info = infoBean.getSub_question_info();
            if (sub_question_info.size() > 0) {
                boolean isInclude = isShowSubPanelExam(true,
                        infoBean.getType());
                if (isInclude) {
                    info.addAll(sub_question_info);
                }
            } else {
                info.add(infoBean);
            }
        }
        return info;
    }

    /**
     * 随堂作业 答案配置小篇章 下WebView接口调用传参使用
     * @param questionBean
     * @return List<WorkInfoBean> info
     */
    public static List<WorkInfoBean> getRwAnswerSpData(WorkQuestionBean questionBean){
        // Same as getRwExamSpData, but filtered by isShowSubPanelAnswer(true, ...): types 1, 2, 3,
        // 8 and 10.
        List<WorkInfoBean> info = new ArrayList<>();
        for (WorkInfoBean infoBean : questionBean.getInfo()) {
            List<WorkInfoBean> sub_question_info = infoBean.getSub_question_info();
            if (sub_question_info.size() > 0) {
                boolean isInclude = isShowSubPanelAnswer(true,
                                                         infoBean.getType());
                if (isInclude) {
                    info.addAll(sub_question_info);
                }
            } else {
                info.add(infoBean);
            }
        }
        return info;
    }

    /**
     * 获取点击一级题目细节后 切换到下一道题目的结果综合信息
     * @param mMainData 练习数据
     * @param position 当前主界面 数据索引
     * @param clickOrder 点击细节的 order
     * @return
     */
    public static RwOptBean getRwJumpResult(List<WorkQuestionBean> mMainData, int position,
                                            String clickOrder){
        // Decides where focus goes after the detail with clickOrder at the given question
        // position: commit at the end, the next main panel, the next sub panel for type 7, or the
        // next input focus. Type 4 ignores clickOrder. Returns null for unhandled types, an order
        // not found, or any exception such as an out-of-range position.
        try {
            int totalSize = mMainData.size();
            WorkQuestionBean questionBean = mMainData.get(position);
            int type = questionBean.getType();
            RwOptBean rwOptBean;
            //阅读理解 切换到下一篇
            if(type == 4){
                rwOptBean = new RwOptBean();
                //结束题目
                if(position == totalSize - 1){
                    rwOptBean.setCommitAnswer();
                    return rwOptBean;
                }else{
                    //切换到下一篇
                    rwOptBean.setMainPanel(position + 1,"",false);
                    return rwOptBean;
                }
            }else if(isShowSubPanelExam(false,type)){
                //获取子面板的问题
                List<WorkInfoBean> rwExamSpData = RwUtils.getRwExamSpData(questionBean);
                boolean isHas = false;
                int index = 0;
                int size = rwExamSpData.size();
                for(int i = 0;i < size;i++){
                    WorkInfoBean infoBean = rwExamSpData.get(i);
                    if(StringUtils.equals2Str(infoBean.getOrder(),clickOrder)){
                        isHas = true;
                        index = i;
                    }
                }
                //校验error
                if(!isHas){
                    return null;
                }
                // Example with items ordered 1, 2, 3: clicking 3 moves to position + 1, or returns
                // a commit result when position is the last question; clicking 2 targets order 3.
                rwOptBean = new RwOptBean();
                //小篇章 or 填空题最后一道题目结束输入
                if(index == size - 1){
                    //结束题目
                    if(position == totalSize - 1){
                        rwOptBean.setCommitAnswer();
                        return rwOptBean;
                    }
                    //切换到下一道题目
                    rwOptBean.setMainPanel(position + 1,"",false);
                    return rwOptBean;
                }
                //填空题 or 小篇章下一题
                String subOrder = rwExamSpData.get(index + 1).getOrder();
                //小篇章 子模板
                if(type == 7){
                    rwOptBean.setSubPanel(position,subOrder,true);
                    return rwOptBean;
                }
                //填空题目
                rwOptBean.setRwFocusOrder(subOrder);
                return rwOptBean;
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * 随堂练习跳转指定题目时，用于设置题目显示状态（系统键盘、自定义键盘、子面板）
     * @param workQuestionBean 当前的习题
     * @param order 跳转到的order
     * @return RwShowBean
     */
    public static RwShowBean getRwExamShowBean(WorkQuestionBean workQuestionBean, String order) {
        // Null is returned for a null question, for types outside 1 to 11, for type 4, and for any
        // type or sub type not handled below.
        if(workQuestionBean == null){
            return null;
        }
        int type = workQuestionBean.getType();
        if(!RwUtils.isValidType(false,type) || type == 4){
            return null;
        }
        RwShowBean rwShowBean = new RwShowBean();
        // 小篇章 填空
        if (RwUtils.isShowKeyboard(false,type)) {
            // Types 1, 2, 3, 5, 9 and 11 use the custom keyboard. For main types the keyboard set
            // and the sub-panel set {6, 7, 8} do not overlap, so the order of these branches does
            // not change the result.
            rwShowBean.setShowCoustomKeyboard(true);
        } else if(RwUtils.isShowSubPanelExam(false,type)){
            // The sub-panel index is the position of the info whose order matches. An unknown
            // order falls back to the first item, 0.
            int index = 0;
            //查找对应的order属于第几个子项目
            boolean isHas = false;
            for (WorkInfoBean infoBean : workQuestionBean.getInfo()) {
                if (StringUtils.equals2Str(infoBean.getOrder(), order)) {
                    isHas = true;
                    break;
                }
                index++;
            }
            if(!isHas){
                index = 0;
            }
            rwShowBean.setShowSubPanel(true);
            rwShowBean.setSubIndex(index);
        } else if(type == 10){
            WorkInfoBean specifyInfoBean = null;
            int index = 0;
            // For type 10 the index counts only earlier subs whose type opens the sub panel,
            // giving the target's position among panel items. Sub types 3, 1, 1, 4 with the third
            // sub as target give index 1.
            L1: for(WorkInfoBean infoBean : workQuestionBean.getInfo()){
                for(WorkInfoBean subInfoBean : infoBean.getSub_question_info()){
                    int subType = subInfoBean.getType();
                    if (StringUtils.equals2Str(subInfoBean.getOrder(), order)) {
                        specifyInfoBean = subInfoBean;
                        break L1;
                    }
                    if(RwUtils.isShowSubPanelExam(true,subType)){
                        index++;
                    }
                }
            }
            //没有查找到对应的order，则返回null，不跳转
            if(specifyInfoBean == null){
                return null;
            }
            int subType = specifyInfoBean.getType();
            //小篇章 填空
            if (RwUtils.isShowKeyboard(true,subType)) {
                // Sub types 3 to 7, 9 and 10 open the system keyboard rather than the custom one;
                // sub types 1, 2 and 8 open the sub panel.
                rwShowBean.setShowSystemKeyboard(true);
            } else if(RwUtils.isShowSubPanelExam(true,subType)){
                rwShowBean.setSubIndex(index);
                rwShowBean.setShowSubPanel(true);
            }else{
                //其它类型 不跳转
                return null;
            }
        }else{
            //其它类型 不跳转
            return null;
        }
        return rwShowBean;
    }

    /**
     * 随堂作业跳转指定题目时，用于设置题目显示状态（子面板展开）
     * @param workQuestionBean 当前的习题
     * @param order 跳转到的order
     * @return RwShowBean
     */
    public static RwShowBean getRwAnswerShowBean(WorkQuestionBean workQuestionBean, String order) {
        // Answer-view variant. Main types 5, 6, 7, 8 and 11 use the info index, and type 10 counts
        // earlier subs that pass isShowSubPanelAnswer(true, ...), meaning types 1, 2, 3, 8 and 10.
        // No keyboard is involved, and any other type returns null.
        RwShowBean rwShowBean = new RwShowBean();
        int type = workQuestionBean.getType();
        if(RwUtils.isShowSubPanelAnswer(false,type)){
            int index = 0;
            //查找对应的order属于第几个子项目
            boolean isHas = false;
            for (WorkInfoBean infoBean : workQuestionBean.getInfo()) {
                if (StringUtils.equals2Str(infoBean.getOrder(), order)) {
                    isHas = true;
                    break;
                }
                index++;
            }
            if(!isHas){
                index = 0;
            }
            rwShowBean.setShowSubPanel(true);
            rwShowBean.setSubIndex(index);
        } else if(type == 10){
            WorkInfoBean specifyInfoBean = null;
            int index = 0;
            L1: for(WorkInfoBean infoBean : workQuestionBean.getInfo()){
                for(WorkInfoBean subInfoBean : infoBean.getSub_question_info()){
                    int subType = subInfoBean.getType();
                    if (StringUtils.equals2Str(subInfoBean.getOrder(), order)) {
                        specifyInfoBean = subInfoBean;
                        break L1;
                    }
                    if(RwUtils.isShowSubPanelAnswer(true,subType)){
                        index++;
                    }
                }
            }
            //没有查找到对应的order，则返回null，不跳转
            if(specifyInfoBean == null){
                return null;
            }
            int subType = specifyInfoBean.getType();
            //小篇章 填空
            if (RwUtils.isShowSubPanelAnswer(true,subType)) {
                rwShowBean.setSubIndex(index);
                rwShowBean.setShowSubPanel(true);
            }else{
                //其它类型 不跳转
                return null;
            }
        }else{
            //其它类型 不跳转
            return null;
        }
        return rwShowBean;
    }

    /**
     * 当前是否应该显示系统键盘或者自定义键盘
     * @param isSub true 是判断子目的题目   false 是判断大目的题目
     * @param type 当前习题的类型
     * @return true 显示系统键盘或者自定义键盘 false 不显示系统键盘或者自定义键盘
     */
    public static boolean isShowKeyboard(boolean isSub,int type){
        if(isSub){
            // For sub types, this set and isShowSubPanelExam's set {1, 2, 8} together cover
            // exactly the valid sub range 1 to 10, with no overlap.
            return (type >= 3
                    && type <= 7) || type == 9
                    || type == 10;
        }else{
            // Main types 4 and 10 are in neither this set nor isShowSubPanelExam's set {6, 7, 8}.
            // getRwExamShowBean rejects 4 and handles 10 through its subs.
            return type == 1
                    || type == 2
                    || type == 3
                    || type == 5
                    || type == 9
                    || type == 11;
        }
    }

    /**
     * 判断当前是否需要展开子面板
     * @param isSub 是否是判断阅读下的子类型
     * @param type 两个位置 一个是大目type，一个是子目type
     * @return 应该展开 子面板 true  不展开  false
     */
    public static boolean isShowSubPanelExam(boolean isSub,int type){
        if(isSub){
            return type == 1
                    || type == 2
                    || type == 8;
        }else{
            return type == 6
                    || type == 7
                    || type == 8;
        }
    }

    /**
     * 判断当前是否为 展示答案 并且需要展开子面板，
     *
     * @param isSub 是否是判断阅读下的子类型
     * @param type  两个位置 一个是大目type，一个是子目type
     * @return 应该展开 子面板 true  不展开  false
     */
    public static boolean isShowSubPanelAnswer(boolean isSub, int type) {
        if (isSub) {
            return type == 1
                    || type == 2
                    || type == 3
                    || type == 8
                    || type == 10;
        } else {
            return type == 5
                    || type == 6
                    || type == 7
                    || type == 8
                    || type == 11;
        }
    }

    /**
     * 是否需要获取答案数据
     * 1,2,3,5,9,10,11
     * @param type
     * @return
     */
    public static boolean isNeedGetAnswer(int type){
        return type == 1
                || type == 2
                || type == 3
                || type == 5
                || type == 9
                || type == 10
                || type == 11;
    }

    /**
     * 是否为有效的题型
     * @param isSub 是否是在阅读的子目内
     * @param type
     * @return
     */
    public static boolean isValidType(boolean isSub,int type){
        if(isSub){
            return type >= 1
                    && type <= 10;
        }else{
            return type >= 1
                    && type <= 11;
        }
    }

    /**
     * 整理随堂作业细节数据
     * @param structRes
     * @return
     */
    public static List<WorkCombinationBean> getRwSyncDetailData(HomeworkStructRes structRes){
        // Refreshes each combination's mComplete through setRwSyncComplete, then returns the
        // combinations followed by the compositions. Composition progress is not recomputed here.
        List<WorkCombinationBean> rwData = new ArrayList<>();
        if(structRes != null){
            RwUtils.setRwSyncComplete(structRes);
            rwData.addAll(structRes.getCombination());
            rwData.addAll(structRes.getComposition());
        }
        return rwData;
    }

    /**
     * LogUtil 用于方便校验数据，生成log日志
     * @param structRes
     * @return
     */
    public static void getRwAnswerLogStr(HomeworkStructRes structRes){
        // Writes one log entry covering every combination; compositions are not logged. Each
        // question starts a line with four spaces and its type. Types 4, 6, 7, 8, and type-10 subs
        // of type 1, 2 or 8, print [order , answer , student answer] groups. Other infos print
        // aligned rows of [order] , [student answer] , [keyword] , [standard answer].
        if(structRes == null || structRes.isCombinationEmpty()){
            FileLogUtils.printStr(LOG_TAG,"getRwAnswerLogStr");
            return;
        }
        StringBuffer buffer = new StringBuffer("");
        String logTag = "    ";
        for(WorkCombinationBean combinationBean : structRes.getCombination()){
            buffer.append("\r\n");
            buffer.append(combinationBean.getName());
            for(WorkQuestionBean questionBean : combinationBean.getQuestion()){
                int type = questionBean.getType();
                boolean isChoose = false;
                if(type == 4
                        || ( type >= 6 &&
                        type <= 8)){
                    isChoose = true;
                }
                //大题 都是tag选择 的数据
                if(isChoose){
                    buffer.append("\r\n" + logTag + type + " ");
                    for(WorkInfoBean infoBean : questionBean.getInfo()){
                        buffer.append("[" + infoBean.getOrder() + " , "
                                              + infoBean.getAnswer() + " , "
                                              + infoBean.getExamAnswer() + "] ");
                    }
                }else if(type == 10){
                    for(WorkInfoBean infoBean : questionBean.getInfo()){
                        int subType = infoBean.getType();
                        boolean isSubChoose = false;
                        if(subType == 1
                                || subType == 2
                                || subType == 8
                                ){
                            isSubChoose = true;
                        }
                        buffer.append("\r\n" + logTag + subType + " ");
                        if(isSubChoose){
                            for(WorkInfoBean subInfoBean : infoBean.getSub_question_info()){
                                buffer.append("[" + subInfoBean.getOrder() + " , "
                                                      + subInfoBean.getAnswer() + " , "
                                                      + subInfoBean.getExamAnswer() + "] ");
                            }
                        }else{
                            boolean isFirst = true;
                            // Same alignment rule as the question rows, based on the width of the
                            // sub type.
                            int length = ("" + subType).length() + 1;
                            for(WorkInfoBean subInfoBean : infoBean.getSub_question_info()){
                                if(isFirst){
                                    isFirst = false;
                                }else{
                                    buffer.append("\r\n" + logTag);
                                    for(int i = 0; i < length;i++){
                                        buffer.append(" ");
                                    }
                                }
                                buffer.append("[" + subInfoBean.getOrder() + "] , ["
                                                      + subInfoBean.getExamAnswer() + "] , ["
                                                      + subInfoBean.getKeyword() + "] , ["
                                                      + StringUtils.replaceAnswerPunctuation(
                                        subInfoBean.getAnswer()) + "]");
                            }
                        }
                    }
                }else{
                    buffer.append("\r\n" + logTag + type + " ");
                    boolean isFirst = true;
                    // Continuation rows are padded by the width of the type number plus one, so
                    // their brackets line up under the first row; type 10 pads three spaces.
                    int length = ("" + type).length() + 1;
                    for(WorkInfoBean infoBean : questionBean.getInfo()){
                        if(isFirst){
                            isFirst = false;
                        }else{
                            buffer.append("\r\n" + logTag);
                            for(int i = 0; i < length;i++){
                                buffer.append(" ");
                            }
                        }
                        buffer.append("[" + infoBean.getOrder() + "] , ["
                                              + infoBean.getExamAnswer() + "] , ["
                                              + infoBean.getKeyword() + "] , ["
                                              + StringUtils.replaceAnswerPunctuation(
                                infoBean.getAnswer()) + "]");
                    }
                }
            }
        }
        FileLogUtils.printStr(LOG_TAG,"getRwAnswerLogStr params = " + buffer.toString());
    }

    /**
     * 获取指定POSITION的作文 对应的 WorkCombinationBean
     * @param structRes
     * @param workQuestionBeanList
     * @param position
     * @return
     */
    public static WorkCombinationBean getRwCompositionCombination(HomeworkStructRes structRes,
                                                                  List<WorkQuestionBean> workQuestionBeanList,
                                                                  int position){
        // Maps a list position to the composition whose id equals the question's combination id,
        // which dealRwStructData sets to the composition id for synthetic questions. Returns null
        // for an ordinary question, and also for a bad position or a null argument, which are
        // caught as exceptions.
        try {
            WorkQuestionBean questionBean = workQuestionBeanList.get(position);
            for(WorkCombinationBean bean : structRes.getComposition()){
                //根据当前数据的ID找对应的WorkCombinationBean
                if(StringUtils.equals2Str(bean.getId(),questionBean.getCombinationId())){
                    return bean;
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * 先补全作文的seq_id，再批改作文
     * @param mCompositionData 原始作文列表
     * @param workResId
     * @param onRwMarkListener
     */
    public static void dealRwCompositionMark(Context context,final List<ReadWriteSyncAnswerBean> mCompositionData, final String workResId, final String examId, final String homeworkId, final OnRwCompositionMarkListener onRwMarkListener){
        // 获取Composition seq_id
        checkRwCompositionSeqId(context,mCompositionData,workResId,0, new OnRwCompositionMarkListener() {
            // Runs two sequential passes over the same list. First every entry missing a seq_id
            // gets one from the recognize request; then each entry is marked and, if it has text,
            // its score is polled. The first error in either pass goes to onRwMarkListener and
            // stops the rest.
            @Override
            public void onSuccess() {
                // Composition seq_id 获取完毕后，批改作文
                FileLogUtils.i(LOG_TAG, "markRwComposition checkRwCompositionSeqId onSuccess");
                // 批改
                startRwCompsotionMark(context,mCompositionData,workResId,examId,homeworkId,0, new OnRwCompositionMarkListener() {
                    // Marking starts at position 0 only after every seq_id is filled, because each
                    // mark request and score poll uses the entry's seq_id.
                    @Override
                    public void onSuccess() {
                        // 批改完毕后 onSuccess
                        FileLogUtils.i(LOG_TAG, "markRwComposition startRwCompsotionMark onSuccess");
                        if (null != onRwMarkListener) {
                            onRwMarkListener.onSuccess();
                        }
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        FileLogUtils.i(LOG_TAG, "markRwComposition startRwCompsotionMark onError[" + errorCode + "," + errorMessage + "]");
                        if (null != onRwMarkListener) {
                            onRwMarkListener.onError(errorCode, errorMessage);
                        }
                    }
                });
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                FileLogUtils.i(LOG_TAG, "markRwComposition checkRwCompositionSeqId onError");
                if (null != onRwMarkListener) {
                    onRwMarkListener.onError(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * 获取作文SeqId
     *
     * @param mCompositionData
     * @param position
     * @param listener
     */
    public static void checkRwCompositionSeqId(final Context context, final List<ReadWriteSyncAnswerBean> mCompositionData, final String workResId, final int position, final OnRwCompositionMarkListener listener) {
        // Walks the list one entry at a time by recursing on position. An empty list or a position
        // past the end reports success, and entries that already have a seq_id are skipped without
        // a request.
        FileLogUtils.i(LOG_TAG, "checkRwCompositionSeqId workResId = "
                + workResId + " , position = " + position);
        if (mCompositionData == null || mCompositionData.size() == 0
                || position >= mCompositionData.size()) {
            FileLogUtils.i(LOG_TAG, "getRwCompositionSeqId return");
            if (null != listener) listener.onSuccess();
            return;
        }
        final ReadWriteSyncAnswerBean rwAnswerBean = mCompositionData.get(position);
        // seq_id非空 不请求
        if (!StringUtils.strEmpty(rwAnswerBean.getSeq_id())) {
            FileLogUtils.i(LOG_TAG, "getRwCompositionSeqId seq_id not empty");
            checkRwCompositionSeqId(context, mCompositionData, workResId, position + 1, listener);
            return;
        }
        CompositionRecognizeRequest request = new CompositionRecognizeRequest(context);
        request.setResource_id(workResId);
        // The recognize response's seq_id is stored into the entry itself, so mCompositionData
        // carries it into the marking pass.
        request.setUpload_file_id("-2");
        request.setComposition_id(rwAnswerBean.getCombination_id());
        request.setUiDataListener(new UIDataListener<CompositionRecognizeRes>() {
            @Override
            public void onSuccess(CompositionRecognizeRes data) {
                // The chain advances only inside this listener check, so with a null listener it
                // stops after the first request.
                if (null != listener) {
                    rwAnswerBean.setSeq_id(data.getSeq_id());
                    checkRwCompositionSeqId(context, mCompositionData, workResId, position + 1, listener);
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                if (null != listener) {
                    listener.onError(errorCode, errorMessage);
                }
            }
        });
        request.sendPostRequest();
    }

    /**
     * 批改作文
     * @param context
     * @param mCompositionData 作文数据
     * @param workResId 随堂作业ID
     * @param examId 报告ID
     * @param position 批改哪篇作文
     * @param listener
     */
    public static void startRwCompsotionMark(final Context context, final List<ReadWriteSyncAnswerBean> mCompositionData, final String workResId, final String examId, final String homeworkId, final int position,
                                             final OnRwCompositionMarkListener listener) {
        // Marks one entry per call and recurses to position + 1 only after that entry finishes, so
        // requests never overlap. Reaching the end of the list reports success.
        FileLogUtils.i(LOG_TAG, "startRwCompsotionMark workResId = "
                + workResId + " , examId = " + examId + " , homeworkId = " + homeworkId + " , position = " + position);
        if (mCompositionData == null || mCompositionData.size() == 0
                || position >= mCompositionData.size()) {
            FileLogUtils.i(LOG_TAG, "startRwCompsotionMark return");
            if (null != listener) listener.onSuccess();
            return;
        }
        final ReadWriteSyncAnswerBean rwAnswerBean = mCompositionData.get(position);
        // The text sent is the answer after StringUtils.dealCompositionText. need_mark is "0", and
        // a null or empty homeworkId is sent as "".
        final String content = StringUtils.dealCompositionText(rwAnswerBean.getAnswer());
        final String seqId = rwAnswerBean.getSeq_id();
        CompositionMarkRequest request = new CompositionMarkRequest(context);
        request.setResource_id(workResId);
        request.setComposition_id(rwAnswerBean.getCombination_id());
        request.setSequence_id(seqId);
        request.setText(content);
        request.setHomework_id(StringUtils.strEmpty(homeworkId)?"":homeworkId);
        request.setNeed_mark("0");
        request.setExam_id(examId);
        request.setUiDataListener(new UIDataListener() {
            @Override
            public void onSuccess(BaseRespone data) {
                // Empty text has nothing to score, so the chain moves on without polling.
                // Non-empty text waits for getCompositionScoreDetail to confirm the score for this
                // seq_id before the next entry starts.
                if (StringUtils.strEmpty(content)) {
                    //如果答案为空，忽略分数检查
                    if (null != listener) {
                        startRwCompsotionMark(context, mCompositionData, workResId, examId, homeworkId,
                                              position + 1, listener);
                    }
                } else {
                    //如果非空,获取批改结果
                    getCompositionScoreDetail(seqId, new OnRwCompositionMarkListener() {
                        @Override
                        public void onSuccess() {
                            FileLogUtils.i(LOG_TAG, "startRwCompsotionMark getCompositionScoreDetail onSuccess");
                            if (null != listener) {
                                startRwCompsotionMark(context, mCompositionData, workResId, examId, homeworkId,
                                                      position + 1, listener);
                            }
                        }

                        @Override
                        public void onError(String errorCode, String errorMessage) {
                            if (null != listener) {
                                listener.onError(errorCode, errorMessage);
                            }
                        }
                    });

                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                if (null != listener) {
                    listener.onError(errorCode, errorMessage);
                }
            }
        });
        request.sendPostRequest();
    }

    /**
     * 获取作文批改结果
     * @param seq_id
     * @param listener
     */
    public static void getCompositionScoreDetail(final String seq_id, final OnRwCompositionMarkListener listener) {
        // Fetches the score for seq_id asynchronously with OkHttp, so the listener is called on an
        // OkHttp worker thread. Code "0" with data equal to seq_id is success, and code "-2"
        // repeats the request at once, with no delay or retry limit. Any other code, a different
        // data value or a parse error reports onError with an empty code and message.
        FileLogUtils.i(LOG_TAG, "getCompositionScoreDetail seq_id = " + seq_id);
        Request request = new Request.Builder().url(SystemConstant.COMPOSITION_SCORE_REQ_URL + seq_id).get().build();
        Call call = OkHttpClientHelper.getOkHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                FileLogUtils.i(LOG_TAG, "pointReq.onFailure : seq_id = " + seq_id
                        + ", " + e.getClass().getSimpleName()
                        + ", " + e.getMessage());
                if (null != listener) {
                    // A network failure reports error code "170002".
                    listener.onError("170002", "访问服务器发生错误");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body is read once as a string and logged before it is parsed.
                    String res = response.body().string();
                    FileLogUtils.i(LOG_TAG, "getCompositionScoreDetail onResponse seq_id = [" + seq_id + "] res = [" + res + "]");
                    JSONObject jsonObject = new JSONObject(res);
                    String code = jsonObject.getString("code");
                    if ("0".equals(code)
                            // 如果返回中的seq_id和当前请求的相同
                            && TextUtils.equals(seq_id, jsonObject.getString("data"))) {
                        if (null != listener) {
                            listener.onSuccess();
                        }
                        return;
                    } else if ("-2".equals(code)) {
                        //数据还未生成，如果code是-2，轮询结果
                        getCompositionScoreDetail(seq_id, listener);
                        return;
                    }
                } catch (Exception e) {
                    FileLogUtils.i("getCompositionScoreDetail", "Exception seq_id==[" + seq_id + "]", e);
                    e.printStackTrace();
                }
                if (null != listener) {
                    listener.onError("", "");
                }
            }
        });
    }

}
