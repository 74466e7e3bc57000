/*
 * Builds the server base URL from an IP and port saved in Preferences plus the project-name
 * resource, and caches it until the address is changed. The request builders join that base with a
 * path resource, wrap each reply in a Msg and send it either to the caller's SuccessResponse or to
 * an error report, after first telling the activity that the request is over. Requests are
 * returned unsent, so the caller must add them to a Volley queue itself. init must run before any
 * URL is built, because ctx and BASE_PROJECT are read from it.
 */
package com.obvebex.baisunticketapp.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.obvebex.baisunticketapp.R;
import com.obvebex.baisunticketapp.base.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class HttpUtil {
    
    /** 服务器 IP ( key ) */
    private static final String SERVER_IP = "server_ip";
    /** 服务器端口 ( key ) */
    private static final String SERVER_PORT = "server_port";
    
    /**
     * Cached base URL. Once setBaseUrl sets isBaseUrlChanged it is never cleared, so from then on
     * every getBaseUrl call rebuilds the URL from Preferences.
     */
    private static String BASE;
    private static boolean isBaseUrlChanged = false;
    private static String BASE_PROJECT;
    
    private static Context ctx;
    
    /**
     * Stores the context used to resolve every URL resource and reads the project name that
     * loadBaseUrl appends as the last path segment.
     */
    public static void init(Context context) {
        ctx = context;
        BASE_PROJECT = ctx.getResources().getString(R.string.project_name);
    }
    
    public static String getServerIp() {
        return Preferences.readString(SERVER_IP);
    }
    
    public static String getServerPort() {
        return Preferences.readString(SERVER_PORT);
    }
    
    public static String getBaseUrl() {
        if(BASE == null || isBaseUrlChanged) {
            BASE = loadBaseUrl();
        }
        return BASE;
    }
    
    /**
     * Only saves the values and flags the cache; the new address takes effect on the next
     * getBaseUrl call.
     */
    public static void setBaseUrl(String ip, String port) {
        Preferences.putString(SERVER_IP, ip);
        Preferences.putString(SERVER_PORT, port);
        isBaseUrlChanged = true;
    }
    
    private static String loadBaseUrl() {
        String ip = Preferences.readString(SERVER_IP, "");
        String port = Preferences.readString(SERVER_PORT, "");
        
        // 如果没有输入服务器IP 则选用默认的服务器IP
        if(ip == null || ip.length() < 2) ip = "192.168.1.2";
        if(ip.equals("示例客户甲")) ip = "203.0.113.10";
        
        if(port == null || port.length() < 2) port = "8080";
        // This alias is checked after the port default, so its own port replaces whatever port was
        // stored or defaulted.
        if(ip.equals("示例客户乙演示版")) {
            ip = "203.0.113.11";
            port = "9886";
        }
        if(ip.equals("bs1")) ip = "203.0.113.12";
        
        StringBuffer buffer = new StringBuffer("http://");
        buffer.append(ip)
            .append(":")
            .append(port)
            .append("/")
            .append(BASE_PROJECT)
            .append("/");
        
        return buffer.toString();
    }
    
    
    
    /**
     * Called only for replies whose Msg status is 1.
     */
    public interface SuccessResponse {
        void onSuccessResponse(Msg msg);
    }
    
    /**
     * Despite the name, this sends a POST, and only non-blank parameters are kept: with a = "1"
     * and b = "  ", only a goes into the body. A reply that is not a success shows a fixed Toast
     * here rather than going through Msg.ErrorStatusHandler.
     */
    @SuppressLint("NewApi")
    public static StringRequest volley_get(final BaseActivity activity, 
            int relativeUrl, ArrayMap<String, String> params, 
            final SuccessResponse successResponse) {
        StringBuffer requestUrl = new StringBuffer(getBaseUrl())
                    .append(ctx.getResources().getString(relativeUrl));
        
        final Map<String, String> ps = new HashMap<String, String>();
        
        if(params != null) {
            Set<String> keys = params.keySet();
            for(String key : keys) {
                String val = params.get(key);
                if(val != null && !val.trim().equals("")) {
                    ps.put(key, val);
                }
            }
        }
        
        StringRequest request = new StringRequest(Request.Method.POST, requestUrl.toString(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Msg msg = new Msg(response);
                // The activity is told the request ended before either branch runs, so its waiting
                // state ends on both success and failure.
                activity.onHttpRequestOver();
                if(!msg.isSuccess()) {
                    Toast.makeText(activity, "没有记录或操作失败", Toast.LENGTH_LONG).show();
                }else {
                    successResponse.onSuccessResponse(msg);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                activity.onHttpRequestOver();
                // A Msg built from null gets status 0, so every network error is reported through
                // the status-0 entries of the message arrays.
                Msg msg = new Msg(null);
                Msg.ErrorStatusHandler.handle(activity, msg);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return ps;
            }
        };
        
        // Each attempt waits 10000 ms, with one retry and Volley's default backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        
        return request;
    }
    
    /**
     * 对服务器发送 POST 请求
     * @param activity 发送请求所处的 Activity
     * @param url 请求的子路径资源ID
     * @param params 请求的参数
     * @param successResponse 请求成功后执行的方法
     */
    public static StringRequest volley_post(final BaseActivity activity, 
            int url, final Map<String, String> params, 
            final SuccessResponse successResponse) {
        return volley_post(activity, url, params, successResponse, true);
    }
    
    /**
     * 对服务器发送 POST 请求
     * @param activity 发送请求所处的 Activity
     * @param url 请求的子路径资源ID
     * @param params 请求的参数
     * @param successResponse 请求成功后执行的方法
     * @param isRelativeUrl 是否是相对路径 ( true ：相对路径， false ：绝对路径 )
     */
    public static StringRequest volley_post(final BaseActivity activity,
            int url, final Map<String, String> params,
            final SuccessResponse successResponse, boolean isRelativeUrl) {
        // When isRelativeUrl is false, the path resource is appended to a fixed host instead of
        // the configured base, so the saved IP and port are ignored.
        StringBuffer requestUrl = isRelativeUrl ?
                new StringBuffer(getBaseUrl())
                .append(ctx.getResources().getString(url)) :
                new StringBuffer("http://203.0.113.13:8686/")
                .append(ctx.getResources().getString(url));
        
        StringRequest request = new StringRequest(Request.Method.POST, requestUrl.toString(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Msg msg = new Msg(response);
                activity.onHttpRequestOver();
                if(!msg.isSuccess()) {
                    // Unlike volley_get, a non-success reply goes to Msg.ErrorStatusHandler, where
                    // its status chooses the message, a dialog or Toast, and whether to return to
                    // login.
                    Msg.ErrorStatusHandler.handle(activity, msg);
                }else {
                    successResponse.onSuccessResponse(msg);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                activity.onHttpRequestOver();
                Msg msg = new Msg(null);
                Msg.ErrorStatusHandler.handle(activity, msg);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The caller's map is sent unfiltered, so blank values are posted as they are.
                return params;
            }
        };
        
        request.setRetryPolicy(new DefaultRetryPolicy(
                10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        
        return request;
    }
    
    /**
     * The ImageView shows default_image while loading and error_image if the request fails.
     */
    public static ImageLoader.ImageContainer loadImage(String path, ImageView imageView, ImageLoader imageLoader) {
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView, R.drawable.default_image, R.drawable.error_image);
        String requestUrl = createImgUrl(path);
        
        return imageLoader.get(requestUrl, listener);
    }
    
    public static ImageLoader.ImageContainer loadImage(String path, ImageView imageView, int maxWidth, int maxHeight, ImageLoader imageLoader) {
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView, R.drawable.default_image, R.drawable.error_image);
        String requestUrl = createImgUrl(path);
        
        // Passing maxWidth and maxHeight lets Volley scale the decoded bitmap down to those
        // bounds.
        return imageLoader.get(requestUrl, listener, maxWidth, maxHeight);
    }
    
    /**
     * The path is URL-encoded as the query value, so "a b/c.jpg" becomes "a+b%2Fc.jpg". UTF-8 is
     * always supported, so in practice the empty fallback in p is not used.
     */
    public static String createImgUrl(String path) {
        String p = "";
        try {
            p = URLEncoder.encode(path, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        return new StringBuilder()
                    .append(getBaseUrl())
                    .append(ctx.getResources().getString(R.string.url_get_image))
                    .append("?path=")
                    .append(p)
                    .toString();
    }
        

}
