/*
 * Carries the parameters of one purchase as the caller set them; DDianleChannel.pay reads ten of
 * them into an OrderInfo, and fields with only a setter are never read back by the class's own
 * methods.
 */
package com.rentetor.bridge.bean;

public class PayParams {
    /**
     * Both open flags are strings rather than booleans and have setters only.
     */
    private String openGooglePay;
    private String openMolPay;
    /**
     * money is kept as text and copied unchanged into OrderInfo.setAmount, so its format is
     * whatever the caller supplied; no number parsing happens on this path.
     */
    private String money;
    private String productId;
    private String productName;
    private String orderId;
    private String accountId;
    /**
     * roleId, serverId and the other ids are strings here, while RoleInfoBean holds serverId and
     * roleId as int.
     */
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String serverName;
    /**
     * danceClubName, gemsCount and vipLevel are write-only; the two int fields read 0 until set.
     */
    private String danceClubName;
    private int gemsCount;
    private int vipLevel;
    private String deviceId;
    /**
     * extString and deviceId are passed through to OrderInfo as given, null included.
     */
    private String extString;

    public void setOpenGooglePay(String openGooglePay) {
        this.openGooglePay = openGooglePay;
    }

    public void setOpenMolPay(String openMolPay) {
        this.openMolPay = openMolPay;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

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

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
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

    public void setDanceClubName(String danceClubName) {
        this.danceClubName = danceClubName;
    }

    public void setGemsCount(int gemsCount) {
        this.gemsCount = gemsCount;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getExtString() {
        return extString;
    }

    public void setExtString(String extString) {
        this.extString = extString;
    }
}
