/*
 * Mutable holder for one payment request, passed to the Google Play part and, being Serializable,
 * carried in an Intent by pay3. enterGame fills only its role and server fields, so the defaults
 * below matter.
 */
package com.alvaza.platform.sdk.bean;

import java.io.Serializable;
import java.util.Arrays;

public class CandyPayInfo implements Serializable {

    private String amount;
    /**
     * Defaults to an empty string rather than null, so a role-only query built by enterGame still
     * has a productId.
     */
    private String productId = "";
    private String roleId;
    private String roleName;
    private String serverId;
    private String serverName;
    private String custom;
    private String cpOrderId;

    /**
     * Also starts as an empty string rather than null.
     */
    private String queryId = "";
    /**
     * Stays 1 when no exchange value is set.
     */
    private int exChange = 1;

    /**
     * Left null unless set; toString then prints 'null' for it through Arrays.toString.
     */
    private String[] productIds;

    public String toString() {
        // Prints every field on one line, the array through Arrays.toString so its elements show
        // rather than an identity hash.
        return "CandyPayInfo{amount='" + this.amount + '\'' + ", productId='" + this.productId + '\'' + ", roleId='" + this.roleId + '\'' + ", roleName='" + this.roleName + '\'' + ", serverId='" + this.serverId + '\'' + ", serverName='" + this.serverName + '\'' + ", custom='" + this.custom + '\'' + ", cpOrderId='" + this.cpOrderId + '\'' + ", queryId='" + this.queryId + '\'' + ", exChange=" + this.exChange + ", productIds=" + Arrays.toString(this.productIds) + '}';
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setQueryId(String queryId) {
        this.queryId = queryId;
    }

    public void setExChange(int exChange) {
        this.exChange = exChange;
    }

    public void setProductIds(String[] productIds) {
        this.productIds = productIds;
    }

    public String getAmount() {
        return this.amount;
    }

    public String getCpOrderId() {
        return this.cpOrderId;
    }

    public String getCustom() {
        return this.custom;
    }

    public int getExChange() {
        return this.exChange;
    }

    public String getProductId() {
        return this.productId;
    }

    public String[] getProductIds() {
        return this.productIds;
    }

    public String getQueryId() {
        return this.queryId;
    }

    public String getRoleId() {
        return this.roleId;
    }

    public String getRoleName() {
        return this.roleName;
    }

    public String getServerId() {
        return this.serverId;
    }

    public String getServerName() {
        return this.serverName;
    }
}
