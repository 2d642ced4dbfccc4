/*
 * Builds a confirm dialog with a title and two buttons from the dialog_delete layout. The Builder
 * stores the texts and listeners. create inflates the layout, sets the title and button labels,
 * and wires each button to its listener with BUTTON_POSITIVE or BUTTON_NEGATIVE, so one listener
 * can serve both. Showing the dialog is left to the caller.
 */
package com.daldadex.zthaojiaowang.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daldadex.zthaojiaowang.R;

/**
 * 确认删除的对话框
 */
public class DeleteDialog extends Dialog {

	public DeleteDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * setPositiveButton and setNegativeButton must each supply a listener before their button
		 * is pressed, because each click calls its listener directly. Neither click dismisses the
		 * dialog by itself.
		 */
		public DeleteDialog create() {
			final DeleteDialog dialog = new DeleteDialog(context);
			dialog.setContentView(R.layout.dialog_delete);
			((TextView) dialog.findViewById(R.id.dialog_delete_title)).setText(title);
			Button positiveButton = (Button) dialog.findViewById(R.id.dialog_delete_positiveButton);
			positiveButton.setText(positiveButtonText);
			positiveButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			});
			Button negativeButton = (Button) dialog.findViewById(R.id.dialog_delete_negativeButton);
			negativeButton.setText(negativeButtonText);
			negativeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				}
			});
			return dialog;
		}
	}
}
