/*
 * Runs database procedures looked up by id through DataProcedureCenter, with definitions held by
 * an MSSqlDBProBeanCenter registered for "h2". Setup creates a toy table, a dbo schema and an H2
 * alias backed by a static method here, then sets up four bean maps through DefaultProAPIInit.
 * Beans are named without a schema but looked up as "dbo.<name>". The tests cover a procedure bean
 * with two IN parameters, sql and dynamic beans, an unknown id, a not-null parameter left empty,
 * and an output parameter turned into an sp_executesql call.
 */
package org.caldedex.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.caldedex.lang.entity.TablesResult;
import org.caldedex.sql.orm.DBProBeanCenter;
import org.caldedex.sql.orm.DefaultProAPIInit;
import org.caldedex.sql.orm.DefaultSqlExec;
import org.caldedex.sql.orm.SqlContext;
import org.caldedex.sql.orm.mssql.MSSqlDBProBeanCenter;
import org.caldedex.tool.CastSuppoter;
import org.caldedex.util.runnable.DataProcedure;
import org.caldedex.util.runnable.DataProcedureCenter;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class ProceduresByIdTest {

	/** the procedure: an H2 Java alias with two IN parameters */
	public static ResultSet cheaperThan(Connection connection, String prefix, int price) throws SQLException {
		PreparedStatement ps = connection.prepareStatement("select name, price from toy where name like ? and price < ? order by name");
		ps.setString(1, prefix + "%");
		ps.setInt(2, price);
		return ps.executeQuery();
	}

	/**
	 * Builds one bean definition in the map form setup reads; the sql key is only added when sql
	 * is non-null, so procedure beans carry none.
	 */
	static Map<String, Object> bean(String name, String typeSql, String declare, String sql) {
		Map<String, Object> map = new HashMap<>();
		map.put("name", name);
		map.put("type", "h2");
		map.put("class", "");
		map.put("type_sql", typeSql);
		map.put("declare", declare);
		if (sql != null) map.put("sql", sql);
		return map;
	}

	@BeforeAll
	static void start() {
		new CastSuppoter();
		DefaultSqlExec exec = new DefaultSqlExec();
		exec.execSql("h2", "create table toy(name nvarchar(20), price int)", null, null);
		exec.execSql("h2", "insert into toy values('ball', 3), ('bat', 12), ('bear', 7), ('car', 5)", null, null);
		// The schema must exist before the alias is created in it, and its name matches the "dbo."
		// prefix used for every lookup.
		exec.execSql("h2", "create schema if not exists dbo", null, null);
		exec.execSql("h2", "create alias dbo.cheaper_than for '" + ProceduresByIdTest.class.getName() + ".cheaperThan'", null, null);

		MSSqlDBProBeanCenter center = new MSSqlDBProBeanCenter();
		// Registered under "h2" before setup, so SqlContext.getDBProBeanCenter("h2") in the tests
		// returns this same center.
		SqlContext.addDBProBeanCenter("h2", center);
		center.setupProBaseDeclareAsDefault("h2");
		List<Map<String, Object>> beans = new ArrayList<>();
		// The declared names keep their @; callers pass the values under P1 and P2 without it.
		beans.add(bean("cheaper_than", "procedure", "@P1 nvarchar, @P2 int", null));
		beans.add(bean("toy_by_name", "sql", "@name nvarchar", "select price from toy where name = ?"));
		beans.add(bean("toy_price", "dynamic", "@name nvarchar", "select price from toy where name = ?"));
		// An empty declare gives a bean that takes no parameters.
		beans.add(bean("toy_count", "sql", "", "select count(*) n from toy"));
		new DefaultProAPIInit().setup("h2", beans, null);
	}

	/**
	 * getNewById returns a new procedure for a known id and null for an unknown one, so this
	 * helper is only called with ids that exist.
	 */
	static TablesResult run(String id, Map<String, Object> parameters) {
		DataProcedure<?> procedure = DataProcedureCenter.getInstance().getNewById("h2", id);
		procedure.setParameters(parameters);
		procedure.run();
		return (TablesResult) procedure.getResultData();
	}

	@Test
	void procedureRunsWithItsInParameters() {
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("P1", "b");
		parameters.put("P2", 10);
		TablesResult result = run("dbo.cheaper_than", parameters);
		assertEquals(1, result.getStatus());
		List<?> rows = (List<?>) result.getTable();
		assertEquals(2, rows.size());
		// Rows are ordered by name, ball then bear, so index 1 holds bear.
		assertEquals("bear", ((Map<?, ?>) rows.get(1)).get("name"));
	}

	@Test
	void sqlBeansRunAndMissingValuesAreRefused() {
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("name", "car");
		assertEquals(5, ((Map<?, ?>) ((List<?>) run("dbo.toy_by_name", parameters).getTable()).get(0)).get("price"));
		// a dynamic bean runs as a sql bean
		assertEquals(5, ((Map<?, ?>) ((List<?>) run("dbo.toy_price", parameters).getTable()).get(0)).get("price"));
		// count(*) is read through Number and compared as a long, since it comes back as a whole
		// number of some width.
		assertEquals(4L, ((Number) ((Map<?, ?>) ((List<?>) run("dbo.toy_count", new HashMap<>()).getTable()).get(0)).get("n")).longValue());
		assertNull(DataProcedureCenter.getInstance().getNewById("h2", "dbo.no_such"));

		DBProBeanCenter center = SqlContext.getDBProBeanCenter("h2");
		// Declares @v as a non-output int for "needs"; the list is wrapped in an ArrayList, which
		// is mutable, unlike the list List.of returns.
		center.putProBaseDeclare("needs", new ArrayList<>(List.of(Map.of("id", "@v", "jdbc_type", "int", "is_output", 0))));
		assertTrue(center.setById("h2", "procedure", "needs", null, "@v int in not-null"));
		// v is declared not-null but the parameter map is empty, so the lookup returns a map with
		// result_flag false and a message naming v without its @.
		Map<String, Object> sqlMap = center.getSqlById("h2", "dbo.needs", new HashMap<>());
		assertEquals(false, sqlMap.get("result_flag"));
		assertEquals("null value : v", sqlMap.get("msg"));
	}

	@Test
	void outputParametersBuildSpExecuteSql() {
		DBProBeanCenter center = SqlContext.getDBProBeanCenter("h2");
		center.putProBaseDeclare("total", new ArrayList<>(List.of(Map.of("id", "@n", "jdbc_type", "int", "is_output", 1))));
		// The statement uses ? for the output value, and the declaration marks @n as out.
		assertTrue(center.setById("h2", "sql", "total", "select ? = count(*) from toy", "@n int out"));
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("n", 0);
		// With an output parameter the bean is rewritten as a call to sp_executesql with three
		// placeholders: the first condition column carries the statement with ? replaced by @n,
		// and the second the declaration with out written as output.
		Map<String, Object> sqlMap = center.getSqlById("h2", "dbo.total", parameters);
		assertEquals("procedure_sql", sqlMap.get("type"));
		assertEquals("{ call sp_executesql (?,?,?)}", sqlMap.get("sql"));
		List<?> columns = (List<?>) sqlMap.get("condition_columns");
		assertEquals("select @n = count(*) from toy", ((Map<?, ?>) columns.get(0)).get("value"));
		assertEquals("@n int output", ((Map<?, ?>) columns.get(1)).get("value"));
	}
}
