/*
 * Activity opened when a push notification is tapped. If a message id is present it reports the
 * tap to the push server, and then it sends the user to this app, to a web link or to a store
 * page.
 */
package com.apps.hindi.india.history.fcm;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.apps.hindi.india.history.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FCMLocalMessageHandlerActivity extends Activity {
    private final String pushAckAction = "receive-ack-message";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fcm_push);

        String messageID = getIntent().getStringExtra("messageId");
        String googlePlayLink = getIntent().getStringExtra("googlePlayLink");

        // The acknowledgement goes through FCMConnection as a POST to baseUrl plus
        // "pushAnalytics", carrying the message id and this package name. Its broadcast reply is
        // tagged receive-ack-message.
        if (messageID != null){
            /* Call analytics, since message is clicked Push Ack send */
            JSONObject jo = new JSONObject();
            try {
                jo.put("messageId", messageID);
                jo.put("receiverAppId", getApplicationContext().getPackageName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Intent connect = new Intent(FCMLocalMessageHandlerActivity.this, FCMConnection.class);
            connect.putExtra("pushInformation", jo.toString());
            connect.putExtra("method","POST");
            connect.putExtra("action", pushAckAction);
            connect.putExtra("url", getString(R.string.baseUrl)+"pushAnalytics");
            startService(connect);
        }


        // A null or empty link opens this app's own launch activity.
        if ((googlePlayLink == null) || (googlePlayLink.length() == 0)){
            //Launch the app
            startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
        } else {
            // The check ignores case, so a link starting with "HTTPS" also opens as a web address.
            if (googlePlayLink.toLowerCase().startsWith("http")) {
                //External website, so can't directly play store url
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(googlePlayLink)));

            } else {

                // Any other value is treated as a store identifier and appended to
                // play_store_direct_url, so a link "xyz" opens that resource string followed by
                // xyz.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_store_direct_url)+googlePlayLink)));
            }
        }
    }
}
