package com.c3733.sdk.listener;

/** Stand-in (see GameSDK): a finished payment. */
public class PaymentInfo {
}
