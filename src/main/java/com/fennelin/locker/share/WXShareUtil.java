/*
 * Shares a web link to WeChat, either an invitation or an ad, and later reports which kind was
 * shared. shareWebpage checks WeChat support, builds a page object, a message and a 100x100 JPEG
 * thumbnail, then sends the request to the chat or timeline scene. It keeps the service and an
 * ad/invite flag in static fields, so reportShareEvent only reports what the most recent
 * shareWebpage call stored. One IWXAPI instance is created lazily and reused by every method.
 */
package com.fennelin.locker.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.fennelin.locker.R;
import com.fennelin.locker.ad2.TaskRequestSender;
import com.fennelin.locker.data.ResponseInviteParam;
import com.fennelin.locker.service.LockerService;
import com.fennelin.locker.util.Logger;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;

public class WXShareUtil implements IWXAPIEventHandler {

	/**
	 * Static state set by shareWebpage and read by reportShareEvent; it stays null or false until
	 * the first share.
	 */
	private static LockerService lockerService;
	private static boolean isAdShare;
	// IWXAPI 是第三方app和微信通信的openapi接口
	private static IWXAPI wxApi;

	/**
	 * The first Context passed in creates the instance; later calls reuse it and ignore their own
	 * Context.
	 */
	public static IWXAPI getWxApi(Context context) {
		if (wxApi == null) {
			wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", true);
		}
		return wxApi;
	}

	public static void registerWxApp(Context context) {
		// 将该app注册到微信
		getWxApi(context).registerApp("YOUR_WX_APP_ID");
	}

	public static boolean isWxAppInstalled(Context context) {
		return getWxApi(context).a();
	}

	public static boolean isTimelineSupported(Context context) {
		return getWxApi(context).getWXAppSupportAPI() >= 0x21020001;
	}

	/**
	 * Only shows a toast; it does not stop the caller, so shareWebpage still builds and sends the
	 * request after a warning.
	 */
	public static void checkShareSupport(Context context, int wxSceneTag) {
		if (!isWxAppInstalled(context)) {
			Toast.makeText(context,
					context.getString(R.string.weixin_not_installed),
					Toast.LENGTH_SHORT).show();
		} else if (wxSceneTag == 0 && !isTimelineSupported(context)) {
			Toast.makeText(context,
					context.getString(R.string.wx2pyq_not_supported),
					Toast.LENGTH_SHORT).show();
		}
	}

	public static void shareWebpage(LockerService service, Context context,
			int wxSceneTag, ResponseInviteParam inviteParam, String adUrl, String adTitle) {
		// Nothing is shared when there is neither an invitation nor an ad URL.
		if (inviteParam == null && TextUtils.isEmpty(adUrl)) {
			return;
		}
		lockerService = service;
		checkShareSupport(context, wxSceneTag);
		registerWxApp(context);
		
		WXWebpageObject webPage = new WXWebpageObject();
		if(TextUtils.isEmpty(adUrl)){
			webPage.webpageUrl = "http://www.lockshare.example";
			isAdShare = false;
		}else{
			// Ad shares embed the ad URL in the share page's query and set isAdShare, so a later
			// reportShareEvent reports AD_SHARE instead of SHARE.
			webPage.webpageUrl = "http://www.lockshare.example/share/static/html/mobile.html?url="+adUrl+"?&";
			isAdShare =true;
		}

		WXMediaMessage msg = new WXMediaMessage(webPage);
		if(inviteParam==null){//分享广告
			msg.title = "【咖咖锁屏】分享推荐：";
			msg.description = adTitle;
		}else{//分享邀请
			msg.title = "【咖咖锁屏】";
			msg.description = inviteParam.getInvitation();
		}
		
		// 设置缩略图
		Bitmap thumb = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_launcher);
		// createScaledBitmap can return the source bitmap itself, so the source is recycled only
		// when a new bitmap was made.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 100, 100, true);
		if (thumbBmp != thumb) {
			thumb.recycle();
		}
		// compressBitmap is told to recycle thumbBmp once it has been encoded.
		msg.thumbData = compressBitmap(thumbBmp, true);

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis()); // transation字段用于唯一标识一个请求
		// Tag 0 also overwrites the title with the invitation text or the prefixed ad title, while
		// tag 1 keeps the title built above; any other tag leaves req.message and the scene unset.
		switch (wxSceneTag) {
		case 0:
			if(inviteParam!=null){
				msg.title = inviteParam.getInvitation();
			}else if(adTitle!=null && !"".equals(adTitle)){
				msg.title = "【咖咖锁屏】分享推荐：" +adTitle;
			}
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			break;
		case 1:
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;
			break;
		}
		getWxApi(context).sendReq(req);
	}

	/**
	 * Returns null for a null or already recycled bitmap; otherwise it returns the JPEG bytes at
	 * quality 100.
	 */
	private static byte[] compressBitmap(Bitmap bitmap, boolean recycle) {
		byte[] result = null;
		if (bitmap != null && !bitmap.isRecycled()) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos); // quality为0-100,越大图片越清晰,容量更大
			if (recycle) {
				bitmap.recycle();
			}
			result = baos.toByteArray();
			try {
				baos.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Does nothing until some shareWebpage call has stored a service.
	 */
	public static void reportShareEvent(){
		if(lockerService!=null){
			if(isAdShare ){
				lockerService.reportEvent(TaskRequestSender.TaskType.AD_SHARE);
			}else{
				lockerService.reportEvent(TaskRequestSender.TaskType.SHARE);
			}
		}
	}
	
	// IWXAPIEventHandler

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		// The response is only logged; share results do not trigger reporting here.
		Logger.debug("WXShareUtil", "微信分享得到的返回为 = %s", resp.toString());
	}
}
