/*
 * Keeps the paths of the server and report configuration files, loads both in makeRepository, and
 * answers lookups by report ID. makeRepository must run before the other methods, because until
 * then serverConfig and reportConfig are null. getProtocolString concatenates the protocol strings
 * of the report, then its resource, then its viewer options, falling back to the report file's
 * defaults when an ID is missing.
 */
package com.syroria.drm.manager;

import com.syroria.drm.global.RepositoryConstants;
import com.syroria.drm.repository.ReportConfig;
import com.syroria.drm.repository.ReportElement;
import com.syroria.drm.repository.ResourceElement;
import com.syroria.drm.repository.UbiServerConfig;
import com.syroria.drm.repository.ViewerOptionElement;

import java.io.BufferedWriter;

public class ConfigManager implements ManagerListener, RepositoryConstants
{
	private String serverFilePath;

	private String reportFilePath;

	private UbiServerConfig serverConfig;

	private ReportConfig reportConfig;

	public ConfigManager(String serverFilePath, String reportFilePath)
	{
        this.serverFilePath = serverFilePath;
        this.reportFilePath = reportFilePath;
	}

	public String getBaseCharset()
	{
		return serverConfig.getEnvInfo().getBaseCharset();
	}

	public String getOsCharset()
	{
		return serverConfig.getEnvInfo().getOsCharset();
	}

	public void makeRepository()
	{
		serverConfig = new UbiServerConfig();
		serverConfig.Load(serverFilePath);

		reportConfig = new ReportConfig();
		reportConfig.Load(reportFilePath);
	}

	/**
	 * Uses the report's own resource ID, or else the default; the result is null when neither ID
	 * is set or the server file has no such resource.
	 */
	public ResourceElement getResourceElement(String reportID)
	{
		ResourceElement resourceInfo = null;
		String resourceID = reportConfig.getReportElement(reportID).getResourceID();

		if (isNull(resourceID))
		{
			resourceID = reportConfig.getDefualtResourceID();
		}

		if (!isNull(resourceID))
		{
			resourceInfo = serverConfig.getResourceElement(resourceID);
		}

		return resourceInfo;
	}

	public void responseData(BufferedWriter bw)
	{
	}

	public String getProtocolString(String reportID)
	{

		ReportElement re = reportConfig.getReportElement(reportID);

		if (re != null)
		{
			StringBuffer sb = new StringBuffer();
			sb.append(re.getProtocolString());

			String resourceID = re.getResourceID();
			String optionID = re.getViewerOptionID();

			if (isNull(resourceID))
			{
				resourceID = reportConfig.getDefualtResourceID();
			}

			if (!isNull(resourceID))
			{
				ResourceElement resourceInfo = serverConfig.getResourceElement(resourceID);

				if (resourceInfo != null)
				{
					sb.append(resourceInfo.getProtocolString());
				}
			}

			// The default viewer option is used only when the report has no option ID and no
			// inline ViewerOption child, so inline options are never joined with the defaults.
			if (isNull(optionID) && !re.isExistsChildElement(VIEWEROPTION_ELEMENT_NAME))
			{
				optionID = reportConfig.getDefualtViewerOptionID();
			}

			if (!isNull(optionID))
			{
				ViewerOptionElement voe = serverConfig.getViewerOptionElement(optionID);

				if (voe != null)
				{
					sb.append(voe.getProtocolString());
				}
			}

			return sb.toString();
		}

		// An unknown report ID gives an empty string.
		return "";
	}



	/**
	 * Treats null and "" alike.
	 */
	private boolean isNull(String str)
	{
		if (str == null || str.equals(""))
		{
			return true;
		}
		return false;
	}
}
