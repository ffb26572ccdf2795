/*
 * Shows a password-entry dialog and passes the entered text, with the caller's position, to the
 * activity's dialog listener. show() stores the position in a static field for build() to read. A
 * title is set only when that position is 39; for any other position the dialog has no title.
 */
package com.elmelia.smarthome.widget;

import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.elmelia.smarthome.R;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

public class DialogForEditText extends SimpleDialogFragment {
	
	public static String TAG = "lin";
	private static int pos;
	public static void show(FragmentActivity activity,int position) {
		pos = position;
		DialogForEditText fragment = new DialogForEditText();
		fragment.show(activity.getSupportFragmentManager(), TAG);
	}

	@Override
	public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// The inflated root must be an EditText. It is given a hint and masked password input
		// before it is shown.
		final View view = inflater.inflate(R.layout.dialog_edit, null);
		((EditText)view).setHint(getString(R.string.host_password));
		((EditText)view).setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		if (pos==39) {
			builder.setTitle(getString(R.string.host_password));
		}
		
		builder.setView(view);
		builder.setPositiveButton(getString(R.string.sure), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ISimpleDialogListener listener = getDialogListener();
				if (listener != null) {
					// The text is passed on even when it is empty, and the dialog closes whether
					// or not a listener is attached.
					listener.onPositiveButtonClicked(pos,((EditText) view).getText().toString());
				}
				dismiss();
			}
		});


		
		builder.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ISimpleDialogListener listener = getDialogListener();
				if (listener != null) {
					// Cancel always reports 0 rather than the stored position.
					listener.onNegativeButtonClicked(0);
				}
				dismiss();
			}
		});

		return builder;
	}
}
