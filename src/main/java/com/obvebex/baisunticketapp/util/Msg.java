/*
 * Wraps a server reply of the form {"status": n, "content": ...} and reads content as a JSON
 * object, a JSON array or a string, in that order. init loads three resource arrays, indexed by
 * status, that give each status its message text, its handling type (dialog or Toast) and whether
 * to return to login. ErrorStatusHandler reads those arrays to report a failed Msg, so init must
 * run before any Msg is built or handled. A reply that cannot be parsed gets status 0 when it is
 * null and 2 otherwise.
 */
package com.obvebex.baisunticketapp.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.widget.Toast;

import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class Msg {
    
    // 消息标识
    private int status;
    // 消息正文
    private Object content;
    
    /** TAG */
    private static String TAG = "Msg";
    
    /** 消息响应数组 ( R.array.msg_response_array ) */
    private static String[] msgResponseArray;
    /** 消息对应的处理方式 ( R.array.msg_handle_type_array ) */
    private static int[] msgHandleTypeArray;
    /** 消息的界面导航方式，是否需要跳转至登录界面 。(0 ： 不跳转到登录界面，非0 ： 跳转到登录界面) ( R.array.msg_handle_is_go_home_array ) */ 
    private static int[] msgHandleIsGoHomeArray;
    
    /**
     * The guard makes init load the arrays only once; later calls with other contexts do nothing.
     */
    private static boolean isInited = false;
    public static void init(Context ctx) {
        if(!isInited) {
            Resources rsrc = ctx.getResources();
            
            msgResponseArray = rsrc.getStringArray(R.array.msg_response_array);
            msgHandleTypeArray = rsrc.getIntArray(R.array.msg_handle_type_array);
            msgHandleIsGoHomeArray = rsrc.getIntArray(R.array.msg_handle_is_go_home_array);
            
            // A length mismatch is only logged. handle indexes all three arrays with the same
            // status, so each array must cover every status that reaches it.
            if(msgResponseArray.length != msgHandleTypeArray.length) {
                Log.e(TAG, "Error : " + "数组资源：msg_response_array 和 msg_handle_type_array " + "长度不匹配！");
            }
            if(msgResponseArray.length != msgHandleIsGoHomeArray.length) {
                Log.e(TAG, "Error : " + "数组资源：msg_response_array 和 msg_handle_is_go_home_array " + "长度不匹配！");
            }
            
            isInited = true;
        }
    }

    public Msg(String response) {
        try {
            
            // Throwing here sends an uninitialised Msg into the catch below, which sets status 0
            // or 2 in the same way as a parse failure.
            if(msgResponseArray == null) {
                throw new Exception("Error : Msg未被初始化！");
            }
            
            JSONObject jo = new JSONObject(response);
            this.status = jo.getInt("status");
            // 获得消息正文的三种格式 : 1、json对象，2、json数组，3、普通字符串格式
            try {
                // The fallbacks try each content type in turn; getString also accepts a number or
                // boolean and returns its text.
                this.content = jo.getJSONObject("content");
            } catch (JSONException e) {
                try {
                    this.content = jo.getJSONArray("content");
                } catch (JSONException e1) {
                    // If content is missing, this throws too and the whole reply counts as failed:
                    // {"status":1} ends with status 2 even though status was already read as 1.
                    this.content = jo.getString("content");
                }
            }
        } catch (Exception e) {
            // Status 0 marks a null reply (no connection) and 2 an unparseable one; both are used
            // as indexes into the message arrays.
            if(response == null) {
                // 探测到服务器连接无法正常连接
                status = 0;
                Log.e(TAG, "Error：服务器连接失败！");
            }else {
                status = 2;
            }
            Log.e(TAG, "Response String:\n" + response);
        }
    }
    
    /**
     * 判断该消息是否为成功类型
     * @return true : 是 , false : 否
     */
    public boolean isSuccess() {
        // Only status 1 counts as success; 0, 2 and any other server code do not.
        return this.status == 1;
    }
    
    /**
     * 判断消息类型
     * @return 如果是成功类型 返回 content 的对象，如果不是成功类型，则返回 null；
     */
    public Object obj() {
        // Returns content only for a success, so callers get null, plus a warning log, for any
        // other status.
        Object o;
        if(this.isSuccess()) {
            o = this.content;
        }else {
            Log.w(TAG, "该消息状态不是成功类型,不能获得 content ！");
            o = null;
        }
        return o;
    }
    
    // --------------------------------------- setter getter 方法 --------------------------------------
    
    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    public Object getContent() {
        return content;
    }
    public void setContent(Object content) {
        this.content = content;
    }
    
    // --------------------------------------- Msg 消息处理方法组 --------------------------------------
    
    /** msg消息 处理方式-弹出对话框*/
    private static final int MSG_HANDLE_TYPE_ALERT_DIALOG = 0;
    /** msg消息 处理方式-Toast提示*/
    private static final int MSG_HANDLE_TYPE_TOAST = 1;
    
    private static String HANDLER_TAG = "Msg.ErrorStatusHandler";
    
    /**
     * Reports a failed Msg to the user: the status picks the text, then handle type 0 shows an
     * alert and type 1 shows a Toast.
     */
    public static final class ErrorStatusHandler {
        
        @SuppressLint("ShowToast")
        public static void handle(final BaseActivity activity, Msg msg) {
            
            // The status must be a valid index into all three arrays; a negative or too-large
            // status throws ArrayIndexOutOfBoundsException here.
            final String alertStr = msgResponseArray[msg.status];
            int handleType = msgHandleTypeArray[msg.status];
            switch(handleType) {
            case MSG_HANDLE_TYPE_ALERT_DIALOG :
                
                // A non-zero flag passes isGoHome = true, so confirming the alert starts
                // LoginActivity.
                if(msgHandleIsGoHomeArray[msg.status] == 0) {
                    DialogUtil.alert(activity, alertStr);
                }else {
                    DialogUtil.alert(activity, alertStr, true);
                }
                
                break;
            case MSG_HANDLE_TYPE_TOAST :
                
                Toast.makeText(activity, alertStr, Toast.LENGTH_LONG).show();
                
                break;
            // Any handle type other than 0 or 1 shows nothing to the user and is only logged.
            default :
                Log.e(HANDLER_TAG, "Error：数组资源：msg_handle_type_array,item[" + msg.status + "]设置错误！");
                break;
            }
        }
    }
    
    
}
