/*
 * Runs one HTTP request for each incoming intent on the service's worker thread, then broadcasts
 * the outcome. onHandleIntent reads the URL, an optional JSON body and the method from the
 * intent's extras, and passes them to httpConnection. It then broadcasts an intent with action
 * "serverResponse" that carries the body text, the status code and the caller's own "action"
 * extra. httpConnection sends any cookies held in a static CookieManager that all instances share.
 * It stores new cookies from the response, so later requests carry them back. If a URL or I/O
 * failure occurs, the broadcast body is an empty string.
 */
package com.apps.hindi.india.history.util;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class ConnectionUtilService extends IntentService {
	/**
	 * Static, so cookies outlive each service instance; the constructor creates the manager only
	 * on first use.
	 */
	private static CookieManager cookieManager;
	private int responseCode;
	
    public ConnectionUtilService() {
        super("ConnectionUtilService");
        if (cookieManager == null) {
			cookieManager = new CookieManager();
		}
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    	String response, urlString, jsonDocument, method;
    	Intent serverResponse;
    	
    	urlString = intent.getStringExtra("urlString");
    	jsonDocument = intent.getStringExtra("jsonDocument");
    	method = intent.getStringExtra("method");
    	
    	// Reset so that a failure before a status is read reports 0 rather than a leftover code.
    	this.responseCode = 0;
    	response = httpConnection(urlString, jsonDocument, method);
    	
    	serverResponse = new Intent("serverResponse");
    	
    	serverResponse.putExtra("response", response);
    	serverResponse.putExtra("responseCode", this.responseCode);
    	serverResponse.putExtra("action", intent.getStringExtra("action"));
    	
    	sendBroadcast(serverResponse);
    	
    	Log.d("WHILOGS", "Response: " + response);
    	Log.d("WHILOGS", "Response Code: " + this.responseCode);
    }
    
    protected String httpConnection(String urlString, String jsonDocument, String method) {
		URL url;
		HttpURLConnection urlConnection;
		OutputStreamWriter outputStreamWriter;
		OutputStream outputStream;
		InputStream inputStream;
		String httpResponse = "";
		
		try {
			url = new URL(urlString);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod(method);
			urlConnection.setRequestProperty("Content-Type", "application/json");
			
			if (cookieManager.getCookieStore().getCookies().size() > 0) {
				// Every stored cookie's string form is joined with ";" into one header.
				urlConnection.setRequestProperty("Cookie", TextUtils.join(";", cookieManager.getCookieStore().getCookies()));
			}
			// setDoOutput has to be set before connect, and only when there is a body to write.
			if(jsonDocument != null){
				urlConnection.setDoOutput(true);
			}
			
			urlConnection.connect();
			
			if (jsonDocument != null) {
				outputStream = urlConnection.getOutputStream();
				outputStreamWriter = new OutputStreamWriter(outputStream);
				outputStreamWriter.write(jsonDocument);
				outputStreamWriter.flush();
				outputStreamWriter.close();
				outputStream.close();
			}
			
			// Only 200 reads the normal stream; any other code, 201 included, reads the error
			// stream, which may be null and then yields "".
			this.responseCode = urlConnection.getResponseCode();
			if (this.responseCode == 200) {
				inputStream = urlConnection.getInputStream();
			}
			else {
				inputStream = urlConnection.getErrorStream();
			}
			
			httpResponse = convertStreamToString(inputStream);
			// Cookies are stored only after the body was read, so an exception thrown earlier
			// stores none.
			cookieHandler(urlConnection);
			urlConnection.disconnect();
		}
		catch (MalformedURLException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return httpResponse;
	}
	
	/**
	 * Appends the platform line separator after every line, so "a\nb" comes back as two lines each
	 * ending in a separator, and closes the stream in every case.
	 */
	private static String convertStreamToString(InputStream is) {
	    BufferedReader reader;
		String line;
		StringBuilder sb = null;
		
	    if (is == null) {
	        return "";
	    }

	    sb = new StringBuilder();

	    try {
			reader = new BufferedReader(new InputStreamReader(is));
			while ((line = reader.readLine()) != null) {
	            sb.append(line).append(System.getProperty("line.separator"));
	        }
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
	    return sb.toString();
	}
	
	private void cookieHandler(HttpURLConnection conn) {
		Map<String, List<String>> headerFields;
		List<String> cookiesHeader;

		headerFields = conn.getHeaderFields();

		// Each value of this header is parsed; only the first cookie it yields is kept, stored
		// without a URI.
		cookiesHeader = headerFields.get("set-cookie");

		if (cookiesHeader != null) {
			for (String cookie : cookiesHeader) {
				cookieManager.getCookieStore().add(null,
						HttpCookie.parse(cookie).get(0));
			}
		}
	}
}
