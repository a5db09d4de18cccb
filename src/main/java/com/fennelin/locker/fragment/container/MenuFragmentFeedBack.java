/*
 * Parent fragment whose only page is PAGE_FEEDBACK; it records the opening entry's tag in its
 * arguments and opens that page when no page is current yet.
 */
package com.fennelin.locker.fragment.container;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennelin.locker.base.BaseChildFragment;
import com.fennelin.locker.base.BaseParentFragment;
import com.fennelin.locker.base.PageType;
import com.fennelin.locker.fragment.page.PageFragmentFeedBack;

/**
 * 反馈父页面
 */
public class MenuFragmentFeedBack extends BaseParentFragment {

	/**
	 * pageType must not be null, since its tag is read and stored under "LevelOneTag".
	 */
	public static MenuFragmentFeedBack newInstance(PageType pageType) {
		MenuFragmentFeedBack instance = new MenuFragmentFeedBack();
		Bundle args = new Bundle();
		args.putString("LevelOneTag",pageType.tag);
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
		// Any type other than PAGE_FEEDBACK leaves childFragment null, and a null pageType throws
		// here.
		switch (pageType) {
			case PAGE_FEEDBACK:
				childFragment = PageFragmentFeedBack.newInstance(args);
			break ;
		}
		return  childFragment;
	}

	@Override
	protected void setupContent() {
		// If a page is already current it is kept and notifyPageChanged is called, instead of
		// opening the feedback page again with null args.
		if (currentPage != null) {
			notifyPageChanged();
		} else {
			showPage(PageType.PAGE_FEEDBACK, null);
		}
	}


}
