/*
 * Runs the MVC core end to end. `start` builds one core from the JSON config and bean files, a
 * single filter on every path, and a result factory holding the View. `submit` sends a command for
 * the Goods action with a cookie header and returns whatever the View wrote. ListDao answers
 * queries, inserts and updates from an in-memory list. The View prints the message and the table's
 * JSON joined by a bar, which is the string the assertions check.
 */
package org.caldedex.mvc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.caldedex.lang.TableViewBean;
import org.caldedex.lang.entity.ExecResult;
import org.caldedex.mvc.lang.MVCDao;
import org.caldedex.mvc.lang.MVCRequest;
import org.caldedex.mvc.lang.MVCResponse;
import org.caldedex.mvc.lang.entity.DefaultMVCCoreBean;
import org.caldedex.mvc.lang.entity.DefaultMVCFilter;
import org.caldedex.mvc.lang.entity.DefaultMVCFilterMapping;
import org.caldedex.mvc.lang.entity.DefaultMVCRequest;
import org.caldedex.mvc.lang.entity.DefaultMVCResponse;
import org.caldedex.mvc.lang.entity.DefaultTableViewBean;
import org.caldedex.mvc.role.DefaultMVCRole;
import org.caldedex.mvc.util.JsonFileMVCConfigBuilder;
import org.caldedex.mvc.util.MVCResultFactory;
import org.caldedex.tool.CastSuppoter;
import org.caldedex.tool.ParamsTool;
import org.caldedex.tool.json.JsonTool;
import org.caldedex.util.JsonFileObjectFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MVCActionsTest {

	/** a DAO over a list, standing where NosqlDao stands in a program */
	public static class ListDao implements MVCDao<List<Map<String, Object>>> {
		/**
		 * Every query, insert and update works on this list.
		 */
		final List<Map<String, Object>> rows = new ArrayList<>();

		@Override
		public TableViewBean<List<Map<String, Object>>> doQuery(Map<String, Object> parameters) {
			DefaultTableViewBean<List<Map<String, Object>>> bean = new DefaultTableViewBean<>();
			List<Map<String, Object>> found = new ArrayList<>();
			for (Map<String, Object> row : rows) {
				// A missing or null "name" parameter matches every row; otherwise only rows whose
				// name equals it exactly are returned.
				if (parameters.get("name") == null || parameters.get("name").equals(row.get("name"))) {
					found.add(row);
				}
			}
			bean.setTable(found);
			bean.setCount(found.size());
			return bean;
		}

		@Override
		public ExecResult<?> doInsert(Map<String, Object> parameters) {
			rows.add(new HashMap<>(parameters));
			ExecResult<Object> result = new ExecResult<>();
			result.setUpdate_count(1);
			return result;
		}

		@Override
		public ExecResult<?> doUpdate(Map<String, Object> parameters) {
			ExecResult<Object> result = new ExecResult<>();
			for (Map<String, Object> row : rows) {
				if (row.get("name").equals(parameters.get("name"))) {
					row.putAll(parameters);
					result.setUpdate_count(result.getUpdate_count() + 1);
				}
			}
			// The message is set whatever the count. When no row matched, the count stays 0 and
			// the view prints this text, as in "no row named ink|null".
			result.setMsg("no row named " + parameters.get("name"));
			return result;
		}
	}

	/** writes the message, or the table, of the action */
	public static class View {
		public void render() throws Exception {
			// Request and response are taken from MVCContext rather than passed in, so render only
			// works while the core is handling a submit.
			MVCRequest request = (MVCRequest) MVCContext.get("request");
			MVCResponse response = (MVCResponse) MVCContext.get("response");
			Object viewBean = request.getAttribute("viewBean");
			// With no viewBean the table is null, and the tests expect "null" after the bar, as in
			// "No authority to query.|null".
			Object table = viewBean == null ? null : ((TableViewBean<?>) viewBean).getTable();
			String text = request.getAttribute("msg") + "|" + JsonTool.getString(table);
			response.getOutputStream().write(text.getBytes("UTF-8"));
		}
	}

	static MVCCore core;

	@BeforeAll
	static void start() {
		new CastSuppoter();
		DefaultMVCCoreBean bean = new DefaultMVCCoreBean();
		bean.addConfigMap(new JsonFileMVCConfigBuilder().build(new File("src/test/resources/mvc/goods.json")));
		JsonFileObjectFactory actions = new JsonFileObjectFactory();
		actions.build(new File("src/test/resources/mvc/goods-beans.json"));
		bean.setActionFactory(actions);
		bean.addFilterMapping(new DefaultMVCFilterMapping("/*", new DefaultMVCFilter()), 0);
		MVCResultFactory views = new MVCResultFactory();
		// The key "view" is the only result this factory holds.
		views.add("view", new View());
		bean.setResultFactory(views);
		core = new MVCCore(bean);
	}

	/**
	 * The cookie id keys the session, which the role test reads back through
	 * ApplicationContext.getSessionId. The command is appended after "!" to "/default/Goods". The
	 * response writes to a byte buffer, so the returned text is exactly what View wrote, decoded
	 * as UTF-8.
	 */
	static String submit(String command, String cookieId, String clientId, Map<String, Object> parameters) throws Exception {
		Map<String, Object> cookie = new HashMap<>();
		cookie.put("Cookie-Id", cookieId);
		cookie.put("clientId", clientId);
		Map<String, Object> head = new HashMap<>();
		head.put("Cookie", cookie);
		DefaultMVCRequest request = new DefaultMVCRequest("/default/Goods!" + command, head);
		request.setParameterMap(parameters);
		DefaultMVCResponse response = new DefaultMVCResponse(new HashMap<>(), new ByteArrayOutputStream());
		core.submit(request, response);
		return ((ByteArrayOutputStream) response.getOutputStream()).toString("UTF-8");
	}

	static Map<String, Object> row(String name, Object price) {
		Map<String, Object> row = new HashMap<>();
		row.put("name", name);
		row.put("price", price);
		return row;
	}

	@Test
	void testClientInsertsUpdatesAndQueriesThroughTheDao() throws Exception {
		// Session c1 has no role, yet the client id "DemoTestClient" lets insert and update
		// through while test_client_id holds that value.
		String inserted = submit("insert", "c1", "DemoTestClient", row("pen", 2));
		assertTrue(inserted.contains("\"name\":\"pen\""), inserted);
		String updated = submit("update", "c1", "DemoTestClient", row("pen", 3));
		assertTrue(updated.contains("\"price\":3"), updated);
		String missing = submit("update", "c1", "DemoTestClient", row("ink", 1));
		// "ink" matches no row, so only the message and a null table come back.
		assertEquals("no row named ink|null", missing);
	}

	@Test
	void roleInTheSessionDecides() throws Exception {
		assertEquals("No authority to query.|null", submit("query", "c2", null, new HashMap<>()));

		Map<String, Boolean> rights = new HashMap<>();
		rights.put("MVCManagerAction!query", true);
		// The role grants only "MVCManagerAction!query", so the next query passes and the insert
		// is refused.
		ApplicationContext.getSession(ApplicationContext.getSessionId("c2")).put("role", new DefaultMVCRole(rights));
		assertTrue(submit("query", "c2", null, new HashMap<>()).startsWith("null|["));
		assertTrue(submit("insert", "c2", null, row("cap", 1)).startsWith("No authority to insert.|"));

		// With test_client_id set to "", neither "DemoTestClient" nor "" is let through. The
		// finally block restores the value so other tests still see it.
		ParamsTool.put("params_mvc", "test_client_id", "");
		try {
			assertEquals("No authority to query.|null", submit("query", "c3", "DemoTestClient", new HashMap<>()));
			assertEquals("No authority to query.|null", submit("query", "c3", "", new HashMap<>()));
		} finally {
			ParamsTool.put("params_mvc", "test_client_id", "DemoTestClient");
		}
	}
}
