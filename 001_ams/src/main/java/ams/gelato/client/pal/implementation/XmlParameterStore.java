package ams.gelato.client.pal.implementation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import unnamed.ParameterStore;

/**
 * Read-only store. Each lookup opens and parses the whole file again, so file changes show up on
 * the next call.
 */
final class XmlParameterStore extends ParameterStore {
	private File file;

	public XmlParameterStore(File file) throws FileNotFoundException {
		this.file = file;

		// Verify that this parameter file exists
		if (!this.file.exists()) {
			// Existence is checked only here; if the file goes later, lookups return null.
			throw new FileNotFoundException("File " + this.file
					+ " does not exist");
		}
	}

	@Override
	public final HashMap getElement(String elementClass, String identifier) {
		// Called to request a set of keyed attributes
		HashMap res = null;

		SAXParserFactory spf = SAXParserFactory.newInstance();
		// Needed so that ConfigHandler receives non-empty local names from SAX.
		spf.setNamespaceAware(true);
		FileInputStream configXml = null;

		try {
			SAXParser sp = spf.newSAXParser();
			// For elementClass "gps", this looks under configuration/gps for the element whose
			// name attribute equals identifier.
			ConfigHandler h = new ConfigHandler(this, "configuration\\"
					+ elementClass, identifier);

			// Load the existing XML data from the file
			configXml = new FileInputStream(file);

			// Parse the XML data
			sp.parse(configXml, h);
			// Null if nothing matched; any exception, including a parse error, also gives null.
			return h.attributes;
		} catch (Exception ignore) {
		} finally {
			if (configXml != null) {
				try {
					configXml.close();
				} catch (IOException ex) {
				}
			}
		}

		return res;
	}

	@Override
	public final String getParameter(String group, String label, String key) {
		// This method is for extracting an individual parameter
		String val = null;
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		FileInputStream configXml = null;

		try {
			SAXParser sp = spf.newSAXParser();
			// label is the "add" key to match, and the third argument seeds h.value. So it comes
			// back unchanged when no matching "add" is found, and null on an exception.
			ConfigHandler h = new ConfigHandler(this,
					"configuration\\" + group, label, key);

			// Load the existing XML data from the file
			configXml = new FileInputStream(file);

			// Parse the XML data
			sp.parse(configXml, h);
			val = h.value;
		} catch (Exception ignored) {
		} finally {
			if (configXml != null) {
				try {
					configXml.close();
				} catch (IOException ex) {
				}
			}
		}

		return val;
	}

	@Override
	public final void writeParameter(String label, String key, String value) {
		// Unimplemented function
		throw XmlParameterStore.<RuntimeException>sneakyThrow(
				new Exception("Writting function is not implemented."));
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable thrown) throws T {
		// The cast to T is erased at run time, so the checked exception passes through as is. The
		// RuntimeException return type only lets callers write throw before the call.
		throw (T) thrown;
	}
}
