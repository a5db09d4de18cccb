/*
 * Shows a web page in a WebView with a loading dialog on top, and offers an apply button whose
 * state comes from the promoting_state intent extra. The dialog is shown right after loadUrl and
 * closed from the WebViewClient's onPageFinished, both through the one loadingDialog field.
 * Pressing the enabled button returns result code 512 to the caller and closes the screen, and
 * finishing also ends the process in onDestroy.
 */
package com.fennelin.locker;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.fennelin.locker.fragment.page.NetProcessDialog;
import com.fennelin.locker.util.Utils;

public class PromotingViewActivity extends ActionBarActivity {
    private WebView webView;
    private Button applyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotiong_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.actionbar_title_promoting);

        initViews();
    }

    @SuppressLint("NewApi")
    private void initViews() {
        webView = (WebView) findViewById(R.id.wv_description);
        applyButton = (Button) findViewById(R.id.btn_apply);
        // Over-scroll mode is set only when the version check passes, which is why this method
        // suppresses the NewApi lint warning.
        if (Utils.isGingerbreadOrLater()) {
            webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        }

        // Only onPageFinished adds behavior; the other two overrides just defer to the superclass.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissProgress();
            }
        });
        webView.loadUrl("http://lockscreen.example/promotionIntr.jsp");
        // Page callbacks arrive later on the main thread, so showing the dialog after the load
        // call still happens before onPageFinished dismisses it.
        showLoading(R.string.loading, true);

        // A missing extra gives -1; for example 0 or 1 enables the button, while -1 or 2 leaves it
        // disabled with the greyed background and no click listener.
        int state = getIntent().getIntExtra("promoting_state", -1);
        if (state != -1 && state != 2) {
            applyButton.setEnabled(true);
            applyButton.setBackgroundResource(R.drawable.selector_locker_button_do);
            applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(512);
                    finish();
                }
            });
        } else {
            applyButton.setEnabled(false);
            applyButton.setBackgroundResource(R.drawable.custom_corner_bg_un_enable);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation closes the screen, and the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    NetProcessDialog loadingDialog;

    /**
     * Reuses one dialog; cancelable is updated on every call, but the message is set only when the
     * dialog is not already showing, so a second call while visible keeps the first message.
     */
    public void showLoading(int msgResId, boolean cancelable) {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new NetProcessDialog(this,
                    R.style.AlertDialog_transparent);
        }
        loadingDialog.setCancelable(cancelable);
        if (!loadingDialog.isShowing()) {
            loadingDialog.setMessage(msgResId);
            loadingDialog.show();
        }
    }

    public void dismissProgress() {
        // The field is kept after dismissing, so a later showLoading reuses the same dialog
        // instead of building a new one.
        if (!isFinishing() && loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is stopped and destroyed before its reference is cleared; any exception
        // during teardown is swallowed so the exit step below still runs.
        try {
            if (webView != null) {
                webView.stopLoading();
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
        } catch (Exception e) {
        }
        // Closing this screen ends the whole process, so any other activity or service in the
        // same process stops with it; a configuration change only recreates the screen.
        if (isFinishing()) {
            System.exit(0);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations closes the screen with no transition.
        overridePendingTransition(0, 0);
    }
}
