/*
 * Builds the setting tab: it inflates the setting layout and makes two bars clickable, one for the
 * default user and one for changing the password. Each click casts the host to LoginMainActivity
 * and calls the matching method there, which opens that screen.
 */
package com.obvebex.baisunticketapp.login;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvebex.baisunticketapp.R;

public class LoginSettingFragment extends Fragment {


    private Activity activity;


    @Override
    public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}
	
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) { 
		View view = inflater.inflate(R.layout.fragment_setting, null);
        View modifyPasswordBar = view.findViewById(R.id.modifyPasswordBar);
        View defaultUserSetBar = view.findViewById(R.id.defaultUserSetBar);

        //缺省用户
        defaultUserSetBar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The host must be LoginMainActivity, or the cast throws on click. It is
                        // looked up at click time rather than taken from the field set in
                        // onAttach.
                        LoginMainActivity ma = (LoginMainActivity) getActivity();
                        ma.defaultUserSet();
                    }
                }
        );

        //修改密码
		modifyPasswordBar.setOnClickListener(
        new View.OnClickListener() {
        @Override 
        public void onClick(View v) { 
        	LoginMainActivity ma = (LoginMainActivity) getActivity();
        	ma.modifyPassword();
        }
        }
        ); 
		return view;
	 }
	

}//end class
