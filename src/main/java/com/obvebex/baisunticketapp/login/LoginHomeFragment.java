/*
 * Builds the home tab of the main screen. It inflates the home layout, gives each feature's button
 * and its matching image the same kind of click listener, and fills in the logged-in user's id and
 * name from the App object. Every listener looks up the host activity at click time, casts it to
 * LoginMainActivity and calls the matching method there, so all navigation happens in the activity
 * and this fragment keeps only view references. After the wiring, flags on the same App object
 * decide which features stay visible for the current user.
 */
package com.obvebex.baisunticketapp.login;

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
 * 首页
 */
public class LoginHomeFragment extends Fragment {
    private Activity activity;
    public String changedFlag;

    private LayoutInflater inflater;
    public Button scanBarcodeBtn;
    public ImageView scanBarcodeImg;

    public Button inputBarcodeBtn;
    public ImageView inputBarcodeImg;

    public Button salaryDetailTodayBtn;
    public ImageView salaryDetailTodayImg;

    public Button salaryCountTodayBtn;
    public ImageView salaryCountTodayImg;

    public Button salaryDetailBtn;
    public ImageView salaryDetailImg;

    public Button salaryCountBtn;
    public ImageView salaryCountImg;

    public Button helpScanBtn;
    public ImageView helpScanImg;

    public ImageView empAlloScanImageView;
    public Button empAlloScanBtn;

    public ImageView empAlloListImageView;
    public Button empAlloListBtn;

    protected App apph;
    public TextView empIdTxt;
    public TextView empNameTxt;


    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // App is reached through the host activity, which exists only once the fragment is
        // attached; onCreateView runs after onAttach, so getActivity() is available here.
        apph = (App) getActivity().getApplication();

        this.inflater = inflater;
        // Inflating with a null parent returns a detached view that the fragment manager then adds
        // to the container; layout attributes on the XML root that need a parent are not applied.
        View view = inflater.inflate(R.layout.fragment_home, null);

        //扫码
        scanBarcodeBtn = (Button) view.findViewById(R.id.scanBarcodeBtn);
        // Button and image each get their own listener instance, but both instances do the same
        // thing, so tapping either one opens the same feature.
        scanBarcodeBtn.setOnClickListener(new scanBarcode());

        scanBarcodeImg = (ImageView) view.findViewById(R.id.scanBarcodeImg);
        scanBarcodeImg.setOnClickListener(new scanBarcode());

        //输入条码
        inputBarcodeBtn = (Button) view.findViewById(R.id.inputBarcodeBtn);
        inputBarcodeBtn.setOnClickListener(new inputBarcode());

        // The image ids are generic (imageView3 to imageView8), and only the listener attached
        // here decides which feature an image opens, so keep each id paired with its listener when
        // the layout changes.
        inputBarcodeImg = (ImageView) view.findViewById(R.id.imageView8);
        inputBarcodeImg.setOnClickListener(new inputBarcode());

        //今日工资明细
        salaryDetailTodayBtn = (Button) view.findViewById(R.id.salaryDetailTodayBtn);
        salaryDetailTodayBtn.setOnClickListener(new salaryDetailToday());

        salaryDetailTodayImg = (ImageView) view.findViewById(R.id.imageView3);
        salaryDetailTodayImg.setOnClickListener(new salaryDetailToday());

        //今日工资汇总
        salaryCountTodayBtn = (Button) view.findViewById(R.id.salaryCountTodayBtn);
        salaryCountTodayBtn.setOnClickListener(new salaryCountToday());

        salaryCountTodayImg = (ImageView) view.findViewById(R.id.imageView4);
        salaryCountTodayImg.setOnClickListener(new salaryCountToday());


        //工资明细
        salaryDetailBtn = (Button) view.findViewById(R.id.salaryDetailBtn);
        salaryDetailBtn.setOnClickListener(new salaryDetail());

        salaryDetailImg = (ImageView) view.findViewById(R.id.imageView5);
        salaryDetailImg.setOnClickListener(new salaryDetail());

        //工资汇总
        salaryCountBtn = (Button) view.findViewById(R.id.salaryCountBtn);
        salaryCountBtn.setOnClickListener(new salaryCount());

        salaryCountImg = (ImageView) view.findViewById(R.id.imageView6);
        salaryCountImg.setOnClickListener(new salaryCount());

        //帮工扫码
        helpScanBtn = (Button) view.findViewById(R.id.helpScanBtn);
        helpScanBtn.setOnClickListener(new helpScan());

        helpScanImg = (ImageView) view.findViewById(R.id.imageView7);
        helpScanImg.setOnClickListener(new helpScan());

        //调工扫码
        empAlloScanImageView = (ImageView) view.findViewById(R.id.empAlloScanImageView);
        empAlloScanBtn = (Button) view.findViewById(R.id.empAlloScanBtn);
        empAlloScanImageView.setOnClickListener(new empAlloScan());
        empAlloScanBtn.setOnClickListener(new empAlloScan());

        //调工扫码列表
        empAlloListImageView = (ImageView) view.findViewById(R.id.empAlloListImageView);
        empAlloListBtn = (Button) view.findViewById(R.id.empAlloListBtn);
        empAlloListImageView.setOnClickListener(new empAlloList());
        empAlloListBtn.setOnClickListener(new empAlloList());

        //当前登录用户
        empIdTxt = (TextView) view.findViewById(R.id.empIdTxt);
        empNameTxt = (TextView) view.findViewById(R.id.empNameTxt);

        // The values are copied once, when the view is built; if the login fields on App change
        // later, these labels show the old values until the view is created again.
        empIdTxt.setText(apph.loginUserId);
        empNameTxt.setText(apph.loginUserName);

        //权限判断
        if (!apph.userType.equals("2")) {
            // Users whose userType is "2" see every feature. For anyone else, help scan is hidden
            // when appPara4 is "1", manual barcode entry is hidden when appPara5 is "1", and both
            // employee allocation entries are always hidden. For example, userType "1" with
            // appPara4 "1" and appPara5 "0" keeps barcode entry but loses help scan and the
            // allocation pair.
            if (apph.appPara4.equals("1")) {
                // INVISIBLE keeps the view's space in the layout but it cannot be seen or clicked,
                // unlike GONE.
                helpScanBtn.setVisibility(View.INVISIBLE);
                helpScanImg.setVisibility(View.INVISIBLE);
            }

            if (apph.appPara5.equals("1")) {
                inputBarcodeBtn.setVisibility(View.INVISIBLE);
                inputBarcodeImg.setVisibility(View.INVISIBLE);
            }

            empAlloScanImageView.setVisibility(View.INVISIBLE);
            empAlloScanBtn.setVisibility(View.INVISIBLE);
            empAlloListImageView.setVisibility(View.INVISIBLE);
            empAlloListBtn.setVisibility(View.INVISIBLE);
        }

        return view;
    }


    //扫码
    public class scanBarcode implements View.OnClickListener {
        public void onClick(View v) {
            // The cast assumes the host is LoginMainActivity, and any other host throws
            // ClassCastException on click. The activity is fetched when the click happens rather
            // than cached, so it is whichever activity holds the fragment at that moment.
            LoginMainActivity ma = (LoginMainActivity) getActivity();
            ma.scanBarcode();
        }

    }

    //输入条码
    public class inputBarcode implements View.OnClickListener {
        public void onClick(View v) {
            LoginMainActivity ma = (LoginMainActivity) getActivity();
            ma.inputBarcode();
        }

    }

    //今日工资明细
    public class salaryDetailToday implements View.OnClickListener {
        public void onClick(View v) {
            LoginMainActivity ma = (LoginMainActivity) getActivity();
            // Not covered by the permission check above, so this entry is shown to every user
            // type.
            ma.salaryDetailToday();
        }

    }

    //今日工资汇总
    public class salaryCountToday implements View.OnClickListener {
        public void onClick(View v) {
            LoginMainActivity ma = (LoginMainActivity) getActivity();
            ma.salaryCountToday();
        }

    }


    //工资明细
    public class salaryDetail implements View.OnClickListener {
        public void onClick(View v) {
            LoginMainActivity ma = (LoginMainActivity) getActivity();
            ma.salaryDetail();
        }

    }

    //工资汇总
    public class salaryCount implements View.OnClickListener {
        public void onClick(View v) {
            LoginMainActivity ma = (LoginMainActivity) getActivity();
            ma.salaryCount();
        }

    }

    //帮工扫码
    public class helpScan implements View.OnClickListener {
        public void onClick(View v) {
            LoginMainActivity ma = (LoginMainActivity) getActivity();
            // Reachable only when the permission check left the help scan pair visible, because an
            // INVISIBLE view receives no clicks.
            ma.helpScan();
        }

    }

    //调工扫码
    public class empAlloScan implements View.OnClickListener {
        public void onClick(View v) {
            LoginMainActivity ma = (LoginMainActivity) getActivity();
            // Only userType "2" can reach this, because the allocation pair is hidden for everyone
            // else.
            ma.empAlloScan();
        }

    }

    //调工条码列表
    public class empAlloList implements View.OnClickListener {
        public void onClick(View v) {
            LoginMainActivity ma = (LoginMainActivity) getActivity();
            ma.empAlloList();
        }

    }

}///end class
