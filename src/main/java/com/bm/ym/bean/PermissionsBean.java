/*
 * Holds one permission's name together with a flag for whether it is granted, exposed through
 * plain getters and setters on a serializable bean.
 */
package com.bm.ym.bean;

public class PermissionsBean extends BaseBean {

	private String permissions_name;//	权限名称
	private boolean is_permissions;//是否有权限
	public String getPermissions_name() {
		return permissions_name;
	}
	public void setPermissions_name(String permissions_name) {
		this.permissions_name = permissions_name;
	}
	public boolean isIs_permissions() {
		return is_permissions;
	}
	public void setIs_permissions(boolean is_permissions) {
		this.is_permissions = is_permissions;
	}
	


}
