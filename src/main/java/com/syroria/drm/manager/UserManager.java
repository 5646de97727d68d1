/*
 * Base class for DRM-specific managers. Its factory picks the subclass for a type name, hands it
 * the shared config controller and then calls init. Every hook here is empty, so a subclass
 * overrides only the steps it handles.
 */
package com.syroria.drm.manager;

import com.syroria.drm.BcqreManager;
import com.syroria.drm.BcqreMultiOsManager;
import com.syroria.drm.MarkAnyManager;
import com.syroria.drm.repository.UbiConfigObject;

import java.io.BufferedWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UserManager extends UbiConfigObject implements ManagerListener {
	protected final int BUFFER_SIZE = 8192;
    protected UbiConfigController config = null;
    
    /**
     * type is compared case-sensitively with "MARKANY", "BCQRE" and "BCQREMULTIOS". A null type
     * throws NullPointerException, any other type IllegalArgumentException.
     */
    public static UserManager createInstance(String type, UbiConfigController config) {
    	UserManager userManager = null;
    	
    	if (type.equals("MARKANY")) {
    		userManager = new MarkAnyManager();
    	} else if (type.equals("BCQRE")) {
    		userManager = new BcqreManager();
    	} else if (type.equals("BCQREMULTIOS")) {
    		userManager = new BcqreMultiOsManager();
    	}
    	
    	if (userManager == null) throw new IllegalArgumentException("Unknown DRM type : " + type);
    	// config is set before init runs, so a subclass's init can already read it.
    	userManager.config = config;
    	userManager.init();
    	return userManager;
    }
    
    /**
     * Default no-op hooks; the two responseData overloads let a subclass write either text or raw
     * bytes.
     */
    public void init() {}
	public void requestProc(HttpServletRequest request) {}
	public void responseHader(HttpServletResponse response) throws Exception {}
	public void responseData(BufferedWriter out) throws Exception {}
	public void responseData(ServletOutputStream out) throws Exception {}
}
