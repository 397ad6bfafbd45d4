/*
 * Runs one HTTP call on its own thread and hands the string result back through a Handler to a
 * ResponseListener. Type 1 issues a GET and type 2 a POST through HttpHelper. A result starting
 * with '-' goes to onFailure with the dash removed; any other result, including an empty one, goes
 * to onSuccess.
 */
package com.jallatix.secure.msg.mininphoto.helper;

import android.os.Handler;
import android.os.Message;

import com.jallatix.secure.msg.mininphoto.callback.ResponseListener;

import java.util.Map;

/**
 * Makes an HTTP request and passes the string response to a listener.
 */
public class HttpRequestThread extends Thread {
	
    private int requestType = 0;
    private Map<String, String> headers = null;
    private String url = null;
    private String params = null;
    private HttpHelper client = new HttpHelper();
    /**
     * Created along with the object, so it is tied to the looper of the thread that constructs
     * this request, which must have one; listener callbacks run there, not on the worker thread.
     */
    private ResponseHandler handler = new ResponseHandler();
    private ResponseListener callback;

    public HttpRequestThread(String requestUrl, String urlParams, int type, ResponseListener callbackListener) {
        url = requestUrl;
        requestType = type;
        params = urlParams;
        callback = callbackListener;
    }

    @Override
    public void run() {
        super.run();
        Message msg = new Message();
        // headers stays null unless assigned, in which case GET keeps its default header.
        if (headers != null) {
            client.setHeaders(headers);
        }
        // what = 1 is the only code the handler acts on.
        msg.what = 1;
        switch (requestType) {
            case 1:
                msg.obj = client.get(url, params);
                break;
            case 2:
                msg.obj = client.post(url, params);
                break;
        }
        handler.sendMessage(msg);
    }

    private class ResponseHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 1:
                    String result = (String) message.obj;
                    // a leading '-' marks an error message from HttpHelper
                    if (result.length() > 0 && result.charAt(0) == '-') {
                        // For a result of '-abc', onFailure receives 'abc'.
                        callback.onFailure(result.substring(1, result.length()));
                    } else {
                        callback.onSuccess(result);
                    }
                    break;
                default:
                    break;
            }

        }
    }
}
