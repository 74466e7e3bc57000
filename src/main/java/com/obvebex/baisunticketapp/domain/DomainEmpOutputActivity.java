/*
 * Shows one employee's production records for a date range, with total quantity and total money.
 * The employee comes from Intent extras. The range starts as today and changes in two ways. The
 * three day buttons set today, yesterday or two days ago, and the find button opens
 * SalaryFindActivity for a custom range. Each change calls getServerData, which clears the list
 * and sends a Volley GET request. The reply goes to serverData, and getServerDataSuccess converts
 * it to list, sums qty and money, and binds the rows through MyAdapter. When appPara3 is "1",
 * money and price are hidden both in the totals and on every row.
 */
package com.obvebex.baisunticketapp.domain;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.obvebex.baisunticketapp.salary.SalaryFindActivity;
import com.obvebex.baisunticketapp.util.DateUtil;
import com.obvebex.baisunticketapp.util.DialogUtil;
import com.obvebex.baisunticketapp.util.HttpUtil;
import com.obvebex.baisunticketapp.util.JsonUtil;
import com.obvebex.baisunticketapp.util.Msg;
import com.obvebex.baisunticketapp.util.NumberHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class DomainEmpOutputActivity extends BaseActivity{
     private View titleBarView;	
     private Button findBtn,day1Btn,day2Btn,day3Btn;
 	 private TextView titleNameTxt,sumQtyTxt,sumMoneyTxt,empNameTxt,sumMoneyLbl;
 	 /**
 	  * serverData holds the last reply array and is read only by getServerDataSuccess.
 	  */
 	 public JSONArray  serverData; 
 	 /**
 	  * list is replaced on each load. The MyAdapter built in the same load keeps a reference to
 	  * that list.
 	  */
 	 public List<Map<String, Object>> list;
 	 public String dateFromPara,dateToPara;
 	 /**
 	  * sumQty and sumMoney are reset to zero at the start of every load, so the totals never carry
 	  * over between ranges.
 	  */
 	 public int qty,sumQty;
 	 public  double sumMoney,money;
 	 private ListView listView;
 	 public String  empId,empName,makeId,styleNo,proName;
 	 public int proId; 	 
 	 private MyAdapter myAdapter;
	 @SuppressWarnings("static-access")
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   this.setContentView(R.layout.activity_empoutput_count);
	   this.initViews();
	   findBtn.setOnClickListener(new View.OnClickListener() {		
		   @Override
		   public void onClick(View v) {	        
			    find();		
		        }});
	   day1Btn.setOnClickListener(new View.OnClickListener() {			
		   @Override
		   public void onClick(View v) {
			    dayQuery(1);					
			}});
	   day2Btn.setOnClickListener(new View.OnClickListener() {			
			   @Override
		   public void onClick(View v) {
			    dayQuery(2);					
			}});
	   day3Btn.setOnClickListener(new View.OnClickListener() {			
			   @Override
		   public void onClick(View v) {
			    dayQuery(3);					
			}});	   	   
	   // list must exist before the first reply arrives, because getServerDataSuccess calls
	   // list.size() on it.
	   this.list=new ArrayList<Map<String,Object>>();
	   titleNameTxt.setText("员工产量");
	   // The start and end are the same day, so the first load covers today only.
	   this.dateFromPara=DateUtil.nowDateString();
	   this.dateToPara=DateUtil.nowDateString();
	   if(this.app.appPara3.equals("1")){
           sumMoneyLbl.setVisibility(View.INVISIBLE);
           sumMoneyTxt.setVisibility(View.INVISIBLE);
       }
	   Intent intent=DomainEmpOutputActivity.this.getIntent();
       Bundle bundle=intent.getExtras();
       if(bundle !=null){    	  
    	   this.empId=bundle.getString("empId");
	       this.empName=bundle.getString("empName");    	 
	       this.empNameTxt.setText(empName);
    	  }    
       // getServerData runs whether or not extras were supplied. Without them, empId stays null.
       getServerData();  
  }
   
   public void initViews(){ 
	   this.titleBarView=this.findViewById(R.id.titlebar);
	   this.titleNameTxt=(TextView)this.titleBarView.findViewById(R.id.textview_title_name);
	   this.sumQtyTxt=(TextView)this.findViewById(R.id.sumQtyTxt);
	   this.sumMoneyTxt=(TextView)this.findViewById(R.id.sumMoneyTxt);
	   this.sumMoneyLbl=(TextView)this.findViewById(R.id.sumMoneyLbl);
	   this.empNameTxt=(TextView)this.findViewById(R.id.empNameTxt);
	   this.findBtn=(Button)this.findViewById(R.id.findBtn);
	   this.day1Btn=(Button)this.findViewById(R.id.day1Btn); 
	   this.day2Btn=(Button)this.findViewById(R.id.day2Btn); 
	   this.day3Btn=(Button)this.findViewById(R.id.day3Btn); 
	   this.listView=(ListView)this.findViewById(R.id.listView);	   
	}
   
   public void find(){		 
	     // Request code 0 is not checked in onActivityResult; only the result code matters.
	     Intent intent =new Intent(act,SalaryFindActivity.class);
		 DomainEmpOutputActivity.this.startActivityForResult(intent, 0);
    }
   
   @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  super.onActivityResult(requestCode, resultCode, data);
	  if(resultCode == RESULT_OK){ 
		    Bundle bundle = data.getExtras();  
		    // Both dates are stored before the check. An empty dateFrom therefore skips the reload
		    // but still replaces the stored dates.
		    this.dateFromPara=bundle.getString("dateFrom");			    
		    this.dateToPara=bundle.getString("dateTo");
		    if(this.dateFromPara.length()>=1){getServerData(); }
                               
       }
  }
   
   private void getServerData() {
	   // Removing the adapter hides the previous rows while the new request is pending.
	   listView.setAdapter(null);
	   progressDialog=DialogUtil.wait(this);	
	   if (this.mQueue == null) this.mQueue=Volley.newRequestQueue(this);
	   ArrayMap<String,String>  params=new ArrayMap<String,String>(); 
		// The time suffixes widen whole dates into full days. A range from day D to day D becomes
		// D 00:00:00 through D 23:59:59.
		params.put("fromDate","" +this.dateFromPara+" 00:00:00"); 
		params.put("toDate","" +this.dateToPara +" 23:59:59");
		// Using the same id as both lower and upper bound limits the report to this one employee.
		params.put("empIdFrom",empId);
		params.put("empIdTo",empId);		
	    StringRequest request = HttpUtil.volley_get(this,R.string.url_salaryCountReport, params,
		   					new HttpUtil.SuccessResponse(){	               
		           	           public void onSuccessResponse(Msg msg){          
		           	           // The cast requires the reply object to be a JSON array.
		           	           serverData=(JSONArray)msg.obj();	
		           	           getServerDataSuccess();
		           }});               
	       mQueue.add(request);	       
     }
  
   public void getServerDataSuccess(){	       
	     this.sumQty=0;  this.sumMoney=0;
	     // clear() empties the list object still held by the previous MyAdapter before list is
	     // pointed at the new conversion.
	     if(list.size()>0){ list.clear(); }
	     list=JsonUtil.jsonArrayToList(serverData);	  
	        // Each row's qty must print as integer text, and money as decimal text. For example,
	        // rows (qty 10, money 1.5) and (qty 5, money 2.25) give sumQty 15 and sumMoney 3.75.
	        for(int i=0;i< list.size();i++){
			    int qty=Integer.valueOf(list.get(i).get("qty").toString()); 
			    double money =Double.valueOf(list.get(i).get("money").toString());
			    sumQty= sumQty+qty;
			    sumMoney=sumMoney+money;
	        }			
	     SimpleAdapter listAdapter = new SimpleAdapter(this, list, R.layout.adapter_salary_count,
    		     new String[] {"style","makeId","proId","proName","qty","price","money",},
    		     new int[] {R.id.styleNoTxt,R.id.makeIdTxt,R.id.proIdTxt,R.id.proNameTxt,R.id.qtyTxt,R.id.priceTxt,R.id.moneyTxt,});  
	     // A new adapter is created on each load, so it always wraps the list just built.
	     this.myAdapter=new MyAdapter(this,list);
	     listView.setAdapter(myAdapter);	       
	     this.sumQtyTxt.setText(String.valueOf(sumQty));
	     // The money total is shown through NumberHelper.retainTwoDecimal, and the quantity total
	     // as a plain integer.
	     this.sumMoneyTxt.setText(NumberHelper.retainTwoDecimal(sumMoney));	  	     
    }          
      
   @SuppressWarnings("static-access")
   public void dayQuery(int  day){
        this.day1Btn.setTextColor(Color.BLUE);
        this.day2Btn.setTextColor(Color.BLUE);
        this.day3Btn.setTextColor(Color.BLUE);
        // The totals show "0" until the new reply replaces them.
        this.sumQtyTxt.setText("0");this.sumMoneyTxt.setText("0");
        if(day==1){
             this.dateFromPara=DateUtil.nowDateString();
	         this.dateToPara=DateUtil.nowDateString();
	         day1Btn.setTextColor(Color.RED);
        }
        if(day==2){
             this.dateFromPara=DateUtil.yesterdayDateString();
	         this.dateToPara=DateUtil.yesterdayDateString();
	         day2Btn.setTextColor(Color.RED);
        }
        if(day==3){ 
        	Date date2=DateUtil.relativeDate(new Date(),-2);
            this.dateFromPara=DateUtil.dateToString(date2);
	         this.dateToPara=DateUtil.dateToString(date2);
	         day3Btn.setTextColor(Color.RED);
        } getServerData();
    }
	
	public void btn_back(View v){	   
		 this.finish();
	}
	
	/**
	 * MyAdapter binds each row map to an adapter_salary_count view. It reuses recycled views
	 * through a ViewHolder stored in the view's tag.
	 */
	public class MyAdapter extends BaseAdapter{
		private List<Map<String, Object>> dataList;
		private LayoutInflater inflater;
		
		public MyAdapter(Context context,List<Map<String, Object>> dataList){
			this.inflater=LayoutInflater.from(context);
			this.dataList=dataList;
		}
		
		@Override
		public int getCount(){
			return dataList.size();
		}
		
		@Override
		public Object getItem(int position){
			return dataList.get(position);
		}
		
		@Override
		public long getItemId(int position){
			// The row position is the id, because the maps carry no separate numeric key.
			return position;
		}
		@Override
		public View getView(int position,View convertView,ViewGroup parent){
			ViewHolder holder=null;
			// Layout inflation and view lookups happen only when no recycled view is passed in.
			// Later calls read the cached holder from the tag.
			if(convertView==null){
				holder=new ViewHolder();
				convertView=inflater.inflate(R.layout.adapter_salary_count, null);
				holder.styleNoTxt=(TextView)convertView.findViewById(R.id.styleNoTxt);
				holder.makeIdTxt=(TextView)convertView.findViewById(R.id.makeIdTxt);
				holder.proIdTxt=(TextView)convertView.findViewById(R.id.proIdTxt);
				holder.proNameTxt=(TextView)convertView.findViewById(R.id.proNameTxt);  
				holder.qtyTxt=(TextView)convertView.findViewById(R.id.qtyTxt);  
				holder.priceTxt=(TextView)convertView.findViewById(R.id.priceTxt);  
				holder.moneyTxt=(TextView)convertView.findViewById(R.id.moneyTxt);  
				holder.priceLbl=(TextView)convertView.findViewById(R.id.priceLbl);  
				holder.moneyLbl=(TextView)convertView.findViewById(R.id.moneyLbl);  
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
		    // Every row map must contain all seven keys, since toString is called on each value.
		    holder.styleNoTxt.setText(dataList.get(position).get("style").toString());  
		    holder.makeIdTxt.setText(dataList.get(position).get("makeId").toString());
		    holder.proIdTxt.setText(dataList.get(position).get("proId").toString());
		    holder.proNameTxt.setText(dataList.get(position).get("proName").toString());
		    holder.qtyTxt.setText(dataList.get(position).get("qty").toString());
		    holder.priceTxt.setText(dataList.get(position).get("price").toString());
		    holder.moneyTxt.setText(dataList.get(position).get("money").toString());	
		    
		      // This is the same appPara3 test used for the totals in onCreate, applied to the
		      // price and money fields of each row.
		      if(DomainEmpOutputActivity.this.app.appPara3.equals("1")){
		           holder.priceLbl.setVisibility(View.INVISIBLE);
		           holder.priceTxt.setVisibility(View.INVISIBLE);
		           holder.moneyLbl.setVisibility(View.INVISIBLE);
		           holder.moneyTxt.setVisibility(View.INVISIBLE);
		       }
			return convertView;
	}            
}
 
 /**
  * ViewHolder caches the nine TextViews of one row so that recycled rows skip findViewById.
  */
 static class ViewHolder{
	    public TextView styleNoTxt;
	    public TextView makeIdTxt ;
	    public TextView proIdTxt;
	    public TextView proNameTxt;
	    public TextView qtyTxt;
	    public TextView priceTxt;
	    public TextView moneyTxt;
	    public TextView priceLbl;
	    public TextView moneyLbl;
    } 
}
