/*
 * Drives the home page: a looping banner of focus images fetched from the server, the user's total
 * and remaining money, and the count of unfinished tasks. onCreateView sizes the views and
 * registers a local broadcast receiver. onServiceReady needs lockerService; it fills in the money
 * figures and starts the banner request, and onVisible retries that request until a response has
 * arrived. A successful response builds FocusImagePagerAdapter, which pads the list with copies of
 * the last and first images so the page-change listener can jump silently between the ends. Money
 * broadcasts refresh the figures, and onDestroyView unregisters the receiver.
 */
package com.fennelin.locker.fragment.page;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.additional.ObjectRequest;
import com.fennelin.locker.FocusViewDetailActivity;
import com.fennelin.locker.R;
import com.fennelin.locker.ad2.StatManager.EventType;
import com.fennelin.locker.base.BaseChildFragment;
import com.fennelin.locker.base.PageType;
import com.fennelin.locker.data.FocusImage;
import com.fennelin.locker.data.ResponseFocusImage;
import com.fennelin.locker.data.User;
import com.fennelin.locker.util.Logger;
import com.fennelin.locker.util.Utils;
import com.fennelin.locker.view.CircleFlowIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class PageFragmentHomePage extends BaseChildFragment {

	private ViewPager viewPager;
	private CircleFlowIndicator flowIndicator;
	private ImageLoader imageLoader;
	private ResponseFocusImage focusImageResponse;
	private FocusImagePagerAdapter focusAdapter;
	private int pageWidth;
	private int pageHeight;
	// 加载焦点图片的时候的等待界面
	private View loadingView;
	/**
	 * Stays true until a response arrives from the server, so onVisible keeps retrying. It is set
	 * back to true on a network error or when the service would not send the request. A response
	 * with a non-zero result or no images still clears it.
	 */
	private boolean focusLoadPending = true;
	private User user;
	private TextView historyMoneyView;
	private TextView currentMoneyView;
	private String undoneTaskFormat;
	private TextView undoneTaskCountView;

	/**
	 * Pool of page views removed by the adapter and reused by instantiateItem; with capacity 3,
	 * offer drops a view once three are already waiting.
	 */
	private ArrayBlockingQueue<View> recycledViews;

	Queue<View> viewQueue = new ArrayBlockingQueue<View>(3);

	/**
	 * Guards unregisterMoneyReceiver so the receiver is only unregistered after a matching
	 * register.
	 */
	private boolean receiverRegistered;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View contentView = inflater.inflate(R.layout.fragment_page_home_page, null);
		initViews(contentView);
		recycledViews = new ArrayBlockingQueue<View>(3);
		// Registered here and unregistered in onDestroyView, so money updates are only applied
		// while this view exists.
		registerMoneyReceiver();
		return contentView;
	}

	/**
	 * 创建新的实例
	 */
	public static PageFragmentHomePage newInstance(Bundle data) {
		PageFragmentHomePage homePageFragment = new PageFragmentHomePage();
		homePageFragment.setArguments(data);
		return homePageFragment;
	}

	private void initViews(View contentView) {
		// 中间内容的背景，白色
		View contentBg = contentView.findViewById(R.id.home_content_bg_view);
		// viewpage的父布局，带描边的
		View pagerParent = contentView.findViewById(R.id.viewpage_parent);
		// viewpager
		viewPager = (ViewPager) contentView.findViewById(R.id.viewPager);
		flowIndicator = (CircleFlowIndicator) contentView.findViewById(R.id.circleFlowIndicator);
		loadingView = contentView.findViewById(R.id.page_loading);
		loadingView.findViewById(R.id.message).setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE); // 初始隐藏

		RelativeLayout.LayoutParams contentBgParams = (RelativeLayout.LayoutParams) contentBg.getLayoutParams();
		RelativeLayout.LayoutParams pagerParentParams = (RelativeLayout.LayoutParams) pagerParent.getLayoutParams();

		/* 最终的宽度 = 屏幕宽度 - 中间背景的左右margin - viewpage的左右margin */
		int viewPageWidth = Utils.getScreenWidth(getActivity())
				- (contentBgParams.leftMargin + contentBgParams.rightMargin + pagerParentParams.leftMargin + pagerParentParams.rightMargin);
		// 高度是（渐变图的比例是：482×272(长×高)）
		int height = viewPageWidth * 272 / 482;

		// Kept for the adapter, which gives each new image view exactly this size. The height
		// keeps the 482×272 ratio with integer division, so a 964 px wide pager gets 964 * 272 /
		// 482 = 544 px.
		this.pageWidth = viewPageWidth;
		this.pageHeight = height;

		viewPager.getLayoutParams().height = height;
		// The loading view takes the pager's size so it covers the banner area while images load.
		loadingView.getLayoutParams().width = viewPageWidth;
		loadingView.getLayoutParams().height = height;

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Pager position 0 is the padded copy of the last image, so subtracting one gives
				// the real image index: with three images, pager position 1 shows indicator dot 0.
				flowIndicator.setCurrentPage(position - 1);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// With a single image the list is not padded and there is nothing to wrap.
				if (focusAdapter.getCount() <= 1) {
					return;
				}
				// Jumps only once scrolling has settled, and without animation, so the user sees
				// the same image. With images [A,B,C] the adapter holds [C,A,B,C,A]: resting on
				// position 4 (the copy of A) moves to 1, and resting on position 0 (the copy of C)
				// moves to 3.
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					int position = viewPager.getCurrentItem();
					if (position == focusAdapter.getCount() - 1) {
						viewPager.setCurrentItem(1, false);
					} else if (position == 0) {
						viewPager.setCurrentItem(focusAdapter.getCount() - 2, false);
					}
				}
			}

		});

		historyMoneyView = (TextView) contentView.findViewById(R.id.historyMoneyTV);
		currentMoneyView = (TextView) contentView.findViewById(R.id.currentMoneyTV);
		// Format string that takes the unfinished task count; the formatted result is rendered as
		// HTML.
		undoneTaskFormat = getResources().getString(R.string.home_task_undone_count);
		undoneTaskCountView = (TextView) contentView.findViewById(R.id.undoneTaskCountTV);

		LinearLayout undoneTaskList = (LinearLayout) contentView.findViewById(R.id.undoneTasklist);
		undoneTaskList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks do nothing until onServiceReady or a money broadcast has found a
				// logged-in user.
				if (user != null) {
					openPage(PageType.PAGE_TASK, null);
					trackEvent(EventType.OPEN_TASK_PAGE);
				}
			}
		});

		LinearLayout totalIncomeContainer = (LinearLayout) contentView.findViewById(R.id.total_income_container);
		totalIncomeContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (user != null) {
					openPage(PageType.PAGE_INCOME_DETAILS, null);
				}
			}
		});
	}

	@Override
	public void onServiceReady() {
		// If no user is logged in, the money and task views keep their layout defaults, but the
		// banner is still requested.
		imageLoader = lockerService.getImageLoader();
		user = lockerService.getLoginUser();
		if (user != null) {
			float amount = user.getAmount();
			float left = user.getLeft();
			// Amounts are stored in hundredths, so a stored 1234 is shown as 12.34.
			historyMoneyView.setText(Utils.formatDecimal(amount / 100.0f, 2));
			currentMoneyView.setText(Utils.formatDecimal(left / 100.0f, 2));
			String undoneTaskCountHtml = String.format(undoneTaskFormat, user.getLeftTaskNum() + "");
			undoneTaskCountView.setText(Html.fromHtml(undoneTaskCountHtml));
		}

		loadFocusImages();

	}

	@Override
	public void onVisible() {
		// Before the service is ready or the view exists nothing is loaded here; onServiceReady
		// starts the load instead.
		if (lockerService != null && isViewCreated()) {
			loadFocusImages();
		}
	}

	private void loadFocusImages() {
		// Does nothing once a response has been received, so revisiting the page does not reload
		// the banner.
		if (focusLoadPending) {
			ObjectRequest<ResponseFocusImage> loadFocusImagesRequest = new ObjectRequest<ResponseFocusImage>(Request.Method.POST, "https://api.example/getHomeImage.do", ResponseFocusImage.class,
					new Response.Listener<ResponseFocusImage>() {

						@Override
						public void onResponse(ResponseFocusImage response) {
							// Responses arriving after the view is gone are ignored and leave
							// focusLoadPending unchanged.
							if (isViewCreated()) {
								Logger.debug("PageFragmentHomePage", "load focus image response");
								focusLoadPending = false;
								loadingView.setVisibility(View.GONE);
								// A non-zero result or an empty image list leaves the banner
								// empty. No later request follows, because the flag is already
								// cleared.
								if (response.getResult() != 0 || response.getImage() == null || response.getImage().isEmpty()) {
									return;
								}

								focusImageResponse = response;
								Logger.debug("PageFragmentHomePage", "load focus image size = %d ", focusImageResponse.getImage().size());
								// The adapter reads focusImageResponse in its constructor, so the
								// field must be set first.
								focusAdapter = new FocusImagePagerAdapter();
								viewPager.setAdapter(focusAdapter);
								// With more than one image, position 1 is the first real image,
								// since position 0 holds the padded copy of the last one.
								viewPager.setCurrentItem(1, false);
								flowIndicator.setPageCount(focusImageResponse.getImage().size());
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (isViewCreated()) {
								focusLoadPending = true;
								loadingView.setVisibility(View.GONE);
								Logger.verboseWithThrowable("PageFragmentHomePage", error, "load focus image fail");
							}
						}
					});
			// The loading view is shown only if the service accepted the request; otherwise the
			// flag stays set so the next onVisible tries again.
			if (lockerService.sendRequest(loadFocusImagesRequest)) {
				if (loadingView != null) {
					loadingView.setVisibility(View.VISIBLE);
				}
			} else {
				focusLoadPending = true;
			}
		}

	}

	// 设置为循环轮播模式，需要多加首尾两个元素
	private class FocusImagePagerAdapter extends PagerAdapter {

		LayoutInflater inflater = getActivity().getLayoutInflater();
		List<FocusImage> images;
		/**
		 * Holds the holder of the view bound most recently; instantiateItem reassigns it from the
		 * view's tag on every call.
		 */
		ViewHolder holder;

		public FocusImagePagerAdapter() {
			List<FocusImage> data = focusImageResponse.getImage();
			// One image is used as is. Two or more get the last image prepended and the first
			// appended, so [A,B] becomes [B,A,B,A].
			if (data.size() == 1) {
				images = data;
			} else {
				images = new ArrayList<FocusImage>();
				images.add(data.get(data.size() - 1));
				images.addAll(data);
				images.add(data.get(0));
			}
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Returning POSITION_NONE for every page makes notifyDataSetChanged destroy and re-create
		 * all pages.
		 */
		@Override
		public int getItemPosition(Object object) {
			// 修改了getCount()的返回值后，必须重写该方法避免不重载视图
			return getCount() > 0 ? POSITION_NONE : super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Reuses a pooled view when one is waiting. Only a newly inflated view is sized to the
			// pager, given the error image and tagged with its holder.
			View contentView = recycledViews.poll();
			if (contentView == null) {
				holder = new ViewHolder();
				contentView = inflater.inflate(R.layout.focus_image_item, null);
				holder.imageView = (NetworkImageView) contentView.findViewById(R.id.focus_item);
				holder.imageView.getLayoutParams().width = pageWidth;
				holder.imageView.getLayoutParams().height = pageHeight;
				holder.imageView.setErrorImageResId(R.drawable.focus_default_bg);

				contentView.setTag(holder);
			}

			holder = (ViewHolder) contentView.getTag();
			final FocusImage value = images.get(position);

			// The listener is replaced on every bind, so a recycled view opens the link of the
			// image it now shows.
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = value.getUrl();
					// 如果有跳转链接的话，就跳，没有的话就不处理
					if (!TextUtils.isEmpty(url)) {
						Intent intent = new Intent(getActivity(), FocusViewDetailActivity.class);
						intent.putExtra("detail_url", url);
						startActivity(intent);
					}
				}
			});
			// Loads through the ImageLoader taken from the service; a failed load shows
			// focus_default_bg.
			holder.imageView.setImageUrl(value.getImageUrl(), imageLoader);
			container.addView(contentView);
			return contentView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			recycledViews.offer((View) object); // 加入缓存池
		}

		class ViewHolder {
			NetworkImageView imageView;
		}

	}

	private void registerMoneyReceiver() {
		// The same action string is checked again in onReceive.
		IntentFilter filter = new IntentFilter("fennelin.action.update.local.user.money");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(moneyReceiver, filter);
		receiverRegistered = true;
	}

	private void unregisterMoneyReceiver() {
		if (receiverRegistered) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(moneyReceiver);
			receiverRegistered = false;
		}
	}

	private BroadcastReceiver moneyReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if ("fennelin.action.update.local.user.money".equals(action)) {
				// Broadcasts that arrive before the service is ready or after the view is gone are
				// ignored. Otherwise the figures are reread from the logged-in user, as in
				// onServiceReady.
				if (lockerService != null && isViewCreated()) {
					user = lockerService.getLoginUser();
					if (user != null) {
						float amount = user.getAmount();
						float left = user.getLeft();
						historyMoneyView.setText(Utils.formatDecimal(amount / 100.0f, 2));
						currentMoneyView.setText(Utils.formatDecimal(left / 100.0f, 2));
						String undoneTaskCountHtml = String.format(undoneTaskFormat, user.getLeftTaskNum() + "");
						undoneTaskCountView.setText(Html.fromHtml(undoneTaskCountHtml));
					}
				}

			}

		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onCreateView, so a re-created view registers again.
		unregisterMoneyReceiver();
	}
}
