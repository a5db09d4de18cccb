/*
 * Runs a one-shot Weibo share. onCreate reads either a content link (shareUrl, adtitle) or invite
 * parameters from the Intent, then starts SSO authorization, whose result returns through
 * onActivityResult to WeiboAuthListener. With a valid token, sendShare sends a message with text
 * and a thumbnail image object through the share API. If that send returns false, shareContent
 * falls back to posting a status with the token, and StatusShareCallback handles the result. A
 * completed share is reported to the LockerService captured at create time: AD_SHARE for content
 * links, SHARE for invites.
 */
package com.fennelin.locker.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.fennelin.locker.R;
import com.fennelin.locker.ad2.TaskRequestSender;
import com.fennelin.locker.base.BaseActivity;
import com.fennelin.locker.data.ResponseInviteParam;
import com.fennelin.locker.service.LockerService;
import com.sina.weibo.sdk.a.a_2;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.a.d;
import com.sina.weibo.sdk.api.a.f;
import com.sina.weibo.sdk.api.a.g;
import com.sina.weibo.sdk.api.a.i;
import com.sina.weibo.sdk.api.a.m;
import com.sina.weibo.sdk.net.c;

import java.io.ByteArrayOutputStream;

public class ShareToSinaActivity extends BaseActivity implements f.a {

	private a_2 accessToken;
	private com.sina.weibo.sdk.a.b weiboAuth;
	private com.sina.weibo.sdk.a.a.a ssoHandler;
	private ResponseInviteParam inviteParam;
	private g shareApi;
	/**
	 * Holds the base class's lockerService as it was in onCreate; later reports are skipped if it
	 * was null at that moment.
	 */
	private LockerService lockerServiceAtCreate;
	private String shareUrl;
	private boolean isShareContent;
	private String adTitle = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 lockerServiceAtCreate = lockerService;
		Intent intent = getIntent();
		// A true shareContent extra selects content mode, in which params is read as a String
		// link. Otherwise params must hold a serialized ResponseInviteParam, and shareUrl stays
		// null, so a missing invite makes shareContent return without sending.
		isShareContent = intent.getBooleanExtra("shareContent", false);
		if(isShareContent){
			shareUrl = getIntent().getStringExtra("params");
			adTitle = getIntent().getStringExtra("adtitle");
			if(adTitle == null)
				adTitle = "";
		}else{
			inviteParam = (ResponseInviteParam) getIntent().getSerializableExtra("params");
		}
		
		weiboAuth = new com.sina.weibo.sdk.a.b(this, "YOUR_WEIBO_APP_KEY","https://api.weibo.com/oauth2/default.html", "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		
		ssoHandler = new com.sina.weibo.sdk.a.a.a(this, weiboAuth);
		// Authorization starts as soon as the activity is created; its result comes back through
		// onActivityResult below.
		ssoHandler.a(new WeiboAuthListener());
	}
	
	class WeiboAuthListener implements com.sina.weibo.sdk.a.c{

		public WeiboAuthListener() {
			System.out.println("Construct MyWeiboAuthListener");
		}

		@Override
		public void a(Bundle values) {
			accessToken = a_2.a(values);
			// Only a token that passes this check leads to sendShare; a failed check, a cancel or
			// an error finishes the activity without sharing.
			if (accessToken.a()) {
				Log.e("shareToSina", "authorize success");
				System.out.println("===========onComplete=============authorize success");
				System.out.println("authorize success");
				sendShare();
			} else {
				Log.e("shareToSina", "authorize failed");
				System.out.println("==========onComplete============authorize failed");
				finish();
			}
		}

		@Override
		public void a() {
			System.out.println("=============onCancel================");
			finish();
		}

		@Override
		public void a(com.sina.weibo.sdk.b.c e) {
			Log.e("shareToSina", "exception occured in authorize,error info:"+ e.toString());
			System.out.println("exception occured in authorize,error info:"+ e.toString());
			System.out.println("=======onWeiboException====error info:"+ e.toString());
			finish();
		}

	}

	private void sendShare() {
		System.out.println("Send");
		// shareApi is assigned only here, so onNewIntent relies on authorization having completed
		// before it runs.
		shareApi = m.a(ShareToSinaActivity.this,"YOUR_WEIBO_APP_KEY", false);
		shareApi.a();
		// Only the text flag is true, but shareContent attaches the image object whatever the
		// flags are.
		shareContent(true, false,false, false, false, false);
		// Finishes once shareContent returns, whichever path it took.
		finish();
	}

	private void shareContent(boolean hasText, boolean hasImage,boolean hasWebpage, boolean hasMusic, boolean hasVideo,boolean hasVoice) {
		// Stops when neither mode has data. The guard also ensures inviteParam is non-null
		// whenever the invite-mode getters run below.
		if(inviteParam == null && shareUrl == null)
			return;
			com.sina.weibo.sdk.api.a_2 weiboMessage = new com.sina.weibo.sdk.api.a_2();
			if (hasText) {
				weiboMessage.a_4 = createTextObject();
			}
			
			ImageObject imageObject = new ImageObject();
			if(isShareContent){
				imageObject.a_4 = "http://www.share.example/share/static/html/mobile.html?url="+ shareUrl;
			}else{
				imageObject.a_4 = inviteParam.getDownload_url();
			}

			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
			// Scales the launcher icon to 100x100. The source is recycled only when
			// createScaledBitmap returned a new bitmap, because for an icon already that size it
			// can hand back the same object.
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100,100, true);
			if(thumbBmp != bmp){
				bmp.recycle();
			}
			// adTitle is only set in content mode; invite shares keep it empty.
			imageObject.e = "【示例应用】分享推荐："+adTitle;
			
			// compressBitmap recycles thumbBmp after encoding it, so thumbBmp must not be used
			// past this line.
			imageObject.g = compressBitmap(thumbBmp, true);
			weiboMessage.b = imageObject;
			
			i request = new i();
			// The transaction id is the current time in milliseconds, written as a string.
			request.a = String.valueOf(System.currentTimeMillis());
			request.b = weiboMessage;
			boolean ret = shareApi.a(request);
			Log.d("shareToSina", "发送结果 = " + ret);
			if (!ret) {
				// 客户端发送失败时改用接口发微博
				com.sina.weibo.sdk.c.a.a statusesApi = new com.sina.weibo.sdk.c.a.a(accessToken);
				if(isShareContent){
					// The fallback uses the token from authorization. Content mode posts the
					// prefix, adTitle and the share page link as one status; invite mode posts the
					// invitation text.
					statusesApi.a("【示例应用】分享推荐："+ adTitle + " http://www.share.example/share/static/html/mobile.html?url=" + shareUrl,"0", "0", new StatusShareCallback());
				}else{
					statusesApi.a(inviteParam.getInvitation(),"0", "0", new StatusShareCallback());
				}
			}else{
				if(lockerServiceAtCreate != null){
					// Reports only when the client send returned true; on the fallback path,
					// StatusShareCallback reports instead.
					if(inviteParam == null)
						lockerServiceAtCreate.reportEvent(TaskRequestSender.TaskType.AD_SHARE);
					else
						lockerServiceAtCreate.reportEvent(TaskRequestSender.TaskType.SHARE);
				}
				finish();
			}
	}	


	/**
	 * Handles the result of the fallback status post. On success it shows a toast, reports the
	 * event as the direct path does, and finishes. On failure it shows a toast, logs and finishes
	 * without reporting.
	 */
	class StatusShareCallback implements c{

		@Override
		public void a(String statusResult) {
			Toast.makeText(ShareToSinaActivity.this, 
					"分享成功", Toast.LENGTH_LONG).show();
			if(lockerServiceAtCreate != null){
			
				if(inviteParam == null)
					lockerServiceAtCreate.reportEvent(TaskRequestSender.TaskType.AD_SHARE);
				else
					lockerServiceAtCreate.reportEvent(TaskRequestSender.TaskType.SHARE);
				
			}
			finish();		
		}

		@Override
		public void a(
				com.sina.weibo.sdk.b.c error) {
			Toast.makeText(ShareToSinaActivity.this, 
					"分享失败", Toast.LENGTH_LONG).show();
			Log.e("shareToSina", "分享失败,info:" + error.toString());
			finish();
		}

		
	}

	/**
	 * In invite mode, the guard in shareContent has already ensured that inviteParam is set before
	 * this runs.
	 */
	private TextObject createTextObject() {
		TextObject textObject = new TextObject();
		if(isShareContent){
			textObject.g = "【示例应用】分享推荐：";
		}else{
			textObject.g = inviteParam.getInvitation();
		}
		return textObject;
	}
	
	/**
	 * 
	 * @param bmp
	 *            要压缩的bitmap。
	 * @param needRecycle
	 *            压缩后是否需要回收原bitmap。
	 */
	private static byte[] compressBitmap(Bitmap bmp,
			boolean needRecycle) {
		// Returns null for a null or recycled bitmap. Encodes at JPEG quality 100; with
		// needRecycle, the bitmap is recycled after compress and before the bytes are copied out
		// of the stream.
		byte[] result = null;
		if(bmp != null && !bmp.isRecycled())
		{
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
			if (needRecycle) {
				bmp.recycle();
			}
			result = output.toByteArray();
			try {
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SSO 授权回调
        if (ssoHandler != null) {
            // Forwards every activity result to the SSO handler so that WeiboAuthListener gets
            // called.
            ssoHandler.a(requestCode, resultCode, data);
        }
    }

	@Override
	public void a(d baseResponse) {
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		shareApi.a(intent,this);
	}

}
