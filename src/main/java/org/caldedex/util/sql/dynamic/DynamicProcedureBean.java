/*
 * Procedure bean identified by an id, always reporting its type as "dynamic".
 */
package org.caldedex.util.sql.dynamic;

import org.caldedex.util.sql.orm.DefaultDBProBean;

public class DynamicProcedureBean extends DefaultDBProBean{

	public DynamicProcedureBean(String id) {
		super(id);
	}

	
	@Override
	public String getType() {
		return "dynamic";
	}

	

}
