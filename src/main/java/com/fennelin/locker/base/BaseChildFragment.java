/*
 * Base class for the page fragments that BaseParentFragment stacks as children. If the attaching
 * activity implements FragmentHost, that activity becomes host. The fragment then gets
 * LockerService either by pulling it from the host in onStart or by a later setService push. The
 * viewCreated and started flags track the view and start/stop lifecycles. Toasts, keyboard hiding
 * and event tracking are skipped outside the view's lifetime, and onServiceReady fires only while
 * the fragment is started. Loading, page opening and back navigation are forwarded to the host.
 */
package com.fennelin.locker.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.fennelin.locker.ad2.StatManager;
import com.fennelin.locker.service.LockerService;

public abstract class BaseChildFragment extends Fragment implements ServiceListener {

    protected LockerService lockerService;

    /**
     * Stays null when the activity is not a FragmentHost; every host-forwarding helper then
     * silently does nothing.
     */
    protected FragmentHost host;

    /**
     * Set in onCreateView and cleared in onDestroyView; the toast, keyboard and tracking helpers
     * check it so they do not call getActivity without a live view.
     */
    boolean viewCreated;

    /**
     * True between onStart and onStop. setService delivers onServiceReady only while this is set;
     * otherwise the next onStart pulls the service from the host instead.
     */
    boolean started;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof FragmentHost) {
            host = (FragmentHost) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewCreated = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
        if (host != null) {
            // Null means the service is not connected yet and setService will deliver it later.
            lockerService = host.getLockerService();
            if (lockerService != null) {
                onServiceReady();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        started = false;
    }

    @Override
    public void setService(LockerService service) {
        lockerService = service;
        // A service pushed while stopped is stored without a callback. onStart then re-reads it
        // from the host, so onServiceReady runs once the fragment starts.
        if (lockerService != null && started) {
            onServiceReady();
        }
    }

    @Override
    public void unsetService() {
        // Fires no hook; subclasses learn of the loss only by finding lockerService null.
        lockerService = null;
    }

    public void onVisible() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    protected boolean isViewCreated() {
        return viewCreated;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void showLoading(int messageResId, boolean cancelable) {
        if (host != null) {
            host.showLoading(messageResId, cancelable);
        }
    }

    public void hideLoading() {
        if (host != null) {
            host.dismissProgress();
        }
    }


    protected void openPage(PageType pageType, Bundle args) {
        if (host != null) {
            host.openPage(pageType, args);
        }
    }

    protected void showToast(int messageResId) {
        // A zero resource id names no string, so it is dropped instead of being passed to Toast.
        if (isViewCreated() && messageResId != 0) {
            Toast.makeText(getActivity(), messageResId, Toast.LENGTH_LONG).show();
        }

    }

    protected void showToast(String message) {
        if (isViewCreated() && !TextUtils.isEmpty(message)) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 隐藏键盘
     */
    protected void hideKeyboard(final View view) {
        if (isViewCreated()) {
            // getActivity is only reached while the view exists, which keeps the cast to
            // InputMethodManager from running on a detached fragment.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected void navigateBack() {
        // No navigation once detached, since the host may no longer own this fragment.
        if (host != null && !isDetached()) {
            host.navigateBack();
        }
    }

    protected void trackEvent(StatManager.EventType eventType, String label) {
        if (isViewCreated()) {
            // When the view is gone the event is silently dropped rather than recorded.
            StatManager.getInstance().recordEventWithLabel(getActivity(), eventType, label);
        }
    }

    protected void trackEvent(StatManager.EventType eventType) {
        if (isViewCreated()) {
            StatManager.getInstance().recordEvent(getActivity(), eventType);
        }
    }
}
