/*
 * Holds one viewer option set from the server configuration and moves it between three forms: an
 * XML element read by getConfig, an XML element written by setConfig, and a protocol string built
 * by getProtocolString. All three walk the same seventeen option attributes in the same order and
 * then pass to inherited helpers for child content. The ID is read from and written to XML but is
 * left out of the protocol string.
 */
package com.syroria.drm.repository;

import org.jdom.Element;

public class ViewerOptionElement extends UbiConfigElement {

    /**
     * Has no default, so it stays null until getConfig runs, as initPage does.
     */
    public String execType;
    /**
     * These defaults hold only for an instance never passed to getConfig: getConfig assigns every
     * field straight from getAttributeValue, which in JDOM returns null for a missing attribute,
     * so an absent attribute clears the default instead of keeping it.
     */
    public String scale = "100";
    public String progress = "true";
    public String toolbar = "true";
    public String margin = "true";
    public String popupmenu = "false";
    public String params = "true";
    public String imageCache = "false";
    public String fontElement = "";
    public String invisibleToolbar = "";
    public String copyfonts = "";
    public String background = "";
    public String backgroundtoolbar = "";
    public String exportDS = "";
    public String exportFileName = "";
    public String invisibleexporttypes = "";
    public String initPage;


    public ViewerOptionElement() {

    }

    /**
     * The element name is ignored; every call gives a fresh, unconfigured instance that carries
     * the defaults above.
     */
    public static UbiConfigElement createInstance(String elementName) {
        return new ViewerOptionElement();
    }

    /**
     * Used by setConfig as the tag of the element it writes, and matches the name that
     * UbiServerConfig routes into its viewer option table.
     */
    public String getElementName() {
        return "ViewerOption";
    }

    public void getConfig(Element pElement) {
        // UbiServerConfig uses this value as the key under which it files the element.
        this.id = pElement.getAttributeValue("ID");
        this.execType = pElement.getAttributeValue("ExecType");
        this.scale = pElement.getAttributeValue("Scale");
        this.progress = pElement.getAttributeValue("ProgressBar");
        this.toolbar = pElement.getAttributeValue("Toolbar");
        this.margin = pElement.getAttributeValue("Margin");
        this.popupmenu = pElement.getAttributeValue("PopupMenu");
        this.params = pElement.getAttributeValue("Params");
        this.imageCache = pElement.getAttributeValue("ImageCache");
        this.fontElement = pElement.getAttributeValue("FontElement");
        this.invisibleToolbar = pElement.getAttributeValue("InvisibleToolbar");
        this.copyfonts = pElement.getAttributeValue("CopyFonts");
        this.background = pElement.getAttributeValue("Background");
        this.backgroundtoolbar = pElement.getAttributeValue("BackgroundToolbar");
        this.exportDS = pElement.getAttributeValue("ExportDS");
        // Some XML spellings differ in case from their fields, such as ExportFilename for
        // exportFileName and InvisibleExporttypes for invisibleexporttypes; setConfig writes the
        // same spellings, so a read followed by a write keeps them.
        this.exportFileName = pElement.getAttributeValue("ExportFilename");
        this.invisibleexporttypes = pElement.getAttributeValue("InvisibleExporttypes");
        this.initPage = pElement.getAttributeValue("InitPage");

        // The inherited getConfigChild reads child content only after all attributes have been
        // taken.
        getConfigChild(pElement);
    }

    public void setConfig(Element pElement) {
        // The new element is attached to the given parent before its attributes are set; the
        // method changes the parent in place and returns nothing.
        Element selfElement = new Element(getElementName());
        pElement.addContent(selfElement);

        selfElement.addAttribute("ID", this.id);
        selfElement.addAttribute("ExecType", this.execType);
        selfElement.addAttribute("Scale", this.scale);
        selfElement.addAttribute("ProgressBar", this.progress);
        selfElement.addAttribute("Toolbar", this.toolbar);
        selfElement.addAttribute("Margin", this.margin);
        selfElement.addAttribute("PopupMenu", this.popupmenu);
        selfElement.addAttribute("Params", this.params);
        selfElement.addAttribute("ImageCache", this.imageCache);
        selfElement.addAttribute("FontElement", this.fontElement);
        selfElement.addAttribute("InvisibleToolbar", this.invisibleToolbar);
        selfElement.addAttribute("CopyFonts", this.copyfonts);
        selfElement.addAttribute("Background", this.background);
        selfElement.addAttribute("BackgroundToolbar", this.backgroundtoolbar);
        selfElement.addAttribute("ExportDS", this.exportDS);
        selfElement.addAttribute("ExportFilename", this.exportFileName);
        selfElement.addAttribute("InvisibleExporttypes", this.invisibleexporttypes);
        selfElement.addAttribute("InitPage", this.initPage);
        setConfigChild(selfElement);
    }

    /**
     * Each option goes through the inherited getProtocolAtrribute with its own key constant; the
     * ID is not included, and child attributes are appended last.
     */
    public String getProtocolString() {
        StringBuffer buf = new StringBuffer();
        buf.append(getProtocolAtrribute(EXECTYPE, this.execType));
        buf.append(getProtocolAtrribute(SCALE, this.scale));
        buf.append(getProtocolAtrribute(PROGRESS, this.progress));
        buf.append(getProtocolAtrribute(TOOLBAR, this.toolbar));
        buf.append(getProtocolAtrribute(MARGIN, this.margin));
        buf.append(getProtocolAtrribute(POPUPMENU, this.popupmenu));
        buf.append(getProtocolAtrribute(PARAMS, this.params));
        buf.append(getProtocolAtrribute(IMAGECACHE, this.imageCache));
        buf.append(getProtocolAtrribute(FONTELEMENT, this.fontElement));
        buf.append(getProtocolAtrribute(INVISIBLETOOLBAR, this.invisibleToolbar));
        buf.append(getProtocolAtrribute(COPYFONTS, this.copyfonts));
        buf.append(getProtocolAtrribute(BACKGROUND, this.background));
        buf.append(getProtocolAtrribute(BACKGROUNDTOOLBAR, this.backgroundtoolbar));
        buf.append(getProtocolAtrribute(EXPORTDS, this.exportDS));
        buf.append(getProtocolAtrribute(EXPORTFILENAME, this.exportFileName));
        buf.append(getProtocolAtrribute(INVISIBLEEXPORTTYPES, this.invisibleexporttypes));
        buf.append(getProtocolAtrribute(INITPAGE, this.initPage));
        buf.append(getChildProtocolAtrributes());
        return buf.toString();
    }

}
