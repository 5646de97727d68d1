/*
 * Loads report.xml into a table of Report entries keyed by ID, plus one DefaultOptions entry that
 * supplies fallback resource and viewer-option IDs. Each Load empties the table first, then
 * rebuilds it from the file's top-level elements.
 */
package com.syroria.drm.repository;

import org.jdom.Document;
import org.jdom.Element;

import java.util.Hashtable;
import java.util.List;

public class ReportConfig extends UbiConfigObject{
	public DefaultOptionElement defaltOption;
	public Hashtable reportInfos = new Hashtable();

	private void removeInfos() {
		if (reportInfos != null && reportInfos.size() > 0) {
			reportInfos.clear();
		}
    }
	
	 public void Write() {
	    	
	 }
	 
	 public void Load(String configFilePath){
		removeInfos();
	    Document doc = null;
	    try {
			doc = makeDocument(configFilePath);
		} catch (Exception e) {
			// A parse failure leaves the table empty because it was cleared above, while
			// defaltOption keeps whatever an earlier Load set.
			System.out.println("[UbiReport] Config생성 오류 (report.xml) : " + e.getMessage() + "\n[filepath] : " + configFilePath);
			return ;
		}
	    
	    Element rootElement = null;

	    if( doc != null ){
	    	rootElement = doc.getRootElement();
	    	if(rootElement.hasChildren()){
	    		List elements = rootElement.getChildren();
	    		for (int i = 0 ; i < elements.size();i++) {
	    			Element element = (Element) elements.get(i);
	    			String value = element.getName();
	    			UbiConfigElement instance = UbiConfigElement.createInstance(value);
	    			instance.getConfig(element);
	    			// Other top-level element types are parsed but not kept. A later Report with
	    			// the same ID replaces the earlier one, and a Report without an ID makes
	    			// Hashtable.put throw NullPointerException.
	    			if(value.equals("DefaultOptions")){ // 기본 값 예외 처리
	    				defaltOption = (DefaultOptionElement) instance;
	    			}else if( value.equals("Report")){
	    				reportInfos.put(instance.getID(), instance);
	    			}
	    		}
	    	}
	    }
	}
	 
	 public ReportElement getReportElement(String reportId) {
		 // Hashtable.get throws on a null key, hence the early return.
		 if (reportId == null) return null;
		 return (ReportElement) reportInfos.get(reportId);
	}

	public String getDefualtResourceID() {
		 if (defaltOption != null) return defaltOption.getResourceID();
		 else return null;
	}

	public String getDefualtViewerOptionID() {
		if (defaltOption != null) return defaltOption.getViewerOptionID();
		else return null;
	}
}
