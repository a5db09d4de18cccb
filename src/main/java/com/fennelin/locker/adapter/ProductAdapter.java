/*
 * Shows Product rows with a logo loaded over the network, a name, a description and a buy button.
 * Tapping buy opens BrowseActivity on the product's link in a new task, or on a fixed URL when the
 * link is empty, and then records a stat event labelled with the product name. The Context must be
 * a LockerService, because getView casts it to get the ImageLoader.
 */
package com.fennelin.locker.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.fennelin.locker.BrowseActivity;
import com.fennelin.locker.R;
import com.fennelin.locker.ad2.StatManager;
import com.fennelin.locker.data.Product;
import com.fennelin.locker.service.LockerService;

import java.util.List;

/**
 * Rows are read from the list kept in products, not through getItem.
 */
public class ProductAdapter extends ArrayAdapter<Product> {
    class ViewHolder {
        NetworkImageView imageView;
        TextView nameView;
        TextView descView;
        ImageView buyView;
    }

    private int layoutResId;
    private List<Product> products;
    /**
     * The constructor accepts any Context, but getView casts it to LockerService, so any other
     * type fails only when the first row is bound.
     */
    private Context context;

    public ProductAdapter(Context context, int resource, List<Product> objects) {
        super(context, resource, objects);
        layoutResId = resource;
        products = objects;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // final so the click listener created below can capture this row's product.
        final Product product = products.get(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutResId, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.imageView = (NetworkImageView) convertView.findViewById(R.id.productLogoImageView);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.productName);
            viewHolder.descView = (TextView) convertView.findViewById(R.id.productDesc);
            viewHolder.buyView = (ImageView) convertView.findViewById(R.id.buyImageView);
            convertView.setTag(viewHolder);
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        // Set on every bind; NetworkImageView shows this image until the one from the URL has
        // loaded.
        viewHolder.imageView.setDefaultImageResId(R.drawable.ic_launcher);
        // The ImageLoader comes from the service that the context is cast to.
        viewHolder.imageView.setImageUrl(product.getImg(), ((LockerService)context).getImageLoader());
        viewHolder.nameView.setText(product.getName());
        viewHolder.descView.setText(product.getDesc());

        // Each bind replaces the listener, so a recycled row opens the link of the product now
        // shown, not the product it showed before.
        viewHolder.buyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BrowseActivity.class);
                // Boolean extras passed to BrowseActivity along with the url extra.
                intent.putExtra("noShowShare", true);
                // 指定显示的link
                if (!TextUtils.isEmpty(product.getLink())) {
                    intent.putExtra("url", product.getLink());
                } else {
                    // Used when the link is null or has length zero, since TextUtils.isEmpty is
                    // true for both.
                    intent.putExtra("url", "http://www.home.example");
                }
                // Needed because the context may be a service rather than an Activity; starting an
                // activity from such a context without this flag throws.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("toolGone", true);
                context.startActivity(intent);
                // Recorded after the page is launched, labelled with the product name.
                StatManager.getInstance().recordEventWithLabel(context, StatManager.EventType.OPEN_BUY_PAGE,
                        product.getName());
            }
        });
        return convertView;
    }
}
