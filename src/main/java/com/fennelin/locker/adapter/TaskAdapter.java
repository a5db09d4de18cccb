/*
 * Lists Task items, showing each one's name, its reward and its status. The reward is the task
 * value divided by 100, formatted to two decimals and followed by 元. The status text and color are
 * set for status 0 (done) or 1 (undone). Because it extends BaseAdapter directly, getCount,
 * getItem and getItemId are implemented here over the list passed in.
 */
package com.fennelin.locker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennelin.locker.R;
import com.fennelin.locker.data.Task;
import com.fennelin.locker.util.Utils;

import java.util.List;

public class TaskAdapter extends BaseAdapter {
    class ViewHolder {
        TextView nameView;
        TextView rewardView;
        TextView statusView;
    }

    /**
     * Layout inflated for each new row in getView.
     */
    private int layoutResId;
    private List<Task> tasks; // 任务集合
    private Context context;

    public TaskAdapter(Context context, int resource, List<Task> objects) {
        layoutResId = resource;
        tasks = objects;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only fresh rows are inflated; recycled rows already carry a ViewHolder tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutResId, null);
            ViewHolder holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.taskNameTextView);
            holder.rewardView = (TextView) convertView.findViewById(R.id.rewardTextView);
            holder.statusView = (TextView) convertView.findViewById(R.id.statusTextView);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        Task task = tasks.get(position);
        holder.nameView.setText(task.getName());
        // The division by 100f is done in float and the result is widened to double for
        // formatting, so a value of 150 becomes 1.5 before being formatted to two decimals and
        // given the 元 suffix.
        holder.rewardView.setText(Utils.formatDecimal((double) (task.getValue() / 100f), 2) + "元");
        // Only statuses 0 and 1 are handled; any other value leaves the status view as the
        // recycled row last set it.
        if (task.getStatus() == 0) {
            holder.statusView.setTextColor(context.getResources().getColor(R.color.color_task_status_done));
            holder.statusView.setText(R.string.task_done);
        } else if (1 == task.getStatus()) {
            holder.statusView.setTextColor(context.getResources().getColor(R.color.color_task_status_undone));
            holder.statusView.setText(R.string.task_undone);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty; getItem and getView index the list without this check.
        return tasks == null ? 0 : tasks.size();
    }

    @Override
    public Object getItem(int position) {
        return tasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change when items are inserted or removed.
        return position;
    }
}
