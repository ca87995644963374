package com.zalbenor.voicechanger;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.TextView;

/** Simple dialog showing a message with OK and Dismiss buttons. */
public class MessageDialog extends Dialog {

    /** Notified when the user confirms the dialog's message. */
    public interface ConfirmListener {
        public void onConfirm();
    }

    /** Listener notified when the user presses OK. */
    ConfirmListener listener;

    /** Message text to display. */
    private String message;

    /** Text view that shows the message. */
    private TextView messageView = null;

    public MessageDialog(Context context) {
        super(context);
    }

    /** Converts a value in dp to pixels using the current display density. */
    protected int dpToPx(double size) {
        Resources resources = getContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        double dpi = metrics.densityDpi;
        // 20 dp at 480 dpi gives 20 * 480 / 160 = 60 px; any fraction is truncated.
        return (int) (size * dpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /** Sets the listener notified when the user confirms the dialog. */
    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    /** Sets the message text to display in the dialog. */
    public void setMessage(String message) {
        this.message = message;
        if (messageView != null) messageView.setText(message);
    }

    /**
     * Inflates the dialog layout, attaches the button icons and click
     * listeners, and displays the message.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.message_dialog);

        Button dismissButton = super.findViewById(R.id.dismissButton);
        Button saveButton  = super.findViewById(R.id.confirmButton);
        Drawable dismissImage = getContext().getResources().getDrawable(R.drawable.rec_mnu_cancel);
        // At 60 px the bounds are (0, 30, 60, 90), a square icon shifted down by half its height.
        dismissImage.setBounds(0, dpToPx(20.0) / 2, dpToPx(20.0), dpToPx(20.0) * 3 / 2);
        dismissButton.setCompoundDrawables(null, dismissImage, null, null);
        Drawable saveImage = getContext().getResources().getDrawable(R.drawable.rec_mnu_ok);
        saveImage.setBounds(0, dpToPx(20.0) / 2, dpToPx(20.0), dpToPx(20.0) * 3 / 2);
        saveButton.setCompoundDrawables(null, saveImage, null, null);
        messageView = super.findViewById(R.id.messageView);
        // A message set before the views exist is applied here; later ones go to the view directly.
        if (message != null) messageView.setText(message);
        saveButton.setOnClickListener(new OkClickListener(this));
        dismissButton.setOnClickListener(new DismissClickListener(this));
    }
}
