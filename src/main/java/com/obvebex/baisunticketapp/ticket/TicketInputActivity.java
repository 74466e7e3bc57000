/*
 * Lets the user type a ticket barcode by hand and passes it on for processing. The OK button and
 * the Enter key both call inputOk, which reads the text field, checks its length and hands the
 * barcode with way "1" to TicketEmpAlloScanedActivity.
 */
package com.obvebex.baisunticketapp.ticket;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.base.BaseActivity;
import com.obvebex.baisunticketapp.util.DialogUtil;

public class TicketInputActivity extends BaseActivity {

    private View titleBarView;
    private TextView titleNameTxt;
    private EditText barcodeTxt;
    private Button okBtn;

    private String currBarcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_input);
        // initViews must run before the title and listener setup below, because those lines use
        // the fields it fills.
        this.initViews();

        titleNameTxt.setText("手工录入");

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputOk();
            }
        });

        // Enter calls inputOk only on key-up. Both the down and the up event are reported as
        // handled, so the field never processes Enter itself and one press submits once.
        barcodeTxt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                        inputOk();
                    }
                    handled = true;
                }
                return handled;
            }
        });


    }

    public void initViews() {
        titleBarView = (View) findViewById(R.id.titlebar);
        // The title text view is looked up inside the included title bar, not in the whole layout.
        titleNameTxt = (TextView) titleBarView.findViewById(R.id.textview_title_name);
        barcodeTxt = (EditText) findViewById(R.id.barcodeTxt);
        okBtn = (Button) findViewById(R.id.okBtn);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Empty input is ignored silently. One to 7 characters show an error dialog. Eight or more
     * open TicketEmpAlloScanedActivity with way "1".
     */
    public void inputOk() {
        currBarcode = barcodeTxt.getText().toString();
        if (currBarcode.length() < 1) {
            return;
        }
        if (currBarcode.length() < 8) {
            DialogUtil.show(act, "数据不相符!");
        } else {
            Bundle para = new Bundle();
            para.putString("barcode", currBarcode);
            para.putString("way","1");
            openWinowWithPara(TicketEmpAlloScanedActivity.class, para);
            // Clearing the field after the hand-off leaves it empty for the next barcode when the
            // user returns. A rejected short barcode stays in the field so it can be edited.
            barcodeTxt.setText("");
        }

    }

    public void btn_back(View view) {
        this.finish();
    }


}
