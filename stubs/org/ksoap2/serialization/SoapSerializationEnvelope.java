// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope (SOAP 1.1 only): writes the
// request envelope around the output SoapObject and reads the reply's Body into the response.
package org.ksoap2.serialization;

import android.util.Base64;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Writes the SOAP 1.1 request around the output SoapObject and reads a reply's Body into the
 * response. In this stub, parse takes a stream and returns a fault's faultstring. ksoap2 instead
 * parses from an XmlPullParser and keeps the fault as a SoapFault, which getResponse throws.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** .NET style: the method element declares its namespace as the default one. */
    public boolean dotNet;
    boolean base64;
    private SoapObject bodyOut;
    private Object response;

    /** Only SOAP 1.1 (110) is written, whatever the version. */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = (SoapObject) soapObject;
    }

    /** The reply's value: a SoapPrimitive for one text element, null for none, a Vector for several. */
    public Object getResponse() {
        return response;
    }

    /** The request document; used by HttpTransportSE. */
    public String write() throws IOException {
        StringBuilder xml = new StringBuilder("<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:d=\"http://www.w3.org/2001/XMLSchema\" xmlns:c=\"http://schemas.xmlsoap.org/soap/encoding/\""
                + " xmlns:v=\"" + ENV + "\"><v:Header /><v:Body>");
        String tag = dotNet ? bodyOut.name : "n0:" + bodyOut.name;
        xml.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(bodyOut.namespace))
                .append("\" id=\"o0\" c:root=\"1\">");
        writeChildren(xml, bodyOut, new int[]{dotNet ? 0 : 1});
        return xml.append("</").append(tag).append("></v:Body></v:Envelope>").toString();
    }

    private void writeChildren(StringBuilder xml, SoapObject soapObject, int[] prefixes) throws IOException {
        for (PropertyInfo property : soapObject.properties) {
            Object value = property.value;
            String namespace = property.namespace != null ? property.namespace
                    : value instanceof SoapObject ? ((SoapObject) value).namespace : null;
            String prefix = namespace == null ? null : "n" + prefixes[0]++;
            String tag = property.namespace == null ? property.name : prefix + ":" + property.name;
            xml.append('<').append(tag);
            if (namespace != null)
                xml.append(" xmlns:").append(prefix).append("=\"").append(escape(namespace)).append('"');
            if (value == null) {
                xml.append(" i:null=\"true\" />");
                continue;
            }
            if (value instanceof SoapObject) {
                xml.append(" i:type=\"").append(prefix).append(':').append(((SoapObject) value).name).append("\">");
                writeChildren(xml, (SoapObject) value, prefixes);
            } else if (value instanceof byte[]) {
                if (!base64)
                    throw new IOException("Cannot serialize: " + value);
                xml.append(" i:type=\"d:base64Binary\">").append(Base64.encodeToString((byte[]) value, Base64.NO_WRAP));
            } else {
                xml.append(" i:type=\"d:string\">").append(escape(value.toString()));
            }
            xml.append("</").append(tag).append('>');
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Reads a reply document into the response; used by HttpTransportSE. Returns the faultstring when the
     * Body holds a SOAP Fault, else null.
     */
    public String parse(InputStream in) throws IOException {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            document = factory.newDocumentBuilder().parse(in);
        } catch (SAXException e) {
            throw new IOException(e.getMessage(), e);
        } catch (ParserConfigurationException e) {
            throw new IOException(e.getMessage(), e);
        }
        Element body = firstChild(document.getDocumentElement(), "Body");
        Element method = body == null ? null : firstChild(body, null);
        if (method == null)
            throw new IOException("No SOAP Body in the reply");
        if (ENV.equals(method.getNamespaceURI()) && "Fault".equals(method.getLocalName())) {
            Element faultString = firstChild(method, "faultstring");
            return (faultString != null ? faultString : method).getTextContent();
        }
        List<Object> values = new ArrayList<Object>();
        for (Node child = method.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element)
                values.add(firstChild((Element) child, null) == null ? new SoapPrimitive(child.getTextContent())
                        : new SoapObject(child.getNamespaceURI(), child.getLocalName()));
        }
        response = values.isEmpty() ? null : values.size() == 1 ? values.get(0) : new Vector<Object>(values);
        return null;
    }

    /** The first child element with this local name, or the first child element at all when name is null. */
    private static Element firstChild(Element parent, String name) {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && (name == null || name.equals(child.getLocalName())))
                return (Element) child;
        }
        return null;
    }
}
