/*
 * Shows the settings page and sends clicks on its two bars to MainActivity, which opens the
 * default-user and change-password screens. Each click casts getActivity() to MainActivity, so the
 * fragment must be hosted there.
 */
package com.obvebex.baisunticketapp.main;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvebex.baisunticketapp.R;

public class SettingFragment extends Fragment {

    /**
     * Stored on attach, but the click handlers call getActivity() instead.
     */
    private Activity activity;

    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout parameters are not resolved
        // against the container.
        View view = inflater.inflate(R.layout.fragment_setting, null);
        View modifyPasswordBar = view.findViewById(R.id.modifyPasswordBar);
        View defaultUserSetBar = view.findViewById(R.id.defaultUserSetBar);

        defaultUserSetBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) getActivity();
                activity.defaultUserSet();
            }
        });      
        
        modifyPasswordBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) getActivity();
                activity.modifyPassword();
            }
        });
        return view;
    }
}
