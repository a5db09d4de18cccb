/*
 * Binds Friend items to rows of a ranked list. Each row shows a 1-based rank, the friend's name
 * and two money amounts built from format strings. The format strings and colors are read from
 * resources once, in the constructor, and reused for every row. getView inflates a row only when
 * it gets no recycled view, caches the row's TextViews in a ViewHolder tag, and then rebinds every
 * field, because a recycled row still shows its last friend's values.
 */
package com.fennelin.locker.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennelin.locker.R;
import com.fennelin.locker.data.Friend;

import java.util.List;

public class FriendAdapter extends ArrayAdapter<Friend> {
    /**
     * Holds the four TextViews found once per inflated row, so binding a recycled row needs no
     * findViewById lookups.
     */
    static class ViewHolder {
        TextView numberView;
        TextView nameView;
        TextView historyMoneyView;
        TextView currentMoneyView;
    }

    /**
     * Layout resource given to the superclass; getView inflates rows from it directly.
     */
    private int layoutResId;
    /**
     * Format strings for the two money columns; getView passes each one a single value.
     */
    private String historyMoneyFormat;
    private String currentMoneyFormat;
    /**
     * Colors for ranks 1 to 3 (positions 0 to 2). rankColor is used for every lower rank.
     */
    private int rankColor1;
    private int rankColor2;
    private int rankColor3;
    private int rankColor;
    private int nameColor;
    private int moneyColor;

    public FriendAdapter(Context context, int resource, List<Friend> objects) {
        super(context, resource, objects);
        layoutResId = resource;
        initResources();
    }

    /**
     * Runs from the constructor, so every field getView reads is set before the first row is
     * bound.
     */
    private void initResources() {
        Resources resources = getContext().getResources();
        historyMoneyFormat = resources.getString(R.string.friend_history_money);
        currentMoneyFormat = resources.getString(R.string.friend_current_money);
        rankColor1 = resources.getColor(R.color.color_friend_number1);
        rankColor2 = resources.getColor(R.color.color_friend_number2);
        rankColor3 = resources.getColor(R.color.color_friend_number3);
        rankColor = resources.getColor(R.color.color_friend_number);
        nameColor = resources.getColor(R.color.color_friend_name);
        moneyColor = resources.getColor(R.color.color_friend_money);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Friend mFriend = getItem(position);
        if (convertView == null) {
            LayoutInflater mLayoutInflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // The root of the layout must be a LinearLayout, or this cast throws
            // ClassCastException.
            convertView = (LinearLayout) mLayoutInflater.inflate(layoutResId, null);
            ViewHolder mHolder = new ViewHolder();
            mHolder.numberView = (TextView) convertView.findViewById(R.id.numberTextView);
            mHolder.nameView = (TextView) convertView.findViewById(R.id.nameTextView);
            mHolder.historyMoneyView = (TextView) convertView.findViewById(R.id.historyMoneyTextView);
            mHolder.currentMoneyView = (TextView) convertView.findViewById(R.id.currentMoneyTextView);
            convertView.setTag(mHolder);
        }
        // Recycled rows reach here with the tag set on the branch above.
        ViewHolder mHolder = (ViewHolder) convertView.getTag();
        // The integer addition happens before the string concatenation, so position 0 shows "1"
        // and position 9 shows "10".
        mHolder.numberView.setText(position + 1 + "");
        // 设置数值颜色
        if (position == 0) {
            mHolder.numberView.setTextColor(rankColor1);
        } else if (position == 1) {
            mHolder.numberView.setTextColor(rankColor2);
        } else if (position == 2) {
            mHolder.numberView.setTextColor(rankColor3);
        } else {
            // Every branch sets a color, because a recycled row keeps its old color. A row first
            // bound at position 0 and reused at position 10 would otherwise stay in rankColor1.
            mHolder.numberView.setTextColor(rankColor);
        }
        mHolder.nameView.setText(mFriend.getName());
        mHolder.nameView.setTextColor(nameColor);
        // getAmount goes into the history format and getLeft into the current format.
        mHolder.historyMoneyView.setText(String.format(historyMoneyFormat, mFriend.getAmount()));
        mHolder.historyMoneyView.setTextColor(moneyColor);
        mHolder.currentMoneyView.setText(String.format(currentMoneyFormat, mFriend.getLeft()));
        mHolder.currentMoneyView.setTextColor(moneyColor);
        return convertView;
    }
}
