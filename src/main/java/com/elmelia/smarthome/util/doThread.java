/*
 * Uploads terminal information to the web service on its own thread, retrying until the server
 * gives a final answer. After a one-second delay it calls the upload in a loop, pausing ten
 * seconds after each attempt. When the session has expired it logs in again with the credentials
 * held in Globals.
 */
package com.elmelia.smarthome.util;

import android.os.SystemClock;
import android.util.Log;

import com.elmelia.smarthome.enums.PCM_ErrorCode_e;
import com.elmelia.smarthome.net.WebServiceAPI;
import com.elmelia.smarthome.net.WebServiceApiImpl;

import org.json.JSONException;

public class doThread extends Thread {
	private static final String TAG = "alex";
	@Override
	public void run() {
		try {
			SystemClock.sleep(1000);
			WebServiceAPI server = new WebServiceApiImpl();
			PCM_ErrorCode_e rCode = null;
			// PCM_OK and PCM_ERR_BAD_PARAM both end the loop. Any other code, or a skipped upload,
			// leads to another try ten seconds later.
			do {
				try {
					// Globals.ISREADLOGOUT这个值如果是ture则是在退出登录获取日志，就不需要上传数据了
					if (!Globals.ISREADLOGOUT)
						rCode = server.PCM_UploadTerminalInfo();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (rCode != null) {
					if (rCode == PCM_ErrorCode_e.PCM_OK) {
						isSuccess = true;
					}
					else if(rCode == PCM_ErrorCode_e.PCM_ERR_LOGIN_EXPIRED) {
						server.PCM_UserLogin(Globals.USERNAME,Globals.PASSWORD);
					}
					else if(rCode == PCM_ErrorCode_e.PCM_ERR_BAD_PARAM) {
						isSuccess = true;
					}
				}
				SystemClock.sleep(10000);
			} while (!isSuccess);
		} catch (Exception e) {
			Log.e(TAG, "doThread.error:"+e.toString());
			e.printStackTrace();
		}
	}
	private boolean isSuccess = false;
}
