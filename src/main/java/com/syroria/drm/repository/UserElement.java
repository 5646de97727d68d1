/*
 * Maps an element name to a new user element: MarkAny and Bcqre get their own subclass, and any
 * other name yields null.
 */
package com.syroria.drm.repository;

import com.syroria.drm.BcqreElement;
import com.syroria.drm.MarkAnyElement;

public class UserElement extends UbiConfigElement{

	public static UbiConfigElement createInstance(String elementName) {
		UserElement element = null;

		if (elementName.equals("MarkAny")) {
			element = new MarkAnyElement();
		} else if (elementName.equals("Bcqre")) {
			element = new BcqreElement();
		}

		return element;
	}
}
