/*
 * Order data handed to DDianleSDK.Pay; DDianleChannel.pay fills it from PayParams.
 */
package com.rentetor.sdk.bean;

public class OrderInfo {
    /**
     * cpOrderId receives PayParams.orderId unchanged.
     */
    private String cpOrderId;
    private String productId;
    private String productName;
    /**
     * googleProductId is the only field DDianleChannel.pay leaves unset, so orders built there
     * carry null.
     */
    private String googleProductId;
    private String accountId;
    /**
     * amount is a string copied from PayParams.money without conversion.
     */
    private String amount;
    private String serverId;
    private String serverName;
    /**
     * Every field is a String and no setter checks its value, so null or empty values pass through
     * to the SDK as given.
     */
    private String roleId;
    private String extString;
    private String deviceId;

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    /**
     * productId is the id as given in PayParams, not translated here.
     */
    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getGoogleProductId() {
        return googleProductId;
    }

    public void setGoogleProductId(String googleProductId) {
        this.googleProductId = googleProductId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getExtString() {
        return extString;
    }

    public void setExtString(String extString) {
        this.extString = extString;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
