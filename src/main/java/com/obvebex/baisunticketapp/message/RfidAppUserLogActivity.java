package com.obvebex.baisunticketapp.message;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.base.BaseActivity;
import com.obvebex.baisunticketapp.util.DateUtil;
import com.obvebex.baisunticketapp.util.DialogUtil;
import com.obvebex.baisunticketapp.util.HttpUtil;
import com.obvebex.baisunticketapp.util.JsonUtil;

import java.util.List;

import org.json.JSONArray;

/**
 * 组长修改记录
 */
public class RfidAppUserLogActivity extends BaseActivity {
	private View titleBar;                       //标题栏区域
	private TextView titleText;                  //标题文字
	
	private ListView listView;                   //列表区域
	private RfidLogAdapter adapter;              //修改记录列表的Adapter
	public JSONArray logs;                       //修改记录(JSON)
	public List logList;                         //解析后的修改记录列表
	public String filter;                        //查询条件
	

	/* ========================================================================= */
	/* ( ^_^ )/~~  第一区  重载区
	/* ========================================================================= */
	/** 
	 * 初始化activity的时候
	 * 加载布局,设置标题并查询修改记录.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		filter = "";
		//	加载布局文件
		setContentView(R.layout.activity_rfid_app_userlog);

		//	加载相应的视图和处理器
		initViews();
		
		//	设置标题文字
		titleText.setText("组长修改记录");
		
		//	取小组修改记录
		loadLogs();
	}

	
	/* ========================================================================= */
	/* ( ^_^ )/~~  第二区  条件事件处理区
	/* ========================================================================= */
	/**
	 * 按日期和用户条件查询组长修改记录
	 */
	private void loadLogs(){
		// The dates are this month's, padded to whole days: the range runs from 00:00:00 on its
		// first day to 23:59:59 on its last.
		String sdt=DateUtil.getThisMonthFirstDayYYYY_MM_DD()+" 00:00:00";
		String edt=DateUtil.getThisMonthLastDayYYYY_MM_DD()+" 23:59:59";
		String makeUserFrom;
		String makeUserTo;
		String refEmpIdFrom;
		String refEmpIdTo;
		//	组长(userType "2")按修改人查询,否则按关联员工查询
		if(app.userType.equals("2")){
			// A team leader (userType "2"): both maker bounds are this user, so only this user's
			// own changes match. The employee range is left open from "000" to "ZZZ".
			makeUserFrom=app.loginUserId;
			makeUserTo=app.loginUserId;
			refEmpIdFrom="000";
			refEmpIdTo="ZZZ";
		}
		else{
			// Any other userType (a worker) swaps the roles. The maker range is opened and the
			// related-employee range is pinned to this user: the changes made to this worker.
			makeUserFrom="000";
			makeUserTo="ZZZ";
			refEmpIdFrom=app.loginUserId;
			refEmpIdTo=app.loginUserId;
		}
		
		//	清空列表
		listView.setAdapter(null);
		
		//	打开等待画面
		progressDialog = DialogUtil.wait(this);
		//	创建一个队列,用于装载网路请求信息.
		if (mQueue == null) mQueue = Volley.newRequestQueue(this);		       
        	
		//	准备请求参数
		ArrayMap<String, String> params = new ArrayMap<String, String>();
		//	日期范围
		params.put("fromDate",sdt);
		params.put("toDate",edt);
		//	查询条件
		params.put("makeUserFrom",makeUserFrom);
		params.put("makeUserTo",makeUserTo);
		params.put("refEmpIdFrom",refEmpIdFrom);
		params.put("refEmpIdTo",refEmpIdTo);
		
		//	准备请求连接
		StringRequest request = HttpUtil.volley_get(this, R.string.url_rfidAppUserLogList,params, new RfidLogCallback(this));
		//	将请求对象放入队列
		mQueue.add(request);
	}
	
	
	/* ========================================================================= */
	/* ( ^_^ )/~~  第三区  控制区
	/* ========================================================================= */
	/**
	 * 初始化本处理区
	 */
	public void initViews(){
		//	得到标题栏对象
		titleBar=this.findViewById(R.id.titlebar);
		//	取得子项目对象
		titleText = (TextView) titleBar.findViewById(R.id.textview_title_name);
		//	得到列表对象
		listView = (ListView)this.findViewById(R.id.listView);
	}	
	
	
	/**
	 * 返回事件
	 * 
	 * @param v
	 */
	public void btn_back(View v) {  
		this.finish();
    }
	

	/**
	 * 填充列表区域
	 */
	public void showList(){
		// The list and adapter are rebuilt from logs on every call, so logs must already hold the
		// response array.
		logList=JsonUtil.jsonArrayToList(logs);
		//	生成一个适用于当前logList的adapter
		adapter = new RfidLogAdapter(this, this, logList);
		//	设置list的Adapter
		listView.setAdapter(adapter);
	}
}
