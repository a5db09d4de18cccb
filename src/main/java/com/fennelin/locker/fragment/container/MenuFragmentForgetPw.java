/*
 * Parent fragment that builds one of two pages by PageType, passing the given args on to each, and
 * starts on PAGE_FORGET_PW_GET_V_CODE when no page is current yet.
 */
package com.fennelin.locker.fragment.container;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennelin.locker.base.BaseChildFragment;
import com.fennelin.locker.base.BaseParentFragment;
import com.fennelin.locker.base.PageType;
import com.fennelin.locker.fragment.page.PageFragmentFrogetPwGetVCode;
import com.fennelin.locker.fragment.page.PageFragmentFrogetPwRest;

public class MenuFragmentForgetPw extends BaseParentFragment{

	/**
	 * Stores the tag under "LevelOneTag"; a null pageType throws here.
	 */
	public static MenuFragmentForgetPw newInstance(PageType pageType) {
		MenuFragmentForgetPw instance = new MenuFragmentForgetPw();
		Bundle args = new Bundle();
		args.putString("LevelOneTag",pageType.tag);
		instance.setArguments(args);
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public BaseChildFragment createPage(PageType pageType, Bundle args) {
		BaseChildFragment childFragment = null;
		// Both listed types receive args; any other type yields null, and a null pageType throws
		// at the switch.
		switch (pageType) {
			case PAGE_FORGET_PW_GET_V_CODE:
				childFragment = PageFragmentFrogetPwGetVCode.newInstance(args);
				break;
			case PAGE_FORGET_PW_REST:
				childFragment = PageFragmentFrogetPwRest.newInstance(args);
				break;
		}

		return childFragment;
	}

	@Override
	protected void setupContent() {
		// An existing current page is kept across calls, so the sequence does not restart at its
		// first page; only a fragment with no page yet opens PAGE_FORGET_PW_GET_V_CODE with null
		// args.
		if (currentPage != null) {
			notifyPageChanged();
		} else {
			showPage(PageType.PAGE_FORGET_PW_GET_V_CODE, null);
		}
	}
}
