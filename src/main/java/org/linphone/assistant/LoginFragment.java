/*
 * Drives a two-step SMS sign-in screen: the user enters a username, asks the auth web service for
 * a code, then submits the five-digit code to receive a password. Text watching enables the send
 * button once a username exists, and the apply button once the code field holds exactly five
 * characters. Both requests run as CallRestAPI download tasks whose callbacks parse a JSON reply
 * with result and message fields, where a result of "1" means success. A successful code request
 * switches the screen to code entry and starts a 60-second countdown before a resend link appears.
 * A successful code check passes the returned password to AssistantActivity.
 */
package org.linphone.assistant;

import android.app.Fragment;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.R;
import org.linphone.core.LinphoneAddress;
import org.linphone.xmlrpc.CheckConnection;

/**
 * Fragment logging the user in with a one-time code sent by SMS.
 */
public class LoginFragment extends Fragment implements View.OnClickListener, TextWatcher {
    private EditText login, userid, password, domain,otpCode;
    private RadioGroup transports;
    private Button apply,sendOTP;
    private TextView useridLable, otpCodeLable, counter, reSendSms, assistant_login_desc;
    /**
     * Kept as a field so onDestroyView can cancel it; it is replaced each time a code request
     * succeeds.
     */
    CountDownTimer countdowntimer;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The watched text fields all report to onTextChanged, so the buttons are re-evaluated
        // after any edit; the code views start hidden until a code request succeeds.
        View view = inflater.inflate(R.layout.assistant_login, container, false);

        login = view.findViewById(R.id.assistant_username);
        login.addTextChangedListener(this);
        userid = view.findViewById(R.id.assistant_userid);
        userid.addTextChangedListener(this);
        password = view.findViewById(R.id.assistant_password);
        password.addTextChangedListener(this);
        domain = view.findViewById(R.id.assistant_domain);
        domain.addTextChangedListener(this);
        transports = view.findViewById(R.id.assistant_transports);

        apply = view.findViewById(R.id.assistant_apply);
        apply.setEnabled(false);
        apply.setOnClickListener(this);


        sendOTP = view.findViewById(R.id.assistant_send_otp);
        sendOTP.setEnabled(false);
        sendOTP.setOnClickListener(this);

        otpCode = view.findViewById(R.id.assistant_otp_code);
        otpCode.addTextChangedListener(this);
        otpCode.setVisibility(View.GONE);


        otpCodeLable = view.findViewById(R.id.assistant_otp_code_lable);
        otpCodeLable.setVisibility(View.GONE);

        userid.setVisibility(View.GONE);
        useridLable = view.findViewById(R.id.assistant_userid_lable);
        useridLable.setVisibility(View.GONE);


        counter = view.findViewById(R.id.counter);
        counter.setVisibility(View.GONE);

        reSendSms = view.findViewById(R.id.resendsms);
        reSendSms.setVisibility(View.GONE);
        reSendSms.setOnClickListener(this);

        assistant_login_desc= view.findViewById(R.id.assistant_login_desc);


        return view;
    }

    @Override
    public void onDestroyView() {
        // The timer's callbacks write to counter and reSendSms, so it is stopped before those
        // views go away.
        if (countdowntimer != null) {
            countdowntimer.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();


        // Connectivity is checked before either request; without it no task is started and only a
        // toast appears.
        if(CheckConnection.isInternetAvailable(getActivity()))
        {
            {
                if (id == R.id.assistant_apply) {

                    CallRestAPI conn = new CallRestAPI(9000);
                    CallRestAPI.DownloadTextTask dl = conn.new DownloadTextTask(resultInJson -> {
                        // The reply can arrive after the fragment is detached, when getString and
                        // getActivity would fail, so the callback returns early.
                        if (!isAdded()) {
                            return;
                        }
                        String result = "";
                        String message = "";
                        String password ="";


                        // getString throws when a key is missing, so keys are read in order and
                        // the ones already read keep their values; on unparsable input result
                        // stays empty and the else branch shows the error toast.
                        try {
                            JSONObject json = new JSONObject(resultInJson);
                            result = json.getString("result");
                            message = json.getString("message");



                           password = json.getString("password");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (result.equals("1")) {
                            LinphoneAddress.TransportType transport = LinphoneAddress.TransportType.LinphoneTransportUdp;

                            // When the domain field equals the default domain string, the Linphone
                            // login path is used with the server-issued password. Otherwise a
                            // generic UDP account is created from the userid field and a fixed SIP
                            // domain, not the domain the user typed.
                            if(domain.getText().toString().compareTo(getString(R.string.default_domain))==0){
                                AssistantActivity.instance().displayLoginLinphone(login.getText().toString(), password);


                            }else{


                                AssistantActivity.instance().genericLogIn(login.getText().toString(), userid.getText().toString(), password, null, "sip.voip-provider.example", transport);
                            }

                        } else {

                            if (message == null || message.equals(""))

                                Toast.makeText(getActivity(),"خطادر دریافت اطلاعات لطفا دوباره تلاش کنید", Toast.LENGTH_LONG).show();
                            else
                                Toast.makeText(getActivity(),message, Toast.LENGTH_LONG).show();


                        }
                    });

                    try {
                        // The username and code are URL-encoded so that characters such as & or
                        // spaces cannot break the query; an encoding error is caught below, and
                        // the request is then not sent.
                        dl.execute(authServer() + "/AuthWebServices/rest/services/authResponse?userName=" + URLEncoder.encode(login.getText().toString(), "UTF-8") + "&code=" + URLEncoder.encode(otpCode.getText().toString(), "UTF-8"));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else if (id == R.id.assistant_send_otp || id == R.id.resendsms) {


                    sendsms();

                }

            }
        }else{
            Toast.makeText(getActivity(), R.string.check_the_internet_connection, Toast.LENGTH_LONG).show();

        }

    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Example: login "abc" with a four-character code enables send and disables apply; a fifth
        // character enables apply, and a sixth disables it again.
        sendOTP.setEnabled(!login.getText().toString().isEmpty());
        apply.setEnabled(otpCode.length()==5);


    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Asks the service to text a code to the user named in login; the same method handles both the
     * first send and the resend link.
     */
    public void sendsms() {


        CallRestAPI conn = new CallRestAPI(9000);
        CallRestAPI.DownloadTextTask dl = conn.new DownloadTextTask(resultInJson -> {
            if (!isAdded()) {
                return;
            }
            String result = "";
            String message= null;


            try {


                    JSONObject json = new JSONObject(resultInJson);
                    result = json.getString("result");
                    message = json.getString("message");

                // On success the screen switches to code entry. The username is frozen so the code
                // is checked against the same name that requested it, and the resend link stays
                // hidden while the counter runs.
                if (result.equals("1"))
                {
                    otpCode.setVisibility(View.VISIBLE);
                    otpCodeLable.setVisibility(View.VISIBLE);
                    sendOTP.setVisibility(View.GONE);
                    apply.setVisibility(View.VISIBLE);
                    login.setEnabled(false);
                    assistant_login_desc.setText("لطفا کد تایید را وارد کنید");




                    reSendSms.setVisibility(View.GONE);

                    counter.setVisibility(View.VISIBLE);

                    //set timer and update value
                    countdowntimer = new CountDownTimerClass(60000, 1000);
                    // Runs for sixty seconds and ticks once a second; onFinish then offers the
                    // resend link.
                    countdowntimer.start();


                }


            } catch (Exception e) {
                e.printStackTrace();
            }



            // The toast is shown whether or not the request succeeded; an empty or absent message
            // falls back to the fixed error text.
            if (message == null || message.equals(""))

                Toast.makeText(getActivity(),"خطادر دریافت اطلاعات لطفا دوباره تلاش کنید", Toast.LENGTH_LONG).show();
            else
                Toast.makeText(getActivity(),message, Toast.LENGTH_LONG).show();
        });

        try {
            dl.execute(authServer() + "/AuthWebServices/rest/services/authRequest?userName=" + URLEncoder.encode(login.getText().toString(), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /** Base address of the sign-in web service, from the auth_server preference. */
    private String authServer() {
        // The preference is read on every call, so a changed auth_server value applies to the next
        // request; the built-in default is used when the preference is unset.
        return PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("auth_server", "http://203.0.113.10:9999");
    }

    /**
     * A non-static inner class, so its callbacks can update the fragment's counter and reSendSms
     * views.
     */
    public class CountDownTimerClass extends CountDownTimer {



        public CountDownTimerClass(long millisInFuture,long countDownInterval) {
            super(millisInFuture, countDownInterval);


        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates: 59400 ms remaining shows 59, and anything under one
            // second shows 0.
            int progress = (int) (millisUntilFinished / 1000);
            counter.setText("امکان ارسال دوباره پیامک در " + Integer.toString(progress) + "ثانیه دیگر ");


        }

        @Override
        public void onFinish() {
            // The text is set and then hidden, so once the wait ends only reSendSms is visible;
            // tapping it reaches sendsms through onClick.
            counter.setText(" ارسال دوباره پیامک ");
            counter.setVisibility(View.GONE);
            reSendSms.setVisibility(View.VISIBLE);
        }

    }



}
