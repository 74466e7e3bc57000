/*
 * Edits the server address and shows a device id. The IP and port fields start from HttpUtil's
 * current values. Confirm passes the edited text to HttpUtil.setBaseUrl and closes the screen;
 * cancel closes it without changes. The device id is read from Preferences under DEVICE_ID. When
 * no usable id is stored, one is generated, stored and shown, so later visits show the same value.
 */
package com.obvebex.baisunticketapp.systemset;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.base.BaseActivity;
import com.obvebex.baisunticketapp.util.HttpUtil;
import com.obvebex.baisunticketapp.util.Preferences;

public class NetWorkSetActivity extends BaseActivity {
    private EditText mServerIpText;
    private EditText mServerPortText;
    private Button mPositiveButton;
    private Button mNegativeButton;
    private TextView mDeviceIdText;

    /**
     * Preferences key for the device id; public so that other code can read the same entry.
     */
    public static final String DEVICE_ID = "deviceId";

    /**
     * Starts this screen from any Activity without extras.
     */
    public static final void actionStart(Activity from) {
        Intent intent = new Intent(from, NetWorkSetActivity.class);
        from.startActivity(intent);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_set);
        initViews();

        mPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ip = mServerIpText.getText().toString();
                String port = mServerPortText.getText().toString();
                // The IP and port go to HttpUtil exactly as typed; nothing here checks their form.
                HttpUtil.setBaseUrl(ip, port);
                NetWorkSetActivity.this.finish();
            }
        });

        mNegativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetWorkSetActivity.this.finish();
            }
        });
    }

    private void initViews() {
        mServerIpText = (EditText) findViewById(R.id.server_ip);
        mServerPortText = (EditText) findViewById(R.id.server_port);
        mPositiveButton = (Button) findViewById(R.id.btn_confirm);
        mNegativeButton = (Button) findViewById(R.id.btn_cancel);
        mDeviceIdText = (TextView) findViewById(R.id.deviceId);

        mServerIpText.setText(HttpUtil.getServerIp());
        mServerPortText.setText(HttpUtil.getServerPort());

        String deviceId = Preferences.readString(DEVICE_ID, "");
        // A stored id of length 0 or 1 is treated as missing and replaced.
        if (deviceId.length() > 1) {
            mDeviceIdText.setText(deviceId);
        } else {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            tm.getDeviceId();

            // No stored id: generate "AN" followed by 8 random digits
            if (deviceId.length() <= 1) {
                String rands = "";
                for (int i=0; i < 8; i++) {
                    // Math.random() is in [0, 1), so the product lies in [0, 9) and rounds to a
                    // digit from 0 to 9. For example, 0.97 gives 8.73, which rounds to 9.
                    int d = (int) Math.round(Math.random() * 9);
                    rands += String.valueOf(d);
                }
                rands = "AN"+rands;
                deviceId = rands;
            }
            // The new id is stored so that it is reused, not regenerated, on the next visit.
            Preferences.putString(DEVICE_ID, deviceId);
            mDeviceIdText.setText(deviceId);
        }
    }

}
