/*
 * Loads the user's task list once the service is ready and shows it. The request carries the
 * userId and tokenId from the stored login response. On result 0 it fills the list and reveals a
 * header that shows the response's continuous count through a formatted HTML string. A new request
 * is sent only while no tasks are held, and the success path updates views only while the view
 * exists.
 */
package com.fennelin.locker.fragment.page;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.additional.ObjectRequest;
import com.fennelin.locker.R;
import com.fennelin.locker.adapter.TaskAdapter;
import com.fennelin.locker.base.BaseChildFragment;
import com.fennelin.locker.data.ResponseLogin;
import com.fennelin.locker.data.ResponseTask;
import com.fennelin.locker.data.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PageFragmentTask extends BaseChildFragment {

    private ListView taskList;
    private View zoneTop;
    private TextView topInfo;
    private ArrayList<Task> tasks;

    public static PageFragmentTask newInstance(Bundle data) {
        PageFragmentTask fragment = new PageFragmentTask();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View contentView = inflater.inflate(R.layout.fragment_page_task, null);
        bindViews(contentView);
        return contentView;
    }

    private void bindViews(View contentView) {
        taskList = (ListView) contentView.findViewById(R.id.taskListView);
        topInfo = (TextView) contentView.findViewById(R.id.tv_top_info);
        zoneTop = contentView.findViewById(R.id.zone_top);
        // INVISIBLE keeps the header's layout space while it stays hidden until the first
        // successful response.
        zoneTop.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onServiceReady() {
        if (tasks == null || tasks.isEmpty()) {

            final Map<String, String> params = new HashMap<String, String>();
            // Requires a login response that includes a user, because both are dereferenced here
            // without checks.
            ResponseLogin loginInfo = lockerService.getLoginResponse();
            params.put("userId", loginInfo.getUser().getUserId());
            params.put("tokenId", loginInfo.getTokenId());

            ObjectRequest<ResponseTask> taskRequest = new ObjectRequest<ResponseTask>(
                    Request.Method.POST,
                    "https://api.example/getUserTasks.do", ResponseTask.class,
                    new Response.Listener<ResponseTask>() {

                        @Override
                        public void onResponse(ResponseTask response) {
                            if (isViewCreated()) {
                                hideLoading();
                                // A missing response or result shows an error toast. A non-zero
                                // result only hides the loading indicator.
                                if (response == null || response.getResult() == null) {
                                    showToast(R.string.fetch_task_list_error);
                                } else {
                                    if (response.getResult() == 0) {
                                        tasks = response.getTasks();
                                        if (tasks != null && !tasks.isEmpty()) {
                                            TaskAdapter taskListAdapter = new TaskAdapter(
                                                    getActivity(),
                                                    R.layout.home_task_row, tasks);
                                            taskList.setAdapter(taskListAdapter);
                                        }
                                        // The header is shown on result 0 even when the list is
                                        // null or empty, and the adapter is then left unset.
                                        zoneTop.setVisibility(View.VISIBLE);
                                        // The string resource is a format pattern filled with
                                        // getContinuous(), and Html.fromHtml renders its markup in
                                        // the TextView.
                                        String undoneTaskCountHtml = String.format(
                                                getString(R.string.task_list_name),
                                                response.getContinuous());
                                        topInfo.setText(Html.fromHtml(undoneTaskCountHtml));
                                    }
                                }
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Unlike the success path, this callback does not check isViewCreated() before
                    // hiding the loading indicator and showing the toast.
                    hideLoading();
                    showToast(R.string.fetch_task_list_error);
                }
            }) {

                @Override
                protected Map<String, String> getParams()
                        throws AuthFailureError {
                    return params;
                }
            };
            // The loading indicator appears only if the request was accepted for sending.
            if (lockerService.sendRequest(taskRequest)) {
                showLoading(R.string.loading, true);
            }
        }
    }
}
