/*
 * Stand-in written for this project: the ksoap2 library is not served by any package registry.
 * Only what adapters/WebCommunication, services/SaveUserInfoService and
 * services/AppointmentManagerAPI use is here.
 */
package org.ksoap2;

/**
 * Base of the request envelope; it only carries the SOAP version the callers choose.
 */
public class SoapEnvelope {
    /**
     * SOAP 1.1, the only version the callers ask for.
     */
    public static final int VER11 = 110;

    /**
     * Namespace of the SOAP 1.1 Envelope, Body and Fault elements.
     */
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
