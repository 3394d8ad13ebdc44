/*
 * Plain data holder for a user record as the server sends it in JSON. Gson fills the private
 * fields by their @SerializedName keys, so the JSON key "UId" lands in uId and "Token" in token;
 * the getters and setters only read and write those fields. Every field is a String, so Gson reads
 * a JSON number such as 12 as the string "12", and an absent key leaves its field null.
 */
package com.rentetor.sdk.bean;

import com.google.gson.annotations.SerializedName;

public class UserInfoModel {
    @SerializedName("UId")
    private String uId;
    @SerializedName("UserName")
    private String userName;
    @SerializedName("Token")
    private String token;
    @SerializedName("ChangedPassword")
    private String changedPassword;
    @SerializedName("BindType")
    private String bindType;
    @SerializedName("UserType")
    private String userType;
    @SerializedName("Email")
    private String email;

    public String getUId() {
        return uId;
    }

    public void setUId(String uId) {
        this.uId = uId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getChangedPassword() {
        return changedPassword;
    }

    public void setChangedPassword(String changedPassword) {
        this.changedPassword = changedPassword;
    }

    public String getBindType() {
        return bindType;
    }

    public void setBindType(String bindType) {
        this.bindType = bindType;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
