/*
 * Helpers that reach the application context through EtsApplication for resources, layout
 * inflation, dp/px conversion and toasts. Every toast goes through runUiThread, which runs inline
 * on the main thread or posts to the application's main Handler. A single static Toast is shared,
 * so each new message cancels the one on screen.
 */
package com.zaltator.secondary.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltator.secondary.ui.main.EtsApplication;

public class UIUtils 
{
	/**
	 * Only read or replaced inside runUiThread runnables, which is what keeps the
	 * cancel-then-replace sequence on one thread.
	 */
	private static Toast toast = null;
	
	public static void showShortToast(final String msg)
	{
		runUiThread(new Runnable() {
			@Override
			public void run() {
				if(toast!=null)
				{
					toast.cancel();
				}
				// ""+msg shows the text "null" for a null message.
				toast = Toast.makeText(getContext(), ""+msg, Toast.LENGTH_SHORT);
				toast.show();
			}
		});

	}
	
	public static void showLongToast(final String msg)
	{

		runUiThread(new Runnable() {
			@Override
			public void run() {
				if(toast!=null)
				{
					toast.cancel();
				}
				toast = Toast.makeText(getContext(), ""+msg, Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}
	
	public static void showShortToast(int strResId)
	{
		String str = getResourceStr(strResId);

		showShortToast(str);
	}
	
	public static void moveFrontBg(View v,int startX, int toX, int startY, int toY) {


		TranslateAnimation anim = new TranslateAnimation(startX, toX, startY, toY);
		// Runs for 200 ms. setFillAfter keeps the view drawn at the end offset, but the view's
		// layout position does not move.
		anim.setDuration(200);

		anim.setFillAfter(true);
		v.startAnimation(anim);
	}
	
	public static Context getContext()
	{
		return EtsApplication.getContext();
	}
	
	public static boolean isMainThread()
	{
		// Compares Java Thread ids. isUiThread compares the kernel id from Process.myTid against
		// the same stored value, and runUiThread uses isUiThread.
		long currentThreadId = Thread.currentThread().getId();
		long mainThreadId = EtsApplication.getmMainThreadId();
		return currentThreadId == mainThreadId;
	}
	
	public static View getView(int id, ViewGroup parent)
	{
		Context ctx = UIUtils.getContext();
		return View.inflate(ctx, id, parent);
	}
	
	public static View getView(int id)
	{
		return getView(id, null);
	}
	
	public static Handler getHandler()
	{
		return EtsApplication.getmMainHandler();
	}
	
	public static String getResourceStr(int strId) 
	{
		return getContext().getResources().getString(strId);
	}
	
	public static int getResourceColor(int colorId)
	{
		return getContext().getResources().getColor(colorId);
	}
	
	public static Drawable getResourceDrawable(int drawableId)
	{
		return ContextCompat.getDrawable(getContext(), drawableId);
	}
	
	public static ColorStateList getColorStateList(int id) {
		return getContext().getResources().getColorStateList(id);
	}
	
	public static float getResourceDimen(int dimenId)
	{
		return getContext().getResources().getDimension(dimenId);
	}
	
	public static String[] getResourceStrArr(int strArrId)
	{
		return getContext().getResources().getStringArray(strArrId);
	}
	
	public static int dip2px(float dip)
	{
		float density = getDensity();
		// Rounds half up. For example, 11 dp at density 1.5 gives 16.5, and adding 0.5 gives 17.
		int val = (int) (dip * density + 0.5);
		return val;
	}
	
	public static float px2dip(int px)
	{
		float density = getDensity();
		// No rounding: 17 px at density 1.5 gives about 11.33.
		float val = px/density;
		return val;
	}
	
	public static View getViewByLayoutId(int layoutId)
	{
		View view = View.inflate(getContext(), layoutId, null); 
		return view;
	}
	
	/**
	 * 按parent的布局参数加载布局，但不添加到parent中
	 * @param layoutId
	 * @param parent 
	 * @return
	 */
	public static View getViewByLayoutId(int layoutId, ViewGroup parent)
	{
		View view = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
		return view;
	}

	public static boolean isActForeground(Activity activity)
	{
		boolean ret = false;
		if(activity!=null)
		{
			ActivityManager am= (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
			ComponentName cn = null;
			try {
				// The first running task is the top one. Any exception leaves cn null, and the
				// method then returns false.
				cn = am.getRunningTasks(2).get(0).topActivity;
			} catch (Exception e)
			{

			}
			if(cn!=null && activity.getClass().getName().equals(cn.getClassName()))
			{
				ret = true;
			}

		}
		return ret;
	}

	public static boolean isUiThread()
	{
		int currentThreadId = android.os.Process.myTid();
		return EtsApplication.getmMainThreadId() == currentThreadId;
	}

	public static void runUiThread(Runnable runnable)
	{
		if(isUiThread())
		{
			runnable.run();
		}else
		{
			UIUtils.getHandler().post(runnable);
		}
	}

	/**
	 * 给textView增加下划线
	 * @param textView
     */
	public static void textViewAddUnderLine(TextView textView)
	{
		// setFlags replaces every paint flag with underline alone, so anti-aliasing has to be set
		// again afterwards.
		textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		textView.getPaint().setAntiAlias(true);
	}

	public static boolean showNetErrorToast()
	{
		boolean ret = false;
		// Returns true only when it found no connection and showed the toast.
		if(!NetworkUtils.isNetworkConnected())
		{
			showShortToast("网络异常，请检查！");
			ret = true;
		}
		return ret;
	}

	public static float getDensity()
	{
		return getContext().getResources().getDisplayMetrics().density;
	}

    /**
     * 显示文件正在下载的吐司
     */
    public static void showDownloadingTips() {
        showShortToast("正在下载");
    }

    /**
     * 显示文件不存在的吐司
     */
    public static void showFileNotExistTips() {
        showShortToast("服务端文件不存在");
    }

    /**
     * 显示文件正在压缩的吐司
     */
    public static void showZipTips() {
        showShortToast("压缩包处理中");
    }

}
