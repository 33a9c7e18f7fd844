/*
 * Exercises NosqlDao against an H2 table. The setup creates table note with one row, "milk", and
 * loads the SQL bean definitions for database id "h2". It then builds an MVCCore whose Note
 * actions come from note-beans.json. The test inserts through the MVC path and reads back the list
 * that comes out, then updates and queries with a NosqlDao used directly. It ends with an MVC
 * query that matches nothing.
 */
package org.caldedex.mvc.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.caldedex.lang.TableViewBean;
import org.caldedex.mvc.MVCContext;
import org.caldedex.mvc.MVCCore;
import org.caldedex.mvc.lang.MVCRequest;
import org.caldedex.mvc.lang.MVCResponse;
import org.caldedex.mvc.lang.entity.DefaultMVCCoreBean;
import org.caldedex.mvc.lang.entity.DefaultMVCFilter;
import org.caldedex.mvc.lang.entity.DefaultMVCFilterMapping;
import org.caldedex.mvc.lang.entity.DefaultMVCRequest;
import org.caldedex.mvc.lang.entity.DefaultMVCResponse;
import org.caldedex.sql.hkf.mssql.MSSqlHKFBeanCenter;
import org.caldedex.sql.orm.DefaultSqlExec;
import org.caldedex.tool.CastSuppoter;
import org.caldedex.tool.json.JsonReader;
import org.caldedex.tool.json.JsonTool;
import org.caldedex.util.JsonFileObjectFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class NosqlDaoTest {

	/** writes the action's table as JSON */
	public static class TableView {
		public void render() throws Exception {
			MVCRequest request = (MVCRequest) MVCContext.get("request");
			MVCResponse response = (MVCResponse) MVCContext.get("response");
			// The cast expects the action to leave a TableViewBean under "viewBean"; its table is
			// written as JSON.
			TableViewBean<?> bean = (TableViewBean<?>) request.getAttribute("viewBean");
			response.getOutputStream().write(JsonTool.getString(bean.getTable()).getBytes("UTF-8"));
		}
	}

	static MVCCore core;

	@BeforeAll
	static void start() {
		new CastSuppoter();
		// The identity column gives milk id 1 and the next insert id 2, which the update below
		// relies on.
		new DefaultSqlExec().execSql("h2", "create table note(id int identity primary key, title nvarchar(40), done int)", null, null);
		new DefaultSqlExec().execSql("h2", "insert into note(title, done) values('milk', 0)", null, null);
		// resetup is called for "h2" before that id's beans are loaded from the JSON file.
		MSSqlHKFBeanCenter.getInstance().resetup("h2");
		MSSqlHKFBeanCenter.getInstance().loadFromJsonFile("h2", new File("src/test/resources/sql/note-beans.json"));

		DefaultMVCCoreBean bean = new DefaultMVCCoreBean();
		bean.addConfigMap(new JsonFileMVCConfigBuilder().build(new File("src/test/resources/mvc/note.json")));
		JsonFileObjectFactory actions = new JsonFileObjectFactory();
		actions.build(new File("src/test/resources/mvc/note-beans.json"));
		bean.setActionFactory(actions);
		bean.addFilterMapping(new DefaultMVCFilterMapping("/*", new DefaultMVCFilter()), 0);
		MVCResultFactory views = new MVCResultFactory();
		views.add("view", new TableView());
		bean.setResultFactory(views);
		core = new MVCCore(bean);
	}

	/**
	 * Uses a fixed Cookie-Id and the client id DemoTestClient for every call.
	 */
	static String submit(String command, Map<String, Object> parameters) throws Exception {
		Map<String, Object> cookie = new HashMap<>();
		cookie.put("Cookie-Id", "nosql");
		cookie.put("clientId", "DemoTestClient");
		Map<String, Object> head = new HashMap<>();
		head.put("Cookie", cookie);
		DefaultMVCRequest request = new DefaultMVCRequest("/default/Note!" + command, head);
		request.setParameterMap(parameters);
		DefaultMVCResponse response = new DefaultMVCResponse(new HashMap<>(), new ByteArrayOutputStream());
		core.submit(request, response);
		return ((ByteArrayOutputStream) response.getOutputStream()).toString("UTF-8");
	}

	@Test
	void actionsListInsertAndUpdateThroughTheBeans() throws Exception {
		Map<String, Object> row = new HashMap<>();
		row.put("title", "bread");
		// The insert answers with the whole table, so milk and bread give 2 rows with bread
		// second.
		List<?> listed = JsonReader.get(submit("insert", row));
		assertEquals(2, listed.size());
		assertEquals("bread", ((Map<?, ?>) listed.get(1)).get("title"));

		NosqlDao dao = new NosqlDao();
		// The bean id "note" and the database id "h2" select the same definitions the actions use.
		dao.setId("note");
		dao.setDatabaseId("h2");
		Map<String, Object> change = new HashMap<>();
		// Id 2 is bread's identity value; done goes from 0 to 1.
		change.put("id", 2);
		change.put("done", 1);
		assertEquals(1, dao.doUpdate(change).getUpdate_count());
		Map<String, Object> query = new HashMap<>();
		// "rea" is only part of "bread" and still finds it, so the query matches on part of the
		// title.
		query.put("title", "rea");
		List<?> found = (List<?>) dao.doQuery(query).getTable();
		assertEquals(1, ((Map<?, ?>) found.get(0)).get("done"));
		// "tea" is in neither title, so the table is empty. Map.of is immutable, so it is copied
		// into a HashMap like the other parameter maps.
		assertEquals("[]", submit("query", new HashMap<>(Map.of("title", "tea"))));
	}
}
