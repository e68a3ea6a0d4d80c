/*
 * Hosts a screen that shows either a Sina Weibo contact list or a phone contact list in one
 * container and lets the user switch between them with two tab labels. onCreate picks the starting
 * list from an Intent extra. onClick swaps the list when a label is tapped. Both paths call
 * showStyle so the highlighted label matches the shown list. Activity results are passed on only
 * to the fragment tagged "sina".
 */
package com.valvivio.video.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.miteto.roadmonitor.R;
import com.valvivio.video.fragment.PhoneContactFragment;
import com.valvivio.video.fragment.SinaContactFragment;

/**
 * 导入微博 手机通信录
 */
public class ImportContactsFriendActivity extends FragmentActivity implements View.OnClickListener {
    private TextView sina_text, phone_text;
    private FragmentManager fragmentManager;
    /**
     * Holds the most recently begun transaction; onCreate and onClick each replace it with a fresh
     * one before use, since a committed transaction cannot be committed again.
     */
    private FragmentTransaction transaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_contacts_friend);
        sina_text = (TextView) findViewById(R.id.sina_text);
        sina_text.setOnClickListener(this);
        phone_text = (TextView) findViewById(R.id.phone_text);
        phone_text.setOnClickListener(this);
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        Intent intent = getIntent();
        if (intent != null) {
            // A missing or unknown "isType" (default 0) matches no case, so an empty transaction
            // is committed, the container stays blank and no label is highlighted.
            int isShare = intent.getIntExtra("isType", 0);
            switch (isShare) {
                case 1:
                    SinaContactFragment sinaFragment = new SinaContactFragment();
                    // The "sina" tag is what onActivityResult looks up, so removing it would stop
                    // results reaching this fragment; the phone fragment is added untagged.
                    transaction.replace(R.id.fragment_layout, sinaFragment, "sina");
                    setTitle("新浪微博");
                    showStyle(1);
                    break;
                case 2:
                    PhoneContactFragment phoneFragment = new PhoneContactFragment();
                    transaction.replace(R.id.fragment_layout, phoneFragment);
                    setTitle("手机通讯录");
                    showStyle(2);
                    break;

            }

        }
        transaction.commit();
    }

    /**
     * Highlights one tab and dims the other: 1 marks the Sina label green with its selected icon,
     * 2 does the same for the phone label, and any other value changes nothing.
     */
    private void showStyle(int i) {
        switch (i) {
            case 1:
                phone_text.setTextColor(getResources().getColor(R.color.text_common));
                sina_text.setTextColor(getResources().getColor(R.color.text_green));
                Drawable erweima_phone = getResources().getDrawable(R.drawable.account_insert_phone_nor);
                // setCompoundDrawables draws only within the drawable's bounds, so without this
                // the icon would have zero size and not appear.
                erweima_phone.setBounds(0, 0, erweima_phone.getMinimumWidth(), erweima_phone.getMinimumHeight());
                phone_text.setCompoundDrawables(null, erweima_phone, null, null);
                Drawable weixin = getResources().getDrawable(R.drawable.account_insert_weibo_selet);
                weixin.setBounds(0, 0, weixin.getMinimumWidth(), weixin.getMinimumHeight());
                sina_text.setCompoundDrawables(null, weixin, null, null);
                break;
            case 2:
                phone_text.setTextColor(getResources().getColor(R.color.text_green));
                sina_text.setTextColor(getResources().getColor(R.color.text_common));
                Drawable erweima_phones = getResources().getDrawable(R.drawable.account_insert_phone_select);
                erweima_phones.setBounds(0, 0, erweima_phones.getMinimumWidth(), erweima_phones.getMinimumHeight());
                phone_text.setCompoundDrawables(null, erweima_phones, null, null);
                Drawable weixins = getResources().getDrawable(R.drawable.account_insert_weibo_nor);
                weixins.setBounds(0, 0, weixins.getMinimumWidth(), weixins.getMinimumHeight());
                sina_text.setCompoundDrawables(null, weixins, null, null);
                break;

        }
    }

    @Override
    public void onClick(View v) {
        // A new transaction is begun per click because the one from onCreate or a previous click
        // has already been committed.
        transaction = getSupportFragmentManager().beginTransaction();
        switch (v.getId()) {
            case R.id.sina_text:
                SinaContactFragment sinaFragment = new SinaContactFragment();
                // Tapping the already active label still builds a new fragment and replaces the
                // old one, so the list is reloaded rather than kept.
                transaction.replace(R.id.fragment_layout, sinaFragment, "sina");
                showStyle(1);
                break;
            case R.id.phone_text:
                PhoneContactFragment phoneFragment = new PhoneContactFragment();
                transaction.replace(R.id.fragment_layout, phoneFragment);
                showStyle(2);
                break;
        }
        transaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a fragment found under the "sina" tag receives the result; when the phone list is
        // shown the lookup returns null and the result is dropped here.
        Fragment f = fragmentManager.findFragmentByTag("sina");
        if (f != null) {
            f.onActivityResult(requestCode, resultCode, data);
        }
    }

}
