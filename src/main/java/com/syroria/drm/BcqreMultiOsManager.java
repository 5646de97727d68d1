/*
 * Produces a report export and matching image files for one request, then streams them back in a
 * binary framed response. requestProc first refreshes settings and loads the profile through
 * initManager. It then decodes the base64 request parameters, derives a unique document number,
 * makes one copy-protector image per driver name, writes a URF export through UbiViewer, and
 * passes the URF and per-page bmp paths to CreateMatrix1. The errMessage, urfFilePath,
 * resultFilePaths, copyProtectorPaths and totalpage fields carry results from requestProc to
 * responseData, so requestProc must run first. responseData sends either an error frame or the
 * files, deleting each file after it is sent.
 */
package com.syroria.drm;

import com.bcqre.lib.EzIssuerJava;
import com.syroria.drm.manager.UserManager;
import com.syroria.drm.repository.ResourceElement;
import com.syroria.drm.util.UbiNetworkUtil;
import com.syroria.jdf.util.StrUtil;
import com.syroria.report.preview.UbiViewer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

//진짜 다기종
public class BcqreMultiOsManager extends UserManager{
	
	/**
	 * initManager copies these settings from the configuration element on every request, so each
	 * request sees the current configuration.
	 */
	private String serverType = "";	
	private String resultPath = "";
	private String xmlFilePath = "";
	private String pmFilePath = "";
	private String pmFileName = "";
	private String copyProtectType = "";
	
	private final int TRN_PLAN_FILE_SIZE = 20*1024*1024;	//20M 가 최대
	
	private String strDocNumber = null;
    private String strDocName = null;
    private String strPageNames = null;
    
    /**
     * These per-request results are filled by requestProc and read, then deleted from disk, by
     * responseData.
     */
    private String[] resultFilePaths = null;
    private String urfFilePath = "";
    private int totalpage=0;
    private String[] copyProtectorPaths = null;
    
    /**
     * Empty means success; any non-empty value stops requestProc and makes responseData send only
     * an error frame.
     */
    private String errMessage = "";
	
	//거래 문서번호 생성
	public synchronized static String makeDocNumber(String strHeader){
		String strDocNum = "";
		if(docSeq==10000) docSeq=0;
		docSeq++;
		long currTime = System.currentTimeMillis();
		strDocNum = strHeader+"_"+currTime+"_"+docSeq;
		return strDocNum;
	}
	/**
	 * Read and advanced inside makeDocNumber under the class lock.
	 */
	public static int docSeq = 0;
	
	/**
	 * The configuration element must be a BcqreElement, or the cast throws ClassCastException.
	 * requestProc calls this before every request, so a failed profile load leaves errMessage set
	 * and the request stops.
	 */
	public void initManager() {
		BcqreElement bcqreEle = (BcqreElement)config.getUserElement("Bcqre");
		this.serverType = bcqreEle.getServerType();
		this.resultPath = bcqreEle.getResultPath();
		this.xmlFilePath = bcqreEle.getXmlFileServerPath();
		
		this.copyProtectType = bcqreEle.getCopyProtectType();
		this.pmFilePath = bcqreEle.getPmFilePath();
		this.pmFileName = bcqreEle.getPmFileName();
		
		loadEzIssuer();
	}
	
	/**
	 * With no XML path, it sets an error and returns without touching the manager-init flag. Only
	 * the TYPE1 server type loads a profile; any other type leaves errMessage as it was.
	 */
	private void loadEzIssuer() {
		if(xmlFilePath == null || xmlFilePath.equals("")){
			errMessage = "EzIssuerJava.LoadProfile\uc5d0 \ud544\uc694\ud55c \ud30c\uc77c\uba85\uc774 \uc815\ud574\uc9c0\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4.";
			return;
		}
		
		try{
			if(this.serverType.equals("TYPE1")){
				// The returned string doubles as status: any occurrence of FAIL keeps it as the
				// error and marks the configuration not initialised, otherwise the flag is set and
				// the message cleared.
				this.errMessage = EzIssuerJava.LoadProfile1(xmlFilePath);
				
				if(this.errMessage.indexOf("FAIL") != -1){
					System.out.println("EzIssuerJava.LoadProfile1: " + xmlFilePath);
					config.setManagerInit(false);
				}else{
					config.setManagerInit(true);
					this.errMessage = "";
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			this.errMessage = e.toString();
			return;
		}
		
	}
	
	public void requestProc(HttpServletRequest request) {
		
		if(config == null) {
			errMessage = "\uc11c\ubc84 \uc124\uc815\uc774 \ub85c\ub4dc\ub418\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4.";
			return;
		}
		
		initManager();
		
		// A profile error stops the request here, and errMessage keeps that text for responseData.
		if(errMessage != null && !errMessage.equals("")){
			return;
		}
		
		errMessage = "";
        
        // These text parameters arrive base64 encoded; each driverName value is decoded later in
        // the loop, while isMultiReport and multiCount are read as plain text.
        String docNum = StrUtil.base64Decript(request.getParameter("docNumber")); 
        String docName = StrUtil.base64Decript(request.getParameter("docName"));
        String pageNames = StrUtil.base64Decript(request.getParameter("pageNames"));
        
		 
		String[] driverNames = request.getParameterValues("driverName");
		
		String jrfNames = StrUtil.base64Decript(request.getParameter("jrfFileName"));
		String arg = StrUtil.base64Decript(request.getParameter("arg"));
		
		String multiReportStr = request.getParameter("isMultiReport");
		String countNumber  = request.getParameter("multiCount");
		
		boolean isMultiReport = false;
		int countNum = 0;
		
		try {
			// new Boolean yields true only for "true" in any case; a non-numeric multiCount makes
			// new Integer throw NumberFormatException, which the catch below records as the
			// request error.
			if(multiReportStr != null && !multiReportStr.equals(""))
				isMultiReport = new Boolean(multiReportStr).booleanValue();			
			if(countNumber != null && !countNumber.equals(""))
				countNum = new Integer(countNumber).intValue();
			
			String resId = StrUtil.base64Decript(request.getParameter("resId"));
			ResourceElement resourceInfo = config.getResourceElementFromId(resId);
            String jrfUrl = resourceInfo.getReportFormServlet();
            String fileUrl = resourceInfo.getResultServlet();
            String jrfFilePath = resourceInfo.getJrfFileDir();
            String dataSource = resourceInfo.getDefaultDataSource();
            
            boolean bDefCompress = resourceInfo.getIsDeflater();
            boolean bUnicode = resourceInfo.getIsUnicode();
            boolean bUTF8 = resourceInfo.getIsUTF8();
            

            // The client's docNumber becomes only the header of this unique number, and every
            // output file is named from the result.
            String docNumber = makeDocNumber(docNum);
            
            // Drops one trailing slash so paths join with exactly one '/', e.g. "/out/" becomes
            // "/out"; an empty resultPath makes charAt throw, caught below.
            if(resultPath.charAt(resultPath.length()-1)=='/'){
            	resultPath = resultPath.substring(0, resultPath.length()-1);
            }
            
            // The header comes from the request and could contain "../", so the canonical-path
            // check rejects any URF path that resolves outside resultPath.
            urfFilePath = resultPath+"/"+docNumber+".urf";
            if(!isInsideResultPath(urfFilePath)){
            	urfFilePath = "";
            	this.errMessage = "Invalid document number: "+docNum;
            	System.out.println("[UbiServer Error] "+this.errMessage);
            	return;
            }
            
            // One slot per driverName. An empty path with errMessage set aborts the request. An
            // empty path with no error (empty name, the tolerated error code, or another protect
            // type) stays in place and is sent as a zero-length entry.
            copyProtectorPaths = new String[driverNames.length];
            for(int i1=0; i1<driverNames.length; i1++){
            	String driverName = StrUtil.base64Decript(driverNames[i1]);
            	copyProtectorPaths[i1] = makeCopyProtectorFile(driverName, docNumber);
            	if(copyProtectorPaths[i1].equals("") && !errMessage.equals("")){
            		return;
            	}
            }
            
            long t0 = System.currentTimeMillis();
            
            int pageNo = 0; // multi페이지 표시하기 위한 page number 
            UbiViewer ubi =  new UbiViewer(false, false);
            ubi.fileURL = jrfFilePath + "images";
            ubi.servletURL1 = jrfUrl;
            ubi.servletURL2 = fileUrl;
            ubi.jrfFileDir = jrfFilePath;
            ubi.jrfFileName = jrfNames; 
            ubi.dataSource = dataSource;
            ubi.arg = arg;
            ubi.isDeflater = bDefCompress;  // deflater 
            ubi.isUnicode = bUnicode; // unicode server(AIX) 
            ubi.isUTF8 = bUTF8;
            
            ubi.isMultiReport = isMultiReport;
            ubi.multiCount = countNum;
            ubi.fontRevision = true;
            ubi.resource = "fixed";
            ubi.exectype = "TYPE6";
            
            // The export target is set before loadReport; on failure the viewer's last error
            // becomes the response error.
            ubi.setExportParams("URF", urfFilePath);
            if (ubi.loadReport() == false) {
                this.errMessage = ubi.getLastError();
				System.out.println("[Report Generate Error] "+this.errMessage);
				return;
            }
            
            totalpage = ubi.getTotalPage();

            long t1 = System.currentTimeMillis();
          	System.out.println("URF[" + urfFilePath + "] : " +(t1 - t0));
          	
          	String urfResult = "";
          	String bmpResults = "";
          	
          	// Names the URF file in the "URF%path$" form that is handed to CreateMatrix1.
          	String tciResults = "URF%"+urfFilePath+"$";
          	// Repeats the page-names string, minus one trailing '$', once per page and gives each
          	// page its own bmp path, e.g. totalpage 2, pageNames "A$", docNumber D gives "A$A$"
          	// and "R/D_0.bmp$R/D_1.bmp$".
          	if(totalpage>1){
          		resultFilePaths = new String[totalpage];
          		
          		String boPageNames = pageNames.trim();
          		if(boPageNames.length()>1 && boPageNames.substring(boPageNames.length()-1).equals("$")){
          			boPageNames = boPageNames.substring(0, boPageNames.length()-1);
          		}
          		pageNames = "";
          		for(int i1=0; i1<totalpage; i1++){
          			pageNames = pageNames + boPageNames+"$";
          			resultFilePaths[i1]=resultPath+"/"+docNumber+"_"+i1+".bmp";
          			bmpResults = bmpResults + resultFilePaths[i1]+"$";
          		}
          	}else{
          		resultFilePaths = new String[1];
          		resultFilePaths[0] = resultPath+"/"+docNumber+".bmp";
          		bmpResults = resultFilePaths[0]+"$";
          	}
            urfResult = EzIssuerJava.CreateMatrix1(docNum,docName,pageNames,tciResults,bmpResults);
            // Only a result that starts with FAIL counts as an error here, unlike the contains
            // test applied to LoadProfile1.
            if(urfResult.indexOf("FAIL")==0){
            	this.errMessage = urfResult;
				System.out.println("[UbiServer Error] CreateMatrix1 : "+this.errMessage);
				return;
            }
		} catch (Exception e) {
			// Falls back to toString when the exception has no message, so the exception class is
			// still reported.
			this.errMessage = (e.getMessage() == null) ? e.toString() : e.getMessage();
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Compares canonical paths, which resolve ".." and symbolic links, and appends a separator to
	 * the base so that "/out2/x" does not pass for base "/out".
	 */
	private boolean isInsideResultPath(String path) throws IOException {
		String base = new File(resultPath).getCanonicalPath();
		if(!base.endsWith(File.separator)){
			base = base + File.separator;
		}
		String target = new File(path).getCanonicalPath();
		return target.startsWith(base);
	}
	
	/**
	 * Returns the path of the single image kept for driver name readText, or "" when none is kept.
	 * It requests three files named from the document number with _cp_1, _cp_2 and _cp_bg
	 * suffixes. Protect type "1" keeps the first, "2" keeps the second, and the other two are
	 * deleted with failures ignored.
	 */
	private String makeCopyProtectorFile(String readText, String fileName){
		if(readText == null || readText.equals("")){
			return "";
		}
		
		String pmFullPath = pmFilePath+"/"+pmFileName;
		
		
		String tciResult1 = resultPath+"/"+fileName+"_cp_1.bmp";
		String tciResult2 = resultPath+"/"+fileName+"_cp_2.bmp";
		String bgResult = resultPath+"/"+fileName+"_cp_bg.bmp";
		
		String bmpResult = EzIssuerJava.CopyProtectorMakeFile(pmFullPath, readText, tciResult1, tciResult2, bgResult);
		// Failure text starts with FAIL, and the code is taken after the second '$' without the
		// last character, e.g. "FAIL$x$CODE$" yields "CODE".
		if(bmpResult.indexOf("FAIL")==0){
			
			int startPos = 0;
			int findCnt = 0;
			String errCode = "";
			
			// the error code follows the second '$'
			while(true){
				startPos = bmpResult.indexOf('$', startPos);
				if(startPos>=0){
					findCnt++;
					startPos++;
					
					if(findCnt==2){
						errCode = bmpResult.substring(startPos, bmpResult.length()-1);
						break;
					}
				}else{
					break;
				}
			}
			
			// This one code is tolerated: no error is recorded, so requestProc continues with an
			// empty entry for this driver.
			if(!errCode.equals("0X0B520000")){
				this.errMessage = bmpResult;
				System.out.println("[CopyProtectorMakeFile] "+bmpResult);
			}
			return "";
		}else{
			System.out.println("[SUCCESS]"+readText);
			
			if(copyProtectType.equals("1")){
				try{
					File file2 = new File(tciResult2);
					file2.delete();
					file2 = new File(bgResult);
					file2.delete();
				}catch(Exception e){
				}
				return tciResult1;
			}else if(copyProtectType.equals("2")){
				try{
					File file1 = new File(tciResult1);
					file1.delete();
					File file2 = new File(bgResult);
					file2.delete();
				}catch(Exception e){
				}
				return tciResult2;
			}else{
				return "";
			}
		}
	}
	
	/**
	 * Writes nothing; this manager's output goes through the ServletOutputStream overload.
	 */
	public void responseData(BufferedWriter out) throws Exception {
		
	}
	/**
	 * Sets no response headers.
	 */
	public void responseHader(HttpServletResponse response) throws Exception {
		
	}

	/**
	 * On error it writes byte 9, the UTF-8 byte length encoded by GetBytes, then the message.
	 * Otherwise it writes a 0 marker and the page count, then three sections: section 0 with the
	 * URF length and bytes, section 1 with a length and content per page bmp (0 when absent), and
	 * section 2 with the copy-protector count and each file the same way. Files are deleted after
	 * sending, so each requestProc supports one call.
	 */
	public void responseData(ServletOutputStream out) throws Exception {
		FileInputStream is = null;
		if(!errMessage.equals("")){
			try{
				out.write(9);
				byte[] errBytes = errMessage.getBytes("UTF-8");
				out.write(UbiNetworkUtil.GetBytes(errBytes.length));
				out.write(errBytes);
			}catch(Exception e1){
			}
			return;
		}
		
		try {
			out.write(0);
			out.write(UbiNetworkUtil.GetBytes(totalpage));

			
			out.write(0);
			File urfFile = new File(urfFilePath);
			// A missing URF writes no length at all, unlike sections 1 and 2, which write 0 for a
			// missing file.
			if(urfFile.exists()){
				out.write(UbiNetworkUtil.GetBytes((int)urfFile.length()));
				is = new FileInputStream(urfFile);
				int length = 0;
				byte[] buf = new byte[BUFFER_SIZE];
				while ((length = is.read(buf, 0, buf.length)) != -1)
				    out.write(buf, 0, length);
				is.close();
				urfFile.delete();
			}
			
			out.write(1);
			//resultFilePaths
			if(resultFilePaths!=null){
				File f1 = null;
				for(int i1=0; i1<resultFilePaths.length; i1++){
					f1 = new File(resultFilePaths[i1]);
					if(f1.exists()){
						out.write(UbiNetworkUtil.GetBytes((int)f1.length()));
						is = new FileInputStream(f1);
						int pos1 = 0;
						byte[] buf1 = new byte[BUFFER_SIZE];
						while ((pos1 = is.read(buf1, 0, buf1.length)) != -1)
						    out.write(buf1, 0, pos1);
						is.close();
						
					}else{
						out.write(UbiNetworkUtil.GetBytes(0));
					}
					f1.delete();
				}
			}
			
			out.write(2);
			out.write(UbiNetworkUtil.GetBytes(copyProtectorPaths.length));
			if(copyProtectorPaths!=null){
				File copyProtectFile = null;
				for(int j1=0; j1<copyProtectorPaths.length; j1++){
					copyProtectFile = new File(copyProtectorPaths[j1]);
					if(copyProtectFile.exists()){
						out.write(UbiNetworkUtil.GetBytes((int)copyProtectFile.length()));
						is = new FileInputStream(copyProtectFile);
						int pos1 = 0;
						byte[] buf1 = new byte[BUFFER_SIZE];
						while ((pos1 = is.read(buf1, 0, buf1.length)) != -1)
						    out.write(buf1, 0, pos1);
						is.close();
					}else{
						out.write(UbiNetworkUtil.GetBytes(0));
					}
					copyProtectFile.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The error is only recorded; nothing further is written to the stream.
			this.errMessage = "ER9002#2DBarcode File Create Error\n"+e.getMessage();
		}finally{
			// Closes the last input stream if a read or write threw before its own close.
			if(is!=null){
				try{
					is.close();
				}catch(Exception e){}
			}
		}
	} 
}
