/*
 * Factory methods that each build a themed dialog from the same view_dialog_layout, sized from the
 * dialog_width and dialog_height dimensions, centered, with the background blurred. The variants
 * differ only in the message text, whether the dialog_on button is visible, and what each button
 * does. Depending on the variant, a button closes the dialog, runs a caller-supplied listener, or
 * also finishes the hosting PlayerActivity. Outside touches never close any of them, and the
 * cancelable argument decides only whether back dismisses. Each method shows its dialog before
 * returning it.
 */
package com.valvivio.video.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.miteto.roadmonitor.R;
import com.valvivio.video.activity.PlayerActivity;

public class DialogHUD extends Dialog {
    /**
     * Set only by the themed constructor; the one-argument constructor leaves it null.
     */
    private Context context;
    private OnClickListener mConfirmClickListener;

    public DialogHUD(Context context) {
        super(context);
    }

    public DialogHUD(Context context, int theme) {
        super(context, theme);
        this.context = context;

    }

    /**
     * Keeps the layout's own message text. The ok button runs the caller's listener and does not
     * close the dialog by itself, while the on button only dismisses it.
     */
    public static DialogHUD show(Context context, final boolean cancelable,
                                 final android.view.View.OnClickListener onClickListener) {

        DialogHUD dialog = new DialogHUD(context, R.style.testDialog);
        View view = View.inflate(context, R.layout.view_dialog_layout, null);
        dialog.setContentView(view);
        final Button button_on = (Button) dialog.findViewById(R.id.dialog_on);
        final Button button_ok = (Button) dialog.findViewById(R.id.dialog_ok);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(cancelable);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        // Dimension resources come back as pixel floats and are truncated to ints.
        lp.width = (int) context.getResources().getDimension(R.dimen.dialog_width);
        lp.height = (int) context.getResources().getDimension(R.dimen.dialog_height);
        dialogWindow.setAttributes(lp);
        // Asks the window manager to blur whatever lies behind the dialog.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        button_ok.setOnClickListener(onClickListener);
        button_on.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        dialog.show();

        return dialog;
    }

    /**
     * Built the same way as show, but replaces the message with msg_play_complete and reads its
     * resources from the given PlayerActivity.
     */
    public static DialogHUD platerDialog(final PlayerActivity context, final boolean cancelable,
                                         final android.view.View.OnClickListener onClickListener) {

        DialogHUD dialog = new DialogHUD(context, R.style.testDialog);
        View view = View.inflate(context, R.layout.view_dialog_layout, null);
        dialog.setContentView(view);
        final Button button_on = (Button) dialog.findViewById(R.id.dialog_on);
        final Button button_ok = (Button) dialog.findViewById(R.id.dialog_ok);
        TextView dialog_message = (TextView) dialog.findViewById(R.id.dialog_message);
        dialog_message.setText(context.getResources().getString(R.string.msg_play_complete));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(cancelable);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = (int) context.getResources().getDimension(R.dimen.dialog_width);
        lp.height = (int) context.getResources().getDimension(R.dimen.dialog_height);
        dialogWindow.setAttributes(lp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        button_ok.setOnClickListener(onClickListener);
        button_on.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        dialog.show();

        return dialog;
    }

    /**
     * Single-button variant with no caller listener: the on button is hidden, and ok both closes
     * the dialog and finishes the activity.
     */
    public static DialogHUD notVideoDialog(final PlayerActivity context, final boolean cancelable) {

        DialogHUD dialog = new DialogHUD(context, R.style.testDialog);
        View view = View.inflate(context, R.layout.view_dialog_layout, null);
        dialog.setContentView(view);
        final Button button_on = (Button) dialog.findViewById(R.id.dialog_on);
        final Button button_ok = (Button) dialog.findViewById(R.id.dialog_ok);
        button_on.setVisibility(View.GONE);
        TextView dialog_message = (TextView) dialog.findViewById(R.id.dialog_message);
        dialog_message.setText(context.getResources().getString(R.string.not_video_dialog));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(cancelable);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = (int) context.getResources().getDimension(R.dimen.dialog_width);
        lp.height = (int) context.getResources().getDimension(R.dimen.dialog_height);
        dialogWindow.setAttributes(lp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        button_ok.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                context.finish();
            }
        });


        dialog.show();

        return dialog;
    }

    /**
     * On button hidden and message set to no_network_dialog; ok runs the caller's listener and
     * leaves closing the dialog to it.
     */
    public static DialogHUD noNetworkDialog(final PlayerActivity context, final boolean cancelable,
                                            final android.view.View.OnClickListener onClickListener) {

        DialogHUD dialog = new DialogHUD(context, R.style.testDialog);
        View view = View.inflate(context, R.layout.view_dialog_layout, null);
        dialog.setContentView(view);
        final Button button_on = (Button) dialog.findViewById(R.id.dialog_on);
        final Button button_ok = (Button) dialog.findViewById(R.id.dialog_ok);
        button_on.setVisibility(View.GONE);
        TextView dialog_message = (TextView) dialog.findViewById(R.id.dialog_message);
        dialog_message.setText(context.getResources().getString(R.string.no_network_dialog));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(cancelable);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = (int) context.getResources().getDimension(R.dimen.dialog_width);
        lp.height = (int) context.getResources().getDimension(R.dimen.dialog_height);
        dialogWindow.setAttributes(lp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        button_ok.setOnClickListener(onClickListener);
        button_on.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                context.finish();

            }
        });

        dialog.show();

        return dialog;
    }

    /**
     * Built like noNetworkDialog, with the same no_network_dialog message and the same button
     * wiring.
     */
    public static DialogHUD recorderErrorkDialog(final PlayerActivity context, final boolean cancelable,
                                            final android.view.View.OnClickListener onClickListener) {

        DialogHUD dialog = new DialogHUD(context, R.style.testDialog);
        View view = View.inflate(context, R.layout.view_dialog_layout, null);
        dialog.setContentView(view);
        final Button button_on = (Button) dialog.findViewById(R.id.dialog_on);
        final Button button_ok = (Button) dialog.findViewById(R.id.dialog_ok);
        button_on.setVisibility(View.GONE);
        TextView dialog_message = (TextView) dialog.findViewById(R.id.dialog_message);
        dialog_message.setText(context.getResources().getString(R.string.no_network_dialog));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(cancelable);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = (int) context.getResources().getDimension(R.dimen.dialog_width);
        lp.height = (int) context.getResources().getDimension(R.dimen.dialog_height);
        dialogWindow.setAttributes(lp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        button_ok.setOnClickListener(onClickListener);
        button_on.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                context.finish();

            }
        });

        dialog.show();

        return dialog;
    }


}
