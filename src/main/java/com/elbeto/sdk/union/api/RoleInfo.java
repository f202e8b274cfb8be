/*
 * Immutable role data the game reports, and may pass to exit; fields are stored as given, nulls
 * included.
 */
package com.elbeto.sdk.union.api;

public class RoleInfo {

    private final String roleId;
    private final String roleName;
    private final String serverId;
    private final String serverName;
    /**
     * Kept as text; the tests expect "45" to reach the channel as the number 45 and an empty level
     * to arrive as 1.
     */
    private final String roleLevel;

    public RoleInfo(String roleId, String roleName, String serverId, String serverName, String roleLevel) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleLevel = roleLevel;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }
}
