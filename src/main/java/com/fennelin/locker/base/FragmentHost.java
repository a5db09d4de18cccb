/*
 * Contract a hosting activity implements so base fragments can reach the bound LockerService and
 * register one service listener at a time. It also lets them show or dismiss progress and navigate
 * between PageType pages.
 */
package com.fennelin.locker.base;

import android.os.Bundle;

import com.fennelin.locker.service.LockerService;

public interface FragmentHost {
    void showLoading(int messageResId, boolean cancelable);

    void navigateBack();

    void onPageChanged(PageType page);

    void switchPage(PageType pageType, Bundle args);

    void registerListener(ServiceListener l);

    void openPage(PageType pageType, Bundle args);

    void unregisterListener();

    LockerService getLockerService();

    void dismissProgress();
}
