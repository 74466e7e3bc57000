/*
 * Builds a menu of management entries, each a Button plus an ImageView, and forwards a tap on
 * either view to a same-named method of the hosting MainActivity. onCreateView inflates the
 * layout, looks up every pair and gives both views of a pair their own instance of one listener
 * class. It then hides pairs in two steps. Users whose App.userType is not "2" keep only the
 * callManager and queryRegProList pairs. When App.dingzhiCo contains a fixed customer marker,
 * dingzhi_view hides all fifteen pairs. The view fields are shared between onCreateView and
 * dingzhi_view, so dingzhi_view can only run after onCreateView has filled them.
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

import com.obvebex.baisunticketapp.App;
import com.obvebex.baisunticketapp.R;

/**
 * Every public view field stays null until onCreateView assigns it, so code holding this fragment
 * can only use those fields after the view has been created.
 */
public class DomainFragment extends Fragment{
    /**
     * Set in onCreateView from the Application; its userType and dingzhiCo fields decide which
     * pairs stay visible.
     */
    protected App appDomain;
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * The fifteen buttons here and the fifteen images below pair up by prefix, for example
     * kanbanBtn with kanbanImg, and both members of a pair trigger the same action.
     */
    public Button callManagerBtn;       //返回生产管理
    public Button messageBtn;          //消息中心
    public Button queryRegProListBtn;   //查询流程
    public Button changeRegProListBtn;  //修改流程
    public Button empProBtn;            //员工流程
    public Button reworkRegBtn;       //返修登记
    public Button reworkBtn;       //返修中心
    public Button baofeiRegBtn;         //  报废管理
    public Button baofeiBtn;            //报废中心
    public Button empOutputBtn;         //员工产量
    public Button shougongBtn;          //手工维护
    public Button kanbanBtn;            //看板列表
    public Button jinduBtn;             //进度看板
    public Button changeCaipianBtn;     //改彩片
    public Button teamDuoRenProBtn;     //组多人流程


    /**
     * Images are looked up with ids ending in Image, such as R.id.kanbanImage, while the buttons
     * use ids ending in Btn.
     */
    public ImageView callManagerImg;       //返回生产管理
    public ImageView messageImg;          //消息中心
    public ImageView queryRegProListImg;   //查询流程
    public ImageView changeRegProListImg;  //修改流程
    public ImageView empProImg;            //员工流程
    public ImageView reworkRegImg;       //返修登记
    public ImageView reworkImg;       //返修中心
    public ImageView baofeiRegImg;         //  报废管理
    public ImageView baofeiImg;            //报废中心
    public ImageView empOutputImg;         //员工产量
    public ImageView shougongImg;          //手工维护
    public ImageView kanbanImg;            //看板列表
    public ImageView jinduImg;             //进度看板
    public ImageView changeCaipianImg;     //改彩片
    public ImageView teamDuoRenProImg;     //组多人流程

    @Override
    public void onAttach(Activity activity) {
        // Stores the host passed by the framework before the superclass records the attachment.
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreateView runs while the fragment is attached, so getActivity() is non-null here; the
        // cast requires the application class to be App, otherwise it throws ClassCastException.
        appDomain = (App) getActivity().getApplication();   //获取Application对象

        //加载布局结构
        this.inflater = inflater;
        // The layout must contain every id looked up below, because a missing id makes
        // findViewById return null and the following setOnClickListener throw a
        // NullPointerException.
        View view = inflater.inflate(R.layout.fragment_domain, null);

        //设置监听
        callManagerBtn = (Button)view.findViewById(R.id.callManagerBtn);
        // The button and the image each get a separate listener instance, but both instances call
        // the same MainActivity method, so either view triggers the same action.
        callManagerBtn.setOnClickListener(new callManager());

        callManagerImg = (ImageView)view.findViewById(R.id.callManagerImage);
        callManagerImg.setOnClickListener(new callManager());

        messageBtn = (Button)view.findViewById(R.id.messageBtn);
        messageBtn.setOnClickListener(new messageCenter());
        messageImg = (ImageView)view.findViewById(R.id.messageImage);
        messageImg.setOnClickListener(new messageCenter());

        // queryRegProList is the one pair besides callManager that the permission check below
        // leaves visible.
        queryRegProListBtn = (Button)view.findViewById(R.id.queryRegProListBtn);
        queryRegProListBtn.setOnClickListener(new queryRegProList());
        queryRegProListImg = (ImageView)view.findViewById(R.id.queryRegProListImage);
        queryRegProListImg.setOnClickListener(new queryRegProList());

        changeRegProListBtn = (Button)view.findViewById(R.id.changeRegProListBtn);
        changeRegProListBtn.setOnClickListener(new changeRegProList());
        changeRegProListImg = (ImageView)view.findViewById(R.id.changeRegProListImage);
        changeRegProListImg.setOnClickListener(new changeRegProList());

        empProBtn = (Button)view.findViewById(R.id.empProBtn);
        empProBtn.setOnClickListener(new empPro());
        empProImg = (ImageView)view.findViewById(R.id.empProImage);
        empProImg.setOnClickListener(new empPro());

        reworkRegBtn = (Button)view.findViewById(R.id.reworkRegBtn);
        reworkRegBtn.setOnClickListener(new reworkReg());
        reworkRegImg = (ImageView)view.findViewById(R.id.reworkRegImage);
        reworkRegImg.setOnClickListener(new reworkReg());

        reworkBtn = (Button)view.findViewById(R.id.reworkBtn);
        reworkBtn.setOnClickListener(new rework());
        reworkImg = (ImageView)view.findViewById(R.id.reworkImage);
        reworkImg.setOnClickListener(new rework());

        baofeiRegBtn = (Button)view.findViewById(R.id.baofeiRegBtn);
        baofeiRegBtn.setOnClickListener(new baofeiReg());
        baofeiRegImg = (ImageView)view.findViewById(R.id.baofeiRegImage);
        baofeiRegImg.setOnClickListener(new baofeiReg());

        baofeiBtn = (Button)view.findViewById(R.id.baofeiBtn);
        baofeiBtn.setOnClickListener(new baofei());
        baofeiImg = (ImageView)view.findViewById(R.id.baofeiImage);
        baofeiImg.setOnClickListener(new baofei());

        kanbanBtn = (Button)view.findViewById(R.id.kanbanBtn);
        kanbanBtn.setOnClickListener(new kanbanList());
        kanbanImg = (ImageView)view.findViewById(R.id.kanbanImage);
        kanbanImg.setOnClickListener(new kanbanList());

        jinduBtn = (Button)view.findViewById(R.id.jinduBtn);
        jinduBtn.setOnClickListener(new jinduList());
        jinduImg = (ImageView)view.findViewById(R.id.jinduImage);
        jinduImg.setOnClickListener(new jinduList());

        changeCaipianBtn = (Button)view.findViewById(R.id.changeCaipianBtn);
        changeCaipianBtn.setOnClickListener(new changeCaipian());
        changeCaipianImg = (ImageView)view.findViewById(R.id.changeCaipianImage);
        changeCaipianImg.setOnClickListener(new changeCaipian());

        empOutputBtn = (Button)view.findViewById(R.id.empOutputBtn);
        empOutputBtn.setOnClickListener(new empOutput());
        empOutputImg = (ImageView)view.findViewById(R.id.empOutputImage);
        empOutputImg.setOnClickListener(new empOutput());

        shougongBtn = (Button)view.findViewById(R.id.shougongBtn);
        shougongBtn.setOnClickListener(new shougong());
        shougongImg = (ImageView)view.findViewById(R.id.shougongImage);
        shougongImg.setOnClickListener(new shougong());

        teamDuoRenProBtn = (Button)view.findViewById(R.id.teamDuoRenProBtn);
        teamDuoRenProBtn.setOnClickListener(new teamDuoRenPro());
        teamDuoRenProImg = (ImageView)view.findViewById(R.id.teamDuoRenProImage);
        teamDuoRenProImg.setOnClickListener(new teamDuoRenPro());

        //判断用户权限,隐藏相应功能
        if (!appDomain.userType.equals("2")) {
            //消息中心
            messageBtn.setVisibility(View.INVISIBLE);
            // Any userType other than "2", including an empty string, hides thirteen pairs in this
            // block and leaves only callManager and queryRegProList; for example, userType "1"
            // sees just those two. userType must be non-null or equals throws.
            messageImg.setVisibility(View.INVISIBLE);

            //修改流程
            empProBtn.setVisibility(View.INVISIBLE);
            // INVISIBLE, unlike GONE, keeps each hidden view's space in the layout, so the
            // remaining pairs keep their positions; the button and image of a pair are hidden
            // together throughout.
            empProImg.setVisibility(View.INVISIBLE);
            changeRegProListBtn.setVisibility(View.INVISIBLE);
            changeRegProListImg.setVisibility(View.INVISIBLE);

            //返修登记
            reworkRegBtn.setVisibility(View.INVISIBLE);
            reworkRegImg.setVisibility(View.INVISIBLE);
            //返修中心
            reworkBtn.setVisibility(View.INVISIBLE);
            reworkImg.setVisibility(View.INVISIBLE);

            //报废登记
            baofeiRegBtn.setVisibility(View.INVISIBLE);
            baofeiRegImg.setVisibility(View.INVISIBLE);
            //报废处理
            baofeiBtn.setVisibility(View.INVISIBLE);
            baofeiImg.setVisibility(View.INVISIBLE);

            //看板
            kanbanBtn.setVisibility(View.INVISIBLE);
            kanbanImg.setVisibility(View.INVISIBLE);

            //进度看板
            jinduBtn.setVisibility(View.INVISIBLE);
            jinduImg.setVisibility(View.INVISIBLE);

            //改彩片
            changeCaipianBtn.setVisibility(View.INVISIBLE);
            changeCaipianImg.setVisibility(View.INVISIBLE);

            //员工产量
            empOutputBtn.setVisibility(View.INVISIBLE);
            empOutputImg.setVisibility(View.INVISIBLE);

            //手工维护
            shougongBtn.setVisibility(View.INVISIBLE);
            shougongImg.setVisibility(View.INVISIBLE);

            //组多人流程
            teamDuoRenProBtn.setVisibility(View.INVISIBLE);
            teamDuoRenProImg.setVisibility(View.INVISIBLE);
        }

        //判断是否定制
        if(appDomain.dingzhiCo.indexOf("东莞祥运") >= 0) {
            // indexOf(...) >= 0 is a substring test, so any dingzhiCo containing the marker
            // anywhere matches, and dingzhiCo must be non-null. Both this step and the permission
            // block only set INVISIBLE, so the result does not depend on their order.
            dingzhi_view();
        }

        // This method never sets a view back to VISIBLE, so a pair hidden above stays hidden in
        // this view unless other code changes it.
        return  view;
    }

    //定制菜单
    public void dingzhi_view() {
        //返回生产
        callManagerBtn.setVisibility(View.INVISIBLE);
        // Hides all fifteen pairs, including callManager and queryRegProList, which the permission
        // check leaves visible. With the marker present, no entry is visible whatever the
        // userType; for example, userType "2" with the marker also ends with an empty menu. The
        // method dereferences the view fields, so calling it before onCreateView throws a
        // NullPointerException.
        callManagerImg.setVisibility(View.INVISIBLE);
        //消息中心
        messageBtn.setVisibility(View.INVISIBLE);
        messageImg.setVisibility(View.INVISIBLE);
        //修改流程
        empProBtn.setVisibility(View.INVISIBLE);
        empProImg.setVisibility(View.INVISIBLE);
        changeRegProListBtn.setVisibility(View.INVISIBLE);
        changeRegProListImg.setVisibility(View.INVISIBLE);
        // queryRegProList is hidden only on this path; the permission check in onCreateView never
        // hides it.
        queryRegProListBtn.setVisibility(View.INVISIBLE);
        queryRegProListImg.setVisibility(View.INVISIBLE);
        //返修登记
        reworkRegBtn.setVisibility(View.INVISIBLE);
        reworkRegImg.setVisibility(View.INVISIBLE);
        //返修中心
        reworkBtn.setVisibility(View.INVISIBLE);
        reworkImg.setVisibility(View.INVISIBLE);
        //报废登记
        baofeiRegBtn.setVisibility(View.INVISIBLE);
        baofeiRegImg.setVisibility(View.INVISIBLE);
        //报废处理
        baofeiBtn.setVisibility(View.INVISIBLE);
        baofeiImg.setVisibility(View.INVISIBLE);
        //看板
        kanbanBtn.setVisibility(View.INVISIBLE);
        kanbanImg.setVisibility(View.INVISIBLE);
        //进度看板
        jinduBtn.setVisibility(View.INVISIBLE);
        jinduImg.setVisibility(View.INVISIBLE);
        //改彩片
        changeCaipianBtn.setVisibility(View.INVISIBLE);
        changeCaipianImg.setVisibility(View.INVISIBLE);
        //员工产量
        empOutputBtn.setVisibility(View.INVISIBLE);
        empOutputImg.setVisibility(View.INVISIBLE);
        //手工维护
        shougongBtn.setVisibility(View.INVISIBLE);
        shougongImg.setVisibility(View.INVISIBLE);
        //组多人流程
        teamDuoRenProBtn.setVisibility(View.INVISIBLE);
        teamDuoRenProImg.setVisibility(View.INVISIBLE);
    }

    //返回
    public class callManager implements View.OnClickListener {
        /**
         * The listener classes are inner, non-static classes, so each holds its fragment and
         * resolves the activity with getActivity() at tap time instead of using the field stored
         * in onAttach.
         */
        @Override
        public void onClick(View view) {
            // The cast requires the host to be MainActivity; if a tap arrives while the fragment
            // is detached, getActivity() returns null and the next call throws.
            MainActivity activity = (MainActivity) getActivity();
            // Navigation is left entirely to MainActivity; the listener passes no arguments and
            // makes no checks.
            activity.callManager();
        }
    }

    //组多人流程
    public class teamDuoRenPro implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            MainActivity activity = (MainActivity) getActivity();
            // The pattern is the same in every listener here: one MainActivity method per class,
            // named like the class.
            activity.teamDuoRenPro();
        }
    }

    //消息中心
    public class messageCenter implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            MainActivity activity = (MainActivity) getActivity();
            // This is reached only from the message pair, which only userType "2" sees, and then
            // only when the customer marker is absent.
            activity.messageCenter();
        }
    }

    //查询流程
    public class queryRegProList implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            MainActivity activity = (MainActivity) getActivity();
            activity.queryRegProList();
        }
    }

    //修改流程
    public class changeRegProList implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            MainActivity activity = (MainActivity) getActivity();
            // The changeRegProList and empPro pairs are hidden together under one heading in both
            // hiding steps.
            activity.changeRegProList();
        }
    }

    //员工流程
    public class empPro implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            MainActivity activity = (MainActivity) getActivity();
            activity.empPro();
        }
    }

    //返修登记
    public class reworkReg implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            MainActivity activity = (MainActivity) getActivity();
            // The rework registration and rework center pairs are hidden under the same
            // conditions, so they are always visible or hidden together.
            activity.reworkReg();
        }
    }

    //返修中心
    public class rework implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            MainActivity activity = (MainActivity) getActivity();
            activity.rework();
        }
    }

    //报废登记
    public class baofeiReg implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            MainActivity activity = (MainActivity) getActivity();
            activity.baofeiReg();
        }
    }

    //报废处理
    public class baofei implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            MainActivity activity = (MainActivity) getActivity();
            // The baofei pair shares its visibility rules with baofeiReg, so both appear only for
            // userType "2" without the marker.
            activity.baofei();
        }
    }

    //看板列表
    public class kanbanList implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            MainActivity activity = (MainActivity) getActivity();
            // The kanban and jindu pairs have identical visibility rules in both hiding steps.
            activity.kanbanList();
        }
    }

    //进度看板
    public class jinduList implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            MainActivity activity = (MainActivity) getActivity();
            activity.jinduList();
        }
    }

    //改彩片
    public class changeCaipian implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            MainActivity activity = (MainActivity) getActivity();
            // Like every other listener, this one holds no state; each tap builds no data and only
            // forwards the call.
            activity.changeCaipian();
        }
    }

    //员工产量
    public class empOutput implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            MainActivity activity = (MainActivity) getActivity();
            // The empOutput pair is hidden for every non-"2" user, so its button and image are
            // reachable only by userType "2".
            activity.empOutput();
        }
    }

    //手工维护
    public class shougong implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            MainActivity activity = (MainActivity) getActivity();
            // The shougong pair is the last one wired in onCreateView before the permission check,
            // but it is declared before teamDuoRenPro in the fields.
            activity.shougong();
        }
    }

}
