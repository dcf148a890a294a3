/*
 * Builds a Dialog from the dlg_alert layout. The Builder fills the dialog's views in place before
 * showing it: setTitle and the button setters make their views visible. Each button setter wraps
 * the caller's listener in one that can also dismiss the dialog afterwards.
 */
package com.bridarix.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bridarix.R;

/**
 * A message dialog with an optional title and up to two buttons.
 */
public class AlertDialogEx extends Dialog {

	public AlertDialogEx(Context context) {
		super(context, R.style.dialogBaseTheme);
		// The content view is set in the constructor, so the Builder can call findViewById at
		// once.
		setContentView(R.layout.dlg_alert);
	}

	public static class Builder {
		/**
		 * The Builder creates the dialog up front, so show returns that same instance with all
		 * changes applied.
		 */
		private final AlertDialogEx dialog;

		public Builder(Context context) {
			dialog = new AlertDialogEx(context);
		}

		public Builder setTitle(String title) {
			dialog.findViewById(R.id.llayout_title).setVisibility(View.VISIBLE);
			((TextView) dialog.findViewById(R.id.tv_title)).setText(title);
			return this;
		}

		public Builder setMessage(String msg) {
			((TextView) dialog.findViewById(R.id.tv_msg)).setText(msg);
			return this;
		}

		/** The listener (may be null) runs on a tap; dismiss closes the dialog after it. */
		public Builder setPositiveButton(String text, View.OnClickListener l, boolean dismiss) {
			return setButton(R.id.btn_positive, text, l, dismiss);
		}

		public Builder setNegativeButton(String text, View.OnClickListener l, boolean dismiss) {
			return setButton(R.id.btn_negative, text, l, dismiss);
		}

		/**
		 * Calling a setter twice for one button replaces the earlier listener, because a view
		 * keeps only one click listener.
		 */
		private Builder setButton(int id, String text, final View.OnClickListener l, final boolean dismiss) {
			Button btn = (Button) dialog.findViewById(id);
			btn.setVisibility(View.VISIBLE);
			btn.setText(text);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The caller's listener runs while the dialog is still showing; dismiss
					// follows only when the dismiss flag is set.
					if (l != null) {
						l.onClick(v);
					}
					if (dismiss) {
						dialog.dismiss();
					}
				}
			});
			return this;
		}

		public AlertDialogEx show() {
			dialog.show();
			return dialog;
		}
	}
}
