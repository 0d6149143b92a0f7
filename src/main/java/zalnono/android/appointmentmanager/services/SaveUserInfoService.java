/*
 * Registers the app's user with a SOAP service in the background and keeps the returned id.
 * onStartCommand starts a RegisterAsyncTask unless the static mRunning flag shows one is already
 * running. The task reads the profile fields from the app preferences and calls registerUser when
 * the device is online. Back on the main thread, it stores a positive numeric reply under
 * "user_id_online". registerUser sends the same ten properties, in the same order, as
 * AppointmentManagerAPI.registerUser, with AppConstants.SERVICE_TIMEOUT as its timeout, and
 * returns the reply text or "0".
 */
package zalnono.android.appointmentmanager.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.widget.Toast;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import zalnono.android.appointmentmanager.AppController;
import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.models.Utilities;

public class SaveUserInfoService extends Service {

    private static final String NAMESPACE = "http://soap.example/";
    public static final String METHOD_REGISTER_USER = "RegisterOfflineUser";
    /**
     * Raised by the task constructor and lowered in onPostExecute or onDestroy; while raised,
     * further start commands launch no task.
     */
    public static boolean mRunning = false;

    public SaveUserInfoService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Because the constructor sets mRunning synchronously, a start command that arrives before
        // the first task finishes is ignored.
        if (intent != null && !mRunning) {
            new RegisterAsyncTask(this).execute();
        }

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mRunning = false;
    }

    public class RegisterAsyncTask extends AsyncTask<Void, Void, String> {
        /**
         * Stays "0" when offline or when registerUser fails, and onPostExecute treats that as no
         * id.
         */
        private String mUserId = "0";

        private Context mContext;
        /**
         * Assigned only when online, so after an offline run it stays null and onPostExecute saves
         * nothing.
         */
        SharedPreferences mSharedPrefs;

        public RegisterAsyncTask(Context context) {
            mRunning = true;
            mContext = context;
        }

        @Override
        protected String doInBackground(Void... voids) {
            if (Utilities.isDeviceOnline(mContext)) {
                mSharedPrefs = AppController.getInstance().getPrefsManager();

                // Missing preference values are sent as empty strings, and the device flag is
                // always "Android".
                mUserId = registerUser("https://offline.service.example/Service.svc", mSharedPrefs.getString("user_first_name",""),
                                                                    mSharedPrefs.getString("user_last_name",""),
                        mSharedPrefs.getString("user_email_id", ""),
                        mSharedPrefs.getString("user_phone_number", ""),
                        mSharedPrefs.getString("user_company_name", ""),
                        mSharedPrefs.getString("user_nature_of_business", ""),
                        mSharedPrefs.getString("user_new_time_zone",""),
                        mSharedPrefs.getString("user_fcm_id",""),
                        "Android",
                        mSharedPrefs.getString("user_device_IP_address","")
                );
            }

            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            // Lowered before the reply is checked, so after any outcome, including failure, a new
            // start command can launch another attempt.
            mRunning = false;
            // Non-numeric text from the server, for example "abc", is read as no id.
            int userId;
            try {
                userId = Integer.parseInt(mUserId);
            } catch (NumberFormatException e) {
                userId = 0;
            }

            // Example: a reply of "1234" parses to 1234, is shown in a long toast and is saved.
            // "0", a negative number or an offline run leaves the preference untouched.
            if (userId > 0 && mSharedPrefs != null) {
                Toast.makeText(mContext,mUserId, Toast.LENGTH_LONG).show();
                SharedPreferences.Editor prefsEditor = mSharedPrefs.edit();
                prefsEditor.putInt("user_id_online", userId);
                // apply() writes the change asynchronously, so the main thread does not wait on
                // disk.
                prefsEditor.apply();
            }
        }
    }

    /**
     * Blocking network call, invoked here from doInBackground. Any exception, a null reply, or a
     * reply that is not a SoapPrimitive returns "0".
     */
    public String registerUser(String soapEndPoint, String firstName, String lastName, String email, String contactNo,String companyName, String natureOfBusiness, String usersTimeZone, String fcmKey,String deviceFlag, String IPAddress){
        String userId = "0";

        SoapObject soapReq = new SoapObject(NAMESPACE, METHOD_REGISTER_USER);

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

        final HttpTransportSE transport = new HttpTransportSE(soapEndPoint, AppConstants.SERVICE_TIMEOUT);

        try {
            // The SOAPAction header is the namespace plus the method name.
            transport.call(NAMESPACE + METHOD_REGISTER_USER, envelope);

            final SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            if (response != null) {
                userId =  response.toString();
            }
        }
        catch (Exception e) {
        }

        return userId;
    }
}
