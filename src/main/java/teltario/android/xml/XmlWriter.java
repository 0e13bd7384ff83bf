package teltario.android.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Stack;

/**
 * Writes nested XML to a stream: writeEntity opens an element, writeText adds escaped text to
 * the open one and endEntity closes it. close ends any element still open and flushes, leaving
 * the stream itself open for its owner.
 */
public class XmlWriter {

	private final Writer writer;
	private final Stack<String> openEntities = new Stack<String>();

	public XmlWriter(OutputStream outputStream) throws IOException {
		writer = new OutputStreamWriter(outputStream, "UTF-8");
		writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
	}

	public XmlWriter writeEntity(String name) throws IOException {
		writer.write("<" + name + ">");
		openEntities.push(name);
		return this;
	}

	public XmlWriter writeText(String text) throws IOException {
		if (text != null) {
			writer.write(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		}
		return this;
	}

	public XmlWriter endEntity() throws IOException {
		writer.write("</" + openEntities.pop() + ">");
		return this;
	}

	public void close() throws IOException {
		while (!openEntities.isEmpty()) {
			endEntity();
		}
		writer.flush();
	}
}
