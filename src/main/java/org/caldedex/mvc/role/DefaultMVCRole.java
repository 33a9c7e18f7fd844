/*
 * Answers authority checks by looking the authority name up in a String-to-Boolean map handed in
 * at construction.
 */
package org.caldedex.mvc.role;

import java.util.HashMap;
import java.util.Map;

import org.caldedex.tool.collection.MapTool;

/**
 * 默认基于MAP方式的角色<br>
 * 角色中仅包含一个MAP<br>
 * 该MAP为String,Boolean类型的键值对<br>
 * 键将直接作为权限的名称<br>
 * 值将直接作为权限的值<br>
 *<br>
 * 权限名的组成为：类名!动作命令<br>
 * @see MVCRole#getAuthority(String)
 * @see org.caldedex.mvc.util.MVCQueryAction#checkAuthority(String)
 */
public class DefaultMVCRole implements MVCRole {

	/**
	 * Public and reassignable, so code outside the class can swap the map this role answers from.
	 */
	public Map<String,Boolean> roleFun = new HashMap<>();

	public DefaultMVCRole(Map<String, Boolean> roleFun) {
		super();
		// The caller's map reference is stored as given, so later changes to that map change this
		// role's answers.
		this.roleFun = roleFun;
	}

	@Override
	public boolean getAuthority(String authority) {
		return MapTool.getBoolean(roleFun, authority);
	}

}
