/*
 * Reads and writes the Environment element's OS charset, base charset, load type and license file
 * path. The element has no ID attribute, so getID stays null.
 */
package com.syroria.drm.repository;

import org.jdom.Element;

public class EnvironmentElement extends UbiConfigElement {
    private String osCharset;
    private String baseCharset;
    private String loadType;
    private String licenseFile;

    public static UbiConfigElement createInstance(String name) {
        return new EnvironmentElement();
    }

    public String getElementName() {
        return "Environment";
    }

    public void getConfig(Element root) {
        osCharset = root.getAttributeValue("OsCharset");
        baseCharset = root.getAttributeValue("BaseCharset");
        loadType = root.getAttributeValue("LoadType");
        // An attribute missing from the element leaves the matching field null.
        licenseFile = root.getAttributeValue("LicenseFile");

        getConfigChild(root);
    }

    public void setConfig(Element root) {
        Element child = new Element(getElementName());
        root.addContent(child);

        child.addAttribute("OsCharset", osCharset);
        child.addAttribute("BaseCharset", baseCharset);
        child.addAttribute("LoadType", loadType);
        child.addAttribute("LicenseFile", licenseFile);

        setConfigChild(child);
    }
    
    public String getOsCharset() {return osCharset;}
    public String getBaseCharset() {return baseCharset;}
    public String getLoadType() {return loadType;}
    /**
     * Returns the LicenseFile attribute as read, with no path resolution.
     */
    public String getLicenseFilePath() {return licenseFile;}
    
}
