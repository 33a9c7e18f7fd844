package org.caldedex.mvc.role;

/**
 * MVC角色定义接口，对MVC相关权限进行定义<br>
 * MVC角色将拥有判断权限的方法getAuthority<br>
 * 传输权限名，验证是否拥有该权限<br>
 * 有则返回true；无则返回false<br>
 * 权限验证用于不同的TA方法的权限认证<br>
 */
public interface MVCRole {
	/**
	 * checkAuthority passes "runtime simple class name!command", e.g. "UserAction!insert".
	 */
	public boolean getAuthority(String authority);
}
