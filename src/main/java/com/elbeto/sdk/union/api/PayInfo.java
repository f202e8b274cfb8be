/*
 * Immutable order data the game hands to pay; every field is stored as given, nulls included.
 */
package com.elbeto.sdk.union.api;

public class PayInfo {

    /**
     * The tests pass JSON object text here with money and attach, such as
     * {"money":"6.00","attach":"a1"}.
     */
    private final String serverPayData;
    private final String productName;
    private final String roleId;
    private final String serverId;

    public PayInfo(String serverPayData, String productName, String roleId, String serverId) {
        this.serverPayData = serverPayData;
        this.productName = productName;
        this.roleId = roleId;
        this.serverId = serverId;
    }

    public String getServerPayData() {
        return serverPayData;
    }

    public String getProductName() {
        return productName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getServerId() {
        return serverId;
    }
}
