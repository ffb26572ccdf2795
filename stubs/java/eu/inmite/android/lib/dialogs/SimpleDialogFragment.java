// Stand-in for eu.inmite.android.lib.dialogs.SimpleDialogFragment of the styled-dialogs library (the app's
// variant): a title/message dialog with positive and negative buttons reported to an ISimpleDialogListener.
package eu.inmite.android.lib.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

public class SimpleDialogFragment extends BaseDialogFragment {

	public static final String TAG = "simple_dialog";
	private static final String ARG_TITLE = "title";
	private static final String ARG_MESSAGE = "message";
	private static final String ARG_POSITIVE_BUTTON = "positive_button";
	private static final String ARG_NEGATIVE_BUTTON = "negative_button";
	private static final String ARG_REQUEST_CODE = "request_code";

	public static SimpleDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
		return new SimpleDialogBuilder(context, fragmentManager);
	}

	@Override
	protected Builder build(Builder builder) {
		Bundle args = getArguments() != null ? getArguments() : new Bundle();
		builder.setTitle(args.getCharSequence(ARG_TITLE));
		builder.setMessage(args.getCharSequence(ARG_MESSAGE));
		final int requestCode = args.getInt(ARG_REQUEST_CODE, 0);
		CharSequence positive = args.getCharSequence(ARG_POSITIVE_BUTTON);
		if (positive != null) {
			builder.setPositiveButton(positive, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ISimpleDialogListener listener = getDialogListener();
					if (listener != null) {
						listener.onPositiveButtonClicked(requestCode);
					}
					dismiss();
				}
			});
		}
		CharSequence negative = args.getCharSequence(ARG_NEGATIVE_BUTTON);
		if (negative != null) {
			builder.setNegativeButton(negative, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ISimpleDialogListener listener = getDialogListener();
					if (listener != null) {
						listener.onNegativeButtonClicked(requestCode);
					}
					dismiss();
				}
			});
		}
		return builder;
	}

	/**
	 * The target fragment when it listens, otherwise the host activity when it listens, otherwise null.
	 */
	protected ISimpleDialogListener getDialogListener() {
		Fragment target = getTargetFragment();
		if (target instanceof ISimpleDialogListener) {
			return (ISimpleDialogListener) target;
		}
		if (getActivity() instanceof ISimpleDialogListener) {
			return (ISimpleDialogListener) getActivity();
		}
		return null;
	}

	public static class SimpleDialogBuilder {
		private final Context mContext;
		private final FragmentManager mFragmentManager;
		private final Bundle mArgs = new Bundle();

		protected SimpleDialogBuilder(Context context, FragmentManager fragmentManager) {
			mContext = context;
			mFragmentManager = fragmentManager;
		}

		public SimpleDialogBuilder setTitle(int titleResourceId) {
			return setTitle(mContext.getString(titleResourceId));
		}

		public SimpleDialogBuilder setTitle(CharSequence title) {
			mArgs.putCharSequence(ARG_TITLE, title);
			return this;
		}

		public SimpleDialogBuilder setMessage(int messageResourceId) {
			return setMessage(mContext.getText(messageResourceId));
		}

		public SimpleDialogBuilder setMessage(CharSequence message) {
			mArgs.putCharSequence(ARG_MESSAGE, message);
			return this;
		}

		public SimpleDialogBuilder setPositiveButtonText(int textResourceId) {
			return setPositiveButtonText(mContext.getString(textResourceId));
		}

		public SimpleDialogBuilder setPositiveButtonText(CharSequence text) {
			mArgs.putCharSequence(ARG_POSITIVE_BUTTON, text);
			return this;
		}

		public SimpleDialogBuilder setNegativeButtonText(int textResourceId) {
			return setNegativeButtonText(mContext.getString(textResourceId));
		}

		public SimpleDialogBuilder setNegativeButtonText(CharSequence text) {
			mArgs.putCharSequence(ARG_NEGATIVE_BUTTON, text);
			return this;
		}

		/**
		 * Handed back to the listener with every button click.
		 */
		public SimpleDialogBuilder setRequestCode(int requestCode) {
			mArgs.putInt(ARG_REQUEST_CODE, requestCode);
			return this;
		}

		public DialogFragment show() {
			SimpleDialogFragment fragment = new SimpleDialogFragment();
			fragment.setArguments(mArgs);
			// The fragment is always shown cancelable and with no target fragment, so
			// getDialogListener falls back to the activity unless a caller sets a target itself;
			// the library's builder can set both (setCancelable, setTargetFragment) before show.
			fragment.show(mFragmentManager, TAG);
			return fragment;
		}
	}
}
