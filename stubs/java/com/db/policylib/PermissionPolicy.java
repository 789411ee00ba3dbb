// Stand-in for PolicyLib's PermissionPolicy: one entry of the permission prompt (permission, icon, title,
// description) that the bundled EasyPermissions lists before the system request.
package com.db.policylib;

public class PermissionPolicy {
    private String permission;
    private String title;
    private String des;
    private int icon;
    private boolean request;

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    /**
     * Whether this permission is asked for in the coming request.
     */
    public void setRequest(boolean request) {
        this.request = request;
    }

    public String getTitle() {
        return title;
    }

    public String getDes() {
        return des;
    }

    public int getIcon() {
        return icon;
    }
}
