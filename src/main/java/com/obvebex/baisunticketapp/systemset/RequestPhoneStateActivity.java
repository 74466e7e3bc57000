/*
 * Requests the read-phone-state permission when the screen opens. On a full grant it opens the
 * network settings screen through the base class's openWinow and then closes itself. On any denial
 * it shows an alert whose confirm button is handled by a separate listener given this activity. A
 * check button is wired to another listener in the same way.
 */
package com.obvebex.baisunticketapp.systemset;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.base.BaseActivity;

public class RequestPhoneStateActivity extends BaseActivity {

	private View titleBar;
	private TextView titleText;
	private Button checkButton;
	public void initViews() {
		titleBar = findViewById(R.id.titlebar);
		titleText = (TextView)(titleBar.findViewById(R.id.textview_title_name));
		checkButton = (Button) this.findViewById(R.id.checkBtn);
	}

	public void btn_back(View v) {
		this.finish();
	}

	/**
	 * Only one permission is in the array; although the request code equals the camera screen's,
	 * each activity receives only the results of its own request.
	 */
	public void requestPhoneStatePermission() {
		String[] permissions = new String [] { 
				Manifest.permission.READ_PHONE_STATE, 
				};
		ActivityCompat.requestPermissions(this, permissions, 10000);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_request_phone_state);
		this.initViews();
		this.titleText.setText("手机权限申请");
		checkButton.setOnClickListener(new RequestPhoneStateCheckClickListener(this));
		this.requestPhoneStatePermission();
	}

	@Override
	@SuppressLint("MissingSuperCall")
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		// A single denied entry is enough to show the alert; an empty array keeps allowed true, so
		// the next screen is opened.
		boolean allowed = true;
		for(int result : grantResults) {
			if(result == PackageManager.PERMISSION_DENIED) {
				allowed = false;
				break;
			}
		}

		if(allowed){
			// The next screen is started before finish, so the app moves straight on to it instead
			// of going back to whatever was below this screen.
			this.openWinow(NetWorkSetActivity.class);
			this.finish();
		} else {
			/** 提示，必须设置 */
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");//设置对话框的标题
			builder.setMessage("您拒绝了权限! 软件需要使用读取设备状态权限才能正常使用,请重新设置允许权限!");
			builder.setPositiveButton("确定", new RequestPhoneStateDialogClickListener(this));
			builder.show();
		}
	}	
}
