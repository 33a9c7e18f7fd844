/*
 * Grants every authority it is asked about by always returning true, whatever the name.
 */
package org.caldedex.mvc.role;

/**
 * 一个实验性的超级用户权限类<br>
 * 该角色将具有任何权限<br>
 */
public class AdminTestRole implements MVCRole {

	@Override
	public boolean getAuthority(String authority) {
		return true;
	}

}
