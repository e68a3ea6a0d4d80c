// Stand-in for the emoticon keyboard bar (com.keyboard.XhsEmoticonsKeyBoardBar, the app's modified
// copy): a comment input bar built in code: [voice/keyboard toggle] [text field | hold-to-talk
// button] [emoticon toggle] [send], with an emoticon grid below. Send hands the text to
// OnSendBtnClick, touches on hold-to-talk go to OnAudioSendTouch, a tapped emoticon puts its token
// into the text. hideInput hides the whole bar, showInput shows it with the soft keyboard. It has
// no video or multimedia buttons.
package com.keyboard;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.keyboard.utils.EmoticonsKeyboardBuilder;
import com.keyboard.utils.FaceConversionUtil;

import java.util.ArrayList;
import java.util.List;

public class XhsEmoticonsKeyBoardBar extends LinearLayout {
    public static final int KEYBOARD_STATE_HIDE = 0;
    public static final int KEYBOARD_STATE_SHOW = 1;

    public interface KeyBoardBarViewListener {
        void OnKeyBoardStateChange(int state, int height);

        void OnSendBtnClick(String msg);

        boolean OnAudioSendTouch(View v, MotionEvent event);

        void OnVideoBtnClick();

        void OnMultimediaBtnClick();
    }

    /** Asked once, when set, for the text to put into the field (e.g. a reply prefix). */
    public interface TextListener {
        String setTextString();
    }

    private final EditText mEditText;
    private final Button mVoiceToggle;
    private final Button mTalkButton;
    private final GridView mFaceGrid;
    private final List<String[]> mEmoticons = new ArrayList<>();
    private KeyBoardBarViewListener mListener;

    public XhsEmoticonsKeyBoardBar(Context context) {
        this(context, null);
    }

    public XhsEmoticonsKeyBoardBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mVoiceToggle = new Button(context);
        mVoiceToggle.setText("\uD83C\uDFA4");
        row.addView(mVoiceToggle);
        mEditText = new EditText(context);
        row.addView(mEditText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mTalkButton = new Button(context);
        mTalkButton.setText("按住 说话");
        mTalkButton.setVisibility(GONE);
        row.addView(mTalkButton, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button faceToggle = new Button(context);
        faceToggle.setText("\u263A");
        row.addView(faceToggle);
        Button send = new Button(context);
        send.setText("发送");
        row.addView(send);

        mFaceGrid = new GridView(context);
        mFaceGrid.setNumColumns(8);
        mFaceGrid.setVisibility(GONE);
        addView(mFaceGrid, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mVoiceToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean toVoice = mTalkButton.getVisibility() != VISIBLE;
                mTalkButton.setVisibility(toVoice ? VISIBLE : GONE);
                mEditText.setVisibility(toVoice ? GONE : VISIBLE);
                mVoiceToggle.setText(toVoice ? "\u2328" : "\uD83C\uDFA4");
                mFaceGrid.setVisibility(GONE);
                showSoftKeyboard(!toVoice);
            }
        });
        mTalkButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mListener != null && mListener.OnAudioSendTouch(v, event);
            }
        });
        faceToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean show = mFaceGrid.getVisibility() != VISIBLE;
                mFaceGrid.setVisibility(show ? VISIBLE : GONE);
                showSoftKeyboard(!show);
            }
        });
        mFaceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Editable text = mEditText.getText();
                text.insert(Math.max(0, mEditText.getSelectionStart()), mEmoticons.get(position)[0]);
                FaceConversionUtil.addGlyphSpans(text);
            }
        });
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.OnSendBtnClick(mEditText.getText().toString());
                }
            }
        });
    }

    public void setBuilder(EmoticonsKeyboardBuilder builder) {
        mEmoticons.clear();
        mEmoticons.addAll(builder.getEmoticons());
        List<String> glyphs = new ArrayList<>();
        for (String[] emoticon : mEmoticons) {
            glyphs.add(emoticon[1]);
        }
        mFaceGrid.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, glyphs));
    }

    public void setOnKeyBoardBarViewListener(KeyBoardBarViewListener listener) {
        mListener = listener;
    }

    public void setTextListener(TextListener listener) {
        String text = listener.setTextString();
        if (text != null) {
            mEditText.setText(text);
            mEditText.setSelection(mEditText.length());
        }
    }

    public void showInput() {
        setVisibility(VISIBLE);
        mTalkButton.setVisibility(GONE);
        mEditText.setVisibility(VISIBLE);
        mEditText.requestFocus();
        showSoftKeyboard(true);
        if (mListener != null) {
            mListener.OnKeyBoardStateChange(KEYBOARD_STATE_SHOW, getHeight());
        }
    }

    public void hideInput() {
        showSoftKeyboard(false);
        mFaceGrid.setVisibility(GONE);
        setVisibility(GONE);
        if (mListener != null) {
            mListener.OnKeyBoardStateChange(KEYBOARD_STATE_HIDE, 0);
        }
    }

    public boolean isInputShow() {
        return getVisibility() == VISIBLE;
    }

    public void clearText() {
        mEditText.setText("");
    }

    /** Deletes the emoticon token or the character before the cursor. */
    public void del() {
        Editable text = mEditText.getText();
        int end = mEditText.getSelectionStart();
        if (end <= 0) {
            return;
        }
        int start = end - 1;
        for (String[] emoticon : mEmoticons) {
            String token = emoticon[0];
            if (end >= token.length() && text.subSequence(end - token.length(), end).toString().equals(token)) {
                start = end - token.length();
                break;
            }
        }
        text.delete(start, end);
    }

    private void showSoftKeyboard(boolean show) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            imm.showSoftInput(mEditText, 0);
        } else {
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }
}
