/*
 * Serves every gateway request through one servlet. init builds the UbiConfigController from the
 * configDir init parameter and calls makeRepository once. service then dispatches on the reqtype
 * parameter. info, form and data are text replies written through a BufferedWriter in the
 * configured base charset. Every other reqtype, including a missing one, goes to the UserManager
 * that createInstance picks, which reads the request, sets headers and writes bytes. Any exception
 * is rethrown wrapped in a ServletException.
 */
package com.syroria.drm;

import com.syroria.drm.manager.DataManager;
import com.syroria.drm.manager.FormManager;
import com.syroria.drm.manager.UbiConfigController;
import com.syroria.drm.manager.UserManager;

import java.io.BufferedWriter;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The gateway servlet: loads the config directory once and answers each request by its reqtype
 * (info, form, data, or a DRM type for UserManager).
 */
public class UbiGateway extends HttpServlet {

	private UbiConfigController config = null;

	public void init() throws ServletException {
		config = new UbiConfigController(getInitParameter("configDir"));
		config.makeRepository();
	}

	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String reqtype = request.getParameter("reqtype");
		String reportID = request.getParameter("reportID");

		try {
			if ("info".equals(reqtype) || "form".equals(reqtype) || "data".equals(reqtype)) {
				response.setContentType("text/plain; charset=" + config.getBaseCharset());
				BufferedWriter writer = new BufferedWriter(response.getWriter());

				if (reqtype.equals("info")) {
					config.reponseReportInfo(writer, reportID);
				} else if (reqtype.equals("form")) {
					new FormManager(config, reportID).responseData(writer);
				} else {
					new DataManager(config, reportID,
							request.getParameterValues("dbid"),
							request.getParameterValues("dbtype"),
							request.getParameterValues("type"),
							request.getParameterValues("sqlid"),
							request.getParameterValues("dbCharset"),
							request.getParameterValues("dataSource"),
							request.getParameterValues("qry"),
							request.getParameterValues("url")).responseData(writer);
				}
				// Without this flush, text still held in the BufferedWriter may never reach the
				// response.
				writer.flush();
			} else {
				UserManager manager = UserManager.createInstance(reqtype, config);
				manager.requestProc(request);
				// Headers go out before anything is written to the output stream, since a
				// committed response can no longer change its headers.
				manager.responseHader(response);
				manager.responseData(response.getOutputStream());
			}
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}
}
