/*
 * Lets the signed-in user change their avatar, name, school year (学段) and grade, keeping
 * EtsApplication.userLoginInfo and the labels on screen in step with the server. Avatar,
 * school-year and grade row clicks build ItemBean choices and show them in one reused bottom
 * popup, whose type string routes the picked item either to the camera and gallery flow or to a
 * UserChangeInfoRequest. Name edits go to UpdateUserNameAct and come back through
 * onActivityResult. Photos go from the camera or LocalPhotoSelectAct to ImageCropAct, then to an
 * upload, then to a change request carrying the returned file id. Three busy flags keep a field's
 * row inert while its request is in flight; success and error callbacks both clear them.
 */
package com.zaltator.secondary.ui.me;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.listener.OnViolentClickListener;
import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.model.bean.GradeNameBean;
import com.zaltator.secondary.model.bean.ItemBean;
import com.zaltator.secondary.model.user.UserChangeInfoRes;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.loginregister.UserChangeInfoRequest;
import com.zaltator.secondary.request.point.pointbase.UploadFileRes;
import com.zaltator.secondary.request.uploadfile.UploadFileHelper;
import com.zaltator.secondary.ui.common.ImageCropAct;
import com.zaltator.secondary.ui.common.LocalPhotoSelectAct;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.ui.main.EtsApplication;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.SystemBarUtils;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.CircleImageView;
import com.zaltator.secondary.widget.popwindow.SelectUserInfoItemPop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户修改资料
 */
public class UpdateUserInfoAct extends BaseActivity {

    private View mRootView;
    private RelativeLayout mLayoutUserAvatar, mLayoutUserName, mLayoutSchoolYear, mLayoutGradeName;
    private TextView mTvUserName, mTvSchoolYear, mTvtGradeName;
    private CircleImageView mCivAvatar;

    /**
     * Order matters: in showPopWindow's listener position 0 calls takePhoto and position 1 calls
     * pickPhotoClick, so reordering this array means changing that listener too.
     */
    private String[] mArrayPhotos = {"拍照", "从相册选择"};

    private SelectUserInfoItemPop mSelectUserInfoItemPop;

    /**
     * Popup type tags: each is passed to the popup with its data and handed back in onSelectItem
     * to decide which field the picked item updates.
     */
    public static final String SHOW_POP_CHANGE_AVATAR = "show_pop_change_avatar";
    public static final String SHOW_POP_CHANGE_SCHOOLYEAR = "show_pop_change_schoolyear";
    public static final String SHOW_POP_CHANGE_GRADENAME = "show_pop_change_gradename";

    /**
     * Request codes for startActivityForResult. onActivityResult sends any code other than
     * UPDATE_USERNAME_REQUEST_CODE and GET_IMAGE_VIA_SCROP to the crop screen as an image source.
     */
    public static final int GET_IMAGE_VIA_CAMERA = 1;
    public static final int GET_IMAGE_VIA_PHOTO = 2;
    public static final int GET_IMAGE_VIA_SCROP = 3;
    public static final int UPDATE_USERNAME_REQUEST_CODE = 4;

    /**
     * Holds the name returned by UpdateUserNameAct; it is a field because updateUserNameReq's
     * success callback reads it after the request returns.
     */
    private String username;
    //是否在修改头像
    private boolean isUpdateAvatar;
    /**
     * True while a name change request is pending; updateUserName opens no editor then.
     */
    private boolean isUpdateUserName;
    //是否在请求修改学段和年级
    private boolean isUpdateGrade;
    /**
     * Source image for cropping: takePhoto sets it to the camera output file, and onActivityResult
     * sets it to the first gallery pick.
     */
    public File mImgCamearFile;
    /**
     * Directory under external storage that receives camera shots; initData creates it if missing.
     */
    public File mImgCamearFilePath;

    private File mCropImgDir;
    /**
     * Crop destination, with the source's file name inside mCropImgDir; the upload and the avatar
     * update both read it once cropping returns.
     */
    private File mCropImg;

    /**
     * School-year list; each entry's getGrade() holds the grades of that school year, so both the
     * school-year picker and the grade picker read from it.
     */
    private List<GradeNameBean> mGradeBeenData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_update_user_info);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initView();
        initData();
    }

    public void initView() {
        initTopBarView("", "修改资料", "");
        mRootView = findViewById(R.id.ll_root_view);
        mLayoutUserAvatar = findViewById(R.id.layout_user_avatar);
        mLayoutUserName = findViewById(R.id.layout_user_name);
        mLayoutSchoolYear = findViewById(R.id.layout_user_schooleyear);
        mLayoutGradeName = findViewById(R.id.layout_uaser_grade);

        mTvUserName = findViewById(R.id.tv_user_name);
        mTvSchoolYear = findViewById(R.id.tv_user_schoolyear);
        mTvtGradeName = findViewById(R.id.tv_user_grade);
        mCivAvatar = findViewById(R.id.civ_user_avatar);

        mLayoutUserAvatar.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                mLayoutUserAvatar.setEnabled(false);
                updateUserAvatar();
                mLayoutUserAvatar.setEnabled(true);
            }
        });
        mLayoutUserName.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                mLayoutUserName.setEnabled(false);
                updateUserName();
                mLayoutUserName.setEnabled(true);
            }
        });
        mLayoutSchoolYear.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                mLayoutSchoolYear.setEnabled(false);
                updateGradePart();
                mLayoutSchoolYear.setEnabled(true);
            }
        });
        mLayoutGradeName.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                mLayoutGradeName.setEnabled(false);
                updateGradeName();
                mLayoutGradeName.setEnabled(true);
            }
        });
        //更新信息到界面
        Bitmap userAvatar = EtsApplication.userLoginInfo.getUserAvatar();
        // With no cached bitmap the view keeps its layout default.
        if(userAvatar!=null){
            mCivAvatar.updateBitmap(userAvatar);
        }
        mTvUserName.setText(EtsApplication.userLoginInfo.getUserName());
        String schoolYear = EtsApplication.userLoginInfo.getUserSchoolYearName();
        // An empty school year or grade is shown as "未填写" (not filled in), the same text the
        // school-year success callback writes.
        if(StringUtils.strEmpty(schoolYear)){
            schoolYear = "未填写";
        }
        mTvSchoolYear.setText(schoolYear);
        String gradname = EtsApplication.userLoginInfo.getUserGradeName();
        if(StringUtils.strEmpty(gradname)){
            gradname = "未填写";
        }
        mTvtGradeName.setText(gradname);
    }

    private void initData() {

        // Both directories are made here, before takePhoto or the crop screen needs to write into
        // them.
        mImgCamearFilePath = new File(Environment.getExternalStorageDirectory(), "temp");
        mCropImgDir = new File(Environment.getExternalStorageDirectory(), "crop");
        if (!mImgCamearFilePath.exists()) {
            mImgCamearFilePath.mkdirs();
        }
        if(!mCropImgDir.exists()){
            mCropImgDir.mkdirs();
        }
        // Loaded once per screen; when null or empty the school-year picker shows nothing, and the
        // grade picker needs it non-null.
        mGradeBeenData = EtsUtils.getLocalGradeNameData();
        //默认不在修改操作状态
        isUpdateAvatar=false;
        isUpdateUserName=false;
        isUpdateGrade=false;
    }

//==========================================更新修改用户信息=====================================
    /**
     * 修改用户名
     */
    private void updateUserName() {
        // The current name goes out under "update_username"; the editor returns the new name under
        // the same key.
        if(!isUpdateUserName) {
            Intent intent = new Intent(this, UpdateUserNameAct.class);
            intent.putExtra("update_username",EtsApplication.userLoginInfo.getUserName());
            startActivityForResult(intent, UPDATE_USERNAME_REQUEST_CODE);
        }
    }
    /**
     * 更新头像
     */
    private void updateUserAvatar() {
        // Each choice gets id "0"; avatar choices are told apart by position, not id. The popup is
        // shown only while the activity is in the foreground.
        if(!isUpdateAvatar) {
            if (UIUtils.isActForeground(this)) {
                List<ItemBean> mData = new ArrayList<>();
                for (String photoStr : mArrayPhotos) {
                    ItemBean itemBean = new ItemBean();
                    itemBean.setmTitle(photoStr);
                    itemBean.setmId("0");
                    mData.add(itemBean);
                }
                showPopWindow(mData, SHOW_POP_CHANGE_AVATAR);
            }
        }
    }

    /**
     * 选择学段pop
     */
    public void updateGradePart() {
        // Shares isUpdateGrade with the grade picker, so a pending school-year or grade request
        // blocks both pickers.
        if(!isUpdateGrade) {
            if (UIUtils.isActForeground(this)) {
                if (mGradeBeenData != null && mGradeBeenData.size() > 0) {
                    List<ItemBean> mData = new ArrayList<>();
                    ItemBean itemBean;
                    for (GradeNameBean gradeNameBean : mGradeBeenData) {
                        itemBean = new ItemBean();
                        itemBean.setmTitle(gradeNameBean.getName());
                        // The school year id becomes the item id, which the popup listener
                        // compares with the user's current school year id.
                        itemBean.setmId(gradeNameBean.getId());
                        mData.add(itemBean);
                    }
                    showPopWindow(mData, SHOW_POP_CHANGE_SCHOOLYEAR);
                }
            }
        }
    }
    /**
     * 修改年级
     */
    private void updateGradeName() {
        if(!isUpdateGrade) {
            String schoolYearName = EtsApplication.userLoginInfo.getUserSchoolYearName();
            // A grade can only be picked inside a school year, so without one the user is asked to
            // choose a school year first.
            if(StringUtils.strEmpty(schoolYearName)){
                UIUtils.showShortToast("请选择学段");
            }else {
                if (mGradeBeenData != null) {
                    if (UIUtils.isActForeground(this)) {
                        String schoolYearId = EtsApplication.userLoginInfo.getUserSchoolYearId();
                        // An empty school year id returns with no message.
                        if(StringUtils.strEmpty(schoolYearId)){
                            return;
                        }
                        GradeNameBean mTempBean = null;
                        // Finds the user's school year by id: with school year id "2", the entry
                        // whose getId() is "2" is taken and its grades become the choices. With no
                        // match, or no grades, nothing is shown.
                        for(GradeNameBean gradeNameBean:mGradeBeenData){
                            if(StringUtils.equals2Str(schoolYearId,gradeNameBean.getId())){
                                mTempBean = gradeNameBean;
                                break;
                            }
                        }
                        if(mTempBean!=null) {
                            if(mTempBean.getGrade()!=null&&mTempBean.getGrade().size()>0) {
                                List<ItemBean> mData = new ArrayList<>();
                                ItemBean itemBean;
                                for (GradeNameBean gradeNameBean : mTempBean.getGrade()) {
                                    itemBean = new ItemBean();
                                    itemBean.setmTitle(gradeNameBean.getName());
                                    itemBean.setmId(gradeNameBean.getId());
                                    mData.add(itemBean);
                                }
                                showPopWindow(mData, SHOW_POP_CHANGE_GRADENAME);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 显示修改选择对话框
     */
    public void showPopWindow(List<ItemBean> mData, final String type) {
        // One popup instance is reused; its listener is replaced on every call. The type given to
        // setDataWithCancel comes back in onSelectItem.
        if (mSelectUserInfoItemPop == null) {
            mSelectUserInfoItemPop = new SelectUserInfoItemPop(this);
        }
        mSelectUserInfoItemPop.setOnSelectItemListener(new SelectUserInfoItemPop.OnSelectItemListener() {
            @Override
            public void onSelectItem(int position, ItemBean itemBean, String type) {
                if (StringUtils.equals2Str(type, SHOW_POP_CHANGE_AVATAR)) {
                    //更新头像
                    if (position == 0) {
                        takePhoto();
                    } else if (position == 1) {
                        pickPhotoClick();
                    }
                } else if (StringUtils.equals2Str(type, SHOW_POP_CHANGE_SCHOOLYEAR)) {
                    //选择学段
                    if(!StringUtils.equals2Str(itemBean.getmId(),EtsApplication.userLoginInfo.getUserSchoolYearId())){
                        // A request is sent only when the picked id differs from the current one,
                        // so picking the current school year again does nothing.
                        updateUserSchoolYearReq(itemBean.getmTitle(),itemBean.getmId());
                    }
                }else if(StringUtils.equals2Str(type,SHOW_POP_CHANGE_GRADENAME)){
                    //选择年级
                    if(!StringUtils.equals2Str(itemBean.getmId(),EtsApplication.userLoginInfo.getUserGradeId())) {
                        // As with school year, picking the current grade sends no request.
                        updateUserGradeReq(itemBean.getmTitle(), itemBean.getmId());
                    }
                }
            }
        });
        mSelectUserInfoItemPop.setDataWithCancel(mData, type);
        // Anchored to the root view at the bottom centre of the screen.
        mSelectUserInfoItemPop.showAtLocation(mRootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    @Override
    protected void onDestroy() {
        if (mSelectUserInfoItemPop != null) {
            // Dismissed and dropped before super.onDestroy, so no popup stays shown for a
            // finishing activity.
            mSelectUserInfoItemPop.dismiss();
            mSelectUserInfoItemPop = null;
        }
        super.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, leaving busy flags and image files as they
        // were.
        if (resultCode == RESULT_OK) {
            if(requestCode==UPDATE_USERNAME_REQUEST_CODE){
                //修改用户名
                username = data.getStringExtra("update_username");
                if(username==null){
                    username="";
                }
                updateUserNameReq();
            }else {
                // takePhoto already pointed mImgCamearFile at the camera output, so this branch
                // does nothing and control goes on to the crop step below.
                if (requestCode == GET_IMAGE_VIA_CAMERA) {//拍照所得
                } else if (requestCode == GET_IMAGE_VIA_PHOTO) {//从相册中选取所得

                    if (data == null) {
                        return;
                    }
                    // Only the first selected file is used; its path is the returned directory
                    // joined with that file name.
                    ArrayList<String> dataList = data.getStringArrayListExtra("local_select_result_filename_list");
                    String fileDir = data.getStringExtra("local_select_result_file_dir");
                    if (dataList != null && dataList.size() > 0) {
                        mImgCamearFile = new File(fileDir, dataList.get(0));
                    }

                }
                // The crop result starts the upload only when data came back and the crop file
                // exists on disk.
                if(requestCode==GET_IMAGE_VIA_SCROP){
                    //请求发送头像
                    if(data!=null&&mCropImg!=null&&mCropImg.exists()) {
                        updateUserAvatarReq();
                    }
                }else{
                    // Any other code (camera or gallery) opens the crop screen. With no source
                    // file known, it is started without source or destination extras.
                    Intent intent = new Intent(this, ImageCropAct.class);
                    if(mImgCamearFile!=null){
                        intent.putExtra("crop_src_pict_path",mImgCamearFile.getAbsolutePath());
                        //裁剪目标地址
                        mCropImg = new File(mCropImgDir,mImgCamearFile.getName());
                        intent.putExtra("crop_dest_pict_path",mCropImg.getAbsolutePath());
                    }
                    startActivityForResult(intent,GET_IMAGE_VIA_SCROP);
                }
            }
        }
    }

    /**
     * 修改用户学段
     * @param schoolYearName
     * @param schoolYearId
     */
    private void updateUserSchoolYearReq(final String schoolYearName, final String schoolYearId){
        // Sets the shared grade flag, blocking both the school-year and grade pickers until a
        // callback clears it.
        isUpdateGrade = true;
        UserChangeInfoRequest updateReq = new UserChangeInfoRequest(this);
        updateReq.setSchool_year_id(schoolYearId);
        //修改学段时不修改年级
        updateReq.setGrade_id(EtsApplication.userLoginInfo.getUserGradeId());
        updateReq.setUiDataListener(new UIDataListener() {
            @Override
            public void onSuccess(BaseRespone data) {
                isUpdateGrade = false;
                EtsApplication.userLoginInfo.setUserSchoolYearName(schoolYearName);
                EtsApplication.userLoginInfo.setUserSchoolYearId(schoolYearId);
                EtsApplication.userLoginInfo.setUserGradeName("");
                EtsApplication.userLoginInfo.setUserGradeId("");

                mTvSchoolYear.setText(schoolYearName);
                mTvtGradeName.setText("未填写");
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                isUpdateGrade = false;
                UIUtils.showShortToast(errorMessage);
            }

        });
        updateReq.sendPostRequest();
    }
    /**
     * Sends only the new grade id; on success it stores the grade name and id in userLoginInfo and
     * updates the label. Both callbacks clear isUpdateGrade.
     */
    private void updateUserGradeReq(final String gradeName,final String gradeId) {
        isUpdateGrade = true;
        UserChangeInfoRequest updateReq = new UserChangeInfoRequest(this);
        updateReq.setGrade_id(gradeId);
        updateReq.setUiDataListener(new UIDataListener() {
            @Override
            public void onSuccess(BaseRespone data) {
                isUpdateGrade = false;
                EtsApplication.userLoginInfo.setUserGradeName(gradeName);
                EtsApplication.userLoginInfo.setUserGradeId(gradeId);

                mTvtGradeName.setText(gradeName);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                isUpdateGrade = false;
                UIUtils.showShortToast(errorMessage);
            }
        });
        updateReq.sendPostRequest();
    }
    /**
     * 修改用户名
     */
    private void updateUserNameReq() {
        // The name comes from the username field set in onActivityResult; the success callback
        // stores and shows that same field.
        isUpdateUserName=true;
        UserChangeInfoRequest changeReq = new UserChangeInfoRequest(this);
        changeReq.setUser_name(username);
        //修改用户名时不修改年级
        changeReq.setGrade_id(EtsApplication.userLoginInfo.getUserGradeId());
        changeReq.setUiDataListener(new UIDataListener() {
            @Override
            public void onSuccess(BaseRespone data) {
                isUpdateUserName=false;
                EtsApplication.userLoginInfo.setUserName(username);
                mTvUserName.setText(username);
                //告诉我的界面刷新
                EtsUtils.setMeTabFlushFlag(true);
            }
            @Override
            public void onError(String errorCode, String errorMessage) {
                isUpdateUserName=false;
                UIUtils.showShortToast(errorMessage);
            }
        });
        changeReq.sendPostRequest();
    }
    /**
     * 修改用户头像
     */
    private void updateUserAvatarReq(){
        // Two steps: upload the cropped file, then send the returned file id. isUpdateAvatar stays
        // set until the second request ends or the upload fails.
        isUpdateAvatar = true;
        //1. 上传图片头像文件, 并获取文件id
        UploadFileHelper uploadFileHelper = new UploadFileHelper();
        uploadFileHelper.uploadUserAvatarFile(this, mCropImg.getAbsolutePath(), new UploadFileHelper.UploadFileListener() {
            @Override
            public void onFailure(String errorCode) {
                isUpdateAvatar = false;
                UIUtils.showShortToast("头像更新失败");
            }

            @Override
            public void onResponse(UploadFileRes data) {
                // Chains to the overload; only that overload's callbacks clear isUpdateAvatar on
                // this path.
                updateUserAvatarReq(data.getUpload_file_id());
            }
        });
    }
    /**
     * 更新用户的头像连接
     * @param uploadFileId 传入上传图片成功返回的id
     */
    public void updateUserAvatarReq(String uploadFileId) {
        // The cover id is the upload's file id; the current grade id is sent along, as in the name
        // and school-year requests.
        UserChangeInfoRequest changeInfoReq = new UserChangeInfoRequest(this);
        changeInfoReq.setCover_id(uploadFileId);
        //修改头像信息不修改年级
        changeInfoReq.setGrade_id(EtsApplication.userLoginInfo.getUserGradeId());
        changeInfoReq.setUiDataListener(new UIDataListener<UserChangeInfoRes>() {
            @Override
            public void onSuccess(UserChangeInfoRes data) {
                isUpdateAvatar = false;
                // The local cropped file becomes the avatar shown; the server's cover link from
                // the response is stored separately.
                EtsApplication.userLoginInfo.setUserAvatar(mCropImg.getAbsolutePath());
                mCivAvatar.updateBitmap(EtsApplication.userLoginInfo.getUserAvatar());
                EtsApplication.userLoginInfo.setUserCoverLink(data.getCover());
                //告诉我的界面刷新
                EtsUtils.setMeTabFlushFlag(true);
            }
            @Override
            public void onError(String errorCode, String errorMessage) {
                isUpdateAvatar = false;
                UIUtils.showShortToast(errorMessage);
            }
        });
        changeInfoReq.sendPostRequest();
    }



    public void takePhoto() {
        PackageManager packageManager = getPackageManager();
        // Either a back or a front camera is enough; with neither, a toast says no camera app
        // exists.
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA) || packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // A new file named after the current time in milliseconds; passed as EXTRA_OUTPUT so
            // the camera writes there, and onActivityResult then uses this same file.
            mImgCamearFile = new File(mImgCamearFilePath, System.currentTimeMillis() + ".png");
            Uri u = Uri.fromFile(mImgCamearFile);
            intent.putExtra("orientation", 0);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
            intent.putExtra("return-data", true);
            // A failure to start the camera is only logged; the user sees no message.
            try {
                startActivityForResult(intent, GET_IMAGE_VIA_CAMERA);
            } catch (Exception e) {
                FileLogUtils.i(LOG_TAG, "takePhoto " + e.getMessage());
            }
        } else {
            UIUtils.showShortToast("相机应用不存在.");
        }
    }
    /**
     * LocalPhotoSelectAct sends back a file name list and a directory under the keys that
     * onActivityResult reads.
     */
    public void pickPhotoClick() {
        Intent intent = new Intent(this, LocalPhotoSelectAct.class);
        startActivityForResult(intent, GET_IMAGE_VIA_PHOTO);
    }

}
