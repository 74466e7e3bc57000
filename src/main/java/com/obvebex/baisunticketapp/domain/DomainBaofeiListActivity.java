/*
 * Loads a list of records from the server, shows the sum of their qty values, and lets the user
 * cancel one record at a time. onCreate sets up the views and calls getServerData. Its success
 * callback stores the JSON array in listJOA and hands off to getServerDataSuccess, which converts
 * it into list, binds MyAdapter and fills in the total. Each row's cancel button calls cancel with
 * that row's position, and cancel reads the id from the same list. When the server reports
 * success, cancelSuccess shows a dialog whose button reloads everything. Because the adapter and
 * cancel share list, a position only has meaning against the list that was last bound.
 */
package com.obvebex.baisunticketapp.domain;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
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

public class DomainBaofeiListActivity extends BaseActivity {

    //region "界面"
    private View titleBarView;
    private TextView titleNameTxt;
    private TextView sumQtyTxt;
    private ListView listView;
    //endregion

    //region '参数'
    public JSONArray listJOA;
    public List<Map<String, Object>> list;
    public String currRowId;
    //endregion

    //region "主事件"
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currRowId = "";

        setContentView(R.layout.activity_domain_baofei_list);

        initViews();

        titleNameTxt.setText("报废记录");

        getServerData();
    }


    public void initViews() {
        titleBarView = findViewById(R.id.titlebar);
        titleNameTxt = (TextView) titleBarView.findViewById(R.id.textview_title_name);
        sumQtyTxt = (TextView) this.findViewById(R.id.sumQtyTxt);
        listView = (ListView) this.findViewById(R.id.listView);
    }
    //endregion

    //region '与服务器打交道'

    private void getServerData(){
        // Resets the total and detaches the adapter before the request, so old rows and their
        // cancel buttons are gone while a reload runs, including the reload that cancelSuccess
        // triggers.
        sumQtyTxt.setText("0");
        listView.setAdapter(null);
        progressDialog = DialogUtil.wait(this);
        // The queue is created on the first request and reused by later calls here and in cancel.
        if (mQueue == null) mQueue = Volley.newRequestQueue(this);

        ArrayMap<String,String> params = new ArrayMap<>();

        StringRequest request = HttpUtil.volley_get(this, R.string.url_getBaofeiList, params, new HttpUtil.SuccessResponse(){
            public void onSuccessResponse(Msg msg){
                // The cast assumes the success payload is a JSON array; the conversion to maps
                // happens in getServerDataSuccess.
                listJOA = (JSONArray) msg.obj();
                getServerDataSuccess();
            }
        });
        mQueue.add(request);
    }

    public void getServerDataSuccess(){
        list = JsonUtil.jsonArrayToList(listJOA);
        myAdapter = new MyAdapter(this, list);
        listView.setAdapter(myAdapter);

        // Adds up qty over every row, for example rows with qty 3 and 5 give a total of 8. qty
        // goes through toString, so it may arrive as a number or as a string, but either way it
        // must parse as an int.
        int sumQty = 0;
        if (list.size()>=1){
            for (int i = 0; i < list.size(); i++) {
                int qty = Integer.parseInt(list.get(i).get("qty").toString());
                sumQty += qty;
            }
            sumQtyTxt.setText(String.valueOf(sumQty));
        }else{
            // An empty array shows 0 instead of leaving the total unset.
            sumQtyTxt.setText("0");
        }
    }
    //endregion

    //region "自定义适配器"
    private MyAdapter myAdapter;
    /**
     * Binds each record map to one row of adapter_baofei_list and keeps each row's child views in
     * a ViewHolder stored as the row's tag.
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
            // The item id is just the position, so it changes when the list is reloaded.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A row is inflated and its views looked up only when no recycled view is offered; a
            // recycled row reuses the holder from its tag and skips findViewById.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.adapter_baofei_list, null);
                viewHolder.styleCodeTxt = (TextView) convertView.findViewById(R.id.styleCodeTxt);
                viewHolder.idTxt = (TextView) convertView.findViewById(R.id.idTxt);
                viewHolder.dataTxt = (TextView) convertView.findViewById(R.id.dataTxt);
                viewHolder.data2Txt = (TextView) convertView.findViewById(R.id.data2Txt);
                viewHolder.cancelBtn = (Button) convertView.findViewById(R.id.cancelBtn);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Each key read here must be present and non-null in every record, because toString is
            // called on the value directly.
            String styleNo = dataList.get(position).get("style").toString();
            viewHolder.styleCodeTxt.setText("款号:" + styleNo);
            viewHolder.idTxt.setText(dataList.get(position).get("id").toString());
            String makeId = dataList.get(position).get("makeId").toString();
            String bedId = dataList.get(position).get("bedId").toString();
            String lotId = dataList.get(position).get("lotId").toString();
            String color = dataList.get(position).get("color").toString();
            String size = dataList.get(position).get("size").toString();
            String sdate = dataList.get(position).get("sdate").toString();
            String reason = dataList.get(position).get("reason").toString();
            String qty = dataList.get(position).get("qty").toString();

            // For example makeId M1, bedId 2, lotId 7, color red and size L give M1-2-7-red-L; the
            // second line joins sdate, reason and qty in the same way.
            String data = makeId + "-" + bedId + "-" + lotId + "-" + color + "-" + size;
            String data2 = sdate + "-" + reason + "-" + qty;
            viewHolder.dataTxt.setText(data);
            viewHolder.data2Txt.setText(data2);

            // The listener is set again on every bind because a recycled row may still carry a
            // listener for another position.
            viewHolder.cancelBtn.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    cancel(position);
                }
            });
            return convertView;
        }
    }

    /**
     * Static, so it holds no reference to the activity; it only caches one row's views.
     */
    static class ViewHolder {
        public TextView styleCodeTxt;
        public TextView idTxt;
        public TextView dataTxt;
        public TextView data2Txt;
        public Button cancelBtn;
    }

    //endregion

    public void btn_back(View v) {
        this.finish();
    }

    public void cancel(int position){
        // The row's id is the only parameter sent with the cancel request.
        final String id = list.get(position).get("id").toString();

        progressDialog = DialogUtil.wait(this);
        if (mQueue == null) mQueue = Volley.newRequestQueue(this);

        ArrayMap<String,String> params = new ArrayMap<>();
        params.put("id",id);

        StringRequest request = HttpUtil.volley_get(this, R.string.url_unSaveBaofei, params, new HttpUtil.SuccessResponse(){
            public void onSuccessResponse(Msg msg){
                cancelSuccess();
            }
        });
        mQueue.add(request);
    }

    public void cancelSuccess(){
        // Reached only on success. Confirming reloads the list, so the cancelled row and the total
        // update.
        AlertDialog.Builder alert = new AlertDialog.Builder(act);
        alert.setTitle("信息");
        alert.setMessage("处理成功!");
        alert.setPositiveButton("确认", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface di, int i){
                di.dismiss();
                getServerData();
            }
        });
        alert.create().show();
    }
}
