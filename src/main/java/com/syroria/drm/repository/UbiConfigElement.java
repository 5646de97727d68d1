/*
 * Base of every configuration element. It owns the ID and child list shared by subclasses, maps
 * XML element names to element types, and walks children recursively. Each subclass's getConfig
 * calls getConfigChild, which creates and loads each child the same way, so one call on a
 * top-level element builds its whole subtree, and setConfigChild does the same when writing.
 * Protocol strings are built from \b-separated key/value pairs.
 */
package com.syroria.drm.repository;

import com.syroria.drm.global.ProtocolConstants;
import com.syroria.drm.global.RepositoryConstants;
import org.jdom.Element;

import java.util.List;
import java.util.Vector;

public class UbiConfigElement implements RepositoryConstants, ProtocolConstants {
	
	String id;
	/**
	 * Created on the first child, so it stays null for an element with no children, and every
	 * reader checks for null first.
	 */
	Vector childElements;

	public static UbiConfigElement createInstance(String name) {
        UbiConfigElement element = null;
        // Names are matched case-sensitively, any name not listed becomes a UserElement, and a
        // null name throws NullPointerException.
        if (name.equals("Environment"))
        	element = EnvironmentElement.createInstance(name);
        else if (name.equals("ViewerOption")) 
        	element = ViewerOptionElement.createInstance(name);
        else if (name.equals("DataSource")) 
        	element = DataSourceElement.createInstance(name);
        else if (name.equals("Resource"))
        	element = ResourceElement.createInstance(name);
        else if (name.equals("DirectConnection"))
        	element = DirectConnectionElement.createInstance(name);
        else if (name.equals("Report"))
        	element = ReportElement.createInstance(name);
        else if (name.equals("DefaultOptions"))
        	element = DefaultOptionElement.createInstance(name);
        else
        	element = UserElement.createInstance(name);
        
        return element;
    }

    public String getElementName() {
        // Subclasses must override this, since isExistsChildElement and ResourceElement call
        // equals on the result.
        return null;
    }

    public String getID() {
        return id;
    }
	
	public void getConfig(Element root) {}
	public void setConfig(Element root) {}

    public void getConfigChild(Element root) {
        List childs = root.getChildren();
        if (childs != null && childs.size() > 0) {
            for (int i = 0; i <  childs.size(); i++) {
                Element child = (Element) childs.get(i);
                UbiConfigElement element = createInstance(child.getName());
                if (element != null) {
                    if (childElements == null) childElements = new Vector();
                    element.getConfig(child);
                    childElements.add(element);
                }
            }
        }
    }

    public void setConfigChild(Element root) {
        if (childElements != null && childElements.size() > 0) {
            for (int i = 0; i < childElements.size(); i++) {
            	UbiConfigElement element = (UbiConfigElement) childElements.get(i);
                // Each child writes itself as a new element under root, so list order becomes
                // output order.
                element.setConfig(root);
            }
        }
    }
    
    public void addChild(UbiConfigElement element) {
        if (childElements == null) childElements = new Vector();
        childElements.addElement(element);
    }
	
    public String getProtocolString() { return null; }
    
	public String getProtocolAtrribute(String key, String value) {
		if(value == null || value.length() <1 ) return "";
		// Example: key "K" and value "v" give "\bK\bv", while a null or empty value gives "" and
		// the pair is left out.
		return new StringBuffer().append("\b").append(key).append("\b").append(value).toString();
	}
	
	public String getChildProtocolAtrributes() {
		StringBuffer sb = new StringBuffer();
        if (childElements != null && childElements.size() > 0) {
            for (int i = 0; i < childElements.size(); i++) {
            	UbiConfigElement child = (UbiConfigElement) childElements.get(i);
            	sb.append(child.getProtocolString());
            }
        }
        return sb.toString();
	}
	
	
	public boolean isExistsChildElement(String elementName) {
		if(childElements == null || childElements.size() < 1 || elementName == null || elementName.equals("")) return false;
		else {
			for (int i = 0; i < childElements.size(); i++) {
            	UbiConfigElement child = (UbiConfigElement) childElements.get(i);
            	if(child.getElementName().equals(elementName)) return true;
            }
			return false;
		}
	}
    
	
}
