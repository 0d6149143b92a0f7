/*
 * Stand-in written for this project: the ksoap2 library is not served by any package registry.
 */
package org.ksoap2.serialization;

/**
 * A reply element that holds only text, such as a MethodResult of "1". toString gives that text.
 */
public class SoapPrimitive {
    private final String mValue;

    SoapPrimitive(String value) {
        mValue = value;
    }

    @Override
    public String toString() {
        return mValue;
    }
}
