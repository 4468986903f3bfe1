/*
 * Drives the login screen end to end under Robolectric against a local AuthServer that knows one
 * user, ali, with SIP password sip-secret. Each test builds a fresh AssistantActivity, whose
 * LoginFragment reads the server address from the auth_server preference. Typing and clicks run on
 * the main thread, and answer() then waits for the background HTTP request and runs its callbacks.
 * After that the test checks views, toasts and saved preferences.
 */
package org.linphone.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import auth.AuthServer;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {
    private AuthServer server;
    private SharedPreferences prefs;
    private AssistantActivity activity;

    @Before
    public void setUp() throws Exception {
        Map<String, String> users = new HashMap<>();
        users.put("ali", "sip-secret");
        // Port 0 lets the system pick a free port, which is read back through port().
        server = new AuthServer(0, users);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Written before the activity is built so the fragment finds the local server when it
        // first reads the setting; commit, not apply, makes the value visible at once.
        prefs.edit().putString("auth_server", "http://127.0.0.1:" + server.port()).commit();
        // setup runs the lifecycle through resume, so LoginFragment has already been added and its
        // views exist.
        activity = Robolectric.buildActivity(AssistantActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /** Waits for the requests made so far, then handles their answers on the main thread. */
    private void answer() throws Exception {
        // This empty task can finish only after the requests queued before it, because
        // SERIAL_EXECUTOR runs one task at a time in order. That holds for tasks started with
        // execute(), which uses this executor.
        FutureTask<Void> queued = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(queued);
        queued.get(30, TimeUnit.SECONDS);
        // onPostExecute is posted to the main looper, so the listeners run only when the looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void requestCode(String user) throws Exception {
        this.<EditText>view(R.id.assistant_username).setText(user);
        view(R.id.assistant_send_otp).performClick();
        answer();
    }

    private void signIn(String code) throws Exception {
        requestCode("ali");
        // Null means type the code the server actually issued.
        this.<EditText>view(R.id.assistant_otp_code).setText(code == null ? server.codeSentTo("ali") : code);
        // No answer() here, so callers can check the state before the reply arrives.
        view(R.id.assistant_apply).performClick();
    }

    @Test
    public void buttonsFollowTheFields() {
        assertFalse(view(R.id.assistant_send_otp).isEnabled());
        this.<EditText>view(R.id.assistant_username).setText("ali");
        assertTrue(view(R.id.assistant_send_otp).isEnabled());
        this.<EditText>view(R.id.assistant_username).setText("");
        assertFalse(view(R.id.assistant_send_otp).isEnabled());

        // Apply needs five characters; four leave it disabled, matching the server's five-digit
        // codes.
        this.<EditText>view(R.id.assistant_otp_code).setText("1234");
        assertFalse(view(R.id.assistant_apply).isEnabled());
        this.<EditText>view(R.id.assistant_otp_code).setText("12345");
        assertTrue(view(R.id.assistant_apply).isEnabled());
    }

    @Test
    public void requestingACodeShowsTheCodeFieldForAKnownUserOnly() throws Exception {
        requestCode("reza");
        // The toast text is the message field of the server's reply.
        assertEquals("کاربر یافت نشد", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(R.id.assistant_otp_code).getVisibility());

        // Captured before the request so the test can show that the description text changes.
        String desc = this.<TextView>view(R.id.assistant_login_desc).getText().toString();
        requestCode("ali");
        assertNotNull(server.codeSentTo("ali"));
        assertEquals(View.VISIBLE, view(R.id.assistant_otp_code).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.assistant_otp_code_lable).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.counter).getVisibility());
        assertEquals(View.GONE, view(R.id.assistant_send_otp).getVisibility());
        assertFalse(view(R.id.assistant_username).isEnabled());
        assertNotEquals(desc, this.<TextView>view(R.id.assistant_login_desc).getText().toString());
        assertEquals("کد تایید پیامک شد", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theResendLinkShowsAfterAMinuteAndSendsANewCode() throws Exception {
        requestCode("ali");
        // Moving the clock 61 seconds carries it past a one-minute countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.GONE, view(R.id.counter).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.resendsms).getVisibility());

        // Clearing earlier toasts makes the assertion below prove that the resend itself produced
        // one.
        ShadowToast.reset();
        view(R.id.resendsms).performClick();
        answer();
        assertEquals("کد تایید پیامک شد", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view(R.id.counter).getVisibility());
        assertEquals(View.GONE, view(R.id.resendsms).getVisibility());
    }

    @Test
    public void signingInOnTheDefaultDomainSavesTheAccount() throws Exception {
        signIn(null);
        // Passes only if the tap starts the request and returns, leaving the saving and finishing
        // to the callback.
        assertFalse("the tap must not wait for the answer", activity.isFinishing());
        answer();
        assertEquals(activity.getString(R.string.default_domain), prefs.getString("domain", null));
        assertEquals("ali", prefs.getString("username", null));
        assertEquals("sip-secret", prefs.getString("password", null));
        assertEquals("LinphoneTransportUdp", prefs.getString("transport", null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signingInWithAnotherDomainUsesTheProviderDomain() throws Exception {
        this.<EditText>view(R.id.assistant_domain).setText("other.example.org");
        signIn(null);
        answer();
        assertEquals("sip.voip-provider.example", prefs.getString("domain", null));
        assertEquals("sip-secret", prefs.getString("password", null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWrongCodeSavesNothing() throws Exception {
        // Server codes range from 10000 to 99999, so 00000 never matches.
        signIn("00000");
        answer();
        assertEquals("کد تایید نادرست است", ShadowToast.getTextOfLatestToast());
        assertNull(prefs.getString("password", null));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutANetworkNoRequestIsMade() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, CheckConnection.isInternetAvailable returns false, and the
        // fragment is expected to stop before sending any request.
        shadowOf(manager).setActiveNetworkInfo(null);
        requestCode("ali");
        assertEquals(activity.getString(R.string.check_the_internet_connection), ShadowToast.getTextOfLatestToast());
        assertNull(server.codeSentTo("ali"));
    }
}
