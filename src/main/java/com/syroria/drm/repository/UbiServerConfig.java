/*
 * Loads the server configuration XML into memory and answers lookups against it. Load discards
 * what an earlier load kept, parses the file through the inherited makeDocument, and hands each
 * root child to UbiConfigElement.createInstance and then to that element's getConfig. It files the
 * result into one of four tables or the single environment slot. The lookup methods read only
 * those tables, so they return null until a Load has succeeded.
 */
package com.syroria.drm.repository;

import org.jdom.Document;
import org.jdom.Element;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Holds the parsed server configuration. Elements are kept in separate tables by kind: resources,
 * viewer options and direct connections are keyed by their ID, and user elements are keyed by
 * element name.
 */
public class UbiServerConfig extends UbiConfigObject{
	private Hashtable userInfos = new Hashtable();
	private Hashtable resourceInfos = new Hashtable();
	private Hashtable viewerOptions = new Hashtable();
	private Hashtable directConnInfos = new Hashtable();

	/**
	 * Null until Load meets an Environment child; each Load resets it first, so a file without one
	 * leaves it null.
	 */
	private EnvironmentElement envInfo;
	public UbiServerConfig() {
	}

	public void Write(){

	}
	public EnvironmentElement getEnvInfo() {
		return this.envInfo;
	}


	private void removeInfos(){
		if(userInfos!=null && userInfos.size()>0) userInfos.clear();
		envInfo = null;
		if(resourceInfos!=null && resourceInfos.size()>0) resourceInfos.clear();
		if(viewerOptions!=null &&viewerOptions.size()>0) viewerOptions.clear();
		if(directConnInfos!=null && directConnInfos.size()>0) directConnInfos.clear();
	}
	public void Load(String filepath){
		removeInfos();
		Document doc = null;
		try{
			doc = makeDocument(filepath);
		}catch(Exception e){
			// After a parse failure every table stays empty, so each lookup returns null just as
			// it would for an empty file.
			System.out.println( "[UbiReport] Config생성 오류 (ubiserver.xml) : " + e.getMessage() + "\n[filepath] : " + filepath);
			return;
		}

		UbiConfigElement element = null;
		Element conf = null;
		Element child = null;
		List list = null;
		String elementNm = null;

		if (doc != null) {
			conf = doc.getRootElement();
			if (conf.hasChildren()) {
				list = conf.getChildren();
				for (int i = 0; i < list.size(); i++) {
					child = (Element) list.get(i);
					elementNm = child.getName();
					// Children whose names end in Messages are not turned into elements and,
					// because the final else-if excludes them too, are never stored.
					if (!elementNm.endsWith("Messages")){
						element = UbiConfigElement.createInstance(elementNm);
						// Names the factory does not recognise give null and are skipped without
						// any message.
						if(element==null) continue;
						element.getConfig(child);
					}

					if (elementNm.equals("Environment")){
						envInfo = (EnvironmentElement)element;
					} else
					if (elementNm.equals("DirectConnection")){
						// Hashtable rejects null keys, so each DirectConnection, Resource or
						// ViewerOption element needs an ID; a repeated ID replaces the earlier
						// entry.
						directConnInfos.put(element.getID(), element);
					} else
					if (elementNm.equals("Resource")){
						resourceInfos.put(element.getID(), element);
					} else
					if (elementNm.equals("ViewerOption")){
						viewerOptions.put(element.getID(), element);
					} else if (!elementNm.endsWith("Messages") && element instanceof UserElement){
						// Any other user element is stored under its element name, so a second element
						// with the same name replaces the first.
						userInfos.put(elementNm, element);
					}
				}
			}
		}
	}

	public ResourceElement getResourceElement(String id){
		Object obj;
		// A null id would throw from Hashtable.get, but only when the table is non-empty, because
		// this guard returns null first.
		if(resourceInfos==null || resourceInfos.size() < 1) return null;

		obj = resourceInfos.get(id);
		return (obj == null) ? null : ((ResourceElement)obj);
	}

	public ViewerOptionElement getViewerOptionElement(String id){
		Object obj;
		if(viewerOptions==null || viewerOptions.size() < 1) return null;

		obj = viewerOptions.get(id);
		return (obj == null) ? null : ((ViewerOptionElement)obj);
	}

	public DirectConnectionElement getDirectConnectionElement(String id){
		Object obj;
		if(directConnInfos==null || directConnInfos.size() < 1) return null;

		obj = directConnInfos.get(id);
		return (obj == null) ? null : ((DirectConnectionElement)obj);
	}

	public UserElement getUserElement(String id){
		Object obj;
		if(userInfos==null || userInfos.size() < 1) return null;

		obj = userInfos.get(id);
		return (obj == null) ? null : ((UserElement)obj);
	}

	public String getUserInfoString(){
		StringBuffer buf = new StringBuffer();
		Enumeration enumeration;
		UserElement userEl = null;
		// Returns null rather than an empty string when no user element was loaded; otherwise the
		// strings are joined in Hashtable enumeration order, not file order.
		if(userInfos==null || userInfos.size() < 1) return null;

		enumeration = userInfos.elements();
		while(enumeration.hasMoreElements()){
			userEl = (UserElement)enumeration.nextElement();
			buf.append(userEl.getProtocolString());
		}
		return buf.toString();
	}
}
