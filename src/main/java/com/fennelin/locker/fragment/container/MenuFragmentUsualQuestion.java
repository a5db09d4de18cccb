/*
 * Shows the usual-questions page as the one child of a parent container. newInstance stores the
 * tag of the given page type under "LevelOneTag" in the arguments. setupContent either re-notifies
 * the page already shown or asks the base class to show PAGE_USUAL_QUESTIONS. That request goes
 * through createPage, which builds a child only for that type.
 */
package com.fennelin.locker.fragment.container;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennelin.locker.base.BaseChildFragment;
import com.fennelin.locker.base.BaseParentFragment;
import com.fennelin.locker.base.PageType;
import com.fennelin.locker.fragment.page.PageFragmentUsualQuestion;

public class MenuFragmentUsualQuestion extends BaseParentFragment {

	public static MenuFragmentUsualQuestion newInstance(
			PageType levelOneFragment) {
		MenuFragmentUsualQuestion fragment = new MenuFragmentUsualQuestion();
		Bundle bundle = new Bundle();
		bundle.putString("LevelOneTag", levelOneFragment.tag);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public BaseChildFragment createPage(PageType type, Bundle data) {
		BaseChildFragment fragment = null;
		// Any page type other than PAGE_USUAL_QUESTIONS returns null here.
		switch (type) {
		case PAGE_USUAL_QUESTIONS:
			fragment = PageFragmentUsualQuestion.newInstance(data);
			break;
		default:
			break;
		}
		return fragment;
	}

	@Override
	protected void setupContent() {
		// currentPage comes from the base class; when it is already set, only a change notice is
		// sent, so no second questions page is created.
		if (currentPage != null) {
			notifyPageChanged();
		} else {
			showPage(PageType.PAGE_USUAL_QUESTIONS, null);
		}
	}
}
