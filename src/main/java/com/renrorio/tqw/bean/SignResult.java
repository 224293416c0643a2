/*
 * Pairs a ResultBean with an amount string; result stays null until setResult runs, so check it
 * before reading its code.
 */
package com.renrorio.tqw.bean;

public class SignResult {

    private ResultBean result;
    private String amount;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
