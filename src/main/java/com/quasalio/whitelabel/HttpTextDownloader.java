package com.quasalio.whitelabel;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * <b>HttpTextDownloader</b> downloads the text at a URL, following up to
 * five redirects. A <i>debug://</i> URL is not fetched; the text after the
 * scheme is returned instead. An empty string is returned on failure.
 *
 */
class HttpTextDownloader extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... urls) {
        try {
            // Only the first argument is used; calling with none throws, and the catch turns that
            // into the empty result.
            String url = urls[0];

            // Check for debug messages
            if (url.startsWith("debug://")) {
                String cmd = url.substring("debug://".length());
                Util.log("Debug URL: " + cmd);
                return cmd;
            }

            // Not debug...
            if (Settings.getLogUrls())
                Util.log(urls[0]);

            URL target = new URL(url);
            HttpURLConnection con = (HttpURLConnection)target.openConnection();

            // After five redirects the loop stops even if the next response redirects again; that
            // status then fails the 2xx check below and is logged.
            for (int i=1; i <= 5; i++) {
                int nstatus = con.getResponseCode();

                // Redirected?
                if (HttpURLConnection.HTTP_MOVED_TEMP == nstatus || HttpURLConnection.HTTP_MOVED_PERM == nstatus
                        || HttpURLConnection.HTTP_SEE_OTHER == nstatus) {
                    // The Location value must be an absolute URL, otherwise new URL throws and the
                    // empty result is returned.
                    url = con.getHeaderField("Location");
                    con.disconnect();
                    target = new URL(url);
                    con = (HttpURLConnection) target.openConnection();
                } else {
                    break;
                }
            }

            int status = con.getResponseCode();
            if (status >= 200 && status < 300) {
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));

                try {
                    StringBuffer response = new StringBuffer();
                    String inputLine;
                    
                    // readLine drops line terminators, so a body of "a\nb" comes back as "ab".
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    return response.toString();
                } finally {
                    in.close();
                }
            } else {
                Util.log("Unexpected response (" + status + ") loading URL: " + url);
                con.disconnect();
            }
        } catch (Exception x) {
            Util.log("Exception (HttpTextDownloader.doInBackground): " + x.getMessage());
        }
        // Reached after a non-2xx status or any exception.
        return "";
    }
}
