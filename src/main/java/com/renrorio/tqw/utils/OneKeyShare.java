package com.renrorio.tqw.utils;

/** One-tap share helper; ExchangeActivity only keeps a field of it. */
public class OneKeyShare {
}
