package com.c3733.sdk.params;

/** Stand-in (see GameSDK): what the channel is asked to bill. */
public class PayParams {

    public final String roleId;
    public final double money;
    public final String serverId;
    public final String productName;
    public final String productDesc;
    public final String attach;

    public PayParams(String roleId, double money, String serverId, String productName, String productDesc, String attach) {
        this.roleId = roleId;
        this.money = money;
        this.serverId = serverId;
        this.productName = productName;
        this.productDesc = productDesc;
        this.attach = attach;
    }
}
