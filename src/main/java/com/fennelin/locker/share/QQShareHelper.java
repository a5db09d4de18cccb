/*
 * Shares either an invite or a content link to QQ through the Tencent SDK, and reports a completed
 * share to LockerService. One lazily created instance holds the SDK handle, the Context most
 * recently passed to getInstance, the last invite parameters and the last accepted share time.
 * shareToQQ builds the share Bundle and hands it to doShare, which drops calls arriving within 800
 * ms of the last accepted one and runs the SDK call in an AsyncTask. The success callback reads
 * inviteParam only when it fires, so it reports for whichever shareToQQ call ran last.
 */
package com.fennelin.locker.share;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.fennelin.locker.ad2.TaskRequestSender;
import com.fennelin.locker.data.ResponseInviteParam;
import com.fennelin.locker.service.LockerService;
import com.fennelin.locker.util.Logger;
import com.tencent.connect.b.d;
import com.tencent.tauth.c;

public class QQShareHelper {
	private d tencent;
	private com.tencent.connect.c.a qqShare;
	private Context appContext;
	private ResponseInviteParam inviteParam;
	private String logTag = "ShareToQQ";
	private int shareFlag = 0;
	/**
	 * Time in ms of the last share that got past the debounce; calls that are dropped leave it
	 * unchanged.
	 */
	long lastShareTime = 0;
	private static QQShareHelper instance = null;
	private QQShareHelper(Context context){
		 tencent = d.a("YOUR_QQ_APP_ID", context);
		 appContext = context;
		 
	 }
	 
	 public static QQShareHelper getInstance(Context context){
			if(instance == null){
				// The lock is on an interned string literal. instance is not volatile.
				synchronized("YOUR_QQ_APP_ID"){
					if(instance == null){
						instance = new QQShareHelper(context);
					}
				}
			}
			// Shares and toasts run on the Activity that asks now, not on one already closed.
			instance.appContext = context;
			return instance;
	 }
	 /**
	  * appContext must be an Activity, because doShare and showToast cast it. With an empty
	  * shareUrl, the invite fields of param fill the Bundle; otherwise shareUrl is appended to the
	  * fixed share page and adtitle becomes the summary.
	  */
	 public void shareToQQ(final LockerService lockerService,ResponseInviteParam param,String shareUrl,String adtitle){
		 // Returns early only when shareUrl is empty and either tencent or param is null; a
		 // non-empty shareUrl goes ahead even with a null param.
		 if ((tencent == null || param == null)
					&& TextUtils.isEmpty(shareUrl)){ 
				return;
		 }
		 inviteParam = param;
		 qqShare = new com.tencent.connect.c.a(appContext,tencent.a());
			 final Bundle params = new Bundle();
			 if(TextUtils.isEmpty(shareUrl)){
				 params.putString("title","【示例应用】");
				 params.putString("targetUrl",param.getDownload_url());
				 params.putString("summary",param.getInvitation());
				 params.putString("imageUrl",param.getLogo_url());
			 }else{
				 params.putString("title","【示例应用】分享推荐：");
				 params.putString("targetUrl","http://www.share.example/share/static/html/mobile.html?url="+shareUrl);
				 params.putString("summary",adtitle);
				 params.putString("imageUrl","http://images.share.example/images/invitation_logo.png");
			 }
			 
			 params.putString("appName","【示例应用】");
			 params.putInt("req_type",1);
			 params.putInt("cflag", shareFlag);
			 
			 doShare(params,lockerService);
	 }
	 // 800 毫秒内的重复分享请求被忽略
	 private void doShare(final Bundle params,final LockerService lockerService) {
		 long currentTime = System.currentTimeMillis();
		 // Example: an accepted share at t=1000 sets lastShareTime near 1000. A call at 1500 gives
		 // 500 < 800 and is dropped, while one at 1900 gives 900 and goes ahead.
		 if(currentTime - lastShareTime < 800){
			 return;
		 }
		 new AsyncTask<Void, Void, Void>() {
	       protected Void shareInBackground(Void... voids) {
				qqShare.a((Activity) appContext, params,new com.tencent.tauth.b() {
					@Override
					public void a() {
					}
					@Override
					public void a(c error) {
						showToast(appContext,"分享失败");
						Logger.error(logTag,"share to qq failed,errorCode = %s,errorMessage = %s errorDetail = %s ",error.a,error.b,error.c);
					}
					@Override
					public void a(Object response) {
						showToast(appContext,"分享成功");
						Logger.debug(logTag,"share to qq complete,info = %s ",response);
						// A null inviteParam means the last share was a content link, which is
						// reported as AD_SHARE; an invite share is reported as SHARE.
						if(lockerService != null){
							if(inviteParam == null)
								lockerService.reportEvent(TaskRequestSender.TaskType.AD_SHARE);
							else
								lockerService.reportEvent(TaskRequestSender.TaskType.SHARE);
						}
					}
				});
				return null;
	       }   
	       @Override
	       protected Void doInBackground(Void... params) {  
	           return shareInBackground(params);  
	       }
	   }.execute();  
	 // Stamped right after the task is queued, not when the share completes, so the 800 ms window
	 // starts from the request.
	 lastShareTime = System.currentTimeMillis();
	 }
	 
	 /**
	  * Posts the toast to the Activity's UI thread, so callers on other threads can use it.
	  */
	 private void showToast(final Context context,final String msg){
		 ((Activity)context).runOnUiThread(new Runnable() {
			 @Override
			 public void run() {
				 Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
			 }
		 });
	 }
}
