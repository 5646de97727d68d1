/*
 * Takes an uploaded document from a multipart request, optionally splits a multi-page file into
 * one file per page, and has MaFpsMake2DCode.iGen2DCodeEx turn each page's bytes into a signed 2D
 * barcode string. init fills messageInfos from the server file, and requestProc must run before
 * responseHader and responseData(ServletOutputStream), because it sets certFileName, pagecnt,
 * barcodeDatas, str2DDataLen and errMessage, which those two read. Failures are not thrown to the
 * caller: they are recorded in errMessage and reach the client through the "error" header.
 */
package com.syroria.drm;

import com.markany.fps.MaFpsMake2DCode;
import com.syroria.drm.manager.UserManager;
import com.syroria.drm.util.upload.JDFUpload;
import com.syroria.jdf.util.UnicodeFormatter;
import org.jdom.Document;
import org.jdom.Element;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MarkAnyManager extends UserManager
{
	/**
	 * Upload size limit handed to JDFUpload: 20971520 bytes is 20 * 1024 * 1024.
	 */
	private final int TRN_PLAN_FILE_SIZE = 20971520; // 20M

    /**
     * Holds the form field name of the last file that JDFUpload reported.
     */
    private String uploadFileName = null;

    /**
     * Stored file name with its last extension removed, sent back as the "filename" header.
     */
    private String certFileName = null;

	/**
	 * One barcode string per page, indexed like pdfNames; pages after a failing one stay null.
	 */
	private String[] barcodeDatas = null;

	private String str2DData = null;

	/**
	 * Starts at 4 for the page count that leads the response body, and each page then adds 4 for
	 * its length plus its byte length; for example, pages of 100 and 120 bytes give 4 + 104 + 124
	 * = 232.
	 */
	private int str2DDataLen = 4;

	/**
	 * Page count written first in the response body; it is 1 unless a page-type-2 file's header
	 * says otherwise.
	 */
	private int pagecnt = 0;

	private String certFilePath = null;

	private File inFile = null;

	/**
	 * Empty means success; otherwise it holds coded error text or an exception message.
	 */
	private String errMessage = "";

	private Hashtable messageInfos = new Hashtable();

	/**
	 * Loads code-to-message pairs from Messages/MarkAny in the server file; if the file cannot be
	 * parsed or has no Messages/MarkAny, the table stays empty and error text falls back to the
	 * generic message.
	 */
	public void init()
	{
		String serverFilePath = config.getServerFilePath();
		Document doc = null;

		try
		{
			doc = makeDocument(serverFilePath);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}

		Element mainEl = null;
		Element element = null;
		Element msgElement = null;

		if (doc != null)
		{
			mainEl = doc.getRootElement();

			if (mainEl.hasChildren())
			{
				element = mainEl.getChild("Messages");

				if (element != null)
				{
					msgElement = element.getChild("MarkAny");
					if (msgElement == null) return;

					List elements = msgElement.getChildren();
					String code;
					String message;

					for (int i = 0; i < elements.size(); i++)
					{
						element = (Element) elements.get(i);
						
						code = element.getAttributeValue("Code");
						message = element.getAttributeValue("Message");

						messageInfos.put(code, message);
					}
				}
			}
		}
	}

	/**
	 * Splits value into four bytes, most significant first, the same order
	 * RandomAccessFile.readInt expects on input; for example, 258 gives 00 00 01 02.
	 */
	public byte[] htonl(int value)
	{
		byte[] data = new byte[4];
		data[0] = (byte) ((value >> 24) & 0xff);
		data[1] = (byte) ((value >> 16) & 0xff);
		data[2] = (byte) ((value >> 8) & 0xff);
		data[3] = (byte) (value & 0xff);

		return data;
	}

	/**
	 * Request headers override the configured barcode position, CD position, width and row count.
	 * The upload is then saved, split when it is a multi-page container, and each page is encoded
	 * in turn, stopping at the first result code other than "0000".
	 */
	public void requestProc(HttpServletRequest request)
	{
		String customMode = request.getHeader("BarcodePos");
		String customCdMode = request.getHeader("CdPos");
		String pszBarcodeWidth = request.getHeader("BarcodeWidth");
		String pszCellRowCount = request.getHeader("CellRowCount");
		String pszDocName = request.getHeader("DocName");
		
		customMode = UnicodeFormatter.loadConvert(customMode);
		customCdMode = UnicodeFormatter.loadConvert(customCdMode);
		pszBarcodeWidth = UnicodeFormatter.loadConvert(pszBarcodeWidth);
		pszCellRowCount = UnicodeFormatter.loadConvert(pszCellRowCount);
		pszDocName = UnicodeFormatter.loadConvert(pszDocName);

		MarkAnyElement ue = (MarkAnyElement) config.getUserElement("MarkAny");

		String uploadDir = ue.getUploadDirectory();
		String drmServerIP = ue.getServerIP();
		int drmServerPort = ue.getServerPort();
		String accessRule = ue.getConfigData();
		int barcodeSize = ue.get2DCellCount();
		int barcodeCount = ue.get2DCellRow();
		String docName = pszDocName;
		String priKeyPath = ue.getPriKeyPath();
		String priKeyPasswd = ue.getPriKeyPasswd();
		String signCompany = ue.getSignCompany();
		String cardPosition = ue.getBarcodePos();
		String cdmode = ue.getCdPos();
		String resultCode;
		String upper = "UB##";
		String signData = "";
		
		int planFileType = ue.getPageType();

		String[] pdfNames = new String[1];
		barcodeDatas = new String[1];

		JDFUpload jdfUpload;
		Enumeration formNames;

		String formName, fsname = null;

		File tmpFile;
		RandomAccessFile rfile = null;
		FileOutputStream outStream = null;

		try
		{
			jdfUpload = new JDFUpload(request, uploadDir, TRN_PLAN_FILE_SIZE);

			jdfUpload.getRequest();
			formNames = jdfUpload.getFileNames();

			// Only the last uploaded file is kept; with no file, fsname stays null and the later
			// certFileName step throws, which the outer catch records.
			while (formNames.hasMoreElements())
			{
				formName = (String) formNames.nextElement();
				uploadFileName = formName;
				fsname = jdfUpload.getFilesystemName(formName);
			}

			// An empty or "XXX" header keeps the configured value; commas become '^', the
			// separator used later in signData.
			if (customMode != null && !customMode.equals("")
					&& !customMode.equals("XXX"))
			{
				cardPosition = customMode;
				cardPosition = cardPosition.replace(',', '^');
			}

			if (customCdMode != null && !customCdMode.equals("")
					&& !customCdMode.equals("XXX"))
			{
				cdmode = customCdMode;
				cdmode = cdmode.replace(',', '^');
			}

			// "0" also keeps the configured value; a non-numeric header throws
			// NumberFormatException, which ends up in errMessage.
			if (pszBarcodeWidth != null && !pszBarcodeWidth.equals("") && !pszBarcodeWidth.equals("0"))
			{
				barcodeSize = new Integer(pszBarcodeWidth).intValue();
			}

			if (pszCellRowCount != null && !pszCellRowCount.equals("") && !pszCellRowCount.equals("0"))
			{
				barcodeCount = new Integer(pszCellRowCount).intValue();
			}

			// /////////
			// [1] Change file
			// /////////

			pagecnt = 1;

			// Type 1 sends the upload whole; type 2 is a container of an int page count followed,
			// for each page, by an int byte length and that many bytes.
			if (planFileType == 1)
			{
				pdfNames[0] = uploadDir + "/" + fsname;
			}
			else if (planFileType == 2)
			{		
				File scrFile = new File(uploadDir+"/"+fsname); // 원본파일
				
				// 분할 파일의 이름 생성
				String tmpFileName = "";

				String urfTmpFileName = uploadDir + "/" + fsname;

				// The extension is cut only when the last dot comes after the last slash; for
				// "up.d/file" the dot at 2 precedes the slash at 4, so the whole path is kept.
				int nPos = urfTmpFileName.lastIndexOf(".");
				if (nPos < urfTmpFileName.lastIndexOf('/')) nPos = urfTmpFileName.length(); // no extension
				tmpFileName = urfTmpFileName.substring(0, nPos);
				
				int i = 0;
				int filePageCount = 0;
				rfile = new RandomAccessFile(scrFile, "r");
				byte[] pageData = null;
				pagecnt = rfile.readInt();
				if (pagecnt > 1)
				{
					// Every page needs at least its 4-byte length field, so with 40 bytes left at
					// most 10 pages can fit; a larger count is rejected before any arrays are
					// allocated.
					if (pagecnt > (rfile.length() - rfile.getFilePointer()) / 4)
					{
						rfile.close();
						throw new IOException("Invalid page count: " + pagecnt);
					}
					pdfNames = new String[pagecnt];
					barcodeDatas = new String[pagecnt];
					String targetFullPDFName = "";
					for (i = 0; i < pagecnt; i++)
					{
						// 각 페이지(Data) 의 byte 수를 얻는다.
						filePageCount = rfile.readInt();
						// The length must fit in the bytes that remain, so readFully cannot run
						// past the end of the file and a negative or huge value never sizes the
						// buffer.
						if (filePageCount < 0 || filePageCount > rfile.length() - rfile.getFilePointer())
						{
							rfile.close();
							throw new IOException("Invalid page size: " + filePageCount);
						}
						pageData = new byte[filePageCount];
						rfile.readFully(pageData);
						// Pages are named after the base path with an index, as base_0.urf,
						// base_1.urf and so on.
						targetFullPDFName = tmpFileName + "_" + i + ".urf";
						
						pdfNames[i] = targetFullPDFName;
						File outFile = new File(pdfNames[i]);
						outStream = new FileOutputStream(outFile);
						// Each split file repeats the container layout with a page count of 1, so
						// every page file is itself a one-page container.
						outStream.write(htonl(1));	// 시작 페이지
						outStream.write(htonl(filePageCount));
						outStream.write(pageData);
						outStream.close();
					}
					
					// 분할된 원본 파일 삭제
					scrFile.delete();
				}
				else
				{
					// A count of 0 or 1 leaves the upload as it is and encodes it directly.
					pdfNames[0] = uploadDir + "/" + fsname;
				}
				rfile.close();
			}

			/////////////////////////////////////////////
			// encode
			/////////////////////////////////////////////

			certFileName = (fsname.lastIndexOf('.') < 0) ? fsname : fsname.substring(0, fsname.lastIndexOf('.'));

			byte[] inputData = null;

			for (int nPDFFile = 0; nPDFFile < pdfNames.length; nPDFFile++)
			{
				tmpFile = new File(pdfNames[nPDFFile]);

				int len = (int) tmpFile.length();
				inputData = new byte[len];
				BufferedInputStream bis = null;

				if (tmpFile.isFile())
				{
					try
					{
						bis = new BufferedInputStream(new FileInputStream(tmpFile));
						bis.read(inputData);
						bis.close();
					}
					catch (Exception e)
					{
					}
				}

				String returnMsg = new String();
				
				try
				{
					// The row count starts at the configured or header value and grows by one on
					// each "-450" result; the loop ends only when some other code comes back.
					int curRow = barcodeCount;
					
					// signData joins the card position, the CD position and the access rule with
					// '^'.
					signData = cardPosition + "^" + cdmode + "^" + accessRule ;

					// retry with one more row while the result code is "-450"
					while (true)
					{
						// Create Object.
						MaFpsMake2DCode ma2d = new MaFpsMake2DCode();

						returnMsg = ma2d.iGen2DCodeEx(drmServerIP, drmServerPort, signData, barcodeSize,
								curRow, inputData, docName,
								priKeyPath, priKeyPasswd,
								signCompany, upper);

						// The first four characters are the result code; the rest is the barcode
						// data.
						String rtnCode = returnMsg.substring(0, 4);
						if (rtnCode.equals("-450"))curRow += 1;
						else break;
					}
				}
				catch (UnsatisfiedLinkError e)
				{
					// When the native method cannot be bound, returnMsg stays empty, so the
					// substring below throws and the outer catch records it.
					System.err.println("error while binding method");
					System.err.println("\t:" + e.toString());
				}

				resultCode = returnMsg.substring(0, 4);

				barcodeDatas[nPDFFile] = returnMsg.substring(4);

				// Code 가 "0000" 이면 정상임

				tmpFile.delete();

				// The count uses the platform charset, the same one used when writing, so the
				// total matches the bytes sent for this page.
				str2DDataLen += barcodeDatas[nPDFFile].getBytes().length + 4;

				// The temp file for this page is already deleted, and the return skips the
				// remaining pages, whose barcodeDatas stay null.
				if (!resultCode.equals("0000"))
				{
					errMessage = "파일인증 오류[" + resultCode + "]\n";

					String codeMsg = (String) messageInfos.get(resultCode);

					if (codeMsg == null)
						errMessage += "바코드 생성 오류";
					else
						errMessage += codeMsg;

					System.out
							.println("---------- DRM 오류 : START ------------");
					System.out.println("Code & Message : [" + resultCode + "] "
							+ returnMsg);
					System.out.println("Input Data Size: " + inputData.length);
					System.out.println("Error Message  : " + errMessage);
					System.out
							.println("---------- DRM 오류 : END   ------------");

					return;
				}
			}
		}
		catch (Exception ex)
		{
			// errMessage takes the exception's message, which may be null, and any open file
			// handles are closed.
			errMessage = ex.getMessage();
			ex.printStackTrace();
			try { if (rfile != null) rfile.close(); } catch (IOException e) {}
			try { if (outStream != null) outStream.close(); } catch (IOException e) {}
		}
	}

	/**
	 * Writes nothing; the barcode data goes out through the ServletOutputStream overload.
	 */
	public void responseData(BufferedWriter bw) throws Exception
	{

	}

	/**
	 * Must be called before the body is written, since it sets the content length to str2DDataLen.
	 */
	public void responseHader(HttpServletResponse response) throws Exception
	{
		response.setHeader("filename", certFileName);
		response.setContentLength(str2DDataLen);

		response.setHeader("error", UnicodeFormatter.saveConvert(errMessage, true));
	}

	/**
	 * Writes pagecnt then each barcode as length + bytes; getBytes uses the platform charset here
	 * and in the size count, so both stay consistent. Pages that requestProc did not reach have no
	 * barcode and are left out, as they are from the size count.
	 */
	public void responseData(ServletOutputStream out) throws Exception
	{
		String errMsg = null;

		if (str2DData == null || str2DData.equals(""))
		{
			 errMsg = "ER9001#Make 2DBarcode Error";
		}

		int i = 0;

		out.write(htonl(pagecnt));
		for (i = 0; i < barcodeDatas.length; i++)
		{
			if (barcodeDatas[i] == null) continue;
			byte[] origData = barcodeDatas[i].getBytes();
			out.write(htonl(origData.length));
			out.write(origData, 0, origData.length);
		}
	}
}
