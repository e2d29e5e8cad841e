/*
 * Builds a two-button message dialog in the common_dialog style. Builder collects the title, the
 * message and two listeners. create inflates dialog_common, fills it, and binds each button to its
 * listener or to a plain dismiss. The content is 280 dp wide and as tall as it needs.
 */
package com.brinovan.app.xiao.UI;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinovan.app.xiao.R;

/**
 * Prompt with a message and two buttons. The listener given to setNegativeButton is bound to the
 * confirming button ("确定"); the one given to setPositiveButton to "取消".
 */
public class CommonDialog extends Dialog {

	public CommonDialog(Context context) {
		super(context, R.style.common_dialog);
	}

	public static class Builder {

		/**
		 * Also the context that the dialog and its layout are built with.
		 */
		private Context context;
		private String title;
		private String message;
		private View.OnClickListener negativeListener;
		private View.OnClickListener positiveListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/** The confirming button ("确定"). */
		public Builder setNegativeButton(View.OnClickListener listener) {
			this.negativeListener = listener;
			return this;
		}

		/** The cancelling button ("取消"). */
		public Builder setPositiveButton(View.OnClickListener listener) {
			this.positiveListener = listener;
			return this;
		}

		/** A new dialog with the builder's current title, message and listeners. */
		public CommonDialog create() {
			final CommonDialog dialog = new CommonDialog(context);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_common, null);
			TextView titleView = (TextView) layout.findViewById(R.id.tv_title);
			// A null title hides the title view; an empty string keeps it shown but blank.
			if (title == null) {
				titleView.setVisibility(View.GONE);
			} else {
				titleView.setText(title);
			}
			((TextView) layout.findViewById(R.id.tv_message)).setText(message);
			// A listener given to the builder replaces dismissal, so that listener must close the
			// dialog itself if it should go away.
			View.OnClickListener dismiss = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			};
			layout.findViewById(R.id.btn_confirm).setOnClickListener(
					negativeListener != null ? negativeListener : dismiss);
			layout.findViewById(R.id.btn_cancel).setOnClickListener(
					positiveListener != null ? positiveListener : dismiss);
			// 280 dp turned into pixels: at density 2.0 the width is 560 px.
			int width = (int) (280 * context.getResources().getDisplayMetrics().density);
			dialog.setContentView(layout, new ViewGroup.LayoutParams(width,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			return dialog;
		}
	}
}
