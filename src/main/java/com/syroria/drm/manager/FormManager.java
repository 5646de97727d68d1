/*
 * Loads a report's compressed layout file and the shared common-item XML, then writes both to the
 * response as one string. Paths come either from the resource's report directory or from the
 * caller, and responseData decodes them using the resource's Unicode flag. readReportFile and
 * readCommonFile read the files, and each returns an empty string on any failure. Each empty
 * result is reported through makeErrorMsg, which keeps only the first message, and that message
 * prefixes the output.
 */
package com.syroria.drm.manager;

import com.syroria.drm.repository.ReportElement;
import com.syroria.drm.repository.ResourceElement;
import com.syroria.drm.util.StreamUtil;
import com.syroria.jdf.util.Convert;
import com.syroria.jdf.util.StrUtil;
import com.syroria.jdf.util.UnicodeFormatter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.zip.InflaterInputStream;

/**
 * 리포트 사양 정보를 반환하는 FormManager 클래스
 *
 * 리포트 사양 파일(*.jrf)과 공통아이템 리소스 파일(commonitem.xml)을 읽어 반환하는 역활을 하는 클래스
 */
public class FormManager implements ManagerListener {

	private UbiConfigController config;			 // 설정정보를 관리하는 Configuration 클래스
	private String				jrfFilePath;	 // 리포트파일명
	private String commonFilePath; // 공통아이템 파일명
	private String				reportID;		 // 리포트ID

	/**
	 * Chunk size, in chars, for file reads.
	 */
	private final int BUFFER_SIZE = 8192;

	private ReportElement	 		report;		 // 리포트정보
	private ResourceElement 		resource;	 // 리소스정보

	/**
	 * Fetches resource before report is checked. With a report, the layout path is the directory
	 * plus the file name and the common path is fixed under property; doubled slashes are
	 * collapsed, so '/rep/' and 'a.jrf' give '/rep/a.jrf'.
	 */
	public FormManager(UbiConfigController config, String reportID) {
		this.config  = config;
		this.reportID = reportID;

		report	 	 = this.config.getReportElement(reportID);
		resource = this.config.getResourceElement(report);

		if (report != null) {
			jrfFilePath = resource.getJrfFileDir() + "/" + report.getFielName();
			commonFilePath = resource.getJrfFileDir() + "/property/commonitem.xml";
			jrfFilePath = Convert.replace(jrfFilePath, "//", "/");
			commonFilePath = Convert.replace(commonFilePath, "//", "/");
		}
	}

	/**
	 * Takes both paths directly; reportID and report stay unset, and resource is fetched with a
	 * null report.
	 */
	public FormManager(UbiConfigController config, String jrfFilePath, String commonFilePath) {
		this.config  = config;
		this.jrfFilePath = jrfFilePath;
		this.commonFilePath = commonFilePath;
		resource = this.config.getResourceElement(null);

	}


	/**
	 * 리포트 사양 파일 읽기
	 * @param targetFilePath
	 * @return 리포트 사양 파일, 읽기 실패 시 빈 문자열
	 */
	private String readReportFile(String targetFilePath) {

		BufferedReader br = null;
		String repo = "";
		int wLen = BUFFER_SIZE;
		String errorMsg = "";

	try {

			// JRF File 읽기 (압축 Stream 사용)
			File reportFile = new File(targetFilePath);

			// For a missing file the FileInputStream constructor throws, and the catch yields an
			// empty string.
			if(!reportFile.exists()) {
				errorMsg = errorMsg + "ER0201#" + targetFilePath + " File not Found";
			}
	    		// The file is zlib-deflated, so it is inflated while being read and decoded with
	    		// the platform default charset.
	    		br = new BufferedReader(new InputStreamReader(new InflaterInputStream(new FileInputStream(reportFile))));
				StringBuffer sbRepo = new StringBuffer();

				int rLen = 0;
				char[] buf = null;

				while((rLen = br.read((buf = new char[wLen]), 0, wLen)) != -1) {
					sbRepo.append(buf, 0, rLen);
				}
				// Because of the trim, a file holding only whitespace also counts as a read
				// failure in responseData.
				repo = sbRepo.toString().trim();
		} catch (Exception e) {
			repo = "";
		} finally	{
			if (br != null) {
				try {
					br.close();
					br = null;
				} catch (Exception e) {
					//do nothing
				}
			}
		}

		return (repo);
	}

	/**
	 * 공통아이템 리소스 파일 읽기
	 * @param targetFilePath
	 * @return 공통아이템 리소스 파일
	 */
	private String readCommonFile(String targetFilePath) {

		BufferedReader br = null;
		String repo= "";
		int wLen = BUFFER_SIZE;

		try {
			// Common Item XML 읽기

			if(!targetFilePath.equals("") && config.getLoadType().equalsIgnoreCase("nonCache")) {
				File commonFile = new File(targetFilePath);
	    		br = new BufferedReader(new InputStreamReader(new FileInputStream(commonFile)));
				StringBuffer sbRepo = new StringBuffer();

				int rLen = 0;
				char[] buf = null;
				while((rLen = br.read((buf = new char[wLen]), 0, wLen)) != -1) {
					sbRepo.append(buf, 0, rLen);
				}
				br.close();
				repo = sbRepo.toString().trim();
			}

		} catch (Exception e) {
			repo = "";
		} finally {
			if (br != null) {
				try {
					br.close();
					br = null;
				} catch (Exception e) {
					// do nothing
				}
			}
		}

		return (repo);
	}

	/**
	 * 리포트 사양 정보 응답
	 * @param bw 응답을 위한 BufferedWriter
	 * @exception Exception
	 */
	public  void  responseData(BufferedWriter bw) throws Exception {

		String errorMsg = "";

		// Before the files are read, the paths are decoded in place, either from escaped Unicode
		// or from the base charset to the OS charset.
		if (resource.getIsUnicode()) {
			jrfFilePath = UnicodeFormatter.loadConvert(jrfFilePath);
			commonFilePath = UnicodeFormatter.loadConvert(commonFilePath);

		} else {
			jrfFilePath = StrUtil.convertCharSet(jrfFilePath, config.getBaseCharset(), config.getOsCharset());
			commonFilePath = StrUtil.convertCharSet(commonFilePath, config.getBaseCharset(), config.getOsCharset());
		}

		String repo = readReportFile(jrfFilePath);
		String temp = readCommonFile(commonFilePath);

		// Empty results stand for failed reads; when both fail, only ER0202 is kept.
		if (repo.equals("")) {
			errorMsg = this.makeErrorMsg(errorMsg, "ER0202#" + jrfFilePath + " File read error");
		}

		if (temp.equals("")) {
			errorMsg = this.makeErrorMsg(errorMsg, "ER0302#" + commonFilePath + " File read error");
		}

		if (!errorMsg.equals("")) {
			System.out.println("UbiGateway : " + errorMsg); // error 로그 출력위함
		}

		// The output is the error text, '#', the layout text, the marker ***delimiter***, then the
		// common items; with no errors it begins with '#'.
		String result = errorMsg + "#" + repo + "***delimiter***" + temp;
    	StreamUtil.write(bw, result);
	}

	/**
	 * Keeps the first non-empty message and ignores any later ones.
	 */
	private String makeErrorMsg(String errorMsg, String newMsg) {

		if (errorMsg.equals("")) {
			errorMsg = newMsg;
		}

		return(errorMsg);
	}
}
