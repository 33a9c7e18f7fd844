/*
 * Submits form parameters to a request URI and returns a Boolean. With no adapter set, it runs an
 * ApplicationInvocation locally through the interceptors and client, mapping result code 'true' to
 * true, any other code to false and null to null. With an adapter set, it delegates the whole call
 * to the adapter.
 */
package org.caldedex.mvc.app;

import java.util.Map;

import org.caldedex.lang.HKFSubmitter;
import org.caldedex.lang.entity.DefaultIdGetter;
import org.caldedex.mvc.lang.MVCFormSubmitter;
import org.caldedex.mvc.lang.MVCParameters;
import org.caldedex.log.LogTool;
import org.caldedex.tool.json.JsonTool;

/**
 * 应用程序形式的提交器
 */
public class AppicationFormSubmitter<T extends MVCParameters> extends DefaultIdGetter<T> implements
		MVCFormSubmitter<T, Boolean> {

	/** 提交器适配器 */
	protected HKFSubmitter<Map<String, Object>, Boolean> submitterAdapter;

	@Override
	public void setSubmitterAdapter(HKFSubmitter<Map<String, Object>, Boolean> myAdapter) {
		this.submitterAdapter = myAdapter;
	}

	@Override
	public Boolean submit(String requestURI, Map<String, Object> parameters) {
		if (submitterAdapter == null) {
			LogTool.log("SubmitData, requestURI = " + requestURI + ",parameters = " + JsonTool.getString(parameters),
					LogTool.DEBUG);
			String resultCode = new ApplicationInvocation(requestURI, parameters).invoke();
			if (resultCode == null)
				return null;
			return "true".equals(resultCode) ? true : false;
		}
		return submitterAdapter.submit(requestURI, parameters);
	}

}
