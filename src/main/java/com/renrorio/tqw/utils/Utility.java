/*
 * Converts dp to pixels by passing the call on to DensityUtil.dip2px.
 */
package com.renrorio.tqw.utils;

import android.content.Context;

public class Utility {

    public static int dip2px(Context context, int dp) {
        return DensityUtil.dip2px(context, dp);
    }
}
