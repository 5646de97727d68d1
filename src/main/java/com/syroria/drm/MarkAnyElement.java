/*
 * Holds the settings of one configuration element. getConfig reads them from XML attributes,
 * setConfig writes them back under a new child of the given root, and getProtocolString serialises
 * a subset into a protocol string. The numeric attributes PageType, ServerPort, n2DCellCount,
 * n2DCellRow and n2DCellUnit must be present and parseable, or getConfig throws.
 */
package com.syroria.drm;

import com.syroria.drm.repository.UbiConfigElement;
import com.syroria.drm.repository.UserElement;
import org.jdom.Element;

public class MarkAnyElement extends UserElement {

	private String uploadDirectory;
	private String dataFileName;
	private String dllName;
	private String serverIP;
	private int serverPort;
	private int cellCount;
	private int cellRow;
	private double cellUnit;
	private String targetFileDir;
	private String certFilePath;
	private String priKeyPath;
	private String priKeyPasswd;
	private String signCompany;
	private String configData;
	private String barcodePos;
	private String cdPos;
	private String printerOption;
	private String genBarcodeType;
	private int pageType;
	
	/**
	 * Ignores elementName and returns a new empty instance; fields stay null or zero until
	 * getConfig runs.
	 */
	public static UbiConfigElement createInstance(String elementName){
		return new MarkAnyElement();
	}

    /**
     * This fixed tag name is also the name of the element that setConfig creates.
     */
    public String getElementName() {
        return "MarkAny";
    }

    public void getConfig(Element configElement) {
    	// parseInt throws NumberFormatException on a missing (null) or non-numeric attribute, so
    	// numeric attributes are mandatory, while missing string attributes simply stay null.
    	pageType = Integer.parseInt(configElement.getAttributeValue("PageType"));
    	uploadDirectory = configElement.getAttributeValue("UploadDir");
    	dataFileName = configElement.getAttributeValue("DataFileName");
    	dllName = configElement.getAttributeValue("DllName");
    	serverIP = configElement.getAttributeValue("ServerIp");
    	serverPort = Integer.parseInt(configElement.getAttributeValue("ServerPort"));
    	cellCount = Integer.parseInt(configElement.getAttributeValue("n2DCellCount"));
    	cellRow = Integer.parseInt(configElement.getAttributeValue("n2DCellRow"));
    	targetFileDir = configElement.getAttributeValue("TargetFileDir");
    	certFilePath = configElement.getAttributeValue("CertFilePath");
    	priKeyPath = configElement.getAttributeValue("PriKeyPath");
    	priKeyPasswd = configElement.getAttributeValue("PriKeyPasswd");
    	signCompany = configElement.getAttributeValue("SignCompany");
    	configData = configElement.getAttributeValue("ConfigData");
    	barcodePos = configElement.getAttributeValue("BarcodePosition");
    	cdPos = configElement.getAttributeValue("CdPosition");
    	printerOption = configElement.getAttributeValue("PrinterOption");
    	genBarcodeType = configElement.getAttributeValue("GenBarcodeType");
    	// new Double likewise throws on a missing or malformed n2DCellUnit, which is parsed last,
    	// before the inherited child handling runs.
    	cellUnit = new Double(configElement.getAttributeValue("n2DCellUnit")).doubleValue();
        getConfigChild(configElement);
    }
    
    /**
     * Uses the same attribute names that getConfig reads, so the written element can be read back.
     * Numbers are written as text, e.g. cellUnit 0.5 becomes "0.5" and pageType 3 becomes "3".
     */
    public void setConfig(Element root) {
    	Element eleUser = new Element(getElementName());
		root.addContent(eleUser);
        eleUser.addAttribute("UploadDir",uploadDirectory);
        eleUser.addAttribute("DataFileName",dataFileName);
        eleUser.addAttribute("DllName",dllName);
    	eleUser.addAttribute("ServerIp",serverIP);
    	eleUser.addAttribute("ServerPort", Integer.toString(serverPort));
    	eleUser.addAttribute("n2DCellCount", Integer.toString(cellCount));
    	eleUser.addAttribute("n2DCellRow", Integer.toString(cellRow));
    	eleUser.addAttribute("TargetFileDir",targetFileDir);
    	eleUser.addAttribute("CertFilePath", certFilePath);
    	eleUser.addAttribute("PriKeyPath", priKeyPath);
    	eleUser.addAttribute("PriKeyPasswd", priKeyPasswd);
    	eleUser.addAttribute("SignCompany",	signCompany);
    	eleUser.addAttribute("ConfigData", configData);
    	eleUser.addAttribute("BarcodePosition", barcodePos);
    	eleUser.addAttribute("CdPosition",cdPos);
    	eleUser.addAttribute("PrinterOption", printerOption);
    	eleUser.addAttribute("GenBarcodeType",genBarcodeType);
    	eleUser.addAttribute("n2DCellUnit",Double.toString(cellUnit));
    	eleUser.addAttribute("PageType", Integer.toString(pageType));
        setConfigChild(eleUser);
    }
    
    public String getUploadDirectory() {
		return uploadDirectory;
	}

    public String getDataFileName() {
		return dataFileName;
	}
    
    public String getDllName() {
		return dllName;
	}
    
    public String getServerIP() {
    	return serverIP;
    }
    
    public int getServerPort() {
    	return serverPort;
    }
    
    public int get2DCellCount() {
    	return cellCount;
    }
    
    public int get2DCellRow() {
    	return cellRow;
    }
    
	public String getTargetFileDir() {
		return targetFileDir;
	}

	public String getCertFilePath() {
		return certFilePath;
	}
	
	public String getPriKeyPath() {
		return priKeyPath;
	}
	
	public String getPriKeyPasswd() {
		return priKeyPasswd;
	}
	
	public String getSignCompany() {
		return signCompany;
	}

	public String getConfigData() {
		return configData;
	}
	
	public String getBarcodePos() {
		return barcodePos;
	}
	
	public String getCdPos() {
		return cdPos;
	}
	
	public double get2DCellUnit() {
		return cellUnit;
	}
	
	public int getPageType() {
    	return pageType;
    }
	
	/**
	 * The number is the current millisecond time as decimal text, e.g. "5000" at time 5000, so two
	 * calls in the same millisecond return the same value.
	 */
	private String makeDocNumber(){
		String strDocNum = "";
		long currTime = System.currentTimeMillis();
		strDocNum = strDocNum+currTime;
		return strDocNum;
	}
    	    	
    /**
     * Only six fields plus the children's attributes go into the protocol string; server,
     * certificate, key and cell settings are left out. DOCNUMBER is regenerated on each call, so
     * two calls can give different strings.
     */
    public String getProtocolString() {
       StringBuffer protocolString = new StringBuffer();
       protocolString.append(getProtocolAtrribute(DATAFILENAME, dataFileName));
       protocolString.append(getProtocolAtrribute(DLLNAME, dllName));
       protocolString.append(getProtocolAtrribute(PRINTEROPTION, printerOption));
       protocolString.append(getProtocolAtrribute(GENBARCODETYPE, genBarcodeType));
       protocolString.append(getProtocolAtrribute(DOCNUMBER, makeDocNumber()));
       protocolString.append(getProtocolAtrribute(PAGETYPE, Integer.toString(pageType)));
       protocolString.append(getChildProtocolAtrributes());
       return protocolString.toString();
    }
}
