/*
 * Builds WeChat share requests for a web page, one per target scene (chat, timeline, favorites),
 * and registers the app with the WeChat API. The share methods only build and return a
 * SendMessageToWX.Req; the caller sends it through an IWXAPI such as the one regToWx returns. The
 * class is a lazily created singleton.
 */
package com.zaltator.secondary.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class EtsShareUtils {

	private static EtsShareUtils instance;
	
	public static EtsShareUtils getInstance() {
		if (null == instance) {
			synchronized (EtsShareUtils.class) {
				if (null == instance)
					instance = new EtsShareUtils();
			}
		}
		return instance;
	}
	
	/**
     * 向微信注册
     */
	public IWXAPI regToWx(Context context){
        // The same app id string goes to createWXAPI and registerApp; the two must match.
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);  
        api.registerApp("YOUR_WECHAT_APP_ID");
        return api;
	}
	
	public SendMessageToWX.Req shareWeb2WxSession(String msgUrl, String title, String content, Bitmap bitmap){
		return shareWxWeb(msgUrl, title, content, bitmap, SendMessageToWX.Req.WXSceneSession);
	}
	
	public SendMessageToWX.Req shareWeb2WxTimeLine(String msgUrl, String title, String content, Bitmap bitmap){
		return shareWxWeb(msgUrl, title, content, bitmap, SendMessageToWX.Req.WXSceneTimeline);
	}
	
	public SendMessageToWX.Req shareWeb2WxFavorite(String msgUrl, String title, String content, Bitmap bitmap){
		return shareWxWeb(msgUrl, title, content, bitmap, SendMessageToWX.Req.WXSceneFavorite);
	}

	private SendMessageToWX.Req shareWxWeb(String msgUrl, String title, String content, Bitmap imgBitmap, int scene) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = msgUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = content;
		msg.thumbData = bmpToByteArray(imgBitmap);
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The millisecond timestamp keeps transaction ids of separate shares distinct unless two
		// are built in the same millisecond.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		return req;
	}
	
	/** 
     * 将bitmap转化为byte 
     */
	private byte[] bmpToByteArray(Bitmap bitmap){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so quality 100 has no effect; the bitmap is recycled right after, so
		// the caller's Bitmap cannot be drawn once a request is built, and a null bitmap throws
		// here.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		bitmap.recycle();
		byte[] result = baos.toByteArray();  
        try {  
           baos.close();  
       }catch (Exception e) {  
           e.printStackTrace();  
       }  
		return result;
	}

}
