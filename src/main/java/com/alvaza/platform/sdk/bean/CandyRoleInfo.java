/*
 * Holds the role id, role name, server id and server name as plain strings, filled through setters
 * and read back through getters. Nothing is checked, so a field stays null until it is set. The
 * ids are kept as text whatever form the game gives them.
 */
package com.alvaza.platform.sdk.bean;

/**
 * Role and server of the player entering the game.
 */
public class CandyRoleInfo {

    private String roleId;
    private String roleName;
    private String serverId;
    private String serverName;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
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
}
