package com.valvivio.video.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miteto.roadmonitor.R;

/**
 * Loading, empty and error state of a list: a progress bar, an icon, a title and a subtitle.
 */
public class EmptyView extends LinearLayout {

    private ProgressBar mProgressBar;
    private ImageView mIconIv;
    private TextView mTitleTv;
    private TextView mSubTitleTv;
    private String mTitle;
    private boolean mHasIcon;

    public EmptyView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        mProgressBar = new ProgressBar(context);
        mIconIv = new ImageView(context);
        mTitleTv = new TextView(context);
        mTitleTv.setGravity(Gravity.CENTER);
        mSubTitleTv = new TextView(context);
        mSubTitleTv.setGravity(Gravity.CENTER);
        addView(mProgressBar, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(mIconIv, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(mTitleTv, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(mSubTitleTv, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mTitle = context.getString(R.string.empty_title);
        mTitleTv.setText(mTitle);
        mProgressBar.setVisibility(GONE);
        mIconIv.setVisibility(GONE);
        mTitleTv.setVisibility(GONE);
        mSubTitleTv.setVisibility(GONE);
    }

    /**
     * Becomes the list's empty view: the list shows it whenever its adapter is empty.
     */
    public EmptyView(Context context, ListView listView) {
        this(context);
        // A pull-to-refresh list places its empty view itself; a plain list gets it beside it.
        listView.setEmptyView(this);
        if (getParent() == null && listView.getParent() instanceof ViewGroup) {
            ((ViewGroup) listView.getParent()).addView(this);
        }
    }

    public void setTitle(String title) {
        mTitle = title;
        mTitleTv.setText(title);
    }

    public void setSubTitle(String subTitle) {
        mSubTitleTv.setText(subTitle);
    }

    public void setEmptyIcon(int resId) {
        mIconIv.setImageResource(resId);
        mHasIcon = true;
    }

    public TextView getTitleTextView() {
        return mTitleTv;
    }

    public TextView getSubTitleTextView() {
        return mSubTitleTv;
    }

    public void showLoadingView() {
        setVisibility(VISIBLE);
        mProgressBar.setVisibility(VISIBLE);
        mIconIv.setVisibility(GONE);
        mTitleTv.setVisibility(GONE);
        mSubTitleTv.setVisibility(GONE);
    }

    public void closeLoadingView() {
        mProgressBar.setVisibility(GONE);
    }

    public void showEmptyView() {
        setVisibility(VISIBLE);
        mProgressBar.setVisibility(GONE);
        mIconIv.setVisibility(mHasIcon ? VISIBLE : GONE);
        mTitleTv.setText(mTitle);
        mTitleTv.setVisibility(VISIBLE);
        mSubTitleTv.setVisibility(TextUtils.isEmpty(mSubTitleTv.getText()) ? GONE : VISIBLE);
    }

    public void showErrorView() {
        setVisibility(VISIBLE);
        mProgressBar.setVisibility(GONE);
        mIconIv.setVisibility(GONE);
        mSubTitleTv.setVisibility(GONE);
        mTitleTv.setText(R.string.msg_network_bad_check_retry);
        mTitleTv.setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
