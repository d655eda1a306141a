/*
 * Shows a live preview of the first back-facing camera on this surface and drives capture, torch
 * and autofocus through the platform Camera API. The surface callbacks tie the camera's life to
 * the surface: creation calls start, which opens the camera on demand, and destruction releases it
 * before notifying CameraPreviewListener. mCamera is the shared handle that every operation checks
 * first, so all calls do nothing while it is null. mTaking marks a capture in flight and blocks
 * further captures and focus requests until the picture callback or close clears it.
 */
package com.zaltator.secondary.widget.camare;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zaltator.secondary.utils.LogUtils;

import java.util.List;

/**
 * 相机预览：打开后置摄像头、显示预览、拍照、闪光灯与对焦（平台 Camera API）
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private static final String LOG_TAG = "CameraPreview";

    /**
     * Null whenever the camera is not open; close sets it back to null so that a later start
     * reopens it.
     */
    private Camera mCamera;
    /**
     * Sensor orientation from the opened camera's CameraInfo, used both to rotate the preview and
     * as the rotation handed out with each photo.
     */
    private int mOrientation = 0;
    private boolean mTaking = false;
    private FocusView mFocusView;
    private OnCameraStatusListener mOnCameraStatusListener;
    private CameraPreviewListener mCameraPreviewListener;

    public CameraPreview(Context context) {
        this(context, null);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setFocusView(FocusView focusView) {
        mFocusView = focusView;
    }

    public void setOnCameraStatusListener(OnCameraStatusListener listener) {
        mOnCameraStatusListener = listener;
    }

    public void setCameraPreviewListener(CameraPreviewListener listener) {
        mCameraPreviewListener = listener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        close();
        if (mCameraPreviewListener != null) {
            mCameraPreviewListener.onSurfaceDestroyed(holder);
        }
    }

    /**
     * 打开相机（如未打开）并开始预览
     */
    public void start() {
        // Opens only when no camera is held, so calling start after stop reuses the open camera
        // and just restarts the preview.
        if (mCamera == null && !open()) {
            if (mOnCameraStatusListener != null) {
                mOnCameraStatusListener.onOpenCameraFailer();
            }
            return;
        }
        try {
            // The display must be attached before startPreview; failures here are only logged and
            // never reach the listener.
            mCamera.setPreviewDisplay(getHolder());
            mCamera.setDisplayOrientation(mOrientation);
            mCamera.startPreview();
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "start " + e.getMessage());
        }
    }

    private boolean open() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Takes the first back-facing camera and stops searching there, so if that one fails to
        // open the result is false even when another back camera exists.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                try {
                    mCamera = Camera.open(id);
                } catch (RuntimeException e) {
                    LogUtils.e(LOG_TAG, "open " + e.getMessage());
                    mCamera = null;
                }
                mOrientation = info.orientation;
                return mCamera != null;
            }
        }
        return false;
    }

    public void stop() {
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    public void close() {
        if (mCamera != null) {
            // The preview is stopped before release, and mTaking is cleared so that a capture
            // pending at release does not block takePicture after the camera is reopened.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        mTaking = false;
    }

    /**
     * 拍照，照片数据与旋转角度交给 OnCameraStatusListener
     */
    public void takePicture() {
        if (mCamera == null || mTaking) {
            return;
        }
        mTaking = true;
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                mTaking = false;
                if (mOnCameraStatusListener != null) {
                    mOnCameraStatusListener.onCameraStopped(data, mOrientation);
                }
            }
        });
    }

    /**
     * 开关闪光灯
     *
     * @param off true 关灯，false 开灯
     * @return 是否设置成功
     */
    public boolean turnLightOnOff(boolean off) {
        if (mCamera == null) {
            return false;
        }
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            // off selects FLASH_MODE_OFF; otherwise torch mode keeps the light on continuously
            // rather than firing a flash.
            String mode = off ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH;
            List<String> modes = parameters.getSupportedFlashModes();
            // getSupportedFlashModes returns null on cameras without flash, so both null and an
            // unsupported mode report false without touching the parameters.
            if (modes == null || !modes.contains(mode)) {
                return false;
            }
            parameters.setFlashMode(mode);
            mCamera.setParameters(parameters);
            return true;
        } catch (RuntimeException e) {
            LogUtils.e(LOG_TAG, "turnLightOnOff " + e.getMessage());
            return false;
        }
    }

    /**
     * 自动对焦
     */
    public void setFocus() {
        if (mCamera == null || mTaking) {
            return;
        }
        // The focus frame turns white here and back to green in the callback, whether or not
        // focusing succeeded.
        if (mFocusView != null) {
            mFocusView.setFocusing(true);
        }
        try {
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    if (mFocusView != null) {
                        mFocusView.setFocusing(false);
                    }
                }
            });
        } catch (RuntimeException e) {
            LogUtils.e(LOG_TAG, "setFocus " + e.getMessage());
        }
    }

    public interface OnCameraStatusListener {
        void onCameraStopped(byte[] data, int rotation);

        void onOpenCameraFailer();
    }

    public interface CameraPreviewListener {
        void onSurfaceDestroyed(SurfaceHolder holder);
    }
}
