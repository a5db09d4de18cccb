/*
 * Lets a logged-in user type feedback and post it to the server. The send button runs
 * submitFeedback, which rejects blank text and builds a POST from the cached login response plus
 * the typed content. It shows a loading indicator only if the service accepts the request. Both
 * response listeners hide that indicator first and touch the UI only while the view still exists.
 * A zero result records a FEED_BACK stat event and returns to the home menu page. The view fields
 * are assigned in onCreateView, so submitFeedback and onStop depend on the view having been
 * created.
 */
package com.fennelin.locker.fragment.page;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.additional.ObjectRequest;
import com.fennelin.locker.R;
import com.fennelin.locker.ad2.StatManager;
import com.fennelin.locker.base.BaseChildFragment;
import com.fennelin.locker.base.PageType;
import com.fennelin.locker.data.ResponseFeedback;
import com.fennelin.locker.data.ResponseLogin;
import com.fennelin.locker.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class PageFragmentFeedBack extends BaseChildFragment {
    private EditText feedbackContent;

    private Button sendButton;

    /**
     * Stores the bundle as fragment arguments rather than in fields, so the arguments survive when
     * the framework recreates the fragment through its no-arg constructor.
     */
    public static PageFragmentFeedBack newInstance(Bundle data) {
        PageFragmentFeedBack fragment = new PageFragmentFeedBack();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null parent, so no layout params come from the container; the framework
        // attaches the returned view itself.
        View contentView = inflater.inflate(R.layout.fragment_page_feedback, null);
        feedbackContent = (EditText) contentView.findViewById(R.id.feedbackContentId);
        sendButton = (Button) contentView.findViewById(R.id.sendBtnId);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });

        return contentView;
    }

    /**
     * The emptiness test uses trimmed text, so "   " shows feedback_empty. A non-blank message is
     * sent with its surrounding whitespace kept, because the content param re-reads the field
     * untrimmed.
     */
    private void submitFeedback() {
        String content = feedbackContent.getText().toString();
        if (TextUtils.isEmpty(content.trim())) {
            String message = getActivity().getResources().getString(R.string.feedback_empty);
            showToast(message);
        } else {
            final Map<String, String> params = new HashMap<String, String>();
            // The request identifies the sender by the userId and tokenId taken from the service's
            // cached login response, not from anything on this page.
            ResponseLogin loginInfo = lockerService.getLoginResponse();
            params.put("userId", loginInfo.getUser().getUserId());
            params.put("tokenId", loginInfo.getTokenId());
            params.put("content", feedbackContent.getText().toString());
            // The anonymous subclass overrides getParams to hand Volley the captured final map,
            // which becomes the POST form body.
            ObjectRequest<ResponseFeedback> registerRequest =
                    new ObjectRequest<ResponseFeedback>(
                            Request.Method.POST,
                            "https://app-server.example/feedback.do",
                            ResponseFeedback.class,
                            new Response.Listener<ResponseFeedback>() {
                                @Override
                                public void onResponse(ResponseFeedback resp) {
                                    // Loading is hidden before the isViewCreated check, so the
                                    // indicator is dismissed even if the view was torn down while
                                    // the request was pending.
                                    hideLoading();
                                    if (isViewCreated()) {
                                        if (resp != null) {
                                            // Only result 0 counts as success; any other code, or
                                            // a null body, shows the same send-error toast.
                                            if (resp.getResult() == 0) {
                                                trackEvent(StatManager.EventType.FEED_BACK);
                                                showToast((R.string.feedback_send_ok));
                                                // When host is null the stat event and success toast
                                                // still happen, but the page does not navigate away.
                                                if(host != null){
                                                    host.openPage(PageType.MENU_HOME, null);
                                                }
                                            } else {
                                                showToast(R.string.feedback_send_error);
                                            }
                                        } else {
                                            showToast(R.string.feedback_send_error);
                                        }
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    hideLoading();
                                    if (isViewCreated()) {
                                        showToast(R.string.feedback_send_error);
                                    }
                                    // Logged whether or not the view still exists, so failures are
                                    // recorded even after the page is gone.
                                    Logger.verboseWithThrowable("PageFragmentFeedBack",
                                            error, "feedback");
                                }
                            }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            return params;
                        }
                    };

            // A false return means nothing was queued, so no loading indicator is shown that no
            // listener would ever hide.
            if (lockerService.sendRequest(registerRequest)) {
                // requestSuccess
                showLoading(R.string.submitting, true);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onServiceReady() {
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the soft keyboard attached to the feedback field whenever the fragment stops.
        hideKeyboard(feedbackContent);
    }
}
