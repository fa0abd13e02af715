/*
 * Builds dialogs from a Builder that only records settings. create inflates dictionary_dialog,
 * fills or hides each part, wires the buttons and returns a new dialog each time. A null title
 * hides the title view, a null message hides the whole scroll area, and a content view is added
 * only when one is set. Each button appears only when its text is set, and its listener receives
 * the standard DialogInterface button constant.
 */
package com.seldetix.dictionary.tools.View;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.seldetix.dictionary.R;

/**
 * The app's dialog: title, message (scrolls when long), optional content view and up to three
 * buttons, laid out by dictionary_dialog.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
		// Requested in the constructor, before create sets the content view, as the platform
		// requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Setters only store values and return the Builder for chaining; nothing is built until
	 * create.
	 */
	public static class Builder {

		private Context context;
		private String title;
		private String message;
		/**
		 * Cancelable unless setCancelable(false) is called; the value is applied to the dialog in
		 * create.
		 */
		private boolean cancelable = true;
		private View contentView;
		private String positiveText;
		private String negativeText;
		private String extraText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;
		private DialogInterface.OnClickListener extraListener;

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

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public Builder setContentView(View view) {
			this.contentView = view;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		/** The third button; its listener gets BUTTON_NEUTRAL. */
		public Builder setExtraButton(String text, DialogInterface.OnClickListener listener) {
			this.extraText = text;
			this.extraListener = listener;
			return this;
		}

		public CustomDialog create() {
			CustomDialog dialog = new CustomDialog(context);
			// Inflated with no parent, so layout params on the layout's root are not applied.
			View layout = LayoutInflater.from(context).inflate(R.layout.dictionary_dialog, null);

			TextView tvTitle = (TextView) layout.findViewById(R.id.dialog_title);
			if (title != null)
				tvTitle.setText(title);
			else
				tvTitle.setVisibility(View.GONE);

			if (message != null)
				((TextView) layout.findViewById(R.id.dialog_message)).setText(message);
			else
				layout.findViewById(R.id.dialog_scroll).setVisibility(View.GONE);

			// With no content view nothing is added, and the frame stays in the layout.
			if (contentView != null)
				((FrameLayout) layout.findViewById(R.id.dialog_content)).addView(contentView);

			initButton(dialog, (Button) layout.findViewById(R.id.dialog_positive),
					positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			initButton(dialog, (Button) layout.findViewById(R.id.dialog_negative),
					negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			initButton(dialog, (Button) layout.findViewById(R.id.dialog_extra),
					extraText, extraListener, DialogInterface.BUTTON_NEUTRAL);

			// Applied to the dialog itself, so Back follows this setting.
			dialog.setCancelable(cancelable);
			dialog.setContentView(layout);
			return dialog;
		}

		// A button shows only when set; without a listener it just closes the dialog.
		private void initButton(final CustomDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A set listener must close the dialog itself; the dialog stays open after the
					// listener returns.
					if (listener != null)
						listener.onClick(dialog, which);
					else
						dialog.dismiss();
				}
			});
		}
	}
}
