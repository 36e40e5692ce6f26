/*
 * Builds and shows a title-less dialog that stacks the title, the message and the button texts as
 * centred rows in a vertical layout, and reports taps through OnItemClickListener. The constructor
 * builds every row through addItem, which skips null texts and makes a row clickable only when it
 * is given a position. show must be called afterwards to display the dialog. Destructive and other
 * buttons are numbered from 0 in that order, cancel gets -1, and the title and message rows cannot
 * be clicked.
 */
package com.example.weight.alertview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlertView {
    public enum Style {
        ActionSheet, Alert
    }

    private Dialog dialog;
    private OnItemClickListener listener;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener listener) {
        this.listener = listener;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        addItem(layout, title, null);
        addItem(layout, msg, null);
        int position = 0;
        // Example: destructive {"Delete"} and others {"Copy","Move"} give positions 0, 1 and 2; a
        // null array is skipped and uses no position.
        for (String[] items : new String[][]{destructive, others}) {
            if (items != null) {
                for (String item : items) {
                    addItem(layout, item, position++);
                }
            }
        }
        // Cancel is added last, so it sits at the bottom, and it reports -1 whatever the button
        // count.
        addItem(layout, cancel, -1);
        dialog.setContentView(layout);
        // ActionSheet pins the window to the bottom at full width; Alert keeps the dialog's
        // default placement and size.
        if (style == Style.ActionSheet) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void addItem(LinearLayout layout, String text, final Integer position) {
        if (text == null) {
            return;
        }
        TextView textView = new TextView(layout.getContext());
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(0, 40, 0, 40);
        // A null position marks a title or message row, which gets no click handler.
        if (position != null) {
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener runs; the listener receives this
                    // AlertView and the row's position.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onItemClick(AlertView.this, position);
                    }
                }
            });
        }
        layout.addView(textView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void show() {
        dialog.show();
    }
}
