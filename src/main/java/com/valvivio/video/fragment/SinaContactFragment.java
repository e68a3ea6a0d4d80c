/*
 * Shows the user's Weibo friends in a pull-to-refresh list, loading pages of 20 from the app's API
 * and replacing or appending them according to the mNextPageIndex cursor. When the server reports
 * that no Weibo account is bound, the empty view offers a button that runs a Weibo login. The
 * credentials from that login are checked with the server and then bound, after which the first
 * page is reloaded. A progress dialog covers the check and bind requests, and onActivityResult
 * hands the login result to the Weibo SSO handler kept from the last login.
 */
package com.valvivio.video.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miteto.roadmonitor.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.liulishuo.share.model.PlatformActionListener;
import com.liulishuo.share.weibo.WeiboLoginManager;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.valvivio.video.adapter.SinaFriendAdapter;
import com.valvivio.video.base.BaseListFragment;
import com.valvivio.video.bean.ImportSinaFriendsList;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.net.MyRequestCallBack;
import com.valvivio.video.net.NetworkUtil;
import com.valvivio.video.utils.ContactsUtil;
import com.valvivio.video.utils.DialogUtil;
import com.valvivio.video.utils.SingleToast;

public class SinaContactFragment extends BaseListFragment {
	private Dialog mProgressDialog;
	private SinaFriendAdapter mAdapter;
	private SsoHandler ssoHandler;
	private LinearLayout mEmptyView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_import_user_sina, container, false);
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.investlist_prl);
		// The adapter outlives the view, so a recreated view gets the friends that are already
		// loaded.
		if (mAdapter != null) {
			mPullToRefreshListView.setAdapter(mAdapter);
		}
		mEmptyView = (LinearLayout) view.findViewById(R.id.contact_friends_empty_ll);
		mProgressDialog = DialogUtil.getProcessDialog(getActivity(), "", false, false);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so coming back to the fragment reloads the first page.
		loadData(false);
	}

	@Override
	protected void loadData(final boolean isLoadMore) {
		super.loadData(isLoadMore);

		// A load-more with a next index of 0 or below restarts at page 0; for example, next 3
		// requests page 3 and next 0 requests page 0.
		int i = isLoadMore && mNextPageIndex > 0 ? mNextPageIndex : 0;
		ApiHelper.getInstance(getActivity()).getWeiboFindFriendsList(i, 20, new MyRequestCallBack<String>() {
			@Override
			public void onSuccess(final String result) {
				final ImportSinaFriendsList sinaFriendsList = ContactsUtil.getSinaEntity(result);
				if (sinaFriendsList != null) {
					// "userNull" with no next page ends the refresh with a count of 0 and leaves
					// the list and the empty view as they are.
					if ("userNull".equals(sinaFriendsList.getRetval()) && sinaFriendsList.getNext() == 0) {
						onRefreshComplete(0);
					} else {
						mEmptyView.setVisibility(View.GONE);
						mNextPageIndex = sinaFriendsList.getNext();
						// The first page with data creates and attaches the adapter; later plain
						// refreshes reset it before adding, while load-more adds to what it
						// already holds.
						if (mAdapter == null) {
							mAdapter = new SinaFriendAdapter(getActivity());
							mAdapter.setData(sinaFriendsList);
							mPullToRefreshListView.setAdapter(mAdapter);
						} else {
							if (!isLoadMore) {
								mAdapter.reset();
							}
							mAdapter.setData(sinaFriendsList);
							mAdapter.notifyDataSetChanged();
						}

						onRefreshComplete(sinaFriendsList.getCount());
					}
				} else {
					onRefreshComplete(0);
				}
			}

			@Override
			public void onFailure(String msg) {
				// Both codes are checked after the shared failure handling; the unbound code shows
				// the bind prompt, and the service code only shows a toast.
				NetworkUtil.handleRequestFailed(msg);
				//没有绑定微博
				if ("E_AUTH_NO_WEIBO".equals(msg)) {
					loginFromWeibo();
				} else if ("E_SERVICE_WEIBO".equals(msg)) {
					SingleToast.show(getActivity(), R.string.request_failed);
				}
				onRequestFailed(msg);
			}

			@Override
			public void onError(String error) {
				// Handles the same codes, but a service error writes an error title into the empty
				// view instead of a toast, and the refresh always ends with a count of 0.
				if ("E_AUTH_NO_WEIBO".equals(error)) {
					loginFromWeibo();
				} else if ("E_SERVICE_WEIBO".equals(error)) {
					loginFromWeiboError();
				}
				onRefreshComplete(0);
			}
		});
	}

	private void loginFromWeibo() {
		// The import button is shown only here; loginFromWeiboError changes just the title.
		mEmptyView.setVisibility(View.VISIBLE);
		Button import_button = (Button) mEmptyView.findViewById(R.id.import_button);
		TextView import_title = (TextView) mEmptyView.findViewById(R.id.import_title);
		import_button.setVisibility(View.VISIBLE);
		import_title.setText(getActivity().getString(R.string.import_sina_message));
		import_button.setText(getActivity().getString(R.string.import_sina));
		import_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                WeiboLoginManager weiboLoginManager = new WeiboLoginManager(getActivity());
                weiboLoginManager.login(new PlatformActionListener() {
                    @Override
                    public void onComplete(Bundle userInfo) {
                        requestSnsLoginUserData(userInfo);
                    }

                    @Override
                    public void onError() {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
                // Stored after login starts so that onActivityResult can pass the Weibo client's
                // authorization result to this handler.
                ssoHandler = WeiboLoginManager.getSsoHandler();
            }
		});
	}

	private void loginFromWeiboError() {
		mEmptyView.setVisibility(View.VISIBLE);
		TextView import_title = (TextView) mEmptyView.findViewById(R.id.import_title);
		import_title.setText(getActivity().getString(R.string.import_sina_error));
	}


	public void requestSnsLoginUserData(final Bundle userInfo) {
		// The dialog stays up through a successful check and is dismissed only when bindingAcuth
		// finishes or a request fails.
		mProgressDialog.show();
		// Credentials are read from the login Bundle under these keys, and bindingAcuth reads the
		// same four values again.
		String openid = userInfo.getString("unionid");
		String refreshToken = userInfo.getString("refreshtoken");
		String accessToken = userInfo.getString("accesstoken");
		long expiresIn = userInfo.getLong("expiresin");
		ApiHelper.getInstance(getActivity()).checkUserAuthBind("sina", openid, refreshToken, accessToken, expiresIn, new MyRequestCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				SingleToast.show(getActivity(), R.string.request_ok);
				bindingAcuth("sina", userInfo);
			}

			@Override
			public void onFailure(String msg) {
				NetworkUtil.handleRequestFailed(msg);
				mProgressDialog.dismiss();
			}

			@Override
			public void onError(String msg) {
				mProgressDialog.dismiss();
				if ("E_AUTH_MERGE_CONFLICTS".equals(msg)) {
					SingleToast.show(getActivity(), R.string.msg_error_auth_conflicts);
				} else {
					SingleToast.show(getActivity(), msg);
				}
			}
		});
	}


	private void bindingAcuth(final String type, final Bundle userInfo) {
		String openid = userInfo.getString("unionid");
		String refreshToken = userInfo.getString("refreshtoken");
		String accessToken = userInfo.getString("accesstoken");
		long expiresIn = userInfo.getLong("expiresin");
		ApiHelper.getInstance(getActivity()).userAuthBind(type, openid, refreshToken, accessToken, expiresIn, "", new MyRequestCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				SingleToast.show(getActivity(), R.string.request_ok);
				// Reloading the first page after binding lets the friends list replace the bind
				// prompt once data comes back.
				loadData(false);
				mProgressDialog.dismiss();
			}

			@Override
			public void onFailure(String msg) {
				NetworkUtil.handleRequestFailed(msg);
				mProgressDialog.dismiss();
			}

			public void onError(String errorMessage) {
				SingleToast.show(getActivity(), errorMessage);
				mProgressDialog.dismiss();
			};
		});

	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Null until a login has been started from the import button.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The dialog is created with the view, so it is closed here so that it does not outlive
		// that view.
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

}
