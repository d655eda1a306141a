/*
 * Models one homework row in a list reply and adds the logic that decides how its resources are
 * downloaded. Items fall into one of two layouts. In the newer layout, isNewStruct is true: the
 * content is split into structs, each with one template file and one or more content files, whose
 * urls are relative to mBaseUrl. In the older layout, a single zip_url points to one archive
 * stored under the user resource folder. isValidStruct gates every newer-layout method, so a
 * malformed struct list counts as nothing to download and not downloading. The progress, total
 * size, download state and file existence methods branch on the layout.
 */
package com.zaltator.secondary.request.homework;

import android.text.TextUtils;

import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.request.downloadfile.DownloadFileHelper;
import com.zaltator.secondary.request.resource.SetMockStructBean;
import com.zaltator.secondary.request.resource.SetMockStructItemBean;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.FileUtils;
import com.zaltator.secondary.utils.JsonUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.SystemConstant;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeworkListItemRes extends BaseRespone implements Serializable {

    /**
     * Most of the fields below are filled from the reply by name; newStruct is mapped from the
     * JSON key new_struct through its SerializedName annotation.
     */
    private String id;
    private String name;
    private String set_id;
    private String composition_id;
    private long begin;
    private long end;
    private float point;
    private float avg_point;
    private float total_point;
    /**
     * Read back as an int with no helper; status, by contrast, has the three list helpers further
     * down.
     */
    private int complete;
    private int status;
    private String seq_id;
    private int exam;   // 0：非考试书目；1：考试书目
    private String remark;
    private String need_mark;
    private String show_answer_time;
    private int limit_time;
    private int use_time;
    /**
     * Any nonzero value makes isExpired return true, not just 1.
     */
    private int expire;

    /**
     * Only the value 1 counts as locked in isLock; other nonzero values read as unlocked.
     */
    private int lock;
    private String first_column_name;
    private String first_column_id;
    private String set_module_name;
    private String set_module_id;
    private String zip_url;
    private String engine_area;//模考可选机构
    private int size;
    private int operation;
    private int follow_type;
    private String mPaperId;
    private String mCourseType; //科目类型
    private String mCourseName;
    private int offline;

    /**
     * 新结构列表返回
     */
    @SerializedName("new_struct")
    private int newStruct; //是否新结构 1是

    /**
     * 是否是语文批改反馈列表
     */
    private boolean isRwComposition;
    private boolean isScoreClick;
    /**
     * Only the value 1 makes isCompetition return true.
     */
    private int competition;
    /**
     * 是否考试完成显示排名
     */
    private int show_rank;
    /**
     * 模考结构cdn
     */
    private String mBaseUrl;
    /**
     * Created lazily by getStructs, so after the first call it is never null, even if the reply
     * omitted it.
     */
    private List<SetMockStructBean> structs;
    private String set_type;
    private String set_name;    //书目名称

    private String marked;
    private String resource_id;
    private String instruction;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Normalises the name and writes the result back into the field, so later calls start from the
     * already cleaned value.
     */
    public String getName() {
        //去掉换行
        if(StringUtils.strEmpty(name)){
            // A null or empty name becomes "" so that the replace calls below cannot throw.
            name = "";
        }
        // Turns each CR and each LF into a space, then collapses runs of spaces; "a\r\nb" becomes
        // "a  b" and then "a b".
        name = name.replaceAll("\r", " ").replaceAll("\n", " ").replaceAll(" +", " ");
        //限制长度
        name = StringUtils.getMaxLengthStr(name, 25);
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSet_id() {
        return set_id;
    }

    public void setSet_id(String set_id) {
        this.set_id = set_id;
    }

    public String getComposition_id() {
        return composition_id;
    }

    public void setComposition_id(String composition_id) {
        this.composition_id = composition_id;
    }

    public long getBegin() {
        return begin;
    }

    public void setBegin(long begin) {
        this.begin = begin;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public float getPoint() {
        return point;
    }

    public void setPoint(float point) {
        this.point = point;
    }

    public float getAvg_point() {
        return avg_point;
    }

    public void setAvg_point(float avg_point) {
        this.avg_point = avg_point;
    }

    public float getTotal_point() {
        return total_point;
    }

    public void setTotal_point(float total_point) {
        this.total_point = total_point;
    }

    public int getComplete() {
        return complete;
    }

    public void setComplete(int complete) {
        this.complete = complete;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSeq_id() {
        return seq_id;
    }

    public void setSeq_id(String seq_id) {
        this.seq_id = seq_id;
    }

    public int getExam() {
        return exam;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * 为空时返回 "0"
     */
    public String getNeed_mark() {
        // An empty string counts the same as null here, so callers always get a non-empty value.
        return StringUtils.strEmpty(need_mark) ? "0" : need_mark;
    }

    public String getShow_answer_time() {
        return show_answer_time;
    }

    public int getLimit_time() {
        return limit_time;
    }

    public int getUse_time() {
        return use_time;
    }

    public void setUse_time(int use_time) {
        this.use_time = use_time;
    }

    public boolean isExpired() {
        return this.expire != 0;
    }

    /**
     * These three checks test one status field against 0, 1 and 2, so at most one of them is true;
     * any other status makes all three false.
     */
    public boolean isUnFinishedList() {
        return this.status == 0;
    }
    public boolean isFinishedList() {
        return this.status == 1;
    }
    public boolean isExpireList() {
        return this.status == 2;
    }

    /**
     * 是否是考试列表
     */
    public boolean isExam() {
        return this.exam == 1;
    }

    public void setLock(int lock) {
        this.lock = lock;
    }

    public String getFirst_column_name() {
        return first_column_name;
    }

    public String getFirst_column_id() {
        return first_column_id;
    }

    public String getSet_module_name() {
        return set_module_name;
    }

    public String getSet_module_id() {
        return set_module_id;
    }

    public String getZip_url() {
        return zip_url;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }


    public int getFollow_type() {
        return follow_type;
    }


    public String getmPaperId() {
        return mPaperId;
    }

    public void setmPaperId(String mPaperId) {
        this.mPaperId = mPaperId;
    }

    public boolean isLock() {
        return this.lock == 1;
    }

    public String getmCourseType() {
        return mCourseType;
    }

    public void setmCourseType(String mCourseType) {
        this.mCourseType = mCourseType;
    }

    public String getmCourseName() {
        return mCourseName;
    }

    public void setmCourseName(String mCourseName) {
        this.mCourseName = mCourseName;
    }

    public boolean isRwComposition() {
        return isRwComposition;
    }

    public void setRwComposition(boolean rwComposition) {
        isRwComposition = rwComposition;
    }

    public boolean isScoreClick() {
        return isScoreClick;
    }

    public boolean isCompetition() {
        return this.competition == 1;
    }

    public void setScoreClick(boolean scoreClick) {
        isScoreClick = scoreClick;
    }

    public String getSetName() {
        return set_name;
    }

    public String getEngine_area() {
        return engine_area;
    }

    /**
     * Caches the archive name taken from zip_url; getFileName fills it and isFileExists reads it
     * directly.
     */
    private String fileName;
    public String getFileName(){
        // Recomputes only while the cache is empty, so a later change to zip_url is not picked up
        // once a name is cached.
        if(strEmpty(fileName)) {
            fileName = FileUtils.getUrlFileName(getZip_url());
        }
        return fileName;
    }

    public boolean strEmpty(String str) {
        return StringUtils.strEmpty(str);
    }

    public String getResource_id() {
        return resource_id;
    }

    public String getInstruction() {
        return instruction;
    }

    /**
     * Writes the whole item to the file log as JSON between two star separator lines.
     */
    public void clickLog() {
        // Fills the cached fileName first, so the serialized item shows the archive name rather
        // than an empty field.
        getFileName();
        String logStr = "\r\n*********************************\r\n"
                +"HomeworkListItemRes**detail**"+ JsonUtils.toJson(this) + "\r\n" +
                "*********************************";
        FileLogUtils.i("HomeworkListItemRes",logStr);
    }

    public boolean isOffline() {
        return offline == 1;
    }

    /**
     * 是否是考试并且完成
     */
    public boolean isExamComplete(){
        // Requires both exam == 1 and status == 1, so an exam item that is expired or unfinished
        // returns false.
        return exam == 1 && status == 1;
    }

    /**
     * 是否显示排名
     */
    public boolean isShowRank(){
        return show_rank == 1;
    }

    /**
     * The newer layout needs both the new_struct flag and a course type that
     * StringUtils.isSupportNewStruct accepts; otherwise the item takes the zip_url path.
     */
    public boolean isNewStruct(){
        //带结构化的书目
        return newStruct == 1 && StringUtils.isSupportNewStruct(getmCourseType());
    }

    public List<SetMockStructBean> getStructs(){
        if(structs == null){
            structs = new ArrayList<>();
        }
        return structs;
    }

    public String getmBaseUrl() {
        return mBaseUrl;
    }

    public void setmBaseUrl(String mBaseUrl) {
        this.mBaseUrl = mBaseUrl;
    }

    public boolean isValidStruct(){
        List<SetMockStructBean> structData = getStructs();
        // An empty struct list or a missing base url rejects the whole item, because no full file
        // url can be formed.
        if(structData.size() == 0 || strEmpty(getmBaseUrl())){
            return false;
        }
        for (SetMockStructBean structDatum : structData) {
            // Every struct needs a template and at least one content file; checking the template
            // for null first keeps the next line from dereferencing null.
            if(structDatum.getTemplate() == null || structDatum.getContents().size() == 0){
                return false;
            }
            SetMockStructItemBean itemBean = structDatum.getTemplate();
            // A url that is empty or a size of 0 or less makes the struct invalid, which also
            // keeps the progress divisor positive.
            if(strEmpty(itemBean.getUrl()) || itemBean.getSize() <= 0){
                return false;
            }
            for (SetMockStructItemBean temp : structDatum.getContents()) {
                if(strEmpty(temp.getUrl()) || temp.getSize() <= 0){
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Gives overall download progress as a percentage of bytes across all template and content
     * files. The file named fileName, the one now downloading, adds min(read, its size). Every
     * other file adds its full size if it already exists on disk, and nothing if it does not.
     */
    public int getNewStructProgress(String fileName,long read){
        // Returns 0 for older-layout or invalid items, so callers cannot tell "not started" from
        // "not applicable".
        if(!isNewStruct() || !isValidStruct()){
            return 0;
        }
        long total = 0;
        long current = 0;
        List<SetMockStructBean> structData = getStructs();
        for (SetMockStructBean structDatum : structData) {
            SetMockStructItemBean itemBean = structDatum.getTemplate();
            total += itemBean.getSize();
            if(TextUtils.equals(fileName, itemBean.getFileName())){
                // Caps the byte count at the declared size, so a read count that overshoots cannot
                // push progress past 100.
                current += read > itemBean.getSize() ? itemBean.getSize() : read;
            } else if(itemBean.isFileExits()){
                current += itemBean.getSize();
            }
            for (SetMockStructItemBean temp : structDatum.getContents()) {
                total += temp.getSize();
                if(TextUtils.equals(fileName, temp.getFileName())){
                    current += read > temp.getSize() ? temp.getSize() : read;
                } else if(temp.isFileExits()){
                    current += temp.getSize();
                }
            }
        }
        if(total > 0){
            // Multiplies before dividing in long arithmetic, and integer division truncates. For
            // example, a finished 100-byte template plus 150 read of a 300-byte content file, with
            // a 600-byte file still missing, gives 250*100/1000 = 25.
            return (int) ((current * 100)/total);
        }
        return 0;
    }

    /**
     * Counts the bytes still to fetch, not the full package size. The newer layout sums the sizes
     * of files not yet on disk and gives 0 for an invalid struct; the older layout returns the
     * size field as is.
     */
    public int getDownloadTotalSize(){
        int total = 0;
        if(isNewStruct()){
            if(isValidStruct()){
                List<SetMockStructBean> structData = getStructs();
                for (SetMockStructBean structDatum : structData) {
                    // Files already present are skipped, so a fully downloaded item reports 0.
                    if(!structDatum.getTemplate().isFileExits()){
                        total += structDatum.getTemplate().getSize();
                    }
                    for (SetMockStructItemBean temp : structDatum.getContents()) {
                        if(!temp.isFileExits()){
                            total += temp.getSize();
                        }
                    }
                }
            }
        } else {
            total = getSize();
        }
        return total;
    }

    /**
     * The newer layout counts an item as busy if any of its files is downloading or queued; the
     * older layout checks only the active download of zip_url, not the queue.
     */
    public boolean isDownloadIng(){
        if(isNewStruct()){
            if(isValidStruct()){
                List<SetMockStructBean> structData = getStructs();
                for (SetMockStructBean bean : structData) {
                    // Download urls are keyed by mBaseUrl followed by the relative url; this must
                    // match the url handed to DownloadFileHelper, or the lookup never finds it.
                    String url = getmBaseUrl() + bean.getTemplate().getUrl();
                    if(isDownloadOrWait(url)){
                        return true;
                    }
                    for (SetMockStructItemBean itemBean : bean.getContents()) {
                        url = getmBaseUrl() + itemBean.getUrl();
                        if(isDownloadOrWait(url)){
                            return true;
                        }
                    }
                }
            }
        } else {
            return DownloadFileHelper.getInstance().isDownloading(getZip_url());
        }
        return false;
    }

    /**
     * Returns true if DownloadFileHelper reports the url as either downloading now or waiting in
     * its queue.
     */
    public boolean isDownloadOrWait(String url){
        return DownloadFileHelper.getInstance().isDownloading(url) ||
                DownloadFileHelper.getInstance().isWaitDownload(url);
    }

    /**
     * The newer layout needs every template and content file on disk, and an invalid struct counts
     * as missing. The older layout looks for the archive file under the user resource folder.
     */
    public boolean isFileExists(){
        if(isNewStruct()){
            if(isValidStruct()){
                List<SetMockStructBean> structData = getStructs();
                for (SetMockStructBean bean : structData) {
                    if(!bean.getTemplate().isFileExits()){
                        return false;
                    }
                    for (SetMockStructItemBean itemBean : bean.getContents()) {
                        if(!itemBean.isFileExits()){
                            return false;
                        }
                    }
                }
            } else {
                return false;
            }
        } else {
            // Called for its side effect of filling the cached fileName, which the next lines read
            // directly.
            getFileName();
            if(strEmpty(fileName)){
                return false;
            }
            // Resolves to APP_BASE_USER_DIR/resource/<archive name taken from zip_url>.
            File file = new File(SystemConstant.APP_BASE_USER_DIR, "/resource/" + fileName);
            return file.exists();
        }
        // Reached only by the newer layout once every file has been confirmed present.
        return true;
    }
}
