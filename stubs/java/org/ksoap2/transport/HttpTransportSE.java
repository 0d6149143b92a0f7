/*
 * Stand-in written for this project: the ksoap2 library is not served by any package registry.
 */
package org.ksoap2.transport;

import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts one SOAP 1.1 request to the service URL over HttpURLConnection.
 */
public class HttpTransportSE {
    private final String mUrl;
    private final int mTimeout;

    /**
     * timeout, in milliseconds, applies to connecting and to each read.
     */
    public HttpTransportSE(String url, int timeout) {
        mUrl = url;
        mTimeout = timeout;
    }

    /**
     * Sends the envelope's request with the quoted soapAction header and stores the parsed reply
     * in the envelope. An HTTP error status is read like a normal reply, because SOAP faults come
     * back with status 500; a body that is not a SOAP document throws IOException.
     */
    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        byte[] request = envelope.createRequestData();
        HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
        try {
            connection.setConnectTimeout(mTimeout);
            connection.setReadTimeout(mTimeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            connection.setFixedLengthStreamingMode(request.length);
            OutputStream out = connection.getOutputStream();
            out.write(request);
            out.close();

            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                throw new IOException("HTTP " + status + " without a reply");
            }
            try {
                envelope.parseResponse(in);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
