/*
 * Builds and shows modal dialogs for the app's screens: titled alerts whose confirm button can
 * send the user back to LoginActivity, a non-cancelable progress dialog handed back to the caller,
 * a date picker that writes into a TextView, and plain message dialogs. The alert overloads all
 * funnel into the four-argument alert, which Msg.ErrorStatusHandler uses to report failed server
 * replies. Each method builds its dialog and shows it at once, so it must run on the UI thread of
 * a live activity or context.
 */
package com.obvebex.baisunticketapp.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.base.BaseActivity;
import com.obvebex.baisunticketapp.login.LoginActivity;

import java.util.Calendar;

public final class DialogUtil {

    /**
     * A title of 0 selects the default R.string.tip title. With isGoHome true, the confirm button
     * starts LoginActivity with FLAG_ACTIVITY_CLEAR_TOP, so a LoginActivity already in the task
     * has every activity above it finished instead of a second copy being stacked.
     */
    public static void alert(final BaseActivity activity, int title, String content, boolean isGoHome) {
        title = title == 0 ? R.string.tip : title;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(title));
        builder.setMessage(content);

        String confirm = activity.getResources().getString(R.string.confirm);

        if (isGoHome) {
            builder.setPositiveButton(confirm, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                }

            });
        } else {
            // A null listener means the button only dismisses the dialog.
            builder.setPositiveButton(confirm, null);
        }
        builder.create().show();
    }

    /**
     * Both shorter overloads pass title 0, so they always get the default title.
     */
    public static void alert(BaseActivity activity, String content, boolean isGoHome) {
        alert(activity, 0, content, isGoHome);
    }

    public static void alert(BaseActivity activity, String content) {
        alert(activity, 0, content, false);
    }


    /**
     * A content of 0 falls back to R.string.please_wait. The dialog cannot be cancelled with the
     * back key, so the caller must keep the returned dialog and dismiss it when the work ends.
     */
    public static ProgressDialog wait(BaseActivity activity, int content) {
        content = content == 0 ? R.string.please_wait : content;
        ProgressDialog p = new ProgressDialog(activity);
        p.setMessage(activity.getResources().getString(content));
        p.setCancelable(false);
        p.show();

        return p;
    }

    public static ProgressDialog wait(BaseActivity activity) {
        return wait(activity, 0);
    }

    // 初始化对话框
    public static void showDialog(final Context ctx, String msg, boolean isGoHome) {
        // Unlike alert, this has no title, cannot be cancelled with back, uses a hard-coded button
        // label and accepts any Context rather than a BaseActivity.
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setMessage(msg).setCancelable(false);
        if (isGoHome) {
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent i = new Intent(ctx, LoginActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ctx.startActivity(i);
                }

            });
        } else {
            builder.setPositiveButton("确定", null);
        }
        builder.create().show();
    }

    // 自定义弹出view
    public static void showDialog(final Context ctx, View view) {
        // Wraps a caller-built view in a non-cancelable dialog whose only button dismisses it.
        new AlertDialog.Builder(ctx).setView(view)
                .setCancelable(false)
                .setPositiveButton("确定", null)
                .create()
                .show();
    }

    // 自定义弹出日期选择框
    public static void showDateDialog(final Context ctx, final TextView v, final int resultCode) {
        // The picker opens on the current date taken from the default Calendar.
        Calendar c = Calendar.getInstance();
        new DatePickerDialog(ctx, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                // Only resultCode 1 writes the chosen date; any other code leaves the TextView
                // unchanged.
                if (resultCode == 1) {
                    // DatePicker months are zero-based, hence the +1, and no zero padding is
                    // added: month index 2 with day 5 appends "-3-5" after the year.
                    v.setText(new StringBuilder().append(year).append("-").append(month + 1)
                            .append("-").append(dayOfMonth).toString());
                }
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }


    /**
     * Takes any Activity rather than a BaseActivity and uses a fixed title string instead of a
     * resource.
     */
    public static void show(Activity activity, String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("信息");
        builder.setMessage(content);

        String confirm = activity.getResources().getString(R.string.confirm);
        builder.setPositiveButton(confirm, null);
        builder.create().show();
    }

}
