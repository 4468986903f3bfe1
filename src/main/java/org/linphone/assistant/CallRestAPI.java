/*
 * Fetches a URL over HTTP off the main thread and hands the whole response body, as one string, to
 * a Listener on the main thread. The outer instance only supplies the timeout, so each
 * DownloadTextTask has to be made through one, as in api.new
 * DownloadTextTask(listener).execute(url).
 */
package org.linphone.assistant;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Calls the sign-in web service with the given connect and read timeout, in ms.
 */
public class CallRestAPI {
    private final int timeout;

    public CallRestAPI(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Takes the response body on the main thread.
     */
    public interface Listener {
        void onResult(String resultInJson);
    }

    /**
     * GETs the URL off the main thread and hands the response body, or "" when the call fails, to the listener.
     */
    public class DownloadTextTask extends AsyncTask<String, Void, String> {
        private final Listener listener;

        public DownloadTextTask(Listener listener) {
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... urls) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(urls[0]).openConnection();
                // The same value bounds both connecting and each read; 0 means wait without limit.
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
                try (InputStream in = connection.getInputStream()) {
                    // The \A delimiter matches only at the start of input, so next() returns the
                    // entire body as a single token.
                    Scanner body = new Scanner(in, "UTF-8").useDelimiter("\\A");
                    return body.hasNext() ? body.next() : "";
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A timeout or an HTTP error status also ends here, so the listener gets ""
                // exactly as for an empty body.
                return "";
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            listener.onResult(result);
        }
    }
}
