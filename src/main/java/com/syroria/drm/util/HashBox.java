package com.syroria.drm.util;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Stores one or more string values per name, much like repeated form parameters.
 */
public class HashBox {

	private Hashtable m_boxes = new Hashtable();
	private int m_counter = 0;

	public HashBox() {
		m_counter = 0;
	}

	/**
	 * name으로 value를 찾아 반환한다.
	 * @param name The name of the Element (form name="")
	 * @return A value that corresponds to the name
	 */
	public String get(String name) {
		// Same as getParameter, so it returns only the first value stored for the name.
		return getParameter(name);
	}

	/**
	 * name으로 value를 찾아 반환한다.
	 * @param name The name of the Element (form name="")
	 * @return A value that corresponds to the name
	 */
	public String getParameter(String name) {
		if (name == null) {
			throw new IllegalArgumentException("Name is invalid or does not exist.");
		} else {
			Hashtable values = (Hashtable) m_boxes.get(name);
			if (values == null) {
				return null;
			} else {
				// Index 0 always holds the first value put for this name.
				return (String) values.get(new Integer(0));
			}
		}
	}

	/**
	 * Enumeration의 name 을 반환한다.
	 * @return An enumeration object that contains the names of the elements.
	 */
	public Enumeration getNames() {
		return m_boxes.keys();
	}

	/**
	 * name으로 value 의 배열을 반환한다.
	 * @param name A name that identifies the element submitted from a web page
	 * @return An array corresponding to the name
	 */
	public String[] getValues(String name) {
		if (name == null) {
			throw new IllegalArgumentException("Name is invalid or does not exist.");
		} else {
			// The values come back in insertion order, because put stores them under indexes 0, 1,
			// 2 and so on.
			Hashtable values = (Hashtable) m_boxes.get(name);
			if (values == null) {
				return null;
			} else {
				String[] s = new String[values.size()];
				for (int i = 0; i < values.size(); i++) {
					s[i] = (String) values.get(new Integer(i));
				}
				return s;
			}
		}
	}

	/**
	 * Duplicate names append a value rather than replace one. A null value is not checked here and
	 * goes directly to Hashtable.put.
	 */
	public void put(String name, String value) {
		if (name == null) {
			throw new IllegalArgumentException("The name of an element cannot be null.");
		} else {
			if (m_boxes.containsKey(name)) {
				Hashtable t = (Hashtable) m_boxes.get(name);
				t.put(new Integer(t.size()), value);
			} else {
				Hashtable t = new Hashtable();
				t.put(new Integer(0), value);
				m_boxes.put(name, t);
				// Counts distinct names only. Added values do not increase it.
				m_counter++;
			}
		}
	}
}
