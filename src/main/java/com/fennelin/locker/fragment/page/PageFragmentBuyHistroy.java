/*
 * Purchase history page. onServiceReady posts the user id and token to the shopping history
 * endpoint. A loading indicator is shown only when the request is queued, and both callbacks hide
 * it. A successful, non-empty reply fills the list through RecordAdapter. An empty one shows the
 * empty view. A non-zero result changes nothing, and a network error shows a toast. The close
 * button navigates back.
 */
package com.fennelin.locker.fragment.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.additional.ObjectRequest;
import com.fennelin.locker.R;
import com.fennelin.locker.base.BaseChildFragment;
import com.fennelin.locker.data.ResposeShopRecord;
import com.fennelin.locker.data.ShopRecord;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 购买历史.
 */
public class PageFragmentBuyHistroy extends BaseChildFragment {

	public static PageFragmentBuyHistroy newInstance(Bundle data) {
		PageFragmentBuyHistroy fragment = new PageFragmentBuyHistroy();
		fragment.setArguments(data);
		return fragment;
	}
	
	private ListView historyList;
	private View emptyView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View contentView = inflater.inflate(R.layout.fragment_page_buy_history, null);
		initViews(contentView);
		
		return contentView;
	}
	
	private void initViews(View contentView) {
		historyList = (ListView)contentView.findViewById(R.id.buy_history_lv);
		emptyView = contentView.findViewById(R.id.zone_no_history);
		// Kept hidden until a successful reply shows the list to be empty.
		emptyView.setVisibility(View.GONE);
		contentView.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigateBack();
			}
		});
	}

	@Override
	public void onServiceReady() {
		// Final so that the anonymous request subclass can return this map from getParams; the map
		// supplies the POST form fields.
		final Map<String, String> params = new HashMap<String, String>();
		params.put("userId", lockerService.getLoginUserId());
		params.put("tokenId", lockerService.getTokenId());

		ObjectRequest<ResposeShopRecord> shopRecordRequest = new ObjectRequest<ResposeShopRecord>(Request.Method.POST,
				"https://api.lockapp.example/eshop/shoppingHistory.do", ResposeShopRecord.class, new Response.Listener<ResposeShopRecord>() {

					@Override
					public void onResponse(ResposeShopRecord response) {
						// The indicator is hidden before the view check, so it is cleared even
						// when the page's view is gone.
						hideLoading();
						if (!isViewCreated()) {
							return;
						}
						// A null reply or a non-zero result leaves the screen unchanged and shows
						// no toast, unlike a network error.
						if (response != null && response.getResult() == 0) {
							List<ShopRecord> data = response.getExchange();
							if (data != null && !data.isEmpty()) {
								emptyView.setVisibility(View.GONE);
								historyList.setVisibility(View.VISIBLE);
								RecordAdapter adapter = new RecordAdapter(data);
								historyList.setAdapter(adapter);
							} else {
								emptyView.setVisibility(View.VISIBLE);
								historyList.setVisibility(View.GONE);
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoading();
						if (isViewCreated()) {
							showToast(R.string.service_error_try_again_later);
						}
					}
				}) {

					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						return params;
					}
				 };
		// When sendRequest returns false, no loading indicator is shown.
		if (lockerService.sendRequest(shopRecordRequest)) {
			showLoading(R.string.loading, true);
		}
	}

	/**
	 * Caches one row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		NetworkImageView icon;
		TextView time;
		TextView title;
		TextView status;
	}

	private class RecordAdapter extends BaseAdapter {
		/**
		 * Taken from the activity when the adapter is built, so the adapter must be created while
		 * the fragment is attached; onResponse creates it only after the isViewCreated check.
		 */
		private LayoutInflater inflater = PageFragmentBuyHistroy.this.getActivity().getLayoutInflater();
		private List<ShopRecord> records;

		public RecordAdapter(List<ShopRecord> list) {
			records = list;
		}

		@Override
		public int getCount() {
			// A null list gives zero rows.
			return records == null ? 0 : records.size();
		}

		@Override
		public Object getItem(int position) {
			// There is no item or id lookup; getView reads rows straight from records by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Only a new row builds its holder and stores it in the tag. The lookup below reads
			// the tag for both new and recycled rows.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.fragment_page_buy_history_item, null);
				holder.icon = (NetworkImageView) convertView.findViewById(R.id.iv_buy_history_icon);
				holder.title = (TextView) convertView.findViewById(R.id.tv_buy_histroy_title);
				holder.time = (TextView) convertView.findViewById(R.id.tv_buy_history_time);
				holder.status = (TextView) convertView.findViewById(R.id.tv_buy_history_statu);
				convertView.setTag(holder);
			}

			holder = (ViewHolder) convertView.getTag();
			ShopRecord record = records.get(position);
			// Loads the image URL through the service's ImageLoader; a recycled row is given the
			// new record's URL.
			holder.icon.setImageUrl(record.getImg(), lockerService.getImageLoader());
			holder.time.setText(record.getDealtime());
			holder.title.setText(record.getName());
			holder.status.setText(record.getStatus());

			return convertView;
		}
	}
}
