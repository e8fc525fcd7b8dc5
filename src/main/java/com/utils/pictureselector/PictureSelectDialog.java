/*
 * Builds a vertical list of three full-width buttons in code and reports the user's pick through
 * one listener as a position number. A button press dismisses the dialog and then reports its own
 * position. Back or an outside touch cancels the dialog, and the cancel listener reports that as
 * 0. Since dismiss() does not fire the cancel listener, each way out reports once.
 */
package com.utils.pictureselector;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velreren.demo.R;

/**
 * Offers the camera (position 1), the album (2) or cancel (0); closing the dialog counts as cancel.
 */
public class PictureSelectDialog extends Dialog {
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private OnItemClickListener mListener;

    public PictureSelectDialog(Activity activity) {
        super(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Buttons are added top to bottom in this order, so the cancel button sits last even
        // though it reports 0.
        addChoice(layout, R.string.picture_camera, 1);
        addChoice(layout, R.string.picture_album, 2);
        addChoice(layout, R.string.picture_cancel, 0);
        setContentView(layout);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                choose(0);
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    private void addChoice(LinearLayout layout, int textId, final int position) {
        Button button = new Button(getContext());
        button.setText(textId);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                choose(position);
            }
        });
        layout.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * With no listener set, the choice is dropped silently.
     */
    private void choose(int position) {
        if (mListener != null) {
            mListener.onItemClick(position);
        }
    }
}
