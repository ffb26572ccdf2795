// Stand-in for eu.inmite.android.lib.dialogs.BaseDialogFragment of the styled-dialogs library: a support-v4
// DialogFragment whose subclasses fill a Builder, shown here as a platform AlertDialog.
package eu.inmite.android.lib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

public abstract class BaseDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return build(new Builder(getActivity())).create();
	}

	/**
	 * Subclasses set title, message, content view and buttons on the builder and return it.
	 */
	protected abstract Builder build(Builder initialBuilder);

	/**
	 * Collects the dialog parts. Button listeners are View listeners, as in the library: a click does not close the
	 * dialog by itself, the listener decides (usually by calling dismiss()).
	 */
	public static class Builder {
		private final Context mContext;
		private CharSequence mTitle;
		private CharSequence mMessage;
		private View mView;
		private CharSequence mPositiveButtonText;
		private View.OnClickListener mPositiveButtonListener;
		private CharSequence mNegativeButtonText;
		private View.OnClickListener mNegativeButtonListener;

		public Builder(Context context) {
			mContext = context;
		}

		public Context getContext() {
			return mContext;
		}

		public Builder setTitle(CharSequence title) {
			mTitle = title;
			return this;
		}

		public Builder setMessage(CharSequence message) {
			mMessage = message;
			return this;
		}

		public Builder setView(View view) {
			mView = view;
			return this;
		}

		public Builder setPositiveButton(CharSequence text, View.OnClickListener listener) {
			mPositiveButtonText = text;
			mPositiveButtonListener = listener;
			return this;
		}

		public Builder setNegativeButton(CharSequence text, View.OnClickListener listener) {
			mNegativeButtonText = text;
			mNegativeButtonListener = listener;
			return this;
		}

		public Dialog create() {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			if (mTitle != null) {
				builder.setTitle(mTitle);
			}
			if (mMessage != null) {
				builder.setMessage(mMessage);
			}
			if (mView != null) {
				builder.setView(mView);
			}
			if (mPositiveButtonText != null) {
				builder.setPositiveButton(mPositiveButtonText, null);
			}
			if (mNegativeButtonText != null) {
				builder.setNegativeButton(mNegativeButtonText, null);
			}
			final AlertDialog dialog = builder.create();
			// The buttons exist once the dialog is shown; their own click listeners replace AlertDialog's
			// close-on-click.
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface d) {
					if (mPositiveButtonListener != null) {
						dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(mPositiveButtonListener);
					}
					if (mNegativeButtonListener != null) {
						dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(mNegativeButtonListener);
					}
				}
			});
			return dialog;
		}
	}
}
