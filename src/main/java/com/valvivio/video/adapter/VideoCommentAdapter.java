/*
 * A RecyclerView adapter that shows comments newest-last-in-list first: position 0 binds the
 * list's final element. Text comments show their content with emoticons converted by
 * FaceConversionUtil. Audio comments show a voice row that plays through
 * VideoVoicePlayClickListener. Each row's root view carries its comment as a tag, and a click on
 * the row passes that comment to the listener registered with setOnItemClickListener.
 */
package com.valvivio.video.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miteto.roadmonitor.R;
import com.keyboard.utils.FaceConversionUtil;
import com.valvivio.video.bean.socket.NewComment;

import java.util.ArrayList;

public class VideoCommentAdapter extends RecyclerView.Adapter<VideoCommentAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Held by reference from setData; null means no rows.
     */
    private ArrayList<NewComment> actors;
    private OnRecyclerViewItemClickListener mOnItemClickListener;
    private Context mContext;

    public VideoCommentAdapter(Context context) {
    	this.mContext = context;
    }

    /**
     * Swaps the whole list and rebinds every row.
     */
    public void setData(ArrayList<NewComment> actors) {
        this.actors = actors;
        this.notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_video_comment, viewGroup, false);
        // Every row shares this adapter as its click handler. onClick tells rows apart by the
        // comment stored in the view's tag during binding.
        v.setOnClickListener(this);
        return new VideoCommentAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
    	// Reverses the order. With 5 comments, position 0 binds index 4 and position 4 binds index
    	// 0.
    	i = actors.size() - i - 1;
        NewComment actor = actors.get(i);
        // 根据不同类型显示语音和文字评论
        if (actor.getType().equals("txt")) {
        	viewHolder.contentTv.setVisibility(View.VISIBLE);
        	viewHolder.comment_content_voice.setVisibility(View.GONE);
        	// Converts the text content into a span with emoticons, using FaceConversionUtil.
        	SpannableString span = FaceConversionUtil.getInstace().getExpressionString(mContext, actor.getContent());
            viewHolder.contentTv.setText(span);
        } else if(actor.getType().equals("audio")){
        	viewHolder.contentTv.setVisibility(View.GONE);
        	viewHolder.comment_content_voice.setVisibility(View.VISIBLE);
        	// Shows the length followed by a double-quote mark: a length of 5 shows 5".
        	viewHolder.comment_content_voice_length.setText(actor.getLength()+"\"");
        	// A new play listener is made on every bind, tied to this row's icon and this adapter.
        	// mContext must be an Activity, or the cast throws.
        	viewHolder.comment_content_voice.setOnClickListener(new VideoVoicePlayClickListener(actor, viewHolder.comment_content_voice_img,this,(Activity) mContext));
        }
        
        // Non-empty remarks are preferred over the nickname. Either one is followed by ": ".
        if(TextUtils.isEmpty(actor.getRemarks())){
            viewHolder.commentNameTv.setText(actor.getNickname()+": ");
        }else{
        	viewHolder.commentNameTv.setText(actor.getRemarks()+": ");
        }

        // This tag is the data that onClick hands to OnRecyclerViewItemClickListener.
        viewHolder.itemView.setTag(actor);
    }

    @Override
    public int getItemCount() {
        return actors == null ? 0 : actors.size();
    }

    @Override
    public void onClick(View v) {
        // Without a registered listener, row clicks are ignored.
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(v, v.getTag());
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView contentTv;
        public TextView commentNameTv;
        public LinearLayout comment_content_voice;
        public ImageView comment_content_voice_img;
        public TextView comment_content_voice_length;

        /**
         * Looks up the row's views once, when the holder is created, so binding does no view
         * searches.
         */
        public ViewHolder(View v) {
            super(v);
            contentTv = (TextView) v.findViewById(R.id.comment_content_tv);
            commentNameTv = (TextView) v.findViewById(R.id.comment_name_tv);
            comment_content_voice = (LinearLayout) v.findViewById(R.id.comment_content_voice);
            comment_content_voice_img = (ImageView) v.findViewById(R.id.comment_content_voice_img);
            comment_content_voice_length = (TextView) v.findViewById(R.id.comment_content_voice_length);
        }
    }

    /**
    * 设置Item点击监听
    * @param listener
    */
    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
    	this.mOnItemClickListener = listener;
    }

    /**
     * 创建一个回调接口
     */
    public interface OnRecyclerViewItemClickListener {
    	/**
    	 * data is the NewComment that onBindViewHolder stored in the row's tag.
    	 */
    	void onItemClick(View view, Object data);
    }
}
