/*
 * Reports finished user tasks to a task server and credits the reward to the logged-in user.
 * triggerTask decides whether a task still counts: the two scroll tasks once per day of year, the
 * two share tasks once in all. It decides from state cached out of SettingsStore when the
 * singleton is built. sendTaskRequest posts the operation code with the user id and token, and
 * handleTaskResponse updates both the cached fields and SettingsStore only after a result of 0,
 * then adds any gain to the User and shows a notification.
 */
package com.fennelin.locker.ad2;

import com.android.volley.toolbox.additional.ObjectRequest;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennelin.locker.data.ResponseOperation;
import com.fennelin.locker.data.User;
import com.fennelin.locker.service.LockerService;
import com.fennelin.locker.util.DateUtils;
import com.fennelin.locker.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class TaskRequestSender
{
	public static TaskRequestSender instance;
	
	/**
	 * Cached copies of the SettingsStore values, read once in the constructor and updated in
	 * handleTaskResponse; triggerTask reads only these fields.
	 */
	private boolean shareDone;

	private boolean adShareDone;

	private int lastScrollLeftDay;

	private int lastScrollRightDay;
	
	private LockerService service;

	/**
	 * Later calls return the first instance and ignore their argument.
	 */
	public static synchronized TaskRequestSender getInstance(LockerService service)
	{
		if (instance == null)
		{
			instance = new TaskRequestSender(service);
		}
		return instance;
	}

	private TaskRequestSender(LockerService service)
	{
		this.service = service;
		lastScrollLeftDay = SettingsStore.getInstance(this.service).getLastScrollLeftDay();
		lastScrollRightDay = SettingsStore.getInstance(this.service).getLastScrollRightDay();
		shareDone = SettingsStore.getInstance(this.service).isShareDone();
		adShareDone = SettingsStore.getInstance(service).isAdShareDone();
	}
	
	public enum TaskType {
		/**
		 * operationCode is the value sent as the operateType parameter.
		 */
		SCROLL_LEFT("1"), SCROLL_RIGHT("2"), SHARE("3"), AD_SHARE("4");

		public String operationCode;
		
		TaskType(String operation) {
			this.operationCode = operation;
		}
	};
	
	public void triggerTask(TaskType type)
	{
		switch (type) {
		case SCROLL_LEFT:
			int scrollLeftDay = DateUtils.getDayOfYear();
			// Example: with the last success on day 120 and today day 120, nothing is sent; on day
			// 121 a request goes out. The stored day changes only on a successful reply, so each
			// trigger before that reply sends another request.
			if (scrollLeftDay != lastScrollLeftDay) {
				sendTaskRequest(type);
			}
			break;

		case SCROLL_RIGHT:
			int scrollRightDay = DateUtils.getDayOfYear();
			if (scrollRightDay != lastScrollRightDay) {
				sendTaskRequest(type);
			}
			break;

		case SHARE:
			if (!shareDone) {
				sendTaskRequest(type);
			}
			break;

		case AD_SHARE:
			if (!adShareDone) {
				sendTaskRequest(type);
			}
			break;

	
		}
	}

	private void sendTaskRequest(final TaskType type)
	{
		Logger.debug("TaskRequestSender","------sendTaskRequest----",type.name());
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("operateType", type.operationCode);
		params.put("userId", service.getLoginUserId());
		params.put("tokenId", service.getTokenId());

		ObjectRequest<ResponseOperation> req = new ObjectRequest<ResponseOperation>(
				Request.Method.POST, "https://task.locker.example/operationInfo.do", ResponseOperation.class, new Response.Listener<ResponseOperation>() {
			@Override
			public void onResponse(ResponseOperation response) {
				handleTaskResponse(type, response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.verboseWithThrowable("TaskRequestSender", error, "send task requst error type  ",type.name());
			}
		}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				// Volley builds the POST form body from this map.
				return params;
			}
			
		};
		service.sendRequest(req, false);
	}
	
	private void handleTaskResponse(TaskType type, ResponseOperation response) {
		// After release() clears the static instance, replies that arrive later are ignored and
		// nothing is stored.
		if (instance == null || response == null
				|| response.getResult() == null) {
			return;
		}
		int ret = response.getResult();
		if (ret != 0) {
			return;
		}

		Logger.debug("TaskRequestSender","send task request reponse ok ",type.name());
		switch (type) {
		case SCROLL_LEFT:
			//更新完成日期
			int scrollLeftDay = DateUtils.getDayOfYear();
			lastScrollLeftDay = scrollLeftDay;
			//保存状态
			SettingsStore.getInstance(service).
				setLastScrollLeftDay(scrollLeftDay);
			break;
		case SCROLL_RIGHT:
			//更新完成日期
			int scrollRightDay = DateUtils.getDayOfYear();
			lastScrollRightDay = scrollRightDay;
			//保存状态
			SettingsStore.getInstance(service).
					setLastScrollRightDay(scrollRightDay);
			break;

		case SHARE:
			shareDone = true;
			SettingsStore.getInstance(service)
					.markShareDone();
			break;

		case AD_SHARE:
			adShareDone = true;
			SettingsStore.getInstance(service).
					markAdShareDone();
			break;
	
		}

		//更新user
		if (response.getGain() != null) {
			User mUser = service.getLoginUser();	
			if (mUser != null) {
				mUser.setAmount(mUser.getAmount()+response.getGain());
				mUser.setLeft(mUser.getLeft()+response.getGain());
				//更新user的任务数量，提醒数字
				if (response.getLeftTaskNum() != null) {
					mUser.setLeftTaskNum(response.getLeftTaskNum());
				}
				if(service != null) {					
					service.showRewardNotification(response.getGain());
				}
			}
		}
	}

	public void release() {
		instance = null;
	}
}
