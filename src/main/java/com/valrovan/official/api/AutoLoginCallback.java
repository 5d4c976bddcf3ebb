/*
 * Handles the result of the silent auto login that routeLogin starts. On success it shows the
 * floating window and runs the certificate check on the user. On failure it shows the error
 * message and opens the login screen.
 */
package com.valrovan.official.api;

import android.app.Activity;
import android.widget.Toast;

import com.valrovan.official.activity.BaseActivity;
import com.valrovan.official.activity.LoginActivity;
import com.valrovan.official.callback.ResultCallback;
import com.valrovan.official.exception.OfficialException;
import com.valrovan.official.vo.UserBean;

class AutoLoginCallback implements ResultCallback<UserBean> {
	final ApiAgent agent;
	final Activity activity;

	AutoLoginCallback(ApiAgent agent, Activity activity) {
		this.agent = agent;
		this.activity = activity;
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onSuccess(UserBean object) {
		com.valrovan.official.manager.FloatWindowManager.getInstance(activity).show();
		BaseActivity.checkCert(object);
	}

	@Override
	public void onError(OfficialException e) {
		// The application context is used for the toast, just before the activity starts the next
		// screen.
		Toast.makeText(activity.getApplicationContext(),
				e.getMessage(), Toast.LENGTH_SHORT).show();

		LoginActivity.start(activity);
	}
}
