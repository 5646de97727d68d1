/*
 * Maps one DataSource XML element to a data-source ID, name and connection type, and renders the
 * ID and name for the client protocol.
 */
package com.syroria.drm.repository;

import org.jdom.Element;

public class DataSourceElement extends UbiConfigElement {
    private String dataSourceName;
    private String conntype;

    public static UbiConfigElement createInstance(String name) {
        return new DataSourceElement();
    }

    public String getElementName() {
        return "DataSource";
    }

    public String getDataSourceName() {
        return dataSourceName;
    }

    public String getConnType() {
        return conntype;
    }

    public void getConfig(Element root) {
        // The ID comes from the ReportDBID attribute, not ID, and setConfig writes it back under
        // the same name.
        id = root.getAttributeValue("ReportDBID");
        dataSourceName = root.getAttributeValue("DatasourceName");
        conntype = root.getAttributeValue(("ConnectionType"));

        getConfigChild(root);
    }

    public void setConfig(Element root) {
        Element child = new Element(getElementName());
        root.addContent(child);
        child.addAttribute("ReportDBID", id);
        child.addAttribute("DatasourceName", dataSourceName);
        child.addAttribute("ConnectionType", conntype);

        setConfigChild(child);
    }
    
    public String getProtocolString() {
    	// Example: ID "DB1" and name "jdbcDs" give "DB1#jdbcDs"; ResourceElement joins several of
    	// these with trailing "#" separators.
    	return new StringBuffer().append(id).append("#").append(dataSourceName).toString();
    }
}
