/*
 * Builder collects the title, message, button texts and listeners, the cancelable flag and a
 * cancel listener; show() then puts the custom layout into a new CustomDialog and applies all of
 * them. Button clicks do not close the dialog by themselves: each listener gets the dialog and
 * BUTTON_POSITIVE or BUTTON_NEGATIVE and must call dismiss itself. Call setPositiveButton before
 * show(), because the positive button's click goes straight to its listener.
 */
package com.rentenex.fangxiang.student.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rentenex.fangxiang.student.R;

/**
 * A title/message dialog with a positive and an optional negative button.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {

        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * Defaults to true, so Back closes the dialog unless setCancelable(false) is called; the
         * cancel then reaches cancelListener, which may be null.
         */
        private boolean cancelable = true;
        private DialogInterface.OnCancelListener cancelListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Each int overload looks up its string resource at once with the builder's context, then
         * stores the text just like the String overload.
         */
        public Builder setTitle(int title) {
            return setTitle(context.getString(title));
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int message) {
            return setMessage(context.getString(message));
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Button texts are looked up when this is called; unlike title and message, the buttons
         * have no String overload.
         */
        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            this.positiveText = context.getString(text);
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            this.negativeText = context.getString(text);
            this.negativeListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        /**
         * Builds the dialog and shows it. Each button calls its listener with the dialog.
         */
        public void show() {
            // show() builds a new dialog each time, so calling it twice opens two dialogs with the
            // same settings.
            final CustomDialog dialog = new CustomDialog(context, R.style.custom_dialog_style);
            // The content must be set before findViewById, because the lookups search this layout.
            dialog.setContentView(R.layout.custom_dialog);
            dialog.setCancelable(cancelable);
            dialog.setOnCancelListener(cancelListener);
            ((TextView) dialog.findViewById(R.id.dialog_title_tv)).setText(title);
            ((TextView) dialog.findViewById(R.id.dialog_message_tv)).setText(message);

            Button positiveBtn = (Button) dialog.findViewById(R.id.dialog_positive_btn);
            positiveBtn.setText(positiveText);
            positiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });

            Button negativeBtn = (Button) dialog.findViewById(R.id.dialog_negative_btn);
            if (negativeText == null) {
                // No negative button was set: only the positive one shows.
                negativeBtn.setVisibility(View.GONE);
            } else {
                negativeBtn.setText(negativeText);
                negativeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passing the dialog lets the listener call dismiss, as UpdateUtils does.
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }
            dialog.show();
        }
    }
}
