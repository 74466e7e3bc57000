/*
 * Changes the logged-in user's password. check() first validates the three inputs locally. Only
 * then does modify() send a url_modify_password request through HttpUtil.volley_get, with the user
 * id from app.loginUserId and the old, new and repeated passwords. A successful response only
 * shows a message, and the screen stays open. The request queue is created in onCreate, before
 * either button can be pressed, because modify() adds to mQueue without creating it.
 */
package com.obvebex.baisunticketapp.systemset;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.base.BaseActivity;
import com.obvebex.baisunticketapp.util.DialogUtil;
import com.obvebex.baisunticketapp.util.HttpUtil;
import com.obvebex.baisunticketapp.util.Msg;

/**
 * 修改用户密码.
 */
public class ModifyPasswordActivity extends BaseActivity {
	/**
	 * Starts this screen from any Activity without extras.
	 */
	public static void actionStart(Activity from) {
		Intent intent = new Intent(from, ModifyPasswordActivity.class);
		from.startActivity(intent); 
	}

	private EditText oldPasswordText;
	private EditText newPasswordText;
	private EditText rePasswordText;
	private Button confirmBtn;
	private Button cancelBtn;

	@SuppressLint("NewApi")
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Must exist before a confirm click, since modify() calls mQueue.add directly.
        if (mQueue == null) mQueue = Volley.newRequestQueue(this);

		setContentView(R.layout.activity_modify_password);
		initViews();
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				modify();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initViews() {
		oldPasswordText = (EditText) findViewById(R.id.oldPassword);
		newPasswordText = (EditText) findViewById(R.id.newPassword);
		rePasswordText = (EditText) findViewById(R.id.rePassword);
		confirmBtn = (Button) findViewById(R.id.confirmBtn);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
	}

	public void modify() {
		final String oldPassword = oldPasswordText.getText().toString();
		final String newPassword = newPasswordText.getText().toString();
		final String rePassword = rePasswordText.getText().toString();

		// Nothing is sent when check fails; check has already shown the reason.
		if (check(oldPassword, newPassword, rePassword)) {
			progressDialog = DialogUtil.wait(this);

			ArrayMap<String, String> params = new ArrayMap<String, String>();
			// All four values go as request parameters, with the passwords untrimmed even though
			// check trimmed them to test for blanks.
			params.put("empId", app.loginUserId);
			params.put("oldPassword", oldPassword);
			params.put("password", newPassword);
			params.put("rePassword", rePassword);
			StringRequest request = HttpUtil.volley_get(this, R.string.url_modify_password, params, new HttpUtil.SuccessResponse() {
				@Override
				public void onSuccessResponse(Msg msg) {
					DialogUtil.show(act, "修改密码成功!");
				}
			});
			mQueue.add(request);

		}

	}

	/**
	 * Rules are tested in order, and the first failure shows its alert and returns false.
	 * Blankness uses trim, so an old password of three spaces is rejected.
	 */
	private boolean check(String oldPassword, String newPassword,
			String rePassword) {
		if (oldPassword.trim().equals("")) {
			DialogUtil.alert(this, getResources().getString(R.string.tip_oldPasswordShouldNotBeEmpty));
			return false;
		}

		if (newPassword.trim().equals("")) {
			DialogUtil.alert(this, getResources().getString(R.string.tip_newPasswordShouldNotBeEmpty));
			return false;
		}

		// The comparison is exact and untrimmed, so "abc " and "abc" count as different and the
		// mismatch alert is shown.
		if (!newPassword.equals(rePassword)) {
			DialogUtil.alert(this, getResources().getString(R.string.tip_twiceTypeNotMatch));
			return false;
		}

		return true;
	}
}
