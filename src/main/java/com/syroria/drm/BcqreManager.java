/*
 * Serves one request to build a barcode image as a BMP from a report file and send it back. init
 * copies paths and the server type from the Bcqre configuration element. requestProc finds the
 * input file, either a multipart upload or a path and name given in request headers, and calls one
 * of three barcode engines chosen by server type. It then records the BMP path, the error text and
 * the matrix size read from the profile XML. responseHader writes those values as headers and
 * opens the BMP, and responseData streams the BMP and deletes it, so these calls must come in that
 * order on one instance.
 */
package com.syroria.drm;

import com.bcqre.lib.EzIssuerJava;
import com.syroria.drm.manager.UserManager;
import com.syroria.drm.util.upload.JDFUpload;
import com.syroria.jdf.util.UnicodeFormatter;
import org.jdom.Document;
import org.jdom.Element;

import cqBean.EPSJava4;
import cqBean.EPSJava5;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BcqreManager extends UserManager {
	private String serverType			= "";
	private String uploadDirectory		= "";
	private String resultPath			= "";
	private String xmlFilePath			= "";
	private String copyProtectType		= "";

	/**
	 * Upload size limit passed to JDFUpload: 20 × 1024 × 1024 = 20,971,520 bytes.
	 */
	private final int TRN_PLAN_FILE_SIZE = 20*1024*1024;	// 단위 byte

	private String uploadFileName		= null;
	private String certFileName			= null;
	private String certFilePath			= null;
	private File inFile = null;

	private String strDocNumber			= null;
	private String strDocName			= null;
	private String strPageNames			= null;
	
	/**
	 * Matrix size from the profile XML; it stays 0 unless loadBarcodeInfo finds a matching page,
	 * and it is sent in the response headers.
	 */
	private int width					= 0;
	private int minheight				= 0;
	private int maxheight				= 0;
	
	/**
	 * requestProc stops when this is non-empty after the profile load, and responseHader sends it
	 * in the error header.
	 */
	private String errMessage = "";
	
	/**
	 * Appends the current time in milliseconds, e.g. "D01" becomes "D01_" followed by the
	 * millisecond count.
	 */
	private String makeDocNumber(String docNo) {
		String docNumber = "";
		long temp = System.currentTimeMillis();
		docNumber = docNo +"_"+ temp;
		return docNumber;
	}
	

	/* item init */
	public void init() {
		// The cast requires the configuration to hold a BcqreElement registered under the name
		// Bcqre.
		BcqreElement env = (BcqreElement) config.getUserElement("Bcqre");
		serverType			= env.getServerType();
		uploadDirectory		= env.getUploadDirectory();
		resultPath			= env.getResultPath();
		xmlFilePath			= env.getXmlFilePath();
		copyProtectType		= env.getCopyProtectType();
	}

	/* item load */
	private void loadEzIssuer() {
		try {
			// Only TYPE1 loads its profile here; TYPE2 and TYPE3 load theirs through their own
			// engine objects inside requestProc. A result containing FAIL marks the manager
			// uninitialised and keeps the message as the error.
			if (serverType.equals("TYPE1")) {
				errMessage = EzIssuerJava.LoadProfile1(xmlFilePath);
				if (errMessage.indexOf("FAIL") != -1) {
					config.setManagerInit(false);
					return;
				}
				else {
					config.setManagerInit(true);		
					errMessage = "";
				}
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
			errMessage = e.toString();
		}
	}	

	/* 요청을 처리 */
	public void requestProc(HttpServletRequest request){
		/* 서버 설정 로드 여부 */
		if (config == null) {
			errMessage = "서버 설정이 로드되지 않았습니다.";
			return;
		}
		/* 프로파일 로드 */
		loadEzIssuer();
		if (errMessage != null && !errMessage.equals("")) {
			return;
		}
		errMessage = "";
		
        /* request header에서 데이타를 읽어들임 */	
		String urfFilePath  = UnicodeFormatter.loadConvert(request.getHeader("UrfFilePath"));
		String urfFileName  = UnicodeFormatter.loadConvert(request.getHeader("UrfFileName" ));
		String issueNumber	= UnicodeFormatter.loadConvert(request.getHeader("issueNumber"));
		strDocNumber		= UnicodeFormatter.loadConvert(request.getHeader("DocNumber"));
		strDocName			= UnicodeFormatter.loadConvert(request.getHeader("DocName"));
		strPageNames		= UnicodeFormatter.loadConvert(request.getHeader("PageNames"));
		
		// A non-empty issueNumber header takes precedence over DocNumber, and the chosen value
		// also names the output BMP.
		strDocNumber = (issueNumber != null && !issueNumber.equals("")) ? issueNumber : strDocNumber;
		
		/* 지역 변수 */
		String fileName = null;
		JDFUpload inst = null;

		String orgUploadDirectory = uploadDirectory;
		try{
    		// With neither header present the request is treated as multipart; the loop keeps the
    		// last file name, so with several uploads only the final one is used.
    		if ( (urfFilePath == null) && (urfFileName == null) )
    		{
		    	/* MultipartHttpServletRequest에 대해서 JDFUpload 생성 */
		    	inst = new JDFUpload(request, uploadDirectory, TRN_PLAN_FILE_SIZE);
				inst.getRequest();
				Enumeration uploadNamesEnum = inst.getFileNames(); // HTML의 fileUpload 태그명들

				while (uploadNamesEnum.hasMoreElements()){
						uploadFileName = (String)uploadNamesEnum.nextElement();

						/* 업로드된 파일 핸들에 따른 서버의 실제파일명을 구함 */
						fileName = inst.getFilesystemName(uploadFileName);
				}
			}
			else
			{
				// uploadDirectory is overwritten here and restored near the end; the check
				// compares canonical paths, so a header path containing .. must still resolve
				// inside the configured directory.
				if (urfFilePath != null && !urfFilePath.equals("")) uploadDirectory = urfFilePath;
				fileName = urfFileName;
				if (!isInsideDirectory(new File(orgUploadDirectory + "/"), new File(uploadDirectory + "/" + fileName))) {
					throw new Exception("Invalid UrfFilePath : " + uploadDirectory + "/" + fileName);
				}
			}
			
			String strResult = "";
			String tmpBmpFileName = strDocNumber + ".bmp";
			
			final String DELI = "$";
			
			/*---------------------------------------
	            BMP ToBeSigneds 설정
	        ---------------------------------------*/ 
			String strToBeSigneds = "";

			if (uploadDirectory.charAt(uploadDirectory.length() - 1) == '/') {
				uploadDirectory = uploadDirectory.substring(0, uploadDirectory.length() - 1);
			}
			
			// Example: uploadDirectory "/data/up/" loses its trailing slash, so file a.urf gives
			// "URF%/data/up/a.urf$".
			strToBeSigneds = "URF" + "%" + uploadDirectory + "/" + fileName + DELI;	
			
			/*---------------------------------------
	            BMP ResultPath 설정
	        ---------------------------------------*/
	       
			String strResultPaths = "";
			
			if (resultPath.charAt(resultPath.length() - 1) == '/') {
				resultPath = resultPath.substring(0, resultPath.length() - 1);
			}
			
			// DocNumber becomes the BMP file name, so this rejects values whose resolved path
			// leaves resultPath.
			if (!isInsideDirectory(new File(resultPath + "/"), new File(resultPath + "/" + tmpBmpFileName))) {
				throw new Exception("Invalid DocNumber : " + strDocNumber);
			}
			
			strResultPaths  = resultPath + "/" + tmpBmpFileName + DELI;
			
			/*----------------------------------------------------------
			 * bmp 생성
			 ----------------------------------------------------------*/
			if (serverType.equals("TYPE1")) {
				// TYPE1 uses the profile loaded by loadEzIssuer at the start of the request.
				strResult = EzIssuerJava.CreateMatrix1(
													strDocNumber,		// 문서번호
													strDocName,			// 문서명
													strPageNames,		// 페이지명($로 구분)
													strToBeSigneds,		// 데이터 (URF)
													strResultPaths);	// 결과 BMP path
				
			} else if (serverType.equals("TYPE2")) {
				// TYPE2 and TYPE3 follow the same steps: load the profile and return early with
				// its FAIL message, then build the matrix, and on a FAIL result free the profile
				// and close the engine socket.
				EPSJava4 javaHelper4  = new EPSJava4();
				
				String epsRes = "";
				
				epsRes = javaHelper4.CQILoadProfile(xmlFilePath);
				if (epsRes.indexOf("FAIL") != -1) {
					System.out.println("ERROR CQILoadProfile : "+ epsRes + "<br>");
					errMessage = epsRes;
					if (javaHelper4.m_socket != null) {
						javaHelper4.endSockClose();
					}
					return ;
				}
				
				strResult = javaHelper4.CQICreateMatrix(
					strDocNumber,		// 문서번호
					strDocName,			// 문서명
					strPageNames,		// 페이지명($로 구분)
					strToBeSigneds,		// 데이터 (URF)
					strResultPaths);	// 결과 BMP path
				
				if (strResult.indexOf("FAIL") != -1) {
					javaHelper4.CQIFreeProfile();
					if (javaHelper4.m_socket != null) {
						javaHelper4.endSockClose();
					}
				}
			} else if (serverType.equals("TYPE3")) {
				EPSJava5 javaHelper5  = new EPSJava5();
				
				String epsRes = "";
				
				epsRes = javaHelper5.CQILoadProfile(xmlFilePath);
				if (epsRes.indexOf("FAIL") != -1) {
					System.out.println("ERROR CQILoadProfile : "+ epsRes + "<br>");
					errMessage = epsRes;
					if (javaHelper5.m_socket != null) {
						javaHelper5.endSockClose();
					}
					return ;
				}
				
				strResult = javaHelper5.CQICreateMatrix(
					strDocNumber,		// 문서번호
					strDocName,			// 문서명
					strPageNames,		// 페이지명($로 구분)
					strToBeSigneds,		// 데이터 (URF)
					strResultPaths);	// 결과 BMP path
				
				if (strResult.indexOf("FAIL") != -1) {
					javaHelper5.CQIFreeProfile();
					if (javaHelper5.m_socket != null) {
						javaHelper5.endSockClose();
					}
				}
			} 
			
			// Any result without FAIL counts as success, including the empty string left when
			// serverType matches none of the three types.
			if (strResult.indexOf("FAIL") == -1)
			{
				certFilePath = resultPath + "/" + tmpBmpFileName;
				certFileName = tmpBmpFileName;
			}
			else
			{
				/* 예외처리 */
				errMessage = strResult;
				
		        System.out.println("[UbiReport] CreateMatrix1  : " + strResult);
		        System.out.println("[UbiReport] strDocNumber   : " + strDocNumber);
		        System.out.println("[UbiReport] strDocName     : " + strDocName);
		        System.out.println("[UbiReport] strPageNames   : " + strPageNames);
		        System.out.println("[UbiReport] strToBeSigneds : " + strToBeSigneds);
		        System.out.println("[UbiReport] strResultPaths : " + strResultPaths);
			}
            
			/*---------------------------------------
	            BarCode 정보를 읽어 옵니다.
	        ---------------------------------------*/  
	        loadBarcodeInfo(xmlFilePath);
			
			/* 업로드 화일 삭제 또는 디렉토리 복원 */
			try
			{
				File tmpFile = new File(uploadDirectory + "/" + fileName);
				// Only a multipart upload is deleted; a header-named file stays in place, and only
				// the directory field is reset.
				if ( (urfFilePath == null) && (urfFileName == null) )
				{
					tmpFile.delete();
				}
				else
				{	/* 원래 디렉토리로 복원 */
					uploadDirectory = orgUploadDirectory;
				}
			}
			catch (Exception e) {
				errMessage = e.getMessage();
			}

		} catch(Exception e) {
			// Any failure, including a rejected path, is reported only through errMessage;
			// certFilePath is then not set by this request, and responseHader throws if it is
			// unset.
			errMessage = e.getMessage();
			 e.printStackTrace();
		}	
	}


	private boolean isInsideDirectory(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		// The separator is appended so that a base of /data/up does not also match /data/upload/x.
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return target.getCanonicalPath().startsWith(basePath);
	}


	/* Response Data */
	public void responseData(BufferedWriter outRes) throws Exception {
	}

	/* Response Header */
	public void responseHader(HttpServletResponse res) throws Exception{
		res.setHeader("filename"	, certFileName);
		res.setHeader("width"	, Integer.toString(width));
		res.setHeader("minheight"	, Integer.toString(minheight));
		res.setHeader("maxheight"	, Integer.toString(maxheight));

		res.setHeader("error", UnicodeFormatter.saveConvert(errMessage, true));
		// The headers are set before this check, so the error header is already written when no
		// BMP exists.
		if (certFilePath == null || certFilePath.equals("")){
			throw new Exception("인증파일 생성 오류!!");
		}
		inFile = new File(certFilePath);
		// inFile set here is what responseData reads, so this method must run first; the content
		// length comes from the BMP before streaming.
		res.setContentLength((int)inFile.length());
	}

	/* Response Data */
	public void responseData(ServletOutputStream outRes) throws Exception {
		FileInputStream inStream = null;
		byte[] buff = new byte[BUFFER_SIZE];
		
		try {
			String error = "";
			if(!inFile.exists()) {
				error =  "ER9001#" + certFilePath + " File not Found";
			}
			// A missing file makes the FileInputStream constructor throw, and that exception is
			// rethrown wrapped with an ER9002 message.
			inStream = new FileInputStream(inFile);
			int len = 0;
            while( (len = inStream.read(buff, 0, buff.length)) != -1 ) {
            	outRes.write(buff, 0, len);
            }
		} catch (Exception e) {
			e.printStackTrace();
			String error = "ER9002#Cert File Create Error\n" + e.getMessage();
			throw new Exception(error, e);
		}finally {
			// The BMP is deleted after sending, so it can be served once; it is deleted only when
			// the stream was opened.
			if(inStream != null) {
				try { inStream.close(); inFile.delete(); } catch (Exception e) {}
			}
		}
	}


	/*---------------------------------------
		BarCode 정보를 읽는 method 
	---------------------------------------*/  
	public void loadBarcodeInfo(String xmlFilePath) {

		Document doc = null;
		try {
			// A profile that cannot be read leaves the matrix size unchanged.
			doc = makeDocument(xmlFilePath);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		Element cNode = null;
		String szValue = null;
		// Both names are needed; the first $-separated page name is used, e.g. PageNames "P1$P2"
		// selects page P1.
		if (strPageNames == null || strDocName == null) return;
		StringTokenizer st = new StringTokenizer(strPageNames, "$");
		if (!st.hasMoreTokens()) return;

		String szFirstPage = st.nextToken();
		
		if(doc != null){	
			Element envs = doc.getRootElement();
			if(envs.hasChildren()) {
				List docNodes = envs.getChildren("Doc");
				for(int i = 0; i < docNodes.size(); i++) {
					Element docNode = (Element) docNodes.get(i);
					
					szValue = docNode.getAttributeValue("name");
					if ( strDocName.equals(szValue) ) {						

						List pageNodes = docNode.getChildren("Page");
						
						if ( pageNodes.size() > 0 ) {
							for(int j = 0; j < pageNodes.size(); j++) {
								Element pageNode = (Element) pageNodes.get(j);
								
								// The break ends only the page loop, so the Doc loop goes on, and
								// a later Doc with the same name can overwrite the size.
								if (pageNode.getAttributeValue("name").equals(szFirstPage)) {
									cNode = pageNode.getChild("MatrixSize");
	
									if(cNode != null) {
										// Integer.parseInt throws NumberFormatException for
										// missing or non-numeric attributes; the exception leaves
										// this method, and requestProc's outer catch records it in
										// errMessage.
										width		= Integer.parseInt(cNode.getAttributeValue("width"));
										minheight	= Integer.parseInt(cNode.getAttributeValue("minheight"));
										maxheight	= Integer.parseInt(cNode.getAttributeValue("maxheight"));
										break;
									}					
								}
								
							}
						}
					}
				}				 
			}
		}
		return;
	}

	
}
