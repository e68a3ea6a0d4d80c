/*
 * Keeps a TabHost and a fragment container in step. addTab gives each tab an empty content view
 * and records its fragment class and arguments under the tab's tag. onTabChanged, which the
 * constructor registers as the host's listener, detaches the last tab's fragment and attaches the
 * new tab's fragment, or creates it the first time, all in one transaction. Fragments are found
 * and added by tag, so a fragment the manager restored from saved state is reused rather than
 * duplicated. Tabs must be added through addTab, because a change to a tag with no record is
 * ignored.
 */
package com.valvivio.video.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the fragment of the current tab of a TabHost in a container: each tab's fragment is made
 * once and then detached and attached again, found by the tab's tag.
 */
public class TabManager implements TabHost.OnTabChangeListener {

    private final FragmentActivity mActivity;
    private final TabHost mTabHost;
    private final int mContainerId;
    private final Map<String, TabInfo> mTabs = new HashMap<>();
    /**
     * Record whose fragment is attached now. It is null until the first change, so that change
     * detaches nothing.
     */
    private TabInfo mLastTab;

    private static final class TabInfo {
        private final String tag;
        private final Class<?> clss;
        private final Bundle args;
        private Fragment fragment;

        TabInfo(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }

    /**
     * The TabHost draws no content of its own: each tab gets an empty view.
     */
    private static class DummyTabFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        DummyTabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    public TabManager(FragmentActivity activity, TabHost tabHost, int containerId) {
        mActivity = activity;
        mTabHost = tabHost;
        mContainerId = containerId;
        mTabHost.setOnTabChangedListener(this);
    }

    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
        tabSpec.setContent(new DummyTabFactory(mActivity));
        String tag = tabSpec.getTag();
        TabInfo info = new TabInfo(tag, clss, args);

        // A fragment left from a saved state is detached until its tab is chosen.
        FragmentManager fm = mActivity.getSupportFragmentManager();
        info.fragment = fm.findFragmentByTag(tag);
        // Only a fragment that is still attached gets detached. commitAllowingStateLoss lets this
        // run even after the activity has saved its state.
        if (info.fragment != null && !info.fragment.isDetached()) {
            fm.beginTransaction().detach(info.fragment).commitAllowingStateLoss();
        }

        // Stored before the host's addTab, because adding the first tab can make the host report a
        // change to it at once, and onTabChanged needs the record then.
        mTabs.put(tag, info);
        mTabHost.addTab(tabSpec);
    }

    @Override
    public void onTabChanged(String tabId) {
        TabInfo newTab = mTabs.get(tabId);
        if (newTab == null || mLastTab == newTab) {
            return;
        }
        FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
        if (mLastTab != null && mLastTab.fragment != null) {
            ft.detach(mLastTab.fragment);
        }
        if (newTab.fragment == null) {
            newTab.fragment = Fragment.instantiate(mActivity, newTab.clss.getName(), newTab.args);
            ft.add(mContainerId, newTab.fragment, newTab.tag);
        } else {
            ft.attach(newTab.fragment);
        }
        mLastTab = newTab;
        ft.commitAllowingStateLoss();
    }
}
