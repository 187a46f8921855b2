/*
 * Holds a signed-in member's account data, mostly as public fields that callers read and write
 * directly: login identity, password, session token, level, brand and a set of boolean flags named
 * after class formats. The getters only return the stored values. The one exception is getBrandId,
 * which turns the int brand into text.
 */
package com.obleno.common.data;

public class AccountInfo {
    public String webSite;
    public String account;
    public String password;
    public String contractId;
    public int level;
    public String token;
    public String clientSn;
    public boolean approve;

    public boolean isDemo;

    private boolean isComboProduct;

    public int smallClassSessionType;

    public boolean lobby10;
    public boolean lobby20;
    public boolean lobby45;
    public boolean oneVOne45;
    public boolean oneVTwo45;
    public boolean oneVThree45;

    // 一對四
    public boolean oneVFour45;

    // 一對六
    public boolean oneVSix45;

    public boolean metting;

    // 讓登入者可以在訂位規則單位換算内，可以預約未來24小時内預約
    public boolean reserveIn24Hours;

    // 特殊一對一45分
    public boolean specialOneVOne45;

    private String username;

    public String getUsername() {
        return username;
    }

    public int brandId;

    /**
     * Returns the numeric brand as decimal text. For example, brandId 7 gives "7", and the unset
     * default 0 gives "0".
     */
    public String getBrandId() {
        return String.valueOf(brandId);
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String ps) {
        this.password = ps;
    }

    public String getClientSn() {
        return clientSn;
    }

    public boolean isApprove() {
        return approve;
    }

    public String getAccount() {
        return account;
    }

    public int getLevel() {
        return level;
    }

    public String getToken() {
        return token;
    }

    public boolean isUnlimitProductClient;
}
