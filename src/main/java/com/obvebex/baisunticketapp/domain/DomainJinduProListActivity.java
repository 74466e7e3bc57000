/*
 * Shows the processes of one production order with finished, unfinished and total quantities. The
 * order's makeId arrives in the launching Intent's extras under the key makeId. Only when extras
 * exist is it stored in currMakeId and the request sent. The reply is converted to a list of maps
 * and shown through SimpleAdapter; this screen sets no click listeners, so it has no row selection
 * or onward navigation.
 */
package com.obvebex.baisunticketapp.domain;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.base.BaseActivity;
import com.obvebex.baisunticketapp.util.DialogUtil;
import com.obvebex.baisunticketapp.util.HttpUtil;
import com.obvebex.baisunticketapp.util.JsonUtil;
import com.obvebex.baisunticketapp.util.Msg;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class DomainJinduProListActivity extends BaseActivity {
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
    setContentView(R.layout.activity_domain_jindu_prolist);
    initViews();
    list = new ArrayList<Map<String,Object>>();
    titleNameTxt.setText("生产进度");

    Intent it = getIntent();
    Bundle bd = it.getExtras();
    // Without extras no request is made, and the screen shows only its title over an empty list.
    if (bd != null) {
      currMakeId = bd.getString("makeId");
     getServerData();
    }







  }

  public void initViews(){
    titleBarView = this.findViewById(R.id.titlebar);
    titleNameTxt = (TextView) titleBarView.findViewById(R.id.textview_title_name);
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




  private void getServerData() {
    progressDialog = DialogUtil.wait(this);
    if (mQueue == null) mQueue = Volley.newRequestQueue(this);
    ArrayMap<String, String> params = new ArrayMap<String, String>();
    // currMakeId is the only parameter, so the server returns just the processes of the order
    // chosen on the previous screen.
    params.put("makeId", currMakeId);
    StringRequest stringRequest = HttpUtil.volley_get(this, R.string.url_jinduProList, params, new HttpUtil.SuccessResponse() {
      @Override
      public void onSuccessResponse(Msg msg) {
        serverData = (JSONArray)msg.obj();
        getServerDataSuccess();
      }
    });
    mQueue.add(stringRequest);
  }

  /**
   * Each row map should hold proRowId, proName, proFinishQty, proUnFinishQty and proSumQty.
   * SimpleAdapter puts each key's value into the view at the same index of the id array, so the
   * two arrays must stay in the same order and length.
   */
  public void getServerDataSuccess() {
    list = JsonUtil.jsonArrayToList(serverData);
    listAdapter = new SimpleAdapter(this,
      list, R.layout.adapter_jindu_prolist,
      new String[]{"proRowId", "proName", "proFinishQty","proUnFinishQty","proSumQty"},
      new int[]{R.id.proRowIdTxt, R.id.proNameTxt, R.id.proFinishQtyTxt,R.id.proUnFinishQtyTxt,R.id.proSumQtyTxt});
    listView.setAdapter(listAdapter);
  }

  public void btn_back(View v) {
    finish();
  }















  final int CHECK_PASSWORD_requestCode = 0;


}
