/*
 * Edits one stored setting, the text under the "defaultConfirmSecond" key in Preferences. onCreate
 * loads it into the input field, with an empty field if nothing is stored. save() writes the field
 * back when it is not empty and shows a dialog in either case.
 */
package com.obvebex.baisunticketapp.systemset;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.base.BaseActivity;
import com.obvebex.baisunticketapp.util.DialogUtil;
import com.obvebex.baisunticketapp.util.Preferences;

public class DefaultConfirmSecondActivity extends BaseActivity {
    private View titleBarView;
    private TextView titleNameTxt;

    private EditText secondTxt;
    private Button saveBtn;

    private String seconds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_confirm_second);

        initViews();
        titleNameTxt.setText("设置计时");

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });

        // Read after initViews so that secondTxt exists. The empty default leaves the field blank
        // on first use.
        seconds = Preferences.readString("defaultConfirmSecond", "");
        secondTxt.setText(seconds);

    }

    public void initViews() {
        titleBarView = findViewById(R.id.titlebar);
        titleNameTxt = (TextView)titleBarView.findViewById(R.id.textview_title_name);

        secondTxt = (EditText)findViewById(R.id.secondTxt);
        saveBtn = (Button)findViewById(R.id.saveBtn);
    }

    public void save() {
        // Only emptiness is checked; the text is never parsed as a number, so any non-empty input
        // is stored as typed.
        seconds = secondTxt.getText().toString();
        if (seconds.length() < 1) {
            DialogUtil.show(act, "请录入秒数!");
        }
        else {
            Preferences.putString("defaultConfirmSecond", seconds);
            DialogUtil.show(act, "保存成功!");
        }
    }

    /**
     * Public with a single View parameter, the form Android needs for a handler named in a
     * layout's onClick attribute.
     */
    public void btn_back(View view) {
        finish();
    }

}
