/*
 * Shows a small download-sharing screen with cancel and download buttons, each wired to a listener
 * that receives this activity. Three fixed package links sit in static fields. initViews picks the
 * first as downloadUrl, and openInBrowser hands any link to whichever app handles a view intent.
 */
package com.obvebex.baisunticketapp.systemset;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.base.BaseActivity;

public class ShareDownloadActivity extends BaseActivity
{
	public  static String primaryUrl = "http://203.0.113.10/download/TicketApp.apk";
	public  static String backupUrl  = "http://203.0.113.20:59786/download/TicketApp.apk";
	public  static String mirrorUrl  = "http://203.0.113.10/download_10/TicketApp.apk";
	/**
	 * Holds the chosen link; assigned primaryUrl once the views are bound and not changed anywhere
	 * in this class.
	 */
	private String        downloadUrl = "";
	private Button  cancelButton;
	private Button  downloadButton;
	private void initViews() {
		cancelButton = (Button)findViewById(R.id.btn_cancel);
		downloadButton = (Button)findViewById(R.id.btn_download);
		downloadUrl = primaryUrl;
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this start from a Context that is not an Activity, where
	 * starting without it can throw; parsing is left to Uri.parse, so a malformed string still
	 * yields an intent.
	 */
	static void openInBrowser(Context context, String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	/** Called when the activity is first created. */
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_download);
		initViews();
		cancelButton.setOnClickListener(new ShareDownloadCancelClickListener(this));
		downloadButton.setOnClickListener(new ShareDownloadClickListener(this));
	}
}
