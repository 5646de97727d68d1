/*
 * Maps one configuration element named Bcqre to eleven string fields and back. getConfig copies
 * the element's attributes into the fields and hands the element to getConfigChild for its
 * children. setConfig writes the same attributes onto a newly appended child element and passes
 * that child to setConfigChild. getProtocolString turns a subset of the fields into a protocol
 * string, and the getters return null until getConfig has run.
 */
package com.syroria.drm;

import com.syroria.drm.repository.UbiConfigElement;
import com.syroria.drm.repository.UserElement;
import org.jdom.Element;

public class BcqreElement extends UserElement {
	private String serverType;
	private String uploadDirectory;
	private String resultPath;
	private String xmlFilePath;
	private String xmlFileServerPath;
	private String versionFileURL;
	private String pmFilePath;
	private String pmFileName;
	private String printerOption;
	private String executeSP;
	private String copyProtectType;
	
	
	/**
	 * Factory for the configuration loader; the name argument is not used, and every call returns
	 * a fresh, empty instance.
	 */
	public static UbiConfigElement createInstance(String name) {
		return new BcqreElement();
	}

	/* 처리하는 XML Element 이름 */
	public String getElementName() {
		return "Bcqre";
	}

	/* XML Element를 멤버 변수에 설정 */
	public void getConfig(Element element) {
		// JDOM returns null for an absent attribute, so each missing attribute leaves its field
		// null rather than empty.
		serverType			= element.getAttributeValue("ServerType");
		uploadDirectory		= element.getAttributeValue("UploadDirectory");
		resultPath			= element.getAttributeValue("ResultPath");
		xmlFilePath			= element.getAttributeValue("XmlFilePath");
		xmlFileServerPath	= element.getAttributeValue("XmlFileServerPath");
		versionFileURL		= element.getAttributeValue("VersionFileURL");
		pmFilePath			= element.getAttributeValue("PmFilePath");
		pmFileName			= element.getAttributeValue("PmFileName");
		printerOption		= element.getAttributeValue("PrinterOption");
		executeSP			= element.getAttributeValue("ExecuteSP");
		copyProtectType		= element.getAttributeValue("CopyProtectType");
		this.getConfigChild(element);
	}

	/* 멤버 변수를 Element에 추가 */
	public void setConfig(Element element) {
		// The new element is appended to the given parent first and then filled, so each call adds
		// one Bcqre child, and child settings are written under that child rather than under the
		// parent.
		Element env = new Element(this.getElementName());
		element.addContent(env);
		env.addAttribute("ServerType"		, serverType);
		env.addAttribute("UploadDirectory"	, uploadDirectory);
		env.addAttribute("ResultPath"		, resultPath);
		env.addAttribute("XmlFilePath"		, xmlFilePath);
		env.addAttribute("XmlFileServerPath", xmlFileServerPath);
		env.addAttribute("VersionFileURL"	, versionFileURL);
		env.addAttribute("PmFilePath"		, pmFilePath);
		env.addAttribute("PmFileName"		, pmFileName);
		env.addAttribute("PrinterOption"	, printerOption);
		env.addAttribute("ExecuteSP"		, executeSP);
		env.addAttribute("CopyProtectType"	, copyProtectType);
		this.setConfigChild(env);
	}

	/* Server Type get method */
	public String getServerType() {
		return serverType;
	}

	/* 업로드 된 파일의 저장 디렉토리 get method */
	public String getUploadDirectory() {
		return uploadDirectory;
	}

	/* 생성된 인증서(bmp)의 저장 경로 get method */
	public String getResultPath() {
		return resultPath;
	}

	/* 공인인증서 환경설정 파일의 전체 경로 get method */
	public String getXmlFilePath() {
		return xmlFilePath;
	}

	/* 공인인증서 환경설정 파일의 서버 경로 get method */
	public String getXmlFileServerPath() {
		return xmlFileServerPath;
	}

	/* 공인인증서 환경설정 파일 version URL get method */
	public String getVersionFileURL() {
		return versionFileURL;
	}

	public String getPmFilePath() {
		return pmFilePath;
	}

	public String getPmFileName() {
		return pmFileName;
	}

	public String getPrinterOption() {
		return printerOption;
	}

	public String getExecuteSP() {
		return executeSP;
	}

	public String getCopyProtectType() {
		return copyProtectType;
	}
	

	/* protocol string build */
	public String getProtocolString() {
		// Only the version file URL, printer option, execute flag and copy-protect type go into
		// the protocol string, in this fixed order, followed by whatever the child settings add;
		// the path fields are not included.
		StringBuffer buff = new StringBuffer();
		buff.append(getProtocolAtrribute(VERSIONFILEURL, versionFileURL));
		buff.append(getProtocolAtrribute(PRINTEROPTION, printerOption));
		buff.append(getProtocolAtrribute(EXECUTESP, executeSP));
		buff.append(getProtocolAtrribute(COPYPROTECTTYPE, copyProtectType));
		buff.append(getChildProtocolAtrributes());
		return buff.toString();
	}
}
