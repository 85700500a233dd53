/*
 * Background service that makes one HTTP request for each incoming intent and broadcasts the
 * result. The intent supplies url, method, an optional JSON body and an action tag. httpConnection
 * sends the body, records the status in responseCode and reads the reply, and then onHandleIntent
 * broadcasts "pushServerResponse" with the code, the body text and the echoed action.
 * IntentService handles intents one at a time on a worker thread, so the shared responseCode field
 * is not overwritten in the middle of a request.
 */
package com.apps.hindi.india.history.fcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class FCMConnection extends IntentService {
    private int responseCode = 0;

    public FCMConnection() {
        super("FCMConnection");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Reset for each intent, so a failed request does not report the previous request's
        // status.
        responseCode = 0;
        String response = httpConnection(intent.getStringExtra("url"), intent.getStringExtra("pushInformation"), intent.getStringExtra("method"));
        Intent serverResponse = new Intent("pushServerResponse");
        // Holds 0 if the request failed before a response.
        serverResponse.putExtra("responseCode", responseCode);
        serverResponse.putExtra("response", response);
        serverResponse.putExtra("action", intent.getStringExtra("action"));
        sendBroadcast(serverResponse);
        Log.d("WHILOGS",response);
    }

    /**
     * Returns the reply body. It returns an empty string when an IOException occurs before the
     * read finishes, because output is replaced only after the read.
     */
    private String httpConnection(String urlString, String jsonRequest, String httpMethod) {
        StringBuilder output = new StringBuilder("");


        try {
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod(httpMethod);
            conn.setRequestProperty("Content-Type", "application/json");

            if (jsonRequest != null) {
                // Must be set before connect. A request with no body skips it and sends nothing.
                conn.setDoOutput(true);
            }
            conn.connect();

            if (jsonRequest != null) {
                OutputStream os = conn.getOutputStream();
                OutputStreamWriter out = new OutputStreamWriter(os);
                out.write(jsonRequest);
                out.flush();
                out.close();
                os.close();

            }

            responseCode = conn.getResponseCode();
            Log.e("response code", String.valueOf(responseCode));
            InputStream is;
            // Any status other than 200, including other 2xx codes, is read from the error stream.
            // That stream may be null, in which case convertStreamToString returns an empty
            // string.
            if (responseCode == 200) {
                is = conn.getInputStream();

            } else {
                is = conn.getErrorStream();

            }

            output = new StringBuilder(convertStreamToString(is));

            conn.disconnect();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return output.toString();
    }

    /**
     * Reads line by line and appends the system line separator after each line, so the lines "a"
     * and "b" become "a\nb\n" on Android. A read error returns the lines read before it.
     */
    private static String convertStreamToString(InputStream is) {
        String line;
        StringBuilder total = null;
        if (is == null) {
            return "";
        }

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            total = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                total.append(line).append(System.getProperty("line.separator"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return total.toString();
    }
}
