/*
 * Turns an object into an XML document and back through JavaBeans introspection. stream builds a
 * DOM whose root carries the class name, then adds either the String's text or one child per
 * non-null property, and writes it as UTF-8. parse reads that class name, accepts only String or
 * one of the given types, builds the object with its no-argument constructor and sets each
 * property from children of the same name. Both sides use properties(), so they handle the same
 * set of properties.
 */
package nl.quarara.oxml;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Objects as XML and back: a String, or a bean whose readable and writable properties are Strings,
 * byte arrays (base64) or primitives. <code>&lt;oxml class="..."&gt;</code> holds the String's text
 * or one element a set property, named after it. A reader names the classes that it takes.
 */
public class OXML {

	public static void stream(Object object, OutputStream out) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement("oxml");
		root.setAttribute("class", object.getClass().getName());
		doc.appendChild(root);
		if (object instanceof String) {
			root.setTextContent((String) object);
		} else {
			for (PropertyDescriptor pd : properties(object.getClass())) {
				Object value = pd.getReadMethod().invoke(object);
				// Null values write no element, so after parsing, such a property keeps whatever
				// the constructor gave it.
				if (value != null) {
					Element e = doc.createElement(pd.getName());
					e.setTextContent(value instanceof byte[] ? Base64.getEncoder().encodeToString((byte[]) value) : String.valueOf(value));
					root.appendChild(e);
				}
			}
		}
		javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		t.transform(new DOMSource(doc), new StreamResult(out));
		// The stream is flushed but not closed; the caller still owns it.
		out.flush();
	}

	public static Object parse(InputStream in, Class<?>... types) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Any document that carries a DOCTYPE declaration fails to parse.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Element root = factory.newDocumentBuilder().parse(in).getDocumentElement();
		String name = root.getAttribute("class");
		// String is always accepted, even if it is not listed in types.
		Class<?> type = String.class.getName().equals(name) ? String.class : null;
		for (Class<?> t : types) {
			if (t.getName().equals(name)) {
				type = t;
			}
		}
		if (type == null) {
			throw new ClassNotFoundException(name + " is not taken here");
		}
		if (type == String.class) {
			return root.getTextContent();
		}
		// The class needs a public no-argument constructor; otherwise getConstructor throws
		// NoSuchMethodException.
		Object object = type.getConstructor().newInstance();
		for (PropertyDescriptor pd : properties(type)) {
			// Every matching child is applied in document order, so when a name appears twice the
			// last value wins.
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && n.getNodeName().equals(pd.getName())) {
					pd.getWriteMethod().invoke(object, value(pd.getPropertyType(), n.getTextContent()));
				}
			}
		}
		return object;
	}

	private static PropertyDescriptor[] properties(Class<?> type) throws Exception {
		// Stopping at Object leaves out getClass, which would otherwise appear as a read-only
		// "class" property.
		BeanInfo info = Introspector.getBeanInfo(type, Object.class);
		java.util.List<PropertyDescriptor> list = new java.util.ArrayList<PropertyDescriptor>();
		for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
			if (pd.getReadMethod() != null && pd.getWriteMethod() != null) {
				list.add(pd);
			}
		}
		return list.toArray(new PropertyDescriptor[list.size()]);
	}

	private static Object value(Class<?> type, String text) throws Exception {
		if (type == String.class) {
			return text;
		} else if (type == byte[].class) {
			return Base64.getDecoder().decode(text);
		} else if (type == boolean.class || type == Boolean.class) {
			return Boolean.valueOf(text);
		} else if (type == char.class || type == Character.class) {
			// Only the first character is kept; empty text throws StringIndexOutOfBoundsException.
			return Character.valueOf(text.charAt(0));
		}
		// For int, "42" goes through Integer.valueOf and comes back as 42. Any other type must
		// have its own static valueOf(String), or getMethod throws.
		Class<?> box = type == int.class ? Integer.class : type == long.class ? Long.class : type == short.class ? Short.class
				: type == byte.class ? Byte.class : type == double.class ? Double.class : type == float.class ? Float.class : type;
		return box.getMethod("valueOf", String.class).invoke(null, text);
	}
}
