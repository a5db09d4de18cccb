/*
 * Fetches and shows the user's promoting statistics, which are an invite count and two income
 * figures. When the service becomes ready, a POST with the service's user parameters is queued,
 * and the loading dialog appears only if the request was accepted. The response listener fills the
 * three labels when the result is 0 and shows a toast for any other result. A network error shows
 * a timeout toast.
 */
package com.fennelin.locker.fragment.page;

import android.os.Bundle;
import android.text.Html;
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
import com.fennelin.locker.data.ResponsePromotingDetail;

import java.util.Map;

public class PageFragmentPromotingDetail extends BaseChildFragment {
    
    /**
     * These labels are filled only by the response listener.
     */
    private TextView inviteCountText, todayIncomeText, allIncomeText;

    public static PageFragmentPromotingDetail newInstance(Bundle args) {
        PageFragmentPromotingDetail fragment = new PageFragmentPromotingDetail();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_page_promoting_detail, null);
        initViews(rootView);

        return rootView;
    }

    private void initViews(View rootView) {
        inviteCountText = (TextView)rootView.findViewById(R.id.tv_promoting_invite_count);
        todayIncomeText = (TextView)rootView.findViewById(R.id.tv_promoting_today_income);
        allIncomeText = (TextView)rootView.findViewById(R.id.tv_promoting_all_income);
    }

    @Override
    public void onServiceReady() {
        // Each time the service reports ready, the statistics are requested again.
        loadPromotingDetail();
    }

    private void loadPromotingDetail() {
        // The parameters are built by the service and returned unchanged by getParams as the POST
        // body.
        final Map<String, String> params = lockerService.buildUserParams();
        ObjectRequest<ResponsePromotingDetail> request = new ObjectRequest<ResponsePromotingDetail>(Request.Method.POST,
                "https://api.example/promotionAdorIncome.do", ResponsePromotingDetail.class, new Response.Listener<ResponsePromotingDetail>() {
            @Override
            public void onResponse(ResponsePromotingDetail response) {
                hideLoading();
                // The loading dialog is hidden first. If the view is gone by the time the response
                // arrives, the listener stops before touching any label.
                if (!isViewCreated()) {
                    return;
                }

                // A missing response or result shows nothing, not even a toast.
                if (response != null && response.getResult() != null) {
                    // update views
                    int result = response.getResult();
                    if (result == 0) {
                        // The invite count is formatted into unit_friends and rendered as HTML, so
                        // the resource's markup shows around the number.
                        String tip = String.format(getString(R.string.unit_friends), response.getInviteNumber());
                        inviteCountText.setText(Html.fromHtml(tip));
                        todayIncomeText.setText(response.getYesterday());
                        allIncomeText.setText(response.getTotle());
                    } else {
                        showToast(R.string.service_error_try_again_later);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // navigate back
                hideLoading();
                // show toast
                if (isViewCreated()) {
                   // The toast is shown only while the view still exists.
                   showToast(R.string.service_timeout_try_agin_later);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };

        // Loading is shown only when the service accepted the request. Otherwise nothing is
        // displayed.
        if (lockerService.sendRequest(request)) {
            showLoading(R.string.loading, true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
