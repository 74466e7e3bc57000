/*
 * Displays the service agreement. The layout is inflated, the title set and an asset file's text
 * placed in a single text view, then the display button is wired to a listener given this
 * activity; back finishes the screen.
 */
package com.obvebex.baisunticketapp.systemset;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.base.BaseActivity;
import com.obvebex.baisunticketapp.util.AssetUtil;

public class PrivacyUserActivity extends BaseActivity
{
	private View titleBar;
	private TextView titleText;
	private Button displayButton;
	private TextView contentText;
	public void initViews() {
		titleBar = findViewById(R.id.titlebar);
		titleText = (TextView)(titleBar.findViewById(R.id.textview_title_name));
		displayButton = (Button)this.findViewById(R.id.displayBtn);
		contentText = (TextView)this.findViewById(R.id.tv_1);
	}

	public void btn_back(View v) {
		this.finish();
	}

	/**
	 * Depends on initViews having bound contentText, so onCreate calls it only after the views are
	 * looked up.
	 */
	public void loadUserAgreementText() {
		contentText.setText(AssetUtil.readAssetText(this, "privacy_user.txt"));
	}
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_privacy_user);
		this.initViews();
		this.titleText.setText("服务协议");
		this.loadUserAgreementText();

		displayButton.setOnClickListener(new PrivacyUserDisplayClickListener(this));
	}

	
}
