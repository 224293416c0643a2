package com.renrorio.tqw.observer;

/** An EventBus event: a message and the code that says what it is (EventBusResultCode). */
public class EventCenter<T> {

    /**
     * The message is an untyped Object whatever T is, so receivers cast it according to
     * resultCode.
     */
    private final Object msg;
    private final int resultCode;

    public EventCenter(Object msg, int resultCode) {
        this.msg = msg;
        this.resultCode = resultCode;
    }

    public Object getMsg() {
        return msg;
    }

    public int getResultCode() {
        return resultCode;
    }
}
