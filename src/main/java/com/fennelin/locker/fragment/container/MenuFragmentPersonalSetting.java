/*
 * Parent fragment for five pages chosen by PageType, starting on PAGE_PERSONAL_INFO_SETTING. It
 * records the opening entry's tag in its arguments, passes args to every page it builds, and
 * leaves an already current page in place when setup runs again.
 */
package com.fennelin.locker.fragment.container;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennelin.locker.base.BaseChildFragment;
import com.fennelin.locker.base.BaseParentFragment;
import com.fennelin.locker.base.PageType;
import com.fennelin.locker.fragment.page.PageFragmentPersonalInfoEdit;
import com.fennelin.locker.fragment.page.PageFragmentPersonalInfoSetting;
import com.fennelin.locker.fragment.page.PageFragmentPromotingDetail;
import com.fennelin.locker.fragment.page.PageFragmentPromotingEdit;
import com.fennelin.locker.fragment.page.PageFragmentResetPhoneNumStep2;

public class MenuFragmentPersonalSetting extends BaseParentFragment {

	/**
	 * A null pageType throws when its tag is read.
	 */
	public static MenuFragmentPersonalSetting newInstance(PageType pageType) {
		MenuFragmentPersonalSetting instance = new MenuFragmentPersonalSetting();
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
	public BaseChildFragment createPage(PageType pageType, Bundle args) {
		BaseChildFragment childFragment = null;
		// PAGE_PERSONAL_PROMOTIONG_DETAIL builds the same PageFragmentPromotingDetail class that
		// MenuFragmentHome builds for PAGE_PROMOTIONG_DETAIL, so that page can appear under either
		// parent; types not listed return null, and a null pageType throws at the switch.
		switch (pageType) {
			case PAGE_PERSONAL_INFO_SETTING:
				childFragment = PageFragmentPersonalInfoSetting.newInstance(args);
				break;
            case PAGE_PERSONAL_EDIT:
                childFragment = PageFragmentPersonalInfoEdit.newInstance(args);
                break;
            case PAGE_PERSONAL_RESET_PHONE_NUM:
                childFragment = PageFragmentResetPhoneNumStep2.newInstance(args);
                break;
            case PAGE_PERSONAL_PROMOTIONG_EDIT:
                childFragment = PageFragmentPromotingEdit.newInstance(args);
                break;
            case PAGE_PERSONAL_PROMOTIONG_DETAIL:
                childFragment = PageFragmentPromotingDetail.newInstance(args);
                break;
		}
		return childFragment;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
    protected void setupContent() {
        // With a current page set, notifyPageChanged is called and PAGE_PERSONAL_INFO_SETTING is
        // not opened again.
        if (currentPage != null) {
            notifyPageChanged();
        } else {
            showPage(PageType.PAGE_PERSONAL_INFO_SETTING, null);
        }

    }
}
