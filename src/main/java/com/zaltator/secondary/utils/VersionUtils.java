/*
 * Reads the app's version name and code from PackageManager through the application context. It
 * also starts update checks through UpdateManager with an auto or manual flag. It checks for,
 * opens a download page for, or launches a companion app identified by a fixed package name.
 */
package com.zaltator.secondary.utils;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.update.UpdateManager;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.ui.main.EtsApplication;

public class VersionUtils 
{

	public static void autoCheckUpdate(BaseActivity act, UIDataListener listener)
	{
		// true marks the check as automatic, while menualCheckUpdate passes false. UpdateManager
		// decides what the flag changes.
		checkUpdate(act, true, listener);
	}
	
	public static void menualCheckUpdate(BaseActivity act, UIDataListener listener)
	{
		checkUpdate(act, false, listener);
	}
	
	private static void checkUpdate(BaseActivity act, boolean is_auto, UIDataListener listener)
	{
		UpdateManager.getInstance(act).checkUpdate(is_auto, listener);
	}

	/**
	 * return current app versionCode
	 */
	public static int getVersionCode() {

		// Returns 0 when the package lookup fails in any way.
		int versionCode = 0;
		try	{

			String packName = EtsApplication.getContext().getPackageName();
			versionCode = EtsApplication.getContext().getPackageManager().getPackageInfo(
					packName, 0).versionCode;
		}catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * return current app versionName
	 */
	public static String getVersionName() {
		
		// Returns "" only for NameNotFoundException. Any other exception propagates, unlike in
		// getVersionCode.
		String versionName = "";
		try
		{
			String packName = EtsApplication.getContext().getPackageName();
			versionName = EtsApplication.getContext().getPackageManager().getPackageInfo(packName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 返回app版本号，格式为 versionName(versionCode)
	 */
	public static String getVersionString(){
		// For example, name "2.1" and code 30 give "2.1(30)".
		String verStr = getVersionName()+"("+getVersionCode()+")";
		return verStr;
	}

	/**
	 * 判断是否已安装小学版app
	 *
	 */
	public static boolean checkEtsPrimaryExist()
	{
		boolean isExist = false;

		try {
			// With GET_UNINSTALLED_PACKAGES, a package that was removed but kept its data also
			// counts as present. A missing package throws and leaves false.
			ApplicationInfo ai = EtsApplication.getContext().getPackageManager().
					getApplicationInfo("com.zaltator.pupil", PackageManager.GET_UNINSTALLED_PACKAGES);

			if(ai!=null)
			{
				isExist = true;
			}

		} catch (PackageManager.NameNotFoundException e) {

		}

		return isExist;
	}

	/**
	 * 跳转到下载地址下载app
	 * @param context
     */
	public static void downLoadEtsSecondary(Context context)
	{
		Uri uri = Uri.parse(SystemConstant.ETS_SECONDARY_URL);
		// If no app can handle the URL, the failure is logged rather than thrown.
		Intent INTENT = new Intent(Intent.ACTION_VIEW, uri);
		try
		{
			context.startActivity(INTENT);
		}catch (ActivityNotFoundException e)
		{
			FileLogUtils.i("VersionUtils","downLoadEtsSecondary: "+e);
		}

	}

	public static void goToEtsPrimary(Context context)
	{
		Intent intent = new Intent(Intent.ACTION_MAIN);
		ComponentName cn = new ComponentName("com.zaltator.pupil",
				"com.zaltator.pupil.ui.main.SplashScreenActivity");
		intent.setComponent(cn);
		// NEW_TASK lets a non-Activity context start the other app's splash activity. If that app
		// is missing, the failure is only logged.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try
		{
			context.startActivity(intent);
		}catch (ActivityNotFoundException e)
		{
			FileLogUtils.i("VersionUtils","goToEtsPrimary: "+e);
		}

	}

}
