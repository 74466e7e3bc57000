/*
 * Lists production orders from the same url_jinduOrderList request as the plain order list, with
 * more columns per order, and narrows the list as the user types into inputTxt. Two lists are
 * kept: initList holds every row from the reply, and list holds the rows currently shown and is
 * the object the adapter was built on. filter rebuilds list from initList on each text change and
 * sets the adapter again. choosePro reads list, so a click picks the row as filtered, and okDeal
 * forwards the chosen makeId to DomainJindu_dingzhi_xiangyun_prolist.
 */
package com.obvebex.baisunticketapp.domain;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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

public class DomainJindu_dingzhi_xiangyun extends BaseActivity {
  private View titleBarView;
  private TextView titleNameTxt;

  public List<Map<String,Object>> pList;
  public List<Map<String,Object>> list;
  public List<Map<String,Object>> initList;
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
    currMakeId ="";currEmpId="";
    setContentView(R.layout.activity_domain_jindu_dingzhi_xiangyun);
    initViews();
    list = new ArrayList<Map<String,Object>>();
    // Both lists start empty, so filter can run on typing before the reply arrives and loops over
    // nothing instead of failing on null.
    initList = new ArrayList<Map<String,Object>>();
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

    // Only onTextChanged does work. Each keystroke reruns filter over the full initList, so
    // deleting characters brings rows back.
    inputTxt.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        filter();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });

    getServerData();
  }

  public void initViews(){
    titleBarView = this.findViewById(R.id.titlebar);
    titleNameTxt = (TextView) titleBarView.findViewById(R.id.textview_title_name);
    okBtn = (Button) findViewById(R.id.okBtn);
    listView = (ListView)findViewById(R.id.listView);
    inputTxt = (EditText) findViewById(R.id.inputTxt);
  }





  private int bedId;
  private int lotId;
  private String makeId;
  private String styleNo;
  private String color;
  private String size;
  private TextView styleTxt;
  private EditText inputTxt;




  private void getServerData() {
    dateFromPara = DateUtil.nowDateString();
    dateToPara = DateUtil.nowDateString();
    progressDialog = DialogUtil.wait(this);
    if (mQueue == null) mQueue = Volley.newRequestQueue(this);
    ArrayMap<String, String> params = new ArrayMap<String, String>();
    StringRequest stringRequest = HttpUtil.volley_get(this, R.string.url_jinduOrderList, params, new HttpUtil.SuccessResponse() {
      @Override
      public void onSuccessResponse(Msg msg) {
        serverData = (JSONArray)msg.obj();
        getServerDataSuccess();
      }
    });
    mQueue.add(stringRequest);
  }

  public void getServerDataSuccess() {
    list = JsonUtil.jsonArrayToList(serverData);
    // initList gets its own conversion of the same JSON, because filter clears list in place and
    // must refill it from a source that the clearing does not touch.
    initList= JsonUtil.jsonArrayToList(serverData);
    // The adapter holds the list object passed here, so filter changes that object's contents
    // instead of assigning a new list. The eight keys map to the eight view ids by position.
    listAdapter = new SimpleAdapter(this,
      list, R.layout.adapter_jindu_dingzhi_xiangyun,
      new String[]{"makeId", "poId" ,"styleNo", "styleName", "aqty", "cqty", "makeDate", "jhDate"},
      new int[]{R.id.makeIdTxt, R.id.poTxt, R.id.styleNoTxt, R.id.styleNameTxt, R.id.qtyTxt, R.id.qty2Txt, R.id.makeDateTxt, R.id.sendDateTxt });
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
    this.openWinowWithPara(DomainJindu_dingzhi_xiangyun_prolist.class, bd);

  }





  /**
   * position counts rows in the filtered list. For example, with filter text "12" and only the
   * second order matching, position 0 selects that second order.
   */
  public void choosePro(int position) {
    currMakeId = list.get(position).get("makeId").toString();
    currStyle = list.get(position).get("styleNo").toString();
  }


  /**
   * Case-insensitive substring match on makeId only. For example, input "ab" keeps makeId "XAB12",
   * since "XAB12".indexOf("AB") is 1; an empty input copies every row back.
   */
  public void filter(){
    String xuhao;
    int intIndex;
    String findStr = inputTxt.getText().toString();
    // Clearing the adapter's own list rather than replacing it keeps the adapter pointing at the
    // rows rebuilt below.
    list.clear();
    if (findStr.length() > 0) {
      for (int i = 0; i < initList.size(); i++) {
        xuhao = initList.get(i).get("makeId").toString();
        intIndex = xuhao.toUpperCase().indexOf(findStr.toUpperCase());
        if (intIndex >= 0) {
          list.add(initList.get(i));
        }
      }
    }
    else{
      for (int i = 0; i < initList.size(); i++) {
        list.add(initList.get(i));
      }
    }
    // Setting the same adapter again makes the ListView reload its rows from the changed list.
    listView.setAdapter(listAdapter);
  }


  final int CHECK_PASSWORD_requestCode = 0;


}
