/*
 * Gathers shared constants with no behaviour: string keys under which screens pass or store data,
 * integer request and result codes, small sets of choices encoded as ints or numeric strings, and
 * limits such as password length, score cut-offs and a display cap. A value only works if sender
 * and receiver use the same constant, and numbers repeat across groups ("1" and 3, for example,
 * appear in several), so a value means something only together with the key or group it was read
 * under.
 */
package com.zaltator.secondary.utils;

/**
 * 一些常用的常量
 */
public class EtsConstant {


    /************************************下面是跳转对应的key**************************************/
    /** spiritManager.get key **/
    public static final String KEY_STUDY_RESOURCE_BEAN = "key_studyresource_bean";
    /** spiritManager.get key **/
    public static final String KEY_DIALOGUE_PAPER_BEAN_KEY = "key_dialogue_paper_bean_key";

    /** 跳转的key */
    public static final String KEY_RESOURCE_ADD_INFO_V2_RES = "key_resource_add_info_v2_res";

    /** 跳转的key 功能点判断*/
    public static final String KEY_HOME_RES_BEAN = "key_home_res_bean";

    /** 跳转列表的key */
    public static final String COURSE_COLUMN_ID = "course_column_id";
    /** 跳转列表的key */
    public static final String COURSE_NAME = "course_name";
    /** 跳转列表的key */
    public static final String COURSE_TYPE = "course_type";
    /** 跳转列表的key 此bean的key*/
    public static final String KEY_LEARN_SPECIAL_DATA = "key_learn_special_data";
    /** 跳转列表的key 此bean的key*/
    public static final String KEY_COURSE_RES_DATA_LAST = "key_course_res_data_last1";

    /** 首页列表的key */
    public static final String KEY_ADVERTISEMENT_LIST_DATA = "key_advertisement_list_data";
    /** 首页列表的key */
    public static final String KEY_STARTUP_ADVERTISEMENT_DATA = "key_startup_advertisement_data";
    /** 首页列表的key */
    public static final String KEY_HAVE_SHOW_ADVERTISEMENT_DATA = "key_HAVE_show_advertisement_data";
    /** 首页列表的key */
    public static final String KEY_NO_SHOW_ADVERTISEMENT_DATA = "key_no_show_advertisement_data";

    /** 同步习题 列表跳转的key */
    public static final String KEY_SET_MOCK_BEAN = "key_set_mock_bean";
    /** 同步习题 列表跳转的key 储存的是SetMockBean的json*/
    public static final String KEY_SET_MOCK_BEAN_LIST = "key_set_mock_bean_list";
    /** 同步习题 列表跳转的key*/
    public static final String KEY_CURRENT_INDEX = "key_current_index";

    /** 打印界面列表跳转的key */
    public static final String KEY_PAPER_BEAN = "key_paper_bean";

    /** 家长版 儿童列表跳转的key 储存的是ProfileListBean对象的json*/
    public static final String KEY_PARENT_ECARD_LIST = "key_parent_ecard_list";

    /** 读写积分跳转列表的key 此bean的key*/
    public static final String KEY_READWRITE_STRUCT_BEAN = "key_readwrite_struct_bean";

    /** 积分activity的key */
    public static final String KEY_COMPOSITION_CONTENT_TEXT = "key_composition_content_text";

    /** 错题本的key */
    public static final String KEY_MISTAKE_BEAN = "key_mistake_bean";

    /** 错题activity 的key */
    public static final String KEY_MISTAKE_ENTITY_BEAN = "key_mistake_entity_bean";
    /** 错题本的key 分录音 打字 所以不需要加错题类型*/
    public static final String MISTAKE_TYPE = "mistake_type";
    /** 录音错题本的key*/
    public static final String MISTAKE_AUDIO_NUM = "mistake_audio_num";
    /** 打印界面列表跳转的key */
    public static final String KEY_FORECAST_RANK_DATA = "key_forecast_rank_data";
    /** 打印界面列表跳转的key */
    public static final String KEY_FORECAST_DATA_BEAN = "key_forecast_data_bean";
    /** 打印界面列表跳转的key */
    public static final String KEY_FORECAST_ACCOUNT_TRAIL_BEAN = "key_forecast_account_trail_bean";
    /** 打印界面列表跳转的key */
    public static final String KEY_FORECAST_RANK_EXT_BEAN = "key_forecast_rank_ext_bean";

    /** 家长版mock列表跳转的key */
    public static final String KEY_FORECAST_INFO_DATA = "key_forecast_info_data";

    /** 作业列表跳转 key */
    public static final String KEY_HOMEWORK_ITEM_BEAN = "key_homework_item_bean";
    /** 作业页面列表数据 key */
    public static final String KEY_HOMEWORK_LIST_DATA = "key_homework_list_data";

    /** 跳转教师版的key 储存的是TeacherHomeBean */
    public static final String KEY_TEACHER_CLASSRES_BEAN = "key_teacher_classres_bean";

    /***  SharedPreferences Key ****/
    public static final String KEY_ECARD_GET_BEAN_KEY = "key_ecard_get_bean_key";
    /** 更新员工名key */
    public static final String UPDATE_USERNAME= "update_username";
    /***  SharedPreferences Key ****/

    /***  Intent Key ****/
    /** 跳转学习传过来的key */
    public static final String KEY_USERINFO_GRADE_ID_KEY = "key_userinfo_grade_id_key";
    /** 跳转学习传过来的key */
    public static final String KEY_USERINFO_GRADE_NAME_KEY = "key_userinfo_grade_name_key";
    /** 跳转学习传过来的key */
    public static final String KEY_USERINFO_SCHOOL_ID_KEY = "key_userinfo_school_id_key";
    /** 跳转学习传过来的key */
    public static final String KEY_USERINFO_SCHOOL_NAME_KEY = "key_userinfo_school_name_key";

    /** 卡片购买界面 的key */
    public static final int BUY_ECARD_1 = 1; // 首次添加儿童引导界面
    /**
     * BUY_ECARD_1 to BUY_ECARD_6 are distinct, consecutive values 1 to 6 for the card purchase
     * screen's entry points; a new entry point needs a value not yet taken in this range.
     */
    public static final int BUY_ECARD_2 = 2; // 家长版添加儿童页面
    public static final int BUY_ECARD_3 = 3; // 家长版过期卡片过期
    public static final int BUY_ECARD_4 = 4; // 家长版正常儿童首页刷新已过期
    public static final int BUY_ECARD_5 = 5; // 允许儿童维护其他状态 默认全部
    public static final int BUY_ECARD_6 = 6; //学习历史中的购买
    /***  Intent Key ****/


    /**********收藏管理************/
    /***** 类型 ****/
    /**点读机类型***/
    public static final String TYPE_ECARD_EDIT = "type_ecard_edit";
    /**练习卷类型***/
    public static final String TYPE_HOMEWORK_UNFINISHED = "homework_unfinished";
    /**
     * Unfinished and expired homework are two distinct values of the same type slot, told apart by
     * string equality.
     */
    public static final String TYPE_HOMEWORK_EXPIRED = "homework_expired";
    /** 阅读结果学情报告*/
    public static final String TYPE_READING_RESULT = "reading_result";
    /** 作文结果学情报告*/
    public static final String TYPE_COMPOSITION_RESULT = "composition_result";
    /** 账号列表*/
    public static final String TYPE_ACCOUNT_LIST = "account_list";
    /******** KEY ********/
    public static final String KEY_GO_TAB_LEARN = "key_go_tab_learn";
    /******** KEY ********/

    /**********点读机************/
    /***** 类型 ****/
    public static final int TYPE_ECARDEDIT_STUDENTNAME = 1;
    /**
     * Which e-card field is being edited: 1 name, 2 id, 3 phone; these are values, not keys, and
     * start at 1, so 0 names no field.
     */
    public static final int TYPE_ECARDEDIT_STUDENTID = 2;
    public static final int TYPE_ECARDEDIT_STUDENTPHONE = 3;

    /***** value ****/
    public static final int KEY_VALUE_0 = 0;
    /**
     * Of these four values, only the error marker is negative, so a valid value is never below 0.
     */
    public static final int KEY_VALUE_1 = 1;
    public static final int KEY_VALUE_2 = 2;
    public static final int KEY_VALUE_ERROR = -1;
    /***** value ****/

    /****** TyophyActivity页面  **********/
    public static final String KEY_JUMPTYOPHY_TYPE = "key_phonogram_jumptyophy_type";
    /**1表示正在作业 启动 2学习启动对应的integer**/
    public static final int KEY_JUMPTYOPHY_FORM_WORK = 1;
    /**
     * Launch sources read under KEY_JUMPTYOPHY_TYPE: 1 work, 2 study, 3 exam. The
     * KEY_JUMPPHONOEXAM_FORM_* group below uses the same numbers in another order, with work as 3
     * instead of 1, so a value from one group cannot be passed as the other.
     */
    public static final int KEY_JUMPTYOPHY_FORM_STUDY = 2;
    public static final int KEY_JUMPTYOPHY_FORM_EXAM = 3;

    /**是否来源展示**/
    public static final String KEY_JUMP_FORM_EXAM = "key_is_jump_form_exam";
    /**********点读机************/

    /**********试卷列表************/
    /***** 类型 ****/
    public static final String KEY_SECTION_INDEX = "key_section_index";
    /**
     * A section index and an item index inside that section travel under separate keys, so both
     * must be written to give a full position.
     */
    public static final String KEY_SECTION_ITEMINDEX = "key_section_itemindex";
    /***** 类型 ****/

    /********** 学习模式********/


    public static final String HEAR_SIMULATION = "88"; // 模拟同步听力
    /**
     * Question type codes kept as numeric strings, 88, 89 and 92 here and 104 to 107 below;
     * compare them with equals against the received string.
     */
    public static final String HEAR_SPECIAL = "89"; // 专项训练听力题
    public static final String UNIT_HEAR = "92"; // 单元检测听力题
    /**
     * Media kinds under the BAD_ prefix: 1 picture, 2 video, 3 audio, 4 HTML; four distinct ints,
     * so a single switch can branch on all of them.
     */
    public static final int BAD_PICT = 1;
    public static final int BAD_VIDEO = 2;
    public static final int BAD_AUDIO = 3;
    public static final int BAD_HTML = 4;

    // 题型类型
    public static final String HEAR_SYNC = "104";// 听力同步
    public static final String ERROR_HEAR = "105"; // 听力纠错
    public static final String ERROR_READWRITE = "106"; // 读写纠错

    public static final String ERROR_COMPOSITION = "107"; // 作文纠错

    // 点读机 sharedPrefence key
    public static final String SCHOOL_MIDDLE_1 = "1";
    /**
     * School level codes: each name ends with its own value, 1 to 3, so changing a value means
     * renaming the constant too.
     */
    public static final String SCHOOL_PUPIL_2 = "2";
    public static final String SCHOOL_HIGH_3 = "3";

    /**
     * Device states 1 to 4, where 3 is the normal state, leaving 1, 2 and 4 as the three kinds of
     * change.
     */
    public static final int DEVICETYPE_NEW = 1; // 用户没有手机号的方式，更换账号登录，导致作业设备更换
    public static final int DEVICETYPE_CHANGE = 2; // 用户有手机号的方式，换机导致的作业设备更换
    public static final int DEVICETYPE_NONE = 3; // 正常状态
    public static final int DEVICETYPE_NEW_NO_CODE = 4; // 点读机重新添加，其设备号失效


    /**********智能作文************/
    public static final String INTELLIGENT_COMPOSITION = "8";
    /**********音频库************/
    public static final int AUTH_CODE_LENGTH = 4; // 分享验证码个数
    /**
     * Study mode codes as numeric strings; several share values with other groups here, such as
     * SPECIAL_TRAINING "3" and SCHOOL_HIGH_3 "3", so a mode code should only be compared with
     * other mode codes.
     */
    public static final String SPECIAL_TRAINING = "3";
    public static final String PRACTICE_EXAM = "1";
    public static final String READWRITE_SIMULATION = "12";	// 读写

    public static final String READWRITE_SYNC = "10";	// 读写同步提升
    public static final String SYNC_PRATICE = "4";	// 练习

    public static final String BOOK_SYNC = "5"; // 课本同步天天练
    public static final String PHONOGRAM_STUDY = "6"; // 语音化

    public static final String BOOK_REPEAT = "9"; // 阅读复述
    /**********音频库************/

    /******* 动画的状态 *******/
    public static final int SHOW_MIN_TIME = 800;	// 最小显示时间

    public static final int MAX_COMPLETE_PROG = 100;

    /*******加盟状态 ********/
    public static final String E_CARD_NOT_ACTIV = "0";	// 0:未激活
    /*******加盟状态 ********/
    public static final String E_CARD_ACTIVED = "1";	// 1:已激活
    /*******加盟状态 ********/
    public static final String E_CARD_DISABLE = "2";	// 2:停用
    /*******加盟状态 ********/
    public static final String E_CARD_EXPIRE = "3";	// 3:已过期
    /*******重置密码 ********/
    public static final int PWD_MIN_LENGTH = 6;	// 密码最小长度

    /**
     * Accepts exactly 11 ASCII digits and nothing else: 11 digits match, while 10 or 12 digits, a
     * space or a leading plus sign fail.
     */
    public static final String PHONE_REGEX = "^\\d{11}$";

    /**
     * Score cut-offs on a 0 to 100 scale: 80 and above is the upper band, 60 and above the next;
     * the _RATE values are the same cut-offs as fractions, so 45 correct out of 50 gives 0.9,
     * above 0.8.
     */
    public static final int SCORE_EXCELLENT = 80; // 良以上的分数
    public static final int SCORE_GOOD = 60; // 不及格以上的分数
    public static final float SCORE_EXCELLENT_RATE = 0.8f;
    public static final float SCORE_GOOD_RATE = 0.6f;

    /**
     * Task tabs numbered 1 to 3: unfinished, finished, expired.
     */
    public static final int TAB_TASK_ON_UNFINSHED = 1;
    public static final int TAB_TASK_ON_FINSHED = 2;
    public static final int TAB_TASK_ON_EXPIRE = 3;

    /**
     * Cap for displayed counts: 99 is the largest number that fits in two digits.
     */
    public static final int MSG_MAX = 99;	// 最大显示数字

    /**
     * Request code for the file chooser; it lies outside the 201 to 227 result codes below, so the
     * two kinds stay apart if handled in the same callback.
     */
    public static final int FILE_CHOOSER = 110;

    public static final int FLAG_ZIP_NO = -1;	// 未压缩
    public static final int FLAG_ZIP_ING = 0;	// 压缩中

    /**
     * A receiver tells these results apart only by the int, so a new result code must not reuse a
     * number already listed in this block.
     */
    public static final int RESULT_ECARD_MALL_BUY_SUCCESS = 201;	// 购买e卡成功
    public static final int RESULT_ECARD_MALL_GET_TEST = 202;	// 领取试用
    public static final int RESULT_ECARD_ADD_SUCCESS = 203;	// 添加用户成功
    public static final int RESULT_ECARD_ADD_HAS = 204;	// 用户已添加
    public static final int RESULT_ECARD_ADD_RENEW = 205;	// 续费添加页面退出

    /** 退出登录 */
    public static final int RESULT_LOGOUT = 206;

    public static final int RESULT_ADD_CLASS_SUCCESS = 207;
    /** 推荐儿童从专家版跳入的 */
    public static final int RESULT_ECARD_RECOMMEND_FINISH = 208;
    /** 推荐儿童从专家版跳入后推荐操作结束 */
    public static final int RESULT_ECARD_RECOMMEND_SUCCESS = 209;

    public static final int RESULT_COMPOSITION_EDIT_ACT = 210; // 作文编辑界面的result
    public static final int RESULT_COMPOSITION_DETAIL_ACT = 211; // 作文编辑界面的result

    public static final int FINISH_COMPOSITION_EDIT_MARKED_ACT = 212; // 作文编辑界面的finish标识 上交

    /** 关闭tyophyactivity返回此值*/
    public static final int RESULT_PHONOGRAM_CLOSE_TYOPHY = 213;

    /** tyophyactivity 启动 固化资源 错误 */
    public static final int RESULT_PHONOGRAM_PACK_ERROR = 214;

    /** 固化资源界面单击了item */
    public static final int RESULT_PHONOGRAM_CLICK_ITEM = 215;

    /** 固化资源界面单击了下一步的按钮返回值 */
    public static final int RESULT_PHONOGRAM_NEXT_STEP = 212;

    /** 阅读同步界面 提交答案 */
    public static final int RESULT_RW_CLICK_COMMIT_ACT = 216;

    /** 阅读同步界面 正式弹结果框 */
    public static final int RESULT_RW_FORM_ANSWER = 217;
    /** 阅读同步界面 答题超时 */
    public static final int RESULT_RW_TIMEOUT_CLOSE = 218;
    /** 训练强化界面 去考卷 */
    public static final int RESULT_REPEAT_EXAM_ACT = 219;
    /** 在线考试界面 去训练强化 */
    public static final int RESULT_REPEAT_STUDY_ACT = 220;

    /** 整段跟读 退出*/
    public static final int RESULT_PRACTICEEXAM_EXIT = 222;
    /** 消息中心界面返回 刷新学情*/
    public static final int RESULT_MSG_CENTER_BACK = 223;

    /** 读写提升返回*/
    public static final int RESULT_RW_COMPOSITON_BACK = 224;

    /** 读写提升返回 相机*/
    public static final int RESULT_RW_COMPOSITON_CAMERA = 225;

    /** 读写提升返回 写作*/
    public static final int RESULT_RW_COMPOSITON_EDIT = 226;
    /** 读写提升返回 超时*/
    public static final int RESULT_RW_COMPOSITON_TIMEOUT = 227;

    /*******存book 路径 ********/
    public static final String SAFETY_DEVICE_TYPE = "safety_device_type";	// 临时存bookid后缀
    /**
     * Source and destination paths of an image crop travel as a pair of keys.
     */
    public static final String CROP_SRC_PICT_PATH = "crop_src_pict_path";		// 裁剪原始图片路径
    public static final String CROP_DEST_PICT_PATH = "crop_dest_pict_path";		// 裁剪完成图片路径

    // 文件异步处理的key
    public static final String DOING_WORK_ID_KEY = "doing_work_id_key";

    // 整题作文截图传递 key
    public static final String SELECT_ANSWER_INDEX = "select_answer_index"; // comp截图传递选中答案的index
    /**
     * Question id, order id and combination id travel under three separate keys, so each must be
     * put and read under its own constant.
     */
    public static final String READWRITE_QUESTION_ID = "readwrite_question_id"; // 读写提升发起者的questionId
    public static final String READWRITE_ORDER_ID = "readwrite_order_id"; // 读写提升发起者的orderId
    public static final String READWRITE_COMBINATION_ID = "readwrite_combination_id"; // 读写题型组合id

    /********** 跳转模拟考试界面 ********/
    public static final String EXAM_SECTION_INDEX = "exam_section_index";
    /**
     * These strings differ from KEY_SECTION_INDEX and KEY_SECTION_ITEMINDEX above, so the mock
     * exam screen's keys are not interchangeable with the paper list's.
     */
    public static final String EXAM_ON_START_ITEM_INDEX = "exam_on_start_item_index";


    /********** 跳转模拟考试界面类型 ********/
    public static final int JUMP_ON_EXAM = 3;
    /**
     * Only 3 and 5 are named jump types, leaving 4 and other numbers unassigned.
     */
    public static final int JUMP_ON_HISTOTY = 5;
    /** 否则默认为跳转其他界面*/
    public static final String JUMP_TYPE_KEY = "jump_type_key";

    /**
     * Operation codes 1 put, 2 get, 3 remove, written in hex but equal to plain 1, 2 and 3.
     */
    public static final int OPT_PUT = 0x01;
    public static final int OPT_GET = 0x02;
    public static final int OPT_REMOVE = 0x03;


    /**
     * Launch sources for the phonogram exam: 1 the tyophy screen, 2 study, 3 work.
     */
    public static final int KEY_JUMPPHONOEXAM_FORM_TYOPHY = 1;
    public static final int KEY_JUMPPHONOEXAM_FORM_STUDY = 2;
    public static final int KEY_JUMPPHONOEXAM_FORM_WORK = 3;
    /** 点读机界面有题目需要答题*/
    public static final String KEY_JUMP_PHONOEXAM_TYPE = "key_phonogram_jumpexam_type";

    /** 通过url和title直接跳转h5页面 */
    public static final String KEY_URL = "key_url";
    /**
     * The key string is "k_from", not key_from, so senders must use this constant rather than
     * typing the name.
     */
    public static final String KEY_FROM = "k_from";
    public static final int V_FROM_LOGIN = 0;// 登录页面
    public static final int V_FROM_SET = 1;// 设置页面
    public static final int V_FORM_CUSTOM_RES = 2;// 自定义入口

    /** 推荐老用户 resId 传入自定义customWebView*/
    public static final String KEY_RES_ID = "key_resId";
    /**
     * The add class and add teacher flows pass account, class id, parent id and resource id each
     * under its own key.
     */
    public static final String KEY_ADD_CLASS = "key_add_class";
    public static final String KEY_ADD_TEACHER = "key_add_teacher";
    public static final String KEY_ADD_TEACHER_ACCOUNT = "key_add_teacher_account";
    public static final String KEY_ADD_TEACHER_CLASSID = "key_add_teacher_classid";
    public static final String KEY_ADD_TEACHER_BIND_PARENTID = "key_add_teacher_bind_parentid";
    public static final String KEY_ADD_TEACHER_BIND_RESID = "key_add_teacher_bind_resid";

    public static final int KEY_NOT_HAVE_RESOUCE = -1;

    /**********读写积分************/
    /***** 类型 ****/
    public static final String KEY_RW_COMPOSITON_METHOD = "key_rw_compositon_method";
    /**
     * Keys for the read-write scoring flow: the chosen method, the combination bean and the sync
     * combination id; the method read back is 1 for camera or 2 for edit.
     */
    public static final String KEY_RW_COMBINATION_BEAN = "key_rw_combination_bean";
    public static final String KEY_RW_SYNC_COMBINATION_ID = "key_rw_sync_combination_id";

    /**点击了拍照的返回类型**/
    public static final int KEY_RW_COMPOSITON_METHOD_CAMERA = 1;
    /**点击了答题的返回类型**/
    public static final int KEY_RW_COMPOSITON_METHOD_EDIT = 2;

    // 退出登录广播
    public static final String KEY_CLOSE_ECARD_MALL = "key_close_ecard_mall";

    // 推送消息通知,到来的类型
    public static final String KEY_NOTIFY_ACTION = "key_notify_action";

    public static final String KEY_NOTIFY_ECARD_ID = "key_notify_ecard_id";

    /** 安全票据的key */
    public static final String KEY_SAFETY_TICKET = "key_safety_ticket";

    /**
     * 点读机跳转正在作业的界面
     **/
    public static final int REQUEST_JUMP_FROM_WORK_DETAIL = 301;

    /**********消息中心************/
    public static final String KEY_MSG_CENTER_DATA = "key_msg_center_data";
}
