/*
 * Shows a product list fetched from the server and opens a tapped product's link in
 * BrowseActivity. A separate icon opens the buy-history page. Both onServiceReady and onVisible
 * call loadProducts, which sends a request only when no products are held, so once a non-empty
 * list arrives later visits reuse it. Response callbacks touch views only while isViewCreated() is
 * true.
 */
package com.fennelin.locker.fragment.page;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.AuthFailureError;
import com.android.volley.toolbox.additional.ObjectRequest;
import com.fennelin.locker.BrowseActivity;
import com.fennelin.locker.R;
import com.fennelin.locker.ad2.StatManager;
import com.fennelin.locker.adapter.ProductAdapter;
import com.fennelin.locker.base.BaseChildFragment;
import com.fennelin.locker.base.PageType;
import com.fennelin.locker.data.Product;
import com.fennelin.locker.data.ResponseShop;

import java.util.List;
import java.util.Map;

public class PageFragmentShop extends BaseChildFragment {

    private ImageView buyHistoryIcon;
    private ListView productList;
    private View loadingView;
    /**
     * This is the last list returned with result 0, or null before then. The click handler indexes
     * it by row position, which matches because the adapter is built from the same list.
     */
    private List<Product> products;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View contentView = inflater.inflate(R.layout.fragment_page_home_shop, null);
        bindViews(contentView);
        return contentView;
    }

    public static PageFragmentShop newInstance(Bundle data) {
        PageFragmentShop fragment = new PageFragmentShop();
        fragment.setArguments(data);
        return fragment;
    }

    private void bindViews(View contentView) {
        productList = (ListView) contentView.findViewById(R.id.productListView);
        buyHistoryIcon = (ImageView) contentView.findViewById(R.id.buyhistory);
        loadingView = contentView.findViewById(R.id.page_loading);
        loadingView.setVisibility(View.GONE);

        productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Product product = products.get(position);
                Intent intent = new Intent(getActivity(), BrowseActivity.class);
                intent.putExtra("noShowShare", true);
                // A product without a link opens a fixed default address instead.
                if (!TextUtils.isEmpty(product.getLink())) {
                    intent.putExtra("url", product.getLink());
                } else {
                    intent.putExtra("url", "http://www.vendor.example");
                }
                // The flag is needed when the activity is started from a context that is not an
                // activity task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("toolGone", true);
                getActivity().startActivity(intent);
                trackEvent(StatManager.EventType.OPEN_BUY_PAGE, product.getName());
            }
        });

        buyHistoryIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openPage(PageType.PAGE_BUY_HISTORY, null);
                trackEvent(StatManager.EventType.OPEN_BUY_HISTORY_PAGE);
            }
        });
    }

    /**
     * Reloads only when both the service and the view exist, because loadProducts uses
     * lockerService and the views without checking them.
     */
    @Override
    public void onVisible() {
        if (lockerService != null && isViewCreated()) {
            loadProducts();
        }
    }

    @Override
    public void onServiceReady() {
        // Calls loadProducts directly and relies on lockerService being set when this callback
        // runs.
        loadProducts();
    }

    private void loadProducts() {
        if (products == null || products.isEmpty()) {
            Class<ResponseShop> responseClass = ResponseShop.class;
            final Map<String, String> params = lockerService.buildUserParams();
            ObjectRequest<ResponseShop> shopRequest = new ObjectRequest<ResponseShop>(
                    Request.Method.POST,
                    "https://api.example/eshop/getEshopInfo.do",
                    responseClass, new Response.Listener<ResponseShop>() {

                @Override
                public void onResponse(ResponseShop response) {
                    if (isViewCreated()) {
                        loadingView.setVisibility(View.GONE);
                        if (response != null) {
                            Integer res = response.getResult();
                            // Only result 0 replaces the list. If the server returns a null or
                            // empty list, products is left empty, so the next visit requests
                            // again. Other results hide the spinner and show nothing.
                            if (res != null && res == 0) {
                                products = response.getItems();
                                if (products != null && !products.isEmpty()) {
                                    ProductAdapter productListAdapter = new ProductAdapter(
                                            lockerService, R.layout.shop_product_row, products);
                                    productList.setAdapter(productListAdapter);
                                }
                            }
                        }
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (isViewCreated()) {
                        loadingView.setVisibility(View.GONE);
                        showToast(R.string.service_timeout_try_agin_later);
                    }
                }
            }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return params;
                }
            };
            // The spinner appears only if the request was accepted, and both callbacks hide it
            // again.
            if (lockerService.sendRequest(shopRequest)) {
                if (loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
