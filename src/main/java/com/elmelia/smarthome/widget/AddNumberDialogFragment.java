/*
 * Shows a dialog with one text field for entering a phone number and hands the typed text, with
 * the caller's position, to the activity's dialog listener. show() stores the position in a static
 * field that build() reads, so the latest show() call decides the position for every instance.
 */
package com.elmelia.smarthome.widget;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.elmelia.smarthome.R;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

public class AddNumberDialogFragment extends SimpleDialogFragment {
	
	public static String TAG = "addnumber";
	private static int pos;
	public static void show(FragmentActivity activity,int position) {
		pos = position;
		AddNumberDialogFragment fragment = new AddNumberDialogFragment();
		fragment.show(activity.getSupportFragmentManager(), TAG);
	}

	@Override
	public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// The layout's root view must itself be an EditText, because the positive handler casts it
		// directly.
		final View view = inflater.inflate(R.layout.dialog_edit2, null);

		builder.setTitle(getString(R.string.add_phonenumber));
		builder.setView(view);
		
		builder.setPositiveButton(getString(R.string.sure), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ISimpleDialogListener listener = getDialogListener();
				if (listener != null) {
					// Empty input is ignored: the dialog stays open and the listener is not called
					// until some text is entered.
					if((((EditText) view).getText().toString() !=null) && (((EditText) view).getText().toString().length() >0))
					{
						listener.onPositiveButtonClicked(pos,((EditText) view).getText().toString());
					    dismiss();
					}
					
				}
			}
		});


		
		builder.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ISimpleDialogListener listener = getDialogListener();
				if (listener != null) {
					// Cancel always reports 0 rather than the stored position, and it closes the
					// dialog even when no listener is attached.
					listener.onNegativeButtonClicked(0);
				}
				dismiss();
			}
		});

		return builder;
	}
}
