/*
 * Posts a JSON string to one named server method off the UI thread and hands the outcome back to
 * the Context that started it. The constructor casts that context to ApiResponseListener, so
 * callers must pass an object implementing it. doInBackground checks connectivity, POSTs the input
 * to the base URL plus method name and buffers the reply text. The result travels through
 * mResponse and mException, and onPostExecute delivers both with the method name on the UI thread.
 */
package zalnono.android.appointmentmanager.dataproviders;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;

import zalnono.android.appointmentmanager.R;
import zalnono.android.appointmentmanager.models.AppConstants;
import zalnono.android.appointmentmanager.models.Utilities;

public class AppointmentManagerAPIProvider extends AsyncTask<Void,Void,Void>
{
    /**
     * Taken from the constructor's context; it gets exactly one callback per executed task.
     */
    public ApiResponseListener apiResponseListener;
    /**
     * Both start as empty strings, so the listener never receives null for either.
     */
    private String mResponse, mException;
    private Context mContext;
    private String mMethodName, mInputParams;

    public AppointmentManagerAPIProvider(Context context, String methodName, String inputParams)
    {
        mContext = context;
        mMethodName = methodName;
        mInputParams = inputParams;
        mResponse = "";
        mException = "";
        try
        {
            apiResponseListener = (ApiResponseListener) context;
        }
        catch (ClassCastException e)
        {
            // Rethrown with the context named, so a caller that does not implement the listener
            // fails when the task is built rather than when the result arrives.
            throw new ClassCastException(mContext.toString() + " must implement ApiResponseListener");
        }
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        // When this check fails no request is made, and the listener gets the localized
        // alert_internet text as the exception with an empty response.
        if (Utilities.isOnline("https://www.google.com"))
        {
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;

            try
            {
                // mMethodName is appended to whatever serverUrl returns, so one task class serves
                // every endpoint under that base.
                URL url = new URL(AppConstants.serverUrl("https://api.appointments.example/AppointmentManager/api/AppMngr/") + mMethodName);

                urlConnection = (HttpURLConnection) url.openConnection();

                // Required before getOutputStream, otherwise the connection refuses to send a
                // request body.
                urlConnection.setDoOutput(true);

                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");

                Writer writerObj = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8"));
                writerObj.write(mInputParams);

                // Closing flushes the buffered JSON; without it the body may not be sent before
                // getInputStream issues the request.
                writerObj.close();

                InputStream inputStream = urlConnection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));

                StringBuffer buffer = new StringBuffer();
                String line;

                while ((line = reader.readLine()) != null)
                {
                    // readLine strips line endings, so each line gets "\n" back and the response
                    // always ends with a newline when non-empty.
                    buffer.append(line + "\n");
                }

                mResponse = buffer.toString();
            }
            catch (IOException e)
            {
                // HttpURLConnection also throws here for HTTP error statuses such as 404 or 500,
                // so the listener sees the exception text and an empty response.
                mException = e.toString();
            }
            finally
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
                    }
                    catch (IOException e)
                    {
                        mException = e.toString();
                    }
                }
            }
        }
        else
        {
            mException = mContext.getResources().getString(R.string.alert_internet);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result)
    {
        super.onPostExecute(result);
        // Runs on the UI thread; passing methodName lets one listener that starts several calls
        // tell their replies apart.
        apiResponseListener.onApiResponse(mException, mResponse, mMethodName);
    }

    public interface ApiResponseListener
    {
        public void onApiResponse(String exception, String response, String methodName);
    }
}
