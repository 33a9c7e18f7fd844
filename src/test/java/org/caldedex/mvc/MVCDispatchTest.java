/*
 * Checks how MVCCore routes a URI of the form /default/Name!method. greet.json maps Greet and its
 * method results, and TextView writes the request's text attribute. The tests cover a direct call,
 * a result that leads on to another call, a redirect that leaves the body empty, and an unknown
 * action. The unknown action falls to the default result's notFound method with status 404. No
 * cookie head is sent, so these calls carry no session.
 */
package org.caldedex.mvc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.caldedex.mvc.lang.MVCRequest;
import org.caldedex.mvc.lang.MVCResponse;
import org.caldedex.mvc.lang.entity.DefaultMVCCoreBean;
import org.caldedex.mvc.lang.entity.DefaultMVCFilter;
import org.caldedex.mvc.lang.entity.DefaultMVCFilterMapping;
import org.caldedex.mvc.lang.entity.DefaultMVCRequest;
import org.caldedex.mvc.lang.entity.DefaultMVCResponse;
import org.caldedex.mvc.lang.entity.DefaultMVCResult;
import org.caldedex.mvc.util.JsonFileMVCConfigBuilder;
import org.caldedex.mvc.util.MVCResultFactory;
import org.caldedex.tool.CastSuppoter;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MVCDispatchTest {

	/**
	 * Its fields are set through the setters before a method runs; the test output "Hi Ann" shows
	 * prefix "Hi " and the form holding the request parameters.
	 */
	public static class GreetAction {
		private String prefix;
		private Map<String, Object> form;
		private String text;

		public void setPrefix(String prefix) { this.prefix = prefix; }
		public void setForm(Map<String, Object> form) { this.form = form; }
		public String getText() { return text; }

		/**
		 * Builds the text from prefix and form name, for example "Hi " plus "Ann" gives "Hi Ann".
		 * The returned "said" picks the result that renders it.
		 */
		public String say() {
			text = prefix + form.get("name");
			return "said";
		}

		/**
		 * Writes no text itself; the test still expects "Hi Bob", so the "again" result leads on
		 * to say.
		 */
		public String again() {
			return "again";
		}

		/**
		 * Redirects and then returns the same result as say, yet the test expects an empty body,
		 * so nothing is rendered after a redirect.
		 */
		public String away() {
			((MVCResponse) MVCContext.get("response")).sendRedirect("/elsewhere");
			return "said";
		}
	}

	/** the view of the result factory: writes the action's text, or the status */
	public static class TextView {
		public void render() throws Exception {
			MVCRequest request = (MVCRequest) MVCContext.get("request");
			MVCResponse response = (MVCResponse) MVCContext.get("response");
			// String.valueOf writes "null" when the attribute is missing, instead of throwing.
			response.getOutputStream().write(String.valueOf(request.getAttribute("text")).getBytes("UTF-8"));
		}

		public void notFound() throws Exception {
			MVCResponse response = (MVCResponse) MVCContext.get("response");
			// Reads the status from the response, which the framework has already set by this
			// point: an unknown action gives "missing 404".
			response.getOutputStream().write(("missing " + response.getStatus()).getBytes("UTF-8"));
		}
	}

	static MVCCore core;

	@BeforeAll
	static void start() {
		new CastSuppoter();
		DefaultMVCCoreBean bean = new DefaultMVCCoreBean();
		bean.addConfigMap(new JsonFileMVCConfigBuilder().build(new File("src/test/resources/mvc/greet.json")));
		bean.addFilterMapping(new DefaultMVCFilterMapping("/*", new DefaultMVCFilter()), 0);
		MVCResultFactory views = new MVCResultFactory();
		views.add("json", new TextView());
		bean.setResultFactory(views);
		// The default result is the view named "json" with its method notFound; it is used when no
		// configured action matches.
		bean.setDefaultResult(new DefaultMVCResult("json", "notFound", "dispatcher", null));
		core = new MVCCore(bean);
	}

	/**
	 * Sends an empty head, so there is no cookie, and a single "name" parameter.
	 */
	static DefaultMVCResponse submit(String uri, String name) throws Exception {
		DefaultMVCRequest request = new DefaultMVCRequest(uri, new HashMap<>());
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("name", name);
		request.setParameterMap(parameters);
		DefaultMVCResponse response = new DefaultMVCResponse(new HashMap<>(), new ByteArrayOutputStream());
		core.submit(request, response);
		return response;
	}

	static String body(DefaultMVCResponse response) throws Exception {
		return ((ByteArrayOutputStream) response.getOutputStream()).toString("UTF-8");
	}

	@Test
	void dispatchesToTheActionMethodAndItsView() throws Exception {
		DefaultMVCResponse response = submit("/default/Greet!say", "Ann");
		assertEquals(200, response.getStatus());
		assertEquals("Hi Ann", body(response));
	}

	@Test
	void chainRedirectAndUnknownAction() throws Exception {
		assertEquals("Hi Bob", body(submit("/default/Greet!again", "Bob")));

		DefaultMVCResponse redirected = submit("/default/Greet!away", "Cy");
		assertEquals("", body(redirected));
		// The redirect target can still be read from MVCContext after submit returns.
		assertEquals("/elsewhere", MVCContext.get("redirect"));

		DefaultMVCResponse missing = submit("/default/Nobody!say", "Dee");
		assertEquals(404, missing.getStatus());
		assertEquals("missing 404", body(missing));
	}
}
