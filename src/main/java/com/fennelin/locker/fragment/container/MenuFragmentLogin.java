/*
 * Parent fragment that holds only the PAGE_lOGIN page, opening it when nothing is current yet and
 * keeping the opening tag in its arguments.
 */
package com.fennelin.locker.fragment.container;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennelin.locker.base.BaseChildFragment;
import com.fennelin.locker.base.BaseParentFragment;
import com.fennelin.locker.base.PageType;
import com.fennelin.locker.fragment.page.PageFragmentLogin;

/**
 * 登录父页面
 */
public class MenuFragmentLogin extends BaseParentFragment {

    /**
     * pageType must be non-null; its tag is stored under "LevelOneTag".
     */
    public static MenuFragmentLogin newInstance(PageType pageType) {
        MenuFragmentLogin instance = new MenuFragmentLogin();
        Bundle args = new Bundle();
        args.putString("LevelOneTag", pageType.tag);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void setupContent() {
        // A current page survives a second setup: notifyPageChanged is called rather than building
        // a new login page.
        if (currentPage != null) {
            notifyPageChanged();
        } else {
            showPage(PageType.PAGE_lOGIN, null);
        }

    }

    @Override
    public BaseChildFragment createPage(PageType pageType, Bundle args) {
        BaseChildFragment childFragment = null;
        switch (pageType) {
            case PAGE_lOGIN:
                // PageFragmentLogin is built with its constructor, so args is dropped; other types
                // return null.
                childFragment = new PageFragmentLogin();
                break;
        }
        return childFragment;
    }
}
