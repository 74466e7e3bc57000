/*
 * Builds a menu screen of paired buttons and images, where each pair shares a listener class that
 * forwards the tap to a method of the host LoginMainActivity. onCreateView inflates the layout,
 * looks up every pair and attaches a new listener instance to each view. It then hides most pairs
 * when the userType kept on the App object is not "2". The listeners resolve the host with
 * getActivity() at click time, so the fragment must be attached to a LoginMainActivity. No action
 * logic lives here, only wiring and visibility.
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

import com.obvebex.baisunticketapp.App;
import com.obvebex.baisunticketapp.R;

/**
 * Depends on two things outside itself: App.userType decides visibility, and LoginMainActivity
 * supplies every action method.
 */
public class LoginDomainFragment extends Fragment {

	private LayoutInflater inflater;
	
	/** 声明按钮对象 */
	public ImageView callManagerImg;
	/**
	 * Public so other code can reach each menu view; all of these are null until onCreateView has
	 * run.
	 */
	public Button callManagerBtn;
	public ImageView messageImg;
	public Button messageBtn;
	public ImageView queryRegProListImg;
	public Button queryRegProListBtn;
	public ImageView changeRegProListImg;
	public Button changeRegProListBtn;
	public ImageView empProImg;
	public Button empProBtn;
	public ImageView reworkRegImg;
	public Button reworkRegBtn;
	public ImageView reworkImg;
	public Button reworkBtn;
	public ImageView baofeiRegImg;
	public Button baofeiRegBtn;
	public ImageView baofeiImg;
	public Button baofeiBtn;
	public ImageView kanbanImg;
	public Button kanbanBtn;
	public ImageView jinduImg;
	public Button jinduBtn;
	public ImageView changeCaipianImg;
	public Button changeCaipianBtn;
	public ImageView empOutputImg;
	public Button empOutputBtn;
	

	private Activity activity;
	/**
	 * Set in onCreateView from the host's Application, cast to App; the cast throws if the
	 * application class is anything else.
	 */
	protected App appDomain;
	
	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Read here rather than in onAttach, so appDomain is only valid from the first
		// onCreateView onward.
		appDomain = (App) getActivity().getApplication();
		this.inflater = inflater;
		// Inflated without a parent, so layout params on the XML root are not resolved against the
		// container; the fragment manager attaches the returned view.
		View v = inflater.inflate(R.layout.fragment_domain, null);
		/** 获取按钮对象 */
		callManagerBtn = (Button) v.findViewById(R.id.callManagerBtn);
		/** 设置按钮监听事件 */
		callManagerBtn.setOnClickListener(new callManager());
		/** 获取ImageView对象 */
		callManagerImg = (ImageView) v.findViewById(R.id.callManagerImage);
		/** 设置ImageView监听事件 */
		callManagerImg.setOnClickListener(new callManager());
		
		/** 获取按钮对象 */
		messageBtn = (Button) v.findViewById(R.id.messageBtn);
		/** 设置按钮监听事件 */
		messageBtn.setOnClickListener(new messageCenter());
		/** 获取ImageView对象 */
		messageImg = (ImageView) v.findViewById(R.id.messageImage);
		/** 设置ImageView监听事件 */
		messageImg.setOnClickListener(new messageCenter());
		
		/** 获取按钮对象 */
		queryRegProListBtn = (Button) v.findViewById(R.id.queryRegProListBtn);
		/** 设置按钮监听事件 */
		queryRegProListBtn.setOnClickListener(new queryRegProList());
		/** 获取ImageView对象 */
		queryRegProListImg = (ImageView) v.findViewById(R.id.queryRegProListImage);
		/** 设置ImageView监听事件 */
		queryRegProListImg.setOnClickListener(new queryRegProList());
		
		/** 获取按钮对象 */
		changeRegProListBtn = (Button) v.findViewById(R.id.changeRegProListBtn);
		/** 设置按钮监听事件 */
		changeRegProListBtn.setOnClickListener(new changeRegProList());
		/** 获取ImageView对象 */
		changeRegProListImg = (ImageView) v.findViewById(R.id.changeRegProListImage);
		/** 设置ImageView监听事件 */
		changeRegProListImg.setOnClickListener(new changeRegProList());
		
		/** 获取按钮对象 */
		empProBtn = (Button) v.findViewById(R.id.empProBtn);
		/** 设置按钮监听事件 */
		empProBtn.setOnClickListener(new empPro());
		/** 获取ImageView对象 */
		empProImg = (ImageView) v.findViewById(R.id.empProImage);
		/** 设置ImageView监听事件 */
		empProImg.setOnClickListener(new empPro());
		
		/** 获取按钮对象 */
		reworkRegBtn = (Button) v.findViewById(R.id.reworkRegBtn);
		/** 设置按钮监听事件 */
		reworkRegBtn.setOnClickListener(new reworkReg());
		/** 获取ImageView对象 */
		reworkRegImg = (ImageView) v.findViewById(R.id.reworkRegImage);
		/** 设置ImageView监听事件 */
		reworkRegImg.setOnClickListener(new reworkReg());
		
		/** 获取按钮对象 */
		reworkBtn = (Button) v.findViewById(R.id.reworkBtn);
		/** 设置按钮监听事件 */
		reworkBtn.setOnClickListener(new rework());
		/** 获取ImageView对象 */
		reworkImg = (ImageView) v.findViewById(R.id.reworkImage);
		/** 设置ImageView监听事件 */
		reworkImg.setOnClickListener(new rework());
		
		/** 获取按钮对象 */
		baofeiRegBtn = (Button) v.findViewById(R.id.baofeiRegBtn);
		/** 设置按钮监听事件 */
		baofeiRegBtn.setOnClickListener(new baofeiReg());
		/** 获取ImageView对象 */
		baofeiRegImg = (ImageView) v.findViewById(R.id.baofeiRegImage);
		/** 设置ImageView监听事件 */
		baofeiRegImg.setOnClickListener(new baofeiReg());
		
		/** 获取按钮对象 */
		baofeiBtn = (Button) v.findViewById(R.id.baofeiBtn);
		/** 设置按钮监听事件 */
		baofeiBtn.setOnClickListener(new baofei());
		/** 获取ImageView对象 */
		baofeiImg = (ImageView) v.findViewById(R.id.baofeiImage);
		/** 设置ImageView监听事件 */
		baofeiImg.setOnClickListener(new baofei());
		
		
		/** 获取按钮对象 */
		kanbanBtn = (Button) v.findViewById(R.id.kanbanBtn);
		/** 设置按钮监听事件 */
		kanbanBtn.setOnClickListener(new kanbanList());
		/** 获取ImageView对象 */
		kanbanImg = (ImageView) v.findViewById(R.id.kanbanImage);
		/** 设置ImageView监听事件 */
		kanbanImg.setOnClickListener(new kanbanList());
		
		
		/** 获取按钮对象 */
		jinduBtn = (Button) v.findViewById(R.id.jinduBtn);
		/** 设置按钮监听事件 */
		jinduBtn.setOnClickListener(new jinduList());
		/** 获取ImageView对象 */
		jinduImg = (ImageView) v.findViewById(R.id.jinduImage);
		/** 设置ImageView监听事件 */
		jinduImg.setOnClickListener(new jinduList());
		
		/** 获取按钮对象 */
		changeCaipianBtn = (Button) v.findViewById(R.id.changeCaipianBtn);
		/** 设置按钮监听事件 */
		changeCaipianBtn.setOnClickListener(new changeCaipian());
		/** 获取ImageView对象 */
		changeCaipianImg = (ImageView) v.findViewById(R.id.changeCaipianImage);
		/** 设置ImageView监听事件 */
		changeCaipianImg.setOnClickListener(new changeCaipian());
		
		/** 获取按钮对象 */
		empOutputBtn = (Button) v.findViewById(R.id.empOutputBtn);
		/** 设置按钮监听事件 */
		empOutputBtn.setOnClickListener(new empOutput());
		/** 获取ImageView对象 */
		empOutputImg = (ImageView) v.findViewById(R.id.empOutputImage);
		/** 设置ImageView监听事件 */
		empOutputImg.setOnClickListener(new empOutput());
		
		/** userType不为2时隐藏以下按钮 */
		if(!appDomain.userType.equals("2")){
			// Ten pairs are hidden, and callManager, queryRegProList and empOutput stay visible
			// for every user type. INVISIBLE rather than GONE keeps each hidden view's space, so
			// the visible items keep their positions. userType must be non-null, or equals throws
			// NullPointerException.
			messageBtn.setVisibility(View.INVISIBLE);
			messageImg.setVisibility(View.INVISIBLE);
			empProBtn.setVisibility(View.INVISIBLE);
			empProImg.setVisibility(View.INVISIBLE);
			changeRegProListBtn.setVisibility(View.INVISIBLE);
			changeRegProListImg.setVisibility(View.INVISIBLE);
			reworkRegBtn.setVisibility(View.INVISIBLE);
			reworkRegImg.setVisibility(View.INVISIBLE);
			reworkBtn.setVisibility(View.INVISIBLE);
			reworkImg.setVisibility(View.INVISIBLE);
			baofeiRegBtn.setVisibility(View.INVISIBLE);
			baofeiRegImg.setVisibility(View.INVISIBLE);
			baofeiBtn.setVisibility(View.INVISIBLE);
			baofeiImg.setVisibility(View.INVISIBLE);
			kanbanBtn.setVisibility(View.INVISIBLE);
			kanbanImg.setVisibility(View.INVISIBLE);
			jinduBtn.setVisibility(View.INVISIBLE);
			jinduImg.setVisibility(View.INVISIBLE);
			
			// changeCaipian falls under the same rule as the pairs above.
			changeCaipianBtn.setVisibility(View.INVISIBLE);
			changeCaipianImg.setVisibility(View.INVISIBLE);
		}
		// Hidden views keep their listeners; only their visibility changes.
		return v;
	}
	
	/** callManager按钮监听事件 */
	public class callManager implements View.OnClickListener {
		/**
		 * Casts the host at tap time. If the fragment is detached, getActivity() returns null and
		 * the call throws NullPointerException. A host other than LoginMainActivity throws
		 * ClassCastException.
		 */
		public void onClick(View view) {	
			//点击按钮后执行callManager()方法
			LoginMainActivity mainActivity = (LoginMainActivity) getActivity();
			mainActivity.callManager();
		}
	}
	/** messageCenter按钮监听事件 */
	public class messageCenter implements View.OnClickListener {
		/**
		 * messageBtn and messageImg each get their own instance. The class holds no state, so
		 * separate instances behave the same as one shared instance.
		 */
		public void onClick(View view) {	
			//点击按钮后执行messageCenter()方法
			LoginMainActivity mainActivity = (LoginMainActivity) getActivity();
			mainActivity.messageCenter();
		}
	}
	/** queryRegProList按钮监听事件 */
	public class queryRegProList implements View.OnClickListener {
		/**
		 * queryRegProList is never hidden, so this path is open to every user type.
		 */
		public void onClick(View view) {	
			//点击按钮后执行queryRegProList()方法
			LoginMainActivity mainActivity = (LoginMainActivity) getActivity();
			mainActivity.queryRegProList();
		}
	}
	/** changeRegProList按钮监听事件 */
	public class changeRegProList implements View.OnClickListener {
		/**
		 * Reachable only when userType is "2", since both views are hidden otherwise.
		 */
		public void onClick(View view) {	
			//点击按钮后执行changeRegProList()方法
			LoginMainActivity mainActivity = (LoginMainActivity) getActivity();
			mainActivity.changeRegProList();
		}
	}
	/** empPro按钮监听事件 */
	public class empPro implements View.OnClickListener {
		/**
		 * Also limited to userType "2"; the button and the image trigger the same empPro call.
		 */
		public void onClick(View view) {	
			//点击按钮后执行empPro()方法
			LoginMainActivity mainActivity = (LoginMainActivity) getActivity();
			mainActivity.empPro();
		}
	}
	/** reworkReg按钮监听事件 */
	public class reworkReg implements View.OnClickListener {
		/**
		 * Hidden unless userType is "2"; tapping either view of the pair reaches reworkReg.
		 */
		public void onClick(View view) {	
			//点击按钮后执行reworkReg()方法
			LoginMainActivity mainActivity = (LoginMainActivity) getActivity();
			mainActivity.reworkReg();
		}
	}
	/** rework按钮监听事件 */
	public class rework implements View.OnClickListener {
		/**
		 * Hidden unless userType is "2"; both views of the pair forward to rework.
		 */
		public void onClick(View view) {	
			//点击按钮后执行rework()方法
			LoginMainActivity mainActivity = (LoginMainActivity) getActivity();
			mainActivity.rework();
		}
	}
	/** baofeiReg按钮监听事件 */
	public class baofeiReg implements View.OnClickListener {
		/**
		 * Only shown for userType "2"; forwards to baofeiReg.
		 */
		public void onClick(View view) {	
			//点击按钮后执行baofeiReg()方法
			LoginMainActivity mainActivity = (LoginMainActivity) getActivity();
			mainActivity.baofeiReg();
		}
	}
	/** baofei按钮监听事件 */
	public class baofei implements View.OnClickListener {
		/**
		 * Only shown for userType "2"; forwards to baofei.
		 */
		public void onClick(View view) {	
			//点击按钮后执行baofei()方法
			LoginMainActivity mainActivity = (LoginMainActivity) getActivity();
			mainActivity.baofei();
		}
	}
	
	/** kanbanList按钮监听事件 */
	public class kanbanList implements View.OnClickListener {
		/**
		 * Only shown for userType "2"; forwards to kanbanList.
		 */
		public void onClick(View view) {	
			//点击按钮后执行kanbanList()方法
			LoginMainActivity mainActivity = (LoginMainActivity) getActivity();
			mainActivity.kanbanList();
		}
	}
	
	/** jinduList按钮监听事件 */
	public class jinduList implements View.OnClickListener {
		/**
		 * Only shown for userType "2"; forwards to jinduList.
		 */
		public void onClick(View view) {	
			//点击按钮后执行jinduList()方法
			LoginMainActivity mainActivity = (LoginMainActivity) getActivity();
			mainActivity.jinduList();
		}
	}
	
	/** changeCaipian按钮监听事件 */
	public class changeCaipian implements View.OnClickListener {
		/**
		 * Only shown for userType "2"; forwards to changeCaipian.
		 */
		public void onClick(View view) {	
			//点击按钮后执行changeCaipian()方法
			LoginMainActivity mainActivity = (LoginMainActivity) getActivity();
			mainActivity.changeCaipian();
		}
	}
	
	/** empOutput按钮监听事件 */
	public class empOutput implements View.OnClickListener {
		/**
		 * empOutput is left out of the visibility check, so it stays tappable for every user type.
		 */
		public void onClick(View view) {	
			//点击按钮后执行empOutput()方法
			LoginMainActivity mainActivity = (LoginMainActivity) getActivity();
			mainActivity.empOutput();
		}
	}
}
