/*
 * Starts sign-in: on first creation it puts a LoginFragment in the content view. genericLogIn,
 * called directly or through displayLoginLinphone, saves the account in the default shared
 * preferences and closes the activity.
 */
package org.linphone.assistant;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;

import org.linphone.R;
import org.linphone.core.LinphoneAddress;

/**
 * The app's start: shows LoginFragment and saves the account that it signs in.
 * The SIP registration itself is the SIP library's work, which is not here.
 */
public class AssistantActivity extends Activity {
    /**
     * Set to the latest created activity and never cleared here, so it can still point to a
     * finished one.
     */
    private static AssistantActivity instance;

    public static AssistantActivity instance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // After recreation the fragment manager restores the fragment itself, so adding another
        // here would stack two LoginFragments.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(android.R.id.content, new LoginFragment()).commit();
        }
    }

    public void displayLoginLinphone(String username, String password) {
        // Stores null for both userid and display name.
        genericLogIn(username, null, password, null, getString(R.string.default_domain), LinphoneAddress.TransportType.LinphoneTransportUdp);
    }

    public void genericLogIn(String username, String userid, String password, String displayName, String domain, LinphoneAddress.TransportType transport) {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("username", username)
                .putString("userid", userid)
                .putString("password", password)
                .putString("display_name", displayName)
                .putString("domain", domain)
                .putString("transport", transport.name())
                .apply();
        finish();
    }
}
