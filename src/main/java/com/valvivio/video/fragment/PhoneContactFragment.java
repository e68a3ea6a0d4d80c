/*
 * Lists the server's matches for the phone's contacts, 20 per page, after the contacts have been
 * uploaded once. loadData reads the contacts on a background thread and posts them with the device
 * id. Only a successful upload sets mIsContactUploaded; after that, refreshes and load-mores go
 * straight to loadFriends. loadFriends fetches one page from the offset in mNextPageIndex, fills
 * the shared adapter and reports the row count to the base list's refresh handling.
 */
package com.valvivio.video.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.miteto.roadmonitor.R;
import com.valvivio.video.adapter.PhoneContactFriendAdapter;
import com.valvivio.video.base.BaseListFragment;
import com.valvivio.video.bean.UserArray;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.net.MyRequestCallBack;
import com.valvivio.video.net.NetworkUtil;
import com.valvivio.video.utils.ContactsUtil;
import com.valvivio.video.utils.SingleToast;
import com.valvivio.video.utils.Utils;

import org.json.JSONObject;

/**
 * Friends from the phone's contacts: the contacts are uploaded once with the device id, then the
 * server's matches (registered, to invite, followed) are listed 20 a page. Following and inviting
 * are done in PhoneContactFriendAdapter.
 */
public class PhoneContactFragment extends BaseListFragment {

    private PhoneContactFriendAdapter mAdapter;
    /**
     * Set only after the upload succeeds. While it is false, every loadData reads and uploads the
     * contacts again.
     */
    private boolean mIsContactUploaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_phone_contact, container, false);
        mAdapter = new PhoneContactFriendAdapter(getActivity());
        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.contact_lv);
        mPullToRefreshListView.setAdapter(mAdapter);
        // The first page is requested as soon as the list exists, as a refresh (isLoadMore false).
        loadData(false);
        return view;
    }

    @Override
    protected void loadData(final boolean isLoadMore) {
        super.loadData(isLoadMore);
        if (mIsContactUploaded) {
            loadFriends(isLoadMore);
            return;
        }
        new AsyncTask<Object, Integer, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Object... params) {
                // Reading the contacts runs off the main thread; onPostExecute then runs back on
                // it.
                return ContactsUtil.getInstance(getActivity()).getUploadContactsJson();
            }

            @Override
            protected void onPostExecute(JSONObject contactJson) {
                // The fragment can be detached by the time the contacts are read, and with no
                // activity there is nothing to upload for or show.
                if (getActivity() == null) {
                    return;
                }
                // With no contacts JSON the upload is skipped but the list is still loaded. The
                // flag stays false, so the next loadData tries the contacts again.
                if (contactJson == null) {
                    loadFriends(isLoadMore);
                    return;
                }
                ApiHelper.getInstance(getActivity()).uploadPhoneContact(contactJson, Utils.getDeviceId(getActivity()),
                        new MyRequestCallBack<String>() {
                            @Override
                            public void onSuccess(String result) {
                                mIsContactUploaded = true;
                                loadFriends(isLoadMore);
                            }

                            // A server error is toasted and ends the refresh with 0 rows. A failed
                            // request instead gets the shared network toast and the base class's
                            // onRequestFailed.
                            @Override
                            public void onError(String errorInfo) {
                                super.onError(errorInfo);
                                SingleToast.show(getActivity(), errorInfo);
                                onRefreshComplete(0);
                            }

                            @Override
                            public void onFailure(String msg) {
                                NetworkUtil.handleRequestFailed(msg);
                                onRequestFailed(msg);
                            }
                        });
            }
        }.execute();
    }

    private void loadFriends(final boolean isLoadMore) {
        // A load-more continues from the server's next index; anything else starts at 0. Example:
        // after a page whose next was 20, a load-more asks for start 20, count 20, while a
        // pull-to-refresh asks for start 0 whatever mNextPageIndex holds. A next of 0 or less also
        // restarts at 0.
        int start = isLoadMore && mNextPageIndex > 0 ? mNextPageIndex : 0;
        ApiHelper.getInstance(getActivity()).getPhoneContactFriend(start, 20, Utils.getDeviceId(getActivity()),
                new MyRequestCallBack<UserArray>() {
                    @Override
                    public void onSuccess(UserArray result) {
                        if (result != null && getActivity() != null) {
                            // Only a refresh resets the adapter before setData; a load-more leaves
                            // what is already there.
                            if (!isLoadMore) {
                                mAdapter.reset();
                            }
                            mAdapter.setData(result.getUsers());
                            mNextPageIndex = result.getNext();
                        }
                        // Runs even when result is null or the fragment is detached, so the
                        // refresh always ends. A null result counts as 0 rows.
                        onRefreshComplete(result == null ? 0 : result.getCount());
                    }

                    @Override
                    public void onError(String errorInfo) {
                        super.onError(errorInfo);
                        SingleToast.show(getActivity(), errorInfo);
                        onRefreshComplete(0);
                    }

                    @Override
                    public void onFailure(String msg) {
                        NetworkUtil.handleRequestFailed(msg);
                        onRequestFailed(msg);
                    }
                });
    }
}
