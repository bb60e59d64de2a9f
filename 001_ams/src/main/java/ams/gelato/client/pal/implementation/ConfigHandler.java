package ams.gelato.client.pal.implementation;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class ConfigHandler extends DefaultHandler {
	private int depth = 0;
	/**
	 * Number of leading path elements matched by the currently open chain; it equals depth only
	 * while every ancestor matched.
	 */
	private int matchedDepth = 0;
	private String[] path;
	private String key;
	private String name;

	public String value;
	public HashMap attributes;
	final XmlParameterStore store;

	public ConfigHandler(XmlParameterStore store, String path, String name) {
		this.store = store;
		// The regex matches a single backslash, so "configuration\gps" splits into
		// {"configuration", "gps"}.
		this.path = path.split("\\\\");
		this.key = null;
		this.name = name;

		value = null;
		attributes = null;
	}

	public ConfigHandler(XmlParameterStore store, String path, String key,
			String value) {
		this.store = store;
		this.path = path.split("\\\\");
		this.key = key;
		this.name = null;

		this.value = value;
		attributes = null;
	}

	@Override
	public final void endElement(String uri, String localName, String qname) {
		// Step back only when the closing element was part of the match, so matchedDepth never
		// exceeds depth.
		if (matchedDepth == depth) {
			--matchedDepth;
		}

		--depth;
	}

	@Override
	public final void startElement(String uri, String localName, String qname,
			Attributes attr) {
		String keyAttr, valueAttr, nameAttr;

		// Are we searching for a specific value?
		if (key != null) {
			// Checked before depth is raised, so the "add" element must be a direct child of the
			// last path element.
			if (depth == matchedDepth && matchedDepth == path.length) {
				// We matched the hierarchy, so see if this is an "add" element
				if (localName.equals("add")) {
					// We got a match, so let's get the key and value
					keyAttr = attr.getValue("key");
					valueAttr = attr.getValue("value");
					// A later matching "add" overwrites an earlier one; a missing key attribute
					// never matches.
					if (key.equals(keyAttr)) {
						// We got what we are looking for
						value = valueAttr;
					}
				}
			}
		}

		++depth;

		if (depth <= path.length) {
			// See if this matches the expected element at this depth
			if (path[depth - 1].equals(localName)) {
				++matchedDepth;
			}
		}

		// Are we searching for a named element?
		if (name != null) {
			// Checked after depth is raised, so the named element itself must sit at the last path
			// position.
			if (depth == matchedDepth && matchedDepth == path.length) {
				// We matched the hierarchy, so see if the name attribute matches
				nameAttr = attr.getValue("name");

				if (name.equals(nameAttr)) {
					// We got what we are looking for
					int length = attr.getLength();
					attributes = new HashMap(length);

					// Filled in reverse, so when local names repeat, the lowest index wins.
					for (int i = length - 1; i >= 0; --i) {
						attributes.put(attr.getLocalName(i), attr.getValue(i));
					}

					// Ends only this callback; a later element with the same name replaces the
					// map.
					return;
				}
			}
		}
	}
}
