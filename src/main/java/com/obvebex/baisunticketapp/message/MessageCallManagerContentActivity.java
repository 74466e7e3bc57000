/*
 * Writes a message to the manager chosen on the previous screen and sends it. onCreate reads empId
 * and empName from the Intent extras, then getServerData loads a list of common phrases. Tapping a
 * phrase copies its "messageData" into the input box, where the user can still edit it. inputOk
 * checks the text and the recipient, fills every field of a type "1" message with the logged-in
 * user as sender, and sends it with Volley. On success, sendSuccess shows a dialog, and its
 * confirm button closes the screen.
 */
package com.obvebex.baisunticketapp.message;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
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

import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class MessageCallManagerContentActivity extends BaseActivity {

    private View titleBarView;
    private TextView titleNameTxt;
    private EditText inputTxt;
    private Button okBtn;
    private Button cancelBtn;
    private ListView listView;

    public JSONArray listJOA;
    public List<Map<String, Object>> list;
    private String inputData;

    public String currEmpId;
    public String currEmpName;
    public String currMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These defaults stay in place when the activity starts without extras, so inputOk then
        // refuses to send with the "no manager chosen" message.
        currEmpId = "";
        currEmpName = "";
        currMessage = "";
        setContentView(R.layout.activity_message_callmanagercontent);
        initViews();
        titleNameTxt.setText("录入短语");// 给标题栏设值
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputOk();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputCancel();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                chooseMessage(position);
            }
        });
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle!=null){
            // The keys match the ones MessageCallManagerActivity.next puts into its Bundle.
            currEmpId = bundle.getString("empId");
            currEmpName = bundle.getString("empName");
        }
        // Phrases are requested after the recipient is read. The list is only a helper for filling
        // the input box; sending does not depend on it.
        getServerData();
    }

    public void initViews() {
        titleBarView = (View) findViewById(R.id.titlebar);// 标题栏
        titleNameTxt = (TextView) titleBarView
                .findViewById(R.id.textview_title_name);
        inputTxt=(EditText)findViewById(R.id.inputTxt);
        okBtn = (Button) findViewById(R.id.okBtn);
        cancelBtn=(Button) findViewById(R.id.cancelBtn);
        listView = (ListView) findViewById(R.id.listView);
    }

    private void getServerData() {
        progressDialog = DialogUtil.wait(this);
        if (mQueue == null) mQueue = Volley.newRequestQueue(this);
        ArrayMap<String, String> map = new ArrayMap<String, String>();
        StringRequest strRequest = HttpUtil.volley_get(this, R.string.url_getMessageCommonList, map, new HttpUtil.SuccessResponse() {
            @Override
            public void onSuccessResponse(Msg data) {
                listJOA = (JSONArray) data.obj();
                getServerDataSuccess();
            }
        });
        mQueue.add(strRequest);
    }

    public void getServerDataSuccess() {
        // list is kept as a field because chooseMessage reads the tapped row's "messageData" from
        // it by position.
        list = JsonUtil.jsonArrayToList(listJOA);//列表数据
        SimpleAdapter listAdapter = new SimpleAdapter(this, list, R.layout.adapter_messagecommonlist,
                new String[]{"messageData"},
                new int[]{R.id.messageTxt});
        listView.setAdapter(listAdapter);
    }

   public void inputOk(){
        // The text is read when the button is pressed, so a phrase chosen from the list and then
        // edited is sent in its edited form.
        inputData=inputTxt.getText().toString();
       // The text is checked before the recipient, so a user with neither sees the missing-text
       // message first.
       if (inputData.length()<1){
           DialogUtil.show(act, "未录入短语!");
           return;
       }
       if (currEmpId.length()<1){
           DialogUtil.show(act, "未选择组长!");
           return;
       }
       // The id joins DateUtil's time-based id string with the login user id, so ids made by
       // different users at the same moment still differ.
       String rowId= DateUtil.getDateTimeStringId()+app.loginUserId;
       // Type "1" is the value that MessageCenterActivity shows with a mark-read button and the
       // call-manager title.
       String messageType="1";
       String messageData=inputData;
       String memo="";
       String makeUserid=app.loginUserId;
       String makeUsername=app.loginUserName;
       // memo and deptName are sent as empty strings rather than left out, so every parameter is
       // always present in the request.
       String deptName="";
       String makeDate=DateUtil.nowDateTimeString();
       String recUserid=currEmpId;
       String recUsername=currEmpName;
       // The message starts unread with requestStatus "no". The center screen later refers to it
       // only through rowId.
       String isRead="0";
       String requestStatus="no";
       if (mQueue == null) mQueue = Volley.newRequestQueue(this);
       ArrayMap<String, String> map = new ArrayMap<String, String>();
       map.put("rowId",rowId);
       map.put("messageType",messageType);
       map.put("messageData",messageData);
       map.put("memo",memo);
       map.put("makeUserid",makeUserid);
       map.put("makeUsername",makeUsername);
       map.put("deptName",deptName);
       map.put("makeDate",makeDate);
       map.put("recUserid",recUserid);
       map.put("recUsername",recUsername);
       map.put("isRead",isRead);
       map.put("requestStatus",requestStatus);
       // Every field goes out as a parameter of the volley_get request. The success callback
       // ignores the returned data.
       StringRequest strRequest = HttpUtil.volley_get(this, R.string.url_sendOneMessage, map, new HttpUtil.SuccessResponse() {
           @Override
           public void onSuccessResponse(Msg data) {
               sendSuccess();
           }
       });
       mQueue.add(strRequest);
   }

   /**
    * The screen closes only after the user confirms the dialog, so the success message is seen
    * before the screen goes away.
    */
   public void sendSuccess(){
       AlertDialog.Builder builder=new AlertDialog.Builder(act);
       builder.setTitle("信息");
       builder.setMessage("呼叫组长发送消息成功!");
       builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialog, int which) {
               dialog.dismiss();
               finish();
           }
       });
        builder.create().show();
    }

    public void inputCancel(){
        finish();
    }

    public void chooseMessage(int position) {
        // Replaces whatever is in the input box with the phrase; nothing is appended.
        inputTxt.setText(list.get(position).get("messageData").toString());
    }

}
