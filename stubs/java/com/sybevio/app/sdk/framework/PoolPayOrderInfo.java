// Stand-in for the Pool aggregation framework: the order that its server created.
package com.sybevio.app.sdk.framework;

public class PoolPayOrderInfo {
    private String queryId;
    private String products;
    private String custom;
    private String serverID;
    private String postAmount;

    public String getQueryId() {
        return queryId;
    }

    public void setQueryId(String queryId) {
        this.queryId = queryId;
    }

    /**
     * The products JSON, {id:{"amount":..,"name":..}}, as a String.
     */
    public String getProducts() {
        return products;
    }

    public void setProducts(String products) {
        this.products = products;
    }

    public String getCustom() {
        return custom;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getPostAmount() {
        return postAmount;
    }

    public void setPostAmount(String postAmount) {
        this.postAmount = postAmount;
    }
}
