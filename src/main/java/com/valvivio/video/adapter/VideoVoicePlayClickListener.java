/*
 * Plays a voice comment's audio file from the voice folder given by PathUtil, animates that row's
 * icon while playing, and resets it when playback stops. isPlaying and currentPlayListener are
 * static, so all instances share one playback state. A click on any voice row while something is
 * playing stops the current playback instead of starting new playback. The messaging setting from
 * HXSDKHelper decides whether audio goes through the speaker or the earpiece, and stopping
 * restores normal audio mode and rebinds the adapter's rows.
 */
package com.valvivio.video.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.miteto.roadmonitor.R;
import com.easemob.util.PathUtil;
import com.valvivio.video.app.YZBApplication;
import com.valvivio.video.bean.socket.NewComment;
import com.valvivio.video.chat.applib.controller.HXSDKHelper;

import java.io.File;

public class VideoVoicePlayClickListener implements View.OnClickListener{
	/**
	 * Shared by every instance. It is set to true just before playback starts and to false in
	 * stopPlayVoice.
	 */
	public static boolean isPlaying = false;
	/**
	 * The instance that started the current playback; onClick stops playback through it.
	 */
	public static VideoVoicePlayClickListener currentPlayListener = null;
	private NewComment comment;
	private ImageView comment_content_voice_img;
	private AnimationDrawable voiceAnimation = null;
	private MediaPlayer mediaPlayer = null;
	private RecyclerView.Adapter<VideoCommentAdapter.ViewHolder> adapter;
	private Activity activity;

	public VideoVoicePlayClickListener(NewComment actor, ImageView comment_content_voice_img,RecyclerView.Adapter<VideoCommentAdapter.ViewHolder> adapter,Activity activity) {
		this.comment = actor;
		this.comment_content_voice_img = comment_content_voice_img;
		this.adapter = adapter;
		this.activity = activity;
	}

	
	/**
	 * Expects showAnimation to have run first, because voiceAnimation is null until then.
	 */
	public void stopPlayVoice() {
		voiceAnimation.stop();
		// Puts the static icon back in place of the animation frames.
		comment_content_voice_img.setImageResource(R.drawable.chatfrom_voice_playing);
		// stop play voice
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}
		((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
		isPlaying = false;
		// Rebinds every row, so icons on rows that were recycled during playback also go back to
		// their static state.
		adapter.notifyDataSetChanged();
	}

	public void playVoice(String filePath) {
		// A missing file returns before any state changes, so nothing starts playing and isPlaying
		// stays false.
		if (!(new File(filePath).exists())) {
			return;
		}

		AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		mediaPlayer = new MediaPlayer();
		// With the speaker setting on, audio plays through the speakerphone on the ring stream.
		// With it off, in-call mode and the voice-call stream send audio to the earpiece.
		if (HXSDKHelper.getInstance().getModel().getSettingMsgSpeaker()) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(true);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
		} else {
			audioManager.setSpeakerphoneOn(false);
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
		}
		try {
			mediaPlayer.setDataSource(filePath);
			// prepare loads the file synchronously on the calling thread.
			mediaPlayer.prepare();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					// The player is released and nulled before stopPlayVoice runs, so
					// stopPlayVoice skips stopping a player that is already released.
					mediaPlayer.release();
					mediaPlayer = null;
					stopPlayVoice(); 
				}
				
			});
			// Playback state is recorded before start, so the next click on any voice row stops
			// this playback.
			isPlaying = true;
			currentPlayListener = this;
			mediaPlayer.start();
			showAnimation();
		} catch (Exception e) {
			// If preparing or starting fails, the player is released only when playback was not
			// already marked as running.
			if (!isPlaying && mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}
	

	// show the voice playing animation
	private void showAnimation() {
		// play voice, and start animation
		comment_content_voice_img.setImageResource(R.anim.voice_from_icon);
		// The voice_from_icon resource must be an animation list, or this cast fails.
		voiceAnimation = (AnimationDrawable) comment_content_voice_img.getDrawable();
		voiceAnimation.start();
	}
	
	@Override
	public void onClick(View view) {
		// While anything is playing, a click only stops it, even when the click comes from another
		// row.
		if (isPlaying) {
			currentPlayListener.stopPlayVoice();
		} else if(YZBApplication.getUser_2().getName().equals(comment.getName())){
			playVoice(PathUtil.getInstance().getVoicePath() + "/" + comment.getContent());
		}else{
			File file = new File(PathUtil.getInstance().getVoicePath() + "/" + comment.getContent());
			if (file.exists()&&file.isFile()){
				playVoice(PathUtil.getInstance().getVoicePath() + "/" + comment.getContent());
			}else{
				Log.i("voiceplayer", "file not exist");
			} 
		}
	}
}
