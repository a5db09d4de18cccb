/*
 * Hosts three child pages in a ViewPager and keeps it in step with a row of three radio tabs.
 * onCreateView finds the views, builds the page list and sets the adapter, then checks the first
 * tab. Swiping checks the matching tab and calls onVisible on the shown page, and checking a tab
 * moves the pager. The fragments list is shared by the adapter, both listeners and the service
 * hand-off methods, and its index order must match the tab order: 0 home, 1 shop, 2 friends.
 */
package com.fennelin.locker.fragment.container;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fennelin.locker.R;
import com.fennelin.locker.ad2.StatManager;
import com.fennelin.locker.base.BaseChildFragment;
import com.fennelin.locker.fragment.page.PageFragmentFriends;
import com.fennelin.locker.fragment.page.PageFragmentHomePage;
import com.fennelin.locker.fragment.page.PageFragmentShop;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面多页面群组
 */
public class GroupFragmentHome extends BaseChildFragment {
	private ViewPager viewPager;
	private RadioGroup tabGroup;

	private RadioButton homeTab;
	private RadioButton shopTab;
	private RadioButton friendsTab;

	/**
	 * Filled in onCreateView and later replaced slot by slot in the adapter's instantiateItem, so
	 * it holds the fragments actually attached.
	 */
	public List<BaseChildFragment> fragments;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View contentView = inflater.inflate(R.layout.fragment_group_home, null);
		initViews(contentView);
		// The list must exist before the adapter is set, because getCount and getItem read it.
		initFragments();
		viewPager.setAdapter(new HomePageAdpater(getChildFragmentManager()));
		// 默认选中 首页
		tabGroup.check(R.id.home_page_top_tab_homepage);
		return contentView;
	}

	private void initFragments() {
		fragments = new ArrayList<BaseChildFragment>();
		fragments.add(PageFragmentHomePage.newInstance(null));
		fragments.add(PageFragmentShop.newInstance(null));
		fragments.add(PageFragmentFriends.newInstance(null));
	}

	private void initViews(View view) {
		viewPager = (ViewPager) view.findViewById(R.id.home_page_container);
		// With a limit of 2 and only three pages, every page stays created whichever one is shown.
		viewPager.setOffscreenPageLimit(2); // 屏幕外保留的页面数

		tabGroup = (RadioGroup) view.findViewById(R.id.home_page_btn_top_tab_group);
		homeTab = (RadioButton) view.findViewById(R.id.home_page_top_tab_homepage);
		shopTab = (RadioButton) view.findViewById(R.id.home_page_top_tab_shop);
		friendsTab = (RadioButton) view.findViewById(R.id.home_page_top_tab_friends);

		// 对pager页面切换监听
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void  onPageSelected(int position) {
				// Checking a radio button that is already checked fires no change, so the tab
				// listener does not move the pager back from here; position 1 also records a DAU
				// event each time the shop page is selected.
				if (position == 0) {
					homeTab.setChecked(true);
				} else if (position == 1) {
					shopTab.setChecked(true);
					// 商城页面统计
					StatManager.getInstance().recordEvent(getActivity(), StatManager.EventType.DAU);
				} else if (position == 2) {
					friendsTab.setChecked(true);
				}
				// Pager positions equal list indices because getItem reads this same list.
				fragments.get(position).onVisible();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// 对RadioGroup选中进行监听
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.home_page_top_tab_homepage) {
					// The guard skips setCurrentItem when the pager is already on that page, which
					// is the case when this check came from onPageSelected.
					if (viewPager.getCurrentItem() != 0) {
						viewPager.setCurrentItem(0);
					}
				} else if (checkedId == R.id.home_page_top_tab_shop) {
					if (viewPager.getCurrentItem() != 1) {
						viewPager.setCurrentItem(1);
					}
				} else if (checkedId == R.id.home_page_top_tab_friends) {
					if (viewPager.getCurrentItem() != 2) {
						viewPager.setCurrentItem(2);
					}
				}
			}
		});
	}

	@Override
	public void onServiceReady() {
		// Passes the base class's lockerService to each page; this needs onCreateView to have
		// built the list first.
		for(BaseChildFragment fragment : fragments){
			fragment.setService(lockerService);
		}
	}

	@Override
	public  void unsetService(){
		for(BaseChildFragment fragment : fragments){
			fragment.unsetService();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	public class HomePageAdpater extends FragmentPagerAdapter {

		public HomePageAdpater(FragmentManager fm) {
			super(fm);
		}

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as gone on notifyDataSetChanged and
            // instantiate them all again.
            return  FragmentPagerAdapter.POSITION_NONE;
        }

        @Override
		public Fragment getItem(int i) {
			return fragments.get(i);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A page the child fragment manager still holds is reused instead of getItem's, so the
			// list is kept on the pages really shown.
			Object page = super.instantiateItem(container, position);
			fragments.set(position, (BaseChildFragment) page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}
	}

}
