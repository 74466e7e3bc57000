/*
 * Shows a number entry screen and returns the text under the "ren" extra. inputOk finishes only
 * when the text is non-empty and StringUtil.isNumeric accepts it; otherwise the screen stays open.
 * Cancelling, from the button or from back, also finishes with RESULT_OK but with an empty "ren",
 * so callers tell a cancel from an entry by the empty string.
 */
package com.obvebex.baisunticketapp.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.base.BaseActivity;
import com.obvebex.baisunticketapp.util.StringUtil;

/**
 * 通用输入界面
 */
public class CommonInputNumberActivity extends BaseActivity {

    //views-----------------------------------------
    private View titleBarView;
    private TextView titleNameTxt;

    private EditText numberTxt;
    private Button okBtn, cancelBtn;

    //variables------------------------------------------
    private String currNumber;

    //life cycle--------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_input_number);
        this.initViews();
        this.titleNameTxt.setText("录入数据");

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputOk();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputCancel();
            }
        });
    }

    //init views----------------------------------------
    public void initViews() {
        titleBarView = (View) findViewById(R.id.titlebar);
        titleNameTxt = (TextView) titleBarView.findViewById(R.id.textview_title_name);

        numberTxt = findViewById(R.id.numberTxt);
        okBtn = findViewById(R.id.okBtn);
        cancelBtn = findViewById(R.id.cancelBtn);
    }

    //event porcess---------------------------------------
    public void btn_back(View view) {
        inputCancel();
    }

    public void inputOk() {
        this.currNumber = numberTxt.getText().toString();
        // Empty or non-numeric input returns silently, leaving the screen open with no message.
        if (this.currNumber.length() < 1 || StringUtil.isNumeric(this.currNumber) == false) {
            return;
        }

        //返回录入的数字
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The number goes back as the entered string; the caller converts it.
        bundle.putString("ren", this.currNumber);
        intent.putExtras(bundle);
        CommonInputNumberActivity.this.setResult(RESULT_OK, intent);
        finish();
    }

    public void inputCancel() {
        //取消时返回空值
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The result code stays RESULT_OK on cancel; only the empty "ren" marks it as a cancel.
        bundle.putString("ren", "");
        intent.putExtras(bundle);
        CommonInputNumberActivity.this.setResult(RESULT_OK, intent);
        finish();
    }
}
