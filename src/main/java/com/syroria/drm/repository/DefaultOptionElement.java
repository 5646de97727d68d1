/*
 * Holds the fallback resource and viewer-option IDs that ReportConfig keeps from its
 * DefaultOptions element, used by UbiConfigController when a report names none. getConfig and
 * setConfig read and write the same two attributes.
 */
package com.syroria.drm.repository;

import org.jdom.Element;

public class DefaultOptionElement extends UbiConfigElement {

	private String resourceID;
    private String viewerOptionID;
	
	public DefaultOptionElement() {}
	
    public String getElementName() {return "DefaultOptions";}
    /**
     * The name is ignored because the factory in UbiConfigElement has already chosen this type.
     */
    public static UbiConfigElement createInstance(String name) {return new DefaultOptionElement();}
	
	public void getConfig(Element root) {
		resourceID = root.getAttributeValue("ResourceID");
		viewerOptionID = root.getAttributeValue("ViewerOptionID");
		getConfigChild(root);
	}
	
	public void setConfig(Element root) {
		Element child = new Element(getElementName());
		root.addContent(child);
		child.addAttribute("ResourceID", resourceID);
		child.addAttribute("ViewerOptionID", viewerOptionID);
		setConfigChild(child);
	}
	
	public String getResourceID() {
		return resourceID;
	}
	
	public String getViewerOptionID() {
		return viewerOptionID;
	}
	
}
