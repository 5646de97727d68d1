/*
 * Carries one DirectConnection element's settings: vendor, driver class, URL, character set and
 * login fields, keyed by its ID. getConfig reads them from attributes, and setConfig writes them
 * under the same attribute names to a new child of the given parent, so a loaded element written
 * back keeps its values. UbiConfigController hands it out by ID through getDirectConnection.
 */
package com.syroria.drm.repository;

import org.jdom.Element;

public class DirectConnectionElement extends UbiConfigElement {
    private String dbvendor;
    private String driver;
    private String dburl;
    private String userid;
    private String passsword;
    private String charset;

    public static UbiConfigElement createInstance(String name) {
        return new DirectConnectionElement();
    }

    public String getElementName() {
        return "DirectConnection";
    }

    public String getDbVendor() {
        return dbvendor;
    }

    public String getDriver() {
        return driver;
    }

    public String getDbUrl() {
        return dburl;
    }

    public String getUserId() {
        return userid;
    }

    public String getPassword() {
        return passsword;
    }

    public String getCharset() {
        return charset;
    }

    public void getConfig(Element root) {
        id = root.getAttributeValue("ID");
        dbvendor = root.getAttributeValue("DBVendor");
        driver = root.getAttributeValue("Driver");
        dburl = root.getAttributeValue("DBUrl");
        charset = root.getAttributeValue("Charset");
        userid = root.getAttributeValue("UserID");
        // getConfig and setConfig must use the identical attribute name "Passsword", or a written
        // file would not reload this value.
        passsword = root.getAttributeValue("Passsword");
        getConfigChild(root);
    }

    public void setConfig(Element root) {
        Element child = new Element(getElementName());
        root.addContent(child);
        child.addAttribute("ID", id);
        child.addAttribute("DBVendor", dbvendor);
        child.addAttribute("Driver", driver);
        child.addAttribute("DBUrl", dburl);
        child.addAttribute("Charset", charset);
        child.addAttribute("UserID", userid);
        child.addAttribute("Passsword", passsword);
        setConfigChild(child);
    }
}
