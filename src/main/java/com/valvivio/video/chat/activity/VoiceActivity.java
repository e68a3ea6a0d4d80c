/*
 * Shows a live-broadcast invitation screen in one of two roles, picked by the "call_socket_type"
 * extra: the caller sees one cancel button, and the callee sees refuse and agree buttons. Each
 * button sends a request code through mCallSocketUtils, with the current user's name, the peer id
 * and the call id: 2 cancels, 4 refuses, 3 agrees. A 10-second handler timer sends code 5 and
 * closes the screen. Replies arrive as new intents, where onNewIntent reads the call entity's
 * status, shows a toast or starts RecorderActivity, and then always finishes.
 */
package com.valvivio.video.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import com.miteto.roadmonitor.R;
import com.valvivio.video.activity.RecorderActivity;
import com.valvivio.video.app.YZBApplication;
import com.valvivio.video.base.BaseActivity;
import com.valvivio.video.bean.CallEntity;
import com.valvivio.video.chat.utils.CommonUtils;
import com.valvivio.video.utils.SingleToast;
import com.valvivio.video.utils.Utils;
import com.valvivio.video.view.RoundImageView;

/**
 * 音频朋友在线邀请
 */
public class VoiceActivity extends BaseActivity {
	/**
	 * Extra keys read by getData; the role key holds one of the two values below.
	 */
	public static final String CALL_SOCKET_TYPE = "call_socket_type";
	public static final String CALL_CALLED_USERID = "call_called_userid";
	
	/** 打给别人的 */
	public static final String CALL_SOCKET_CALL = "call_userid";
	/** 别人打给我的 */
	public static final String CALLED_SOCKET_CALL = "called_userid";
	
	private String call_socket_type;// 通话状态
	private String call_called_userid;// 你正在和这个账号聊天
	private CallEntity mCallEntity;

	private RoundImageView icon_user_head;
	private TextView username;
	private TextView invate_face_online_play;
	
	private Button hang_up;
	private Button resuse_hang_up;
	private Button agree_hang_on;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_play_chat_layout);
		isOpenActivity = true;
		// Order matters: setUIType reads call_socket_type, mCallEntity and the views, so getData
		// and initView must run first.
		getData();
		initView();
		setUIType();
		mHandler.postDelayed(mRunnable, 10000);// 10s 触发挂断
	};
	
	/** 10s 触发挂断 */
	private Handler mHandler = new Handler();
	private Runnable mRunnable = new Runnable() {
		
		@Override
		public void run() {
			// The timeout targets the entity's called user id, whereas the buttons use the
			// call_called_userid extra.
			mCallSocketUtils.sendCallReq(YZBApplication.getUser_2().getName(), mCallEntity.getCalled_userid(), 5, mCallEntity.getId());
			
			finish();
			SingleToast.show(mthis, "已超时");
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mRunnable != null) {
			// Removing the pending timer stops the timeout request and toast from firing after the
			// screen is destroyed; nulling the field keeps this from running twice.
			mHandler.removeCallbacks(mRunnable);
			mRunnable = null;
		}
	}
	
	@Override
	public void onBackPressed() {
		// super is not called, so the back key only sends the request and the screen stays open.
		// An unrecognised role sends nothing.
		if (call_socket_type.equals(CALL_SOCKET_CALL)) {// 我邀请别人直播的状态，点击返回键，表示取消邀请
			mCallSocketUtils.sendCallReq(YZBApplication.getUser_2().getName(), call_called_userid, 2, mCallEntity.getId());
		} else if (call_socket_type.equals(CALLED_SOCKET_CALL)) {// 别人邀请我直播的状态，点击返回键，表示拒绝直播邀请
			mCallSocketUtils.sendCallReq(YZBApplication.getUser_2().getName(), call_called_userid, 4, mCallEntity.getId());
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Replaces the stored intent so getIntent returns the new call entity.
		setIntent(intent);
		mCallEntity = (CallEntity) getIntent().getParcelableExtra("call_entity");
		// For each status, the current user's name is matched against the called and calling ids
		// to choose the message; if it matches neither, nothing is shown.
		switch (mCallEntity.getStatus()) {
		case 2:// 取消邀请
			if (YZBApplication.getUser_2().getName().equals(mCallEntity.getCalled_userid())) {// 对方已取消邀请
				SingleToast.show(mthis, "对方已取消邀请直播");
			} else if(YZBApplication.getUser_2().getName().equals(mCallEntity.getCall_userid())) {// 我取消了邀请
				SingleToast.show(mthis, "已取消邀请对方直播");
			}
			break;
		case 3:// 同意直播
			if (YZBApplication.getUser_2().getName().equals(mCallEntity.getCalled_userid())) {// 我已同意直播请求
				// The called user who agreed goes on to recording; this screen still finishes
				// below.
				Intent liveIntent4 = new Intent(VoiceActivity.this, RecorderActivity.class);
				startActivity(liveIntent4);
			} else if(YZBApplication.getUser_2().getName().equals(mCallEntity.getCall_userid())) {// 对方已同意直播
				SingleToast.show(mthis, "对方已同意直播");
			}
			break;
		case 4:// 拒绝直播
			if (YZBApplication.getUser_2().getName().equals(mCallEntity.getCalled_userid())) {// 我已拒绝直播邀请
				SingleToast.show(mthis, "已拒绝直播邀请");
			} else if(YZBApplication.getUser_2().getName().equals(mCallEntity.getCall_userid())) {// 对方已拒绝直播
				SingleToast.show(mthis, "对方已拒绝直播");
			}
			break;

		default:
			break;
		}
		finish();
	}

	/**
	 * Extras that are absent come back as null.
	 */
	private void getData() {
		call_socket_type = getIntent().getStringExtra(CALL_SOCKET_TYPE);
		call_called_userid = getIntent().getStringExtra(CALL_CALLED_USERID);
		mCallEntity = (CallEntity) getIntent().getParcelableExtra("call_entity");
	}

	private void initView() {
		username = (TextView) findViewById(R.id.username);
		invate_face_online_play = (TextView) findViewById(R.id.invate_face_online_play);
		hang_up = (Button) findViewById(R.id.hang_up);
		resuse_hang_up = (Button) findViewById(R.id.resuse_hang_up);
		agree_hang_on = (Button) findViewById(R.id.agree_hang_on);
		icon_user_head = (RoundImageView) findViewById(R.id.icon_user_head);
	}

	private void setUIType() {
		// Caller role: shows the invited user's avatar and name, and offers only the cancel
		// button.
		if (call_socket_type.equals(CALL_SOCKET_CALL)) {// 打给别人的状态
			Utils.getBitmapUtils(mthis).display(icon_user_head, mCallEntity.getCalled_logourl());
			username.setText(mCallEntity.getCalled_username());
			invate_face_online_play.setText("正在邀请"+" "+mCallEntity.getCalled_username()+" "+"直播");
			
			hang_up.setVisibility(View.VISIBLE);
			resuse_hang_up.setVisibility(View.GONE);
			agree_hang_on.setVisibility(View.GONE);
			
			// 取消邀请
			CommonUtils.setClick(mthis, hang_up, new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation){}
				@Override
				public void onAnimationRepeat(Animation animation){}

				@Override
				public void onAnimationEnd(Animation animation) {
					mCallSocketUtils.sendCallReq(YZBApplication.getUser_2().getName(), call_called_userid, 2, mCallEntity.getId());
				}
			});
		} else if (call_socket_type.equals(CALLED_SOCKET_CALL)) {// 被别人打过来的状态
			Utils.getBitmapUtils(mthis).display(icon_user_head, mCallEntity.getCall_logourl());
			username.setText(mCallEntity.getCall_username());
			invate_face_online_play.setText(mCallEntity.getCall_username()+" "+"正在邀请您直播");
			
			hang_up.setVisibility(View.GONE);
			resuse_hang_up.setVisibility(View.VISIBLE);
			agree_hang_on.setVisibility(View.VISIBLE);
			
			// 拒绝罩层
			CommonUtils.setClick(mthis, resuse_hang_up, new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation){}
				@Override
				public void onAnimationRepeat(Animation animation){}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Code 4, the same refusal that the back key sends in this role.
					mCallSocketUtils.sendCallReq(YZBApplication.getUser_2().getName(), call_called_userid, 4, mCallEntity.getId());
				}
			});
			
			// 同意罩层
			CommonUtils.setClick(mthis, agree_hang_on, new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation){}
				@Override
				public void onAnimationRepeat(Animation animation){}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Code 3 accepts the invitation; the result comes back later through
					// onNewIntent.
					mCallSocketUtils.sendCallReq(YZBApplication.getUser_2().getName(), call_called_userid, 3, mCallEntity.getId());
				}
			});
		}
	}

}
