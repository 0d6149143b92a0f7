/*
 * Registers a user with a SOAP service and returns, as text, the id the service answers with.
 * registerUser packs its arguments into a SOAP 1.1 request, posts it to the given endpoint through
 * ksoap2's HTTP transport and reads a single primitive reply. Any failure yields the string "0".
 */
package zalnono.android.appointmentmanager.services;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class AppointmentManagerAPI {

    /**
     * Namespace of the request element; it also prefixes the SOAPAction sent with the call.
     */
    private static final String NAMESPACE = "http://soap.example/";

    private static final String METHOD_REGISTER_USER = "RegisterOfflineUser";

    /**
     * Passed to HttpTransportSE as its timeout in milliseconds, which is 18 seconds.
     */
    private static final int SERVICE_TIMEOUT = 18000;

    /**
     * Performs blocking network I/O, so it must run off Android's main thread, where the platform
     * rejects network calls. It returns "0" when the call throws, when the reply is null, or when
     * the reply is not a SoapPrimitive, because the cast fails inside the try. Otherwise it
     * returns the reply text, which callers parse themselves.
     */
    public String registerUser(String soapEndPoint, String firstName, String lastName, String email, String contactNo,String companyName, String natureOfBusiness, String usersTimeZone, String fcmKey,String deviceFlag, String IPAddress){
        String userId = "0";

        SoapObject soapReq = new SoapObject(NAMESPACE, METHOD_REGISTER_USER);

        // Ten properties are added in this fixed order, each under the name the request carries;
        // argument values are handed to ksoap2 as given.
        PropertyInfo piFirstName = new PropertyInfo();
        piFirstName.setName("FirstName");
        piFirstName.setValue(firstName);
        soapReq.addProperty(piFirstName);

        PropertyInfo piLastName = new PropertyInfo();
        piLastName.setName("LastName");
        piLastName.setValue(lastName);
        soapReq.addProperty(piLastName);

        PropertyInfo piEmail = new PropertyInfo();
        piEmail.setName("Email");
        piEmail.setValue(email);
        soapReq.addProperty(piEmail);

        PropertyInfo piContactNo = new PropertyInfo();
        piContactNo.setName("ContactNo");
        piContactNo.setValue(contactNo);
        soapReq.addProperty(piContactNo);


        PropertyInfo piCompanyName = new PropertyInfo();
        piCompanyName.setName("CompanyName");
        piCompanyName.setValue(companyName);
        soapReq.addProperty(piCompanyName);

        PropertyInfo piNatureOfBusiness = new PropertyInfo();
        piNatureOfBusiness.setName("NatureOfBusiness");
        piNatureOfBusiness.setValue(natureOfBusiness);
        soapReq.addProperty(piNatureOfBusiness);

        PropertyInfo piTimeZone = new PropertyInfo();
        piTimeZone.setName("TimeZone");
        piTimeZone.setValue(usersTimeZone);
        soapReq.addProperty(piTimeZone);


        PropertyInfo piPushNotificationId = new PropertyInfo();
        piPushNotificationId.setName("PushNotificationId");
        piPushNotificationId.setValue(fcmKey);
        soapReq.addProperty(piPushNotificationId);

        PropertyInfo piDeviceFlag = new PropertyInfo();
        piDeviceFlag.setName("DeviceFlag");
        piDeviceFlag.setValue(deviceFlag);
        soapReq.addProperty(piDeviceFlag);

        PropertyInfo piIPAddress = new PropertyInfo();
        piIPAddress.setName("IPAddress");
        piIPAddress.setValue(IPAddress);
        soapReq.addProperty(piIPAddress);

        final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        // Enables ksoap2's .NET-compatible encoding of the request.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(soapReq);

        final HttpTransportSE transport = new HttpTransportSE(soapEndPoint, SERVICE_TIMEOUT);

        try {
            // The SOAPAction is the namespace followed by the method name, NAMESPACE +
            // "RegisterOfflineUser".
            transport.call(NAMESPACE + METHOD_REGISTER_USER, envelope);

            final SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            if (response != null) {
                userId =  response.toString();
            }
        }
        catch (Exception e) {
        }

        // A failed call and a service that answered "0" both reach here with the same value, so
        // callers cannot tell them apart.
        return userId;
    }
}
