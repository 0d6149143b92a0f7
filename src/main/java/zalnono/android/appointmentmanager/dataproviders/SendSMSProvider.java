/*
 * Sends one SMS through a JSON HTTP API off the UI thread and reports the result to the calling
 * Context through SendSMSListener. The constructor stores the number and text and requires the
 * context to implement the listener. doInBackground checks connectivity, builds a body shaped like
 * {"messages":[{"to":…,"source":"sdk","body":…}]}, POSTs it with a Basic Authorization header and
 * collects the reply text. mException and mResponse start empty and onPostExecute hands both to
 * onSMSSend on the UI thread.
 */
package zalnono.android.appointmentmanager.dataproviders;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.models.Utilities;

public class SendSMSProvider extends AsyncTask<Void,Void,Void>
{
    public SendSMSListener sendSMSListener;
    private String mResponse, mException, mMobileNumber, mBodyToSend;
    private Context mContext;

    public SendSMSProvider(Context context, String mobileNumber, String message)
    {
        mContext = context;
        mMobileNumber = mobileNumber;
        mBodyToSend = message;
        mException = "";
        mResponse = "";
        try
        {
            // The cast ties the callback target to the context, so the context must stay the
            // object expecting the reply.
            sendSMSListener = (SendSMSListener) context;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(mContext.toString() + " must implement SendSMSListener");
        }
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        // Connectivity is probed against a different host than the send endpoint; when the probe
        // fails the listener gets the alert_internet text.
        if (Utilities.isOnline("http://offline.diary-service.example/Service.svc"))
        {
            // Left empty if building fails, which the length check below uses to skip the request.
            JSONObject jSON = new JSONObject();

            try
            {
                JSONObject jsonValues = new JSONObject();
                jsonValues.put("to", mMobileNumber);
                jsonValues.put("source","sdk");
                jsonValues.put("body",mBodyToSend);

                JSONArray jsonArray = new JSONArray();
                // The API body holds a list of messages; this sends a list with exactly one entry.
                jsonArray.put(0, jsonValues);
                // Added last, so if any earlier put throws, jSON keeps length 0.
                jSON.put("messages", jsonArray);
            } catch (JSONException e)
            {
                mException = e.toString();
            }

            if (jSON.length() > 0)
            {
                HttpURLConnection urlConnection = null;
                BufferedReader reader = null;

                try
                {
                    URL url = new URL(AppConstants.serverUrl("https://rest.clicksend.com/v3/sms/send"));
                    // Basic auth joins name and key with a colon and Base64-encodes the UTF-8
                    // bytes, e.g. "a:b" becomes "YTpi".
                    String authStr = "YOUR_CLICKSEND_USERNAME" + ":" + "YOUR_CLICKSEND_API_KEY";
                    byte[] bytes = authStr.getBytes("UTF-8");
                    // NO_WRAP keeps line breaks out of the encoded value, which would otherwise
                    // corrupt the header.
                    String base64 = Base64.encodeToString(bytes, Base64.NO_WRAP);

                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setDoOutput(true);
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Authorization", "Basic " + base64);
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.setRequestMethod("POST");
                    // All headers and the method are set before this call because
                    // HttpURLConnection rejects changes once connected.
                    urlConnection.connect();


                    Writer writerObj = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8"));

                    writerObj.write(jSON.toString());
                    // Closing flushes the JSON body so the request is complete before the response
                    // is read.
                    writerObj.close();

                    InputStream inputStream = urlConnection.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(inputStream));

                    StringBuffer buffer = new StringBuffer();
                    String line;

                    while ((line = reader.readLine()) != null)
                    {
                        buffer.append(line + "\n");
                    }

                    mResponse = buffer.toString();
                } catch (IOException e)
                {
                    // Error statuses from the server also land here, so the listener gets the
                    // exception text and an empty response.
                    mException = e.toString();
                } finally
                {
                    if (urlConnection != null)
                    {
                        urlConnection.disconnect();
                    }
                    if (reader != null)
                    {
                        try
                        {
                            reader.close();
                        } catch (IOException e)
                        {
                            mException = e.toString();
                        }
                    }
                }
            }
            else
            {
                // Reached when building the body failed; the listener gets this fixed message
                // instead of the JSON error text.
                mException = "No request object found!";
            }
        } else
        {
            mException = mContext.getResources().getString(R.string.alert_internet);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result)
    {
        super.onPostExecute(result);
        // Delivered on the UI thread after doInBackground returns, whatever branch it took.
        sendSMSListener.onSMSSend(mException, mResponse);
    }

    public interface SendSMSListener
    {
        public void onSMSSend(String exception, String response);
    }

}
