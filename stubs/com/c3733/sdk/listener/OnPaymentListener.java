package com.c3733.sdk.listener;

/** Stand-in (see GameSDK). */
public interface OnPaymentListener {

    void paySuccess(PaymentInfo paymentInfo);

    void payError(String msg);

    void payCancel();
}
