/*
 * Single shared registry of DataProcedure beans keyed by database id and bean id; getNewById hands
 * out shallow clones, so callers do not change the stored procedure, or null when none is
 * registered.
 */
package org.caldedex.util.runnable;

import org.caldedex.util.context.DatabaseBasic;

public final class DataProcedureCenter extends DatabaseBasic<DataProcedure> {
	private final static DataProcedureCenter instance = new DataProcedureCenter();
	
	public static synchronized DataProcedureCenter getInstance() {
		return instance;
	}
	
	public DataProcedure<?> getNewById(String databaseId,String id) {
		DataProcedure<?> dp = getBean(databaseId,id);
		if(dp==null) {
			return dp;
		}
		return dp.clone();
	}

	@Override
	protected Class<DataProcedure> getTClass() {
		return DataProcedure.class;
	}
	
	
}
