/*
 * Shows a one-field dialog for an area name and returns the text, with the caller's position, to
 * the activity's dialog listener. The position stored statically by show() picks the title: -1
 * uses the add-area title, and any other value uses the modify-area title.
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

public class EditDialogFragment extends SimpleDialogFragment {
	public static String TAG = "sam.lee";
	private static int pos;
	public static void show(FragmentActivity activity,int position) {
		pos = position;
		EditDialogFragment fragment = new EditDialogFragment();
		fragment.show(activity.getSupportFragmentManager(), TAG);
	}

	@Override
	public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// The inflated root must be an EditText, since the positive handler casts it directly.
		final View view = inflater.inflate(R.layout.dialog_edit, null);
		if (pos==-1) {
			builder.setTitle(getString(R.string.add_area));
		}else {
			builder.setTitle(getString(R.string.modify_area));
		}
		
		builder.setView(view);
		builder.setPositiveButton(getString(R.string.sure), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ISimpleDialogListener listener = getDialogListener();
				if (listener != null) {
					// Empty text is passed on as well, and the dialog closes whether or not a
					// listener exists.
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
					// Cancel reports 0 whatever the stored position is.
					listener.onNegativeButtonClicked(0);
				}
				dismiss();
			}
		});

		return builder;
	}
}
