/*
 * Downloads a new application package through the system DownloadManager. onCreate binds the views
 * and decides by Android version which of three source checkboxes can be used. startDownload turns
 * the checked box into a URL. It then calls configureDownload to build the request and a
 * one-second polling timer, enqueues the request and greys out the OK button. The polling task and
 * UpgradeHandler receive this activity and share its progress widgets, downloadManager and
 * downloadId fields.
 */
package com.obvebex.baisunticketapp.systemset;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.base.BaseActivity;
import com.obvebex.baisunticketapp.util.DialogUtil;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class UpgradeActivity extends BaseActivity
{
	public  static String primaryUrl = "http://203.0.113.10/download/TicketApp.apk";
	public  static String backupUrl  = "http://203.0.113.20:59786/download/TicketApp.apk";
	public  static String mirrorUrl  = "http://203.0.113.10/download_10/TicketApp.apk";
	private String        selectedUrl = "";
	TextView okButton;
	private TextView cancelButton;
	private TextView fileNameText;
	CheckBox source1CheckBox;
	CheckBox source2CheckBox;
	CheckBox source3CheckBox;
	TextView progressText;
	ProgressBar progressBar;
	
	/**
	 * Builds a view intent with a file URI made by prefixing the absolute path and the
	 * package-archive MIME type, so the system package installer is offered.
	 */
	private void installApk(String filePath) {
        //会根据用户的数据类型打开android系统相应的Activity。
        Intent intent = new Intent(Intent.ACTION_VIEW);
        //设置intent的数据类型是应用程序application
        intent.setDataAndType(Uri.parse("file://" + filePath),
                "application/vnd.android.package-archive");
        //为这个新apk开启一个新的activity栈
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //授予读取该URI的权限
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);

	}
	
	private void initViews() {
		okButton = (TextView) findViewById(R.id.okBtn);
		cancelButton = (TextView) findViewById(R.id.cancelBtn);
		progressText = (TextView) findViewById(R.id.progress);
		fileNameText = (TextView) findViewById(R.id.file_name);
		progressBar = (ProgressBar)findViewById(R.id.pb_update);
		source1CheckBox = (CheckBox)findViewById(R.id.check1Box);
		source2CheckBox = (CheckBox)findViewById(R.id.check2Box);
		source3CheckBox = (CheckBox)findViewById(R.id.check3Box);
		source1CheckBox.setOnCheckedChangeListener(new UpgradeSource1CheckListener(this));
		source2CheckBox.setOnCheckedChangeListener(new UpgradeSource2CheckListener(this));
		source3CheckBox.setOnCheckedChangeListener(new UpgradeSource3CheckListener(this));
	}

	/**
	 * The checks run in order, so when several boxes are checked the last one wins: with boxes 1
	 * and 3 both checked, selectedUrl ends up as mirrorUrl. If none is checked, selectedUrl keeps
	 * its previous value, which is empty on first use, so the length test shows the no-source
	 * dialog and returns before anything is queued.
	 */
	final void startDownload() {
		if (source1CheckBox.isChecked())
			selectedUrl = primaryUrl;
		if (source2CheckBox.isChecked())
			selectedUrl = backupUrl;
		if (source3CheckBox.isChecked())
			selectedUrl = mirrorUrl;
		if (selectedUrl.length() < 2)
		{
			DialogUtil.show(this, "没有选择下载线路");
			return;
		}
		// configureDownload must come first, because it creates downloadManager, downloadRequest
		// and progressTask, all of which are null until it runs.
		configureDownload();
		downloadId = downloadManager.enqueue(downloadRequest);
		// Runs one progress poll straight away on this thread, in addition to the timer's own
		// first run with zero delay.
		progressTask.run();
		// Making OK unclickable and grey keeps a second tap from enqueuing another download while
		// this one is in progress.
		okButton.setClickable(false);
		okButton.setText("正在下载...");
		okButton.setBackground(null);
		okButton.setTextColor(Color.GRAY);
	}
	
	/** Called when the activity is first created. */
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upgrade);
		initViews();
		this.setTitle("下载APP");
		okButton.setOnClickListener(new UpgradeOkClickListener(this));
		cancelButton.setOnClickListener(new UpgradeCancelClickListener(this));
		// On Android 10 and later only the third source can be used and it is preselected; below
		// that, the first is preselected and the third is hidden and disabled, so a fresh screen
		// always starts with one box checked.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
		{
			source1CheckBox.setEnabled(false);
			source2CheckBox.setEnabled(false);
			source3CheckBox.setEnabled(true);
			source1CheckBox.setChecked(false);
			source2CheckBox.setChecked(false);
			source3CheckBox.setChecked(true);
			source1CheckBox.setVisibility(View.INVISIBLE);
			source2CheckBox.setVisibility(View.INVISIBLE);
			source3CheckBox.setVisibility(View.VISIBLE);
		}
		else
		{
			source1CheckBox.setEnabled(true);
			source2CheckBox.setEnabled(true);
			source3CheckBox.setEnabled(false);
			source1CheckBox.setChecked(true);
			source2CheckBox.setChecked(false);
			source3CheckBox.setChecked(false);
			source1CheckBox.setVisibility(View.VISIBLE);
			source2CheckBox.setVisibility(View.VISIBLE);
			source3CheckBox.setVisibility(View.INVISIBLE);
		}
	}

	Handler updateHandler = new UpgradeHandler(this);
	
	Timer progressTimer;
	TimerTask progressTask;
	/**
	 * Set from enqueue in startDownload and stays zero until a download has been queued.
	 */
	long downloadId;
	private DownloadManager.Request downloadRequest;
	DownloadManager downloadManager;
	private void configureDownload() {
		// Rebuilt on every call, so each download uses a fresh request for whichever URL is
		// currently selected.
		downloadManager = (DownloadManager)this.getSystemService(Context.DOWNLOAD_SERVICE);
		downloadRequest = new DownloadManager.Request(Uri.parse(selectedUrl));
		
		downloadRequest.setTitle("示例电子工票");
		downloadRequest.setDescription("示例电子工票正在下载");
		// Allowed over Wi-Fi or mobile data but not while roaming; the notification stays visible
		// after completion.
		downloadRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
		downloadRequest.setAllowedOverRoaming(false);

		downloadRequest.setMimeType("application/vnd.android.package-archive");
		downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		// The public Downloads directory is created if it is missing, and the file always lands
		// there under the same name.
		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdir();
		downloadRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "TicketApp.apk");
		// The bar runs from 0 to 100, so progress updates have to be scaled into that range.
		progressBar.setMax(100);

		final DownloadManager.Query query = new DownloadManager.Query();
		// A new Timer is made on each call and runs the task at once and then every 1000 ms,
		// sharing one query object across all polls.
		progressTimer = new Timer();
		progressTask = new DownloadProgressTask(this, query);
		progressTimer.schedule(progressTask, 0, 1000);
	}
}
