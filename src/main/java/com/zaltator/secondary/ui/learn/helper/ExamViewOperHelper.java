/*
 * Declares the operations an exam screen offers its driving code. These cover loading and
 * switching paper items, playing and recording, stepping between items, showing the surface view
 * and sound level, and reporting errors and finished sections, child papers or exams. It also
 * declares the queries `getSurfaceView`, `getDialogueItemById` and `getCurrPageIndex`. Only
 * signatures appear here, so the order of calls and any shared state are set by implementations.
 */
package com.zaltator.secondary.ui.learn.helper;

import com.zaltator.secondary.model.bean.ChildPaperItemBean;
import com.zaltator.secondary.model.bean.DialoguePaperItemBean;
import com.zaltator.secondary.widget.ExamSurfaceView;

public interface ExamViewOperHelper {

    void loadPager(ChildPaperItemBean childPaperItemBean);

    void clearMsg();

    void play(int index, String text, int curIndex);

    void record(int startEndTime, int evaltype, String cnName);

    void wait(int startEndTime, int evaltype, String cnName);

    void playOrStop();

    void answerOver();

    void nextStep();

    void preStep();

    float chanageScore();

    void chanageText(ChildPaperItemBean childPaperItemBean);

    void examPointFinshed();

    void examPackError();

    void examPackErrorOnSelect(int selectPoint);

    void scoreError(int evaltype, int headIndex, int itemIndex, int type, String msg);

    void showSoundWave(long dbSum, int volume);

    void showRecordPermissionForbidden();

    void showSuferView();

    void hidenSuferView();

    void jumpNextFlowwork(ChildPaperItemBean childPaperItemBean);

    void finsheSectionExam(int evaltype, int headIndex);

    void finsheChildPaperExam(String paperId, String childPaperId, boolean b, DialoguePaperItemBean dialoguePaperItemBean);

    void finsheExam();

    void toastTips(String toastTips);

    void setSubjectBg(String subjectBg);

    ExamSurfaceView getSurfaceView();

    /**
     * The lookup is keyed by paper id, child paper id and item id; what comes back when nothing
     * matches is up to the implementation.
     */
    DialoguePaperItemBean getDialogueItemById(String paperId, String childPaperId, String itemId);

    void sectionUploadPointFinshed(int ValuationBase, int currentSectionIndex);

    void sectionScoreFinshed(ChildPaperItemBean childPaperItemBean);

    void executePause(ChildPaperItemBean childPaperItemBean);

    int getCurrPageIndex();
}
