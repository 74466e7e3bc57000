/*
 * Shared base for the app's screens. onCreate fills app, act and ctx for subclasses to read, so a
 * subclass must call super.onCreate before it uses them. mQueue and progressDialog start as null
 * and are set by subclasses. The code below checks both for null before it touches them. openWinow
 * and openWinowWithPara start another screen by its class, with or without extras.
 */
package com.obvebex.baisunticketapp.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.RequestQueue;
import com.obvebex.baisunticketapp.App;

/**
 * Base of the app's screens: the shared App state, the request queue and the waiting dialog that
 * HttpUtil closes through onHttpRequestOver when a reply (or an error) arrives.
 */
public class BaseActivity extends Activity {
    /**
     * Null until onCreate has run. It is cast from getApplication(), so the manifest's application
     * class must be App.
     */
    protected App app;
    protected BaseActivity act;
    protected Context ctx;
    /**
     * Set by a subclass when it makes requests; onDestroy stops it only if it was set.
     */
    protected RequestQueue mQueue;
    /**
     * Shown by a subclass while a request runs. It may stay null on screens that never wait.
     */
    protected ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (App) getApplication();
        act = this;
        ctx = this;
    }

    /** The screen's request queue lives as long as the screen: its dispatcher threads end here. */
    @Override
    protected void onDestroy() {
        // Stopped before super.onDestroy, so no queued reply comes back to a destroyed screen.
        if (mQueue != null) mQueue.stop();
        super.onDestroy();
    }

    /** Closes the waiting dialog, if one is shown. */
    public void onHttpRequestOver() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Explicit intent to cls with no extras, started from this screen.
     */
    public void openWinow(Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        startActivity(intent);
    }

    /**
     * The bundle's entries are copied into the intent as extras.
     */
    public void openWinowWithPara(Class<?> cls, Bundle bundlePara) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        intent.putExtras(bundlePara);
        startActivity(intent);
    }
}
