/*
 * Stand-in written for this project: the ksoap2 library is not served by any package registry.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;

/**
 * A request (method name, namespace and parameters) or a reply element with child elements. Each
 * property of a reply is a SoapPrimitive for a text element or a nested SoapObject; an empty
 * element is an empty SoapObject named "anyType".
 */
public class SoapObject {
    final String namespace;
    final String name;
    final ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(PropertyInfo propertyInfo) {
        properties.add(propertyInfo);
        return this;
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public Object getProperty(int index) {
        return properties.get(index).value;
    }

    /**
     * The first property with this name; a missing name throws, as a reply that lacks an expected
     * field cannot be read.
     */
    public Object getProperty(String name) {
        for (PropertyInfo propertyInfo : properties) {
            if (propertyInfo.name.equals(name)) {
                return propertyInfo.value;
            }
        }
        throw new RuntimeException("illegal property: " + name);
    }

    /**
     * The element name followed by "name=value; " for each property in braces, e.g.
     * "GetBusinessDetailsResult{DateFormat=dd-MMM-yyyy; RemarkNoteCaption=anyType{}; }"; callers
     * cut single values out of this text.
     */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(name).append('{');
        for (PropertyInfo propertyInfo : properties) {
            text.append(propertyInfo.name).append('=').append(propertyInfo.value).append("; ");
        }
        return text.append('}').toString();
    }
}
