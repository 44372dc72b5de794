/*
 * SAX callbacks that build a tree of plain Java collections from a property-list document. Open
 * dict and array elements sit on a stack, each with the key it will be stored under in its parent.
 * Leaf elements collect their text, and when any element closes, its value is added to the
 * container on top, or becomes the result when the stack is empty. Read the result with
 * getArrayResult or getMapResult after parsing ends.
 */
package com.galvovex.reader.common;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * plist 解析：dict 为 HashMap，array 为 ArrayList，其余值一律为 String；每次解析生成新的对象
 */
public class PlistHandler extends DefaultHandler {
	private ArrayList<Object> containers;// 未闭合的 dict/array
	private ArrayList<String> containerKeys;// 各容器在上层中的 key
	private String key;
	private StringBuilder text;
	private Object result;

	@Override
	public void startDocument() {
		containers = new ArrayList<Object>();
		containerKeys = new ArrayList<String>();
		key = null;
		text = null;
		result = null;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if ("dict".equals(qName) || "array".equals(qName)) {
			// Saves the pending key so the new container can be stored under it when it closes.
			// The key is then cleared so the container's own entries start fresh.
			containerKeys.add(key);
			containers.add("dict".equals(qName) ? new HashMap<String, Object>() : new ArrayList<Object>());
			key = null;
		} else {
			text = new StringBuilder();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (text != null) {
			text.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if ("dict".equals(qName) || "array".equals(qName)) {
			Object container = containers.remove(containers.size() - 1);
			// Restores the key that was pending when this container opened, so add stores the
			// container under the right name in its parent.
			key = containerKeys.remove(containerKeys.size() - 1);
			add(container);
		} else if ("key".equals(qName)) {
			// A key only records a name; the next value element is stored under it.
			key = text.toString();
		} else if ("true".equals(qName) || "false".equals(qName)) {
			// true and false are empty elements, so the element name itself becomes the string
			// value.
			add(qName);
		} else if (!"plist".equals(qName)) {
			// Every other leaf, such as integer, real or date, is stored as its raw text.
			add(text.toString());
		}
		text = null;
	}

	@SuppressWarnings("unchecked")
	private void add(Object value) {
		if (containers.isEmpty()) {
			// When the stack is empty this is the top-level value, such as the finished root dict.
			result = value;
		} else {
			Object parent = containers.get(containers.size() - 1);
			if (parent instanceof ArrayList) {
				((ArrayList<Object>) parent).add(value);
			} else {
				((HashMap<String, Object>) parent).put(key, value);
			}
		}
		// Each key is used once. A value that follows another without a new key is stored under
		// null in a dict.
		key = null;
	}

	@SuppressWarnings("unchecked")
	public ArrayList<Object> getArrayResult() {
		// Gives an empty list when the root was not an array or nothing has been parsed.
		return result instanceof ArrayList ? (ArrayList<Object>) result : new ArrayList<Object>();
	}

	@SuppressWarnings("unchecked")
	public HashMap<String, Object> getMapResult() {
		return result instanceof HashMap ? (HashMap<String, Object>) result : new HashMap<String, Object>();
	}
}
