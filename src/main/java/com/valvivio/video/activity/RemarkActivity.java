/*
 * Lets the user edit the remark shown for another user. The nickname and current remark arrive as
 * intent extras, and both the submit button and the commit menu item call remarksSet and then
 * finish the screen. remarksSet sets the result intent from the typed text before it sends the
 * update request, so the caller receives the new remark as soon as the screen closes, whatever the
 * server later replies. The request's callbacks only report the outcome.
 */
package com.valvivio.video.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.miteto.roadmonitor.R;
import com.valvivio.video.base.BaseActivity;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.net.MyRequestCallBack;
import com.valvivio.video.net.NetworkUtil;
import com.valvivio.video.utils.SingleToast;
import com.valvivio.video.view.ToolBar;

public class RemarkActivity extends BaseActivity {

    private EditText mRemarkEt;
    private String mTargetName;
    private Button btn_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remark);
        ToolBar my_toolbar = (ToolBar) findViewById(R.id.my_toolbar);
        my_toolbar.setTitle("备注");
        my_toolbar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRemarkEt = (EditText) findViewById( R.id.remark_remarks_et );
        btn_submit = (Button) findViewById( R.id.btn_submit );
        String remarks = getIntent().getStringExtra( "extra_user_remarks" );
        String nickname = getIntent().getStringExtra( "extra_nickname" );
        // mTargetName holds the "extra_user_id" extra, not a name, and it is the key the server
        // update uses to pick whose remark to change.
        mTargetName = getIntent().getStringExtra( "extra_user_id" );
        TextView nicknameTv = (TextView) findViewById( R.id.remark_nickname_tv );
        nicknameTv.setText( nickname );
        mRemarkEt.setText( remarks );

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() runs right after the request starts and does not wait for the reply, so
                // what the caller gets is the result set inside remarksSet.
                remarksSet();
                RemarkActivity.this.finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate( R.menu.commit, menu );
        return super.onCreateOptionsMenu( menu );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Same path as the submit button, so either control saves and closes the screen.
        if (item.getItemId() == R.id.menu_commit) {
            remarksSet();
            finish();
        }
        return super.onOptionsItemSelected( item );
    }

    public void remarksSet() {
        // The result is set first, straight from the field, so an empty field returns an empty
        // remark to the caller even if the server rejects the change.
        setResult( RESULT_OK, new Intent()
                .putExtra( "extra_user_remarks", mRemarkEt.getText().toString() ) );
        ApiHelper.getInstance( this ).userEditRemarks( mTargetName, mRemarkEt.getText().toString(),
                new MyRequestCallBack<String>() {
                    @Override
                    public void onSuccess(String remarks) {
                        // An empty response string shows no toast, so success is confirmed only
                        // when the callback receives non-empty text.
                        if (!TextUtils.isEmpty( remarks )) {
                            SingleToast.show( getApplicationContext(), R.string.msg_set_remarks_success );
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError( msg );
                        // Uses the application context because finish() has already been called on
                        // this activity by the time the remark is submitted.
                        SingleToast.show( getApplicationContext(), msg );
                    }

                    @Override
                    public void onFailure(String msg) {
                        NetworkUtil.handleRequestFailed( msg );
                    }
                } );
    }
}
