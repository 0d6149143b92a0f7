/*
 * Stand-in written for this project: the ksoap2 library is not served by any package registry.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Writes the request SoapObject as a SOAP 1.1 document and reads the reply Body back.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    /**
     * True for .NET services: the method element declares the service namespace as the default
     * one, so the parameter elements are in that namespace too. Otherwise only the method element
     * is prefixed and the parameters are unqualified.
     */
    public boolean dotNet;

    private SoapObject mRequest;
    private Object mResponse;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        mRequest = (SoapObject) soapObject;
    }

    /**
     * The result element of the last reply, i.e. the first child of the method's response
     * element: a SoapPrimitive for a text result, a SoapObject for a structured one, null when
     * the reply had no result element.
     */
    public Object getResponse() {
        return mResponse;
    }

    /**
     * The request as UTF-8 bytes, e.g. for dotNet:
     * <soap:Body><GetVersion xmlns="http://ns/"><AppName>x</AppName></GetVersion></soap:Body>.
     */
    public byte[] createRequestData() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(ENV)
                .append("\" xmlns:xsi=\"").append(XSI).append("\"><soap:Body>");
        String methodTag = dotNet ? mRequest.name : "n0:" + mRequest.name;
        xml.append('<').append(methodTag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
                .append(escape(mRequest.namespace)).append("\">");
        for (PropertyInfo property : mRequest.properties) {
            if (property.value == null) {
                xml.append('<').append(property.name).append(" xsi:nil=\"true\"/>");
            } else {
                xml.append('<').append(property.name).append('>')
                        .append(escape(String.valueOf(property.value)))
                        .append("</").append(property.name).append('>');
            }
        }
        xml.append("</").append(methodTag).append("></soap:Body></soap:Envelope>");
        return xml.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Reads a reply document. A soap:Fault in the Body throws an IOException carrying the
     * faultstring; so does a document without a Body.
     */
    public void parseResponse(InputStream in) throws IOException {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            document = factory.newDocumentBuilder().parse(in);
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException("Unreadable SOAP reply: " + e.getMessage(), e);
        }
        Element body = (Element) document.getElementsByTagNameNS(ENV, "Body").item(0);
        if (body == null) {
            throw new IOException("SOAP reply without a Body");
        }
        Element methodResponse = firstChildElement(body);
        if (methodResponse != null && "Fault".equals(methodResponse.getLocalName())) {
            Node faultString = methodResponse.getElementsByTagName("faultstring").item(0);
            throw new IOException("SOAP fault: "
                    + (faultString != null ? faultString.getTextContent() : ""));
        }
        Element result = methodResponse != null ? firstChildElement(methodResponse) : null;
        mResponse = result == null ? null : convert(result, false);
    }

    /**
     * An element with child elements becomes a SoapObject, any other a SoapPrimitive of its text.
     * Below the top level an empty element becomes an empty "anyType" SoapObject, whose text is
     * "anyType{}".
     */
    private static Object convert(Element element, boolean nested) {
        if ("true".equals(element.getAttributeNS(XSI, "nil"))) {
            return null;
        }
        Element child = firstChildElement(element);
        String text = element.getTextContent();
        if (child == null && (!nested || text.length() > 0)) {
            return new SoapPrimitive(text);
        }
        SoapObject soapObject = new SoapObject(element.getNamespaceURI(),
                child == null ? "anyType" : element.getLocalName());
        for (; child != null; child = nextSiblingElement(child)) {
            PropertyInfo property = new PropertyInfo();
            property.name = child.getLocalName();
            property.value = convert(child, true);
            soapObject.properties.add(property);
        }
        return soapObject;
    }

    private static Element firstChildElement(Node parent) {
        Node node = parent.getFirstChild();
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }

    private static Element nextSiblingElement(Node node) {
        Node next = node.getNextSibling();
        while (next != null && next.getNodeType() != Node.ELEMENT_NODE) {
            next = next.getNextSibling();
        }
        return (Element) next;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }
}
