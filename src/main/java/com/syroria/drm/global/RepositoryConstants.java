/*
 * XML element names that mark sections of the server and report configuration files; ConfigManager
 * implements this interface so it can use the names unqualified.
 */
package com.syroria.drm.global;

public interface RepositoryConstants {

    public static final String ENVIRONMENT_ELEMENT_NAME = "Environment";

	public static final String VIEWEROPTION_ELEMENT_NAME = "ViewerOption";

    public static final String DATASOURCE_ELEMENT_NAME = "DataSource";

    public static final String RESOURCE_ELEMENT_NAME = "Resource";

    public static final String DIRECTCONNECTION_ELEMENT_NAME = "DirectConnection";

    public static final String REPORT_ELEMENT_NAME = "Report";

    public static final String DEFAULTOPTION_ELEMENT_NAME = "DefaultOptions";

	public static final String USERCONFIG_ELEMENT_NAME = "UserConfig";

	public static final String MESSAGES_ELEMENT_NAME = "Messages";
}
