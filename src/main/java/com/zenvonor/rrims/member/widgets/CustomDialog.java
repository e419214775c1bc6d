/*
 * Builds a dialog from the single dialog_custom layout. Builder collects the texts, item list,
 * custom view and button listeners. create inflates the layout, makes visible only the parts that
 * were set, wires the two buttons and sets the layout as the dialog content. Nothing appears until
 * the caller calls show on the returned dialog.
 */
package com.zenvonor.rrims.member.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvonor.rrims.member.R;

import java.util.List;

/**
 * Dialog with an optional title, message, item list, custom view and two buttons. The button
 * listeners get (dialog, which) and dismiss the dialog themselves; a button without a listener
 * just closes it.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		// Device-default light dialog theme with no action bar.
		super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
	}

	public static class Builder {
		private final Context context;
		private String title, message, positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener, negativeListener;
		private List<String> items;
		private AdapterView.OnItemClickListener itemListener;
		private View contentView;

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

		/**
		 * A null text keeps this button out of the dialog; a null listener makes it just dismiss.
		 */
		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		/**
		 * The item listener is attached as given and never dismisses, so a click on an item leaves
		 * the dialog open unless the listener closes it.
		 */
		public Builder setItems(List<String> items, AdapterView.OnItemClickListener listener) {
			this.items = items;
			itemListener = listener;
			return this;
		}

		public Builder setContentView(View view) {
			contentView = view;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			// Inflated with no root; the dialog gets it as its content view at the end of create.
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
			show((TextView) layout.findViewById(R.id.tvTitle_customDialog), title);
			show((TextView) layout.findViewById(R.id.tvMessage_customDialog), message);
			// Only a non-null list is shown; an empty list still makes the list view visible, with
			// no rows.
			if (items != null) {
				ListView lv = (ListView) layout.findViewById(R.id.lvItems_customDialog);
				lv.setVisibility(View.VISIBLE);
				lv.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
				lv.setOnItemClickListener(itemListener);
			}
			if (contentView != null) {
				FrameLayout fl = (FrameLayout) layout.findViewById(R.id.flContent_customDialog);
				fl.setVisibility(View.VISIBLE);
				fl.addView(contentView);
			}
			button(dialog, (Button) layout.findViewById(R.id.btnPositive_customDialog), positiveText,
					positiveListener, DialogInterface.BUTTON_POSITIVE);
			button(dialog, (Button) layout.findViewById(R.id.btnNegative_customDialog), negativeText,
					negativeListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * A null text leaves the view in the state the layout gives it.
		 */
		private static void show(TextView tv, String text) {
			if (text != null) {
				tv.setText(text);
				tv.setVisibility(View.VISIBLE);
			}
		}

		private static void button(final Dialog dialog, Button btn, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// A button with no text is left untouched and gets no click handler.
			if (text == null) {
				return;
			}
			btn.setText(text);
			btn.setVisibility(View.VISIBLE);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// The listener receives the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE
						// and has to dismiss the dialog itself.
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
