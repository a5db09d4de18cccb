/*
 * Parent fragment whose default page is GroupFragmentHome, the three-tab pager, and which can also
 * build four other pages by PageType. The opening entry's tag is kept in its arguments under
 * "LevelOneTag", and setup leaves any page that is already current in place.
 */
package com.fennelin.locker.fragment.container;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennelin.locker.base.BaseChildFragment;
import com.fennelin.locker.base.BaseParentFragment;
import com.fennelin.locker.base.PageType;
import com.fennelin.locker.fragment.page.PageFragmentBuyHistroy;
import com.fennelin.locker.fragment.page.PageFragmentIncomDetails;
import com.fennelin.locker.fragment.page.PageFragmentPromotingDetail;
import com.fennelin.locker.fragment.page.PageFragmentTask;

public class MenuFragmentHome extends BaseParentFragment {

	/**
	 * A null pageType throws when its tag is read.
	 */
	public static MenuFragmentHome newInstance(PageType pageType) {
		MenuFragmentHome instance = new MenuFragmentHome();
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
		switch (pageType) {
			case GROUP_HOME:
				// GroupFragmentHome is built with its constructor, so args is not passed to it;
				// the other four pages get args through newInstance.
				childFragment = new GroupFragmentHome();
				break;
			case PAGE_TASK:
				childFragment = PageFragmentTask.newInstance(args);
				break;
			case PAGE_BUY_HISTORY:
				childFragment = PageFragmentBuyHistroy.newInstance(args);
				break;
			case PAGE_PROMOTIONG_DETAIL:
				childFragment = PageFragmentPromotingDetail.newInstance(args);
				break;
			case PAGE_INCOME_DETAILS:
				childFragment = PageFragmentIncomDetails.newInstance(args);
				break;
		}
		// Types not listed above return null.
		return  childFragment;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	protected void setupContent() {
		// When a page is already current, notifyPageChanged runs and showPage is not called, so
		// that page is not replaced by GROUP_HOME.
		if (currentPage != null) {
			notifyPageChanged();
		} else {
			showPage(PageType.GROUP_HOME, null);
		}
	}

}
