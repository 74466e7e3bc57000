/*
 * Builds the statistics report menu, where each entry opens a report screen only after a check
 * that app.userType is "2". initViews hides the cutting-piece and scan-time entries unless the
 * user type is "2", while the ranking and progress entries stay visible to every user. onCreate
 * wires click listeners that each call one open method. That method repeats the "2" check and
 * either shows a refusal dialog or opens the screen through openWinow. initViews must run before
 * the listeners are set, because it fills the view fields they are attached to.
 */
package com.obvebex.baisunticketapp.report;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.base.BaseActivity;
import com.obvebex.baisunticketapp.util.DialogUtil;
import com.obvebex.baisunticketapp.domain.DomainJinduBedListActivity;

//	更多报表页面.
public class MoreReportActivity extends BaseActivity {
	private View titleBar;      	//标题栏
	private TextView titleText;		//标题栏里面的标题文字
	
	private Button rankingButton;		//排行榜
	private ImageView rankingImage;	//排行榜图标
	private Button jinduButton;			//进度查询
	private ImageView jinduIcon;		//进度查询的图标
	private Button caipianButton;	//裁片一览表
	private ImageView caipianIcon;		//裁片一览表的图标
	private Button empButton;	//员工扫码时间
	private ImageView empIcon;		//员工扫码时间图标
	
	/**
	 * The order matters: the fields stay null until initViews finds them in the layout loaded by
	 * setContentView, so the title and listeners can only be set after both.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//	加载布局文件
		setContentView(R.layout.activity_morereport);
		
		//	加载相应的视图和处理器
		initViews();
		
		//	设置标题文字
		titleText.setText("统计分析报表");
		
		//	设置点击事件
		rankingImage.setOnClickListener(new RankingClickListener(this));
		// The image and the button each get their own listener object, and both lead to
		// openRankingList; the progress entry is paired the same way.
		rankingButton.setOnClickListener(new RankingClickListener(this));
		jinduIcon.setOnClickListener(new JinduClickListener(this));
		jinduButton.setOnClickListener(new JinduClickListener(this));
		// For these two entries only the buttons get listeners, so their icons do nothing when
		// tapped.
		caipianButton.setOnClickListener(new CaipianStatusClickListener(this));
		empButton.setOnClickListener(new EmpDailyClickListener(this));
	}
	
	/**
	 * 
	 * 返回VIEW事件
	 * 
	 * @param v
	 */
	public void btn_back(View v) {
		this.finish();
	}
	
	
	/**
	 * 初始化处理
	 */
	public void initViews(){
		//	得到标题栏对象
		titleBar=this.findViewById(R.id.titlebar);
		//	取得子项目对象
		titleText = (TextView) titleBar.findViewById(R.id.textview_title_name);		
		//	排行榜
		rankingImage = (ImageView) findViewById(R.id.rankingListImage);
		rankingButton = (Button) findViewById(R.id.rankingListBtn);
		//	进度，裁片和员工扫码
		jinduIcon = (ImageView) findViewById(R.id.jinduImage);
		jinduButton = (Button) findViewById(R.id.jinduBtn);
		caipianIcon = (ImageView) findViewById(R.id.caipianStatusImage);
		caipianButton = (Button) findViewById(R.id.caipianStatusBtn);
		empIcon = (ImageView) findViewById(R.id.empStatusImage);
		empButton = (Button) findViewById(R.id.empStatusBtn);
		//	预先隐藏这两项.
		caipianIcon.setVisibility(View.INVISIBLE);
		caipianButton.setVisibility(View.INVISIBLE);
		
		// INVISIBLE keeps the views' layout space, so users who are not type "2" see an empty gap
		// instead of a menu that closes up.
		empIcon.setVisibility(View.INVISIBLE);
		empButton.setVisibility(View.INVISIBLE);
		
		// Shown to userType "2", the user the domain tab opens the management screens to.
		if(app.userType.equals("2")){
			caipianIcon.setVisibility(View.VISIBLE);
			caipianButton.setVisibility(View.VISIBLE);
			
			empIcon.setVisibility(View.VISIBLE);
			empButton.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * 排行版的权限控制
	 */
	public void openRankingList(){
		// Refused to any userType but "2", as the domain tab hides its management entries from them.
		if(!app.userType.equals("2")){
			// The dialog is the only response, so nothing opens, even though this entry is visible
			// to every user type.
			DialogUtil.show(this, "没有使用该功能的权限!");
		}
		else{
			//	打开新页面
			this.openWinow(ReportEmpRankingListActivity.class);
		}
	}
	
	
	/**
	 * 进度页面权限控制
	 */
	public void openJindu(){
		// Same rule as the ranking screen.
		if(!app.userType.equals("2")){
			DialogUtil.show(this, "没有使用该功能的权限!");
		}
		else{
			//	打开新页面
			this.openWinow(DomainJinduBedListActivity.class);
		}
	}
	
	
	/**
	 * 裁片页面权限控制
	 */
	public void openCaipianStatus(){
		// Same rule.
		if(!app.userType.equals("2")){
			DialogUtil.show(this, "没有使用该功能的权限!");
		}
		else{
			//	打开新页面
			this.openWinow(ReportCaipianStatusCountActivity.class);
		}
	}
	
	
	/**
	 * 员工扫码时间页面权限控制
	 */
	public void openEmpDailyStatus(){
		// Same rule.
		if(!app.userType.equals("2")){
			DialogUtil.show(this, "没有使用该功能的权限!");
		}
		else{
			//	打开新页面
			this.openWinow(ReportEmpDailyStatusActivity.class);
		}
	}

	/**
	 * Each listener forwards a click to one open method on the activity it was given; the clicked
	 * view is ignored, so an icon and its button behave alike.
	 */
	class RankingClickListener implements View.OnClickListener {
		MoreReportActivity activity;

		RankingClickListener(MoreReportActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.openRankingList();
		}
	}

	class JinduClickListener implements View.OnClickListener {
		MoreReportActivity activity;

		JinduClickListener(MoreReportActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.openJindu();
		}
	}

	class CaipianStatusClickListener implements View.OnClickListener {
		MoreReportActivity activity;

		CaipianStatusClickListener(MoreReportActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.openCaipianStatus();
		}
	}

	class EmpDailyClickListener implements View.OnClickListener {
		MoreReportActivity activity;

		EmpDailyClickListener(MoreReportActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.openEmpDailyStatus();
		}
	}
}
