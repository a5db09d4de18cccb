/*
 * Shows the user's income breakdown. Once lockerService is ready, onServiceReady posts the
 * logged-in user's id and token to the income detail endpoint, and shows a loading indicator only
 * if the service accepted the request. The response fills the eight text views bound in initViews.
 * Each value arrives as an amount in hundredths and is shown in yuan, and any failure ends in a
 * toast.
 */
package com.fennelin.locker.fragment.page;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.additional.ObjectRequest;
import com.fennelin.locker.R;
import com.fennelin.locker.base.BaseChildFragment;
import com.fennelin.locker.data.IncomeDetails;
import com.fennelin.locker.data.ResponseIncomeDetails;
import com.fennelin.locker.data.ResponseLogin;
import com.fennelin.locker.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class PageFragmentIncomDetails extends BaseChildFragment {

	private TextView balanceView;
	private TextView totalIncomeView;
	private TextView taskIncomeView;
	private TextView leftIncomeView;
	private TextView rightIncomeView;
	private TextView inviteIncomeView;
	private TextView registerIncomeView;
	private TextView promotionIncomeView;

	@Override
	public void onServiceReady() {
		// Sent as the POST form body through the getParams override below.
		Map<String, String> params = new HashMap<String, String>();
		ResponseLogin loginInfo = lockerService.getLoginResponse();

		params.put("userId", loginInfo.getUser().getUserId());
		params.put("tokenId", loginInfo.getTokenId());

		ObjectRequest<ResponseIncomeDetails> taskRequest = new ObjectRequest<ResponseIncomeDetails>(Request.Method.POST, "https://api.example/getUserIncomeDetail.do", ResponseIncomeDetails.class,
				new Response.Listener<ResponseIncomeDetails>() {

					@Override
					public void onResponse(ResponseIncomeDetails response) {
						// Responses arriving after the view is gone are ignored.
						if (isViewCreated()) {
							hideLoading();
							// A missing response, a missing result or any non-zero result counts
							// as failure; only result 0 goes on to the branch below.
							if (response == null || response.getResult() == null || response.getResult().intValue() != 0) {
								showToast(R.string.fetch_income_detail_error);
								return;
							} else {

								if (response.getResult().intValue() == 0) {
									// The detail amounts are in hundredths. Each is divided by 100
									// and given the 元 suffix, so 2550 is shown as 25.50元.
									IncomeDetails incomeDetails = response.getIncomeDetail();
									Log.e("PageFragmentIncomDetails", "得到的网络回复为：" + incomeDetails);
									// A successful result without a detail object is also reported
									// as a failure.
									if (incomeDetails == null) {
										showToast(R.string.fetch_income_detail_error);
									} else {
										/**
										 * 获取收益详情成功
										 */
										balanceView.setText(Utils.formatDecimal(incomeDetails.getRemainderIncome() / 100.0f, 2) + "元");
										totalIncomeView.setText(Utils.formatDecimal(incomeDetails.getAllIncome() / 100.0f, 2) + "元");
										taskIncomeView.setText(Utils.formatDecimal(incomeDetails.getTaskIncome() / 100.0f, 2) + "元");
										leftIncomeView.setText(Utils.formatDecimal(incomeDetails.getLeftIncome() / 100.0f, 2) + "元");
										rightIncomeView.setText(Utils.formatDecimal(incomeDetails.getRightIncome() / 100.0f, 2) + "元");
										inviteIncomeView.setText(Utils.formatDecimal(incomeDetails.getAllInviteIncome() / 100.0f, 2) + "元");
										registerIncomeView.setText(Utils.formatDecimal(incomeDetails.getRegisterIncome() / 100.0f, 2) + "元");
										promotionIncomeView.setText(Utils.formatDecimal(incomeDetails.getPromotionIncome() / 100.0f, 2) + "元");
									}
								}
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoading();
						showToast(R.string.fetch_task_list_error);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley sends this map as the form body of the POST.
				return params;
			}
		};
		// If the service does not accept the request, no loading indicator is shown and nothing is
		// retried from here.
		if (lockerService.sendRequest(taskRequest)) {
			showLoading(R.string.loading, true);
		}

	}

	public static PageFragmentIncomDetails newInstance(Bundle data) {
		PageFragmentIncomDetails fragment = new PageFragmentIncomDetails();
		fragment.setArguments(data);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View contentView = inflater.inflate(R.layout.fragment_page_income_details, null);
		initViews(contentView);
		return contentView;
	}

	/**
	 * Binds the eight amount views that the response handler fills.
	 */
	private void initViews(View contentView) {
		balanceView = (TextView) contentView.findViewById(R.id.availableBalance);
		totalIncomeView = (TextView) contentView.findViewById(R.id._history_total_income);
		taskIncomeView = (TextView) contentView.findViewById(R.id.income_task);
		leftIncomeView = (TextView) contentView.findViewById(R.id.income_left);
		rightIncomeView = (TextView) contentView.findViewById(R.id.income_right);
		inviteIncomeView = (TextView) contentView.findViewById(R.id.income_invite);
		registerIncomeView = (TextView) contentView.findViewById(R.id.income_regist);
		promotionIncomeView = (TextView) contentView.findViewById(R.id.income_promote);
	}

}
