/*
 * Shows a live board of production quantities from the server in one of two modes: per style,
 * showing today's count, or per order, showing order, finished and today counts. onCreate starts
 * in style mode, binds the views and calls getServerData. That method clears the screen, shows a
 * wait dialog and queues the mode's request on the inherited mQueue. Its success callback stores
 * the JSON array in listJOA and calls getServerDataSuccess, which turns it into list, attaches the
 * matching adapter and sums qtyToday. The change button flips currModel and reloads, so listJOA,
 * list and currModel are shared by every load.
 */
package com.obvebex.baisunticketapp.domain;

import android.content.Context;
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
import com.obvebex.baisunticketapp.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class DomainKanbanListActivity  extends BaseActivity {

    // title bar
    private View titleBarView;
    private TextView titleNameTxt;

    private ListView listView;
    private Button changeBtn;
    private TextView sumQtyTxt;

    private MyAdapter myAdapter;
    private MyAdapter_order myAdapter_order;
    public JSONArray listJOA;
    public List<Map<String, Object>> list;
    /**
     * Only "style" is tested anywhere, so any value other than "style" behaves as order mode.
     */
    public String currModel;
    public String currRowId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Start in style mode so the first load uses the style list URL and MyAdapter.
        currModel = "style";
        currRowId = "";
        setContentView(R.layout.activity_domain_kanban_list);
        initViews();
        // The title can only be set after initViews, because titleNameTxt is assigned there.
        titleNameTxt.setText("实时看板");
        getServerData();
    }

    public void initViews(){
        this.titleBarView = this.findViewById(R.id.titlebar);
        this.titleNameTxt = (TextView)this.titleBarView.findViewById(R.id.textview_title_name);
        this.sumQtyTxt = (TextView)this.findViewById(R.id.sumQtyTxt);
        this.listView = (ListView)this.findViewById(R.id.listView);
        this.changeBtn = (Button)this.findViewById(R.id.changeBtn);
        this.changeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeModel();
            }
        });
    }


    /**
     * Builds one request for the current mode and queues it; the result arrives later through the
     * callback, not as a return value.
     */
    private void getServerData() {
        // Zero the total and detach the adapter first, so rows from the previous mode are not
        // shown while the new request is pending.
        this.sumQtyTxt.setText("0");
        this.listView.setAdapter(null);
        progressDialog = DialogUtil.wait(this);
        // The request queue is created on the first load; mode switches reuse it.
        if (mQueue == null) mQueue = Volley.newRequestQueue(this);
        ArrayMap<String, String> params = new ArrayMap<>();
        StringRequest request = null;
        // The two branches differ only in the URL resource; both callbacks store into the same
        // listJOA field.
        if(currModel.equals("style")){
            request = HttpUtil.volley_get(this, R.string.url_getKanbanStyleList, params, new HttpUtil.SuccessResponse() {
                @Override
                public void onSuccessResponse(Msg msg) {
                    // The response object is cast straight to JSONArray, so any other payload
                    // shape throws ClassCastException here.
                    listJOA = (JSONArray)msg.obj();
                    getServerDataSuccess();
                }
            });
        }else{
            request = HttpUtil.volley_get(this, R.string.url_getKanbanOrderList, params, new HttpUtil.SuccessResponse() {
                @Override
                public void onSuccessResponse(Msg msg) {
                    listJOA = (JSONArray)msg.obj();
                    getServerDataSuccess();
                }
            });
        }
        this.mQueue.add(request);
    }

    /**
     * Runs after each successful load. It rebuilds list from listJOA, so a fresh list and adapter
     * replace the previous ones on every call.
     */
    public void getServerDataSuccess(){
        int i;
        String qtyStr;
        int qty;
        int sumQty = 0;


        this.list = JsonUtil.jsonArrayToList(this.listJOA);
        if(currModel.equals("style")){
            this.myAdapter = new MyAdapter(this,this.list);
            this.listView.setAdapter(this.myAdapter);
        }else{
            // header row shown at the top of the order list
            Map<String, Object> map = new HashMap<>();
            map.put("makeId", " 制单号 - 款号 - 裁数 -完成总数 - 今日完成数 ");
            map.put("styleNo", " ");
            map.put("qtyOrder", " ");
            map.put("qtyFinish", " ");
            map.put("qtyToday", " ");
            // Because of this insert, list is never empty in order mode, and the caption's blank
            // qtyToday also goes through the summing loop below.
            list.add(0,map);
            this.myAdapter_order = new MyAdapter_order(this,this.list);
            this.listView.setAdapter(this.myAdapter_order);
        }

        // Sums qtyToday over all rows, counting a value as 0 when StringUtil.isNumeric rejects it.
        // For example, values "12", "abc" and "5" give 12 + 0 + 5 = 17.
        if(this.list.size()>=1) {
            for (i = 0; i < list.size(); i++) {
                // Every row must carry a qtyToday key; a missing key makes get return null and
                // toString throw.
                qtyStr = this.list.get(i).get("qtyToday").toString();
                if(!StringUtil.isNumeric(qtyStr)){
                    qty = 0;
                }else{
                    qty = Integer.parseInt(qtyStr);
                }
                sumQty = sumQty + qty;
            }
            this.sumQtyTxt.setText(String.valueOf(sumQty));
        }else{
            this.sumQtyTxt.setText("0");
        }
    }

    /**
     * Toggles between the two modes and reloads, so each press makes a new server request rather
     * than reusing cached data.
     */
    public void changeModel(){
        if(currModel.equals("style")){
            currModel = "order";
        }else{
            currModel = "style";
        }
        getServerData();
    }


    /* -------------------------- function events ------------------------------ */


    public void btn_back(View v) {
        // Closes the screen; the public method with a single View parameter matches the form an
        // XML onClick handler needs.
        finish();
    }


    /* -------------------------- adapter ------------------------------ */

    static class ViewHolder {
        /**
         * Caches the two TextViews of a style row so recycled rows skip findViewById.
         */
        public TextView styleCodeTxt;
        public TextView qtyTxt;
    }

    /**
     * Adapter for style mode; it reads the list passed in directly, so the rows must contain
     * styleNo and qtyToday.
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
            return this.dataList.size();
        }
        @Override
        public Object getItem(int position) {
            return this.dataList.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A null convertView means there is no recycled row, so a new one is inflated and its
            // holder is stored as the tag; otherwise the tag is reused.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Inflating with a null parent means layout params from the row's root element are
                // not applied.
                convertView = inflater.inflate(R.layout.adapter_kanbanstylelist, null);
                viewHolder.styleCodeTxt = (TextView) convertView.findViewById(R.id.styleCodeTxt);
                viewHolder.qtyTxt = (TextView) convertView.findViewById(R.id.qtyTxt);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Both values are shown through toString, so a null value under either key throws
            // rather than showing blank.
            String styleNo = this.dataList.get(pos).get("styleNo").toString();
            viewHolder.styleCodeTxt.setText(styleNo);
            viewHolder.qtyTxt.setText(this.dataList.get(pos).get("qtyToday").toString());
            return convertView;
        }
    }

    /**
     * Holds the five TextViews of an order row, filled once when the row is first inflated.
     */
    static class ViewHolder_order {
        public TextView makeIdTxt;
        public TextView styleCodeTxt;
        public TextView qtyOrderTxt;
        public TextView qtyFinishTxt;
        public TextView qtyTodayTxt;
    }

    /**
     * Adapter for order mode; in this activity position 0 is the caption row added in
     * getServerDataSuccess.
     */
    public class MyAdapter_order extends BaseAdapter {
        private LayoutInflater inflater;
        private List<Map<String, Object>> dataList;

        public MyAdapter_order(Context context, List<Map<String, Object>> dataList) {
            this.inflater = LayoutInflater.from(context);
            this.dataList = dataList;
        }
        @Override
        public int getCount() {
            return this.dataList.size();
        }
        @Override
        public Object getItem(int position) {
            return this.dataList.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            ViewHolder_order viewHolder;
            // Same recycling pattern as MyAdapter, but using the order row layout and its five
            // fields.
            if (convertView == null) {
                viewHolder = new ViewHolder_order();
                convertView = inflater.inflate(R.layout.adapter_kanbanorderlist, null);
                viewHolder.makeIdTxt = (TextView) convertView.findViewById(R.id.makeIdTxt);
                viewHolder.styleCodeTxt = (TextView) convertView.findViewById(R.id.styleCodeTxt);
                viewHolder.qtyOrderTxt = (TextView) convertView.findViewById(R.id.qtyOrderTxt);
                viewHolder.qtyFinishTxt = (TextView) convertView.findViewById(R.id.qtyFinishTxt);
                viewHolder.qtyTodayTxt = (TextView) convertView.findViewById(R.id.qtyTodayTxt);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder_order) convertView.getTag();
            }
            // All five keys must exist in each row; the caption map supplies them as single
            // spaces.
            viewHolder.makeIdTxt.setText(this.dataList.get(pos).get("makeId").toString());
            viewHolder.styleCodeTxt.setText(this.dataList.get(pos).get("styleNo").toString());
            viewHolder.qtyOrderTxt.setText(this.dataList.get(pos).get("qtyOrder").toString());
            viewHolder.qtyFinishTxt.setText(this.dataList.get(pos).get("qtyFinish").toString());
            viewHolder.qtyTodayTxt.setText(this.dataList.get(pos).get("qtyToday").toString());
            return convertView;
        }
    }



}
