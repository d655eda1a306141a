/*
 * Static helpers for the app's per-user state. Most methods read or write one value in
 * SysSharePrefUtils preferences or one JSON blob in ETSCache. Their keys join a fixed prefix with
 * the logged-in phone, the stored card parent id, or resource, paper and work ids. The
 * setEcardBeanInfo overloads, setEcardEmptyDefault and setTestEcardInfo write the current
 * study-card state as a group, and the card getters, expiry checks and parent-id-keyed flags read
 * it back later. So the parent id must be stored before any value keyed on it. Other helpers map
 * scores and indexes to resources or files, bucket homework lists, patch score fields on list
 * beans and build phonogram result summaries from a PaperBean.
 */
package com.zaltator.secondary.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.zaltator.secondary.R;
import com.zaltator.secondary.cache.ETSCache;
import com.zaltator.secondary.cache.EcardCacheData;
import com.zaltator.secondary.model.bean.AnswerBean;
import com.zaltator.secondary.model.bean.ChildPaperItemBean;
import com.zaltator.secondary.model.bean.ChildPaperJsonBean;
import com.zaltator.secondary.model.bean.ForecastAccountTrailBean;
import com.zaltator.secondary.model.bean.ForecastRankInfoBean;
import com.zaltator.secondary.model.bean.GradeNameBean;
import com.zaltator.secondary.model.bean.PaperBean;
import com.zaltator.secondary.model.bean.PhonogramExamBean;
import com.zaltator.secondary.model.bean.PhonogramTrophyDetailItemBean;
import com.zaltator.secondary.model.bean.PhonogramTrophyDetailListBean;
import com.zaltator.secondary.model.bean.PhonogramTrophyResultBean;
import com.zaltator.secondary.model.bean.SectionBean;
import com.zaltator.secondary.model.bean.SectionItemBean;
import com.zaltator.secondary.model.bean.StudyResourceBean;
import com.zaltator.secondary.model.bean.SyncPracticeContentBean;
import com.zaltator.secondary.model.bean.SystemConfigBean;
import com.zaltator.secondary.model.bean.SystemScoreResDesBean;
import com.zaltator.secondary.model.event.SyncClearScoreEvent;
import com.zaltator.secondary.model.wheel.CityItem;
import com.zaltator.secondary.model.wheel.ProvinceItem;
import com.zaltator.secondary.request.composition.CompositionHistoryRes;
import com.zaltator.secondary.request.composition.CompositionInfoRes;
import com.zaltator.secondary.request.downloadfile.DownloadFileHelper;
import com.zaltator.secondary.request.homework.HomeworkInfoRes;
import com.zaltator.secondary.request.homework.HomeworkInfoScoreItem;
import com.zaltator.secondary.request.homework.HomeworkListItemRes;
import com.zaltator.secondary.request.homework.HomeworkListRes;
import com.zaltator.secondary.request.homework.HomeworkStructRes;
import com.zaltator.secondary.request.homework.HomeworkSubmitRes;
import com.zaltator.secondary.request.msg.NotifyListRes;
import com.zaltator.secondary.request.point.AudioSyncMobileRequestBean;
import com.zaltator.secondary.request.point.AudioSyncMobileRes;
import com.zaltator.secondary.request.point.SetGetScoreDetailItemRes;
import com.zaltator.secondary.request.point.SetGetScoreDetailListRes;
import com.zaltator.secondary.request.point.pointbase.PointRequestBean;
import com.zaltator.secondary.request.readwrite.ReadWriteSyncAnswerRes;
import com.zaltator.secondary.request.resource.EcardGetRes;
import com.zaltator.secondary.request.resource.ResourceAddRes;
import com.zaltator.secondary.request.resource.ResourceHomeRes;
import com.zaltator.secondary.request.resource.ResourceListRes;
import com.zaltator.secondary.request.resource.SetListRes;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.request.resource.SetScoreBean;
import com.zaltator.secondary.ui.loginregister.ChooseGoalAct;
import com.zaltator.secondary.ui.loginregister.ChooseIdentityAct;
import com.zaltator.secondary.ui.main.EtsApplication;
import com.zaltator.secondary.ui.main.MainTabAct;
import com.zaltator.secondary.utils.comparator.DownWorkBeanComparator;
import com.zaltator.secondary.utils.comparator.UpWorkBeanComparator;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Ets工具类
 *
 */
public class EtsUtils {
    /**
     * Tag passed to FileLogUtils.i by the logging calls in this class.
     */
    private static final String LOG_TAG = "EtsUtils";

    /**
     * 获取当前学习资源ID
     *
     * @return
     */
    public static int getResCurrId() {
        // Falls back to -1 when nothing is stored for the current phone. getResUnFinishedWorkNum
        // treats any id at or below 0 as having no current resource.
        return getResCurrId(-1);
    }

    /**
     * 获取当前学习资源ID
     *
     * @return
     */
    public static int getResCurrId(int defValue) {
        // The key ends with the logged-in phone, so each user who signs in on the device keeps a
        // separate current resource. EtsApplication.userLoginInfo must be non-null here and in the
        // other phone-keyed accessors.
        int id = SysSharePrefUtils.getInt("key_resource_id" + EtsApplication.userLoginInfo.getPhone(), defValue);
        return id;
    }

    /**
     * 设置当前学习资源ID
     *
     * @param resId
     */
    private static void setResCurrId(int resId) {
        // Private, so only the card-state writers (the setEcardBeanInfo overloads,
        // setEcardEmptyDefault and setTestEcardInfo) change the current resource id.
        SysSharePrefUtils.putInt("key_resource_id" + EtsApplication.userLoginInfo.getPhone(), resId);
    }

    /**
     * 设置学习卡id
     *
     * @param ecardIs
     */
    public static void setResEcardId(String ecardIs) {
        // Unlike the resource id, the card id key has no phone suffix, so one value is shared by
        // every user on the device.
        SysSharePrefUtils.putStr("key_resource_ecard_id", ecardIs);
    }

    /**
     * 获取学习卡id
     *
     * @return
     */
    public static String getResEcardId() {
        String id = SysSharePrefUtils.getStrVal("key_resource_ecard_id", "");
        return id;
    }

    /**
     * 设置学习卡parentid
     *
     * @param parentId
     */
    private static void setResEcardParentId(String parentId) {
        // Other keys read this stored parent id back at call time: teacher avatar, class name,
        // old-class flag, mistake support, unfinished work count and the homework list cache.
        // Changing it switches which of those entries become visible.
        SysSharePrefUtils.putStr("key_resource_ecard_parent_id", parentId);
    }

    /**
     * 获取学习卡parentid
     *
     * @return
     */
    public static String getResEcardParentId() {
        // Empty string before any card is stored. That empty value then becomes the parent-id part
        // of the dependent keys.
        String parentId = SysSharePrefUtils.getStrVal("key_resource_ecard_parent_id", "");
        return parentId;
    }

    /**
     * 设置是否可以加入班级
     *
     * @param resId
     * @param canAddClass
     */
    private static void setResCanAddClass(int resId, String canAddClass) {
        // Keyed only by resource id, not by phone.
        SysSharePrefUtils.putStr("key_resource_can_add_class" + resId, canAddClass);
    }

    /**
     * 获取是否可以加入班级
     *
     * @param resId
     * @return
     */
    public static boolean getResCanAddClass(int resId) {
        String canAddClass = SysSharePrefUtils.getStrVal("key_resource_can_add_class" + resId, "");
        // Only an explicit "0" blocks joining. Unset, empty or any other value gives true. For
        // example, after setEcardEmptyDefault writes "", this returns true.
        return !"0".equals(canAddClass);
    }


    /**
     * 设置班级ID
     *
     * @param classId
     */
    public static void setResClassId(String classId) {
        // An empty or null class id is stored as "-1", the same value getResClassId returns when
        // nothing is stored. Callers therefore see one marker for no class.
        SysSharePrefUtils.putStr("key_resource_class_id", TextUtils.isEmpty(classId) ? "-1" : classId);
    }

    /**
     * 获取班级ID
     *
     * @return
     */
    public static String getResClassId() {
        String classId = SysSharePrefUtils.getStrVal("key_resource_class_id", "-1");
        return classId;
    }

    /**
     * 获取e卡_现在状态
     *
     * @return
     */
    private static String getEcradStatus() {
        // Read by eCardWasExpaire. The writers below store "1" after an add or a gift, "3" for the
        // empty default and "" for trial cards.
        String ecardStatus = SysSharePrefUtils.getStrVal("key_e_card_status" + EtsApplication.userLoginInfo.getPhone(), "");
        return ecardStatus;
    }

    /**
     * 设置e卡_状态
     *
     * @param ecardStatus
     */
    public static void setEcardStatus(String ecardStatus) {
        SysSharePrefUtils.putStr("key_e_card_status" + EtsApplication.userLoginInfo.getPhone(), ecardStatus);
    }

    /**
     * 设置学习卡_真实类型
     *
     * @param currentType 2为体验卡
     */
    private static void setEcardCurrentType(String currentType) {
        SysSharePrefUtils.putStr("key_e_card_current_type" + EtsApplication.userLoginInfo.getPhone(), currentType);
    }

    /**
     * 获取学习卡_真实类型
     *
     * @return currentType 2为体验卡
     */
    private static String getEcardCurrentType() {
        return SysSharePrefUtils.getStrVal("key_e_card_current_type" + EtsApplication.userLoginInfo.getPhone(), "");
    }


    /**
     * 是否是test ecard
     *
     * @return
     */
    public static boolean isTestEcardType() {
        // True only when the stored type is exactly "2". setEcardBeanInfo(EcardGetRes) stores the
        // gift's original type here, while setEcardEmptyDefault, the add writer and the trial
        // writer clear it to "".
        String type = getEcardCurrentType();
        return TextUtils.equals("2", type);
    }

    /**
     * 获取e卡_过期时间
     *
     * @return
     */
    private static String getEcardExpireDate() {
        // The raw string from the card bean. getEcardExpiredDay parses it with
        // DateUtils.parseDateStr2Long.
        String expiredate = SysSharePrefUtils.getStrVal("key_e_card_expiredate" + EtsApplication.userLoginInfo.getPhone(), "");
        return expiredate;
    }

    /**
     * 设置e卡_过期时间
     */
    private static void setEcardExpireDate(String ecardExpireDate) {
        SysSharePrefUtils.putStr("key_e_card_expiredate" + EtsApplication.userLoginInfo.getPhone(), ecardExpireDate);
    }

    /**
     * 是否已过期（状态为3）
     */
    public static boolean eCardWasExpaire() {
        String em = getEcradStatus();
        // Only the stored status "3" counts. setEcardEmptyDefault writes exactly that value, so
        // resetting card state also makes this return true.
        boolean wasExpaire = "3".equals(em);
        return wasExpaire;
    }

    /**
     * 是否禁用（状态为2）
     */
    public static boolean eCardWasDisable(String status) {
        // Takes the status as an argument instead of reading preferences. This lets
        // getIsEcardUsable check a list bean before that card is stored.
        boolean wasDisable = "2".equals(status);
        return wasDisable;
    }

    /**
     * Keyed by parent id only, with no phone part; an unset flag reads as false.
     */
    public static boolean getIsAddTeacher(String parentId) {
        return SysSharePrefUtils.getBoolean("add_aleard_teacher" + parentId, false);
    }

    public static void setIsAddTeacher(String parentId, boolean isAddTeacher) {
        SysSharePrefUtils.putBoolean("add_aleard_teacher" + parentId, isAddTeacher);
    }

    /**
     * Uses the parent id stored at call time, while setStudentClassName takes it as an argument,
     * so the two match only when the same parent id is current. No default is passed, so an unset
     * key yields whatever SysSharePrefUtils.getStrVal returns.
     */
    public static String getStudentClassName() {
        return SysSharePrefUtils.getStrVal("key_student_class_name" + getResEcardParentId());
    }

    public static void setStudentClassName(String parentId, String studentClassName) {
        SysSharePrefUtils.putStr("key_student_class_name" + parentId, studentClassName);
    }

    /**
     * Reads under the parent id stored at call time. setIsAddOldClass writes under whatever parent
     * id its caller passes.
     */
    public static boolean getIsAddOldClass() {
        return SysSharePrefUtils.getBoolean("key_is_add_old_class" + getResEcardParentId(), false);
    }

    /**
     * 是否添加过老班级
     */
    public static void setIsAddOldClass(String parentId, boolean isAddTeacher) {
        SysSharePrefUtils.putBoolean("key_is_add_old_class" + parentId, isAddTeacher);
    }

    public static String getTeacherAvatarUrl() {
        return SysSharePrefUtils.getStrVal("key_teacher_avatar" + getResEcardParentId(), "");
    }

    /**
     * Writes under the parent id already stored, so setResEcardParentId must run first.
     * setEcardBeanInfo orders its calls that way.
     */
    private static void setTeacherAvatarUrl(String teacherAvatarUrl) {
        SysSharePrefUtils.putStr("key_teacher_avatar" + getResEcardParentId(), teacherAvatarUrl);
    }

    public static String getResAllName() {
        String resName = SysSharePrefUtils.getStrVal("key_resource_allname" + EtsApplication.userLoginInfo.getPhone(), "");
        return resName;
    }

    /**
     * 设置资源全称
     *
     * @param allName
     */
    private static void setResAllName(String allName) {
        SysSharePrefUtils.putStr("key_resource_allname" + EtsApplication.userLoginInfo.getPhone(), allName);
    }

    /**
     * 获取学校名称
     *
     * @param parentId
     * @return
     */
    public static String getResSchoolName(String parentId) {
        // The key joins parent id and phone. For example, parent "p1" and phone "u1" give
        // "key_resource_schoolname_p1_u1".
        String resSchoolName = SysSharePrefUtils.getStrVal("key_resource_schoolname_" + parentId + "_" + EtsApplication.userLoginInfo.getPhone(), "");
        return resSchoolName;
    }

    /**
     * 设置学校名称
     *
     * @param parentId
     */
    public static void setResSchoolName(String parentId, String schoolName) {
        // Concatenating with "" stores a null school name as the text "null" rather than as null.
        SysSharePrefUtils.putStr("key_resource_schoolname_" + parentId + "_" + EtsApplication.userLoginInfo.getPhone(), "" + schoolName);
    }

    /**
     * Keyed only by paper id, so the flag is shared across users and resources. The remove method
     * deletes the key, so the next get returns the false default.
     */
    public static boolean getIsOpenExamHistoryScoreAct(String mPaperId) {
        return SysSharePrefUtils.getBoolean("PracticeExamHistoryScoreAct_" + mPaperId, false);
    }

    public static void setIsOpenExamHistoryScoreAct(String mPaperId, boolean isOpen) {
        SysSharePrefUtils.putBoolean("PracticeExamHistoryScoreAct_" + mPaperId, isOpen);
    }

    public static void removeIsOpenExamHistoryScoreAct(String mPaperId) {
        SysSharePrefUtils.remove("PracticeExamHistoryScoreAct_" + mPaperId);
    }

    public static boolean getExamWasTips() {
        return SysSharePrefUtils.getBoolean("exam_was_tipsed", false);
    }

    public static void setExamWasTips(boolean wasTips) {
        SysSharePrefUtils.putBoolean("exam_was_tipsed", wasTips);
    }

    /**
     * 是否显示多选题操作提示
     *
     * @return true,显示以后不显示
     */
    public static boolean getIsShowMulitAnswer() {
        // True once setShowMulitAnswer has written true for this phone. For an unset key the
        // result is the default of the one-argument SysSharePrefUtils.getBoolean.
        return SysSharePrefUtils.getBoolean("mulit_answer_tips_showed_" + EtsApplication.userLoginInfo.getPhone());
    }

    /**
     * 设置不再显示多选题操作提示
     */
    public static void setShowMulitAnswer() {
        SysSharePrefUtils.putBoolean("mulit_answer_tips_showed_" + EtsApplication.userLoginInfo.getPhone(), true);
    }

    /**
     * 获取客服电话
     *
     * @return
     */
    public static String getCustomerServicePhone() {
        return SysSharePrefUtils.getStrVal("customer_service_phone", "");
    }

    /**
     * Written only from setSystemConfigBeanInfo, under a device-wide key.
     */
    private static void setCustomerServicePhone(String phone) {
        SysSharePrefUtils.putStr("customer_service_phone", phone);
    }

    private static void setConfigExpireDaysRemind(String days) {
        // Stored as an int parsed by StringUtils.parseInt. getEcardExpiredDay treats a stored
        // value of 0 or below as reminders turned off.
        SysSharePrefUtils.putInt("sp_config_expire_days_remind", StringUtils.parseInt(days));
    }

    private static int getConfigExpireDaysRemind() {
        return SysSharePrefUtils.getInt("sp_config_expire_days_remind", 0);
    }

    public static String getConfigMobilDeviceNumber() {
        // Device-wide key; empty string when unset.
        return SysSharePrefUtils.getStrVal("sp_config_mobile_device_number", "");
    }

    public static void setConfigMobilDeviceNumber(String deviceNumber) {
        SysSharePrefUtils.putStr("sp_config_mobile_device_number", deviceNumber);
    }

    /**
     * 状态为0或1且mobile为空时为未激活；否则为已激活
     *
     * @param status
     * @param mobile
     * @return
     */
    public static boolean getIsEcardActived(String status, String mobile) {
        // Example: status "1" with an empty mobile gives false. Status "1" with a mobile number,
        // or status "2" or "3" with any mobile, gives true.
        boolean isActivity = ("0".equals(status) || "1".equals(status)) && TextUtils.isEmpty(mobile);
        return !isActivity;
    }

    public static boolean getIsEcardSupportMobile(int mobileSupport) {
        // Only the exact value 1 counts as supported.
        return mobileSupport == 1;
    }

    private static boolean getIsEcardUsable(StudyResourceBean studyResourceBean) {
        // A card is usable only when it is non-null, supports mobile, counts as activated and does
        // not have status "2". The && chain runs left to right, so a null bean stops before any
        // getter is called.
        return studyResourceBean != null
                && getIsEcardSupportMobile(studyResourceBean.isMobile_support())
                && getIsEcardActived(studyResourceBean.getStatus(), studyResourceBean.getMobile())
                && !eCardWasDisable(studyResourceBean.getStatus());
    }

    /**
     * 获得e card可以用的
     *
     * @param data
     * @return
     */
    public static StudyResourceBean getEcardUsableBean(ResourceListRes data) {
        // Returns the first usable bean in list order. Returns null for a null response, a null or
        // empty list, or a list with no usable card. The flag and temp variable only carry that
        // choice to the return.
        StudyResourceBean canUseStudyResourceBean = null;
        StudyResourceBean studyResourceBeanTemp;
        boolean isCheckResAvailable = false;
        if (data != null) {
            List<StudyResourceBean> studyResourceBeanList = data.getData();
            if (studyResourceBeanList != null && studyResourceBeanList.size() > 0) {
                for (StudyResourceBean studyResourceBean : studyResourceBeanList) {
                    boolean isEcardUsable = getIsEcardUsable(studyResourceBean);
                    if (isEcardUsable) {
                        canUseStudyResourceBean = studyResourceBean;
                        isCheckResAvailable = true;
                        break;
                    }
                }
            }
        }
        if (!isCheckResAvailable) {
            studyResourceBeanTemp = null;
        } else {
            studyResourceBeanTemp = canUseStudyResourceBean;
        }
        return studyResourceBeanTemp;
    }

    /**
     * 将bean对象里边的属性都缓存起来
     *
     * @param studyResourceBean
     */
    public static void setEcardBeanInfo(StudyResourceBean studyResourceBean) {
        // A null bean is ignored, so the card state stored earlier stays in place.
        if (studyResourceBean != null) {
            setResCurrId(studyResourceBean.getmResId());
            // The parent id is written before the calls below that key on the stored parent id
            // (setTeacherAvatarUrl and setMistakeSupport). Moving it later would file those values
            // under the previous card's parent id.
            setResEcardParentId(studyResourceBean.getParentId());
            setResEcardId(studyResourceBean.getId());
            setEcardStatus(studyResourceBean.getStatus());
            setEcardCurrentType(studyResourceBean.getCurrent_type());
            setResSchoolName(studyResourceBean.getParentId(), studyResourceBean.getmSchoolName());
            setResAllName(studyResourceBean.getmResTitle());
            setIsAddTeacher(studyResourceBean.getParentId(), studyResourceBean.isBindTeacher());
            setEcardExpireDate(studyResourceBean.getExpire_time());
            setTeacherAvatarUrl(studyResourceBean.getTeacher_cover());
            setResEcardProductId(studyResourceBean.getProductId());
            setIsAddOldClass(studyResourceBean.getParentId(), studyResourceBean.isAddOldClass());
            setStudentClassName(studyResourceBean.getParentId(), studyResourceBean.getStudent_name());
            setMistakeSupport(studyResourceBean.isMistakeSupport());
            setFollowReadFree(studyResourceBean.getParentId(), studyResourceBean.isFollowReadFree());

            // The class id is kept only while a teacher is bound. Otherwise it is cleared, and
            // setResClassId stores that as "-1".
            if (studyResourceBean.isBindTeacher()) {
                setResClassId(studyResourceBean.getClass_id());
            } else {
                setResClassId("");
            }
            // The can-add-class value is kept only for test-type cards. For other cards it is
            // cleared to "", which getResCanAddClass reads as true.
            if (studyResourceBean.isTestForType()) {
                setResCanAddClass(studyResourceBean.getmResId(), studyResourceBean.getCan_add_class());
            } else {
                setResCanAddClass(studyResourceBean.getmResId(), "");
            }
        }
    }

    /**
     * 设置Ecard信息默认值
     *
     * @param resId
     */
    public static void setEcardEmptyDefault(int resId) {
        // Resets the current resource to -1 and the status to "3", and clears type, card id and
        // class id. It also clears the can-add-class entry of the given resource. Parent id,
        // school name, product id and the other stored fields keep their old values.
        setResCurrId(-1);
        setEcardStatus("3");
        setEcardCurrentType("");
        setResEcardId("");
        setResClassId("");
        setResCanAddClass(resId, "");
    }

    /**
     * 设置购买或者添加卡成功后的Ecard信息
     *
     * @param data
     */
    public static void setEcardBeanInfo(ResourceAddRes data) {
        // The resource id arrives as a string and is parsed with StringUtils.parseInt before
        // storing.
        int resid = StringUtils.parseInt(data.getResourceId());
        setResCurrId(resid);
        setResEcardParentId(data.getParentAccountId());
        setEcardStatus("1");
        setEcardCurrentType("");
        // Reads the id back right after it is stored, so the cleared can-add-class entry belongs
        // to the new resource.
        setResCanAddClass(getResCurrId(), "");
        setResEcardId(data.getAccountId());
        setResClassId("");
        setResEcardProductId(data.getProductId());
        setResAllName(data.getResourceName());
        setResSchoolName(data.getParentAccountId(), "");

        // Raises the learn-tab refresh flag. getLearnTabFlushFlag reports true until someone
        // stores false.
        setLearnTabFlushFlag(true);
    }

    public static void setEcardBeanInfo(EcardGetRes data) {
        // Applies only when the response carries a gift with a non-empty resource id; otherwise
        // nothing changes.
        if (data != null && data.getGift() != null && !TextUtils.isEmpty(data.getGift().getResource_id())) {
            EcardGetRes.Gift gipt = data.getGift();
            int resId = StringUtils.parseInt(gipt.getResource_id());
            setResCurrId(resId);
            // The parent id is set to "" before setTeacherAvatarUrl runs. The cleared avatar,
            // school name and teacher flag therefore land under an empty parent id.
            setResEcardParentId("");
            setResEcardId(gipt.getId());
            setResClassId("");
            setResCanAddClass(resId, "");
            setEcardStatus("1");
            setResSchoolName("", "");
            setResAllName("");
            setIsAddTeacher("", false);
            setTeacherAvatarUrl("");
            setResEcardProductId("");
            setEcardCurrentType(gipt.getOriginal_type());
        }
    }

    /**
     * 设置试用卡信息
     *
     * @param resId
     * @param ecardId
     */
    public static void setTestEcardInfo(String resId, String ecardId) {
        // A trial card gets status "", so eCardWasExpaire returns false for it. The parent id and
        // product id are not changed, so setTeacherAvatarUrl clears the avatar under the parent id
        // still stored.
        int resResId = StringUtils.parseInt(resId);
        setResCurrId(resResId);
        setResEcardId(ecardId);
        setResClassId("");
        setResCanAddClass(resResId, "");
        setEcardStatus("");
        setEcardCurrentType("");
        setResSchoolName("", "");
        setResAllName("");
        setIsAddTeacher("", false);
        setTeacherAvatarUrl("");
    }

    public static void setSystemConfigBeanInfo(SystemConfigBean systemConfigBean) {
        // A null config leaves every stored config value unchanged.
        if (systemConfigBean != null) {
            setCustomerServicePhone(systemConfigBean.getCustomerServicePhone());
            setConfigExpireDaysRemind(systemConfigBean.getExpireDaysRemind());
            setConfigPolicyControl(systemConfigBean.getMobileEduPolicyControl());
            setConfigUserComplain(systemConfigBean.getMobileOfficialUserComplain());
            setConfigNameValidate(systemConfigBean.getMobileRealNameValidate());
            setConfigNameRemind(systemConfigBean.getMobileRealNameRemind());
            setConfigEduComment(systemConfigBean.getMobileEduComment());
            setConfigCountdownTime(systemConfigBean.getMobileStartupCountdownTime());
            setConfigEduRealNameRemindText(systemConfigBean.getEduRealNameRemindText());
            setConfigUpdateNewMethod(systemConfigBean.getMobileUpdateNewMethod());
            // All per-resource score entries are removed by prefix before the new list is written.
            // Resources missing from the new config therefore read back as 0 afterwards.
            SysSharePrefUtils.clearAllTagByPrefix("sp_config_res_score_des");
            List<SystemScoreResDesBean> scoreResDesBeanData = systemConfigBean.getSystemScoreResDesBeanData();
            if (scoreResDesBeanData != null) {
                for (SystemScoreResDesBean systemScoreResDesBean : scoreResDesBeanData) {
                    // Entries with an empty resource id are skipped. For each remaining entry, the
                    // overall score and each detail category's score and change are stored under
                    // keys from getConfigResScoreKey.
                    if (!StringUtils.strEmpty(systemScoreResDesBean.getRes_id())) {
                        setConfigResScoreDes(systemScoreResDesBean.getRes_id(), systemScoreResDesBean.getScore_des());
                        for (SystemScoreResDesBean.SystemScoreResDetailBean detailBean : systemScoreResDesBean.getDetail()) {
                            setConfigResCategoryScoreDes(systemScoreResDesBean.getRes_id(), detailBean.getCategory(), detailBean.getScore_des());
                            setConfigResCategoryChange(systemScoreResDesBean.getRes_id(), detailBean.getCategory(), detailBean.getChange());
                        }
                    }
                }
            }
        }

    }

    /**
     * 获取资源分数描述
     *
     * @param resId
     * @return
     */
    public static float getConfigResScoreDes(String resId) {
        // Returns 0 for resources absent from the last stored config.
        return SysSharePrefUtils.getFloat(getConfigResScoreKey(resId), 0);
    }

    private static void setConfigResScoreDes(String resId, float score) {
        SysSharePrefUtils.putFloat(getConfigResScoreKey(resId), score);
    }

    /**
     * 获取具体类别分数
     *
     * @param resId
     * @param category
     * @return
     */
    public static float getConfigResCategoryScoreDes(String resId, String category) {
        // Example key: resource "7" with category "a" gives "sp_config_res_score_des_7_a"; the
        // default is 0.
        return SysSharePrefUtils.getFloat(getConfigResScoreKey(resId) + "_" + category, 0);
    }

    private static void setConfigResCategoryScoreDes(String resId, String category, float score) {
        SysSharePrefUtils.putFloat(getConfigResScoreKey(resId) + "_" + category, score);
    }

    /**
     * 获取具体类别人数比例
     *
     * @param resId
     * @param category
     * @return
     */
    public static float getConfigResCategoryChange(String resId, String category) {
        // Adds "_change" to the category key, e.g. "sp_config_res_score_des_7_a_change"; the
        // default is 0.
        return SysSharePrefUtils.getFloat(getConfigResScoreKey(resId) + "_" + category + "_change", 0);
    }

    private static void setConfigResCategoryChange(String resId, String category, float change) {
        SysSharePrefUtils.putFloat(getConfigResScoreKey(resId) + "_" + category + "_change", change);
    }

    /**
     * Shares the prefix that setSystemConfigBeanInfo clears, so keys built from it are dropped on
     * each config refresh.
     */
    private static String getConfigResScoreKey(String resId) {
        return "sp_config_res_score_des_" + resId;
    }

    public static boolean isOpenPolicyControl() {
        // Unset reads as "1", so the feature counts as on until a config stores another value. The
        // other string flags below that default to "1" follow the same rule.
        String policyControl = SysSharePrefUtils.getStrVal("sp_config_policy_control", "1");
        return "1".equals(policyControl);
    }

    public static void setConfigPolicyControl(String policyControl) {
        SysSharePrefUtils.putStr("sp_config_policy_control", policyControl);
    }

    public static boolean isOpenUserComplain() {
        String userComplain = SysSharePrefUtils.getStrVal("sp_config_user_complain", "1");
        return "1".equals(userComplain);
    }

    public static void setConfigUserComplain(String userComplain) {
        SysSharePrefUtils.putStr("sp_config_user_complain", userComplain);
    }

    public static boolean isOpenNameValidate() {
        String value = SysSharePrefUtils.getStrVal("sp_config_name_validate", "1");
        return "1".equals(value);
    }

    public static void setConfigNameValidate(String nameValidate) {
        SysSharePrefUtils.putStr("sp_config_name_validate", nameValidate);
    }

    public static boolean isOpenNameRemind() {
        String value = SysSharePrefUtils.getStrVal("sp_config_name_remind", "1");
        return "1".equals(value);
    }

    public static void setConfigNameRemind(String nameValidate) {
        SysSharePrefUtils.putStr("sp_config_name_remind", nameValidate);
    }

    public static boolean isOpenEduComment() {
        String value = SysSharePrefUtils.getStrVal("sp_config_edu_comment", "1");
        return "1".equals(value);
    }

    public static void setConfigEduComment(String nameValidate) {
        SysSharePrefUtils.putStr("sp_config_edu_comment", nameValidate);
    }

    public static int getConfigCountdownTime() {
        // Unset reads as "3". Any parsed value below 3 is raised to 3, so "1" gives 3 and "5"
        // gives 5.
        String value = SysSharePrefUtils.getStrVal("sp_config_countdown_time", "3");
        int time = StringUtils.parseInt(value);
        if (time < 3) {
            time = 3;
        }
        return time;
    }

    private static void setConfigCountdownTime(String time) {
        SysSharePrefUtils.putStr("sp_config_countdown_time", time);
    }


    public static void setConfigEduRealNameRemindText(String remindText) {
        // Kept in the ETSCache data cache rather than in preferences. The getter returns whatever
        // getAsString yields when nothing is stored.
        ETSCache.getDataCache().put("edu_real_name_remind_text", remindText);
    }

    public static String getConfigEduRealNameRemindText() {
        return ETSCache.getDataCache().getAsString("edu_real_name_remind_text");
    }

    public static boolean isConfigUpdateNewMethod() {
        // Unset reads as "1", so the newer update method counts as on by default.
        String value = SysSharePrefUtils.getStrVal("sp_config_update_new", "1");
        return "1".equals(value);
    }

    public static void setConfigUpdateNewMethod(String newMethod) {
        SysSharePrefUtils.putStr("sp_config_update_new", newMethod);
    }

    public static String getCommonFilePathStr() {
        // The path helpers here are rooted at SystemConstant.APP_BASE_USER_DIR. This one returns
        // its resource/common folder, which getCommonMaterialFilePathStr and isRwHtmlFileExists
        // build on.
        String dirPath = SystemConstant.APP_BASE_USER_DIR + "/resource/common";
        return dirPath;
    }

    private static String getCommonMaterialFilePathStr() {
        // getAudioPathByScore and getAudioCorrectPath take their files from this material folder
        // under common.
        return getCommonFilePathStr() + File.separator + "material";
    }

    public static String getUnZipFilePath(String filename) {
        // Example: name "a.zip" gives APP_BASE_USER_DIR + "/resource/a.zip".
        String filePath = SystemConstant.APP_BASE_USER_DIR + "/resource/" + filename;
        return filePath;
    }

    public static String getUnZipDirPath() {
        return SystemConstant.APP_BASE_USER_DIR + "/resource/";
    }

    public static String getUnZipFIlePathByUrl(String url) {
        // Uses only the file name that FileUtils.getUrlFileName takes from the URL. Two URLs
        // ending in the same file name therefore map to the same unzip path.
        String filePath = getUnZipFilePath(FileUtils.getUrlFileName(url));
        return filePath;
    }

    public static String getDownloadZipDirPath() {
        return SystemConstant.APP_BASE_USER_DIR + "/download/zip/";
    }

    public static String getImageDirPath() {
        // downloadAvatar saves into this folder.
        return SystemConstant.APP_BASE_USER_DIR + "/img";
    }

    public static boolean getIsShowPhonogramStudyRecordTip() {
        // Unset reads as false.
        return SysSharePrefUtils.getBoolean("show_phonogramstudy_record_tip", false);
    }

    public static void setIsShowPhonogramStudyRecordTip(boolean isShowTip) {
        SysSharePrefUtils.putBoolean("show_phonogramstudy_record_tip", isShowTip);
    }

    public static void cacheWorkData(String paperId, HomeworkInfoRes data, String workId, String resId) {
        // The key joins phone, resource, paper and work ids. getCacheWorkData reads the same key,
        // and setBookRepeatUpdateDataFormWork writes through this method.
        ETSCache.getDataCache().put("SetGetScoreDetailListRes_On_Work_" + EtsApplication.userLoginInfo.getPhone() + "_" + resId + "_" + paperId + "_" + workId, JsonUtils.toJson(data));
    }

    public static HomeworkInfoRes getCacheWorkData(String paperId, String workId, String resId) {
        String json = ETSCache.getDataCache().getAsString("SetGetScoreDetailListRes_On_Work_" + EtsApplication.userLoginInfo.getPhone() + "_" + resId + "_" + paperId + "_" + workId);
        // Deserialised with JsonUtils.fromJson; the result for a missing entry depends on that
        // helper.
        return (HomeworkInfoRes) JsonUtils.fromJson(json, HomeworkInfoRes.class);
    }


    public static void setCompositionDetailData(String mCompositionId, CompositionInfoRes detailData, String resId) {
        // Composition detail and history use the temp cache, while work data and paper caches use
        // the data cache.
        ETSCache.getTempCache().put(getCompositionDetailDataKey(mCompositionId, resId), JsonUtils.toJson(detailData));

    }

    public static CompositionInfoRes getCompositionDetailData(String mCompositionId, String resId) {
        String json = ETSCache.getTempCache().getAsString(getCompositionDetailDataKey(mCompositionId, resId));
        return (CompositionInfoRes) JsonUtils.fromJson(json, CompositionInfoRes.class);
    }

    private static String getCompositionDetailDataKey(String mCompositionId, String resId) {
        // There is no separator between prefix and phone. Phone "u1", resource "7" and composition
        // "c" give "composition_detail_datau1_7_c".
        return "composition_detail_data" + EtsApplication.userLoginInfo.getPhone() + "_" + resId + "_" + mCompositionId;
    }

    public static void setCompositionHistoryData(String mCompositionId, String historyId, String resId, CompositionHistoryRes data) {
        ETSCache.getTempCache().put(getCompositionHistoryDataKey(mCompositionId, historyId, resId), JsonUtils.toJson(data));

    }

    public static CompositionHistoryRes getCompositionHistoryData(String mCompositionId, String historyId, String resId) {
        String json = ETSCache.getTempCache().getAsString(getCompositionHistoryDataKey(mCompositionId, historyId, resId));
        return (CompositionHistoryRes) JsonUtils.fromJson(json, CompositionHistoryRes.class);
    }

    private static String getCompositionHistoryDataKey(String mCompositionId, String historyId, String resId) {
        // Example: phone "u1", resource "7", composition "c" and history "h" give
        // "composition_history_datau1_7_c_h".
        return "composition_history_data" + EtsApplication.userLoginInfo.getPhone() + "_" + resId + "_" + mCompositionId + "_" + historyId;
    }

    private static String getBookRepeatScoreDetailDataKey(String paperId, String resId) {
        return "bookrepeat_score_data" + EtsApplication.userLoginInfo.getPhone() + "_" + resId + "_" + paperId;
    }

    public static void setBookRepeatScoreDetailData(String paperId, String resId, SetGetScoreDetailListRes data) {
        ETSCache.getTempCache().put(getBookRepeatScoreDetailDataKey(paperId, resId), JsonUtils.toJson(data));

    }

    public static SetGetScoreDetailListRes getBookRepeatScoreDetailData(String paperId, String resId) {
        String json = ETSCache.getTempCache().getAsString(getBookRepeatScoreDetailDataKey(paperId, resId));
        return (SetGetScoreDetailListRes) JsonUtils.fromJson(json, SetGetScoreDetailListRes.class);
    }

    public static boolean getCompositionShowGuideflag() {
        // Unset reads as true, so the composition guide counts as due until the flag is stored
        // false.
        return SysSharePrefUtils.getBoolean("key_composition_show_guide_tip", true);
    }

    public static void setCompositionShowGuideFlag(boolean flag) {
        SysSharePrefUtils.putBoolean("key_composition_show_guide_tip", flag);
    }

    public static void setBookrepeatUpdateDataFromLearn(String mExamId, String resId, AudioSyncMobileRes rep, List<AudioSyncMobileRequestBean> scores) {
        // Caches only when the response reports completion of at least 100 and the score list is
        // non-empty. Otherwise any earlier cached detail for this paper stays as it was.
        if (rep != null && scores != null && scores.size() != 0 && rep.getComplete() >= 100) {
            SetGetScoreDetailListRes obj = new SetGetScoreDetailListRes();
            obj.setAvg_point(rep.getAvg_point() + "");
            obj.setDimension_score(rep.getDimension_score());
            List<SetGetScoreDetailItemRes> scoreList = new ArrayList<>();
            for (int i = 0; i < scores.size(); i++) {
                AudioSyncMobileRequestBean audioSyncMobileRequestBean = scores.get(i);
                // Null score entries are skipped, so the cached list can be shorter than the
                // request list.
                if (audioSyncMobileRequestBean != null) {
                    SetGetScoreDetailItemRes scoreItem = new SetGetScoreDetailItemRes();
                    scoreItem.setReal_score(audioSyncMobileRequestBean.getReal_score());
                    scoreItem.setDetail_file("");
                    scoreItem.setRes_detail_file(audioSyncMobileRequestBean.getRes_detail_file());
                    scoreItem.setDetail(audioSyncMobileRequestBean.getScore_detail());
                    scoreItem.setOrder(audioSyncMobileRequestBean.getOrder());
                    scoreItem.setEntity_id(audioSyncMobileRequestBean.getEntity_id());
                    scoreList.add(scoreItem);
                }
            }
            obj.setScore(scoreList);
            setBookRepeatScoreDetailData(mExamId, resId, obj);
        }
    }

    public static void setBookRepeatUpdateDataFormWork(String mExamId, String mWorekId, String resId, AudioSyncMobileRes rep, List<AudioSyncMobileRequestBean> scores) {
        // Same guard as setBookrepeatUpdateDataFromLearn, but the result goes to the homework
        // cache through cacheWorkData. Order and entity id are parsed to ints with
        // StringUtils.parseInt.
        if (rep != null && scores != null && scores.size() != 0 && rep.getComplete() >= 100) {
            HomeworkInfoRes obj = new HomeworkInfoRes();
            obj.setAvg_point(rep.getAvg_point() + "");
            obj.setDimension_score(rep.getDimension_score());
            List<HomeworkInfoScoreItem> scoreList = new ArrayList<>();
            for (int i = 0; i < scores.size(); i++) {
                AudioSyncMobileRequestBean audioSyncMobileRequestBean = scores.get(i);
                HomeworkInfoScoreItem scoreItem = new HomeworkInfoScoreItem();
                scoreItem.setReal_score(audioSyncMobileRequestBean.getReal_score());
                scoreItem.setDetail_file("");
                scoreItem.setRes_detail_file(audioSyncMobileRequestBean.getRes_detail_file());
                scoreItem.setDetail(audioSyncMobileRequestBean.getScore_detail());
                scoreItem.setOrder(StringUtils.parseInt(audioSyncMobileRequestBean.getOrder()));
                scoreItem.setEntity_id(StringUtils.parseInt(audioSyncMobileRequestBean.getEntity_id()));
                scoreList.add(scoreItem);

            }
            obj.setScore(scoreList);
            cacheWorkData(mExamId, obj, mWorekId, resId);
        }
    }

    /**
     * paperID+作业/学习+（作业id/错题ID）+resid+用户phone
     *
     * @param isWork
     * @param paperId
     * @param resId
     * @return
     */
    private static String getPaperCacheDataKey(boolean isWork, String paperId, String resId, String workId, String mistakeId) {
        // Example: paper "p", phone "u1" and resource "7" give
        // "paper_cache_data_new_paperp_phoneu1_res7". A work appends "_work" plus the work id. A
        // non-work with a mistake id appends "_mistake" plus that id.
        String key = "paper_cache_data_new_paper" + paperId + "_phone" + getPhone() + "_res" + resId;
        String realKey;
        // For work papers the mistake id is ignored, and a null work id becomes the text "null" in
        // the key.
        if (isWork) {
            realKey = key + "_work" + workId;
        } else {
            if (!StringUtils.strEmpty(mistakeId)) {
                realKey = key + "_mistake" + mistakeId;
            } else {
                realKey = key;
            }
        }
        return realKey;
    }

    public static void setPaperCacheData(boolean isWork, PaperBean paper, String resId, String workId, String mistakeId) {
        // A null paper is ignored; the key uses the paper's own id from getmId.
        if (paper != null) {
            String key = getPaperCacheDataKey(isWork, paper.getmId(), resId, workId, mistakeId);
            ETSCache.getDataCache().put(key, JsonUtils.toJson(paper));
        }
    }

    /**
     * @param paperId
     * @param filePathData 打包文件列表;用于判断是否需要更新该缓存
     * @return
     */
    public static PaperBean getPaperCacheData(boolean isWork, String paperId, String resId, String workId, List<String> filePathData) {
        PaperBean paperBean;
        // An empty paper id returns null without touching the cache.
        if (StringUtils.strEmpty(paperId)) {
            paperBean = null;
        } else {
            // Reads here pass an empty mistake id, so they hit either the work key or the plain
            // paper key, not a mistake key.
            String key = getPaperCacheDataKey(isWork, paperId, resId, workId, "");
            String json = ETSCache.getDataCache().getAsString(key);
            PaperBean tmp = (PaperBean) JsonUtils.fromJson(json, PaperBean.class);
            if (tmp != null) {
                // The cached paper is kept only if PaperUtils.isEquals finds its stored file-name
                // list equal to the caller's packaged file list. On a mismatch the entry is
                // deleted and null is returned, so the caller has to rebuild the paper.
                boolean isEquals = PaperUtils.getInstance().isEquals(filePathData, tmp.getFileNameData());
                if (!isEquals) {
                    ETSCache.getDataCache().remove(key);
                    tmp = null;
                }
            }
            paperBean = tmp;
        }
        return paperBean;
    }

    /**
     * 清空试卷缓存
     *
     * @param paperId
     * @param workId
     * @param category  试卷大类
     * @param subOption 子类别
     * @param resId
     */
    public static void clearExamCache(String paperId, String workId, String category, String subOption, String resId) {
        if (!StringUtils.strEmpty(paperId)) {
            // A non-empty work id selects the work key; otherwise the plain paper key is removed.
            boolean isWork = false;
            if (!StringUtils.strEmpty(workId)) {
                isWork = true;
            }
            String key = getPaperCacheDataKey(isWork, paperId, resId, workId, "");
            ETSCache.getDataCache().remove(key);
            if (!isWork) {//非作业时同时清除成绩
                EcardCacheData.getInstance().updateClearScore(new SyncClearScoreEvent(paperId, workId, category, subOption));
            }
        }
    }

    /**
     * *************************************************
     * 作业得分本地缓存,读取后即移除
     * *************************************************
     */

    private static String getWorkPointKey(String workId) {
        // The key depends on phone and work id. readCacheWorkPointFromLocal removes it after
        // reading, so each stored point is handed out once.
        return "cache_work_point_2_local_" + getPhone() + "_" + workId;
    }

    public static void cacheWorkPoint2Local(String workId, String point) {
        // Adding "" turns a null point into the text "null" before storing.
        ETSCache.getDataCache().put(getWorkPointKey(workId), point + "");
    }

    public static String readCacheWorkPointFromLocal(String workId) {
        String key = getWorkPointKey(workId);
        String point = ETSCache.getDataCache().getAsString(key);
        // Removal follows the read directly, so a second call for the same work gets what
        // getAsString returns for a missing key.
        ETSCache.getDataCache().remove(key);
        return point;
    }


    /**
     * 判断作业是否无法操作
     *
     * @return
     */
    public static boolean isWorkNotPractice(String errcode) {
        boolean flag = false;
        // Three fixed error codes mark the work as unavailable. On a match, both the learn and
        // work tab refresh flags are raised before returning true.
        if (StringUtils.equals2Str("91002", errcode) || StringUtils.equals2Str("91007", errcode) || StringUtils.equals2Str("91006", errcode)) {
            flag = true;
            setLearnTabFlushFlag(true);
            setWorkTabFlushFlag(true);
        }
        return flag;
    }

    /**
     * 判断考试是否为未执行
     *
     * @return
     */
    public static boolean isExamUnClock(String errcode) {
        boolean flag = false;
        // One fixed error code; a match raises the learn and work tab refresh flags, as
        // isWorkNotPractice does.
        if (StringUtils.equals2Str("40020", errcode)) {
            setLearnTabFlushFlag(true);
            setWorkTabFlushFlag(true);
            flag = true;
        }
        return flag;
    }


    /**
     * 保存更新数据主键
     *
     * @param paperId
     * @param workId  为NULL时按空字符串处理
     * @param value
     */
    public static void putPointFinishedPaperDataKey(String paperId, String workId, String value) {
        // Example: paper "p" with a null work id gives "key_point_finished_event_data_key_p_".
        // getPointFinishedPaperDataKey builds the same key and returns "" when unset.
        String key = "key_point_finished_event_data_key_"
                + paperId + "_" + (workId == null ? "" : workId);
        SysSharePrefUtils.putStr(key, value);
    }

    /**
     * 获取更新数据主键
     *
     * @param paperId
     * @param workId  为NULL时按空字符串处理
     * @return
     */
    public static String getPointFinishedPaperDataKey(String paperId, String workId) {
        String key = "key_point_finished_event_data_key_"
                + paperId + "_" + (workId == null ? "" : workId);
        return SysSharePrefUtils.getStrVal(key, "");
    }


    /**
     * 获取本地年级列表
     *
     * @return
     */
    public static List<GradeNameBean> getLocalGradeNameData() {
        String json;
        // The asset file depends on SystemConstant.isOnTest(), so test and online environments
        // load different grade lists.
        if (SystemConstant.isOnTest()) {
            json = "grade_name_ontest.json";
        } else {
            json = "grade_name_online.json";
        }
        // An anonymous TypeToken subclass keeps the generic List<GradeNameBean> type for the JSON
        // parser.
        Type type = new TypeToken<List<GradeNameBean>>() {
        }.getType();
        String dataJson = FileUtils.readAssert2Str(json);
        return JsonUtils.fromListJson(dataJson, type);
    }

    /**
     * 省份列表结构
     *
     * @return
     */
    public static List<ProvinceItem> parseProvinceMaptoList() {
        List<ProvinceItem> mData = new ArrayList<>();
        // Any exception while reading or converting, including a null map or a null city array,
        // empties the list. Callers get either the full list or an empty one.
        try {
            Map<String, String[]> provinceNameData = getLocalProvinceNameData();
            // Province order follows the key iteration order of the map returned by
            // JsonUtils.fromMapJson.
            for (String provinceName : provinceNameData.keySet()) {
                ProvinceItem provinceItem = new ProvinceItem();
                provinceItem.setProvinceName(provinceName);
                List<CityItem> mCityData = new ArrayList<>();
                String[] cities = provinceNameData.get(provinceName);
                for (String cityName : cities) {
                    CityItem cityItem = new CityItem();
                    cityItem.setCityName(cityName);
                    mCityData.add(cityItem);
                }
                provinceItem.setmCityData(mCityData);
                mData.add(provinceItem);
            }
        } catch (Exception e) {
            mData.clear();
        }
        return mData;
    }

    /**
     * 获取本地省份名称
     *
     * @return
     */
    private static Map<String, String[]> getLocalProvinceNameData() {
        String json = "province_city_name.json";
        // Each province name maps to an array of its city names.
        Type type = new TypeToken<Map<String, String[]>>() {
        }.getType();
        String dataJson = FileUtils.readAssert2Str(json);
        return JsonUtils.fromMapJson(dataJson, type);
    }

    /**
     * 获取本地省份Id
     *
     * @return
     */
    public static Map<String, String> getLocalProvinceIdData() {
        // Reads a flat name-to-id map from assets. Unlike parseProvinceMaptoList, this method does
        // not catch parse errors.
        String json = "province_city_id.json";
        Type type = new TypeToken<Map<String, String>>() {
        }.getType();
        String dataJson = FileUtils.readAssert2Str(json);
        return JsonUtils.fromMapJson(dataJson, type);
    }


    public static Intent getStartIntent(final Context context) {
        // Routing: an empty school-year type goes to ChooseIdentityAct, and type "2" goes straight
        // to MainTabAct. Otherwise a missing province (empty or "0") sends the user to
        // ChooseIdentityAct when the grade is also missing, or to ChooseGoalAct when a grade is
        // set. With a province set, the user goes to MainTabAct. The type string only labels the
        // branch in the log.
        String schoolId = EtsUtils.getSchoolYealType();
        String type = "";
        final Intent intent;
        if (TextUtils.isEmpty(schoolId)) {
            intent = new Intent(context, ChooseIdentityAct.class);
            type = "1";
        } else if (EtsUtils.isPupilGrade()) {
            intent = new Intent(context, MainTabAct.class);
            type = "2";
        } else if (EtsUtils.isProvinceIdEmpty()) {
            if (EtsUtils.isGradeEmpty()) {
                intent = new Intent(context, ChooseIdentityAct.class);
                type = "3";
            } else {
                intent = new Intent(context, ChooseGoalAct.class);
                intent.putExtra("key_userinfo_school_name_key", EtsApplication.userLoginInfo.getUserSchoolYearName());
                // The extras hand the user's current school year and grade names and ids to
                // ChooseGoalAct.
                intent.putExtra("key_userinfo_school_id_key", EtsApplication.userLoginInfo.getUserSchoolYearId());
                intent.putExtra("key_userinfo_grade_name_key", EtsApplication.userLoginInfo.getUserGradeName());
                intent.putExtra("key_userinfo_grade_id_key", EtsApplication.userLoginInfo.getUserGradeId());
                type = "4";
            }
        } else {
            intent = new Intent(context, MainTabAct.class);
            type = "5";
        }
        FileLogUtils.i(LOG_TAG, "type22==" + type + "   context==" + context);
        return intent;
    }

    private static boolean isGradeEmpty() {
        String userGradeId = EtsApplication.userLoginInfo.getUserGradeId();
        // Both an empty id and "0" count as no grade; isProvinceIdEmpty applies the same rule to
        // the province id.
        return StringUtils.strEmpty(userGradeId) || StringUtils.equals2Str("0", userGradeId);
    }

    private static boolean isProvinceIdEmpty() {
        String provinceId = EtsApplication.userLoginInfo.getUserProvinceId();
        return StringUtils.strEmpty(provinceId) || StringUtils.equals2Str("0", provinceId);
    }

    /***
     * 功能描述：是否为小学生年级
     * @return
     *
     */
    private static boolean isPupilGrade() {
        String type = getSchoolYealType();
        return isPupilGrade(type);
    }

    public static boolean isPupilGrade(String type) {
        // Only "2" counts; TextUtils.equals also accepts null without throwing.
        return TextUtils.equals(type, "2");
    }

    /***
     * 功能描述： 返回学制 1初中2小学3高中
     * @return
     *
     */
    public static String getSchoolYealType() {
        String id = EtsApplication.userLoginInfo.getUserSchoolYearId();
        return getSchoolYealType(id);
    }

    public static String getSchoolYealType(String id) {
        // Each environment recognises three fixed school-year ids and maps them to "2", "1" and
        // "3". Any other id yields "", which getStartIntent treats as not chosen.
        String type = "";
        if (SystemConstant.isOnTest()) {
            if (StringUtils.equals2Str("241871", id)) {
                type = "2";
            } else if (StringUtils.equals2Str("241872", id)) {
                type = "1";
            } else if (StringUtils.equals2Str("241873", id)) {
                type = "3";
            }
        } else {
            if (StringUtils.equals2Str("263832", id)) {
                type = "2";
            } else if (StringUtils.equals2Str("263833", id)) {
                type = "1";
            } else if (StringUtils.equals2Str("263834", id)) {
                type = "3";
            }
        }
        return type;
    }

    /***
     * 功能描述：判断是否安装微信客户端
     * @return true 已安装
     *
     *
     */
    public static boolean isWeixinAvilible(Context context) {
        // Scans each installed package for an exact package-name match. Returns false when
        // getInstalledPackages gives null or finds no match.
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /***
     * 功能描述：返回url中"?"之前的部分
     * @return
     *
     */
    public static String getKeyUrl(String originalUri) {
        // Example: "a/b.mp3?t=1" gives "a/b.mp3". A null or empty string, or one without "?", is
        // returned unchanged.
        if (!StringUtils.strEmpty(originalUri)) {
            int index = originalUri.indexOf("?");
            if (index != -1) {
                originalUri = originalUri.substring(0, index);
            }
        }
        return originalUri;
    }

    /***
     * 功能描述：返回自定义header的Agent参数
     *
     * @return
     */
    public static String getUserAgentStr() {
        // The version code is read from VersionUtils on each call.
        return "ets100.android.app|version==" + VersionUtils.getVersionCode();
    }

    /***
     * 功能描述：返回自定义header的Agent参数
     *
     * @return
     */
    public static String getUserAgentStrWithHeight() {
        // Adds fixed status-bar and title heights and the host from SystemConstant.HOST_IP, and
        // logs the full string.
        String userAgent = "ets100.android.app|version==" + VersionUtils.getVersionCode() + "|statusHeight==25|titleHeight==45|domain==" + SystemConstant.HOST_IP;
        FileLogUtils.i(LOG_TAG, "getUserAgentStrWithHeight = " + userAgent);
        return userAgent;
    }

    /***
     * 功能描述：精练省份Id
     *
     * @return
     */
    public static String getLocationProvinceId() {
        return SysSharePrefUtils.getStrVal("key_location_province_id", "");
    }

    public static void setLocationProvinceId(String provinceId) {
        SysSharePrefUtils.putStr("key_location_province_id", provinceId);
    }

    /***
     * 功能描述：精练城市Id
     *
     * @return
     */
    public static String getLocationCityId() {
        return SysSharePrefUtils.getStrVal("key_location_city_id", "");
    }

    public static void setLocationCityId(String provinceId) {
        SysSharePrefUtils.putStr("key_location_city_id", provinceId);
    }

    public static int getFinshedIcon(int position) {
        // position % 20 picks one of twenty icons: remainder 0 maps to finshed_1 and 19 to
        // finshed_20, so position 25 gives finshed_6. A negative position leaves a negative
        // remainder, which hits the default and keeps finshed_20.
        int current = position % 20;
        int resIconId = R.mipmap.finshed_20;
        switch (current) {
            case 0:
                resIconId = R.mipmap.finshed_1;
                break;
            case 1:
                resIconId = R.mipmap.finshed_2;
                break;
            case 2:
                resIconId = R.mipmap.finshed_3;
                break;
            case 3:
                resIconId = R.mipmap.finshed_4;
                break;
            case 4:
                resIconId = R.mipmap.finshed_5;
                break;
            case 5:
                resIconId = R.mipmap.finshed_6;
                break;
            case 6:
                resIconId = R.mipmap.finshed_7;
                break;
            case 7:
                resIconId = R.mipmap.finshed_8;
                break;
            case 8:
                resIconId = R.mipmap.finshed_9;
                break;
            case 9:
                resIconId = R.mipmap.finshed_10;
                break;
            case 10:
                resIconId = R.mipmap.finshed_11;
                break;
            case 11:
                resIconId = R.mipmap.finshed_12;
                break;
            case 12:
                resIconId = R.mipmap.finshed_13;
                break;
            case 13:
                resIconId = R.mipmap.finshed_14;
                break;
            case 14:
                resIconId = R.mipmap.finshed_15;
                break;
            case 15:
                resIconId = R.mipmap.finshed_16;
                break;
            case 16:
                resIconId = R.mipmap.finshed_17;
                break;
            case 17:
                resIconId = R.mipmap.finshed_18;
                break;
            case 18:
                resIconId = R.mipmap.finshed_19;
                break;
            case 19:
                resIconId = R.mipmap.finshed_20;
                break;
            default:
                break;
        }
        return resIconId;
    }

    /**
     * 设置未完成作业数量
     *
     * @param unFinishedWorkNum
     */
    public static void setResUnFinishedWorkNum(int unFinishedWorkNum) {
        // The key includes the parent id stored when this runs, so counts are kept per card parent
        // and phone.
        SysSharePrefUtils.putInt(getResUnFinishedWorkNumKey(), unFinishedWorkNum);
    }

    /**
     * 获取未完成作业数量
     *
     * @return
     */
    public static int getResUnFinishedWorkNum() {
        // Returns the stored count only when a current resource exists (id above 0) and a teacher
        // is bound under the current parent id. Otherwise it writes 0 back to the stored count and
        // returns 0.
        int resUnFinishedWorkNum = 0;
        int resCurrId = getResCurrId();
        boolean addTeacher = getIsAddTeacher(getResEcardParentId());
        if (resCurrId > 0 && addTeacher) {
            resUnFinishedWorkNum = SysSharePrefUtils.getInt(getResUnFinishedWorkNumKey(), 0);
        } else {
            setResUnFinishedWorkNum(0);
        }
        return resUnFinishedWorkNum;
    }

    private static String getResUnFinishedWorkNumKey() {
        String resEcardParentId = getResEcardParentId();
        // Example: parent "p" and phone "u1" give "key_unfinished_work_num_p_u1".
        String unFinishedNumStrKey = "key_unfinished_work_num_" + resEcardParentId + "_" + getUserPhone();
        return unFinishedNumStrKey;
    }

    private static String getUserPhone() {
        return EtsApplication.userLoginInfo.getPhone();
    }

    public static void downloadAvatar(String userAvatar) {
        // Downloads into the image folder without a toast. Only a successful response updates the
        // avatar, with the string passed to onResponse. Start, failure and progress callbacks are
        // ignored.
        DownloadFileHelper.getInstance().downloadFileWithoutToast(userAvatar, getImageDirPath(), new DownloadFileHelper.DownloadFileListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(String msg) {

            }

            @Override
            public void onResponse(String response) {
                EtsApplication.userLoginInfo.setUserAvatar(response);
            }

            @Override
            public void onProgress(long progress, long total) {

            }
        });
    }

    public static boolean isReadWorkRemark(String mWorkId, String mRemarkResId) {
        // Keyed by remark resource id, then work id, with no phone part; an unset flag reads as
        // false.
        String key = "key_read_work_remark_" + mRemarkResId + "_" + mWorkId;
        return SysSharePrefUtils.getBoolean(key, false);
    }

    public static void setIsReadWorkRemark(String mWorkId, String mRemarkResId, boolean isRead) {
        String key = "key_read_work_remark_" + mRemarkResId + "_" + mWorkId;
        SysSharePrefUtils.putBoolean(key, isRead);
    }

    public static int getRoleResByRoleIndex(int roleIndex, int mCurrSelectRoleIndex, int index) {
        int resId;
        // roleIndex % 5 picks one of five role backgrounds, and the selected one
        // (mCurrSelectRoleIndex equal to index) gets the _nor_ variant. For example, roleIndex 7
        // gives 2, i.e. person3. A negative roleIndex such as -1 gives -1 and falls to the person6
        // default.
        switch (roleIndex % 5) {
            case 0:
                if (mCurrSelectRoleIndex == index) {
                    resId = R.drawable.dialogue_person1_nor_bg;
                } else {
                    resId = R.drawable.dialogue_person1_bg;
                }
                break;
            case 1:
                if (mCurrSelectRoleIndex == index) {
                    resId = R.drawable.dialogue_person2_nor_bg;
                } else {
                    resId = R.drawable.dialogue_person2_bg;
                }
                break;
            case 2:
                if (mCurrSelectRoleIndex == index) {
                    resId = R.drawable.dialogue_person3_nor_bg;
                } else {
                    resId = R.drawable.dialogue_person3_bg;
                }
                break;
            case 3:
                if (mCurrSelectRoleIndex == index) {
                    resId = R.drawable.dialogue_person4_nor_bg;
                } else {
                    resId = R.drawable.dialogue_person4_bg;
                }
                break;
            case 4:
                if (mCurrSelectRoleIndex == index) {
                    resId = R.drawable.dialogue_person5_nor_bg;
                } else {
                    resId = R.drawable.dialogue_person5_bg;
                }
                break;
            default:
                if (mCurrSelectRoleIndex == index) {
                    resId = R.drawable.dialogue_person6_nor_bg;
                } else {
                    resId = R.drawable.dialogue_person6_bg;
                }
                break;
        }
        return resId;
    }

    /**
     * 设置重复录音模式
     *
     * @param intelligenceRepeat
     */
    public static void setRepeatModel(boolean intelligenceRepeat) {
        SysSharePrefUtils.putBoolean("key_repeat_model", intelligenceRepeat);
    }

    public static boolean getRepeatMode() {
        // Unset reads as true.
        return SysSharePrefUtils.getBoolean("key_repeat_model", true);
    }

    public static File getAudioPathByScore(float fluency, float accuracy, float full, float stressed, boolean overTime, boolean isRandom, int total) {
        String path = getCommonMaterialFilePathStr();
        String filePath;
        // Overtime or random answers get des1 whatever the score. Otherwise total decides first:
        // 95 and up gives des4, 90 to 94 des3, 80 to 89 des2. Below 80, the single strictly lowest
        // of accuracy, fluency, full and stressed picks des6, des7, des8 or des5, and ties for
        // lowest fall to des6. Example: total 70 with fluency 60 and the other three at 80 gives
        // des7.
        if (overTime || isRandom) {
            filePath = "des1.mp3";
        } else {
            if (total >= 95) {
                filePath = "des4.mp3";
            } else if (total >= 90) {
                filePath = "des3.mp3";
            } else if (total >= 80) {
                filePath = "des2.mp3";
            } else if (accuracy < full && accuracy < fluency && accuracy < stressed) {
                filePath = "des6.mp3";
            } else if (fluency < full && fluency < accuracy && fluency < stressed) {
                filePath = "des7.mp3";
            } else if (full < fluency && full < accuracy && full < stressed) {
                filePath = "des8.mp3";
            } else if (stressed < full && stressed < accuracy && stressed < fluency) {
                filePath = "des5.mp3";
            } else {
                filePath = "des6.mp3";
            }
        }
        File file = new File(path, filePath);
        return file;
    }

    public static File getAudioCorrectPath(boolean correct) {
        String path = getCommonMaterialFilePathStr();
        File file;
        // Both sound files sit in the common material folder; the method returns a File without
        // checking that it exists.
        if (correct) {
            file = new File(path, "correct.wav");
        } else {
            file = new File(path, "error.wav");
        }
        return file;
    }

    /**
     * @param type 停止录音的类型,默认0
     */
    public static void setStopRecordType(int type) {
        SysSharePrefUtils.putInt("key_stop_record_type", type);
    }

    public static int getStopRecordType() {
        // Unset reads as 0.
        return SysSharePrefUtils.getInt("key_stop_record_type", 0);
    }

    public static List<List<HomeworkListItemRes>> dealHomeWorkListRes(HomeworkListRes res) {
        // Three buckets are returned in every case: index 0 unfinished, 1 finished, 2 expired. All
        // three stay empty for a null or empty response.
        List<List<HomeworkListItemRes>> mData = new ArrayList<>();
        mData.add(new ArrayList<HomeworkListItemRes>());//0
        mData.add(new ArrayList<HomeworkListItemRes>());//1
        mData.add(new ArrayList<HomeworkListItemRes>());//2
        if (res == null || res.isEmpty()) {
            return mData;
        }

        // Items from the data, composition, read_write and read_write_composition lists are
        // bucketed in that order before sorting.
        for (HomeworkListItemRes itemRes : res.getData()) {//classwork
            parseHomeWorkBean2List(mData, itemRes);
        }
        for (HomeworkListItemRes itemRes : res.getComposition()) {
            parseHomeWorkBean2List(mData, itemRes);
        }
        for (HomeworkListItemRes itemRes : res.getRead_write()) {
            parseHomeWorkBean2List(mData, itemRes);
        }
        for (HomeworkListItemRes itemRes : res.getRead_write_composition()) {
            parseHomeWorkBean2List(mData, itemRes);
        }
        // Unfinished work is sorted with UpWorkBeanComparator; finished and expired work with
        // DownWorkBeanComparator. The empty checks only skip sorting empty lists.
        if (!mData.get(0).isEmpty()) {
            Collections.sort(mData.get(0), new UpWorkBeanComparator());
        }
        if (!mData.get(1).isEmpty()) {
            Collections.sort(mData.get(1), new DownWorkBeanComparator());
        }
        if (!mData.get(2).isEmpty()) {
            Collections.sort(mData.get(2), new DownWorkBeanComparator());
        }
        return mData;
    }


    /**
     * 把家庭作业条目按照状态分类
     *
     * @param mData
     * @param itemRes
     */
    private static void parseHomeWorkBean2List(List<List<HomeworkListItemRes>> mData, HomeworkListItemRes itemRes) {
        // Works only with the three-bucket list built by dealHomeWorkListRes. The state checks run
        // in order, so an item matching several states goes to the first match, and one matching
        // none is dropped.
        if (mData == null || mData.size() != 3) {
            return;
        }
        if (itemRes.isUnFinishedList()) {
            mData.get(0).add(itemRes);
        } else if (itemRes.isFinishedList()) {
            mData.get(1).add(itemRes);
        } else if (itemRes.isExpireList()) {
            mData.get(2).add(itemRes);
        }
    }

    public static HomeworkStructRes getWorkExamStructBeanById(String examId, String workId, String resId) {
        // Reads the raw JSON stored by setExamStructBean under the same normalised key.
        String structJson = ETSCache.getDataCache().getAsString(getExamStructBeanKey(examId, workId, resId));
        return (HomeworkStructRes) JsonUtils.fromJson(structJson, HomeworkStructRes.class);
    }

    public static void setExamStructBean(String examId, String workId, String resId, String structJson) {
        // Stores the JSON string as given, without parsing it.
        ETSCache.getDataCache().put(getExamStructBeanKey(examId, workId, resId), structJson);
    }

    private static String getExamStructBeanKey(String examId, String workId, String resId) {
        // Empty ids become "", and an empty resource id falls back to the current resource id,
        // which is -1 when none is stored. Example: exam "12" with empty work and resource ids
        // gives "rw_exam_struct_bean_-1_exam12_homework".
        examId = StringUtils.strEmpty(examId) ? "" : examId;
        workId = StringUtils.strEmpty(workId) ? "" : workId;
        resId = StringUtils.strEmpty(resId) ? "" + getResCurrId() : resId;
        return "rw_exam_struct_bean_" + resId + "_exam" + examId + "_homework" + workId;
    }

    /**
     * 读写作业用时的SharePrefKey
     *
     * @param workId
     * @param resId
     * @return
     */
    private static String getRwExamUseTimeKey(String workId, String resId) {
        // The work id follows the phone with no separator. The separate "key_rw_exam_usetime"
        // prefix keeps read-write timing apart from the counter from getWorkExamUseTimeKey for the
        // same work.
        return "key_rw_exam_usetime" + resId + "_" + EtsApplication.userLoginInfo.getPhone() + workId;
    }

    public static void setRwWorkUseTime(String workId, String resId, int useTime) {
        SysSharePrefUtils.putInt(getRwExamUseTimeKey(workId, resId), useTime);
    }

    public static int getRwWorkUseTime(String workId, String resId) {
        return SysSharePrefUtils.getInt(getRwExamUseTimeKey(workId, resId), 0);
    }

    public static void setWorkUseTime(String workId, String resId, int useTime) {
        SysSharePrefUtils.putInt(getWorkExamUseTimeKey(workId, resId), useTime);
    }

    public static int getWorkUseTime(String workId, String resId) {
        // Unset reads as 0; each read is logged with the work id.
        int useTime = SysSharePrefUtils.getInt(getWorkExamUseTimeKey(workId, resId), 0);
        FileLogUtils.i(LOG_TAG, "getWorkUseTime: mWorkId = " + workId + ",useTime = " + useTime);
        return useTime;
    }

    /**
     * 作业用时的SharePrefKey
     *
     * @param workId
     * @param resId
     * @return
     */
    private static String getWorkExamUseTimeKey(String workId, String resId) {
        return "key_exam_usetime" + resId + "_" + EtsApplication.userLoginInfo.getPhone() + workId;
    }

    public static boolean isRwHtmlFileExists() {
        boolean allExists = false;
        File file1 = new File(EtsUtils.getCommonFilePathStr(), "rw-index-1.html");
        File file2 = new File(EtsUtils.getCommonFilePathStr(), "rw-index-2.html");
        // True only when both HTML files exist and DownloadCommonUtils.checkFileList also passes.
        if (file1.exists() && file2.exists() && DownloadCommonUtils.getInstance().checkFileList()) {
            allExists = true;
        }
        return allExists;
    }

    public static boolean isDirectCity(String proName) {
        // Exact match against four fixed province-level names; any other string, including null,
        // gives false.
        boolean isDirectCity = TextUtils.equals(proName, "北京市") ||
                TextUtils.equals(proName, "上海市") ||
                TextUtils.equals(proName, "天津市") ||
                TextUtils.equals(proName, "重庆市");
        return isDirectCity;
    }

    public static boolean isSpecialProvince(String proName) {
        // Exact match against one fixed province name.
        boolean isDirectCity = TextUtils.equals(proName, "江苏省");
        return isDirectCity;
    }

    /**
     * 离线引擎使用的地区
     *
     * @param engineArea
     */
    public static void setEngineAreaStr(String resId, String engineArea) {
        // The temp-cache key has no separators: the resource id is followed directly by the phone.
        String key = "engine_area" + resId + EtsApplication.userLoginInfo.getPhone();
        ETSCache.getTempCache().put(key, engineArea);
    }

    public static String getEngineAreaStr(String resId) {
        String key = "engine_area" + resId + EtsApplication.userLoginInfo.getPhone();
        String engineArea = ETSCache.getTempCache().getAsString(key);
        return engineArea;
    }

    /////////////////////////////   章节考试  ////////////////////////////////////////

    /**
     * 获取/设置答题标志
     *
     * @param option 1设置,2获取,3移除
     * @param paperId
     * @param childPaperItemBean
     * @return
     */
    public static String setPointMarkFlag(int option, String paperId, ChildPaperItemBean childPaperItemBean) {
        // Returns "" for a null item, for options 1 and 3, and for option 2 when no flag is
        // stored. Option 2 otherwise returns the stored "1". Any other option value changes
        // nothing.
        String mStr = null;
        if (childPaperItemBean == null) {
            FileLogUtils.i(LOG_TAG, "setPointMarkFlag  option==" + option + ",  childPaperItemBean = null");
            mStr = "";
        } else {
            // Example: paper "p" with section 0, item 1 and child 2 gives
            // "answer_subject_p/0/1/2". The key is not scoped by phone.
            String key = "answer_subject_" + paperId + "/" + childPaperItemBean.mSectionIndex + "/" + childPaperItemBean.mSectionItemIndex + "/" + childPaperItemBean.mChildPaperIndex;
            if (option == 1) {//设置标志
                ETSCache.getDataCache().put(key, "1");
            } else if (option == 2) {//获取标志
                mStr = ETSCache.getDataCache().getAsString(key);
            } else if (option == 3) {//移除标志
                ETSCache.getDataCache().remove(key);
            }

            if (StringUtils.strEmpty(mStr)) {
                mStr = "";
            }
            FileLogUtils.i(LOG_TAG, "setPointMarkFlag  option==" + option + ",  key==" + key + ",   mStr==" + mStr);
        }
        return mStr;
    }

    /**
     * 获取/设置评分结束
     *
     * @param option 1设置,2获取,3移除
     * @param pointRequestBean
     * @param paperId
     * @param childPaperItemBean
     * @return
     */
    public static String setBookSyncScoreFinshFlag(int option, PointRequestBean pointRequestBean, String paperId, ChildPaperItemBean childPaperItemBean) {
        String mStr = null;
        String key;
        // A non-null pointRequestBean selects a key built from its set id and indexes. Otherwise
        // childPaperItemBean must be non-null, because the key is built from its fields directly.
        if (pointRequestBean != null) {//书同步
            key = "score_finshed_" + pointRequestBean.getSet_id() + "/" + pointRequestBean.mSectionIndex + "/" + pointRequestBean.mSectionItemIndex + "/" + pointRequestBean.mCurrOperIndex;
        } else {//章节考试
            key = "score_finshed_" + paperId + "/" + childPaperItemBean.mSectionIndex + "/" + childPaperItemBean.mSectionItemIndex + "/" + childPaperItemBean.mChildPaperIndex;
        }
        if (option == 1) {//设置标志
            ETSCache.getDataCache().put(key, "1");
        } else if (option == 2) {//获取标志
            mStr = ETSCache.getDataCache().getAsString(key);
        } else if (option == 3) {//移除标志
            ETSCache.getDataCache().remove(key);
        }

        // Same return rule as setPointMarkFlag: only option 2 with a stored value yields something
        // other than "".
        if (TextUtils.isEmpty(mStr)) {
            mStr = "";
        }
        FileLogUtils.i(LOG_TAG, "setBookSyncScoreFinshFlag    option==" + option + ",  key==" + key + ",   mStr==" + mStr);
        return mStr;
    }

    /**
     * 重置解压标志
     *
     * @param fileName
     */
    public static void setZipFlagClear(String fileName) {
        // Clearing stores -1 rather than removing the key. getZipFlag also returns -1 for an unset
        // key, so both states look the same to callers.
        setZipFlag(1, fileName, -1);
    }


    /**
     * 获取解压标志
     *
     * @param fileName
     */
    public static int getZipFlag(String fileName) {
        return setZipFlag(2, fileName, -1);
    }

    /**
     * 设置/获取/移除解压标志
     *
     * @return
     */
    public static int setZipFlag(int option, String fileName, int intValue) {
        // Returns the stored int only for option 2, with default -1. Options 1 and 3 and unknown
        // options return -1.
        String key = "zip_flag_" + fileName;
        int mValue = -1;
        if (option == 1) {//设置
            SysSharePrefUtils.putInt(key, intValue);
        } else if (option == 2) {//获取
            mValue = SysSharePrefUtils.getInt(key, -1);
        } else if (option == 3) {
            SysSharePrefUtils.remove(key);
        }
        return mValue;
    }

    /**
     * 曾经获取打分结果
     *
     * @param option
     * @param paperId
     * @param boolValue
     * @return
     */
    public static boolean setScoreFinishedFlag(int option, String paperId, boolean boolValue) {
        // The key is the paper id followed by a fixed suffix. Only option 2 returns the stored
        // value, with default false.
        String key = paperId + "_get_score_finshed";
        boolean mValue = false;
        if (option == 1) {//设置
            SysSharePrefUtils.putBoolean(key, boolValue);
        } else if (option == 2) {//获取
            mValue = SysSharePrefUtils.getBoolean(key, false);
        } else if (option == 3) {
            SysSharePrefUtils.remove(key);
        }

        FileLogUtils.i(LOG_TAG, "setScoreFinishedFlag [option = " + option + ", paperId = " + paperId + ", putVaule = " + boolValue + ", getValue = " + mValue + "]");
        return mValue;
    }

    public static int setPointFinishValueFlag(int option, int putValue) {
        int getValue = 0;
        // One key shared by all papers. Only option 2 returns the stored int, with default 0.
        String key = "key_point_finished_event";
        if (option == 1) {//设置
            SysSharePrefUtils.putInt(key, putValue);
        } else if (option == 2) {//获取
            getValue = SysSharePrefUtils.getInt(key, 0);
        } else if (option == 3) {
            SysSharePrefUtils.remove(key);
        }

        FileLogUtils.i(LOG_TAG, "setPointFinishValueFlag [option = " + option + ", putValue = " + putValue + ", getValue = " + getValue + "]");
        return getValue;
    }

    public static String getPaperInfoKey(String paperId, String workId) {
        // A null work id becomes "", so paper "p" gives "PracticeExamAct_paper_info_p_".
        return "PracticeExamAct_paper_info_" + paperId + "_" + (workId == null ? "" : workId);
    }

    /**
     * 缓存e card 列表
     *
     * @param data
     */
    public static void setEcardListData(ResourceListRes data) {
        // Stored per phone; the "0" at the end of the prefix is part of the key.
        ETSCache.getDataCache().put("ResourceListRes0" + EtsApplication.userLoginInfo.getPhone(), JsonUtils.toJson(data));
    }

    /**
     * 获取缓存的e card 列表
     *
     * @return
     */
    public static ResourceListRes getEcardListData() {
        String json = ETSCache.getDataCache().getAsString("ResourceListRes0" + EtsApplication.userLoginInfo.getPhone());
        ResourceListRes bean = (ResourceListRes) JsonUtils.fromJson(json, ResourceListRes.class);
        return bean;
    }

    public static StudyResourceBean getUsableEcardBean(String ecardId, List<StudyResourceBean> data) {
        StudyResourceBean currEcardBean = null;
        boolean isHasRes = false;
        // Considers usable cards only. Returns the one whose id equals ecardId if present,
        // otherwise the first usable card in list order, and null when the list is null, empty or
        // has no usable card. Example: usable cards A and B with ecardId B give B; with ecardId C
        // they give A.
        if (data != null && data.size() != 0) {
            StudyResourceBean mUsableResBean = null;
            for (StudyResourceBean studyResourceBean : data) {
                if (getIsEcardUsable(studyResourceBean)) {
                    if (mUsableResBean == null) {
                        mUsableResBean = studyResourceBean;
                    }
                    if (StringUtils.equals2Str(ecardId, studyResourceBean.getId())) {
                        isHasRes = true;
                        currEcardBean = studyResourceBean;
                        break;
                    }
                }
            }
            if (!isHasRes) {
                currEcardBean = mUsableResBean;
            }
        }
        return currEcardBean;
    }

    public static int getCenterMsgNum() {
        return SysSharePrefUtils.getInt("sys_center_msg_num_" + EtsApplication.userLoginInfo.getPhone(), 0);
    }

    public static void setCenterMsgNum(int msgNum) {
        SysSharePrefUtils.putInt("sys_center_msg_num_" + EtsApplication.userLoginInfo.getPhone(), msgNum);
    }

    public static void setHomeResBean(int resId, ResourceHomeRes data) {
        ETSCache.getDataCache().put(EtsApplication.userLoginInfo.getPhone() + "_" + resId + "_key_home_res_bean", JsonUtils.toJson(data));
    }

    public static ResourceHomeRes getHomeResBean(int resId) {
        // Key is phone, then resource id, then a fixed suffix, matching setHomeResBean.
        String json = ETSCache.getDataCache().getAsString(EtsApplication.userLoginInfo.getPhone() + "_" + resId + "_key_home_res_bean");
        return (ResourceHomeRes) JsonUtils.fromJson(json, ResourceHomeRes.class);
    }

    /**
     * 获得e卡将要过期的天数
     *
     * @return
     */
    public static String getEcardExpiredDay() {
        return getEcardExpiredDay(EtsUtils.getEcardExpireDate(), EtsUtils.getConfigExpireDaysRemind());
    }

    private static String getEcardExpiredDay(String ecardExpiredTimeStr, int configExpireDaysRemind) {
        String mEcardExpiredDayNum = "";
        // Returns "" when the expiry string is empty or the reminder window is 0 or less. For a
        // future expiry, the absolute day gap from DateUtils.getDaySpacing is counted one higher
        // and returned as text if it fits the window. Example: window 7 and gap 2 give "3". Gap 7
        // gives 8, which returns "". A past expiry also returns "".
        if (!TextUtils.isEmpty(ecardExpiredTimeStr) && configExpireDaysRemind > 0) {
            long currentTimeStamp = System.currentTimeMillis();
            long mExpireDaysTimeStamp = DateUtils.parseDateStr2Long(ecardExpiredTimeStr);
            if (mExpireDaysTimeStamp > currentTimeStamp) {
                int space = Math.abs(DateUtils.getDaySpacing(mExpireDaysTimeStamp, new Date(currentTimeStamp)));
                if (++space <= configExpireDaysRemind) {
                    mEcardExpiredDayNum = "" + space;
                }
            }
        }
        return mEcardExpiredDayNum;
    }

    public static int isTabLearnModule(String moduleId) {
        int imgResId = 0;
        // Checks run in order and the first matching module test wins; an unrecognised module id
        // returns 0.
        if (StringUtils.isSyncPractice(moduleId)) {
            imgResId = R.mipmap.ic_learn_card_book_read;
        } else if (StringUtils.isParcticeExam(moduleId)) {
            imgResId = R.mipmap.ic_learn_card_ls_simulation;
        } else if (StringUtils.isBookSync(moduleId)) {
            imgResId = R.mipmap.ic_learn_card_ls_sync;
        } else if (StringUtils.isBookRepeat(moduleId)) {
            imgResId = R.mipmap.ic_learn_card_book_repeat;
        } else if (StringUtils.isPhonogramStudy(moduleId)) {
            imgResId = R.mipmap.ic_learn_card_phonogram;
        } else if (StringUtils.isReadWrite(moduleId)) {
            imgResId = R.mipmap.ic_learn_card_rw_sync;
        } else if (StringUtils.isRwSimulation(moduleId)) {
            imgResId = R.mipmap.ic_learn_card_rw_exam;
        } else if (StringUtils.isComposition(moduleId)) {
            imgResId = R.mipmap.ic_learn_card_composition;
        } else if (StringUtils.isHearSimulation(moduleId)) {
            imgResId = R.mipmap.ic_learn_card_hear_simulation;
        } else if (StringUtils.isUnitHear(moduleId)) {
            imgResId = R.mipmap.ic_learn_card_unit_hear;
        } else if (StringUtils.isHearSync(moduleId)) {
            imgResId = R.mipmap.ic_learn_card_hear_sync;
        }
        return imgResId;
    }

    /**
     * 添加和购买卡成功后的返回
     *
     * @param resultCode
     * @return
     */
    public static boolean isAddOrBuyEcardResult(int resultCode) {
        // Any of the five result codes 201 to 205 counts; all others give false.
        return resultCode == 201
                || resultCode == 202
                || resultCode == 203
                || resultCode == 204
                || resultCode == 205
                ;
    }

    public static void setUpdateResTime(int resId, String courseType, String firstColumnId, long flushResTime) {
        String key = getLastSetListResTimeKey(resId, courseType, firstColumnId);
        SysSharePrefUtils.putLong(key, flushResTime);
    }

    public static boolean isNeedUpdateRes(int resId, String courseType, String firstColumnId) {
        String key = getLastSetListResTimeKey(resId, courseType, firstColumnId);
        // An unset key reads 0, so the first check reports that an update is needed. The absolute
        // difference also treats a clock set backwards as elapsed time. 600000 ms is ten minutes.
        Long lastFlushTime = SysSharePrefUtils.getLong(key, 0L);
        long diff = Math.abs(System.currentTimeMillis() - lastFlushTime);
        return diff >= 600000L;
    }

    private static String getLastSetListResTimeKey(int resId, String courseType, String firstColumnId) {
        // Example: phone "u1", resource 7, type "t" and column "c" give
        // "u1_sp_flush_ecard_home_res_7_t_c".
        return getLastSetListPrefix() + "_" + resId + "_" + courseType + "_" + firstColumnId;
    }

    public static String getLastSetListPrefix() {
        return EtsApplication.userLoginInfo.getPhone() + "_sp_flush_ecard_home_res";
    }

    public static void dealSetListRes(int resId, String courseType, SetListRes courseListRes) {
        // A null response does nothing. Each item in the three lists gets the course type,
        // resource id, engine area and base URL from the response. It then gets its score from
        // that list's own lookup by item id, or is marked as having no score.
        if (courseListRes != null) {
            for (SetMockBean setMockBean : courseListRes.getData()) {
                setMockBean.setmCourseType(courseType);
                setMockBean.setResId(resId);
                setMockBean.setEngineArea(courseListRes.getEngineArea());
                setMockBean.setmBaseUrl(courseListRes.getBaseUrl());
                SetScoreBean mTempScoreBean = courseListRes.getDataScoreBean(setMockBean.getId());
                if (mTempScoreBean != null) {//成绩关联该试题
                    putScore2MockBean(setMockBean, mTempScoreBean);
                } else {
                    setMockBean.setScore_hasScore(false);
                }
            }
            for (SetMockBean setMockBean : courseListRes.getCompositionData()) {
                setMockBean.setmCourseType(courseType);
                setMockBean.setResId(resId);
                setMockBean.setEngineArea(courseListRes.getEngineArea());
                setMockBean.setmBaseUrl(courseListRes.getBaseUrl());
                SetScoreBean mTempScoreBean = courseListRes.getCompositionDataScoreBean(setMockBean.getId());
                if (mTempScoreBean != null) {//成绩关联该试题
                    putScore2MockBean(setMockBean, mTempScoreBean);
                } else {
                    setMockBean.setScore_hasScore(false);
                }
            }
            for (SetMockBean setMockBean : courseListRes.getRwData()) {
                setMockBean.setmCourseType(courseType);
                setMockBean.setResId(resId);
                setMockBean.setEngineArea(courseListRes.getEngineArea());
                setMockBean.setmBaseUrl(courseListRes.getBaseUrl());
                SetScoreBean mTempScoreBean = courseListRes.getRwDataScoreBean(setMockBean.getId());
                if (mTempScoreBean != null) {//成绩关联该试题
                    putScore2MockBean(setMockBean, mTempScoreBean);
                } else {
                    setMockBean.setScore_hasScore(false);
                }
            }
        }
    }

    /**
     * 给成绩bean设置内容
     *
     * @param setMockBean
     * @param mTempScoreBean
     */
    private static void putScore2MockBean(SetMockBean setMockBean, SetScoreBean mTempScoreBean) {
        // Copies the score bean's point, totals, completion, update, sequence and last-complete
        // values, then marks the mock bean as scored.
        setMockBean.setScore_point(mTempScoreBean.getPoint());
        setMockBean.setScore_total_point(mTempScoreBean.getTotal_point());
        setMockBean.setScore_avg_point(mTempScoreBean.getAvg_point());
        setMockBean.setScore_complete(mTempScoreBean.getComplete());
        setMockBean.setScore_update(mTempScoreBean.getUpdate());
        setMockBean.setScore_seq_id(mTempScoreBean.getSeq_id());
        setMockBean.setScore_last(mTempScoreBean.getLast_complete());
        setMockBean.setScore_hasScore(true);
    }

    public static int getCourseCardBg(int index) {
        int resBgId;
        int row;
        int numOfRow = 3;
        // row is index / 3 rounded up, except at multiples of 3 where it is not rounded. The sum
        // column + row % 3 then picks bg0, bg1 or bg2. Traced: index 0 gives 0 + 0 = bg0; 1 gives
        // 1 + 1 = bg2; 2 gives 2 + 1 = 3 = bg0; 3 gives 0 + 1 = bg1; 4 gives 1 + 2 = 3 = bg0; 5
        // gives 2 + 2 = 4 = bg1.
        if (index % numOfRow == 0) {
            row = (index / numOfRow);
        } else {
            row = (index / numOfRow) + 1;
        }
        int column = index % numOfRow;
        int disOfRow = row % 3;
        int i = column + disOfRow;

        switch (i) {
            case 0:
                resBgId = R.mipmap.main_card_bg0;
                break;
            case 1:
                resBgId = R.mipmap.main_card_bg1;
                break;
            case 2:
                resBgId = R.mipmap.main_card_bg2;
                break;
            case 3:
                resBgId = R.mipmap.main_card_bg0;
                break;
            case 4:
                resBgId = R.mipmap.main_card_bg1;
                break;
            default:
                resBgId = R.mipmap.main_card_bg2;
                break;
        }
        return resBgId;
    }

    public static void setDownloadCount(String paperId, int count) {
        // Keyed only by paper id, shared by all users; the getter returns 0 when unset.
        SysSharePrefUtils.putInt("sp_download_count_" + paperId, count);
    }

    public static int getDownloadCount(String paperId) {
        return SysSharePrefUtils.getInt("sp_download_count_" + paperId, 0);
    }

    public static void setHomeworkListData(final HomeworkListRes data, final int hw_status) {
        // The write is wrapped in a Runnable for ThreadUtils.execute, and the key is built inside
        // run(). It therefore uses the phone and parent id current when the Runnable runs, which
        // may be after this method returns.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                ETSCache.getDataCache().put("key_homework_list_data_" + EtsApplication.userLoginInfo.getPhone() + "_" + getResEcardParentId() + "_" + hw_status, JsonUtils.toJson(data));
            }
        });
    }

    public static HomeworkListRes getHomeworkListData(int hw_status) {
        String json = ETSCache.getDataCache().getAsString("key_homework_list_data_" + EtsApplication.userLoginInfo.getPhone() + "_" + getResEcardParentId() + "_" + hw_status);
        return (HomeworkListRes) JsonUtils.fromJson(json, HomeworkListRes.class);
    }

    public static void setNotifyListData(final NotifyListRes data) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                ETSCache.getDataCache().put("key_msg_center_data_" + EtsApplication.userLoginInfo.getPhone(), JsonUtils.toJson(data));
            }
        });
    }

    public static NotifyListRes getNotifyListData() {
        String json = ETSCache.getDataCache().getAsString("key_msg_center_data_" + EtsApplication.userLoginInfo.getPhone());
        return (NotifyListRes) JsonUtils.fromJson(json, NotifyListRes.class);
    }

    /**
     * Reads directly, under the same phone and resource key, what setForecastInfoData writes
     * through ThreadUtils.
     */
    public static ForecastAccountTrailBean getForecastInfoData(int resId) {
        String json = ETSCache.getDataCache().getAsString("key_forecast_info_data_" + EtsApplication.userLoginInfo.getPhone() + "_" + resId);
        return (ForecastAccountTrailBean) JsonUtils.fromJson(json, ForecastAccountTrailBean.class);
    }

    public static void setForecastInfoData(final ForecastAccountTrailBean data, final int resId) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                ETSCache.getDataCache().put("key_forecast_info_data_" + EtsApplication.userLoginInfo.getPhone() + "_" + resId, JsonUtils.toJson(data));
            }
        });
    }

    public static void setForecastRankData(final ForecastRankInfoBean data, final int resId) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                ETSCache.getDataCache().put("key_forecast_rank_data_" + EtsApplication.userLoginInfo.getPhone() + "_" + resId, JsonUtils.toJson(data));
            }
        });
    }

    public static boolean updateMockData(List<SetMockBean> mockBeanList, SetMockBean bean) {
        boolean isUpdated = false;
        if (mockBeanList != null) {
            int position = -1;
            boolean isContain = false;
            // position rises with each visited item, so on a match it holds that item's index, and
            // the bound check guards set(). Only the first item with the same id is replaced.
            // Without a match nothing changes and false is returned.
            for (SetMockBean setMockBean : mockBeanList) {
                ++position;
                if (StringUtils.equals2Str(setMockBean.getId(), bean.getId())) {
                    isContain = true;
                    break;
                }
            }
            if (isContain && position >= 0 && position <= mockBeanList.size() - 1) {
                mockBeanList.set(position, bean);
                isUpdated = true;
            }
        }
        return isUpdated;
    }

    public static boolean updataPointScore(List<List<SetMockBean>> mockBeanLists, String paperId, AudioSyncMobileRes res) {
        if (mockBeanLists == null || res == null || StringUtils.strEmpty(paperId)) {
            return false;
        }
        // Lists are tried in order and the search stops at the first list holding the paper id, so
        // at most one bean is updated.
        for (List<SetMockBean> mockBeans : mockBeanLists) {
            if (updatePointScore(mockBeans, paperId, res)) {
                return true;
            }
        }
        return false;
    }

    public static boolean updatePointScore(List<SetMockBean> mockBeans, String paperId, AudioSyncMobileRes res) {
        if (mockBeans == null || res == null || StringUtils.strEmpty(paperId)) {
            return false;
        }
        // Updates only the first bean whose id equals paperId.
        for (SetMockBean bean : mockBeans) {
            if (StringUtils.equals2Str(paperId, bean.getId())) {
                updateSetBean(bean, res);
                return true;
            }
        }
        return false;
    }

    public static void updateSetBean(SetMockBean bean, AudioSyncMobileRes res) {
        // Copies point, average, total and completion from the sync response and marks the bean as
        // scored.
        bean.setScore_point(res.getPoint());
        bean.setScore_avg_point(res.getAvg_point());
        bean.setScore_total_point(res.getTotal_point());
        bean.setScore_complete(res.getComplete());
        bean.setScore_hasScore(true);
    }

    public static void updateHomeworkListItemRes(HomeworkListItemRes itemRes, AudioSyncMobileRes res) {
        // Copies the same four score fields onto a homework list row; both arguments must be
        // non-null.
        itemRes.setPoint(res.getPoint());
        itemRes.setAvg_point(res.getAvg_point());
        itemRes.setTotal_point(res.getTotal_point());
        itemRes.setComplete(res.getComplete());
    }

    public static boolean updateClearScore(List<SetMockBean> setMockBeans, String paper_id) {
        if (setMockBeans == null || StringUtils.strEmpty(paper_id)) {
            return false;
        }
        // Clears only the first matching bean: point, average and completion go to 0 and the bean
        // is marked unscored.
        for (SetMockBean bean : setMockBeans) {
            if (StringUtils.equals2Str(paper_id, bean.getId())) {
                updateClearScore(bean);
                return true;
            }
        }
        return false;
    }

    private static void updateClearScore(SetMockBean bean) {
        bean.setScore_point(0);
        bean.setScore_avg_point(0);
        bean.setScore_complete(0);
        bean.setScore_hasScore(false);
    }

    public static boolean updateScoreByRwSync(SetMockBean bean, ReadWriteSyncAnswerRes res) {
        if (res == null) {
            FileLogUtils.i(LOG_TAG, "updateScoreByRwSync setMockBean = " + (bean == null) + " ,data = null");
        } else {
            FileLogUtils.i(LOG_TAG, "updateScoreByRwSync setMockBean = " + (bean == null) + " ,data = " + res.toString());
        }
        // Logging runs before the null check, so null input is still recorded; for the bean, only
        // whether it is null is logged.
        if (bean == null || res == null) {
            return false;
        }
        // A completion of 0 zeroes point and completion and marks the bean unscored, without
        // touching average or total. Any other completion copies all four score fields.
        if (res.getComplete() == 0) {
            bean.setScore_hasScore(false);
            bean.setScore_complete(0);
            bean.setScore_point(0);
        } else {
            bean.setScore_hasScore(true);
            bean.setScore_point(res.getPoint());
            bean.setScore_avg_point(res.getAvg_point());
            bean.setScore_total_point(res.getTotal_point());
            bean.setScore_complete(res.getComplete());
        }

        return true;
    }

    public static void updateScoreByRwCommit(SetMockBean bean, HomeworkSubmitRes res, boolean isRwSync) {
        if (bean == null || res == null) {
            return;
        }
        // For read-write sync, the submit result becomes the bean's current score, parsed from
        // strings. Otherwise the result is stored as score_last and the current point, average and
        // completion are cleared.
        if (isRwSync) {
            bean.setScore_avg_point(StringUtils.parseInt(res.getAvg_point()));
            bean.setScore_point(StringUtils.parseFloat(res.getPoint()));
            bean.setScore_total_point(StringUtils.parseFloat(res.getTotal_point()));
            bean.setScore_complete(StringUtils.parseInt5(res.getComplete()));
            bean.setScore_hasScore(true);
        } else {
            SetScoreBean score_last = new SetScoreBean();
            score_last.setAvg_point(StringUtils.parseInt(res.getAvg_point()));
            score_last.setPoint(StringUtils.parseFloat(res.getPoint()));
            score_last.setTotal_point(StringUtils.parseFloat(res.getTotal_point()));
            score_last.setComplete(StringUtils.parseInt5(res.getComplete()));

            bean.setScore_hasScore(false);
            bean.setScore_point(0);
            bean.setScore_avg_point(0);
            bean.setScore_complete(0);
            bean.setScore_last(score_last);
        }
    }

    public static List<PhonogramTrophyResultBean> makePageBean(PaperBean paperBean) {
        // Sections are first grouped into detail lists by caption through
        // getPhonogramTrophyDetailListBean, keeping each section and item index. The groups are
        // then flattened into one list in which each group header is followed by its item rows.
        List<PhonogramTrophyDetailListBean> mPhonogramTrophyDetailListBeanList = new ArrayList<>();
        for (int i = 0; i < paperBean.getmSectionBeanList().size(); i++) {
            SectionBean sectionBean = paperBean.getmSectionBeanList().get(i);
            PhonogramTrophyDetailListBean phonogramTrophyDetailListBean = getPhonogramTrophyDetailListBean(sectionBean, mPhonogramTrophyDetailListBeanList);
            if (phonogramTrophyDetailListBean.mPhonogramTrophyDetailItemBeanList == null) {
                phonogramTrophyDetailListBean.mPhonogramTrophyDetailItemBeanList = new ArrayList<>();
            }
            for (int j = 0; j < sectionBean.getmSectionItemBean().size(); j++) {
                SectionItemBean sectionItemBean = sectionBean.getmSectionItemBean().get(j);
                PhonogramTrophyDetailItemBean phonogramTrophyDetailItemBean = new PhonogramTrophyDetailItemBean();
                phonogramTrophyDetailItemBean.mSectionIndex = i;
                phonogramTrophyDetailItemBean.mSectionItemIndex = j;
                phonogramTrophyDetailItemBean.mCaption = sectionItemBean.getmCaption();
                ChildPaperJsonBean childPaperJsonBean = sectionItemBean.getmChildPaperJsonBean();
                phonogramTrophyDetailItemBean.mValue = childPaperJsonBean != null ? childPaperJsonBean.getValue() : "";
                String category = phonogramTrophyDetailListBean.mCategory;
                // Example: an item with 4 entries in one of these categories gets a maximum score
                // of 20.
                if (SchemaUtils.isReadChapter(category) || SchemaUtils.isReadSentence(category) || SchemaUtils.isReadWord(category)) {//如果跟读句、词和文章，按条目算分(5分/每条)
                    phonogramTrophyDetailItemBean.mMaxScore = sectionItemBean.getmItemCount() * 5;
                } else {//如果试题
                    phonogramTrophyDetailItemBean.mMaxScore = sectionItemBean.getmMaxScore();
                }
                List<AnswerBean> answerBeanList = sectionItemBean.getmHistoryAnswerBeanList();
                phonogramTrophyDetailItemBean.mMaxSubject = sectionItemBean.getmItemCount();
                // No history answers means not practised, with zero finished items and zero score.
                // Otherwise the finished count is the number of answers and the score is the sum
                // of their scores.
                if (answerBeanList == null || answerBeanList.isEmpty()) {//没有答案
                    phonogramTrophyDetailItemBean.wasExcise = false;
                    phonogramTrophyDetailItemBean.mFinshedSubject = 0;
                    phonogramTrophyDetailItemBean.mCurrScore = 0;
                } else {
                    phonogramTrophyDetailItemBean.wasExcise = true;
                    phonogramTrophyDetailItemBean.mFinshedSubject = answerBeanList.size();
                    float mCurrScore = 0;
                    for (AnswerBean answerBean : answerBeanList) {
                        mCurrScore += answerBean.getmCurrScore();
                    }
                    phonogramTrophyDetailItemBean.mCurrScore = mCurrScore;
                }
                phonogramTrophyDetailListBean.mPhonogramTrophyDetailItemBeanList.add(phonogramTrophyDetailItemBean);
            }
        }

        List<PhonogramTrophyResultBean> mPhonogramTrophyResultBeanList = new ArrayList<>();
        for (PhonogramTrophyDetailListBean phonogramTrophyDetailListBean : mPhonogramTrophyDetailListBeanList) {
            PhonogramTrophyResultBean phonogramTrophyResultBean = new PhonogramTrophyResultBean();
            phonogramTrophyResultBean.mName = phonogramTrophyDetailListBean.mName;
            phonogramTrophyResultBean.mCaption = phonogramTrophyDetailListBean.mCaption;
            phonogramTrophyResultBean.mCategory = phonogramTrophyDetailListBean.mCategory;
            // mType 1 marks a group header row. Item rows leave mType unset and carry section and
            // item indexes plus the group's name and category.
            phonogramTrophyResultBean.mType = 1;
            mPhonogramTrophyResultBeanList.add(phonogramTrophyResultBean);
            for (PhonogramTrophyDetailItemBean phonogramTrophyDetailItemBean : phonogramTrophyDetailListBean.mPhonogramTrophyDetailItemBeanList) {
                PhonogramTrophyResultBean itemResultBean = new PhonogramTrophyResultBean();
                itemResultBean.mSectionIndex = phonogramTrophyDetailItemBean.mSectionIndex;
                itemResultBean.mSectionItemIndex = phonogramTrophyDetailItemBean.mSectionItemIndex;
                itemResultBean.mMaxScore = phonogramTrophyDetailItemBean.mMaxScore;
                itemResultBean.mCurrScore = phonogramTrophyDetailItemBean.mCurrScore;
                itemResultBean.wasExcise = phonogramTrophyDetailItemBean.wasExcise;
                itemResultBean.mCategory = phonogramTrophyDetailListBean.mCategory;
                itemResultBean.mName = phonogramTrophyDetailListBean.mName;
                itemResultBean.mCaption = phonogramTrophyDetailListBean.mCaption;
                itemResultBean.mValue = phonogramTrophyDetailItemBean.mValue;
                mPhonogramTrophyResultBeanList.add(itemResultBean);
            }
        }
        return mPhonogramTrophyResultBeanList;
    }

    private static PhonogramTrophyDetailListBean getPhonogramTrophyDetailListBean(SectionBean sectionBean, List<PhonogramTrophyDetailListBean> mPhonogramTrophyDetailListBeanList) {
        // Captions are trimmed and split on "|". A group matches when both captions have the same
        // number of parts and, for two parts, the same first part; otherwise the whole caption
        // must match. A new group takes the second part as its name when there are two parts.
        // Example: "A|B" and later "A|C" share one group named "B".
        String findName = sectionBean.getmCaption().trim();
        String[] findNameArr = findName.split("\\|");
        for (PhonogramTrophyDetailListBean phonogramTrophyDetailListBean : mPhonogramTrophyDetailListBeanList) {
            String sectionName = phonogramTrophyDetailListBean.mCaption.trim();
            String[] sectionNameArr = sectionName.split("\\|");
            if (sectionNameArr.length != findNameArr.length) {
                continue;
            }
            if (sectionNameArr.length == 2) {
                if (sectionNameArr[0].equals(findNameArr[0])) {
                    return phonogramTrophyDetailListBean;
                }
            } else {
                if (findName.equals(sectionName)) {
                    return phonogramTrophyDetailListBean;
                }
            }
        }
        PhonogramTrophyDetailListBean phonogramTrophyDetailListBean = new PhonogramTrophyDetailListBean();
        phonogramTrophyDetailListBean.mCaption = findName;
        phonogramTrophyDetailListBean.mCategory = sectionBean.getmCategory();
        if (findNameArr.length == 2) {
            phonogramTrophyDetailListBean.mName = findNameArr[1];
        } else {
            phonogramTrophyDetailListBean.mName = findName;
        }
        mPhonogramTrophyDetailListBeanList.add(phonogramTrophyDetailListBean);
        return phonogramTrophyDetailListBean;
    }

    public static PhonogramExamBean getPhonogramExamBean(PaperBean paperBean) {
        PhonogramExamBean phonoExamBean = new PhonogramExamBean();
        int unFinshedSubjectCount = 0;
        float currScore = 0f;
        float maxScore = 0;
        int finshedSubjectCount = 0;
        // Only items whose caption SchemaUtils.isSubItem accepts are counted. Each adds item count
        // minus answers to the unfinished total when positive. For example, 5 items with 3 answers
        // add 2, while 6 answers add nothing.
        for (SectionBean sectionBean : paperBean.getmSectionBeanList()) {
            for (SectionItemBean sectionItemBean : sectionBean.getmSectionItemBean()) {
                if (SchemaUtils.isSubItem(sectionItemBean.getmCaption())) {
                    if (sectionItemBean.getmHistoryAnswerBeanList() == null) {
                        finshedSubjectCount = 0;
                    } else {
                        finshedSubjectCount = sectionItemBean.getmHistoryAnswerBeanList().size();
                    }
                    if (sectionItemBean.getmItemCount() > finshedSubjectCount) {
                        unFinshedSubjectCount = unFinshedSubjectCount + sectionItemBean.getmItemCount() - finshedSubjectCount;//未完成
                    }
                    if (SchemaUtils.isReadWord(sectionBean.getmCategory())
                            || SchemaUtils.isReadSentence(sectionBean.getmCategory())
                            || SchemaUtils.isReadChapter(sectionBean.getmCategory())) {//如果跟读句、词和文章，按条目算分(5分/每条)
                        maxScore += sectionItemBean.getmItemCount() * 5;
                    } else {//如果试题
                        maxScore += sectionItemBean.getmMaxScore();
                    }
                    if (finshedSubjectCount > 0) {//获得做完的
                        for (AnswerBean answerBean : sectionItemBean.getmHistoryAnswerBeanList()) {
                            currScore += answerBean.getmCurrScore();
                        }
                    }
                }
            }
        }
        phonoExamBean.setUnFinishedCount(unFinshedSubjectCount);
        phonoExamBean.setCurrScore(currScore);
        phonoExamBean.setMaxScore(maxScore);
        return phonoExamBean;
    }

    /**
     * 获得上次要跳过去的index
     *
     * @param paperBean
     * @param inpectSi
     * @param inpectSi1
     * @return
     */
    public static int getStartIndex(PaperBean paperBean, int inpectSi, int inpectSi1) {
        List<SectionBean> mSectionBeanList;
        int startIndex = 0;
        // A null paper returns 0.
        if (paperBean == null) {

        } else {
            int position = 0;
            mSectionBeanList = paperBean.getmSectionBeanList();
            // Adds the item counts of all sections before inpectSi, then inpectSi1 within that
            // section. Example: section sizes 3, 2, 4 with inpectSi 2 and inpectSi1 1 give 3 + 2 +
            // 1 = 6. An inpectSi beyond the section count makes List.get throw.
            for (int i = 0; i < inpectSi; i++) {
                SectionBean sectionBean = mSectionBeanList.get(i);
                List<SectionItemBean> sectionItemBeans = sectionBean.getmSectionItemBean();
                startIndex = position = position + sectionItemBeans.size();
            }
            position = position + inpectSi1;
            startIndex = position;
        }
        return startIndex;
    }

    /**
     * 是否考试都完成了
     *
     * @param paperBean
     * @return
     */
    public static boolean isPhonogramFinished(PaperBean paperBean) {
        boolean isFinished = false;
        if (paperBean != null) {
            // Starts true and turns false when a sub item has no answer list or an answer count
            // that differs from its item count. break leaves only the inner loop, but the false
            // result stays. A paper with no sections counts as finished.
            isFinished = true;
            for (SectionBean sectionBean : paperBean.getmSectionBeanList()) {
                for (SectionItemBean sectionItemBean : sectionBean.getmSectionItemBean()) {
                    if (SchemaUtils.isSubItem(sectionItemBean.getmCaption())) {
                        if (sectionItemBean.getmHistoryAnswerBeanList() == null
                                || sectionItemBean.getmHistoryAnswerBeanList().size() != sectionItemBean.getmItemCount()) {
                            isFinished = false;
                            break;
                        }
                    }
                }
            }
        }
        return isFinished;
    }

    /**
     * 从进度条开始其实位置
     *
     * @param mSyncPracticeContentBeanList
     * @param paperBean
     */
    public static int getPhonogramStartIndex(List<SyncPracticeContentBean> mSyncPracticeContentBeanList, PaperBean paperBean) {
        if (mSyncPracticeContentBeanList == null || paperBean == null) {
            return 0;
        }
        int mCurrentIndex = 0;
        // Counts entries from the start until the first whose section item has no answers.
        // Example: four entries with the first two answered give 2. When all are answered, the
        // count equals the list size and is reset to 0, so progress restarts at the beginning.
        for (SyncPracticeContentBean syncPracticeContentBean : mSyncPracticeContentBeanList) {
            int sectionIndex = syncPracticeContentBean.getSectionIndex();
            int sectionItemIndex = syncPracticeContentBean.getSectionItemIndex();
            // Each entry's section and item indexes must be valid for the paper, or get() throws.
            SectionBean sectionBean = paperBean.getmSectionBeanList().get(sectionIndex);
            SectionItemBean sectionItemBean = sectionBean.getmSectionItemBean().get(sectionItemIndex);
            if (sectionItemBean.getmHistoryAnswerBeanList() == null || sectionItemBean.getmHistoryAnswerBeanList().isEmpty()) {//发现第一个没有答案的
                break;
            } else {
                mCurrentIndex++;
            }
        }
        if (mCurrentIndex >= mSyncPracticeContentBeanList.size()) {
            mCurrentIndex = 0;
        }
        return mCurrentIndex;
    }

    public static void setApplyNotificationTime(long time) {
        SysSharePrefUtils.putLong("key_apply_notification", time);
    }

    public static long getApplyNotificationTime() {
        return SysSharePrefUtils.getLong("key_apply_notification", 0L);
    }

    public static boolean getLearnTabFlushFlag() {
        // The tab refresh flags are device-wide booleans, not keyed by phone, and default to
        // false. isWorkNotPractice, isExamUnClock and the ResourceAddRes card writer raise some of
        // them.
        return SysSharePrefUtils.getBoolean("tab_learn_flush_data", false);
    }

    public static void setLearnTabFlushFlag(boolean isFlush) {
        SysSharePrefUtils.putBoolean("tab_learn_flush_data", isFlush);
    }

    public static boolean getExamTabFlushFlag() {
        return SysSharePrefUtils.getBoolean("tab_exam_flush_data", false);
    }

    public static void setExamTabFlushFlag(boolean isFlush) {
        SysSharePrefUtils.putBoolean("tab_exam_flush_data", isFlush);
    }

    public static boolean getWorkTabFlushFlag() {
        return SysSharePrefUtils.getBoolean("tab_task_flush_data", false);
    }

    public static void setWorkTabFlushFlag(boolean isFlush) {
        SysSharePrefUtils.putBoolean("tab_task_flush_data", isFlush);
    }

    public static boolean getMeTabFlushFlag() {
        return SysSharePrefUtils.getBoolean("tab_me_flush_data", false);
    }

    public static void setMeTabFlushFlag(boolean isFlush) {
        SysSharePrefUtils.putBoolean("tab_me_flush_data", isFlush);
    }


    /**
     * 获得卡片高度
     *
     * @return
     */
    public static int getCardHeight() {
        int displayWidth = DisplayUtils.getDisplayWidth();
        // Example: on a 1080 px wide display where 27 dp converts to 81 px, the width is (1080 -
        // 81) / 3 = 333 and the height is 333 * 5 / 4 = 416, using integer division.
        int width = (displayWidth - DisplayUtils.dp2Px(27.0F)) / 3;
        return width * 5 / 4;
    }


    public static String getWorkingHomeworkId(String paperId) {
        // Keyed only by paper id, so one in-progress homework id is remembered per paper; empty
        // when none.
        String value = SysSharePrefUtils.getStrVal("doing_work_id_key" + paperId, "");
        FileLogUtils.i(LOG_TAG, "getWorkingHomeworkId = [" + "paperId = " + paperId + "," + "homeworkId = " + value + "]");
        return value;
    }

    public static void setWorkingHomeworkId(String paperId, String homeworkId) {
        FileLogUtils.i(LOG_TAG, "setWorkingHomeworkId = [" + "paperId = " + paperId + "," + "homeworkId = " + homeworkId + "]");
        SysSharePrefUtils.putStr("doing_work_id_key" + paperId, homeworkId);
    }

    public static String getLogDividerFlag() {
        return "*********************************";
    }

    public static void showCurrentFlowMsg(String TAG, SectionBean sectionBean, SectionItemBean sectionItemBean) {
        try {
            // Builds a multi-line log entry with section and item details. Any exception while
            // building it, such as from a null bean, is caught and printed, so logging does not
            // interrupt the caller.
            StringBuilder mFlowInfoTip = new StringBuilder();
            mFlowInfoTip.append("\r\n").append(EtsUtils.getLogDividerFlag()).append("\r\n");
            mFlowInfoTip.append("[").append(sectionBean.getmPaperId()).append(" , ").append(sectionBean.getmCaption()).append(" , ").append(sectionBean.getmCategory()).append("]");
            mFlowInfoTip.append("[").append(sectionBean.getSectionItemIds()).append("]");
            mFlowInfoTip.append("[").append(sectionItemBean.getmCaption()).append(" , ").append(sectionItemBean.getmOperId()).append("]");
            mFlowInfoTip.append("\r\n").append(EtsUtils.getLogDividerFlag());
            FileLogUtils.i(TAG, "startFlowWork = " + mFlowInfoTip.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置/获取/移除特殊停止录音标志
     *
     * @param option 1设置,2获取,3移除
     * @param paperId
     * @param childPaperItemBean
     */
    public static void setSpecialStopRecordFlag(int option, String paperId, ChildPaperItemBean childPaperItemBean) {
        // A null item only logs. Otherwise the call delegates with the item's section item id and
        // drops the returned value.
        if (childPaperItemBean == null) {
            FileLogUtils.i(LOG_TAG, "setSpecialStopRecordFlag childPaperItemBean == null");
        } else {
            setSpecialStopRecordFlag(option, paperId, childPaperItemBean.getmSectionItemId());
        }
    }

    /**
     * 设置/获取/移除特殊停止录音标志
     *
     * @param option 1设置,2获取,3移除
     * @param paperId
     * @param sectionItemId
     * @return
     */
    public static int setSpecialStopRecordFlag(int option, String paperId, String sectionItemId) {
        // Option 1 stores 1 whatever else is passed, and option 3 removes the key. Only option 2
        // returns the stored value, with default 0.
        String key = getSpecialStopRecordKey() + paperId + "_" + sectionItemId;
        int mValue = 0;
        if (option == 2) {//获取
            mValue = SysSharePrefUtils.getInt(key, 0);
        } else if (option == 1) {//设置
            SysSharePrefUtils.putInt(key, 1);
        } else if (option == 3) {
            SysSharePrefUtils.remove(key);
        }

        FileLogUtils.i(LOG_TAG, "setSpecialStopRecordFlag = [" + option + "," + key + "," + mValue + "]");
        return mValue;
    }

    private static String getSpecialStopRecordKey() {
        return "special_tain_stop_record_flag_";
    }

    public static void removeSpecialStopRecordKey() {
        // Removes the special stop-record flags of all papers at once through their shared prefix.
        SysSharePrefUtils.clearAllTagByPrefix(getSpecialStopRecordKey());
    }
    ///////////////////////////////////////////////////////////////////////////
    // sharePrefs
    ///////////////////////////////////////////////////////////////////////////

    private static void setResEcardProductId(String productId) {
        // Device-wide key, not keyed by phone. The add-card and StudyResourceBean writers set it,
        // and the gift writer clears it.
        SysSharePrefUtils.putStr("key_resource_ecard_product_id", productId);
    }

    public static String getResEcardProductId() {
        String ecardProductId = SysSharePrefUtils.getStrVal("key_resource_ecard_product_id", "");
        return ecardProductId;
    }


    ///////////////////////////////////////////////////////////////////////////
    // 接口请求一些方法
    ///////////////////////////////////////////////////////////////////////////

    public static String getPhone() {
        // getPhone and getToken read straight from EtsApplication.userLoginInfo, so they reflect
        // whatever login is current.
        return EtsApplication.userLoginInfo.getPhone();
    }

    public static String getToken() {
        return EtsApplication.userLoginInfo.getToken();
    }

    public static void setExamResArea(String resId, String area) {
        // Stores the resource id and that resource's area together. The res-id key is per phone;
        // the area key is per phone and resource.
        setExamResId(resId);
        setExamArea(resId, area);
    }

    private static void setExamResId(String resId) {
        SysSharePrefUtils.putStr("key_resource_exma_res_id" + EtsUtils.getPhone(), resId);
    }

    public static String getExamResId() {
        String id = SysSharePrefUtils.getStrVal("key_resource_exma_res_id" + getPhone(), "");
        return id;
    }

    private static void setExamArea(String resId, String area) {
        SysSharePrefUtils.putStr("key_resource_exma_area_id" + getPhone() + "_" + resId, area);
    }

    public static String getExamArea(String resId) {
        String area = SysSharePrefUtils.getStrVal("key_resource_exma_area_id" + getPhone() + "_" + resId, "");
        return area;
    }

    /**
     * 获得Loading的旋转动画
     *
     * @return
     */
    public static RotateAnimation getRotateAnimation() {
        // Rotates 0 to 360 degrees about the view's centre every 600 ms with a linear
        // interpolator. A repeat count of -1 repeats without end, and setFillAfter(false) leaves
        // no rotation applied once it stops.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(600);
        rotateAnimation.setFillAfter(false);
        rotateAnimation.setRepeatCount(-1);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        return rotateAnimation;
    }

    /**
     * 设置当前课程位置
     *
     * @param resId
     * @param courseType
     * @param firstColumnId
     * @param courseLastPos
     */
    public static void setCoursePosRecord(String resId, String courseType, String firstColumnId, int courseLastPos) {
        SysSharePrefUtils.putInt(getCoursePosRecordKey(resId, courseType, firstColumnId), courseLastPos);
    }

    /***
     * 功能描述：获得当前课程位置
     * @return
     *
     */
    public static int getCoursePosRecord(String resId, String courseType, String firstColumnId) {
        int coursePos = SysSharePrefUtils.getInt(getCoursePosRecordKey(resId, courseType, firstColumnId), 0);
        return coursePos;
    }

    private static String getCoursePosRecordKey(String resId, String courseType, String firstColumnId) {
        // Example: phone "u1", resource "7", type "t" and column "c" give
        // "key_course_sec_navi_itemu1_7_t_c"; the stored position defaults to 0.
        return "key_course_sec_navi_item" + getPhone() + "_" + resId + "_" + courseType + "_" + firstColumnId;
    }

    public static String getPrivacyVersion() {
        return SysSharePrefUtils.getStrVal("key_privacy_version");
    }

    public static void setPricacyVersion(String version) {
        SysSharePrefUtils.putStr("key_privacy_version", version);
    }

    public static boolean getEyeShieldMode() {
        return SysSharePrefUtils.getBoolean("key_eyeshield_mode", false);
    }

    public static void setEyeShieldMode(boolean isEyeShield) {
        SysSharePrefUtils.putBoolean("key_eyeshield_mode", isEyeShield);
    }

    public static boolean getHaveShowMistakeGuide() {
        // Both mistake-guide flags are stored per phone and default to false.
        return SysSharePrefUtils.getBoolean("key_have_show_mistake_guide" + getUserPhone(), false);
    }

    public static void setHaveShowMistakeGuide(boolean showMistakeGuide) {
        SysSharePrefUtils.putBoolean("key_have_show_mistake_guide" + getUserPhone(), showMistakeGuide);
    }

    public static boolean getShowMistakeGuide() {
        return SysSharePrefUtils.getBoolean("key_show_mistake_guide" + getUserPhone(), false);
    }

    public static void setShowMistakeGuide(boolean showMistakeGuide) {
        SysSharePrefUtils.putBoolean("key_show_mistake_guide" + getUserPhone(), showMistakeGuide);
    }


    public static boolean getMistakeSupport() {
        // Keyed by the parent id stored at call time. setEcardBeanInfo writes it after storing the
        // new parent id, so the value lands under the new card.
        return SysSharePrefUtils.getBoolean("key_mistake_support" + getResEcardParentId(), false);
    }

    public static void setMistakeSupport(boolean mistakeSupport) {
        SysSharePrefUtils.putBoolean("key_mistake_support" + getResEcardParentId(), mistakeSupport);
    }

    public static boolean isFollowReadFree(String parentId) {
        // Unset reads as false; the key joins parent id and phone, e.g.
        // "key_resource_read_free_p_u1".
        return SysSharePrefUtils.getBoolean(getFollowReadFreeKey(parentId), false);
    }

    private static void setFollowReadFree(String parentId, boolean followReadFree) {
        SysSharePrefUtils.putBoolean(getFollowReadFreeKey(parentId), followReadFree);
    }

    private static String getFollowReadFreeKey(String parentId) {
        return "key_resource_read_free_" + parentId + "_" + getPhone();
    }

    public static boolean isShowRemindForSync(String parentId) {
        // Both remind flags default to true until stored false for that parent id and phone, e.g.
        // key "key_remind_for_sync_p_u1".
        return SysSharePrefUtils.getBoolean(getShowRemindForSyncKey(parentId), true);
    }

    public static void setShowRemindForSync(String parentId, boolean isShow) {
        SysSharePrefUtils.putBoolean(getShowRemindForSyncKey(parentId), isShow);
    }

    private static String getShowRemindForSyncKey(String parentId) {
        return "key_remind_for_sync_" + parentId + "_" + getPhone();
    }

    public static boolean isShowRemindForRepeat(String parentId) {
        return SysSharePrefUtils.getBoolean(getShowRemindForRepeatKey(parentId), true);
    }

    public static void setShowRemindForRepeat(String parentId, boolean isShow) {
        SysSharePrefUtils.putBoolean(getShowRemindForRepeatKey(parentId), isShow);
    }

    private static String getShowRemindForRepeatKey(String parentId) {
        return "key_remind_for_repeat_" + parentId + "_" + getPhone();
    }
}
