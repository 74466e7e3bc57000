/*
 * Builds the worker home screen and routes each tapped entry to a MainActivity method.
 * onCreateView picks one of two layouts by testing App.dingzhiCo for a fixed customer marker. The
 * customized path hands all wiring to dingzhi_view, while the standard path wires its entries
 * inline and then applies visibility rules from userType and the appPara flags. Both paths show
 * the logged-in user's id and name from App. Each entry is a Button and ImageView pair sharing one
 * listener class, and every listener resolves the host activity at tap time.
 */
package com.obvebex.baisunticketapp.main;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvebex.baisunticketapp.App;
import com.obvebex.baisunticketapp.R;

/**
 * Home screen with two layouts chosen by dingzhiCo. The customized layout wires only the
 * outsource, multi-person, progress and my-work entries plus the employee labels. The standard layout wires
 * everything else. Fields the chosen branch does not look up stay null, so other code must not
 * assume every field is set.
 */
public class HomeFragment extends Fragment{
    /**
     * Set in onCreateView from the Application; it supplies dingzhiCo, userType, loginUserId,
     * loginUserName and the appPara flags read below.
     */
    protected App apph;
    private LayoutInflater inflater;
    private Activity activity;
    public Button scanBarcodeBtn;       //扫描条码
    public Button inputBarcodeBtn;      //手工输入
    public Button salaryDetailTodayBtn;     //今日工资明细
    public Button salaryDetailBtn;      //工资明细
    public Button salaryCountTodayBtn;  //今日日结
    public Button salaryCountBtn;       //工资日结
    public Button helpScanBtn;          //帮扫功能
    public Button duoRenProBtn;         //多人流程
    public Button onePieceBtn;          //一件流
    /**
     * The outsource and multi-person fields are assigned on both paths from ids of the same name,
     * while jinduBtn and jinduImg are assigned only by dingzhi_view.
     */
    public Button empAlloScanBtn;
    public Button empAlloListBtn;
    public Button jinduBtn;
    public String changedFlag;

    public ImageView scanBarcodeImg;    //扫描条码
    public ImageView inputBarcodeImg;   //手工输入
    public ImageView salaryDetailTodayImg;  //今日工资明细
    public ImageView salaryDetailImg;   //工资明细
    public ImageView salaryCountTodayImg;   //日结
    public ImageView salaryCountImg;    //工资日结
    public ImageView helpScanImg;       //帮扫功能
    public ImageView duoRenProImageView;
    public ImageView onePieceImg;
    public ImageView empAlloScanImageView;
    public ImageView empAlloListImageView;
    public ImageView jinduImg;

    public TextView empIdTxt;
    public TextView empNameTxt;

    public Button myWorkBtn;

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreateView runs while the fragment is attached, so getActivity() is non-null; the cast
        // requires the application class to be App.
        apph = (App) getActivity().getApplication();   //获取Application对象

        //加载布局结构
        this.inflater = inflater;

        // Exactly one branch assigns this view; both layouts are inflated without a parent and
        // returned directly.
        View view;

        /**
         * 判断不同用户，加载不同样式
         * **/
        if(apph.dingzhiCo.indexOf("东莞祥运") >= 0) {
            // The substring match on dingzhiCo selects the customized layout, and dingzhiCo must
            // be non-null. On this path scanBarcodeBtn and the salary, help-scan and one-piece
            // fields are never assigned; on the other, myWorkBtn.
            view = inflater.inflate(R.layout.fragment_home_dingzhi_xiangyun, null);
            // apph must already be set here, because dingzhi_view reads userType and the login
            // fields from it.
            dingzhi_view(view);
        } else {         //非定制
            // Several image ids on this layout are generic (imageView3 to imageView8), so each
            // image's pairing with its button is fixed only by the lookups below.
            view = inflater.inflate(R.layout.fragment_home, null);

            //设置监听
            scanBarcodeBtn = (Button)view.findViewById(R.id.scanBarcodeBtn);
            // Each view of a pair gets its own listener instance, and both instances call the same
            // MainActivity method.
            scanBarcodeBtn.setOnClickListener(new scanBarcode());
            scanBarcodeImg = (ImageView)view.findViewById(R.id.scanBarcodeImg);
            scanBarcodeImg.setOnClickListener(new scanBarcode());

            inputBarcodeBtn = (Button)view.findViewById(R.id.inputBarcodeBtn);
            inputBarcodeBtn.setOnClickListener(new inputBarcode());
            inputBarcodeImg = (ImageView)view.findViewById(R.id.imageView8);
            inputBarcodeImg.setOnClickListener(new inputBarcode());

            salaryDetailTodayBtn = (Button)view.findViewById(R.id.salaryDetailTodayBtn);
            salaryDetailTodayBtn.setOnClickListener(new salaryDetailToday());
            salaryDetailTodayImg = (ImageView)view.findViewById(R.id.imageView3);
            salaryDetailTodayImg.setOnClickListener(new salaryDetailToday());

            salaryCountTodayBtn = (Button)view.findViewById(R.id.salaryCountTodayBtn);
            salaryCountTodayBtn.setOnClickListener(new salaryCountToday());
            salaryCountTodayImg = (ImageView)view.findViewById(R.id.imageView4);
            salaryCountTodayImg.setOnClickListener(new salaryCountToday());

            salaryDetailBtn = (Button)view.findViewById(R.id.salaryDetailBtn);
            salaryDetailBtn.setOnClickListener(new salaryDetail());
            salaryDetailImg = (ImageView)view.findViewById(R.id.imageView5);
            salaryDetailImg.setOnClickListener(new salaryDetail());

            salaryCountBtn = (Button)view.findViewById(R.id.salaryCountBtn);
            salaryCountBtn.setOnClickListener(new salaryCount());
            salaryCountImg = (ImageView)view.findViewById(R.id.imageView6);
            salaryCountImg.setOnClickListener(new salaryCount());

            helpScanBtn = (Button)view.findViewById(R.id.helpScanBtn);
            helpScanBtn.setOnClickListener(new helpScan());
            helpScanImg = (ImageView)view.findViewById(R.id.imageView7);
            helpScanImg.setOnClickListener(new helpScan());

            //委外功能
            empAlloScanImageView = (ImageView)view.findViewById(R.id.empAlloScanImageView);
            empAlloScanBtn = (Button)view.findViewById(R.id.empAlloScanBtn);
            // The outsource pairs are wired unconditionally here and hidden further down for any
            // userType other than "2".
            empAlloScanImageView.setOnClickListener(new empAlloScan());
            empAlloScanBtn.setOnClickListener(new empAlloScan());

            empAlloListImageView = (ImageView)view.findViewById(R.id.empAlloListImageView);
            empAlloListBtn = (Button)view.findViewById(R.id.empAlloListBtn);
            empAlloListImageView.setOnClickListener(new empAlloList());
            empAlloListBtn.setOnClickListener(new empAlloList());

            //多人流程
            duoRenProImageView = (ImageView)view.findViewById(R.id.duoRenProImageView);
            duoRenProBtn = (Button)view.findViewById(R.id.duoRenProBtn);
            duoRenProImageView.setOnClickListener(new duoRenPro());
            // On this layout the pair calls MainActivity.duoRenPro(), whereas dingzhi_view binds
            // the same ids to a different method.
            duoRenProBtn.setOnClickListener(new duoRenPro());

            //一件流
            onePieceImg = (ImageView)view.findViewById(R.id.onePieceImg);
            onePieceBtn = (Button)view.findViewById(R.id.onePieceBtn);
            onePieceImg.setOnClickListener(new onePiece());
            onePieceBtn.setOnClickListener(new onePiece());

            //默认隐藏一件流
            onePieceImg.setVisibility(View.INVISIBLE);
            // The pair is hidden first and shown only when appPara14 equals "1", so any other
            // value, including an empty string, leaves one-piece hidden. This step runs for every
            // userType, so appPara14 must be non-null.
            onePieceBtn.setVisibility(View.INVISIBLE);
            //启用一件流功能
            if(apph.appPara14.equals("1")) {
                onePieceImg.setVisibility(View.VISIBLE);
                onePieceBtn.setVisibility(View.VISIBLE);
            }
            //获取基本信息  id
            empIdTxt = (TextView)view.findViewById(R.id.empIdTxt);
            //name
            empNameTxt = (TextView)view.findViewById(R.id.empNameTxt);
            //赋值
            empIdTxt.setText(apph.loginUserId);
            // The fragment sets both labels only here, from the values App holds when the view is
            // created.
            empNameTxt.setText(apph.loginUserName);

            //判断权限,隐藏相关功能
            if (!apph.userType.equals("2")) {
                //是否隐藏 帮扫  功能
                if (apph.appPara4.equals("1")) {
                    // Only users whose userType is not "2" reach this block, so type "2" always
                    // sees help-scan, input, multi-person and outsource. appPara4 and appPara5 are
                    // read only here, so they must be non-null only for those users. For example,
                    // userType "1" with appPara4 "1" and appPara5 "0" hides help-scan and the
                    // outsource pairs but keeps input and multi-person.
                    helpScanBtn.setVisibility(View.INVISIBLE);
                    helpScanImg.setVisibility(View.INVISIBLE);
                }
                //appPara5 为1时隐藏手工输入和多人流程
                if (apph.appPara5.equals("1")) {
                    //手工输入
                    inputBarcodeBtn.setVisibility(View.INVISIBLE);
                    inputBarcodeImg.setVisibility(View.INVISIBLE);
                    //多人流程
                    duoRenProImageView.setVisibility(View.INVISIBLE);
                    duoRenProBtn.setVisibility(View.INVISIBLE);
                }

                //隐藏委外功能
                empAlloScanImageView.setVisibility(View.INVISIBLE);
                // The outsource pairs are hidden for every non-"2" user regardless of the appPara
                // flags; the customized path never hides them.
                empAlloScanBtn.setVisibility(View.INVISIBLE);
                empAlloListImageView.setVisibility(View.INVISIBLE);
                empAlloListBtn.setVisibility(View.INVISIBLE);
            }

        }
        return view;
    }

    /**
     * 特殊定制  视图加载方法
     *
     * **/
    public void dingzhi_view(View view) {
        //委外扫描
        empAlloScanImageView = (ImageView)view.findViewById(R.id.empAlloScanImageView);
        // This expects the customized layout, since ids such as myWorkBtn are looked up here; a
        // missing id makes findViewById return null and the next setOnClickListener throw.
        empAlloScanBtn = (Button)view.findViewById(R.id.empAlloScanBtn);
        empAlloScanImageView.setOnClickListener(new empAlloScan());
        empAlloScanBtn.setOnClickListener(new empAlloScan());

        //委外列表
        empAlloListImageView = (ImageView)view.findViewById(R.id.empAlloListImageView);
        empAlloListBtn = (Button)view.findViewById(R.id.empAlloListBtn);
        empAlloListImageView.setOnClickListener(new empAlloList());
        empAlloListBtn.setOnClickListener(new empAlloList());

        //多人流程
        duoRenProImageView = (ImageView)view.findViewById(R.id.duoRenProImageView);
        duoRenProBtn = (Button)view.findViewById(R.id.duoRenProBtn);
        // teamDuoRenPro is bound here, so this layout's multi-person entry reaches
        // MainActivity.teamDuoRenPro() instead of duoRenPro().
        duoRenProImageView.setOnClickListener(new teamDuoRenPro());
        duoRenProBtn.setOnClickListener(new teamDuoRenPro());

        //进度看板
        jinduBtn = (Button)view.findViewById(R.id.jinduBtn);
        jinduBtn.setOnClickListener(new jinduList());
        jinduImg = (ImageView)view.findViewById(R.id.jinduImage);
        jinduImg.setOnClickListener(new jinduList());

        //获取基本信息  id
        empIdTxt = (TextView)view.findViewById(R.id.empIdTxt);
        //name
        empNameTxt = (TextView)view.findViewById(R.id.empNameTxt);
        //赋值
        empIdTxt.setText(apph.loginUserId);
        empNameTxt.setText(apph.loginUserName);

        //判断权限
        if (!apph.userType.equals("2")) {
            // The progress pair is hidden for any userType other than "2"; on this path it is the
            // only entry with a permission check.
            jinduBtn.setVisibility(View.INVISIBLE);
            jinduImg.setVisibility(View.INVISIBLE);
        }

        //特殊定制 显示 我的任务
        myWorkBtn = (Button)view.findViewById(R.id.myWorkBtn);
        // The my-work button is shown on this path without any permission check, and the standard
        // branch never looks it up.
        myWorkBtn.setOnClickListener(new myWork());
    }

    //扫描条码
    public class scanBarcode implements View.OnClickListener {
        /**
         * Inner listener classes call getActivity() on each tap; a host that is not MainActivity
         * makes the cast throw, and a tap after detach gets null.
         */
        @Override
        public void onClick(View view) {
            MainActivity activity = (MainActivity) getActivity();
            activity.scanBarcode();
        }
    }

    //手工输入
    public class inputBarcode implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            MainActivity activity = (MainActivity) getActivity();
            activity.inputBarcode();
        }
    }

    //今日工资明细
    public class salaryDetailToday implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            MainActivity activity = (MainActivity) getActivity();
            activity.salaryDetailToday();
        }
    }

    //工资明细
    public class salaryDetail implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            MainActivity activity = (MainActivity) getActivity();
            activity.salaryDetail();
        }
    }

    //今日日结
    public class salaryCountToday implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            MainActivity activity = (MainActivity) getActivity();
            activity.salaryCountToday();
        }
    }

    //工资日结
    public class salaryCount implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            MainActivity activity = (MainActivity) getActivity();
            activity.salaryCount();
        }
    }

    //帮扫功能
    public class helpScan implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            MainActivity activity = (MainActivity) getActivity();
            activity.helpScan();
        }
    }

    //多人流程
    public class duoRenPro implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            MainActivity activity = (MainActivity) getActivity();
            // This listener is bound only on the standard layout.
            activity.duoRenPro();
        }
    }

    //多人流程
    public class teamDuoRenPro implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            MainActivity activity = (MainActivity) getActivity();
            // This listener is bound only in dingzhi_view, to the multi-person ids, and calls a
            // different MainActivity method than duoRenPro.
            activity.teamDuoRenPro();
        }
    }

    //一件流
    public class onePiece implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            MainActivity activity = (MainActivity) getActivity();
            // On the standard layout this pair is invisible unless appPara14 is "1".
            activity.onePiece();
        }
    }

    //委外扫描
    public class empAlloScan implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            MainActivity activity = (MainActivity) getActivity();
            // This listener is bound on both layouts; it is hidden only on the standard one, for
            // non-"2" users.
            activity.empAlloScan();
        }
    }

    //委外列表
    public class empAlloList implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            MainActivity activity = (MainActivity) getActivity();
            activity.empAlloList();
        }
    }

    //进度看板
    public class jinduList implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            MainActivity activity = (MainActivity) getActivity();
            // This listener is bound only in dingzhi_view, the only place where jinduBtn and
            // jinduImg are set.
            activity.jinduList();
        }
    }

    //我的任务
    public class myWork implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            MainActivity activity = (MainActivity) getActivity();
            // Only myWorkBtn uses this listener; it has no paired image.
            activity.myWork();
        }
    }

}
