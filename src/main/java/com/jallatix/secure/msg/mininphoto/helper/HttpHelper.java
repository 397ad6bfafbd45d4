/*
 * Sends a GET or POST over HttpURLConnection and returns the whole response body as one string
 * with line breaks dropped. Failures are not thrown: a non-200 status, a bad URL or an I/O error
 * each return a fixed text that starts with '-', which HttpRequestThread uses to tell errors from
 * bodies. Both calls use 15-second connect and read timeouts unless the timeout fields are
 * changed, and the stored header map applies only to GET.
 */
package com.jallatix.secure.msg.mininphoto.helper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * Responsible for sending HTTP requests(GET and POST).
 */
public class HttpHelper {

    /**
     * -1 means unset, and both methods then fall back to 15000 ms.
     */
    private int connectTimeout = -1, readTimeout = -1;
    /**
     * While null, GET sends only a JSON Content-Type header.
     */
    private Map<String, String> headers = null;

    public String get(String urlString, String paramsString) {
        HttpURLConnection conn = null;
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        StringBuilder result = new StringBuilder();
        try {
            URL url = new URL(urlString + paramsString);
            conn = (HttpURLConnection) url.openConnection();
            // A header map replaces the default Content-Type rather than adding to it.
            if (headers == null) {
                conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            } else {
                for (Map.Entry<String, String> item : headers.entrySet()) {
                    conn.setRequestProperty(item.getKey(), item.getValue());
                }
            }
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setReadTimeout(readTimeout == -1 ? 15000 : readTimeout);
            conn.setConnectTimeout(connectTimeout == -1 ? 15000 : connectTimeout);
            // Blocks until the status line arrives or a timeout fires.
            int response = conn.getResponseCode();
            // Only exactly 200 counts as success; any other code, including other 2xx codes, is
            // returned as an error text.
            if (response == 200) {
                is = conn.getInputStream();
                isr = new InputStreamReader(is, "UTF-8");
                br = new BufferedReader(isr);
                String tempLine;
                // readLine strips line ends, so a multi-line body comes back joined into one line.
                while ((tempLine = br.readLine()) != null) {
                    result.append(tempLine);
                }
                br.close();
                isr.close();
                is.close();
                conn.disconnect();
                return result.toString();
            }
            else{
                // The status code is appended after the fixed text, so a 404 returns a string
                // beginning with '-' and ending in 404.
                return "-网络连接错误码"+response;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return "-未能创建URL对象";
        } catch (IOException e) {
            e.printStackTrace();
            return "-不能HttpURLConnection对象";
        } finally {
            // Runs on every path, including after the explicit disconnect on success.
            if (conn != null) {
                conn.disconnect();
            }
        }

    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    /**
     * paramsString is sent as the UTF-8 request body; the header map is not used here.
     */
    public String post(String urlString, String paramsString) {
        HttpURLConnection conn = null;
        OutputStream os = null;
        InputStream is = null;
        BufferedWriter bw = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        StringBuilder result = new StringBuilder();
        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setReadTimeout(readTimeout == -1 ? 15000 : readTimeout);
            conn.setConnectTimeout(connectTimeout == -1 ? 15000 : connectTimeout);
            // Opening the output stream begins the request, so every property must be set before
            // this line.
            os = conn.getOutputStream();
            bw = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            bw.write(paramsString);
            bw.flush();
            // The body is written and closed before the status is read, since getResponseCode
            // completes the exchange.
            bw.close();
            os.close();
            int response = conn.getResponseCode();
            if (response == 200) {
                is = conn.getInputStream();
                isr = new InputStreamReader(is, "UTF-8");
                br = new BufferedReader(isr);
                String tempLine;
                while ((tempLine = br.readLine()) != null) {
                    result.append(tempLine);
                }
                br.close();
                isr.close();
                is.close();
                conn.disconnect();
                return result.toString();
            }
            else{
                return "-网络连接错误码"+response;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return "-不能创建URL对象";
        } catch (IOException e) {
            e.printStackTrace();
            return "-不能创建HttpURLConnection对象";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
