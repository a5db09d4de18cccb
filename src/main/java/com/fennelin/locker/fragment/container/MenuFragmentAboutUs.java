package com.fennelin.locker.fragment.container;

import android.os.Bundle;

import com.fennelin.locker.base.BaseChildFragment;
import com.fennelin.locker.base.BaseParentFragment;
import com.fennelin.locker.base.PageType;
import com.fennelin.locker.fragment.page.PageFragmentAboutUs;

public class MenuFragmentAboutUs extends BaseParentFragment {

	public static MenuFragmentAboutUs newInstance(PageType pageType) {
		MenuFragmentAboutUs instance = new MenuFragmentAboutUs();
		Bundle args = new Bundle();
		args.putString("LevelOneTag", pageType.tag);
		instance.setArguments(args);
		return instance;
	}

	@Override
	public BaseChildFragment createPage(PageType pageType, Bundle args) {
		return pageType == PageType.PAGE_ABOUT_US ? PageFragmentAboutUs.newInstance(args) : null;
	}

	@Override
	protected void setupContent() {
		if (currentPage != null) {
			notifyPageChanged();
		} else {
			showPage(PageType.PAGE_ABOUT_US, null);
		}
	}
}
