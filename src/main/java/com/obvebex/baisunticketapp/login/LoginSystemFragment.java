/*
 * Fills the system tab from app-wide state: App's static version number, the signed-in user's id
 * and name, and HttpUtil's base URL. Values are read once, when the view is made. A later sign-in
 * or server change shows only after the view is rebuilt.
 */
package com.obvebex.baisunticketapp.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvebex.baisunticketapp.App;
import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.util.HttpUtil;

/**
 * The system tab of LoginMainActivity: the version, the signed-in worker and the server it talks
 * to.
 */
public class LoginSystemFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container gives no layout params.
        View view = inflater.inflate(R.layout.fragment_system, null);
        App app = (App) getActivity().getApplication();
        ((TextView) view.findViewById(R.id.verNoTxt)).setText(App.appVerNo);
        ((TextView) view.findViewById(R.id.userTxt)).setText(app.loginUserId + " " + app.loginUserName);
        ((TextView) view.findViewById(R.id.serverTxt)).setText(HttpUtil.getBaseUrl());
        return view;
    }
}
