/*
 * Describes a report resource: file and servlet URLs, the report-file directory, transfer flags,
 * row and column delimiters, a default data source, and child elements such as DataSource entries.
 * getConfig fills it from a Resource element and its children, and setConfig writes it back.
 * getProtocolString flattens it into the protocol text that UbiConfigController sends for a
 * report.
 */
package com.syroria.drm.repository;

import org.jdom.Element;

public class ResourceElement extends UbiConfigElement {
    private String fileURL;

    private String servletRootURL;
    private String reportFormServlet;
    private String resultServlet;
    private String jrfFileDir;


    private boolean isUnicode = false;
    private boolean isDeflater = false;
    private boolean isUTF8 = false;

    /**
     * These initial delimiters last only until getConfig, which overwrites them with the RowDim
     * and ColDim attributes, or null when those are absent.
     */
    private String rowdim = "^n";
    private String coldim = "^t";
    private String defDataSource ="";


    public static UbiConfigElement createInstance(String name) {
        return new ResourceElement();
    }

	public String getElementName() {return "Resource";}
	
    public String getReportFormServlet() {
        return reportFormServlet;
    }

    public String getResultServlet() {
        return resultServlet;
    }

    public String getJrfFileDir() {
        return jrfFileDir;
    }

    public boolean getIsUnicode() {
        return isUnicode;
    }

    public boolean getIsDeflater() {
        return isDeflater;
    }
    public String getRowdim() {
        return rowdim;
    }

    public String getColdim() {
        return coldim;
    }
    
    public boolean getIsUTF8() {
        return isUTF8;
    }
    
    public String getDefaultDataSource(){
        return defDataSource;
    }
    

    public DataSourceElement getDataSourceElement(String dsId) {

    	if (childElements != null && childElements.size() > 0) {
	        for (int i = 0; i < childElements.size(); i++) {
	        	UbiConfigElement child = (UbiConfigElement) childElements.get(i);
	            // Returns the first DataSource child, in document order, whose ID equals dsId; it
	            // returns null when there is none or no children were loaded.
	            if (child.getElementName().equals("DataSource") && child.getID().equals(dsId))
	              return (DataSourceElement) child;
	        	}
	     }
    	
        return null;
    }

    public void getConfig(Element root) {
    	id = root.getAttributeValue("ID");
        fileURL = root.getAttributeValue("FileURL");
        servletRootURL = root.getAttributeValue("ServletRootURL");
        reportFormServlet = root.getAttributeValue("ReportFormServlet");
        resultServlet = root.getAttributeValue("ResultServlet");
        jrfFileDir = root.getAttributeValue("JrfFileDir");
        // new Boolean(String) is true only for "true", ignoring case, so a missing attribute or
        // any other text gives false.
        isUnicode = new Boolean(root.getAttributeValue("IsUnicode")).booleanValue();
        isDeflater = new Boolean(root.getAttributeValue("IsDeflater")).booleanValue();
        String commLang = root.getAttributeValue("CommLang");
        // CommLang "UTF8" in any letter case sets isUTF8, and setConfig writes it back as "UTF8"
        // or an empty string.
        if(commLang!=null && commLang.equalsIgnoreCase("UTF8"))isUTF8 =true;
        else isUTF8 = false;
        
        rowdim = root.getAttributeValue("RowDim");
        coldim = root.getAttributeValue("ColDim");
        defDataSource = root.getAttributeValue("DefaultDatasource");

        getConfigChild(root);
    }

    public void setConfig(Element root) {
    	Element child = new Element(getElementName());

    	root.addContent(child);

        child.addAttribute("ID", id);
        child.addAttribute("FileURL", fileURL);
        child.addAttribute("ServletRootURL", servletRootURL);
        child.addAttribute("ReportFormServlet", reportFormServlet);
        child.addAttribute("ResultServlet", resultServlet);
        child.addAttribute("JrfFileDir", jrfFileDir);
        // Booleans are written as "true" or "false", which getConfig reads back unchanged.
        child.addAttribute("IsUnicode", "" + isUnicode);
        child.addAttribute("IsDeflater", "" + isDeflater);
        child.addAttribute("CommLang", (isUTF8?"UTF8":""));
        child.addAttribute("RowDim", rowdim);
        child.addAttribute("ColDim", coldim);
        child.addAttribute("DefaultDatasource", defDataSource);

        setConfigChild(child);
    }
    
    public String getProtocolString() {
        StringBuffer sb = new StringBuffer();
        // A pair is left out when its value is null or empty, but the two flags are always present
        // because they become "true" or "false".
        sb.append(getProtocolAtrribute(FILEURL, fileURL));
        sb.append(getProtocolAtrribute(SERVLETROOTURL, servletRootURL));
        sb.append(getProtocolAtrribute(SERVLETURL1, reportFormServlet));
        sb.append(getProtocolAtrribute(SERVLETURL2, resultServlet));
        sb.append(getProtocolAtrribute(JRFFILEDIR, jrfFileDir));
        sb.append(getProtocolAtrribute(ISUNICODE, "" + isUnicode));
        sb.append(getProtocolAtrribute(ISDEFLATER, "" + isDeflater));
        sb.append(getProtocolAtrribute(ROWDIM, rowdim));
        sb.append(getProtocolAtrribute(COLDIM, coldim));
        
        // DataSource children are held back in sb2 and emitted as one DATASOURCE entry after the
        // rest, while other children are appended in place, in document order.
        StringBuffer sb2 = new StringBuffer();
        if (childElements != null && childElements.size() > 0) {
            for (int i = 0; i < childElements.size(); i++) {
            	UbiConfigElement child = (UbiConfigElement) childElements.get(i);
            	if(child.getElementName().equals("DataSource")){
            		sb2.append(child.getProtocolString());
            		sb2.append("#");
            	}else{
            		sb.append(child.getProtocolString());
            	}
            }
        }
        // Example: data sources A/dsA and B/dsB give the value "A#dsA#B#dsB#" under DATASOURCE.
        // With none, the value is empty and getProtocolAtrribute drops the entry.
        sb.append(getProtocolAtrribute(DATASOURCE, sb2.toString()));
        return sb.toString();
    }
    
}
