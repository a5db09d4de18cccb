/*
 * Parent fragment with one page type, PAGE_SYSTEM_SETTING, which is shown when no page is current;
 * the opening tag goes into its arguments under "LevelOneTag".
 */
package com.fennelin.locker.fragment.container;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennelin.locker.base.BaseChildFragment;
import com.fennelin.locker.base.BaseParentFragment;
import com.fennelin.locker.base.PageType;
import com.fennelin.locker.fragment.page.PageFragmentSystemSetting;

public class MenuFragmentSystemSetting extends BaseParentFragment{

	/**
	 * Throws if pageType is null, since its tag is read.
	 */
	public static MenuFragmentSystemSetting newInstance(PageType pageType) {
		MenuFragmentSystemSetting instance = new MenuFragmentSystemSetting();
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
		// args is passed on to the page; other types yield null.
		switch (pageType) {
			case PAGE_SYSTEM_SETTING:
				childFragment = PageFragmentSystemSetting.newInstance(args);
				break;
		}
		return childFragment;
	}

	@Override
	protected void setupContent() {
		// A page that is already current is kept, and only notifyPageChanged is called.
		if (currentPage != null) {
			notifyPageChanged();
		} else {
			showPage(PageType.PAGE_SYSTEM_SETTING, null);
		}
	}
}
