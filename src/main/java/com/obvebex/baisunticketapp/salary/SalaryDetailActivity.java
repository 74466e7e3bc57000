/*
 * Shows the logged-in employee's production records for a date range chosen on a separate search
 * screen, with a quantity total and a money total. Tapping the find button starts
 * SalaryFindActivity for a result. onActivityResult reads the chosen dates, and getServerData
 * sends one Volley GET limited to the current user. The success callback stores the JSON array in
 * serverData, and getServerDataSuccess turns it into the row list, sums the totals and binds a
 * fresh MyAdapter. When app.appPara3 equals "1", the money total is hidden, along with each row's
 * price and money columns.
 */
package com.obvebex.baisunticketapp.salary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.obvebex.baisunticketapp.util.NumberHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class SalaryDetailActivity extends BaseActivity {

    private View titleBarView;
    private TextView titleNameTxt;
    private TextView sumQtyTxt;
    private TextView sumMoneyTxt;
    private TextView sumMoneyLbl;
    private Button findBtn;
    private ListView listView;
    //适配器
    private MyAdapter myAdapter;

    /**
     * Row maps from the latest response. The list is replaced, not refilled, on each load, and the
     * current MyAdapter holds the same list object by reference.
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

    /**
     * Date strings of the current query; a time of day is appended to each when the request is
     * built.
     */
    public String dateFromPara;
    public String dateToPara;

    /**
     * Raw array from the last successful response, handed from the request callback to
     * getServerDataSuccess.
     */
    public JSONArray serverData;
    public String styleNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salary_detail);

        initViews();

        findBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                find();
            }
        });

        list = new ArrayList<>();

        titleNameTxt.setText("历史产量明细");

        // Placeholder values until the search screen returns. No query uses them, because
        // getServerData is only reached from onActivityResult.
        dateFromPara = "2200-01-01";
        dateToPara = "2200-01-01";

        // The money total is hidden here, and MyAdapter.getView applies the same test to hide each
        // row's price and money columns.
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
        findBtn = (Button) findViewById(R.id.findBtn);
        listView = (ListView) findViewById(R.id.listView);
    }

    /**
     * Request code 0 is never inspected; onActivityResult reacts to any RESULT_OK result.
     */
    public void find() {
        Intent intent = new Intent(act, SalaryFindActivity.class);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search leaves the previous dates and list as they were.
        if (resultCode == RESULT_OK) {

            Bundle b = data.getExtras();
            dateFromPara = b.getString("dateFrom");
            dateToPara = b.getString("dateTo");

            // An empty start date skips the query, so the screen keeps showing the previous
            // result.
            if(dateFromPara.length() >= 1) {
                getServerData();
            }
        }
    }

    private void getServerData() {
        progressDialog = DialogUtil.wait(this);

        // The first query creates the Volley queue in the inherited mQueue field; later ones reuse it.
        if (mQueue == null) mQueue = Volley.newRequestQueue(this);

        ArrayMap<String, String> params = new ArrayMap();
        // The start date gets the first second of its day and the end date the last, so a range
        // from one day to that same day still covers the whole day.
        params.put("fromDate", dateFromPara + " 00:00:00");
        params.put("toDate", dateToPara + " 23:59:59");
        // Equal from and to employee ids narrow the report to the logged-in user alone.
        params.put("empIdFrom", app.loginUserId);
        params.put("empIdTo", app.loginUserId);

        StringRequest httpRequest = HttpUtil.volley_get(this, R.string.url_salaryDetailReport, params
                , new HttpUtil.SuccessResponse() {
                    // The callback casts the Msg payload to JSONArray, so any other payload type
                    // throws ClassCastException before the list is rebuilt.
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

        // Clearing empties the list object that the previous MyAdapter still holds, before the
        // field is pointed at the newly converted list.
        if(list.size() > 0) {
            list.clear();
        }

        //数据list
        list = JsonUtil.jsonArrayToList(serverData);

        // Every row must hold integer text under qty and decimal text under money, or the parse
        // throws. Example: rows with qty 10, money 2.5 and qty 4, money 1.5 give sumQty 14 and
        // sumMoney 4.0.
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

        // A new adapter is set on every load instead of notifying the old one, so the ListView
        // drops its recycled rows and binds again from the new list.
        myAdapter = new MyAdapter(this, list);
        listView.setAdapter(myAdapter);

        sumQtyTxt.setText(String.valueOf(sumQty));
        // Only the displayed text passes through retainTwoDecimal; sumMoney itself keeps the
        // unrounded double.
        sumMoneyTxt.setText(NumberHelper.retainTwoDecimal(sumMoney));

    }

    /**
     * Takes a public void (View) form so a layout onClick binding can call it; finishing returns
     * to the previous screen.
     */
    public void btn_back(View v) {
        finish();
    }

    /**
     * Binds each row map to a row view, and reads the activity's app field to decide whether price
     * and money are shown.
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
            // The row position doubles as the id, so ids hold only until the list is replaced.
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {

            ViewHolder viewHolder;

            // Inflation and view lookups happen only when the ListView offers no recycled view; a
            // recycled view already carries its ViewHolder in its tag.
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

            // Each of these twelve keys must be present in every row, because calling toString on
            // a missing map entry throws NullPointerException.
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

            // Visibility is only ever set to INVISIBLE here and never set back, so a recycled view
            // keeps whatever state it was given earlier.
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
     * Caches one row's child views so that findViewById runs once per inflated row, not on every
     * bind.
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
