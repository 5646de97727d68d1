/*
 * Holds one report's file name, title, comment and optional resource and viewer-option IDs. Only
 * the first three and any child elements reach the protocol string. UbiConfigController uses the
 * two IDs to pick the report's resource and viewer option.
 */
package com.syroria.drm.repository;

import org.jdom.Element;

public class ReportElement extends UbiConfigElement {

	private String fileName;
	private String title;
	private String comment;
	private String resourceID;
	private String viewerOptionID;
	public ReportElement() {}
	
    public String getElementName() {return "Report";}   
    public static UbiConfigElement createInstance(String name) {return new ReportElement();}
	
	public String getFielName() {
		return fileName;
	}
	
	public String getResourceID() {
		return resourceID;
	}
	
	public String getViewerOptionID() {
		return viewerOptionID;
	}
	
	public void getConfig(Element root) {
		id = root.getAttributeValue("ID");
		fileName = root.getAttributeValue("FileName");
		title = root.getAttributeValue("Title");
		comment = root.getAttributeValue("Comment");
		resourceID = root.getAttributeValue("ResourceID");
		viewerOptionID = root.getAttributeValue("ViewerOptionID");
		getConfigChild(root);
	}
	
	public void setConfig(Element root) {
		Element child = new Element(getElementName());
		
		root.addContent(child);
		child.addAttribute("ID", id);
		child.addAttribute("FileName", fileName);
		child.addAttribute("Title", title);
		child.addAttribute("Comment", comment);

		// Null or empty IDs are left out of the written XML, so on reload they read as null and
		// the report falls back to DefaultOptions.
		if( resourceID != null && !resourceID.equals("")){
			child.addAttribute("ResourceID", resourceID);
		}
		if( viewerOptionID != null && !viewerOptionID.equals("")){
			child.addAttribute("ViewerOptionID", viewerOptionID);
		}

		setConfigChild(child);
	}
	
	public String getProtocolString() {
    	StringBuffer sb = new StringBuffer();
    	// Each part is skipped when empty, and the child elements' strings follow in document
    	// order.
    	sb.append(getProtocolAtrribute(REPORTFILENAME, fileName));
    	sb.append(getProtocolAtrribute(REPORTTITLE, title));
    	sb.append(getProtocolAtrribute(REPORTCOMMENT, comment));
    	sb.append(getChildProtocolAtrributes());
    	return sb.toString();
    }
	
}
