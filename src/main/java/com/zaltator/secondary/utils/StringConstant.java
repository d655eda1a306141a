/*
 * Holds the app's user-facing text, mostly Chinese, as public static final constants: prompts,
 * errors, button labels, dialog titles, status words and date units. The class has no methods and
 * no state beyond these values, and callers read the fields directly. Most values are complete
 * messages. Some are String.format templates with one %s slot, and some are fragments that only
 * read as a sentence once joined with a number or another constant. A few carry HTML tags or \n
 * breaks that the displaying view must honor.
 */
package com.zaltator.secondary.utils;

/**
 * Every String field here is set from a literal, so each is a compile-time constant that javac
 * copies into every class reading it. After editing a value, recompile those classes as well, or
 * they keep the old text; the two array fields are not constants and are read at run time.
 */
public class StringConstant {
    public final static String STR_RESET = "重试";
    public final static String STR_LOGIN_SELECT_PROTECT = "请选择同意用户协议";
    public final static String STR_LOGIN_NO_CAMERA = "相机应用不存在.";
    public final static String STR_AUTHCODE_ERROR = "验证码错误";
    public final static String STR_LOGIN_PHONE_FORMAT_ERROR = "手机号码格式不正确";
    /**
     * These messages promise a 4-digit numeric code and a password longer than 6 characters. Any
     * check they accompany has to use the same limits, or the user is told a rule that is not
     * applied.
     */
    public final static String STR_LOGIN_AUTHCODE_4 = "验证码为4位数字";
    public final static String STR_LOGIN_PWD_6_2 = "密码长度需要大于6";
    /**
     * The first two logout tips contain a font tag with a color attribute and end in a br tag, so
     * they need an HTML-aware renderer; as plain text the tags show literally. The third has no
     * trailing br, so concatenated in order the three form one block with breaks only between
     * items.
     */
    public final static String STR_LOGOUT_TIP_1 = "1.注销E听说账号是<font color='#FF6268'>不可逆</font>的操作！<br>";
    public final static String STR_LOGOUT_TIP_2 = "2.同一手机号对应的E听说中学，小学账号将同时被注销；<br>";
    public final static String STR_LOGOUT_TIP_3 = "3.注销后，资源内容，班级关系，作业，练习等所有用户数据将被清除。";
    public final static String STR_LOGIN_RESET_PWD_SUCCESS = "密码重置成功";
    /**
     * Titles and subtitles pair by index: both arrays hold five entries, so entry i of one goes
     * with entry i of the other. Adding or removing an entry in only one array shifts every later
     * pair, and reading the longer array's last index in the shorter one throws
     * ArrayIndexOutOfBoundsException.
     */
    public final static String[] STR_GUIDE_PAGE_TITLE = {"听说读写全覆盖", "讯飞语音评测", "智能作文批改", "智能练习平台", "个性学情图谱"};
    /**
     * final fixes only the array reference. The elements are shared by every reader, so a write
     * into either array through any reference changes what all readers see from then on.
     */
    public final static String[] STR_GUIDE_PAGE_SUBTITLE = {"英语备考神器", "中考高考专用引擎", "拍照识别，纠错改错", "大数据让练习更智能", "基于练习数据个性化分析"};
    public final static String STR_LOGIN_GET_AUTHCODE = "获取验证码";
    public final static String STR_LOGIN_HAS_BEEN_AUTHCODE = "验证码已获取";
    public final static String STR_MAIN_RELOGIN = "您的账号已在别处登录";
    public final static String STR_MAIN_MAIN_TITLE = "主界面";
    /**
     * The \n forces a line break at a fixed point inside a phrase, so the break stays where it is
     * whatever the view width.
     */
    public final static String STR_LOGIN_SAFETY_TIP = "您的账号存在被泄漏的风险，为了您的账号\n安全，需要您进行手机验证";
    public final static String STR_ME_FEEDBACK_CONTENT_EMPTY = "反馈内容不能为空";
    public final static String STR_ME_FEEDBACK_SUCCESS = "反馈成功";
    public final static String STR_NOT_COMMIT = "未交卷";
    public final static String STR_MORE = "更多";
    public final static String STR_SCORE_MARK = "分";
    public final static String STR_GRADE_NO = "未填写";
    public final static String STR_ME_EDIT_USERINFO_TITLE = "修改资料";
    public final static String STR_ME_UPLOAD_AVATAR_FAILURE = "头像更新失败";
    /**
     * The two back-dialog titles promise opposite outcomes: the first says progress is saved on
     * exit, the second that the record is not kept. Each therefore only fits the exit path that
     * really behaves that way.
     */
    public final static String STR_DIALOG_BACK_TITLE = "是否退出练习？\n退出后将保存练习进度";
    public final static String STR_DIALOG_BACK_TITLE1 = "中途退出，记录将不保留";
    public final static String STR_PRATICEEXAM_POINTSCORE_RESULT = "评分结果";
    public final static String STR_SHEET = "张";
    public final static String STR_NETWORK_EXCEPTION_DOWNLOAD_FAIL = "网络连接异常，下载失败";
    public final static String STR_DOWNLOAD_STATUS_WAIT = "等待下载";
    public final static String STR_DOWNLOAD_STATUS_JOIN = "已加载到下载任务中";
    public final static String STR_DOWNLOAD_STATUS_DONE = "下载完成";
    public final static String STR_DOWNLOAD_STATUS_ING = "正在下载";
    public final static String STR_DETERMINE = "确定";
    /**
     * Most download failures show the same sentence and differ only in the bracketed code at the
     * end. That code is the only visible way to tell which constant was shown, so a new one needs
     * a code no other constant here uses.
     */
    public final static String STR_DOWNLOAD_ERROR_100 = "下载文件失败![100]";
    public final static String STR_DOWNLOAD_ERROR_URL = "下载地址错误";
    public final static String STR_DOWNLOAD_ERROR_001 = "下载文件失败![001]";
    public final static String STR_DOWNLOAD_ERROR_002 = "下载文件失败![002]";
    public final static String STR_DOWNLOAD_ERROR_003 = "下载文件失败![003]";
    public final static String STR_DOWNLOAD_ERROR_004 = "下载文件失败![004]";
    public final static String STR_DOWNLOAD_ERROR_005 = "下载文件失败![005]";
    /**
     * From 006 on, the wording turns to network and retry prompts, but the bracketed code
     * continues. STR_SDCARD_NOT_VOLUME carries 009 even though its name breaks the
     * STR_DOWNLOAD_ERROR pattern.
     */
    public final static String STR_DOWNLOAD_ERROR_006 = "请检查网络后重试![006]";
    public final static String STR_DOWNLOAD_ERROR_007 = "网络连接错误，请重试[007]";
    public final static String STR_DOWNLOAD_ERROR_008 = "下载失败,重新下载[008]";
    public final static String STR_SDCARD_NOT_VOLUME = "存储空间不足，请先清理手机![009]";
    public final static String STR_DIALOG_UNLOCK_NOT_POINT_TITLT = "未解锁的内容无法评分";
    public final static String STR_DIALOG_CHECKCOMMON_TITLE = "为保证正常练习，请加载素材文件";
    /**
     * Both score-error texts begin with a space, a dash and a space, so they read correctly only
     * when appended after existing score text, not on their own.
     */
    public final static String STR_LOGIC_SCORETEXT_ERROR_SYLLABLE = " - 音节错误";
    public final static String STR_LOGIC_SCORETEXT_ERROR_STRESS = " - 重读错误";
    /**
     * The names keep their administrative suffix, province or city, except the Hong Kong entry,
     * which has none. Text compared against these must use the same full form.
     */
    public final static String STR_PROVINCE_JS = "江苏省";
    public final static String STR_PROVINCE_XG = "香港";
    public final static String STR_CITY_TJ = "天津市";
    public final static String STR_CITY_SH = "上海市";
    public final static String STR_CITY_CQ = "重庆市";
    public final static String STR_CITY_BJ = "北京市";
    /**
     * The two network messages differ only in their ending. They are separate constants, so
     * editing one leaves the other unchanged.
     */
    public final static String STR_UPDATE_NET_ERROR = "网络异常，请检查！";
    public final static String STR_UPDATE_NET_ERROR_2 = "网络异常，请检查网络";
    public final static String STR_UPDATE_SOFT_NO = "已经是最新版本";
    public final static String STR_UPDATE_SD_NOTEXITS = "没有检测到SDCard，没法在线升级。";
    /**
     * Pass exactly one argument to String.format; its text replaces %s after the colon. With no
     * argument, String.format throws MissingFormatArgumentException rather than printing the bare
     * template.
     */
    public final static String STR_UPDATE_SOFT_VERSION = "发现新版本:%s";
    public final static String STR_EXAM_UNZIPING = "解压中";
    public final static String STR_EXAM_UNZIP_FAIL = "解压缩失败";
    public final static String STR_EXAM_UNZIP_EXCEPTION = "解压缩发生异常";
    public final static String STR_EXAM_DOWNLOAD_FAIL_TRY_AGAIN_TIPS = "下载失败,请重新下载";
    public final static String STR_EXAM_WAIT_DOWNLOAD_TIPS = "不要着急，马上开启";
    public final static String STR_EXAM_PARSE_FAIL_TRY_AGAIN = "试题包解析失败,请重试..";
    public final static String STR_EXAM_ALEARD_DOWNLOAD = "已下载";

    /**
     * STR_TIME_END starts with the word for "after", so it follows a time span. For example, "2" +
     * STR_DATE_DAY + STR_TIME_END reads "2天后截止".
     */
    public final static String STR_TIME_END = "后截止";
    public final static String STR_WORK_CAN_REPEAT_EXAM = "可重复练习";
    public final static String STR_NO_USE_TIME = "无用时记录";
    public final static String STR_USE_TIME = "已用时";
    public final static String STR_SCORE_RANDOMREAD = "乱读";

    public final static String STR_MARK_ING = "批改中";
    public final static String STR_CONVERSATION = "对话";
    public final static String STR_GET = "获得";

    /**
     * The leading space separates the label from whatever text precedes it; trimming the value
     * runs the two together.
     */
    public final static String STR_SKIP = " 跳过";

    /**
     * Same text as STR_DOWNLOAD_ERROR_006 without the bracketed code, kept as its own constant.
     */
    public final static String STR_ADD_STUDYRES_NETERROR = "请检查网络后重试";
    public final static String STR_ADD_STU_SUCCESS = "成功加入班级";

    public final static String STR_CHOOSE_SCHOOLYEAR = "请选择学段";

    public final static String STR_ADD_STU_NO_EMPTY = "学号不能为空";

    public final static String STR_ADD_STU_NAME_EMPTY = "学生姓名不能为空";

    public final static String STR_BTN_CONTINUE = "继续";

    /**
     * String.format(STR_LEARN_ECARD_DAY_MORE, 3) gives "学习资源还有3天到期". STR_LEARN_ECARD_DAY_EMPTY has
     * no slot and needs no argument.
     */
    public final static String STR_LEARN_ECARD_DAY_MORE = "学习资源还有%s天到期";

    public final static String STR_LEARN_ECARD_DAY_EMPTY = "学习资源马上要到期了";

    public final static String STR_LEARN_ECARD_EXPIRED = "续费资源将获取所有内容";

    public final static String STR_LEARN_ECARD_DELAY = "延期资源将获取所有内容";

    public final static String STR_LEARN_ECARD_UPDATE = "升级资源将获取所有内容";

    /**
     * The weekday labels run Monday to Sunday as seven separate constants, not an array, so no day
     * number indexes into them directly.
     */
    public final static String STR_WEEK_MONDAY = "周一";

    public final static String STR_WEEK_TUESDAY = "周二";

    public final static String STR_WEEK_WEDNESDAY = "周三";

    public final static String STR_WEEK_THURSDAY = "周四";

    public final static String STR_WEEK_FRIDAY = "周五";

    public final static String STR_WEEK_SATURDAY = "周六";

    public final static String STR_WEEK_SUNDAY = "周日";

    public final static String STR_YESTERDAY = "昨天";

    public final static String STR_TODAY = "今天";

    public final static String STR_TOMORROW = "明天";

    /**
     * The date words are bare unit suffixes placed after a number. STR_MONTHS also includes a
     * measure word, so 3 + STR_MONTHS reads "3个月", while 3 + STR_YEAR reads "3年".
     */
    public final static String STR_YEAR = "年";

    public final static String STR_MONTHS = "个月";

    public final static String STR_DATE_MINUTE = "分钟";

    public final static String STR_DATE_HOUR = "小时";

    public final static String STR_DATE_DAY = "天";

    /**
     * The three list-loading texts cover loading in progress, the pull-up hint and the end of
     * data.
     */
    public final static String STR_TASK_LOADING = "加载中";

    public final static String STR_TASK_PULL_ON = "上拉加载";

    public final static String STR_TASK_NO_MORE = "没有更多了";

    /**
     * TIP1 ends just before a count and TIP2 begins with the device measure word, so a number goes
     * between them. For example, TIP1 + 3 + TIP2 yields "...最多能在3台常用移动设备上使用...", including the \n
     * breaks each piece carries.
     */
    public final static String SAFETY_NEW_DEVICE_TIP1 = "当前手机为新的设备，为了您的账号安全\n一个账号最多能在";

    public final static String SAFETY_NEW_DEVICE_TIP2 = "台常用移动设备上使用\n不可解绑替换，请勿滥用名额";

    /**
     * Same split as the pair above: SAFETY_DEVICE_TIP1 + 3 + SAFETY_DEVICE_TIP2 reads
     * "...最多限制在3台常用设备上登录和使用".
     */
    public final static String SAFETY_DEVICE_TIP1 = "为了您的账号安全,一个账号最多限制在";

    public final static String SAFETY_DEVICE_TIP2 = "台常用设备上登录和使用";

    public final static String STR_LOGIN_SAFETY_BTN_1 = "马上验证手机";

    public final static String STR_LOGIN_SAFETY_BTN_2 = "验证并加入常用移动设备";

    public final static String STR_LOGIN_SAFETY_BTN_3 = "加入常用移动设备";

    /**
     * One %s slot takes the contact to show; the template has no fixed contact of its own.
     */
    public final static String STR_LOGIN_SAFETY_NUMBER_TIP = "如有疑问请咨询%s";

    public final static String STR_LOGIN_CHANGPHONE_TITLE = "更换手机号";

    public final static String STR_SAVE_ING = "正在保存";

    /**
     * The slot takes the ranking scope: String.format(STR_RANK_RES_NO, "全班") produces exactly the
     * text of STR_RANK_CLASS_NO.
     */
    public final static String STR_RANK_RES_NO = "预测分%s排行,我暂未进入排名";

    /**
     * Read in order with a scope and a rank between them, the three pieces form a sentence.
     * STR_RANK_RES_1 + "全班" + STR_RANK_RES_2 equals STR_RANK_CLASS_1, and appending 5 +
     * STR_RANK_RES_3 gives "预测分全班排行,我排第5名".
     */
    public final static String STR_RANK_RES_1 = "预测分";

    public final static String STR_RANK_RES_2 = "排行,我排第";

    /**
     * STR_RANK_RES_3 and STR_RANK_CLASS_2 hold the same character as separate constants, so
     * editing one does not change the other.
     */
    public final static String STR_RANK_RES_3 = "名";

    public final static String STR_RANK_CLASS_NO = "预测分全班排行,我暂未进入排名";

    public final static String STR_RANK_CLASS_1 = "预测分全班排行,我排第";

    /**
     * The value ends in a full-width colon, so it works as a label in front of a field or value.
     */
    public final static String INPUT_OLD_PHONE = "原手机号：";

    public final static String STR_RANK_CLASS_2 = "名";

    public final static String INPUT_OLD_PHONE_TIP = "请输入原手机号码";

    public final static String INPUT_NEW_PHONE_TIP = "请输入新手机号码";

    public final static String OLD_PHONE_FORMAT_ERROR = "原手机号码格式不正确";

    public final static String NEW_PHONE_FORMAT_ERROR = "新手机号码格式不正确";

    /**
     * STR_MAIN_MYTASK_STATUS_UNFINSHED and STR_MAIN_MYTASK_STATUS_UNFINSHED2 are different words,
     * "pending" and "not done", not duplicates.
     */
    public final static String STR_MAIN_MYTASK_STATUS_FINSHED = "已完成";

    public final static String STR_MAIN_MYTASK_STATUS_UNFINSHED = "待完成";

    public final static String STR_MAIN_MYTASK_STATUS_UNFINSHED2 = "未完成";

    public final static String STR_MAIN_MYTASK_STATUS_EXPIRE = "已过期";

    public final static String WORK_END_TAG = "已截止";

    /**
     * Ends with a space, colon and space, so the value follows directly. For example, appending
     * "80%" gives "完成度 : 80%".
     */
    public final static String WORK_FINSHED_STATUS = "完成度 : ";

    public final static String STR_START_DOWNLOAD_EXAM = "开始下载试题包....";

    public final static String STR_REDOWNLOAD_EXAM = "请重新下载";

    public final static String STR_EXAM_DOWNLOAD_FAIL = "试题下载失败.";

    public final static String STR_EXAM_STATUS_GET_SCOREING = "正在评分";

    public final static String STR_FORECAST_ING = "预测中";

    public final static String STR_LOGIC_FLOWWORK_PACKAGE_DAMAGED = "试题包已损坏,请重新下载";

    public final static String STR_LOGIC_FLOWWORK_RESFILE_NOTEXITS = "资源文件不存在！";

    public final static String STR_LOGIC_AUDIO_FILE_NOTEXITS = "远程录音文件不存在.";

    public final static String SYNC_ANSWER_FAIL = "分数同步失败";

    public final static String STR_EXAM_ZIP_DEALING = "压缩包处理中";

    public final static String STR_DOWNLOAD_ERROR = "下载失败";

    public final static String STR_EXAM_DOWNLOADING = "下载中";

    public final static String STR_EXAM_STATU_NOT_EXECISE_TIPS = "未练习";

    public final static String STR_SCORE_FAILURE = "评分失败";

    /**
     * The %s sits inside parentheses right before the letter M. The argument should be the bare
     * number, so "12" shows as "(12M)"; passing "12M" would print "12MM".
     */
    public final static String STR_DIALOG_DOWNLOAD_NO_WIFI_TITLE = "非WiFi下将耗费流量下载试题包(%sM)，确定要下载吗？";

    public final static String STR_SERVER_FILE_NOT_EXIST = "服务端文件不存在";

    public final static String STR_HAVE_USER_NAME_VALIDATE = "您已实名认证";

    public final static String STR_ADD_TEACHERACCOUNT_EMPTY = "老师账号不能为空";

    public final static String STR_ADD_TEACHERACCOUNT_FORMATERROR = "输入格式错误";

    public final static String STR_ADD_SELECTCLASS = "请选择班级";

    public final static String STR_ADD_ADD_MSG = "加入";

    public final static String STR_ADD_CLASS_LOCKED_TIP = "班级已被老师设为无法加入";

    /**
     * The leading space keeps the teacher word apart from the name placed before it.
     */
    public final static String STR_ADD_TECH = " 老师";

    /**
     * Both this prompt and STR_DIALOG_WORK_NO_EXAM_TITLT carry a \n that splits the dialog text
     * into two lines at a fixed point.
     */
    public final static String STR_ADD_CLASS_TIP_MSG = "请确定是否加入班级\n加错班级将不能收到练习";

    public final static String STR_ADD_CLASS_TIP_CANCEL = "暂不加入";

    public final static String STR_ADD_CLASS_TIP_OK = "确认加入";

    public final static String STR_DIALOG_WORK_NO_EXAM_TITLT = "该练习老师设置了只能完成一次，\n不可以重复练习哦";

    public final static String STR_WORK_ONLYONCE_EXAM = "只能练习一次";

    public final static String STR_ME_EDIT_NAME_TOLONG = "名字太长了噢";

    public final static String STR_ME_EDIT_NAME_EMPTY = "用户名不能为空";

    public final static String STR_WORK_EXAM_LIMIT_ONE = "考试练习只能完成一次";

    public final static String STR_COMPETITION_EXAM_LIMIT_ONE = "比赛只能完成一次";

    public final static String STR_ME_EDIT_NAME_TITLE = "修改姓名";

    /**
     * The E-card messages cover the empty-account and empty-password checks and the page title, in
     * that order.
     */
    public final static String STR_ME_ADDECARD_ACCOUNT_EMPTY = "E卡账号不能为空";

    public final static String STR_ME_ADDECARD_PWD_EMPTY= "E卡密码不能为空";

    public final static String STR_ME_ADDECARD_TITLE = "添加E卡";

    public final static String STR_ME_HERE = "我在";

    public final static String CHANAGHE_TEXT = "挑战一下";

    public final static String STR_LOOK_ANALYSIS = "查看解析";

    public final static String STR_TIME_EXHAUSTED = "时间已耗尽";

    public final static String STR_PHOTO_NO = "没有照片";

    public final static String STR_FORECAST_LESS = "暂无";

    public final static String STR_FORECAST_LISTEN = "听说预测分";

    public final static String STR_FORECAST_ENGLISH = "英语预测分";

    public final static String STR_PHOTO_SELECT = "图片选择";

    public final static String STR_PHOTO_TAKE = "拍照";

    public final static String STR_PHOTO_LOCAL = "从相册选择";
    /**
     * The single-character skill labels (listen, write, speak, read, view) are separate constants
     * rather than an array.
     */
    public final static String STR_LISTEN = "听";
    public final static String STR_WRITE = "写";
    public final static String STR_SPEAK = "说";
    public final static String STR_READ = "读";
    public final static String STR_VIEW = "看";
    public final static String STR_TAKEPHOTO_FAIL = "拍照失败";
    public final static String STR_DIALOG_CAMERA_OPEN_FAILER_TITLE = "请开启相机权限后重试";
    public final static String STR_DIALOG_RECORD_PERMISSION_FORBIDDEN_TITLE = "麦克风无法录音，可能是E听说的录音权限被禁。请在手机的授权管理，或管家类软件打开E听说录音权限。";
    public final static String STR_COMPOSITION_IMAGE_RECONGNIZE_ING = "正在智能识别...";
    public final static String STR_COMPOSITION_IMAGE_RECONGNIZE_FAILER = "识别失败，请重试";
    public final static String STR_COMPOSITION_IMAGE_UPLOAD_ING = "正在上传图片...";
    public final static String STR_COMPOSITION_IMAGE_UPLOAD_FAILER = "上传图片失败，请重试";
    public final static String STR_COMPOSITION_IMAGE_SAVE_FAILER = "保存图片失败，请重试";
    public final static String STR_SCORE_ING1 = "评分中...";
    public final static String STR_COMPOSITION_SCORE_FAILER = "评分失败，请重试";
    public final static String STR_SCORE_ERROR_NET_FAILURE = "网络异常，不能评分";
    public final static String STR_SCORE_ERROR_NET = "网络异常";
    public final static String STR_SCORE_ERROR_FILE_NOTEXITS = "评分失败，录音文件不存在";
    public final static String STR_SCORE_OVERTIME = "评分超时";
    public final static String STR_COMPOSITION_RW_TITLE = "作文纸";
    public final static String STR_COMPOSITION_HISTORY_TITLE = "历史记录";
    public final static String STR_COMPOSITION_EDITRESULT_TITLE = "确认识别结果";
    public final static String STR_COMPOSITION_RECOGNITIONSKILL_TITLE = "拍照识别小技巧";
    public final static String STR_COMPOSITION_SCOREDETAIL_TITLE = "批改结果";
    public final static String STR_LONG_TEXT = "文本过长，请重新编辑";
    public final static String STR_HD = "灰度";
    public final static String STR_AGAIN_FEEDBACK = "再次反馈";
    public final static String STR_KOWN = "我知道了";
    public final static String STR_COMMIT_TIME = "提交时间";
    public final static String STR_FINISH_TIME = "完成用时";
    public final static String STR_LOOK_ANALYSIS_NEED_TIME = "离答案公布还有";
    public final static String STR_CONFIRM_COMMIT = "确认交卷";
    public final static String STR_DIALOG_SHOW_UNFINISHED_TITLT = "还有未完成的练习,确认交卷?";
    public final static String STR_CONFIRM_SUBMIT = "确认提交";
    public final static String STR_DIALOG_NOT_ANSWERED = "还有题目未作答,确认提交 ?";
    public final static String STR_SPECIALTRAIN_MULITANSWER = "再练一次，可获得多维度评分";
    public final static String STR_REPEAT_CHANGEMODEL_FASTREAD = "已切换速读模式，下个句子开始生效";
    public final static String STR_REPEAT_CHANGEMODEL_INTELLIGENT = "已切换智能模式，下个句子开始生效";
    public final static String STR_BOOKREPEAT_STUDY_TITLE = "原文试听";
    public final static String STR_COMPETITION_RANKING = "比赛排行榜";
    public final static String STR_COMPETITION_DETAIL = "比赛详情";
    public final static String STR_COMPETE = "比赛";
    public final static String STR_DIALOG_PACKERROR_TITLE = "该试题文件损坏，无法正常做题。\n请重新下载该试题。";
    public final static String STR_COMMIT_ANSWER_ING = "交卷中";
    public final static String STR_BTN_COMMIT = "提交";
    public final static String STR_BTN_CANCEL = "取消";
    public final static String STR_PHONOGRAM_RECORD_LOACL_TIP = "先录音才能回听录音哦~";
    public final static String STR_PHONOGRAM_RECORD_TIP = "点击右侧按钮可以回听录音哦~";
    public final static String STR_BTN_RE_EXAM = "重新练习";
    /**
     * The value is English, unlike its paired encouragement in STR_PHONOGRAM_EXAM_SCORE_2_TIP.
     */
    public final static String STR_PHONOGRAM_EXAM_SCORE_1_TIP = "Excellent";
    public final static String STR_BTN_CONTINUE_EXAM = "继续练习";
    public final static String STR_PHONOGRAM_EXAM_SCORE_2_TIP = "加油,再接再厉";
    public final static String STR_BTN_EXIT = "退出";
    public final static String STR_DIALOG_PHONOGRAM_EXIT_TITLE = "再坚持一下就可以完成挑战了,确定退出吗？";
    public final static String STR_START_EXCISE = "开始练习";
    public final static String STR_DIALOG_WORK_IS_MARKED_TITLT = "该练习老师已经批改过，不可以重复练习哦~";
    /**
     * String.format(STR_TOTAL_SCORE, 100) gives "共100分". STR_TOTAL_QUESTION and STR_TOTAL_PART
     * follow the same one-slot pattern for question and section counts.
     */
    public final static String STR_TOTAL_SCORE = "共%s分";
    public final static String STR_DIALOG_WORK_NOT_DOING = "当前练习已过期或失效，无法继续练习。";
    public final static String STR_WORK_DETAIL = "练习详情";
    public final static String STR_BTN_CONTINUE_WORK = "继续做练习";
    public final static String STR_BTN_START_WORK = "开始做练习";
    public final static String STR_BTN_RE_WORK = "重新做练习";
    public final static String STR_TIME_CONSUMING = "耗时";
    public final static String STR_WORK_EXPIRED = "练习已截止";
    public final static String STR_WORK_AFTER_COMPLETE = "完成练习后可查看";
    public final static String STR_SHOW_GET_SCORE = "显示评分";
    /**
     * String.format(STR_PHONOGRAM_TROPHY_UNFINSHED_TIP, 2) gives "还差2个小题~", the tilde kept as
     * literal text.
     */
    public final static String STR_PHONOGRAM_TROPHY_UNFINSHED_TIP = "还差%s个小题~";
    public final static String STR_SHOWANSWER_AFTER_DEADLINE = "截止后公布答案";
    public final static String STR_SHOWANSWER_AFTER_FINISH2 = "答案将在练习截止后公布";
    public final static String STR_WORK_OFFLINE = "练习内容已下线";
    public final static String STR_WORK_NOT_COMMIT = "未提交";
    public final static String STR_DIALOG_RECOGNIZE_TITLT = "识别新的作文,原来的作文将会被覆盖掉";
    public final static String STR_DIALOG_COMPOSITION_CHECK_TITLT = "拍照识别只是辅助输入功能，请认真检查文本后再提交，保证发挥真实水平噢^_^";
    public final static String STR_RECORD_VOICE_EXPIRED = "录音已过期";
    public final static String STR_TOTAL_QUESTION = "共%s道题";

    public final static String STR_TOTAL_PART = "共%s个部分";

    public final static String STR_BTN_PAUSE = "暂停";

    public final static String STR_BTN_CLEAR = "清理试题";

    public final static String STR_WIGHT_ANSWER_EMPTY = "请输入答案!";

    public final static String STR_BTN_PAUSE_ING = "暂停中";

    public final static String STR_BTN_LOAD = "马上加载";

    /**
     * The slot sits directly before the exam word with no space. STR_HIGH_EXAM follows the same
     * one-argument form.
     */
    public final static String STR_MIDDLE_EXAM_1 = "将迎战%s中考";

    /**
     * String.format(STR_COMPLETE_LIMIT_TIME, 30) gives "限30分钟内完成". The argument is a count of
     * minutes, since the unit is already in the template.
     */
    public final static String STR_COMPLETE_LIMIT_TIME = "限%s分钟内完成";

    public final static String STR_HIGH_EXAM = "将迎战%s高考";

    public final static String STR_BTN_CONTINUE_COMPETITION = "继续比赛";

    public final static String STR_BTN_START_COMPETITION = "开始比赛";

    public final static String STR_BTN_RE_COMPETITION = "重新比赛";

    public final static String STR_COMPETITION_AFTER_COMPLETE = "完成比赛后可查看";

    public final static String STR_SHOWANSWER_AFTER_FINISH = "答案将在练习结束后公布";

    public final static String STR_POINT_LOOK_SCORE = "评分并查看成绩";

    public final static String STR_MSG_HANDLING = "玩命加载中";

    public final static String STR_BTN_AGAINLOOK = "再看看";

    /**
     * STR_NETWORK_UNKNOWN and STR_NETWORK_NO cover an unrecognized network and no network, next to
     * the three carrier labels further down.
     */
    public final static String STR_NETWORK_UNKNOWN = "未知";

    public final static String STR_NETWORK_NO = "无";

    public final static String STR_UTILS_ZIP_ERROR = "此压缩文件不合法,可能被损坏.";

    public final static String STR_UTILS_NET_ERROR = "网络连接异常";

    public final static String STR_CHECK_AGAIN = "再检查一下";

    public final static String STR_DIALOG_FEEDBACK_FAIL_TITLT = "提示：反馈失败";

    public final static String STR_WORK_RANKING = "练习排行榜";
    public final static String STR_ETS_PRIMARY_TIP = "你输入的是E听说小学E卡哦，请使用E听说小学激活";

    public final static String STR_SAVE = "保存";
    public final static String STR_SAVE_NOT = "稍后保存";
    public final static String STR_LOOK_SCORE = "查看成绩";
    /**
     * Each EC_MSG constant holds one message under a numeric suffix in its name. EC_MSG_170004
     * reuses the [007] tag also in STR_DOWNLOAD_ERROR_007, so that tag alone does not identify
     * which constant was shown.
     */
    public final static String EC_MSG_170006 = "E卡已被禁用";
    public final static String EC_MSG_170004 = "网络连接异常[007]";
    public final static String EC_MSG_170005 = "E卡已被解绑";
    public final static String EC_MSG_170001 = "服务器返回错误";
    public final static String EC_MSG_170002 = "访问服务器发生错误";
    public final static String EC_MSG_170003 = "访问服务器数据异常";
    public final static String EC_MSG_40003 = "账号无效";
    public final static String STR_COMPLETE = "完成";
    /**
     * Both pieces end in \n, and TIP1 ends right where the disabled-card text of TIP2 begins, so
     * anything placed between them sits on its own line.
     */
    public final static String LEARN_ECARD_DIABLE_TIPS1 = "E卡\n";
    public final static String LEARN_ECARD_DIABLE_TIPS2 = "被禁用\n如有问题请联系客服\n";
    /**
     * The value keeps two trailing spaces; trimming it changes the spacing before whatever
     * follows.
     */
    public final static String JUMP_URL_TIPS = "跳转中  ";
    public final static String STR_NOT_INSTALL_WX_APP_TIPS = "请先安装微信";

    public final static String STR_PHONE = "手机号码";

    public final static String STR_ECARD_NAME = "E卡名称";
    public final static String STR_ESSAY = "短文";
    public final static String STR_SURPLUS = "剩余";
    public final static String STR_SUCCESS = "成功";
    public final static String STR_FAILURE = "失败";
    public final static String STR_DIALOG_SAVE_ANSWER_FAILUER_TITLT = "保存答案失败\n请检查网络后重试";
    public final static String STR_ADAPTER_USERRECORD_NOT_EXIST = "用户录音不存在 ....";
    public final static String STR_UNIT_EXERCISE = "单元练习";
    public final static String STR_BTN_DOWNLOAD = "下载";

    /**
     * Same modifiers in a different order; the field is a compile-time constant like the rest.
     */
    public static final String STR_REGISTER_SUCCESS = "注册成功";

    public final static String SMART_CRITIQUES = "智能点评";
    public final static String STR_ADD_ADDTEACHER_TITLE = "加入班级";
    public final static String STR_ADD_CONFIRMCLASS_TITLE = "选择你的班级";
    public final static String STR_ADD_EDITSTUDENT_TITLE = "完善信息";
    public final static String STR_BETA = "内测";
    public final static String STR_BOOKSYNC_COMMIT_RECORD = "点击提交录音";
    public final static String STR_BOOKSYNC_NO_NEXT_QUESTION = "没有下一题了→_→";
    public final static String STR_BOOKSYNC_PALY_ING = "放音中...";
    public final static String STR_BOOKSYNC_PALY_ORIGINAL_TEXT = "播放原文";
    public final static String STR_BOOKSYNC_PAUSE_STEP = "点击开始录音";
    public final static String STR_BOOKSYNC_READ_IT_NORMALLY = "请正常朗读";
    public final static String STR_BOOKSYNC_RECORD_FILE_NOTEXITS_2 = "录音文件不存在";
    public final static String STR_BOOKSYNC_RECORD_ING = "录音中";
    public final static String STR_COMPETITION_EXPIRED = "比赛已截止";
    public final static String STR_COMPETITION_OFFLINE = "比赛内容已下线";
    public final static String STR_DIALOG_COMPOSITION_EXIT_TITLE = "退出后，将不保留本次修改信息,确认退出吗？";
    public final static String STR_DOWNLOAD_ETS_PRIMARY = "下载E听说小学";
    public final static String STR_FORECAST_NO_OPEN = "英语预测分： 暂无";
    public final static String STR_MAIN_DEVICE_UNAVAILABLE = "存储设备已满或不可用";
    public final static String STR_NETWORK_MOVE = "移动";
    public final static String STR_NETWORK_TELECOM = "电信";
    public final static String STR_NETWORK_UNICOM = "联通";
    public final static String STR_NOT_TIME_LIMIT = "没有时间限制";
    public final static String STR_NO_COMPETITION_REMARK = "无比赛留言";
    public final static String STR_NO_WORK_REMARK = "无练习留言";
    public final static String STR_OPEN_ETS_PRIMARY = "前往E听说小学";
    public final static String STR_QUIT = "放弃";
    public final static String STR_SECOND = "秒";
    public final static String STR_SHOWANSWER_AFTER_COMPLETION = "完成后公布答案";
    /**
     * The tab values join a page name and a tab name with an underscore. Unlike the other
     * constants, they are fixed labels rather than sentences.
     */
    public final static String STR_TAB_EXAM = "主页_考试tab";
    public final static String STR_TAB_LEARN = "主页_学习tab";
    public final static String STR_TAB_LEARN_BANNER_WEB = "进入公众号文章页面";
    public final static String STR_TAB_ME = "主页_我tab";
    public final static String STR_TAB_TASK = "主页_作业tab";
    public final static String STR_TAG_TALKING_ECARD_MALL = "进入E卡订购流程";
    /**
     * A bare word with no punctuation, like the other short status labels above.
     */
    public final static String STR_WAIT = "等待";
}
