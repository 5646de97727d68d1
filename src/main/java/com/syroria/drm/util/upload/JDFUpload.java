package com.syroria.drm.util.upload;

import com.syroria.drm.util.HashBox;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Receives a multipart/form-data request: file parts are saved into uploadDir under their own
 * names, form fields are returned in a HashBox.
 */
public class JDFUpload {

	private HttpServletRequest request;
	private String uploadDir;
	private int maxBytes;

	private Hashtable fileNames = new Hashtable(); // field name -> saved file name

	public JDFUpload(HttpServletRequest request, String uploadDir, int maxBytes) {
		this.request = request;
		this.uploadDir = uploadDir;
		this.maxBytes = maxBytes;
	}

	/**
	 * Parses the body; throws on a body that can't be parsed or is over maxBytes.
	 */
	public HashBox getRequest() throws Exception {
		ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory());
		// This limit applies to the whole request body, and a larger body makes parseRequest
		// throw.
		upload.setSizeMax(maxBytes);

		HashBox box = new HashBox();
		List items = upload.parseRequest(request);
		for (int i = 0; i < items.size(); i++) {
			FileItem item = (FileItem) items.get(i);
			if (item.isFormField()) {
				box.put(item.getFieldName(), item.getString());
				continue;
			}
			String name = item.getName();
			// A part with no filename attribute has a null name and is not saved.
			if (name == null) continue;
			// drop any directory part that the client sent with the name
			name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
			// A name that ends in a separator leaves nothing to save under, for example "C:\dir\"
			// becomes "".
			if (name.equals("")) continue;

			item.write(new File(uploadDir, name));
			// If two file parts use one field name, only the last saved name is kept.
			fileNames.put(item.getFieldName(), name);
		}
		return box;
	}

	/**
	 * The field names that carried files.
	 */
	public Enumeration getFileNames() {
		// A Hashtable gives its keys in no set order.
		return fileNames.keys();
	}

	/**
	 * The name the field's file was saved under.
	 */
	public String getFilesystemName(String fieldName) {
		return (String) fileNames.get(fieldName);
	}
}
