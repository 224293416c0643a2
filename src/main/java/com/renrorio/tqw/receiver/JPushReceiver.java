/*
 * Handles push broadcasts from the JPush SDK and acts only when the user opens a notification. In
 * that case it starts MainActivity, passing the payload's "url" value as the "url" extra.
 * Registration, message, notification-received and rich-push broadcasts fall into empty branches,
 * and any other action is only logged.
 */
package com.renrorio.tqw.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.renrorio.tqw.ui.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名称:唤醒广播接收者<br/>
 * 功能:点击推送通知后，打开主界面，并把推送附加数据中的URL传给主界面<br/>
 * 1.附加数据不包含url的键值对时，打开主页<br/>
 * 2.附加数据包含url的键值对时，打开主页并传递该URL<br/>
 */
public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPushReceiver";
    /**
     * Set on each broadcast so the opened-notification branch can build its intent; nothing reads
     * it between calls.
     */
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        mContext = context;
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
        } else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Intent mIntent = new Intent(mContext, MainActivity.class);
            if (bundle != null) {
                // EXTRA_EXTRA holds the push's custom JSON payload; a missing one reads as no url,
                // and invalid JSON throws and is caught, so no url extra is added.
                String extra = bundle.getString(JPushInterface.EXTRA_EXTRA, "{}");
                Log.i("Tag", "push=" + extra);
                try {
                    JSONObject objJson = new JSONObject(extra);
                    // When the payload has no "url" key, an empty string is still put as the
                    // extra, so MainActivity receives "" rather than no extra.
                    String url = "";
                    if (objJson.has("url")) {
                        url = objJson.getString("url");
                    }
                    mIntent.putExtra("url", url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // NEW_TASK is needed to start an activity from a receiver's context. SINGLE_TOP makes
            // a MainActivity already at the top of its task receive the intent through onNewIntent
            // instead of a new instance.
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mContext.startActivity(mIntent);
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
        } else {
            Log.d(TAG, "Unhandled intent - " + intent.getAction());
        }
    }


}
