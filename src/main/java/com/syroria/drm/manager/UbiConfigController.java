/*
 * Holds two parsed configuration trees for one directory: server settings from ubiserver.xml and
 * report definitions from report.xml. It answers lookups against them. The constructor only builds
 * the two file paths, so makeRepository must run before any other method here, because every
 * lookup reads serverConfig or reportConfig. getReportInfoString joins the protocol text of a
 * report, its resource and its viewer option with the server's user info, and reponseReportInfo
 * writes that text to a writer.
 */
package com.syroria.drm.manager;

import com.syroria.drm.global.RepositoryConstants;
import com.syroria.drm.repository.DirectConnectionElement;
import com.syroria.drm.repository.ReportConfig;
import com.syroria.drm.repository.ReportElement;
import com.syroria.drm.repository.ResourceElement;
import com.syroria.drm.repository.UbiServerConfig;
import com.syroria.drm.repository.UserElement;
import com.syroria.drm.repository.ViewerOptionElement;
import com.syroria.drm.util.StreamUtil;

import java.io.BufferedWriter;

public class UbiConfigController  implements RepositoryConstants {
	private boolean isManagerInit = false;
	private final String SLASH = "/";
	private final String UbiServerConfigFileName = "ubiserver.xml";
    private final String ReportConfigFileName = "report.xml";
    
	private UbiServerConfig serverConfig;
	private ReportConfig reportConfig;
	
    private String serverFilePath;
    private String reportFilePath;
	
	public UbiConfigController(String dirPath) {
		isManagerInit = false;
		// Example: dirPath "/conf" gives "/conf/ubiserver.xml" here and "/conf/report.xml" below,
		// while "/conf/" would give a doubled slash.
		this.serverFilePath = new StringBuffer().append(dirPath).append(SLASH).append(UbiServerConfigFileName).toString();
		this.reportFilePath = new StringBuffer().append(dirPath).append(SLASH).append(ReportConfigFileName).toString();
		System.out.println("UbiConfigController Init");
	}
	
    public String getBaseCharset() {return serverConfig.getEnvInfo().getBaseCharset();}
    public String getOsCharset() {return serverConfig.getEnvInfo().getOsCharset();}
    public String getLoadType() {return serverConfig.getEnvInfo().getLoadType();}
    public String getLicenseFilePath() {return serverConfig.getEnvInfo().getLicenseFilePath();}
    public DirectConnectionElement getDirectConnection(String dbId) {return serverConfig.getDirectConnectionElement(dbId);}
    
	//===================================================================================================
	// 공통
	//===================================================================================================
    public void makeRepository(){
		// Each call replaces both trees with fresh objects and rereads the files. reportConfig is
		// assigned before its Load runs, so it is non-null afterwards even if loading fails.
		serverConfig = new UbiServerConfig();
		serverConfig.Load(serverFilePath);

		try {
			reportConfig = new ReportConfig();
			reportConfig.Load(reportFilePath);
		} catch (Exception e) {}
    }
    
    public ReportElement getReportElement(String reportId) {
    	return reportConfig.getReportElement(reportId);
    }
    
    public UserElement getUserElement(String userId) {
    	return serverConfig.getUserElement(userId);
    }

    public ResourceElement getResourceElementFromId(String resId) {
        return serverConfig.getResourceElement(resId);
    }
    
    /**
     * The report's own ResourceID wins. If the report is null or the ID counts as missing under
     * isNull, the DefaultOptions ID is used, and if that is missing too the result is null.
     * Example: no ResourceID and default "RES1" looks up "RES1".
     */
    public ResourceElement getResourceElement(ReportElement reportInfo) {
    	ResourceElement resourceInfo = null;
    	String resId = null;
    	if( reportInfo != null ) resId = reportInfo.getResourceID();
    	if (isNull(resId)) resId = reportConfig.getDefualtResourceID();
    	if (!isNull(resId)) resourceInfo = serverConfig.getResourceElement(resId);
    	return resourceInfo;
    }
    
    /**
     * Same fallback as getResourceElement, but reportInfo must not be null here because it is read
     * without a check.
     */
    public ViewerOptionElement getViewerOptionElement(ReportElement reportInfo) {
    	ViewerOptionElement viewerOptionInfo = null;
    	String viewerOptionID = reportInfo.getViewerOptionID();
    	if (isNull(viewerOptionID)) viewerOptionID = reportConfig.getDefualtViewerOptionID();
    	if (!isNull(viewerOptionID)) viewerOptionInfo = serverConfig.getViewerOptionElement(viewerOptionID);
    	return viewerOptionInfo;
    }
    
    
    /**
     * Protocol
     * Config 데이터 생성
     */
    public String getReportInfoString(String reportId) {
        ViewerOptionElement viewerOptionInfo = null;
        ResourceElement resourceInfo = null;
        ReportElement reportInfo = null;
        reportInfo = reportConfig.getReportElement(reportId);
        StringBuffer sb = new StringBuffer();
        // An unknown ID adds no report part, and the defaults go to the lookups as they are,
        // without isNull filtering. Example: a known "R1" yields report, resource, viewer option,
        // then user info, and an unknown ID yields only the last three.
        if (isNull(reportId) || reportInfo == null) { // 잘못된 ID
            resourceInfo = serverConfig.getResourceElement(reportConfig.getDefualtResourceID());
            viewerOptionInfo = serverConfig.getViewerOptionElement(reportConfig.getDefualtViewerOptionID());
        } else { // 정상 적인 ID
            sb.append(reportInfo.getProtocolString());
            resourceInfo = getResourceElement(reportInfo);
            viewerOptionInfo = getViewerOptionElement(reportInfo);
        }

        if (resourceInfo != null) sb.append(resourceInfo.getProtocolString());
        if (viewerOptionInfo != null) sb.append(viewerOptionInfo.getProtocolString());

        sb.append(serverConfig.getUserInfoString());
        return sb.toString();
    }
    
    public void reponseReportInfo(BufferedWriter out, String reportId) throws Exception{
    	StreamUtil.write(out, getReportInfoString(reportId));
    }
    
    
    /**
     * The literal text "null" counts as absent, like null and the empty string.
     */
    private boolean isNull(String str) {
    	if (str == null || str.equals("") || str.equals("null")) return true;
    	else return false;
    }
    
    //===================================================================================================
    // Manager Config 관련
	//===================================================================================================
    public String getServerFilePath() {return serverFilePath;}
    /**
     * The flag is only stored and returned here; the constructor resets it to false.
     */
    public void setManagerInit(boolean flag) { this.isManagerInit = flag; }
    public boolean IsManagerInit() { return this.isManagerInit; }
    
    
}
