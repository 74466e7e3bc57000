/*
 * Loads and lists the logged-in employee's production records for the current day as soon as the
 * screen opens, with quantity and money totals. initViews ends by calling getServerData, which
 * builds today's date range and queues a single Volley GET. The success callback stores the JSON
 * array, and getServerDataSuccess builds the row list, sums the totals and sets a new MyAdapter.
 * There is no search step, so data is fetched once each time the activity is created. When
 * app.appPara3 equals "1", the money total is hidden, along with each row's price and money
 * columns.
 */
package com.obvebex.baisunticketapp.salary;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.obvebex.baisunticketapp.util.NumberHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class SalaryDetailTodayActivity extends BaseActivity {

    private View titleBarView;
    private TextView titleNameTxt;
    private TextView sumQtyTxt;
    private TextView sumMoneyTxt;
    private TextView sumMoneyLbl;
    private ListView listView;
    //适配器
    private MyAdapter myAdapter;

    /**
     * Row maps of the latest response. The list is replaced on each load, and the current
     * MyAdapter holds the same object by reference.
     */
    public List<Map<String, Object>> list;

    public String makeId;//拉号
    public int proId;//工序id
    public String proName;//工序名称
    public int qty;
    public double money;
    /**
     * Totals over all rows of the latest response, reset to zero before each summing pass.
     */
    public int sumQty;
    public double sumMoney;

    public String dateFromPara;
    public String dateToPara;

    /**
     * Raw array from the last successful response, passed from the request callback to
     * getServerDataSuccess.
     */
    public JSONArray serverData;
    public String styleNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salary_detail_today);

        // initViews already queues the request, yet list is created on the lines just below.
        // Volley posts its response to the main thread, which is still busy in onCreate, so list
        // exists before getServerDataSuccess can run.
        initViews();

        list = new ArrayList<>();

        titleNameTxt.setText("今日产量明细");

        // Hides the money total; MyAdapter.getView hides each row's price and money columns under
        // the same test.
        if(app.appPara3.equals("1")) {
            sumMoneyLbl.setVisibility(View.INVISIBLE);
            sumMoneyTxt.setVisibility(View.INVISIBLE);
        }

    }

    public void initViews() {
        titleBarView = (View) findViewById(R.id.titlebar);
        titleNameTxt = (TextView) titleBarView.findViewById(R.id.textview_title_name);
        sumQtyTxt = (TextView) findViewById(R.id.sumQtyTxt);
        sumMoneyTxt = (TextView) findViewById(R.id.sumMoneyTxt);
        sumMoneyLbl = (TextView) findViewById(R.id.sumMoneyLbl);
        listView = (ListView) findViewById(R.id.listView);

        // The request goes out only after every view above has been found, because the callback
        // writes into listView and the two sum text views.
        getServerData();
    }

    /**
     * Both ends of the range come from DateUtil.nowDateString, and the appended times stretch it
     * from the first to the last second of the current day.
     */
    private void getServerData() {

        //当前日期
        dateFromPara = DateUtil.nowDateString();
        dateToPara = DateUtil.nowDateString();

        progressDialog = DialogUtil.wait(this);

        if (mQueue == null) mQueue = Volley.newRequestQueue(this);

        ArrayMap<String, String> params = new ArrayMap();
        params.put("fromDate", dateFromPara + " 00:00:00");
        params.put("toDate", dateToPara + " 23:59:59");
        // Equal from and to employee ids narrow the report to the logged-in user alone.
        params.put("empIdFrom", app.loginUserId);
        params.put("empIdTo", app.loginUserId);

        StringRequest httpRequest = HttpUtil.volley_get(this, R.string.url_salaryDetailReport, params
                , new HttpUtil.SuccessResponse() {
                    // The callback casts the Msg payload to JSONArray, so a payload of another
                    // type throws ClassCastException before the list is rebuilt.
                    @Override
                    public void onSuccessResponse(Msg msg) {
                        //msg —> json数组 各成员为一个map
                        serverData = (JSONArray)msg.obj();

                        getServerDataSuccess();
                    }
                }
        );

        mQueue.add(httpRequest);
    }

    public void getServerDataSuccess() {

        sumQty = 0;
        sumMoney = 0;

        // Empties the list object the previous adapter still holds, before the field is pointed at
        // the new list.
        if(list.size() > 0) {
            list.clear();
        }

        //数据list
        list = JsonUtil.jsonArrayToList(serverData);

        // Each row needs integer text under qty and decimal text under money, or parsing throws.
        // Example: rows with qty 3, money 0.75 and qty 5, money 1.25 give sumQty 8 and sumMoney
        // 2.0.
        for (int i=0; i<list.size(); i++) {
            int qty = Integer.valueOf(list.get(i).get("qty").toString());
            double money = Double.valueOf(list.get(i).get("money").toString());
            sumQty += qty;
            sumMoney += money;
        }

        //数据源
        SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.adapter_salary_detail,
                new String[]{
                        "rDate","style","makeId","lotId","bedId","color","size","proId","proName","qty","price","money"
                },
                new int[]{R.id.rDateTxt, R.id.styleTxt, R.id.makeIdTxt,R.id.lotIdTxt, R.id.bedIdTxt,R.id.colorTxt,
                        R.id.sizeTxt,R.id.proIdTxt,R.id.proNameTxt,R.id.qtyTxt,R.id.priceTxt,R.id.moneyTxt
                });

        // Setting a new adapter makes the ListView discard recycled rows and bind again from the
        // new list.
        myAdapter = new MyAdapter(this, list);
        listView.setAdapter(myAdapter);

        sumQtyTxt.setText(String.valueOf(sumQty));
        // Only the displayed text is passed through retainTwoDecimal; sumMoney keeps the full
        // double.
        sumMoneyTxt.setText(NumberHelper.retainTwoDecimal(sumMoney));

    }

    /**
     * Takes a public void (View) form so a layout onClick binding can call it, and finishes the
     * activity.
     */
    public void btn_back(View v) {
        finish();
    }

    /**
     * Turns each row map into a row view, and consults the activity's app field for column
     * visibility.
     */
    public class MyAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<Map<String, Object>> dataList;

        public MyAdapter(Context context, List<Map<String, Object>> list) {
            this.inflater = LayoutInflater.from(context);
            this.dataList = list;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int i) {
            return dataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position serves as the id, which holds only until the list is replaced.
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {

            ViewHolder viewHolder;

            // A row is inflated only when no recycled view is offered; the ViewHolder stored in
            // the tag spares later binds the view lookups.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = inflater.inflate(R.layout.adapter_salary_detail, null);
                viewHolder.rDateTxt = (TextView) view.findViewById(R.id.rDateTxt);
                viewHolder.styleTxt = (TextView) view.findViewById(R.id.styleTxt);
                viewHolder.makeIdTxt = (TextView) view.findViewById(R.id.makeIdTxt);
                viewHolder.lotIdTxt = (TextView) view.findViewById(R.id.lotIdTxt);
                viewHolder.colorTxt = (TextView) view.findViewById(R.id.colorTxt);
                viewHolder.sizeTxt = (TextView) view.findViewById(R.id.sizeTxt);
                viewHolder.bedIdTxt = (TextView) view.findViewById(R.id.bedIdTxt);
                viewHolder.proIdTxt = (TextView) view.findViewById(R.id.proIdTxt);
                viewHolder.proNameTxt = (TextView) view.findViewById(R.id.proNameTxt);
                viewHolder.qtyTxt = (TextView) view.findViewById(R.id.qtyTxt);
                viewHolder.priceTxt = (TextView) view.findViewById(R.id.priceTxt);
                viewHolder.moneyTxt = (TextView) view.findViewById(R.id.moneyTxt);
                viewHolder.priceLbl = (TextView) view.findViewById(R.id.priceLbl);
                viewHolder.moneyLbl = (TextView) view.findViewById(R.id.moneyLbl);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // All twelve keys must exist in every row map, since toString on a missing entry
            // throws NullPointerException.
            viewHolder.rDateTxt.setText(dataList.get(i).get("rDate").toString());
            viewHolder.styleTxt.setText(dataList.get(i).get("style").toString());
            viewHolder.makeIdTxt.setText(dataList.get(i).get("makeId").toString());
            viewHolder.lotIdTxt.setText(dataList.get(i).get("lotId").toString());
            viewHolder.colorTxt.setText(dataList.get(i).get("color").toString());
            viewHolder.sizeTxt.setText(dataList.get(i).get("size").toString());
            viewHolder.bedIdTxt.setText(dataList.get(i).get("bedId").toString());
            viewHolder.proIdTxt.setText(dataList.get(i).get("proId").toString());
            viewHolder.proNameTxt.setText(dataList.get(i).get("proName").toString());
            viewHolder.qtyTxt.setText(dataList.get(i).get("qty").toString());
            viewHolder.priceTxt.setText(dataList.get(i).get("price").toString());
            viewHolder.moneyTxt.setText(dataList.get(i).get("money").toString());

            // These calls only hide views and nothing makes them visible again, so a recycled row
            // keeps its earlier visibility.
            if(app.appPara3.equals("1")) {
                viewHolder.priceLbl.setVisibility(View.INVISIBLE);
                viewHolder.priceTxt.setVisibility(View.INVISIBLE);
                viewHolder.moneyLbl.setVisibility(View.INVISIBLE);
                viewHolder.moneyTxt.setVisibility(View.INVISIBLE);
            }

            return view;
        }
    }

    /**
     * Holds one row's child views, so findViewById runs once per inflated row, not on every bind.
     */
    static class ViewHolder {
        public TextView rDateTxt;
        public TextView styleTxt;
        public TextView makeIdTxt;
        public TextView lotIdTxt;
        public TextView colorTxt;
        public TextView sizeTxt;
        public TextView bedIdTxt;
        public TextView proIdTxt;
        public TextView proNameTxt;
        public TextView qtyTxt;
        public TextView priceTxt;
        public TextView moneyTxt;
        public TextView priceLbl;//单价标签
        public TextView moneyLbl;//金额标签
    }
}
