/*
 * Lets a student photograph a composition, crop and rotate the photo, upload it, and poll a
 * recognition service until the text comes back. That text goes either back to the caller or on to
 * CompositionEditAct. onCreate reads one of three work beans from the intent. The camera callback
 * decodes and rotates the picture into the cropper. startCropper saves the crop and starts the
 * chain uploadCorpImage → compositionRecongnize → getCompositionText, which loops on the returned
 * codes. Any failure posts COMPOSITION_UPLOAD_FAILER to mMainHandler, which deletes the file and
 * returns to the cropper, and isUpLoader makes late replies do nothing once the user has left. For
 * homework only, a one-second handler counts use time, saves it through EtsUtils and sends it to
 * the server when the screen stops.
 */
package com.zaltator.secondary.ui.learn.composition;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.model.BaseRespone;
import com.zaltator.secondary.model.event.TimeDownEvent;
import com.zaltator.secondary.request.baserequest.OkHttpClientHelper;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.composition.CompositionRecognizeRequest;
import com.zaltator.secondary.request.composition.CompositionRecognizeRes;
import com.zaltator.secondary.request.homework.HomeworkListItemRes;
import com.zaltator.secondary.request.homework.SetUseTimeRequest;
import com.zaltator.secondary.request.homework.struct.WorkCombinationBean;
import com.zaltator.secondary.request.point.pointbase.PointRes;
import com.zaltator.secondary.request.point.pointbase.UploadFileRes;
import com.zaltator.secondary.request.resource.SetMockBean;
import com.zaltator.secondary.request.uploadfile.UploadFileHelper;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.utils.BitmapUtils;
import com.zaltator.secondary.utils.DialogUtils;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.FileLogUtils;
import com.zaltator.secondary.utils.FileUtils;
import com.zaltator.secondary.utils.LogUtils;
import com.zaltator.secondary.utils.NetworkUtils;
import com.zaltator.secondary.utils.StringUtils;
import com.zaltator.secondary.utils.SystemConstant;
import com.zaltator.secondary.utils.UIUtils;
import com.zaltator.secondary.widget.camare.CameraPreview;
import com.zaltator.secondary.widget.camare.FocusView;
import com.zaltator.secondary.widget.cropwindow.CompositionCropView;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 作文拍照
 */
public class CompositionCameraAct extends BaseActivity implements View.OnClickListener {

    /**
     * Values stored as the light button's tag; toggleFlashLight reads this tag, not the camera, to
     * decide which way to switch.
     */
    private static final int TURN_OFF_FLASH_LIGHT = 0;  // 初始化灯的状态：关灯
    private static final int TURN_ON_FLASH_LIGHT = 1;   // 开灯
    /**
     * Sent to mMainHandler by any failing stage of upload or recognition; dispatchMsg then deletes
     * the saved photo and shows the cropper again.
     */
    private static final int COMPOSITION_UPLOAD_FAILER = 3;
    /**
     * The what-code for the use-time ticker; each tick posts the next one a second later.
     */
    private final static int FLAG_TIME_OUT_MSG = 1; // 每1秒一次

    private CameraPreview mCameraPreview;   // 相机
    private FocusView mFocusView;
    private RelativeLayout mLayoutTakePhoto;    // 拍照布局
    private ImageView   mIvLight;   // 摄影灯
    private ImageView mIvQuestion;  // 无拍照帮助页面
    private ImageView mIvTakePhoto; // 拍照
    private ImageView mIVTakePhotoClose;    //关闭拍照
    private CompositionCropView mCropImageView; // 图片裁剪
    private RelativeLayout mLayoutCropper;  // 图片裁剪布局
    private ImageView mIvCropRotate;    // 图片旋转
    private ImageView mIvCrop;  // 裁剪
    private ImageView mIvCropClose; // 关闭裁剪
    private RelativeLayout mLayoutUpload;   // 正在上传布局
    private ImageView mIvUploadClose;   //关闭上传
    private ImageView mIvUploadCommit;  //上传
    private ImageView mIvUploadShow;    // 显示上传图片
    private ImageView mIvLoading;   // 正在上传loading图

    private RotateAnimation rotateAnimation;  // 上传旋转loading
    private TextView mTvUploadTips;

    /**
     * Counts "-1" recognition results for the current upload; reset to 0 on each successful upload
     * and again after the fourth one.
     */
    private int mRecongnizeTextOverTimeCount = 0;   // 超时次数

    private String mCompositionId = "";  // 作文Id
    /**
     * Path of the cropped JPEG written in startCropper; deleted on upload failure, when the upload
     * screen is closed, and after recognition succeeds.
     */
    private String mSavePicPath = "";   // 保存的图片全路径
    /**
     * Together with mLastX/Y/Z this keeps the previous accelerometer reading; the first event is
     * compared with itself and so gives zero change.
     */
    private boolean  mInitialized = false;  // 传感器初始值
    private float mLastX = 0;
    private float mLastY = 0;
    private float mLastZ = 0;
    private SensorManager mSensorManager;
    private Sensor mAccel;

    /**
     * Every upload and recognition callback checks this flag; closing the upload screen or back()
     * clears it, and showUploadLayout sets it again for a new upload.
     */
    private boolean isUpLoader = true;  // 是否正在上传

    private SetMockBean mSetMockBean = null;    // 模考
    private HomeworkListItemRes mHomeworkListItemRes = null;    // 作业
    private WorkCombinationBean mCombinationBean = null;    // 组合练习

    /**
     * Only compared with 2 in jumpCompositionEditAct: 2 returns the text to the caller, any other
     * value opens CompositionEditAct.
     */
    private int mRwCompositionMethod = 0;   // 学生拍照方式
    private Handler mTimeHandler;
    private String mWorkResId;
    /**
     * Seconds counted for this homework resource; loaded from EtsUtils when timing starts and
     * written back on every tick.
     */
    private int mCurrentUseTime;
    /**
     * Guards startTimeout and stopTimeout so repeated calls neither stack tickers nor send the
     * time twice.
     */
    private boolean isStartTime; // 是否开始计时

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置全屏
        getWindow().setFlags(WindowManager.LayoutParams. FLAG_FULLSCREEN, WindowManager.LayoutParams. FLAG_FULLSCREEN);
        setContentView(R.layout.act_composition_carmera);

        // initIntent has to run first: it creates mMainHandler and reads the beans, and without
        // them the screen closes before any view is bound.
        initIntent();
        // With none of the three beans there is no composition id or resource id to send, so the
        // activity finishes at once.
        if (mSetMockBean == null && mHomeworkListItemRes == null && mCombinationBean == null) {
            FileLogUtils.i(LOG_TAG, "bean == null");
            finish();
        } else {
            initView();
            initData();
        }
    }

    public void initIntent() {

        // Created while onCreate runs, so it handles messages on the main thread; network
        // callbacks on other threads reach the views through it via dispatchMsg.
        mMainHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                dispatchMsg(msg);
            }
        };

        Intent intent = getIntent();
        if (intent != null) {
            mSetMockBean = (SetMockBean) intent.getSerializableExtra("key_set_mock_bean");
            mHomeworkListItemRes = (HomeworkListItemRes) intent.getSerializableExtra("key_homework_item_bean");
            mCombinationBean = (WorkCombinationBean) intent.getSerializableExtra("key_rw_combination_bean");
            // Defaults to 0 when the extra is absent, which leads to the CompositionEditAct path
            // later.
            mRwCompositionMethod = intent.getIntExtra("key_rw_compositon_method",0);
        }

        // If several beans are passed, the mock bean wins, then homework, then combination; both
        // ids come from that same bean, and + "" turns the resource id into a String.
        if (mSetMockBean != null) {
            mCompositionId = mSetMockBean.getId();
            mWorkResId = mSetMockBean.getResId() + "";
        } else if(mHomeworkListItemRes != null){
            mCompositionId = mHomeworkListItemRes.getComposition_id();
            mWorkResId = mHomeworkListItemRes.getResource_id();
        }else if(mCombinationBean != null){
            mCompositionId = mCombinationBean.getId();
            mWorkResId = mCombinationBean.getmResId()+"";
        }
    }

    public void initView() {
        mLayoutTakePhoto = (RelativeLayout) findViewById(R.id.layout_take_photo);
        mCameraPreview = (CameraPreview) findViewById(R.id.camera_preview);
        mFocusView = (FocusView) findViewById(R.id.view_focus);
        mIvLight = (ImageView) findViewById(R.id.iv_composition_light);
        mIvQuestion = (ImageView) findViewById(R.id.iv_composition_question);
        mIvTakePhoto = (ImageView) findViewById(R.id.iv_composition_takephoto);
        mIVTakePhotoClose = (ImageView) findViewById(R.id.iv_composition_takephoto_close);
        mLayoutCropper = (RelativeLayout) findViewById(R.id.layout_cropper);
        mCropImageView=(CompositionCropView)findViewById(R.id.img_crop);
        mIvCropRotate = (ImageView) findViewById(R.id.iv_composition_crop_rotate);
        mIvCrop = (ImageView) findViewById(R.id.iv_composition_crop);
        mIvCropClose = (ImageView) findViewById(R.id.iv_composition_crop_close);
        mLayoutUpload = (RelativeLayout) findViewById(R.id.layout_upload);
        mIvUploadCommit = (ImageView) findViewById(R.id.iv_composition_upload_commit);
        mIvUploadClose = (ImageView) findViewById(R.id.iv_composition_upload_close);
        mIvUploadShow = (ImageView) findViewById(R.id.iv_composition_upload_show);
        mIvLoading = (ImageView) findViewById(R.id.iv_composition_loading);
        mTvUploadTips = (TextView) findViewById(R.id.tv_upload_tips);

        // The preview shows focus feedback in mFocusView, reports taken photos and open failures
        // through cameraStatusListener, and reports surface teardown through
        // cameraPreviewListener.
        mCameraPreview.setFocusView(mFocusView);
        mCameraPreview.setOnCameraStatusListener(cameraStatusListener);
        mCameraPreview.setCameraPreviewListener(cameraPreviewListener);

        mCropImageView.setGuidelines(CompositionCropView.Guidelines.ON);
        mSensorManager=(SensorManager)getSystemService(SENSOR_SERVICE);
        // Only looked up here; sensorEventListener is registered in onResume and removed in
        // onPause.
        mAccel=mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // 开启监听
        mIvLight.setTag(TURN_OFF_FLASH_LIGHT);
        // The tag was set just above because toggleFlashLight unboxes it as an Integer on the
        // first click.
        mIvLight.setOnClickListener(this);
        mIvQuestion.setOnClickListener(this);
        mIvTakePhoto.setOnClickListener(this);
        mIVTakePhotoClose.setOnClickListener(this);
        mIvCropRotate.setOnClickListener(this);
        mIvCrop.setOnClickListener(this);
        mIvCropClose.setOnClickListener(this);
        mIvUploadClose.setOnClickListener(this);
        mIvUploadCommit.setOnClickListener(this);
    }

    public void initData() {
         // Only homework is timed; onStop and onRestart check the same bean before stopping or
         // restarting the ticker.
         if (mHomeworkListItemRes != null) {
             mTimeHandler = new Handler(new Handler.Callback() {
                 @Override
                 public boolean handleMessage(Message msg) {
                     switch (msg.what) {
                         case FLAG_TIME_OUT_MSG:
                             // Each tick adds one second, schedules the next tick and saves the
                             // total, so a stored 30 becomes 31 after the first second.
                             mCurrentUseTime++;
                             mTimeHandler.sendEmptyMessageDelayed(FLAG_TIME_OUT_MSG, 1000);
                             EtsUtils.setWorkUseTime(mHomeworkListItemRes.getId(), mWorkResId, mCurrentUseTime);
                             break;
                     }
                     return true;
                 }
             });
             startTimeout();
         }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_composition_light: //开关摄影灯
                toggleFlashLight();
                break;
            case R.id.iv_composition_question:  //无拍照帮助
                Intent intent= new Intent(this, CompositionGuideAct.class);
                startActivity(intent);
                break;
            // The picture does not come back here; it arrives later in
            // cameraStatusListener.onCameraStopped.
            case R.id.iv_composition_takephoto: //拍照
                startTakePhoto();
                break;
            case R.id.iv_composition_takephoto_close:   //关闭拍照
                turnOffFlashLight();
                finish();
                break;
            case R.id.iv_composition_crop_rotate:   //图片旋转
                // Each tap turns the image in the crop view by another 90 degrees.
                mCropImageView.rotateImage(90);
                break;
            case R.id.iv_composition_crop:  // 裁剪图片
                startCropper();
                break;
            case R.id.iv_composition_crop_close:    //关闭裁剪
                showTakePhotoLayout();
                break;
            case R.id.iv_composition_upload_close:  // 关闭上传
                // Clearing the flag before finishing means any upload or recognition reply that
                // arrives later shows no toast and sends no message.
                isUpLoader = false;
                FileUtils.deleteFile(mSavePicPath);
                finish();
                break;
            case R.id.iv_composition_upload_commit: // 上传
            default:
                break;
        }
    }

    /**
     * 管理handler事件
     */
    private void dispatchMsg(Message msg) {
        // Only COMPOSITION_UPLOAD_FAILER is handled here; every other what-code is ignored.
        final int what = msg.what;
        switch (what) {
            case COMPOSITION_UPLOAD_FAILER: // 上传失败
                // The cropper still holds the image, so the student can crop and upload again
                // without taking a new photo.
                FileUtils.deleteFile(mSavePicPath);
                showCropperLayout();
                break;
            default:
                break;
        }
    }

    /**
     * 显示拍照布局
     */
    private void showTakePhotoLayout() {
        // Re-enables the crop button and resets the crop rectangle for the next photo; the preview
        // is restarted because showCropperLayout stopped it.
        mIvCrop.setEnabled(true);
        mCropImageView.resetCropRect();
        mLayoutTakePhoto.setVisibility(View.VISIBLE);
        mLayoutCropper.setVisibility(View.GONE);
        mLayoutUpload.setVisibility(View.GONE);
        mCameraPreview.start();
    }

    /**
     * 显示裁剪布局
     */
    private void showCropperLayout() {
        // Shown after a photo is taken and after any upload failure; it stops both the loading
        // spinner and the camera preview.
        mLayoutTakePhoto.setVisibility(View.GONE);
        mLayoutCropper.setVisibility(View.VISIBLE);
        mLayoutUpload.setVisibility(View.GONE);
        mIvCrop.setEnabled(true);
        stopLoadAnimation();
        mCameraPreview.stop();
    }

    /**
     *显示上传布局
     */
    public void showUploadLayout() {
        // Re-arms the flag so the callbacks of this new upload are acted on.
        isUpLoader = true;
        mLayoutUpload.setVisibility(View.VISIBLE);
        mLayoutTakePhoto.setVisibility(View.GONE);
        mLayoutCropper.setVisibility(View.GONE);
        startLoadAnimation();
    }

    /**
     * （开始拍照）
     */
    public void startTakePhoto() {
        if (mCameraPreview != null) {
            mCameraPreview.takePicture();
        }
    }

    /**
     * 开始裁剪
     */
    public void startCropper() {
        // Disabled at once so repeated taps cannot start a second upload; each branch that does
        // not reach the upload screen enables it again, and so does showCropperLayout after a
        // failure.
        mIvCrop.setEnabled(false);
        // 检查网络
        if (!NetworkUtils.isNetworkConnected()) {
            UIUtils.showShortToast("网络异常，请检查！");
            mIvCrop.setEnabled(true);
        } else {
            Bitmap bitmap=mCropImageView.getCroppedImage();
            // The file is named after the current time in milliseconds plus ".jpg" inside the
            // EtsUtils image folder.
            mSavePicPath = BitmapUtils.saveBitmapToFile(EtsUtils.getImageDirPath(), System.currentTimeMillis() + ".jpg", bitmap, true, 100);

            File file = new File(mSavePicPath);
            // Both an empty path and a file that does not exist count as a failed save.
            if(!TextUtils.isEmpty(mSavePicPath) && file.exists()){
                mIvUploadShow.setImageBitmap(bitmap);
                // 显示上传界面
                showUploadLayout();
                // 上传裁剪图片
                uploadCorpImage(mSavePicPath);
            } else {
                mIvCrop.setEnabled(true);
                UIUtils.showShortToast("保存图片失败，请重试");
            }
        }

    }

    /**
     * 上传裁剪过的图片
     * @param imagePath : 图片路径
     */
    public void uploadCorpImage(final String imagePath) {
        // First link of the chain: upload the file, send its upload id for recognition, then poll
        // the result by seq_id.
        mTvUploadTips.setText("正在上传图片...");
        UploadFileHelper uploadFileHelper = new UploadFileHelper();
        uploadFileHelper.uploadPhotoFile(this, imagePath, new UploadFileHelper.UploadFileListener() {
            @Override
            public void onFailure(String errorCode) {
                if (isUpLoader) {
                    UIUtils.showShortToast("上传图片失败，请重试");
                    mMainHandler.sendEmptyMessage(COMPOSITION_UPLOAD_FAILER);
                }
            }
            @Override
            public void onResponse(UploadFileRes data) {
                if (isUpLoader) {
                    // A fresh upload starts the "-1" retry budget from zero.
                    mRecongnizeTextOverTimeCount = 0;
                    compositionRecongnize(data.getUpload_file_id());
                }
            }
        });
    }

    /**
     * 作文图片识别请求
     */
    public void compositionRecongnize(final String upload_file_id) {
        // Posted to the UI thread because this method is also called from the OkHttp response
        // thread when a "-1" result retries recognition.
        UIUtils.runUiThread(new Runnable() {
            @Override
            public void run() {
                mTvUploadTips.setText("正在智能识别...");
            }
        });
        CompositionRecognizeRequest request = new CompositionRecognizeRequest(this);
        // Sends the resource id and composition id resolved in initIntent, together with the id of
        // the uploaded file.
        request.setResource_id(mWorkResId);
        request.setUpload_file_id(upload_file_id);
        request.setComposition_id(mCompositionId);
        request.setUiDataListener(new UIDataListener<CompositionRecognizeRes>() {
            @Override
            public void onSuccess(CompositionRecognizeRes data) {
                if (isUpLoader) {
                    // Without a seq_id there is nothing to poll, so this counts as a failure.
                    if (data != null && data.getSeq_id() != null) {
                        // 再请求拍照识别结果
                        getCompositionText(data.getSeq_id(), upload_file_id);
                    } else {
                        UIUtils.showShortToast("识别失败，请重试");
                        mMainHandler.sendEmptyMessage(COMPOSITION_UPLOAD_FAILER);
                    }
                }
            }
            @Override
            public void onError(String errorCode, String errorMessage) {
                if (isUpLoader) {
                    UIUtils.showShortToast("识别失败，请重试");
                    mMainHandler.sendEmptyMessage(COMPOSITION_UPLOAD_FAILER);
                }
            }
        });
        request.sendPostRequest();
    }

    /**
     * get作文识别内容
     * @param seq_id : 作文seq_id
     */
    public void getCompositionText(final String seq_id, final String upload_file_id) {
        Request.Builder builder = new Request.Builder();
        // seq_id is appended straight to the base URL; the GET runs asynchronously, so both
        // callbacks run off the main thread and change views only through mMainHandler.
        builder.url(SystemConstant.COMPOSITION_RECOGNIZE_REQ_URL + seq_id);
        Request request = builder.get().build();
        Call call = OkHttpClientHelper.getOkHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                FileLogUtils.i(LOG_TAG, "pointReq.onFailure : seq_id = " + seq_id + ", " +
                        e.getClass().getSimpleName() + ", " + e.getMessage());
                if (isUpLoader) {
                    UIUtils.showShortToast("识别失败，请重试");
                    mMainHandler.sendEmptyMessage(COMPOSITION_UPLOAD_FAILER);
                }
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (isUpLoader) {
                    try {
                        // The body is parsed as PointRes, and the code string picks one of the
                        // branches below.
                        String res = response.body().string();
                        LogUtils.e("getCompositionText", "onResponse seq_id==[" + seq_id + "]" + "  res==[" + res + "]");
                        Gson gson = new Gson();
                        PointRes pointRes = gson.fromJson(res, PointRes.class);
                        // Code "0" passes the cleaned text to the next screen and deletes the
                        // local photo; the return skips the failure toast.
                        if (pointRes != null && "0".equals(pointRes.getCode())) {
                            // 识别成功跳转作文编辑
                            jumpCompositionEditAct(dealCompositionText(pointRes.getData()), seq_id);
                            // 识别成功的删除图片
                            FileUtils.deleteFile(mSavePicPath);
                            return;
                        } else if (pointRes != null && "-2".equals(pointRes.getCode())) { // 继续请求识别
                            getCompositionText(seq_id, upload_file_id);
                            return;
                        } else if (pointRes != null && "-1".equals(pointRes.getCode())) { // 识别超时
                            mRecongnizeTextOverTimeCount ++;
                            if (mRecongnizeTextOverTimeCount < 4) {
                                compositionRecongnize(upload_file_id);
                                return;
                            } else {
                                mRecongnizeTextOverTimeCount = 0;
                            }
                        }
                    } catch (Exception e) {
                        // Any exception, such as unparsable JSON, is logged and then falls through
                        // to the failure path below.
                        FileLogUtils.i("getCompositionText", "Exception seq_id==[" + seq_id + "]", e);
                        e.printStackTrace();
                    }
                    // Reached for any code other than "0" and "-2", for a null parse result, for
                    // the fourth "-1", and after an exception.
                    UIUtils.showShortToast("识别失败，请重试");
                    mMainHandler.sendEmptyMessage(COMPOSITION_UPLOAD_FAILER);
                }
            }
        });
    }

    /**
     * 处理特殊字符
     * @param mStr ：结果
     * @return mCompositionStr : 返回
     */
    public String dealCompositionText(String mStr) {
        // Returns an empty string, not null, when strEmpty reports the input empty.
        String mCompositionStr = "";

        if (!StringUtils.strEmpty(mStr)) {
            // replaceAll takes regular expressions: three markers become spaces, " +" folds runs
            // of spaces into one, and only then does the head marker become a line break plus
            // eight spaces, so that indent is not folded away; "a###insert###  b" gives "a   b"
            // and then "a b".
            mCompositionStr = mStr.replaceAll("ifly_fil", " ").replaceAll("_oov", " ").replaceAll("###insert###"," ").replaceAll(" +"," ").replaceAll("###head###","\r\n        ");
        }

        return mCompositionStr;
    }

    /**
     * 跳转作文编辑界面
     * @param text : 识别内容
     * @param seq_id : 识别的seq_id
     */
    public void  jumpCompositionEditAct(String text, String seq_id) {

        // Method 2 returns the text and the combination bean to the caller with result code 226
        // and closes; any other value opens CompositionEditAct.
        if (mRwCompositionMethod == 2) {
            if (mCombinationBean != null) {
                mCombinationBean.setSeq_id(seq_id);
            }
            Intent intent = new Intent();
            intent.putExtra("key_rw_combination_bean", mCombinationBean);
            intent.putExtra("key_composition_content_text", text);
            setResult(226, intent);
            finish();
        } else {
            Intent intent = new Intent(this, CompositionEditAct.class);
            // seq_id goes on whichever bean initIntent chose, in the same order; all three beans
            // are passed on, nulls included.
            if (mSetMockBean != null) {
                mSetMockBean.setScore_seq_id(seq_id);
            } else if (mHomeworkListItemRes != null) {
                mHomeworkListItemRes.setSeq_id(seq_id);
            } else if (mCombinationBean != null) {
                mCombinationBean.setSeq_id(seq_id);
            }
            intent.putExtra("key_composition_content_text", text);
            intent.putExtra("key_set_mock_bean", mSetMockBean);
            intent.putExtra("key_homework_item_bean", mHomeworkListItemRes);
            intent.putExtra("key_rw_combination_bean", mCombinationBean);
            intent.putExtra("key_rw_compositon_method", mRwCompositionMethod);
            // Request code 0; the answer comes back in onActivityResult.
            startActivityForResult(intent, 0);
        }
    }

    /**
     * 图片旋转
     * @param bitmap : 旋转图片
     * @param degrees : 旋转的角度
     * @return  旋转后的图片
     */
    public Bitmap rotate(Bitmap bitmap, int degrees){
        // A zero angle or a null bitmap returns the input unchanged.
        if(degrees != 0 && bitmap != null){
            Matrix m = new Matrix();
            // Rotates about the centre; createBitmap sizes the output to the turned image, so
            // turning a 4000x3000 bitmap by 90 degrees gives 3000x4000.
            m.postRotate(degrees, (float)bitmap.getWidth()/2, (float)bitmap.getHeight()/2);
            try {
                Bitmap bmp=Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                // The source is recycled only when createBitmap returned a new object; on
                // OutOfMemoryError the original, unrotated bitmap is returned.
                if(bitmap != bmp){
                    bitmap.recycle();
                    bitmap = bmp;
                }
            }catch(OutOfMemoryError ex){
            }
        }
        return bitmap;
    }

    private void turnOffFlashLight(){
        // Here turnLightOnOff(true) is used to switch off and false to switch on; the tag and icon
        // change only when the call returns true.
        if(mCameraPreview.turnLightOnOff(true)) {
            mIvLight.setTag(TURN_OFF_FLASH_LIGHT);
            mIvLight.setImageResource(R.mipmap.ic_composition_light_close);
        }
    }

    private void turnOnFlashLight(){
        if(mCameraPreview.turnLightOnOff(false)) {
            mIvLight.setTag(TURN_ON_FLASH_LIGHT);
            mIvLight.setImageResource(R.mipmap.ic_composition_light_open);
        }
    }

    private void toggleFlashLight(){
        // A tag that matches neither constant does nothing.
        int tag =(Integer) mIvLight.getTag();

        if(tag == TURN_OFF_FLASH_LIGHT){
            turnOnFlashLight();
        }else if(tag == TURN_ON_FLASH_LIGHT){
            turnOffFlashLight();
        }
    }

    /**
     * 监听相机状态
     *   1、拍照完成
     *   2、相机打开失败
     */
    private CameraPreview.OnCameraStatusListener cameraStatusListener = new CameraPreview.OnCameraStatusListener() {
        @Override
        public void onCameraStopped(byte[] data, int rotation) {
            // Null or empty picture data shows a toast and leaves the take-photo screen in place.
            if (data != null && data.length != 0) {
                Bitmap bitmap=BitmapFactory.decodeByteArray(data,0,data.length);
                // The rotation reported with the data is applied before the image reaches the
                // cropper.
                bitmap=rotate(bitmap,rotation);
                mCropImageView.setImageBitmap(bitmap);
                showCropperLayout();
            } else {
                UIUtils.showShortToast("拍照失败");
            }
        }
        @Override
        public void onOpenCameraFailer() {
            // The dialog has only a confirm button, and pressing it closes the activity.
            DialogUtils.showOkNotCancleDlg(CompositionCameraAct.this,
                    "请开启相机权限后重试", "我知道了",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
        }
    };

    /**
     * 摄像头状态回调
     */
    private CameraPreview.CameraPreviewListener cameraPreviewListener = new CameraPreview.CameraPreviewListener() {

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            // Resets the light tag and icon to off, so the next toggle tries to switch the light
            // on.
            mIvLight.setTag(TURN_OFF_FLASH_LIGHT);
            mIvLight.setImageResource(R.mipmap.ic_composition_light_close);
        }
    };

    // 设备晃动时重新对焦
    private SensorEventListener sensorEventListener=new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float x=event.values[0];
            float y=event.values[1];
            float z=event.values[2];

            if (!mInitialized) {
                mLastX = x;
                mLastY = y;
                mLastZ = z;
                mInitialized = true;
            }

            // A change above 0.8 on any axis between two readings triggers refocus; for example, x
            // going from 0.1 to 1.0 is 0.9.
            float deltaX = Math.abs(mLastX - x);
            float deltaY = Math.abs(mLastY - y);
            float deltaZ = Math.abs(mLastZ - z);

            if (deltaX > 0.8 || deltaY > 0.8 || deltaZ > 0.8) {
                mCameraPreview.setFocus();
            }

            // Saved after every event, so only the change between consecutive readings counts, not
            // the total drift.
            mLastX = x;
            mLastY = y;
            mLastZ = z;
        }
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public void startLoadAnimation() {
        // Created once and reused; onResume starts it again while the upload layout is visible.
        if (rotateAnimation == null) {
            rotateAnimation = EtsUtils.getRotateAnimation();
        }
        mIvLoading.setAnimation(rotateAnimation);
        rotateAnimation.start();
    }

    public void stopLoadAnimation() {
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
    }

    @Override
    public void back() {
        // Cleared before leaving so pending network replies are ignored.
        isUpLoader = false;
        super.back();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The accelerometer is listened to only while the activity is resumed.
        mSensorManager.registerListener(sensorEventListener,mAccel,SensorManager.SENSOR_DELAY_UI);

        if (mLayoutUpload.getVisibility() == View.VISIBLE) {
            startLoadAnimation();
        }
        // Posts a TimeDownEvent of type 1 here and of type 2 in onPause; onEventMainThread below
        // reacts only to type 3.
        EventBus.getDefault().post(new TimeDownEvent(1));
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(sensorEventListener);
        EventBus.getDefault().post(new TimeDownEvent(2));
    }

    @Override
    protected void onStop() {
        // Every stop turns off the light and the spinner; for homework it also ends timing and
        // sends the time, which onRestart starts again.
        turnOffFlashLight();
        stopLoadAnimation();
        if (mHomeworkListItemRes != null) {
            stopTimeout();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCameraPreview != null) {
            // The camera is released only when the activity is destroyed; onStop leaves it open.
            mCameraPreview.close();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (mHomeworkListItemRes != null) {
            startTimeout();
        }
    }

    /**
     * 开始计时
     */
    private void startTimeout() {
        // Resumes from the stored count, and removeMessages drops any leftover tick before the
        // first new one is posted.
        if (!isStartTime) {
            isStartTime = true;
            mCurrentUseTime = EtsUtils.getWorkUseTime(mHomeworkListItemRes.getId(), mWorkResId);
            mTimeHandler.removeMessages(FLAG_TIME_OUT_MSG);
            mTimeHandler.sendEmptyMessageDelayed(FLAG_TIME_OUT_MSG, 1000);
        }
    }

    /**
     * 停止计时并通知服务器
     */
    private void stopTimeout() {
        // Sends only if timing was running, so a second stop posts nothing.
        if (isStartTime) {
            isStartTime = false;
            mTimeHandler.removeMessages(FLAG_TIME_OUT_MSG);
            // Sends the current count with reset 0 and end 0.
            sendUseTime(0, 0);
        }
    }

    /**
     * 通知服务器学生用时
     */
    private void sendUseTime(int reset, int end) {
        SetUseTimeRequest request = new SetUseTimeRequest(this);
        request.setHomeworkId(mHomeworkListItemRes.getId());
        request.setResourceId(mWorkResId);
        request.setReset(reset);
        request.setEnd(end);
        request.setUseTime(mCurrentUseTime);
        // Both results are ignored; the count stays saved locally through EtsUtils either way.
        request.setUiDataListener(new UIDataListener() {
            @Override
            public void onSuccess(BaseRespone data) {

            }

            @Override
            public void onError(String errorCode, String errorMessage) {

            }
        });
        request.sendPostRequest();
    }

    /**
     * Called by EventBus on the main thread; only type 3 closes the screen, and only while it is
     * in the foreground, with result 227.
     */
    public void onEventMainThread(TimeDownEvent event) {
        if (event != null && event.getType() == 3) {
            FileLogUtils.i(LOG_TAG, "onEventMainThread TimeDownEvent DOWN_COMMIT");
            if (UIUtils.isActForeground(this)) {
                setResult(227);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 225 from the edit screen goes back to the camera; other results are passed up to
        // this activity's caller, and any result except RESULT_CANCELED also closes this screen.
        if (resultCode == 225) {
            stopLoadAnimation();
            showTakePhotoLayout();
        } else {
            setResult(resultCode);
            if (resultCode != RESULT_CANCELED) {
                finish();
            }
        }
    }
}
