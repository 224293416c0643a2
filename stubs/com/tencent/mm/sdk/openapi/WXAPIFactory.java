// Stand-in for the WeChat SDK (not served by any registry): no WeChat here, so a pay request is answered
// "failed" (unpaid) at once, to the app's <package>.wxapi.WXPayEntryActivity as WeChat would; only a test's own
// call of payNext() has the next request answered "paid", and then, as WeChat's server tells the merchant's, the
// app's server (its `ip` setting) hears of the paid prepay at wxpay/notify (prepay_id).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class WXAPIFactory {
    private static final String COMMAND = "_wxapi_command_type";
    private static final String ERR_CODE = "_wxapi_baseresp_errcode";
    private static boolean paid;

    private WXAPIFactory() {
    }

    /** For tests only: the next pay request is answered "paid". */
    public static void payNext() {
        paid = true;
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(BaseReq req) {
                Intent answer = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
                        .putExtra(COMMAND, req.getType()).putExtra(ERR_CODE, paid ? 0 : -1)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (paid && req instanceof PayReq) {
                    notifyPaid(context, ((PayReq) req).prepayId);
                }
                paid = false;
                context.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(COMMAND)) {
                    return false;
                }
                // Every answer is read as a PayResp whatever its command type, unlike the WeChat
                // SDK, which builds the response of the intent's type.
                BaseResp resp = new PayResp();
                resp.errCode = intent.getIntExtra(ERR_CODE, -1);
                resp.errStr = resp.errCode == 0 ? "" : "unpaid";
                handler.onResp(resp);
                return true;
            }
        };
    }

    /** Tells the app's server, off the main thread as WeChat's server would, that the prepay is paid. */
    private static void notifyPaid(Context context, final String prepayId) {
        final String url = context.getString(context.getResources().getIdentifier("ip", "string", context.getPackageName()))
                + "wxpay/notify";
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    c.setRequestMethod("POST");
                    c.setDoOutput(true);
                    c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = c.getOutputStream();
                    out.write(("prepay_id=" + URLEncoder.encode(prepayId, "UTF-8")).getBytes("UTF-8"));
                    out.close();
                    c.getResponseCode();
                    c.disconnect();
                } catch (Exception e) {
                    // the merchant's server is not reached: the payment stays unknown to it
                }
            }
        }.start();
    }
}
