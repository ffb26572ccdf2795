/*
 * An AsyncTask base class that shows a non-cancelable progress dialog before the work, closes it
 * afterwards, and then either shows a failure toast or passes the result to the subclass.
 * onPreExecute and onPostExecute both run on the main thread, so the dialog is opened and closed
 * there; the subclass only supplies doInBackground and doStuffWithResult. The activity passed in
 * is used for the dialog, its strings and the toast.
 */
package com.elmelia.smarthome.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

/**
 * 带加载框的后台任务。子类实现 doInBackground 和 doStuffWithResult。
 * showDialog 为 false 时不显示加载框 (界面自己显示进度)；结果为 null 表示失败，
 * 此时提示 failMsg (showFailTip 为 false 时不提示)，不再调用 doStuffWithResult。
 */
public abstract class LoadingDialog<Params, Result> extends AsyncTask<Params, Void, Result> {

	private Activity activity;
	/**
	 * loadingMsg and failMsg are string resource ids, not text.
	 */
	private int loadingMsg;
	private int failMsg;
	private boolean showDialog;
	private boolean showFailTip;
	private ProgressDialog dialog;

	public LoadingDialog(Activity activity, int loadingMsg, int failMsg) {
		this(activity, loadingMsg, failMsg, true, true);
	}

	public LoadingDialog(Activity activity, int loadingMsg, int failMsg, boolean showDialog) {
		this(activity, loadingMsg, failMsg, showDialog, true);
	}

	public LoadingDialog(Activity activity, int loadingMsg, int failMsg, boolean showDialog,
			boolean showFailTip) {
		this.activity = activity;
		this.loadingMsg = loadingMsg;
		this.failMsg = failMsg;
		this.showDialog = showDialog;
		this.showFailTip = showFailTip;
	}

	@Override
	protected void onPreExecute() {
		// No dialog is opened for an activity that is already finishing, so dialog stays null and
		// onPostExecute skips dismissing.
		if (showDialog && !activity.isFinishing()) {
			// 标签页里的子界面用所在的顶层界面显示加载框
			Activity owner = activity.getParent() != null ? activity.getParent() : activity;
			// Indeterminate and not cancelable, so the user cannot close it with back while the
			// task runs.
			dialog = ProgressDialog.show(owner, "", activity.getString(loadingMsg), true, false);
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		if (dialog != null) {
			try {
				// Dismissing a dialog whose window is gone throws IllegalArgumentException, which
				// is ignored.
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				// 界面已关闭，加载框随之销毁
			}
			dialog = null;
		}
		if (result == null) {
			if (showFailTip) {
				// The toast uses the application context, so it can still be shown after the
				// activity has closed.
				Toast.makeText(activity.getApplicationContext(), failMsg, Toast.LENGTH_SHORT).show();
			}
			return;
		}
		doStuffWithResult(result);
	}

	/** 在主线程处理 doInBackground 返回的非空结果 */
	public abstract void doStuffWithResult(Result result);
}
