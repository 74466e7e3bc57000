/*
 * Shows the other-settings screen. On creation it inflates the layout and binds the widgets. It
 * then reads two stored preferences to set the starting state of three scan-type boxes, of which
 * only one is checked, and of one separate box. Clicks on each box and on the save button go to
 * separate listener objects that receive this activity, so those listeners can reach the
 * package-visible checkbox fields directly.
 */
package com.obvebex.baisunticketapp.systemset;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.base.BaseActivity;
import com.obvebex.baisunticketapp.util.DialogUtil;
import com.obvebex.baisunticketapp.util.Preferences;

public class ElseSetActivity extends BaseActivity
{
	private View titleBar;
	private TextView titleText;
	private Button saveButton;
	CheckBox scanType1CheckBox;
	CheckBox scanType2CheckBox;
	CheckBox scanType3CheckBox;
	CheckBox djsCheckBox;
	/**
	 * Must run after setContentView, because every lookup searches the inflated layout; the title
	 * text is looked up inside the title bar view, not the whole window.
	 */
	public void initViews() {
		titleBar = findViewById(R.id.titlebar);
		titleText = (TextView)(titleBar.findViewById(R.id.textview_title_name));
		saveButton = (Button)this.findViewById(R.id.saveBtn);
		scanType1CheckBox = (CheckBox)findViewById(R.id.scanType1CheckBox);
		scanType2CheckBox = (CheckBox)findViewById(R.id.scanType2CheckBox);
		scanType3CheckBox = (CheckBox)findViewById(R.id.scanType3CheckBox);
		djsCheckBox = (CheckBox)findViewById(R.id.djsCheckBox);
		djsCheckBox.setOnClickListener(new DjsClickListener(this));
		scanType1CheckBox.setOnClickListener(new ScanType1ClickListener(this));
		scanType2CheckBox.setOnClickListener(new ScanType2ClickListener(this));
		scanType3CheckBox.setOnClickListener(new ScanType3ClickListener(this));
	}


	public void btn_back(View v) {
		this.finish();
	}

	public void showSaveSuccess() {
		DialogUtil.show(this, "保存成功!");
	}
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_set_else);
		this.initViews();
		titleText.setText("其他设置");
		saveButton.setOnClickListener(new ElseSetSaveClickListener(this));
		// Any stored value other than 1, 2 or 3 is replaced by 1, so exactly one of the three
		// branches below always runs and exactly one scan box ends up checked.
		String scanType = Preferences.readString("1", "");
		if (!scanType.equals("1") && !scanType.equals("2") && !scanType.equals("3"))
			scanType = "1";
		if (scanType.equals("1")) {
			scanType1CheckBox.setChecked(true);
			scanType2CheckBox.setChecked(false);
			scanType3CheckBox.setChecked(false);
		}
		
		if (scanType.equals("2")) {
			scanType2CheckBox.setChecked(true);
			scanType1CheckBox.setChecked(false);
			scanType3CheckBox.setChecked(false);
		}
		
		if (scanType.equals("3")) {
			scanType3CheckBox.setChecked(true);
			scanType1CheckBox.setChecked(false);
			scanType2CheckBox.setChecked(false);
		}
		
		// Only the exact value 1 checks this box; every other stored value leaves it unchecked.
		String djs = Preferences.readString("0", "");
		if (djs.equals("1"))
			djsCheckBox.setChecked(true);
		else
			djsCheckBox.setChecked(false);
	}

	
}
