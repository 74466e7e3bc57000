/*
 * Shows a list of production orders fetched from the server and lets the user pick one to open its
 * process list. onCreate sets up the OK button and row clicks, then starts the request. The
 * success callback converts the JSON array into list and binds it to the adapter. A row click
 * stores that row's makeId and styleNo in currMakeId and currStyle, and okDeal passes currMakeId
 * in a Bundle to DomainJinduProListActivity.
 */
package com.obvebex.baisunticketapp.domain;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.base.BaseActivity;
import com.obvebex.baisunticketapp.util.DateUtil;
import com.obvebex.baisunticketapp.util.DialogUtil;
import com.obvebex.baisunticketapp.util.HttpUtil;
import com.obvebex.baisunticketapp.util.JsonUtil;
import com.obvebex.baisunticketapp.util.Msg;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class DomainJinduOrderListActivity extends BaseActivity {
  private View titleBarView;
  private TextView titleNameTxt;

  public List<Map<String,Object>> pList;
  public List<Map<String,Object>> list;
  private ListView listView;
  private SimpleAdapter listAdapter;

  private Button okBtn;


  public JSONArray serverData;


  public String currDates;
  public String currEmpId;
  public String currLotId;
  public String currMakeId;
  public String currStyle;
  public String currBedId;
  public String dateFromPara;
  public String dateToPara;
  public String currProId;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Starting from empty strings lets okDeal test length instead of null, so pressing OK before
    // any row click shows the "no record selected" dialog instead of navigating.
    currMakeId ="";currEmpId="";
    setContentView(R.layout.activity_domain_jindu_orderlist);
    initViews();
    list = new ArrayList<Map<String,Object>>();
    titleNameTxt.setText("生产进度");

    okBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        okDeal();
      }
    });


    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        choosePro(position);
      }
    });




    // The request starts only after initViews, because the success callback sets the adapter on
    // listView, which must already be found.
    getServerData();
  }

  public void initViews(){
    titleBarView = this.findViewById(R.id.titlebar);
    titleNameTxt = (TextView) titleBarView.findViewById(R.id.textview_title_name);
    okBtn = (Button) findViewById(R.id.okBtn);
    listView = (ListView)findViewById(R.id.listView);
    styleTxt = (TextView) findViewById(R.id.styleTxt);
  }





  private int bedId;
  private int lotId;
  private String makeId;
  private String styleNo;
  private String color;
  private String size;
  private TextView styleTxt;




  /**
   * Sends a GET for the url_jinduOrderList resource with no parameters. The Volley queue is
   * created on first use and reused afterwards, and the rows arrive later through
   * onSuccessResponse.
   */
  private void getServerData() {
    dateFromPara = DateUtil.nowDateString();
    dateToPara = DateUtil.nowDateString();
    progressDialog = DialogUtil.wait(this);
    if (mQueue == null) mQueue = Volley.newRequestQueue(this);
    ArrayMap<String, String> params = new ArrayMap<String, String>();
    StringRequest stringRequest = HttpUtil.volley_get(this, R.string.url_jinduOrderList, params, new HttpUtil.SuccessResponse() {
      @Override
      public void onSuccessResponse(Msg msg) {
        // The reply payload is cast to JSONArray, so the server must answer with an array of order
        // rows.
        serverData = (JSONArray)msg.obj();
        getServerDataSuccess();
      }
    });
    mQueue.add(stringRequest);
  }

  /**
   * Replaces list with the converted rows and binds each row's makeId, styleNo and styleName to
   * the three text views of adapter_jindu_orderlist. choosePro indexes this same list, so a
   * clicked position matches its row.
   */
  public void getServerDataSuccess() {
    list = JsonUtil.jsonArrayToList(serverData);
    listAdapter = new SimpleAdapter(this,
      list, R.layout.adapter_jindu_orderlist,
      new String[]{"makeId", "styleNo", "styleName"},
      new int[]{R.id.makeIdTxt, R.id.styleCodeTxt,R.id.styleNameTxt});
    listView.setAdapter(listAdapter);
  }

  public void btn_back(View v) {
    finish();
  }


  public void okDeal(){
    if (currMakeId.length()<1) {
      DialogUtil.show(act,"未选择记录!");return;
    }
    Bundle bd = new Bundle();
    bd.putString("makeId", currMakeId);
    this.openWinowWithPara(DomainJinduProListActivity.class, bd);
  }





  /**
   * position is the clicked row's index in list. Both makeId and styleNo must be present in the
   * row map, because toString is called on each value.
   */
  public void choosePro(int position) {
    currMakeId = list.get(position).get("makeId").toString();
    currStyle = list.get(position).get("styleNo").toString();
  }












  final int CHECK_PASSWORD_requestCode = 0;


}
