/*
 * Holds one study resource package as a flat set of fields: package info, availability flags, card
 * details, the student, the bound class and teacher, and the school. Most members are plain
 * getters and setters. A few getters fill in defaults, and the boolean checks turn numeric or
 * string codes into yes/no answers. getStatus and getCurrent_type substitute "0" for an empty
 * value, and the status and type checks read through them, so a missing status is neither disabled
 * nor expired and a missing type counts as formal. setTeacherAddEvent copies a class-check
 * response into the student, teacher, class and school fields in one step, and isBindTeacher and
 * getmTeacherName then read those fields.
 */
package com.zaltator.secondary.model.bean;

import com.zaltator.secondary.request.classes.ClassCheckRes;
import com.zaltator.secondary.utils.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable, so an instance can pass through Java object serialization; every field is either
 * an int or a String.
 */
public class StudyResourceBean implements Serializable {

    private String id;
    private int resource_id;
    private String engine_area;//引擎服务器所在地 china-国内，taiwan-台湾
    private String or_url;//在线预览地址
    private String practice_or_url;//课课练在线预览地址
    private String description_url;//课本光盘介绍页面
    private String name;//资源包名称
    private String add_time;//资源包添加时间
    private String year;//上册或下册字段冗余
    private String area;//教材版本字段冗余
    private String grade;//年级字段冗余
    private String cover;//资源包封面地址
    private String expire;//资源包有效开始时间
    private int probation;//是否试用(1：试用)
    private int pc_status;//PC是否可用 0为不可用 1可用 默认0
    private int mobile_status;//Mobile是否可用 0为不可用 1可用 默认0
    private String active;//是否激活 0为未激活 1为已激活
    private String expire_time;//资源包过期时间(有效时间=到期时间-当前时间)
    private String active_time;//激活时间
    private int actived; //是否已出硬件销售点卡         1.是
    /**
     * Read through getStatus, which trims it and substitutes "0" when it is empty; toString prints
     * the raw field instead.
     */
    private String status;//1在用 2禁用 3已过期
    private int out_of_date;//是否已过期  1已过期
    private String description;//资源包描述
    private String instruction;//资源包说明
    private int pc_support;//是否支持pc学习(0；不支持学习；1：支持学习)
    private int mobile_support;//是否支持手机端学习(0；不支持学习；1：支持学习)
    private int web_support;//是否支持网页端学习(0；不支持学习；1：支持学习)
    private String mobile;//手机号
    private String machine_code;//本机硬件码
    private String number;//读书卡卡号
    private String password;//读书卡密码
    private String student_no;//学号
    private String student_name;//学生姓名
    private String student_cover;//学员照片
    private String family_phone;//家长手机
    /**
     * isBindTeacher treats null and "0" as no bound class; setTeacherAddEvent overwrites this
     * field from the class-check response.
     */
    private String class_id;//班级ID
    private String class_name;//班级名称
    private String teacher_given_name;//老师名
    private String teacher_first_name;//老师姓
    private String teacher_cover;//老师照片
    private String teacher_number;//老师手机
    //学校所在地
    private String school_province;
    private String school_city;
    private String school_area;
    private String school_name;
    /**
     * getCurrent_type writes "0" back into this field the first time it sees an empty value, so
     * later toString output shows "0" rather than null.
     */
    private String current_type;//0表示正式版,1表示试用版,2表示测试版
    /**
     * canAddClass compares this string with "1" through StringUtils.equals2Str, so it is kept as
     * text rather than parsed to a number.
     */
    private String can_add_class;// 能不能添加班级(0, 1)
    /**
     * Being an int, it cannot hold null; a field never set stays 0, which none of isMiddle (1),
     * isPupil (2) or isHigh (3) accept.
     */
    private int school_level;// 0,1,2,3 or null
    private int can_change_student_name;// 是否能更改学生姓名；
    private String parent_id;
    private String parent_name;
    private String product_id;
    private String parent_resource_id;
    private String class_grade;//绑定班级的学年
    private String class_number;//班级号
    /**
     * Only the value 1 makes isAddOldClass true.
     */
    private int old_class;//是否是进阶库的班级，0:不是 1：是。
    /**
     * Only the value 1 makes isMistakeSupport true.
     */
    private int mistake_support;//是否开启作业本功能  1支持
    /**
     * The annotation maps the JSON key follow_read_free onto this camel-case field when Gson reads
     * or writes it; every other field uses its own name as the key.
     */
    @SerializedName("follow_read_free")
    private int followReadFree;//是否能免费使用同步跟读 1 表示免费使用 0 不是免费使用

    /**
     * Leaves every String null and every int 0; getStatus, getCurrent_type and getmSchoolName turn
     * those nulls into "0", "0" and "" respectively.
     */
    public StudyResourceBean() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getResource_id() {
        return resource_id;
    }

    public void setResource_id(int resource_id) {
        this.resource_id = resource_id;
    }

    public String getEngine_area() {
        return engine_area;
    }

    public void setEngine_area(String engine_area) {
        this.engine_area = engine_area;
    }

    public String getOr_url() {
        return or_url;
    }

    public void setOr_url(String or_url) {
        this.or_url = or_url;
    }

    public String getPractice_or_url() {
        return practice_or_url;
    }

    public void setPractice_or_url(String practice_or_url) {
        this.practice_or_url = practice_or_url;
    }

    public String getDescription_url() {
        return description_url;
    }

    public void setDescription_url(String description_url) {
        this.description_url = description_url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getExpire() {
        return expire;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    public int getProbation() {
        return probation;
    }

    public void setProbation(int probation) {
        this.probation = probation;
    }

    public int getPc_status() {
        return pc_status;
    }

    public void setPc_status(int pc_status) {
        this.pc_status = pc_status;
    }

    public int getMobile_status() {
        return mobile_status;
    }

    public void setMobile_status(int mobile_status) {
        this.mobile_status = mobile_status;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public void setExpire_time(String expire_time) {
        this.expire_time = expire_time;
    }

    public void setActive_time(String active_time) {
        this.active_time = active_time;
    }

    public int getActived() {
        return actived;
    }

    public void setActived(int actived) {
        this.actived = actived;
    }

    public int getOut_of_date() {
        return out_of_date;
    }

    public void setOut_of_date(int out_of_date) {
        this.out_of_date = out_of_date;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public int getPc_support() {
        return pc_support;
    }

    public void setPc_support(int pc_support) {
        this.pc_support = pc_support;
    }

    public int getMobile_support() {
        return mobile_support;
    }

    public void setMobile_support(int mobile_support) {
        this.mobile_support = mobile_support;
    }

    public int getWeb_support() {
        return web_support;
    }

    public void setWeb_support(int web_support) {
        this.web_support = web_support;
    }

    public String getMachine_code() {
        return machine_code;
    }

    public void setMachine_code(String machine_code) {
        this.machine_code = machine_code;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getStudent_cover() {
        return student_cover;
    }

    public void setStudent_cover(String student_cover) {
        this.student_cover = student_cover;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public String getTeacher_given_name() {
        return teacher_given_name;
    }

    public void setTeacher_given_name(String teacher_given_name) {
        this.teacher_given_name = teacher_given_name;
    }

    public String getTeacher_first_name() {
        return teacher_first_name;
    }

    public void setTeacher_first_name(String teacher_first_name) {
        this.teacher_first_name = teacher_first_name;
    }

    public void setTeacher_cover(String teacher_cover) {
        this.teacher_cover = teacher_cover;
    }

    public void setTeacher_number(String teacher_number) {
        this.teacher_number = teacher_number;
    }

    public String getSchool_province() {
        return school_province;
    }

    public void setSchool_province(String school_province) {
        this.school_province = school_province;
    }

    public String getSchool_city() {
        return school_city;
    }

    public void setSchool_city(String school_city) {
        this.school_city = school_city;
    }

    public String getSchool_area() {
        return school_area;
    }

    public void setSchool_area(String school_area) {
        this.school_area = school_area;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public void setCurrent_type(String current_type) {
        this.current_type = current_type;
    }

    public int getSchool_level() {
        return school_level;
    }

    public void setSchool_level(int school_level) {
        this.school_level = school_level;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the same field as getResource_id. The getm... accessors below are aliases that read
     * name, grade, number, password, student_no and family_phone as stored, with no conversion.
     */
    public int getmResId() {
        return resource_id;
    }

    public String getmResTitle() {
        return name;
    }

    public String getmGradName() {
        return grade;
    }

    public String getCover() {
        return cover;
    }

    public String getExpire_time() {
        return expire_time;
    }

    public String getStatus() {
        // Example: a stored " 3 " is trimmed to "3", so isExpiredForStatus returns true. A value
        // that StringUtils.strEmpty reports as empty returns "0", which matches none of the status
        // codes tested below. Unlike getCurrent_type, this does not write the default back into
        // the field.
        return StringUtils.strEmpty(status) ? "0" : status.trim();
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns the same int as getMobile_support despite the is prefix, so the result is a number,
     * not a boolean.
     */
    public int isMobile_support() {
        return mobile_support;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getmCardAccount() {
        return number;
    }

    public String getmCardPassword() {
        return password;
    }

    public String getmStudentNumName() {
        return student_no;
    }

    public String getStudent_name() {
        return student_name;
    }

    public void setStudent_name(String student_name) {
        this.student_name = student_name;
    }

    public String getmParentPhone() {
        return family_phone;
    }

    public void setFamily_phone(String family_phone) {
        this.family_phone = family_phone;
    }

    public String getClass_name() {
        return class_name;
    }

    public String getTeacher_cover() {
        return teacher_cover;
    }

    public String getmSchoolName() {
        // Replaces a null school_name with "" in the field itself, so after this call
        // getSchool_name and toString also see the empty string.
        if (school_name == null) {
            school_name = "";
        }
        return school_name;
    }

    public boolean isBindTeacher() {
        // Only null or exactly "0" means no binding. Any other text, even "" or " 0", counts as
        // bound, because no trimming is done here.
        return class_id != null && (!class_id.equals("0"));
    }

    public String getClass_id() {
        return class_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public String getmTeacherName() {
        // Surname first, then given name, joined with no separator; a null part appears as the
        // text "null", because that is how Java string concatenation converts null.
        return teacher_first_name + teacher_given_name;
    }

    public String getCurrent_type() {
        // Example: a bean that never received a type returns "0" here, so isFormalForType is true
        // for it.
        if (StringUtils.strEmpty(current_type)) {
            current_type = "0";
        }
        return current_type;
    }

    public String getActive_time() {
        return active_time;
    }

    public String getStudent_no() {
        return student_no;
    }

    public void setStudent_no(String student_no) {
        this.student_no = student_no;
    }

    public String getFamily_phone() {
        return family_phone;
    }

    public String getTeacher_number() {
        return teacher_number;
    }

    public String getSchool_name() {
        return school_name;
    }

    public int getCan_change_student_name() {
        return can_change_student_name;
    }

    public void setCan_change_student_name(int can_change_student_name) {
        this.can_change_student_name = can_change_student_name;
    }

    public String getCan_add_class() {
        return can_add_class;
    }

    public void setCan_add_class(String can_add_class) {
        this.can_add_class = can_add_class;
    }

    public String getParentId() {
        return parent_id;
    }

    public void setParentId(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getParentName() {
        return parent_name;
    }

    public void setParentName(String parent_name) {
        this.parent_name = parent_name;
    }

    public String getProductId() {
        return product_id;
    }

    public void setProductId(String product_id) {
        this.product_id = product_id;
    }

    public String getParentResourceId() {
        return parent_resource_id;
    }

    public String getClassGrade() {
        return class_grade;
    }

    public void setParentResourceId(String parent_resource_id) {
        this.parent_resource_id = parent_resource_id;
    }

    public void setClassGrade(String class_grade) {
        this.class_grade = class_grade;
    }

    public String getClassNumber() {
        return class_number;
    }

    public void setClassNumber(String class_number) {
        this.class_number = class_number;
    }

    public int getOldClass() {
        return old_class;
    }

    public void setOldClass(int old_class) {
        this.old_class = old_class;
    }

    public int getMistakeSupport() {
        return mistake_support;
    }

    public void setMistakeSupport(int mistake_support) {
        this.mistake_support = mistake_support;
    }

    public boolean canAddClass() {
        return StringUtils.equals2Str(can_add_class, "1");
    }

    // 当且仅当为测试版时使用
    public boolean isTestForType() {
        // Reads through getCurrent_type, so calling any of the three type checks can store "0"
        // into current_type as a side effect.
        return "2".equals(getCurrent_type());
    }

    // 当且仅当为试用版时使用
    public boolean isProbationForType() {
        return "1".equals(getCurrent_type());
    }

    // 当且仅当为正式版时使用
    public boolean isFormalForType() {
        // An empty or missing type counts as formal, because getCurrent_type substitutes "0".
        return "0".equals(getCurrent_type());
    }

    // 当且仅当为禁用时使用
    public boolean isDisableForStatus() {
        // Goes through getStatus, so surrounding spaces are ignored and an empty status is never
        // reported as disabled.
        return "2".equals(getStatus());
    }

    // 当且仅当为已过期时使用
    public boolean isExpiredForStatus() {
        return "3".equals(getStatus());
    }

    public boolean isPupil() {
        // The three level checks compare against 1 (middle), 2 (pupil) and 3 (high); 0 or any
        // other value makes all three false.
        return school_level == 2;
    }

    public boolean isMiddle() {
        return school_level == 1;
    }

    public boolean isHigh() {
        return school_level == 3;
    }

    /**
     * Overwrites the student, teacher, class and school fields from one class-check response,
     * leaving the resource, card and status fields as they were. The setters assign without
     * checks, so a null from the response replaces the existing value. event itself must not be
     * null, because its getters are called unconditionally.
     */
    public void setTeacherAddEvent(ClassCheckRes event) {
        setTeacher_given_name(event.getGiven_name());
        setTeacher_first_name(event.getFirst_name());
        setTeacher_cover(event.getCover());
        setStudent_no(event.getStudent_no());
        setStudent_name(event.getStudent_name());
        setStudent_cover(event.getStudent_cover());
        setFamily_phone(event.getFamily_phone());
        setClass_id(event.getClass_id());
        setClass_name(event.getClass_name());
        // Appending "" stores the string form of whatever the response returns, so teacher_number
        // becomes text even when the response value is not a String.
        setTeacher_number(event.getTeacher_number() + "");
        setSchool_province(event.getSchool_province());
        setSchool_city(event.getSchool_city());
        setSchool_area(event.getSchool_area());
        setSchool_name(event.getSchool_name());
        setCan_change_student_name(event.getCan_change_student_name());
        setClassNumber(event.getClass_number());
        // class_id has just been replaced, so isBindTeacher now reflects the class from this
        // response.
        setClassGrade(event.getClass_grade());

    }

    public boolean isAddOldClass() {
        return getOldClass() == 1;
    }

    public boolean isMistakeSupport() {
        return getMistakeSupport() == 1 ;
    }

    public boolean isFollowReadFree(){
        // Only 1 means free use.
        return followReadFree == 1;
    }


    @Override
    public String toString() {
        // Reads the raw fields in declaration order, not the defaulting getters, so status may
        // print null where getStatus returns "0". current_type and school_name show their defaults
        // only once their getters have run.
        return "StudyResourceBean{" +
                "id='" + id + '\'' +
                ", resource_id=" + resource_id +
                ", engine_area='" + engine_area + '\'' +
                ", or_url='" + or_url + '\'' +
                ", practice_or_url='" + practice_or_url + '\'' +
                ", description_url='" + description_url + '\'' +
                ", name='" + name + '\'' +
                ", add_time='" + add_time + '\'' +
                ", year='" + year + '\'' +
                ", area='" + area + '\'' +
                ", grade='" + grade + '\'' +
                ", cover='" + cover + '\'' +
                ", expire='" + expire + '\'' +
                ", probation=" + probation +
                ", pc_status=" + pc_status +
                ", mobile_status=" + mobile_status +
                ", active='" + active + '\'' +
                ", expire_time='" + expire_time + '\'' +
                ", active_time='" + active_time + '\'' +
                ", actived=" + actived +
                ", status='" + status + '\'' +
                ", out_of_date=" + out_of_date +
                ", description='" + description + '\'' +
                ", instruction='" + instruction + '\'' +
                ", pc_support=" + pc_support +
                ", mobile_support=" + mobile_support +
                ", web_support=" + web_support +
                ", mobile='" + mobile + '\'' +
                ", machine_code='" + machine_code + '\'' +
                ", number='" + number + '\'' +
                ", password='" + password + '\'' +
                ", student_no='" + student_no + '\'' +
                ", student_name='" + student_name + '\'' +
                ", student_cover='" + student_cover + '\'' +
                ", family_phone='" + family_phone + '\'' +
                ", class_id='" + class_id + '\'' +
                ", class_name='" + class_name + '\'' +
                ", teacher_given_name='" + teacher_given_name + '\'' +
                ", teacher_first_name='" + teacher_first_name + '\'' +
                ", teacher_cover='" + teacher_cover + '\'' +
                ", teacher_number='" + teacher_number + '\'' +
                ", school_province='" + school_province + '\'' +
                ", school_city='" + school_city + '\'' +
                ", school_area='" + school_area + '\'' +
                ", school_name='" + school_name + '\'' +
                ", current_type='" + current_type + '\'' +
                ", can_add_class='" + can_add_class + '\'' +
                ", school_level=" + school_level +
                ", can_change_student_name=" + can_change_student_name +
                ", parent_id='" + parent_id + '\'' +
                ", parent_name='" + parent_name + '\'' +
                ", product_id='" + product_id + '\'' +
                ", parent_resource_id='" + parent_resource_id + '\'' +
                ", class_grade='" + class_grade + '\'' +
                ", class_number='" + class_number + '\'' +
                ", old_class=" + old_class +
                ", mistake_support=" + mistake_support +
                ", followReadFree=" + followReadFree +
                '}';
    }
}
