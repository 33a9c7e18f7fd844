/*
 * Makes an MVC call without a network. An ApplicationClient submits to an ApplicationServer that
 * wraps an MVCCore, and ObjectView answers by serializing the request's text attribute. The
 * invocation returns "true" and exposes the answer as HeadData. The test then checks the answer
 * arrives within 2 s, checks the cookie id the client keeps in its send head, and submits the same
 * command through AppicationFormSubmitter.
 */
package org.caldedex.mvc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.caldedex.mvc.app.AppicationFormSubmitter;
import org.caldedex.mvc.app.ApplicationClient;
import org.caldedex.mvc.app.ApplicationContext;
import org.caldedex.mvc.app.ApplicationInvocation;
import org.caldedex.mvc.app.ApplicationServer;
import org.caldedex.mvc.lang.HeadData;
import org.caldedex.mvc.lang.MVCActionInvocation;
import org.caldedex.mvc.lang.MVCRequest;
import org.caldedex.mvc.lang.MVCResponse;
import org.caldedex.mvc.lang.entity.DefaultMVCCoreBean;
import org.caldedex.mvc.lang.entity.DefaultMVCFilter;
import org.caldedex.mvc.lang.entity.DefaultMVCFilterMapping;
import org.caldedex.mvc.util.JsonFileMVCConfigBuilder;
import org.caldedex.mvc.util.MVCResultFactory;
import org.caldedex.tool.CastSuppoter;
import org.caldedex.tool.collection.MapTool;
import org.junit.jupiter.api.Test;

class ApplicationRoundTripTest {

	/** the in-process view: the answer is a serialized object */
	public static class ObjectView {
		public void render() throws Exception {
			// Request and response are read from MVCContext, where the framework stores them for
			// the call being rendered.
			MVCRequest request = (MVCRequest) MVCContext.get("request");
			MVCResponse response = (MVCResponse) MVCContext.get("response");
			// The whole answer is one Java-serialized object, the "text" attribute; for this call
			// that is "Hi Eve".
			ObjectOutputStream out = new ObjectOutputStream(response.getOutputStream());
			out.writeObject(request.getAttribute("text"));
			// ObjectOutputStream buffers its data, so without the flush the object could stay
			// unwritten in the response stream.
			out.flush();
		}
	}

	@Test
	void clientCallsTheServerAndKeepsItsCookieId() throws Exception {
		new CastSuppoter();
		DefaultMVCCoreBean bean = new DefaultMVCCoreBean();
		bean.addConfigMap(new JsonFileMVCConfigBuilder().build(new File("src/test/resources/mvc/greet.json")));
		bean.addFilterMapping(new DefaultMVCFilterMapping("/*", new DefaultMVCFilter()), 0);
		MVCResultFactory views = new MVCResultFactory();
		views.add("json", new ObjectView());
		bean.setResultFactory(views);
		ApplicationServer server = new ApplicationServer(new MVCCore(bean), 1);
		ApplicationClient client = new ApplicationClient();
		// The client submits straight to the server object. It is registered in ApplicationContext
		// before any invocation is created.
		client.setSubmitQueue(server);
		ApplicationContext.setClient(client);

		Map<String, Object> parameters = new HashMap<>();
		parameters.put("name", "Eve");
		// an intercept that passes the call on
		ApplicationContext.setIntercepts(List.of(MVCActionInvocation::invoke));
		long begin = System.currentTimeMillis();
		ApplicationInvocation invocation = new ApplicationInvocation("/default/Greet!say", parameters);
		// invoke reports success as the string "true"; the answer itself is fetched separately
		// with getRessult.
		assertEquals("true", invocation.invoke());
		ApplicationContext.setIntercepts(null);
		HeadData<?> answer = (HeadData<?>) invocation.getRessult();
		assertEquals("Hi Eve", answer.getResultData());
		// the answer is taken as soon as it is there, not after the client's 3 s timeout
		assertTrue(System.currentTimeMillis() - begin < 2000);
		// Looks up the Cookie map in the head the client sends, and then its Cookie-Id. The test
		// expects an id issued with the "HKF" prefix rather than an empty one.
		String cookieId = MapTool.getString(MapTool.getMap(client.getSendHead(), "Cookie", String.class), "Cookie-Id");
		assertTrue(cookieId.startsWith("HKF"), cookieId);

		// The submitter reuses the same client and parameters and must report true.
		assertTrue(new AppicationFormSubmitter<>().submit("/default/Greet!say", parameters));
	}
}
