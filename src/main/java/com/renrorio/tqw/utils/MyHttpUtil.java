/*
 * Sends a form-encoded POST with HttpURLConnection and returns the whole reply as a UTF-8 string.
 * It builds the body from the map, writes it, and reads the reply only on HTTP 200. Every failure,
 * from a bad URL to a timeout, becomes an empty string, so callers cannot tell an error from an
 * empty reply.
 */
package com.renrorio.tqw.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/** Form POSTs to the server. */
public class MyHttpUtil {

    /** Posts the parameters as a form; the reply body, or "" when the request fails. */
    public static String doPost(String url, Map<String, String> params) {
        try {
            StringBuilder form = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    // An & goes before every pair except the first, so {a=1, b="x y"} becomes
                    // a=1&b=x+y, in the map's iteration order.
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    // Keys and values are URL-encoded as UTF-8, and a null value is sent as an
                    // empty one, key=.
                    form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                }
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // The call waits up to 10 s to connect and up to 60 s for each read before it gives up
            // with an empty string.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(60000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // Any status other than 200, including other 2xx codes, is treated as a failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, and the > 0 test stops the loop there.
            while ((n = in.read(buf)) > 0) {
                body.write(buf, 0, n);
            }
            in.close();
            // The reply is decoded as UTF-8 whatever charset the server names.
            return body.toString("UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
