/*
 * Parent fragment with a single page type, PAGE_INVITE_FRIENDS, which it opens when no page is
 * current yet. Like the other menu parents, it stores the opening tag in its arguments under
 * "LevelOneTag".
 */
package com.fennelin.locker.fragment.container;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennelin.locker.base.BaseChildFragment;
import com.fennelin.locker.base.BaseParentFragment;
import com.fennelin.locker.base.PageType;
import com.fennelin.locker.fragment.page.PageFragmentInviteFriends;

/**
 * 邀请好友 父页面
 */
public class MenuFragmentInviteFriends extends BaseParentFragment {

    /**
     * levelOneFragment is a PageType, not a fragment, and it must be non-null because its tag is
     * read.
     */
    public static MenuFragmentInviteFriends newInstance(PageType levelOneFragment) {
        MenuFragmentInviteFriends instance = new MenuFragmentInviteFriends();
        Bundle args = new Bundle();
        args.putString("LevelOneTag", levelOneFragment.tag);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public BaseChildFragment createPage(PageType pageType, Bundle args) {
        BaseChildFragment childFragment = null;
        // args reach the page through newInstance; any other type returns null.
        switch (pageType) {
            case PAGE_INVITE_FRIENDS:
                childFragment = PageFragmentInviteFriends.newInstance(args);
                break;
        }

        return childFragment;
    }


    @Override
    protected void setupContent() {
        // An existing current page is kept and notifyPageChanged is called; only a fragment with
        // no current page opens the invite page with null args.
        if (currentPage != null) {
            notifyPageChanged();
        } else {
            showPage(PageType.PAGE_INVITE_FRIENDS, null);
        }

    }
}
