/*
 * Answers two network questions: whether an active connection exists, through ConnectivityManager,
 * and which IPv4 address the device has, by walking the network interfaces.
 */
package com.renrorio.tqw.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetworkUtil {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the info is null, so it is checked before isConnected is called.
        return info != null && info.isConnected();
    }

    /** The device's IPv4 address, or "" when it has none. */
    public static String getIp(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // The first non-loopback IPv4 address found is returned; with several
                    // interfaces up, which one that is depends on the order the system lists them
                    // in.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no interfaces
        }
        // This is also reached when listing the interfaces throws, so "" means either no address
        // or an error.
        return "";
    }
}
