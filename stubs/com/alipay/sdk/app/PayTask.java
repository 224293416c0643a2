// Stand-in for the Alipay SDK (not served by any registry): no Alipay here, so an order is answered "failed"
// (unpaid, resultStatus 4000); only a test's own call of payNext() has the next order paid (9000), and then,
// as Alipay does, the order's notify_url hears of it (out_trade_no, total_fee, trade_status).
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {
    private static boolean paid;

    /** For tests only: the next order is paid. */
    public static void payNext() {
        paid = true;
    }

    public PayTask(Activity activity) {
    }

    /** Runs off the main thread, as the real one must. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (!paid) {
            return "resultStatus={4000};memo={unpaid};result={}";
        }
        // Unlike Alipay, only this flag decides payment; cleared first, so one payNext() pays one
        // order even if notifying fails.
        paid = false;
        try {
            String form = "out_trade_no=" + URLEncoder.encode(field(orderInfo, "out_trade_no"), "UTF-8")
                    + "&total_fee=" + URLEncoder.encode(field(orderInfo, "total_fee"), "UTF-8")
                    + "&trade_status=TRADE_SUCCESS";
            HttpURLConnection c = (HttpURLConnection) new URL(field(orderInfo, "notify_url")).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = c.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            c.getResponseCode();
            c.disconnect();
        } catch (Exception e) {
            return "resultStatus={6002};memo={" + e + "};result={}";
        }
        return "resultStatus={9000};memo={};result={" + orderInfo + "}";
    }

    private static String field(String orderInfo, String name) {
        Matcher m = Pattern.compile(name + "=\"([^\"]*)\"").matcher(orderInfo);
        return m.find() ? m.group(1) : "";
    }
}
