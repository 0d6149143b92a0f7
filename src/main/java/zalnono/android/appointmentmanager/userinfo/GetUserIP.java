package zalnono.android.appointmentmanager.userinfo;

import android.os.AsyncTask;

import org.jsoup.nodes.Document;
import org.jsoup.Jsoup;

import zalnono.android.appointmentmanager.models.AppConstants;

/**
 * The IP lookup of GetUserInfoActivity.RetrieveIPTask (checkip.org, up to three attempts) as a
 * task of its own: the address, or "0.0.0.0" (the value SignUpActivity stores) when every attempt
 * fails, is handed to the listener on the main thread.
 */
public class GetUserIP extends AsyncTask<Void, Void, String> {

    public interface GetIPAddressListener {
        void onFetchedIPAddress(String userIP);
    }

    private final GetIPAddressListener mListener;

    public GetUserIP(GetIPAddressListener listener) {
        mListener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        return lookUp();
    }

    /** The lookup itself, blocking; also run by SignUpActivity.RetrieveIPTask. */
    public static String lookUp() {
        for (int attempt = 0; attempt < 3; attempt++) {
            // Any failure, including a missing element in the page, moves on to the next attempt.
            try {
                Document document = Jsoup.connect(AppConstants.serverUrl("http://www.checkip.org")).get();
                String ip = document.getElementById("yourip").select("h1").first().select("span").text();
                if (ip.length() > 0) return ip;
            } catch (Exception e) {
                // Ignored; the attempt is retried
            }
        }
        return "0.0.0.0";
    }

    @Override
    protected void onPostExecute(String userIP) {
        mListener.onFetchedIPAddress(userIP);
    }
}
