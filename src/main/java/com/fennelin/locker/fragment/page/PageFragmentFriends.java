/*
 * Shows the logged-in user's invite code and friend list, fetching the list from the server.
 * onServiceReady fills the invite-code view from the login user and triggers the first load.
 * onVisible calls loadFriends again whenever the service and view exist. The needsLoad flag gates
 * every request: it is cleared once any response arrives while the view exists, and set back to
 * true when sending or the request fails, so only those cases retry. The invite button opens the
 * invite-friends page through host.
 */
package com.fennelin.locker.fragment.page;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.additional.ObjectRequest;
import com.fennelin.locker.R;
import com.fennelin.locker.adapter.FriendAdapter;
import com.fennelin.locker.base.BaseChildFragment;
import com.fennelin.locker.base.PageType;
import com.fennelin.locker.data.Friend;
import com.fennelin.locker.data.ResponseFriends;
import com.fennelin.locker.data.User;
import com.fennelin.locker.util.Logger;

import java.util.List;
import java.util.Map;

public class PageFragmentFriends extends BaseChildFragment {
    private View loadingView;
    private View noFriendsView;
    private ListView friendListView;
    private Button inviteButton;

    private TextView inviteCodeView;

    /**
     * Holds the list from the last successful response with at least one entry; the adapter is
     * built directly on it.
     */
    private List<Friend> friends;

    /**
     * Starts true so the first loadFriends call sends a request; see loadFriends for when it
     * flips.
     */
    private boolean needsLoad = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View contentView = inflater.inflate(R.layout.fragment_page_home_friends, null);
        initViews(contentView);
        return contentView;
    }

    public static PageFragmentFriends newInstance(Bundle data) {
        PageFragmentFriends rootPageFragment = new PageFragmentFriends();
        rootPageFragment.setArguments(data);
        return rootPageFragment;
    }

    /**
     * Only a non-null response with result 0 changes the UI. A null or nonzero response leaves
     * both the list and the empty-state view as they were, so on first load both stay hidden.
     */
    private void showFriends(ResponseFriends response) {
        if (response != null && response.getResult() == 0) {
            List<Friend> data = response.getFriends();
            // A null or zero-length list shows the no-friends zone instead of the list.
            if (data == null || data.size() == 0) {
                noFriendsView.setVisibility(View.VISIBLE);
                friendListView.setVisibility(View.GONE);
            } else {
                noFriendsView.setVisibility(View.GONE);
                friendListView.setVisibility(View.VISIBLE);
                friends = response.getFriends();
                // A new adapter is created on every successful load rather than updating the
                // existing one.
                FriendAdapter friendListAdapter = new FriendAdapter(getActivity(), R.layout.home_friend_row,
                        friends);
                friendListView.setAdapter(friendListAdapter);
            }
        }

    }

    private void logFriendsError(VolleyError error) {
        Logger.verboseWithThrowable("PageFragmentFriends",
                error, "request frients error");
    }

    private void initViews(View contentView) {
        friendListView = (ListView) contentView.findViewById(R.id.friendListView);
        inviteButton = (Button) contentView.findViewById(R.id.inviteFriend);
        loadingView = contentView.findViewById(R.id.page_loading);
        noFriendsView = contentView.findViewById(R.id.zone_no_frientd);

        inviteCodeView = (TextView) contentView.findViewById(R.id.tv_my_invite_code);

        // Starting state: no empty-state zone, and the loading view INVISIBLE, which keeps its
        // layout space, unlike GONE.
        noFriendsView.setVisibility(View.GONE);
        loadingView.setVisibility(View.INVISIBLE);

        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.openPage(PageType.MENU_INVITE_FRIENDS, null);
            }
        });

    }

    @Override
    public void onVisible() {
        // Both checks are needed because loadFriends dereferences lockerService and the loading
        // view; onServiceReady covers the case where the service arrives later.
        if (lockerService != null) {
            if (isViewCreated()) {
                loadFriends();
            }
        }
    }


    @Override
    public void onServiceReady() {
        User mUser = lockerService.getLoginUser();
        // set invite code
        if (mUser != null) {
            String inviteCode = mUser.getInvitationCode();
            if (!TextUtils.isEmpty(inviteCode)) {
                // my_invite_code is a format string that receives the code; its output is parsed
                // as HTML, so markup in the string resource is rendered.
                String htmlStr = String.format(getString(R.string.my_invite_code), mUser.getInvitationCode());
                inviteCodeView.setText(Html.fromHtml(htmlStr));
                inviteCodeView.setVisibility(View.VISIBLE);
            } else {
                inviteCodeView.setVisibility(View.GONE);
            }
        } else {
            inviteCodeView.setVisibility(View.GONE);
        }
        // Triggers the first fetch; later loads come through onVisible and do nothing while
        // needsLoad is false.
        loadFriends();

    }


    private void loadFriends() {
        if (needsLoad) {
            Class<ResponseFriends> entityClazz = ResponseFriends.class;

            // Params come from the service's buildUserParams; the map is final so getParams can
            // return it.
            final Map<String, String> params = lockerService.buildUserParams();

            ObjectRequest<ResponseFriends> request = new ObjectRequest<ResponseFriends>(
                    Request.Method.POST, "https://app-server.example/getFriendsInfo.do",
                    entityClazz, new Response.Listener<ResponseFriends>() {
                @Override
                public void onResponse(ResponseFriends response) {
                    if (isViewCreated()) {
                        // Any delivered response clears the flag, including a null or nonzero
                        // result, so subsequent onVisible calls send nothing.
                        needsLoad = false;
                        loadingView.setVisibility(View.INVISIBLE);
                        showFriends(response);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (isViewCreated()) {
                        needsLoad = true;
                        // On failure the flag is set again so the next onVisible retries; the
                        // loading view is set to GONE here but INVISIBLE on success.
                        loadingView.setVisibility(View.GONE);
                        logFriendsError(error);
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return params;
                }
            };

            // The loading view is shown only if the request was queued. If the service rejects it,
            // the flag stays true so a later call tries again.
            if (lockerService.sendRequest(request)) {
                // requestSuccess
                if (loadingView != null)
                    loadingView.setVisibility(View.VISIBLE);
            } else {
                // requestFailed
                needsLoad = true;
            }
        }
    }

    @Override
    public void unsetService() {
        super.unsetService();
    }
}
