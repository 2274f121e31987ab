// Stand-in for the Pool aggregation framework: the game's role data bean.
package com.sybevio.app.sdk.framework;

import org.json.JSONException;
import org.json.JSONObject;

public class PoolRoleInfo {
    private String callType;
    private String roleID;
    private String roleName;
    private String roleLevel;
    private String roleSex;
    private String serverID;
    private String serverName;
    private String custom;
    private long roleCTime;
    private long roleChangeTime;
    private String partyName;
    private String partyId;
    private String roleType;
    private String vipLevel;
    private String diamond;
    private String moneyType;
    private int power;
    private String professionId;
    private String professionName;
    private String reborn;
    private String checkPointId;
    private String checkPointName;

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleSex(String roleSex) {
        this.roleSex = roleSex;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    public void setRoleCTime(long roleCTime) {
        this.roleCTime = roleCTime;
    }

    public void setRoleChangeTime(long roleChangeTime) {
        this.roleChangeTime = roleChangeTime;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    public void setRoleType(String roleType) {
        this.roleType = roleType;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setDiamond(String diamond) {
        this.diamond = diamond;
    }

    public void setMoneyType(String moneyType) {
        this.moneyType = moneyType;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public void setProfessionId(String professionId) {
        this.professionId = professionId;
    }

    public void setProfessionName(String professionName) {
        this.professionName = professionName;
    }

    public void setReborn(String reborn) {
        this.reborn = reborn;
    }

    public void setCheckPointId(String checkPointId) {
        this.checkPointId = checkPointId;
    }

    public void setCheckPointName(String checkPointName) {
        this.checkPointName = checkPointName;
    }

    /**
     * The submitted role fields as JSON; this is what the role listener is answered with.
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("callType", callType);
            json.put("roleID", roleID);
            json.put("roleName", roleName);
            json.put("roleLevel", roleLevel);
            json.put("roleSex", roleSex);
            json.put("serverID", serverID);
            json.put("serverName", serverName);
            json.put("custom", custom);
            json.put("roleCTime", roleCTime);
            json.put("roleChangeTime", roleChangeTime);
            json.put("partyName", partyName);
            json.put("partyId", partyId);
            json.put("roleType", roleType);
            json.put("vipLevel", vipLevel);
            json.put("diamond", diamond);
            json.put("moneyType", moneyType);
            json.put("power", power);
            json.put("professionId", professionId);
            json.put("professionName", professionName);
            json.put("reborn", reborn);
            json.put("checkPointId", checkPointId);
            json.put("checkPointName", checkPointName);
        } catch (JSONException e) {
            PoolSdkLog.logError("role info to json error", e);
        }
        return json.toString();
    }
}
