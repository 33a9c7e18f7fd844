/*
 * Plugs HKFController into an HttpServlet, with GET and POST both going through the
 * single-argument doAction. The service and the ParametersHandler are fields set through setters
 * before requests arrive and returned by the controller's getters.
 */
package org.caldedex.j2ee;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class HKFServlet extends HttpServlet implements HKFController{
	
	protected static final long serialVersionUID = 4952118037832189790L;
	protected Object service;
	protected ParametersHandler<?> paramResultHandler;
	
	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		doAction(req, resp);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doAction(request, response);
	}
	public void setService(Object service) {
		this.service = service;
	}
	
	@Override
	public Object getService() {
		return this.service;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public <T> ParametersHandler<T> getParametersHandler() {
		// The unchecked cast lets the one stored handler match whatever type parameter the caller
		// asks for.
		return (ParametersHandler<T>) paramResultHandler;
	}
	public <T> void setParametersHandler(ParametersHandler<T> paramResultHandler) {
		this.paramResultHandler = paramResultHandler;
	}
	
}
