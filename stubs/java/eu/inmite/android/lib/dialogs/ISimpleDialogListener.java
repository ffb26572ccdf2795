// Stand-in for eu.inmite.android.lib.dialogs.ISimpleDialogListener of the styled-dialogs library (the app's variant,
// which adds onPositiveButtonClicked(int, String) for dialogs with an edit box).
package eu.inmite.android.lib.dialogs;

/**
 * Implemented by the host activity (or the target fragment) of a SimpleDialogFragment to hear its buttons.
 */
public interface ISimpleDialogListener {

	public void onPositiveButtonClicked(int requestCode);

	/**
	 * Positive button of a dialog with an edit box; inputText is what the user typed.
	 */
	public void onPositiveButtonClicked(int requestCode, String inputText);

	public void onNegativeButtonClicked(int requestCode);
}
