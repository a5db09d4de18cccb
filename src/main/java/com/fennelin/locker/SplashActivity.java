/*
 * Starts the locker service, then either walks a new app version through a swipeable guide or
 * shows a fading start screen while the login state settles. On the start path two conditions must
 * both hold before leaving: the fade has ended (animationFinished) and no login work is
 * outstanding (requestPending false). navigateIfReady checks both and is called after each event,
 * so whichever comes last moves on, and needLogin then picks the login screen over home. The login
 * state arrives from the bound service in onServiceReady or from a local broadcast, and a state of
 * 2 from the service triggers a user-info request whose callbacks set the flags.
 */
package com.fennelin.locker;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.additional.ObjectRequest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennelin.locker.base.BaseActivity;
import com.fennelin.locker.ad2.SettingsStore;
import com.fennelin.locker.ad2.StatManager;
import com.fennelin.locker.data.ResponseUser;
import com.fennelin.locker.data.User;
import com.fennelin.locker.util.Logger;
import com.fennelin.locker.util.Utils;
import com.fennelin.locker.service.LockerService;
import com.fennelin.locker.view.CircleFlowIndicator;
import com.fennelin.locker.view.ExtViewPager;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends BaseActivity {
    private AlphaAnimation splashAnimation;

    /**
     * Only one of the two stubs is inflated; a non-null startStub marks the start-screen path, and
     * finish and onKeyDown test it to know the login receiver was registered.
     */
    private ViewStub guideStub;

    private ViewStub startStub;

    private ExtViewPager guidePager;

    private Button startButton;

    private CircleFlowIndicator flowIndicator;

    /**
     * File names listed under the guide asset folder; their order sets the page order, and the
     * count sets the number of pages and indicator dots.
     */
    private String[] guideImages;

    /**
     * Compared with the version stored in SettingsStore; for example stored 5 and current 6 sends
     * this launch to the guide.
     */
    private int currentVersion;

    private boolean animationFinished;

    /**
     * True while the login state is 0 or a user-info request is in flight, which holds navigation
     * back even after the fade ends.
     */
    private boolean requestPending;
    /**
     * Starts false, so navigation goes home unless a login state or failed request sets it.
     */
    boolean needLogin;

    boolean stopped;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extra records this class's simple name as the caller that started the service.
        Intent mServiceIntent = new Intent(this, LockerService.class);
        mServiceIntent.putExtra("startFrom", getClass().getSimpleName());
        startService(mServiceIntent);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        currentVersion = Utils.getVersionCode(this);

        if (SettingsStore.getInstance(this).getAppVersion() != currentVersion) {
            guideStub = (ViewStub) findViewById(R.id.vs_guide);
            guideStub.inflate();
            initGuidePager();
        } else {
            startStub = (ViewStub) findViewById(R.id.vs_start);
            startStub.inflate();

            // The receiver is registered only on the start path; the guide path leaves through its
            // button or swipe instead of the login flags.
            IntentFilter intentFilter = new IntentFilter(
                    "com.fennelin.action.login");
            LocalBroadcastManager.getInstance(this).registerReceiver(
                    loginReceiver, intentFilter);
            Utils.noOp();
            startSplashAnimation();
        }
    }

    /**
     * Maps broadcast states like onServiceReady does, except that 2 here clears needLogin directly
     * without fetching user info; an unlisted state changes no flag but still tries to navigate.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra("loginState", -1);
            switch (state) {
                case -1:
                    needLogin = true;
                    requestPending = false;
                    break;
                case 0:
                    requestPending = true;
                    break;
                case 1:
                    needLogin = true;
                    requestPending = false;
                    break;
                case 2:
                    needLogin = false;
                    requestPending = false;
                    break;
            }
            navigateIfReady();
        }
    };


    /**
     * Wires up the guide pager and its start button.
     */
    private void initGuidePager() {
        guidePager = (ExtViewPager) findViewById(R.id.vp_guide_page_container);
        startButton = (Button) findViewById(R.id.btn_start);
        flowIndicator = (CircleFlowIndicator) findViewById(R.id.circleFlowIndicator);
        // Storing the current version first means the guide is skipped on the next launch; state 2
        // from the service goes home, and a service not yet bound goes to login.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsStore.getInstance(getApplicationContext()).setAppVersion(Utils.getVersionCode(getApplicationContext()));
                if (lockerService != null && lockerService.getLoginState() == 2) {
                    goToHome();
                } else {
                    goToLogin();
                }
            }
        });

        AssetManager assetManager = getResources().getAssets();
        try {
            guideImages = assetManager.list("guide");
        } catch (IOException e) {
            e.printStackTrace();
        }
        guidePager.setAdapter(new GuidePagerAdapter(getSupportFragmentManager()));
        // One dot per guide image, so the dot count and adapter count stay equal.
        flowIndicator.setPageCount(guideImages.length);
        guidePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The start button shows only on the last page; with four images that is position
                // 3.
                if (position == guideImages.length - 1) {
                    startButton.setVisibility(View.VISIBLE);
                } else {
                    startButton.setVisibility(View.INVISIBLE);
                }
                flowIndicator.setCurrentPage(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Does the same as the start button, so a change to one belongs in the other.
        guidePager.setSwipeListener(new ExtViewPager.OnSwipeListener() {
            @Override
            public void onSwipe() {
                SettingsStore.getInstance(getApplicationContext()).setAppVersion(Utils.getVersionCode(getApplicationContext()));
                if (lockerService != null && lockerService.getLoginState() == 2) {
                    goToHome();
                } else {
                    goToLogin();
                }
            }
        });
    }

    /**
     * Runs the 3-second fade from 0.3 to full opacity.
     */
    private void startSplashAnimation() {
        View contentView = findViewById(R.id.splash_activity_content);
        // Fill-after keeps the content at full opacity once the fade stops, instead of snapping
        // back to 0.3.
        splashAnimation = new AlphaAnimation(0.3f, 1f);
        splashAnimation.setDuration(3000);
        splashAnimation.setFillAfter(true);
        splashAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Setting the flag before calling navigateIfReady lets navigation proceed now if
                // the login work has already settled.
                animationFinished = true;
                navigateIfReady();
            }
        });
        contentView.startAnimation(splashAnimation);
    }

    @Override
    protected void onServiceReady() {
        // New apps are scanned on both paths, but the login state is handled only on the start
        // path.
        lockerService.scanNewApps();
        if (startStub != null) {
            switch (lockerService.getLoginState()) {
                case -1:
                    requestPending = false;
                    needLogin = true;
                    break;
                case 0:
                    requestPending = true;
                    break;
                case 1:
                    needLogin = true;
                    requestPending = false;
                    break;
                case 2:
                    // Returns without navigating, since the request callbacks set the flags and
                    // call navigateIfReady themselves.
                    requestUserInfo();
                    return;
            }
            // An unlisted state leaves the flags as they were and still checks whether navigation
            // can proceed.
            navigateIfReady();
        }
    }

    // Leaves the splash once the animation has ended and no login request is pending.
    private void navigateIfReady() {
        if (animationFinished && !requestPending) {
            if (needLogin) {
                goToLogin();
            } else {
                goToHome();
            }
        }
    }

    /**
     * Posts the service's user parameters and, on any response, goes home: a null result or a
     * nonzero result code still clears needLogin, and only result 0 stores the returned user. On a
     * network error it goes home only if the service still holds a logged-in user. If the service
     * refuses to send the request, it goes home at once.
     */
    private void requestUserInfo() {
        Logger.debug("SplashActivity", "start get user info");
        final HashMap<String, String> params = lockerService.buildUserParams();
        ObjectRequest<ResponseUser> objectRequest = new ObjectRequest<ResponseUser>(Request.Method.POST,
                "https://lockscreen.example/getUserInfo.do", ResponseUser.class,
                new Response.Listener<ResponseUser>() {
                    @Override
                    public void onResponse(ResponseUser response) {
                        // A reply arriving after the screen is finishing is dropped, so no second
                        // screen is started.
                        if (isFinishing()) {
                            return;
                        }
                        if (response == null || response.getResult() == null) {
                            StatManager.getInstance().recordEventWithLabel(SplashActivity.this,
                                    StatManager.EventType.GET_USER_INFO,
                                    "\u670d\u52a1\u5668\u9519\u8bef");
                        } else {
                            int result = response.getResult();
                            Logger.debug("SplashActivity", "get user info response ok");
                            if (result == 0) {
                                StatManager.getInstance().recordEventWithLabel(SplashActivity.this,
                                        StatManager.EventType.GET_USER_INFO,
                                        "\u6210\u529f");
                                User user = response.getUser();
                                if (user != null && lockerService != null) {
                                    // The returned user takes the service's login id before it is
                                    // saved, so the stored record keeps the id of the account that
                                    // made the request.
                                    user.setUserId(lockerService.getLoginUserId());
                                    lockerService.updateUser(user);
                                }
                            }
                        }
                        requestPending = false;
                        needLogin = false;
                        navigateIfReady();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isFinishing()) {
                    return;
                }
                Logger.error("SplashActivity", "get user info response error", error);
                StatManager.getInstance().recordEventWithLabel(SplashActivity.this,
                        StatManager.EventType.GET_USER_INFO,
                        "\u8bf7\u6c42\u670d\u52a1\u5668\u5931\u8d25");
                requestPending = false;
                // Falls back to whatever user the service already has: present means home, absent
                // means login.
                if (lockerService.getLoginUser() != null) {
                    needLogin = false;
                } else {
                    needLogin = true;
                }
                navigateIfReady();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        objectRequest.setRetryPolicy(new DefaultRetryPolicy());

        // requestPending is set only after a successful send, so navigation stays held until one
        // of the callbacks clears it.
        boolean sendOk = lockerService.sendRequest(objectRequest);
        if (sendOk) {
            requestPending = true;
        } else {
            requestPending = false;
            needLogin = false;
            navigateIfReady();
        }
    }

    private void goToLogin() {
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        // initPage is 1 when an account is already stored and 2 otherwise, telling the login
        // screen which page to open first.
        if (SettingsStore.getInstance(SplashActivity.this).getUserAccount() != null) {
            intent.putExtra("initPage", 1);
        } else {
            intent.putExtra("initPage", 2);
        }
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.sns_push_right_in, R.anim.sns_push_left_out);
    }

    private void goToHome() {
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void finish() {
        // The receiver is unregistered whenever a start-path screen finishes, whether through
        // navigation or the back key.
        super.finish();
        if (startStub != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // Back closes the splash directly and consumes the key, so the superclass never sees it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (startStub != null) {
                LocalBroadcastManager.getInstance(SplashActivity.this).unregisterReceiver(loginReceiver);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, msg);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onStop() {
        stopped = true;
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
    }

    /**
     * Shows one guide image; the asset name travels in the fragment arguments so it is restored
     * when the fragment is recreated.
     */
    public static class GuideFragment extends Fragment {
        private String uri;

        public static GuideFragment newInstance(String uri) {
            GuideFragment fragment = new GuideFragment();
            Bundle args = new Bundle();
            args.putString("uri", uri);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle arguments = getArguments();
            if (arguments != null) {
                uri = arguments.getString("uri");
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflating with a null root means the container's layout params are not applied to
            // the page's root view.
            View contentView = inflater.inflate(R.layout.fragment_guide_page, null);
            ImageView imageView = (ImageView) contentView.findViewById(R.id.iv_guide_pic);
            imageView.setImageBitmap(loadBitmap("guide/" + uri));
            return contentView;
        }

        /**
         * Returns null when the asset cannot be opened or decoded, leaving the image view empty.
         */
        private Bitmap loadBitmap(String assetUri) {
            Bitmap bitmap = null;
            try {
                InputStream in = getResources().getAssets().open(assetUri);
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }
    }

    /**
     * Creates one GuideFragment per asset name; FragmentPagerAdapter calls getItem only for pages
     * it has not created before.
     */
    private class GuidePagerAdapter extends FragmentPagerAdapter {

        public GuidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return GuideFragment.newInstance(guideImages[position]);
        }

        @Override
        public int getCount() {
            return guideImages.length;
        }
    }

}
