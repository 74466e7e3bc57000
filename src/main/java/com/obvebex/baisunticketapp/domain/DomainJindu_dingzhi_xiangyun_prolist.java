/*
 * Shows the process steps of one order, with start and end times, work time, worker and
 * quantities, and lets the user pick a step to open DomainJinduEmpListActivity. The order's makeId
 * comes from the Intent extras; it is shown in styleTxt and sent as the request parameter. A row
 * click stores that step's proRowId in currProId. okDeal requires both currMakeId and currProId
 * before forwarding them.
 */
package com.obvebex.baisunticketapp.domain;

import android.content.Intent;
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
import com.obvebex.baisunticketapp.util.DialogUtil;
import com.obvebex.baisunticketapp.util.HttpUtil;
import com.obvebex.baisunticketapp.util.JsonUtil;
import com.obvebex.baisunticketapp.util.Msg;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class DomainJindu_dingzhi_xiangyun_prolist extends BaseActivity {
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
    setContentView(R.layout.activity_domain_jindu_dingzhi_xiangyun_prolist);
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

    // Set to empty before any row click, so okDeal's length check rejects OK until a step is
    // chosen.
    currProId ="";

    Intent it = getIntent();
    Bundle bd = it.getExtras();
    // The request is sent only when extras exist, and the makeId is also shown in styleTxt after a
    // fixed label.
    if (bd != null) {
      currMakeId = bd.getString("makeId");
      styleTxt.setText("生产单号:"+currMakeId);
      getServerData();
    }
  }

  public void initViews(){
    titleBarView = this.findViewById(R.id.titlebar);
    titleNameTxt = (TextView) titleBarView.findViewById(R.id.textview_title_name);
    listView = (ListView)findViewById(R.id.listView);
    styleTxt = (TextView) findViewById(R.id.styleTxt);
    okBtn = (Button) findViewById(R.id.okBtn);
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
    // The makeId from the previous screen is the only parameter, so the server returns just that
    // order's steps.
    params.put("makeId", currMakeId);
    StringRequest stringRequest = HttpUtil.volley_get(this, R.string.url_jinduProList_dingzhi_xiangyun, params, new HttpUtil.SuccessResponse() {
      @Override
      public void onSuccessResponse(Msg msg) {
        serverData = (JSONArray)msg.obj();
        getServerDataSuccess();
      }
    });
    mQueue.add(stringRequest);
  }

  /**
   * The nine row keys map to the nine view ids of adapter_jindu_dingzhi_xiangyun_pro by position.
   * Adding a column means adding to both arrays at the same index.
   */
  public void getServerDataSuccess() {
    list = JsonUtil.jsonArrayToList(serverData);
    listAdapter = new SimpleAdapter(this,
      list, R.layout.adapter_jindu_dingzhi_xiangyun_pro,
      new String[]{"proRowId", "proName", "proStartTime","proEndTime","workTime","lingHuoEmp","proFinishQty","proUnFinishQty","proSumQty"},
      new int[]{R.id.proIdTxt,R.id.proNameTxt, R.id.startTimeTxt, R.id.endTimeTxt,R.id.workTimeTxt, R.id.empTxt, R.id.finishQtyTxt ,R.id.unFinishQtyTxt,R.id.sumQtyTxt});
    listView.setAdapter(listAdapter);
  }

  public void btn_back(View v) {
    finish();
  }


  /**
   * Both checks show the same message, so an empty makeId and an unchosen step look alike to the
   * user.
   */
  public void okDeal(){
    if (currMakeId.length()<1) {
      DialogUtil.show(act,"未选择记录!");return;
    }
    if (currProId.length()<1) {
      DialogUtil.show(act,"未选择记录!");return;
    }
    Bundle bd = new Bundle();
    bd.putString("makeId", currMakeId);
    // The chosen proRowId goes out under the key prRowId, so the receiving screen finds it under
    // that key.
    bd.putString("prRowId",currProId);
    this.openWinowWithPara(DomainJinduEmpListActivity.class, bd);
  }

  public void choosePro(int position) {
    // Only proRowId is read. The row map must contain it, since toString is called on the value,
    // and position indexes list as last set by getServerDataSuccess.
    currProId = list.get(position).get("proRowId").toString();
  }








  final int CHECK_PASSWORD_requestCode = 0;


}
