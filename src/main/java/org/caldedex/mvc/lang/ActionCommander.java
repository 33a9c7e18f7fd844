/*
 * Lets a form carry the command string that selects which action it runs.
 */
package org.caldedex.mvc.lang;

/**一个Form可能需要执行多种指令
 * 这里需要将MVC这一层的指令与多态结合起来执行
 * */
public interface ActionCommander {
	String getActionCommand();
	void setActionCommand(String actionCommand);
}
