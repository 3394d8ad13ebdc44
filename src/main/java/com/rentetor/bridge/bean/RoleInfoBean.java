/*
 * Holds a role's server, profession, power, VIP, balance and party details as filled by its
 * setters; roleId is the only field with a getter, and DDianleChannel.submitData reads nothing
 * else from it.
 */
package com.rentetor.bridge.bean;

public class RoleInfoBean {
    private String excString;
    /**
     * The numeric ids and counts are int, so an unset one reads as 0 and can't be told apart from
     * an explicit 0.
     */
    private int serverId;
    private String serverName;
    private int roleId;
    private String roleName;
    private int roleLevel;
    /**
     * professionId is a string although serverId, roleId, balanceId and partyId are int.
     */
    private String professionId;
    private String porfessionName;
    private String gender;
    private int power;
    private int vipLevel;
    /**
     * balanceId, balanceName and balanceNum are set one by one; nothing in the class ties them
     * together or checks them.
     */
    private int balanceId;
    private String balanceName;
    private int balanceNum;
    private int partyId;
    private String partyName;
    private int partyRoleId;
    private String partyRoleName;

    public void setExcString(String excString) {
        this.excString = excString;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /**
     * Read by DDianleChannel.submitData for its log line, the only read of this bean in the
     * channel.
     */
    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setProfessionId(String professionId) {
        this.professionId = professionId;
    }

    public void setPorfessionName(String porfessionName) {
        this.porfessionName = porfessionName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setBalanceId(int balanceId) {
        this.balanceId = balanceId;
    }

    public void setBalanceName(String balanceName) {
        this.balanceName = balanceName;
    }

    public void setBalanceNum(int balanceNum) {
        this.balanceNum = balanceNum;
    }

    public void setPartyId(int partyId) {
        this.partyId = partyId;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setPartyRoleId(int partyRoleId) {
        this.partyRoleId = partyRoleId;
    }

    public void setPartyRoleName(String partyRoleName) {
        this.partyRoleName = partyRoleName;
    }
}
