/*
 * Lists the devices bound to the account together with the maximum allowed count. initData shows
 * progress and requests the system config; on both success and error it goes on to request the
 * device list. The list callback fills deviceList, stores the device limit and posts an empty
 * message. dispatcherMsg redraws through flushView for any message, so all rendering happens on
 * the main handler.
 */
package com.zaltator.secondary.ui.me;

import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltator.secondary.R;
import com.zaltator.secondary.model.bean.DeviceListBean;
import com.zaltator.secondary.model.bean.SystemConfigBean;
import com.zaltator.secondary.request.baserequest.UIDataListener;
import com.zaltator.secondary.request.loginregister.DeviceListRequest;
import com.zaltator.secondary.request.system.SystemConfigRequest;
import com.zaltator.secondary.ui.main.BaseActivity;
import com.zaltator.secondary.utils.EtsUtils;
import com.zaltator.secondary.utils.SystemBarUtils;
import com.zaltator.secondary.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CommonUseDeviceAct extends BaseActivity{

	private TextView mTvDeviceNumTip;
	private LinearLayout mLayoutDevice;
	/**
	 * Written only by the device-list callback and read by flushView; it is created empty in
	 * initView, so a redraw before data arrives shows no rows.
	 */
	List<DeviceListBean.DeviceBean> deviceList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_commonuse_device);
		SystemBarUtils.getInstance().setStatusBarLightMode(this);
		initView();
		initData();
	}

	public void initView() {
		initTopBarView("",getString(R.string.str_me_commonusedevice_title),"");
		mTvDeviceNumTip=findViewById(R.id.tv_commonuse_device_num_tip);
		mLayoutDevice=findViewById(R.id.layout_device);
		deviceList = new ArrayList<>();
	}
	
	public void initData() {
		showLoadProgress();
		getMaxBindDevicesNum();
	}

	@Override
	protected void dispatcherMsg(Message message) {
		flushView();
	}

	public void flushView() {
		String mTotalBindSize = EtsUtils.getConfigMobilDeviceNumber();
		mTvDeviceNumTip.setText(getHighLightText(mTotalBindSize));
		mLayoutDevice.removeAllViews();
		int size=deviceList.size();
		// Each non-null bean adds one row, and the divider is hidden on the item at the last
		// index.
		for(int i = 0;i<size;i++ ){
			DeviceListBean.DeviceBean deviceBean =  deviceList.get(i);
			View rootView= UIUtils.getViewByLayoutId(R.layout.item_commomuse_device);
			TextView tvDeviceType=rootView.findViewById(R.id.tv_device_type);
			TextView tvDeviceName=rootView.findViewById(R.id.tv_device_name);
			View vLine=rootView.findViewById(R.id.v_deviceline);
			if (i == size-1)
			{
				vLine.setVisibility(View.GONE);
			}
			if (deviceBean!=null){
				String mDeviceName=deviceBean.getName();
				String mStstem=deviceBean.getSystem();
				int lengthFilter= 0;
				// Type and name are filled only when the system code is "1" (shown as IOS, cap 20)
				// or "2" (Android, cap 16). Other codes or a null name still add the row, with its
				// texts left as inflated.
				if (mDeviceName!=null && (TextUtils.equals("1", mStstem) || TextUtils.equals("2", mStstem))){
					if (TextUtils.equals("1", mStstem)){
						tvDeviceType.setText("IOS");
						lengthFilter = 20;
					}else if (TextUtils.equals("2", mStstem)){
						tvDeviceType.setText("Android");
						lengthFilter = 16;
					}
					// A longer name is cut to the cap with "..." appended, and the filter is
					// widened by 3 so the ellipsis fits. For example, an 18-character Android name
					// becomes 16 characters plus "..." with a filter of 19.
					if ( mDeviceName.length() > lengthFilter ){
						mDeviceName = mDeviceName.substring(0, lengthFilter)+"...";
						lengthFilter += 3;
					}
					tvDeviceName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(lengthFilter)});
					tvDeviceName.setText(mDeviceName);
				}
				mLayoutDevice.addView(rootView);
			}
		}
		
	}

	/**
	 * The text before %s is 18 characters long, so the red span starts at index 18 and covers
	 * exactly the inserted count; for "3" it spans 18 to 19. A null or empty count becomes "",
	 * which gives an empty span.
	 */
	public CharSequence getHighLightText(String totalDeviceNum) {
		if (TextUtils.isEmpty(totalDeviceNum)){
			totalDeviceNum= "";
		}
		String str="为了您的账号安全,一个账号最多限制在%s台常用设备上登录和使用";
		String content=String.format(str,totalDeviceNum);

		SpannableString spannable = new SpannableString(content);
		int start="为了您的账号安全,一个账号最多限制在".length();
		int hightColor= 0xFFFF6268;
		spannable.setSpan(new ForegroundColorSpan(hightColor), start, start+totalDeviceNum.length(), 
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

	//1.获取设备最大限制数量
	public void getMaxBindDevicesNum(){
		SystemConfigRequest systemConfigRequest = new SystemConfigRequest(this);
		systemConfigRequest.setUiDataListener(new UIDataListener<SystemConfigBean>() { //获取系统配置（允许的设备数量）
			@Override
			public void onSuccess(SystemConfigBean data) {
				EtsUtils.setSystemConfigBeanInfo(data); //设置系统配置信息
				getDevList();
			}

			@Override
			public void onError(String errorCode, String errorMessage) {
				UIUtils.showShortToast(errorMessage);
				getDevList();
			}
		});
		systemConfigRequest.sendPostRequest();
	}

	//2.获取设备列表
	public void getDevList() {
		DeviceListRequest deviceListRequest = new DeviceListRequest(this);
		try {
			deviceListRequest.getDevListByToken();
			deviceListRequest.setUiDataListener(new UIDataListener<DeviceListBean>() {
				@Override
				public void onSuccess(DeviceListBean data) {
					hidenLoadProgress();
					// The list is cleared before adding, so a repeated load replaces rows instead
					// of appending them, and a null response leaves the list empty.
					deviceList.clear();
					if(data!=null ){
						EtsUtils.setConfigMobilDeviceNumber(data.getDeviceNumber());
					}
					if (data!=null && data.getDevice()!=null){
						deviceList.addAll(data.getDevice());
					}
					mMainHandler.sendEmptyMessage(0);
				}
				@Override
				public void onError(String errorCode, String errorMessage) {
					hidenLoadProgress();
					UIUtils.showShortToast(errorMessage);
					mMainHandler.sendEmptyMessage(0);
				}
			});
			deviceListRequest.sendPostRequest();
		} catch (JSONException e) {
			// If building the request throws, no listener is set and no request is sent; the
			// screen is only redrawn with the current list.
			mMainHandler.sendEmptyMessage(0);
		}
	}
}
