/*
 * Stand-in written for this project: the ksoap2 library is not served by any package registry.
 */
package org.ksoap2.serialization;

/**
 * One named request parameter. The value is written as its String.valueOf text; null is sent as
 * an xsi:nil element.
 */
public class PropertyInfo {
    String name;
    Object value;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
