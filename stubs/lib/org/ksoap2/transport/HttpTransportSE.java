/* Replacement for the SOAP client library's HTTP transport: a SOAP 1.1 POST over
 * HttpURLConnection (HttpsURLConnection for https, so its default verifier and socket factory
 * apply). Only the members the app calls, written from how utility/Communicator uses them. */
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HttpTransportSE {

    /* XML can't carry U+0000, not even as a character reference; the reply's NULs travel as
     * this private-use character through the parser and are put back in the property texts. */
    private static final char NUL_STAND_IN = '\uE000';

    private final String url;
    private String xmlVersionTag = "";
    public boolean debug;
    public String responseDump;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void setXmlVersionTag(String tag) {
        xmlVersionTag = tag;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        byte[] request = writeRequest((SoapObject) envelope.bodyOut).getBytes("UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            connection.setFixedLengthStreamingMode(request.length);
            OutputStream out = connection.getOutputStream();
            out.write(request);
            out.close();
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String reply = in == null ? "" : new String(readAll(in), "UTF-8");
            if (debug)
                responseDump = reply;
            Element body = parseBody(reply);
            Element first = firstElement(body);
            if (first != null && "Fault".equals(first.getLocalName()))
                throw new IOException("SOAP fault: " + first.getTextContent().trim());
            if (status != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + status);
            envelope.bodyIn = first == null ? null : toSoapObject(first);
        } finally {
            connection.disconnect();
        }
    }

    private String writeRequest(SoapObject request) {
        StringBuilder xml = new StringBuilder(xmlVersionTag);
        xml.append("<soap:Envelope xmlns:soap=\"").append(SoapEnvelope.ENV).append("\"><soap:Body>");
        xml.append('<').append(request.getName()).append(" xmlns=\"").append(request.getNamespace()).append("\">");
        for (int i = 0; i < request.getPropertyCount(); i++) {
            String name = request.getPropertyName(i);
            Object value = request.getProperty(i);
            xml.append('<').append(name).append('>');
            xml.append(escape(value == null ? "" : value.toString()));
            xml.append("</").append(name).append('>');
        }
        xml.append("</").append(request.getName()).append("></soap:Body></soap:Envelope>");
        return xml.toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            bytes.write(buffer, 0, n);
        in.close();
        return bytes.toByteArray();
    }

    private static Element parseBody(String reply) throws IOException {
        String lenient = reply.replace("&#0;", "&#xE000;").replace("&#x0;", "&#xE000;")
                .replace('\u0000', NUL_STAND_IN);
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder()
                    .parse(new ByteArrayInputStream(lenient.getBytes("UTF-8"))).getDocumentElement();
            for (Node n = envelope.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element && "Body".equals(n.getLocalName()))
                    return (Element) n;
        } catch (Exception e) {
            throw new IOException("Unreadable SOAP reply: " + e.getMessage(), e);
        }
        throw new IOException("SOAP reply without a Body");
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                return (Element) n;
        return null;
    }

    /* An element with child elements, or with no text, becomes a SoapObject of its children;
     * a leaf with text becomes that text. */
    private static SoapObject toSoapObject(Element element) {
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element))
                continue;
            Element child = (Element) n;
            String text = child.getTextContent();
            if (firstElement(child) != null || text.isEmpty())
                object.addProperty(child.getLocalName(), toSoapObject(child));
            else
                object.addProperty(child.getLocalName(), text.replace(NUL_STAND_IN, '\u0000'));
        }
        return object;
    }
}
