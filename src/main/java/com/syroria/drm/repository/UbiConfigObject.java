/*
 * Base for configuration files. makeDocument parses an XML file with JDOM's SAXBuilder and
 * rethrows any failure as an Exception whose message starts with "E0002#", while Write and Load
 * are empty defaults for subclasses to override.
 */
package com.syroria.drm.repository;

import com.syroria.drm.global.RepositoryConstants;
import org.jdom.Document;
import org.jdom.input.SAXBuilder;

import java.io.File;

public class UbiConfigObject implements RepositoryConstants {
    public Document makeDocument(String filePath) throws Exception {
        Document doc = null;
        SAXBuilder builder = null;
        try {
            builder = new SAXBuilder();
            doc = builder.build(new File(filePath));
        } catch (Exception e) {
        	throw new Exception("E0002#XML Document 생성 오류 : " + e.getMessage());
        }
        return doc;
    }
    public void Write() {}
	public void Load(String filepath) {}
}
