package com.renrorio.tqw.api;

/**
 * Holds only the static flag below; nothing in this class sets or resets it.
 */
public class RequestConstant {

    /** True while a WeChat payment is a top-up of the wallet rather than an order. */
    public static boolean ISCHARGER;
}
