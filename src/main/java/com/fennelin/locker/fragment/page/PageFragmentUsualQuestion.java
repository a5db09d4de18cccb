/*
 * A child page that shows the usual questions and answers in one text view, rendered from an
 * HTML-formatted string resource.
 */
package com.fennelin.locker.fragment.page;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennelin.locker.R;
import com.fennelin.locker.base.BaseChildFragment;

/**
 * 常见问题及解答。
 */
@SuppressWarnings("deprecation")
public class PageFragmentUsualQuestion extends BaseChildFragment {

	/**
	 * Arguments are stored as given; this page does not read them.
	 */
	public static PageFragmentUsualQuestion newInstance(Bundle data) {
		PageFragmentUsualQuestion fragment = new PageFragmentUsualQuestion();
		fragment.setArguments(data);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated without a parent, so the root's layout attributes from the XML are not applied
		// against the container.
		View contentView = inflater.inflate(R.layout.fragment_page_usual_question, null);
		TextView questions = (TextView) contentView.findViewById(R.id.tv_usual_questions);
		// Html.fromHtml turns the markup in the string into styled text.
		questions.setText(Html.fromHtml(getString(R.string.usual_questions)));
		return contentView;
	}

	@Override
	public void onServiceReady() {
	}
}
