/*
 * Shows the new messages addressed to the logged-in user and lets the user act on each one.
 * onCreate sets app.allowLoopNewMessage to "0" and btn_back sets it back to "1", so app-wide
 * polling for new messages is paused while this screen is open. getServerData fetches messages
 * where recUserid is the login user; on success the same list backs MyAdapter and the count label.
 * Each row shows buttons that depend on its messageType: a mark-read button for "1", accept and
 * reject buttons for "2". Every action cancels app.vibrator, sends the row's rowId to its own
 * endpoint, and shows a success dialog whose confirm button calls getServerData again.
 */
package com.obvebex.baisunticketapp.message;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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

import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class MessageCenterActivity extends BaseActivity {

    private View titleBarView;
    private TextView titleNameTxt;
    private MyAdapter myAdapter;
    private ListView listView;
    private TextView sumQtyTxt;
    private Button stopBtn;

    public JSONArray listJOA;
    private TextView messageTitleTxt;

    public String currRowId;

    public List<Map<String, Object>> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // btn_back is the only place in this class that sets the flag back to "1".
        app.allowLoopNewMessage="0";//进入消息中心后停止轮询新消息
        currRowId="";
        setContentView(R.layout.activity_message_center);
        initViews();
        titleNameTxt.setText("新消息");// 给标题栏设值

        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopTixing();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                chooseRow(position);
            }
        });


        getServerData();
    }

    //定义UI组件
    public void initViews(){
        titleBarView = (View) findViewById(R.id.titlebar);// 标题栏
        titleNameTxt = (TextView) titleBarView
                .findViewById(R.id.textview_title_name);
        sumQtyTxt=(TextView)findViewById(R.id.sumQtyTxt);
        listView=(ListView)findViewById(R.id.listView);
        stopBtn=(Button)findViewById(R.id.stopBtn);
        messageTitleTxt=(TextView) titleBarView.findViewById(R.id.messageTitleTxt);
    }

    private void getServerData() {
        // Empties the visible list while a reload runs, such as the one after each confirm dialog,
        // so old rows are not shown next to a wait dialog.
        listView.setAdapter(null);
        progressDialog = DialogUtil.wait(this);
        if (mQueue == null) mQueue = Volley.newRequestQueue(this);
        ArrayMap<String, String> map = new ArrayMap<String, String>();
        // Only messages whose recipient is the login user are requested.
        map.put("recUserid",app.loginUserId);
        StringRequest strRequest = HttpUtil.volley_get(this, R.string.url_getNewMessage, map, new HttpUtil.SuccessResponse() {
            @Override
            public void onSuccessResponse(Msg data) {
                listJOA = (JSONArray) data.obj();
                getServerDataSuccess();
            }
        });
        mQueue.add(strRequest);
    }

    public void getServerDataSuccess() {
        list = JsonUtil.jsonArrayToList(listJOA);//列表数据
        SimpleAdapter listAdapter = new SimpleAdapter(this, list, R.layout.adapter_message_center,
                new String[]{"rowId","messageData","makeUsername","makeDate"},
                new int[]{R.id.rowIdTxt,R.id.messageDataTxt,R.id.makeUserNameTxt,R.id.makeDateTxt});
        // MyAdapter gets the same list object, so positions passed to chooseRow and the action
        // methods index the rows as displayed.
        myAdapter=new MyAdapter(this,list);//自定义行样式
        listView.setAdapter(myAdapter);
        // Both branches write list.size() as text; an empty result shows "0".
        if (list.size()<1){
            sumQtyTxt.setText("0");
        }else {
            sumQtyTxt.setText(String.valueOf(list.size()));
        }
    }

    /**
     * Only stops the vibration; polling stays paused and the list is unchanged.
     */
    public void stopTixing(){
        if(app.vibrator!=null){
            app.vibrator.cancel();
        }
    }

    public void btn_back(View source) {
        // Vibration is stopped before leaving, since nothing else on this path cancels it.
        if(app.vibrator!=null){
            app.vibrator.cancel();
        }
        app.allowLoopNewMessage="1";//退出消息页后恢复消息轮询
        finish();
    }

    public void chooseRow(int position) {
        // Only records the tapped row's rowId; the action buttons use their own position, not this
        // field.
        currRowId=list.get(position).get("rowId").toString();
    }

    /**
     * Builds each row from adapter_message_center and reuses row views through a ViewHolder stored
     * in the view's tag.
     */
    public class MyAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private List<Map<String, Object>> dataList;

        public MyAdapter(Context context, List<Map<String, Object>> dataList) {
            this.inflater = LayoutInflater.from(context);
            this.dataList = dataList;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is just the position, since rows have no numeric id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView,ViewGroup parent) {
            ViewHolder holder = null;
            // findViewById runs only when a row view is first inflated; a recycled view brings its
            // holder back from getTag.
            if(convertView == null) {
                holder=new ViewHolder();
                convertView = inflater.inflate(R.layout.adapter_message_center, null);
                holder.rowIdTxt = (TextView)convertView.findViewById(R.id.rowIdTxt);
                holder.messageDataTxt = (TextView)convertView.findViewById(R.id.messageDataTxt);
                holder.makeUserNameTxt=(TextView)convertView.findViewById(R.id.makeUserNameTxt);
                holder.makeDateTxt=(TextView)convertView.findViewById(R.id.makeDateTxt);
                holder.signReadBtn=(Button) convertView.findViewById(R.id.signReadBtn);
                holder.acceptBtn=(Button) convertView.findViewById(R.id.acceptBtn);
                holder.notAcceptBtn=(Button) convertView.findViewById(R.id.notAcceptBtn);
                holder.messageTitleTxt=(TextView) convertView.findViewById(R.id.messageTitleTxt);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder)convertView.getTag();
            }
            // Every row must contain rowId, messageData, makeUsername, makeDate and messageType,
            // because each value is converted with toString without a null check.
            holder.rowIdTxt.setText(dataList.get(position).get("rowId").toString());
            holder.messageDataTxt.setText(dataList.get(position).get("messageData").toString());
            holder.makeUserNameTxt.setText(dataList.get(position).get("makeUsername").toString());
            holder.makeDateTxt.setText(dataList.get(position).get("makeDate").toString());
            String messageType=dataList.get(position).get("messageType").toString();
            // Only "1" and "2" are handled. For any other type, a recycled view keeps the button
            // visibility and title from the row it showed before, and a new view keeps the layout
            // defaults.
            if (messageType.equals("1")){
                holder.signReadBtn.setVisibility(View.VISIBLE);//设置可视
                holder.acceptBtn.setVisibility(View.INVISIBLE);
                holder.notAcceptBtn.setVisibility(View.INVISIBLE);
                holder.messageTitleTxt.setText("呼叫组长");
            }
            if (messageType.equals("2")){
                holder.signReadBtn.setVisibility(View.INVISIBLE);
                holder.acceptBtn.setVisibility(View.VISIBLE);
                holder.notAcceptBtn.setVisibility(View.VISIBLE);
                holder.messageTitleTxt.setText("请求授权修改工序");
            }
            // Listeners are set again on every bind, so a recycled view's buttons act on the row
            // now shown and not on the row it was created for.
            holder.signReadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    signRead(position);
                }
            });

            holder.acceptBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    accept(position);
                }
            });

            holder.notAcceptBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notAccept(position);
                }
            });

            return convertView;
        }

    }

    /**
     * Declared static so it holds no reference to the activity; it only caches the row's child
     * views.
     */
    static class ViewHolder {

        public TextView rowIdTxt;
        public TextView messageDataTxt;
        public TextView makeUserNameTxt;
        public TextView makeDateTxt;
        public Button signReadBtn;
        public Button acceptBtn;
        public Button notAcceptBtn;
        public TextView messageTitleTxt;

    }


    /**
     * Cancels vibration first, then sends the tapped row's rowId to the mark-read endpoint while a
     * wait dialog is shown.
     */
    public void signRead(int position){
        if(app.vibrator!=null){
            app.vibrator.cancel();
        }
        String rowId=list.get(position).get("rowId").toString();
        progressDialog = DialogUtil.wait(this);
        if (mQueue == null) mQueue = Volley.newRequestQueue(this);
        ArrayMap<String, String> map = new ArrayMap<String, String>();
        map.put("rowId",rowId);
        StringRequest strRequest = HttpUtil.volley_get(this, R.string.url_signHaveRead, map, new HttpUtil.SuccessResponse() {
            @Override
            public void onSuccessResponse(Msg data) {
                signReadSuccess();
            }
        });
        mQueue.add(strRequest);
    }

    /**
     * Confirming reloads the whole list, so the screen shows what the server holds after the
     * change.
     */
    public void signReadSuccess(){
        AlertDialog.Builder builder=new AlertDialog.Builder(act);
        builder.setTitle("信息");
        builder.setMessage("标记已读成功!");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                getServerData();
            }
        });
        builder.create().show();
    }

    /**
     * Used for type "2" rows. It sends rowId to the accept endpoint in the same way as signRead.
     */
    public void accept(int position){
        if(app.vibrator!=null){
            app.vibrator.cancel();
        }
        String rowId=list.get(position).get("rowId").toString();
        progressDialog = DialogUtil.wait(this);
        if (mQueue == null) mQueue = Volley.newRequestQueue(this);
        ArrayMap<String, String> map = new ArrayMap<String, String>();
        map.put("rowId",rowId);
        StringRequest strRequest = HttpUtil.volley_get(this, R.string.url_acceptRequest, map, new HttpUtil.SuccessResponse() {
            @Override
            public void onSuccessResponse(Msg data) {
                acceptSuccess();
            }
        });
        mQueue.add(strRequest);
    }

    /**
     * Like signReadSuccess, confirming triggers a full reload through getServerData.
     */
    public void acceptSuccess(){
        AlertDialog.Builder builder=new AlertDialog.Builder(act);
        builder.setTitle("信息");
        builder.setMessage("同意授权成功!");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                getServerData();
            }
        });
        builder.create().show();
    }

    /**
     * Same flow as accept, but sends rowId to the reject endpoint.
     */
    public void notAccept(int position){
        if(app.vibrator!=null){
            app.vibrator.cancel();
        }
        String rowId=list.get(position).get("rowId").toString();
        progressDialog = DialogUtil.wait(this);
        if (mQueue == null) mQueue = Volley.newRequestQueue(this);
        ArrayMap<String, String> map = new ArrayMap<String, String>();
        map.put("rowId",rowId);
        StringRequest strRequest = HttpUtil.volley_get(this, R.string.url_notAcceptRequest, map, new HttpUtil.SuccessResponse() {
            @Override
            public void onSuccessResponse(Msg data) {
               notAcceptSuccess();
            }
        });
        mQueue.add(strRequest);
    }

    /**
     * After the dialog is confirmed, the list is fetched again so the handled row shows its
     * updated state.
     */
    public void notAcceptSuccess(){
        AlertDialog.Builder builder=new AlertDialog.Builder(act);
        builder.setTitle("信息");
        builder.setMessage("拒绝成功!");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                getServerData();
            }
        });
        builder.create().show();
    }
}
