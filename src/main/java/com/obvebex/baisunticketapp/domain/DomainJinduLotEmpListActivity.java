/*
 * Shows the progress of each lot (扎) of a make, or of one bed, as a wide table: a header row of up
 * to 70 process names (pro1 to pro70) above one line per lot with its worker for each process.
 * onCreate reads makeId, styleNo and bedId from the intent and, by bedId, calls loadPage or
 * loadBedPage; both replies go through LotEmpResponseListener into fillHeader. fillHeader takes
 * the first returned row as the process header, removes it, and binds the rest to
 * LotEmpListAdapter. Horizontal scrolling is kept in step: touches on the header or the list go to
 * the header's scroll view, and each new list row follows it. Paging moves pageNo and reloads
 * through loadAnyPage.
 */
package com.obvebex.baisunticketapp.domain;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.base.BaseActivity;
import com.obvebex.baisunticketapp.common.MyHScrollView;
import com.obvebex.baisunticketapp.common.ScrollListener;
import com.obvebex.baisunticketapp.util.DialogUtil;
import com.obvebex.baisunticketapp.util.HttpUtil;
import com.obvebex.baisunticketapp.util.JsonUtil;
import com.obvebex.baisunticketapp.util.Msg;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class DomainJinduLotEmpListActivity extends BaseActivity {
	
	public JSONArray jsonData;
	/**
	 * Rows of the latest page; the header row is removed in fillHeader before the adapter gets
	 * this list.
	 */
	public List rows;
	
	private TextView titleView;
	private TextView styleView;
	private TextView proView;
	private View titleBar;
	private Button lastPageBtn;
	private Button nextPageBtn;
	private ListView listView;
	
	private String makeId;
	private String styleNo;
	private String bedId;
	
	/**
	 * Shared with HeaderTouchListener and LotEmpListAdapter, which both reach its hScrollView.
	 */
	LinearLayout headerRow;
	
	final int backCode = 0;
	/**
	 * Read from the "proCount" field of the header row in fillHeader.
	 */
	int proCount = 0;
	/**
	 * 1-based page index sent with each request; nextPage and prevPage keep it between 1 and 51.
	 */
	int pageNo = 1;
	/**
	 * Compared with the reply's row count to decide whether the next-page button is shown.
	 */
	int pageSize = 100;
	
	/**
	 * Rebuilt for every page in fillHeader.
	 */
	LotEmpListAdapter rowAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_domain_jindu_lotemplist);
		// 获取主要控件
		this.bindViews();
		
		this.rows = new ArrayList();
		
		// 标题栏
		titleView.setText("按扎查看进度");

		// The buttons stay hidden (set in bindViews) until the first reply sets their visibility.
		this.nextPageBtn.setOnClickListener(new NextPageClickListener(this));
		this.lastPageBtn.setOnClickListener(new LastPageClickListener(this));
		
		// Without extras nothing is requested and the list stays empty.
		Bundle extras = getIntent().getExtras();
		
		if (extras != null) {
			
			this.makeId = extras.getString("makeId");
			this.styleNo = extras.getString("styleNo");
			this.proView.setText("制单号：" + this.makeId);
			this.styleView.setText("款号：" + this.styleNo);
			this.pageNo = 1;
			
			this.bedId = extras.getString("bedId");
			// "0" means no single bed: the whole make is loaded through loadPage; any other value
			// loads only that bed.
			if (!this.bedId.equals("0")) {
				this.proView.setText("制单：" + this.makeId  + " 床:" + this.bedId);
				this.styleView.setText("款号：" + this.styleNo);
				this.loadBedPage();
			} else {
				this.loadPage();
				
			}

		}

	}
	
	/**
	 * Whole-make request; the reply is handled by LotEmpResponseListener, which calls fillHeader.
	 */
	private void loadPage() { // 获取供调用
		
		progressDialog = DialogUtil.wait(this);
		if (mQueue == null) mQueue = Volley.newRequestQueue(this);
		
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		
		params.put("makeId", this.makeId);
		params.put("styleNo", this.styleNo);
		// Sent as text; the value is changed by nextPage and prevPage before calling again.
		params.put("pageNo", String.valueOf(this.pageNo));
		
		StringRequest request = HttpUtil.volley_get(
				this, 
				R.string.url_jinduLotEmpList, 
				params, 
				new LotEmpResponseListener(this)
			);
		
		mQueue.add(request);
		
		
	}
	
	/**
	 * Same request as loadPage with bedId added and a separate url.
	 */
	private void loadBedPage() { // 获取供调用
		
		progressDialog = DialogUtil.wait(this);
		if (mQueue == null) mQueue = Volley.newRequestQueue(this);
		
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		
		params.put("makeId", this.makeId);
		// bedId is the only parameter not also sent by loadPage.
		params.put("bedId", this.bedId);
		params.put("styleNo", this.styleNo);
		params.put("pageNo", String.valueOf(this.pageNo));
		
		StringRequest request = HttpUtil.volley_get(
				this, 
				R.string.url_jinduLotEmpList_bed, 
				params, 
				new BedLotEmpResponseListener(this)
			);
		
		mQueue.add(request);
		
		
	}
	
	/**
	 * 定义界面顶部按钮(titlebar)取值
	 * key must be as same as android:id="@+id/" in the xml file.
	 */
	public void bindViews() {
		
		// The title view is looked up inside the title bar rather than the whole layout.
		titleBar = this.findViewById(R.id.titlebar);
		this.titleView = (TextView) this.titleBar
				.findViewById(R.id.textview_title_name);
		
		this.listView = (ListView) findViewById(R.id.listView);
		this.styleView = (TextView) findViewById(R.id.styleTxt);
		this.proView = (TextView) findViewById(R.id.proTxt);
		
		this.nextPageBtn = (Button) findViewById(R.id.nextPageBtn);
		this.lastPageBtn = (Button) findViewById(R.id.lastPageBtn);
		
		// Hidden until fillHeader knows the page number and row count.
		this.lastPageBtn.setVisibility(View.INVISIBLE);
		this.nextPageBtn.setVisibility(View.INVISIBLE);
		
		this.headerRow = (LinearLayout) findViewById(R.id.head);
		
		// Makes the header take touch events so the listener below sees drags on it.
		this.headerRow.setFocusable(true);
		this.headerRow.setClickable(true);
		
		// Both the header and the list send their touches to the header's scroll view, so a
		// sideways drag anywhere scrolls the header.
		this.headerRow.setOnTouchListener(new HeaderTouchListener(this)); 
		this.listView.setOnTouchListener(new HeaderTouchListener(this)); 
		
	}

	public void btn_back(View v) { // 返回上一页
		this.finish();
	}

	public void fillHeader() { 
		
         // The reply must have at least one row, the header, or the rows.get(0) reads below fail.
         this.rows = JsonUtil.jsonArrayToList(jsonData);
         
        // The previous-page button is shown from page 2 on.
        if (this.pageNo == 1) {
        	this.lastPageBtn.setVisibility(View.INVISIBLE);
        } else {
        	this.lastPageBtn.setVisibility(View.VISIBLE);
        }
        
        // The count includes the header row: 101 rows (100 lots) shows the next button, 100 rows
        // (99 lots) hides it.
        if (this.rows.size() > this.pageSize) {
        	this.nextPageBtn.setVisibility(View.VISIBLE);
        } else {
        	this.nextPageBtn.setVisibility(View.INVISIBLE);
        }
         
        // The 70 header cells pro1Txt to pro70Txt are looked up inside headerRow, not in the list
        // rows.
        TextView pro1View = (TextView) this.headerRow.findViewById(R.id.pro1Txt);
        TextView pro2View = (TextView) this.headerRow.findViewById(R.id.pro2Txt);
        TextView pro3View = (TextView) this.headerRow.findViewById(R.id.pro3Txt);
        TextView pro4View = (TextView) this.headerRow.findViewById(R.id.pro4Txt);
        TextView pro5View = (TextView) this.headerRow.findViewById(R.id.pro5Txt);
        TextView pro6View = (TextView) this.headerRow.findViewById(R.id.pro6Txt);
        TextView pro7View = (TextView) this.headerRow.findViewById(R.id.pro7Txt);
        TextView pro8View = (TextView) this.headerRow.findViewById(R.id.pro8Txt);
        TextView pro9View = (TextView) this.headerRow.findViewById(R.id.pro9Txt);
        TextView pro10View = (TextView) this.headerRow.findViewById(R.id.pro10Txt);
        TextView pro11View = (TextView) this.headerRow.findViewById(R.id.pro11Txt);
        TextView pro12View = (TextView) this.headerRow.findViewById(R.id.pro12Txt);
        TextView pro13View = (TextView) this.headerRow.findViewById(R.id.pro13Txt);
        TextView pro14View = (TextView) this.headerRow.findViewById(R.id.pro14Txt);
        TextView pro15View = (TextView) this.headerRow.findViewById(R.id.pro15Txt);
        TextView pro16View = (TextView) this.headerRow.findViewById(R.id.pro16Txt);
        TextView pro17View = (TextView) this.headerRow.findViewById(R.id.pro17Txt);
        TextView pro18View = (TextView) this.headerRow.findViewById(R.id.pro18Txt);
        TextView pro19View = (TextView) this.headerRow.findViewById(R.id.pro19Txt);
        TextView pro20View = (TextView) this.headerRow.findViewById(R.id.pro20Txt);
        TextView pro21View = (TextView) this.headerRow.findViewById(R.id.pro21Txt);
        TextView pro22View = (TextView) this.headerRow.findViewById(R.id.pro22Txt);
        TextView pro23View = (TextView) this.headerRow.findViewById(R.id.pro23Txt);
        TextView pro24View = (TextView) this.headerRow.findViewById(R.id.pro24Txt);
        TextView pro25View = (TextView) this.headerRow.findViewById(R.id.pro25Txt);
        TextView pro26View = (TextView) this.headerRow.findViewById(R.id.pro26Txt);
        TextView pro27View = (TextView) this.headerRow.findViewById(R.id.pro27Txt);
        TextView pro28View = (TextView) this.headerRow.findViewById(R.id.pro28Txt);
        TextView pro29View = (TextView) this.headerRow.findViewById(R.id.pro29Txt);
        TextView pro30View = (TextView) this.headerRow.findViewById(R.id.pro30Txt);
        TextView pro31View = (TextView) this.headerRow.findViewById(R.id.pro31Txt);
        TextView pro32View = (TextView) this.headerRow.findViewById(R.id.pro32Txt);
        TextView pro33View = (TextView) this.headerRow.findViewById(R.id.pro33Txt);
        TextView pro34View = (TextView) this.headerRow.findViewById(R.id.pro34Txt);
        TextView pro35View = (TextView) this.headerRow.findViewById(R.id.pro35Txt);
        TextView pro36View = (TextView) this.headerRow.findViewById(R.id.pro36Txt);
        TextView pro37View = (TextView) this.headerRow.findViewById(R.id.pro37Txt);
        TextView pro38View = (TextView) this.headerRow.findViewById(R.id.pro38Txt);
        TextView pro39View = (TextView) this.headerRow.findViewById(R.id.pro39Txt);
        TextView pro40View = (TextView) this.headerRow.findViewById(R.id.pro40Txt);
        TextView pro41View = (TextView) this.headerRow.findViewById(R.id.pro41Txt);
        TextView pro42View = (TextView) this.headerRow.findViewById(R.id.pro42Txt);
        TextView pro43View = (TextView) this.headerRow.findViewById(R.id.pro43Txt);
        TextView pro44View = (TextView) this.headerRow.findViewById(R.id.pro44Txt);
        TextView pro45View = (TextView) this.headerRow.findViewById(R.id.pro45Txt);
        TextView pro46View = (TextView) this.headerRow.findViewById(R.id.pro46Txt);
        TextView pro47View = (TextView) this.headerRow.findViewById(R.id.pro47Txt);
        TextView pro48View = (TextView) this.headerRow.findViewById(R.id.pro48Txt);
        TextView pro49View = (TextView) this.headerRow.findViewById(R.id.pro49Txt);
        TextView pro50View = (TextView) this.headerRow.findViewById(R.id.pro50Txt);
        TextView pro51View = (TextView) this.headerRow.findViewById(R.id.pro51Txt);
        TextView pro52View = (TextView) this.headerRow.findViewById(R.id.pro52Txt);
        TextView pro53View = (TextView) this.headerRow.findViewById(R.id.pro53Txt);
        TextView pro54View = (TextView) this.headerRow.findViewById(R.id.pro54Txt);
        TextView pro55View = (TextView) this.headerRow.findViewById(R.id.pro55Txt);
        TextView pro56View = (TextView) this.headerRow.findViewById(R.id.pro56Txt);
        TextView pro57View = (TextView) this.headerRow.findViewById(R.id.pro57Txt);
        TextView pro58View = (TextView) this.headerRow.findViewById(R.id.pro58Txt);
        TextView pro59View = (TextView) this.headerRow.findViewById(R.id.pro59Txt);
        TextView pro60View = (TextView) this.headerRow.findViewById(R.id.pro60Txt);
        TextView pro61View = (TextView) this.headerRow.findViewById(R.id.pro61Txt);
        TextView pro62View = (TextView) this.headerRow.findViewById(R.id.pro62Txt);
        TextView pro63View = (TextView) this.headerRow.findViewById(R.id.pro63Txt);
        TextView pro64View = (TextView) this.headerRow.findViewById(R.id.pro64Txt);
        TextView pro65View = (TextView) this.headerRow.findViewById(R.id.pro65Txt);
        TextView pro66View = (TextView) this.headerRow.findViewById(R.id.pro66Txt);
        TextView pro67View = (TextView) this.headerRow.findViewById(R.id.pro67Txt);
        TextView pro68View = (TextView) this.headerRow.findViewById(R.id.pro68Txt);
        TextView pro69View = (TextView) this.headerRow.findViewById(R.id.pro69Txt);
        TextView pro70View = (TextView) this.headerRow.findViewById(R.id.pro70Txt);
        
        // proCount arrives as text and is parsed to an int; a non-numeric value throws
        // NumberFormatException.
        this.proCount = Integer.valueOf(((Map) this.rows.get(0)).get("proCount").toString()).intValue();
        
		// Each header cell gets the same key from row 0, so the reply's first row must carry all
		// of pro1 to pro70.
		pro1View.setText(((Map) this.rows.get(0)).get("pro1").toString());
		pro2View.setText(((Map) this.rows.get(0)).get("pro2").toString());
		pro3View.setText(((Map) this.rows.get(0)).get("pro3").toString());
		pro4View.setText(((Map) this.rows.get(0)).get("pro4").toString());
		pro5View.setText(((Map) this.rows.get(0)).get("pro5").toString());
		pro6View.setText(((Map) this.rows.get(0)).get("pro6").toString());
		pro7View.setText(((Map) this.rows.get(0)).get("pro7").toString());
		pro8View.setText(((Map) this.rows.get(0)).get("pro8").toString());
		pro9View.setText(((Map) this.rows.get(0)).get("pro9").toString());
		pro10View.setText(((Map) this.rows.get(0)).get("pro10").toString());
		pro11View.setText(((Map) this.rows.get(0)).get("pro11").toString());
		pro12View.setText(((Map) this.rows.get(0)).get("pro12").toString());
		pro13View.setText(((Map) this.rows.get(0)).get("pro13").toString());
		pro14View.setText(((Map) this.rows.get(0)).get("pro14").toString());
		pro15View.setText(((Map) this.rows.get(0)).get("pro15").toString());
		pro16View.setText(((Map) this.rows.get(0)).get("pro16").toString());
		pro17View.setText(((Map) this.rows.get(0)).get("pro17").toString());
		pro18View.setText(((Map) this.rows.get(0)).get("pro18").toString());
		pro19View.setText(((Map) this.rows.get(0)).get("pro19").toString());
		pro20View.setText(((Map) this.rows.get(0)).get("pro20").toString());
		pro21View.setText(((Map) this.rows.get(0)).get("pro21").toString());
		pro22View.setText(((Map) this.rows.get(0)).get("pro22").toString());
		pro23View.setText(((Map) this.rows.get(0)).get("pro23").toString());
		pro24View.setText(((Map) this.rows.get(0)).get("pro24").toString());
		pro25View.setText(((Map) this.rows.get(0)).get("pro25").toString());
		pro26View.setText(((Map) this.rows.get(0)).get("pro26").toString());
		pro27View.setText(((Map) this.rows.get(0)).get("pro27").toString());
		pro28View.setText(((Map) this.rows.get(0)).get("pro28").toString());
		pro29View.setText(((Map) this.rows.get(0)).get("pro29").toString());
		pro30View.setText(((Map) this.rows.get(0)).get("pro30").toString());
		pro31View.setText(((Map) this.rows.get(0)).get("pro31").toString());
		pro32View.setText(((Map) this.rows.get(0)).get("pro32").toString());
		pro33View.setText(((Map) this.rows.get(0)).get("pro33").toString());
		pro34View.setText(((Map) this.rows.get(0)).get("pro34").toString());
		pro35View.setText(((Map) this.rows.get(0)).get("pro35").toString());
		pro36View.setText(((Map) this.rows.get(0)).get("pro36").toString());
		pro37View.setText(((Map) this.rows.get(0)).get("pro37").toString());
		pro38View.setText(((Map) this.rows.get(0)).get("pro38").toString());
		pro39View.setText(((Map) this.rows.get(0)).get("pro39").toString());
		pro40View.setText(((Map) this.rows.get(0)).get("pro40").toString());
		pro41View.setText(((Map) this.rows.get(0)).get("pro41").toString());
		pro42View.setText(((Map) this.rows.get(0)).get("pro42").toString());
		pro43View.setText(((Map) this.rows.get(0)).get("pro43").toString());
		pro44View.setText(((Map) this.rows.get(0)).get("pro44").toString());
		pro45View.setText(((Map) this.rows.get(0)).get("pro45").toString());
		pro46View.setText(((Map) this.rows.get(0)).get("pro46").toString());
		pro47View.setText(((Map) this.rows.get(0)).get("pro47").toString());
		pro48View.setText(((Map) this.rows.get(0)).get("pro48").toString());
		pro49View.setText(((Map) this.rows.get(0)).get("pro49").toString());
		pro50View.setText(((Map) this.rows.get(0)).get("pro50").toString());
		pro51View.setText(((Map) this.rows.get(0)).get("pro51").toString());
		pro52View.setText(((Map) this.rows.get(0)).get("pro52").toString());
		pro53View.setText(((Map) this.rows.get(0)).get("pro53").toString());
		pro54View.setText(((Map) this.rows.get(0)).get("pro54").toString());
		pro55View.setText(((Map) this.rows.get(0)).get("pro55").toString());
		pro56View.setText(((Map) this.rows.get(0)).get("pro56").toString());
		pro57View.setText(((Map) this.rows.get(0)).get("pro57").toString());
		pro58View.setText(((Map) this.rows.get(0)).get("pro58").toString());
		pro59View.setText(((Map) this.rows.get(0)).get("pro59").toString());
		pro60View.setText(((Map) this.rows.get(0)).get("pro60").toString());
		pro61View.setText(((Map) this.rows.get(0)).get("pro61").toString());
		pro62View.setText(((Map) this.rows.get(0)).get("pro62").toString());
		pro63View.setText(((Map) this.rows.get(0)).get("pro63").toString());
		pro64View.setText(((Map) this.rows.get(0)).get("pro64").toString());
		pro65View.setText(((Map) this.rows.get(0)).get("pro65").toString());
		pro66View.setText(((Map) this.rows.get(0)).get("pro66").toString());
		pro67View.setText(((Map) this.rows.get(0)).get("pro67").toString());
		pro68View.setText(((Map) this.rows.get(0)).get("pro68").toString());
		pro69View.setText(((Map) this.rows.get(0)).get("pro69").toString());
		pro70View.setText(((Map) this.rows.get(0)).get("pro70").toString());
		
		// 第一行是表头
		this.rows.remove(0);
		
		// The header row has just been removed, so list position 0 is the first lot.
		this.rowAdapter = new LotEmpListAdapter(this, this, R.layout.adapter_jindu_lotemplist, this.rows); 
		
		// A new adapter per page; its getView links each new row's scroll view to the header.
		listView.setAdapter(this.rowAdapter);
		
	}
	
	public void nextPage() {
		// Allows pages 1 to 51: at page 50 a tap loads 51, at 51 the tap does nothing.
		if (this.pageNo <= 50) {
			this.pageNo ++;
			this.loadAnyPage();
		}
		
	}
	
	public void prevPage() {
		// Stops at page 1: from 2 a tap loads 1, at 1 it does nothing.
		if (this.pageNo >= 2) {
			this.pageNo --;
			this.loadAnyPage();
		}
		
	}

	/** Pages the bed's rows when the screen shows one bed, else the whole make's. */
	private void loadAnyPage() {
		if (this.bedId.equals("0")) {
			this.loadPage();
		} else {
			this.loadBedPage();
		}
	}

	/**
	 * The two page listeners only forward the click to nextPage or prevPage.
	 */
	class NextPageClickListener implements View.OnClickListener {
		DomainJinduLotEmpListActivity activity;

		NextPageClickListener(DomainJinduLotEmpListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.nextPage();
		}
	}

	class LastPageClickListener implements View.OnClickListener {
		DomainJinduLotEmpListActivity activity;

		LastPageClickListener(DomainJinduLotEmpListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.prevPage();
		}
	}

	/** Both urls answer the same rows: a header row, then the lots. */
	class LotEmpResponseListener implements HttpUtil.SuccessResponse {
		DomainJinduLotEmpListActivity activity;

		LotEmpResponseListener(DomainJinduLotEmpListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccessResponse(Msg msg) {
			activity.jsonData = (JSONArray) msg.obj();
			activity.fillHeader();
		}
	}

	/**
	 * Takes on the parent's handling unchanged, so a single bed's reply also goes to fillHeader.
	 */
	class BedLotEmpResponseListener extends LotEmpResponseListener {
		BedLotEmpResponseListener(DomainJinduLotEmpListActivity activity) {
			super(activity);
		}
	}

	/** A touch on the header or the list is handed to the header's scroll view. */
	class HeaderTouchListener implements View.OnTouchListener {
		DomainJinduLotEmpListActivity activity;

		HeaderTouchListener(DomainJinduLotEmpListActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The event is given to the header's hScrollView even when it was on the list, so the
			// header scrolls with the drag.
			activity.headerRow.findViewById(R.id.hScrollView).onTouchEvent(event);
			// Returning false lets the touched view still handle the event itself, so the list
			// keeps scrolling vertically and reacting to taps.
			return false;
		}
	}

	/** A lot a line: its fields and the workers of pro1 to pro70; each new row's scroll view follows the header's. */
	class LotEmpListAdapter extends SimpleAdapter {
		DomainJinduLotEmpListActivity activity;

		LotEmpListAdapter(Context context, DomainJinduLotEmpListActivity activity, int resource, List rows) {
			// keys() and ids(context) come in the same order, so the nth key fills the view named
			// key + "Txt".
			super(context, rows, resource, keys(), ids(context));
			this.activity = activity;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// Only newly inflated rows register with the header; a recycled convertView keeps the
			// scroll view it had.
			if (convertView == null) {
				// Final so the scroll listener created below can reach it.
				final MyHScrollView row = (MyHScrollView) view.findViewById(R.id.hScrollView);
				((MyHScrollView) activity.headerRow.findViewById(R.id.hScrollView)).setScrollListener(new ScrollListener() {
					public void onScrollChanged(int l, int t, int oldl, int oldt) {
						// Copies the header's offset to this row: when the header scrolls to x =
						// 240 the row scrolls to x = 240.
						row.scrollTo(l, t);
					}
				});
			}
			return view;
		}
	}

	/**
	 * Gives 75 keys: five lot fields at 0 to 4, then pro1 to pro70 at 5 to 74.
	 */
	static String[] keys() {
		String[] keys = new String[75];
		// Places the fixed lot fields at indexes 0 to 4 before the pro keys.
		System.arraycopy(new String[] { "lotId", "bedId", "color", "size", "qty" }, 0, keys, 0, 5);
		for (int i = 1; i <= 70; i++) {
			// Offset 4 puts "pro1" (i = 1) at index 5 and "pro70" (i = 70) at index 74, right
			// after the five fixed keys.
			keys[i + 4] = "pro" + i;
		}
		return keys;
	}

	/**
	 * Turns each key into a view id by name, e.g. "lotId" becomes the id lotIdTxt and "pro7"
	 * becomes pro7Txt.
	 */
	static int[] ids(Context context) {
		String[] keys = keys();
		int[] ids = new int[keys.length];
		for (int i = 0; i < keys.length; i++) {
			// getIdentifier returns 0 when no view with that name exists in the package.
			ids[i] = context.getResources().getIdentifier(keys[i] + "Txt", "id", context.getPackageName());
		}
		return ids;
	}
}
