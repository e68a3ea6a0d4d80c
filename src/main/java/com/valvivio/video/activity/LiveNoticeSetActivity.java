/*
 * Collects a live notice and submits it with ApiHelper.liveNoticeAdd. pickTime builds the start
 * time from a date dialog followed by a time dialog. The cover bitmap comes from the result of an
 * image-pick activity. publish checks for a title and a future start time before sending. The time
 * is sent formatted by Utils.formatToServerDate, the cover is flagged only if one was picked, and
 * the private box maps to 2 or 0.
 */
package com.valvivio.video.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.miteto.roadmonitor.R;
import com.valvivio.video.base.BaseActivity;
import com.valvivio.video.net.ApiHelper;
import com.valvivio.video.net.JsonParserUtil;
import com.valvivio.video.net.MyRequestCallBack;
import com.valvivio.video.net.NetworkUtil;
import com.valvivio.video.net.XUtilsRequest;
import com.valvivio.video.utils.Logger;
import com.valvivio.video.utils.SingleToast;
import com.valvivio.video.utils.Utils;
import com.valvivio.video.view.ToolBar;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Calendar;

/**
 * Publishes a live notice: title (prefilled from "extra_video_schedule_title"), description,
 * start time, optional cover picture and public or private.
 */
public class LiveNoticeSetActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = LiveNoticeSetActivity.class.getSimpleName();
    /**
     * Identifies the image-pick result in onActivityResult.
     */
    private static final int REQUEST_CODE_IMAGE = 1;

    private EditText mTitleEt;
    private EditText mDescEt;
    private TextView mTimeTv;
    private ImageView mThumbIv;
    private CheckBox mPrivateCb;

    /**
     * Null until both dialogs of a pickTime call are confirmed; publish refuses while it is null.
     */
    private Calendar mStartTime;
    /**
     * Null while no cover is picked, or if the picked file did not decode; it drives the has-cover
     * flag that publish sends.
     */
    private Bitmap mThumb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_notice_set);
        ToolBar toolBar = (ToolBar) findViewById(R.id.my_toolbar);
        toolBar.setTitle("发布直播预告");
        toolBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleEt = (EditText) findViewById(R.id.notice_title_et);
        mDescEt = (EditText) findViewById(R.id.notice_desc_et);
        mTimeTv = (TextView) findViewById(R.id.notice_time_tv);
        mThumbIv = (ImageView) findViewById(R.id.notice_thumb_iv);
        mPrivateCb = (CheckBox) findViewById(R.id.notice_private_cb);
        mTitleEt.setText(getIntent().getStringExtra("extra_video_schedule_title"));
        mTimeTv.setOnClickListener(this);
        mThumbIv.setOnClickListener(this);
        findViewById(R.id.notice_publish_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notice_time_tv:
                pickTime();
                break;
            case R.id.notice_thumb_iv:
                Intent pick = new Intent(Intent.ACTION_PICK);
                pick.setType("image/*");
                startActivityForResult(pick, REQUEST_CODE_IMAGE);
                break;
            case R.id.notice_publish_btn:
                publish();
                break;
        }
    }

    private void pickTime() {
        // One Calendar starting at the current time is shared by both dialogs, so they open on
        // today's date and the current time.
        final Calendar time = Calendar.getInstance();
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // The hour and minute keep their current values until the time dialog replaces
                // them. The month is 0-based, as the date dialog gives it.
                time.set(year, month, day);
                new TimePickerDialog(LiveNoticeSetActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        time.set(Calendar.HOUR_OF_DAY, hour);
                        time.set(Calendar.MINUTE, minute);
                        // Seconds are zeroed, but milliseconds stay as taken from the current
                        // time, so choosing 14:30 gives 14:30:00 plus those milliseconds.
                        time.set(Calendar.SECOND, 0);
                        // The start time is only replaced once the time dialog is confirmed;
                        // cancelling either dialog keeps the previous choice.
                        mStartTime = time;
                        mTimeTv.setText(Utils.formatToServerDate(time.getTimeInMillis()));
                    }
                }, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), true).show();
            }
        }, time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without a URI are ignored.
        if (requestCode == REQUEST_CODE_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                // If the data does not decode, decodeStream returns null, so the view is cleared
                // and no cover is sent.
                mThumb = BitmapFactory.decodeStream(in);
                in.close();
                mThumbIv.setImageBitmap(mThumb);
            } catch (Exception e) {
                // If opening or decoding throws, the failure is only logged and the previous cover
                // stays.
                Logger.e(TAG, "read cover failed", e);
            }
        }
    }

    private void publish() {
        String title = mTitleEt.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            SingleToast.show(this, R.string.msg_warning_title_not_null);
            return;
        }
        // The time must still be in the future when publishing, so a time that passed while the
        // form was being filled in is refused.
        if (mStartTime == null || mStartTime.getTimeInMillis() <= System.currentTimeMillis()) {
            SingleToast.show(this, "请选择将来的开始时间");
            return;
        }
        showLoadingDialog(R.string.submit_data, false, true);
        // The has-cover flag is mThumb != null, and a checked private box sends 2 where an
        // unchecked one sends 0.
        ApiHelper.getInstance(this).liveNoticeAdd(Utils.formatToServerDate(mStartTime.getTimeInMillis()), title,
                mDescEt.getText().toString(), mThumb != null, mThumb, mPrivateCb.isChecked() ? 2 : 0, "",
                new MyRequestCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // The cover upload hands over the raw reply, error or not.
                        JSONObject reply = JsonParserUtil.getJsonObject(result);
                        // A reply that is not OK goes to handleErrorInfo together with this
                        // callback, and this branch does not dismiss the loading dialog itself.
                        if (!JsonParserUtil.isResponseOk(reply)) {
                            new XUtilsRequest().handleErrorInfo(reply, this);
                            return;
                        }
                        dismissLoadingDialog();
                        SingleToast.show(getApplicationContext(), R.string.request_ok);
                        finish();
                    }

                    @Override
                    public void onError(String errorInfo) {
                        super.onError(errorInfo);
                        // The server's error text is shown after the dialog closes.
                        dismissLoadingDialog();
                        SingleToast.show(getApplicationContext(), errorInfo);
                    }

                    @Override
                    public void onFailure(String msg) {
                        dismissLoadingDialog();
                        NetworkUtil.handleRequestFailed(msg);
                    }
                });
    }
}
