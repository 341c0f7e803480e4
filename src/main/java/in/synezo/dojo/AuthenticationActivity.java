/*
 * Collects a country code and mobile number and checks only that the number is non-empty. It then
 * starts otpActivity with the combined digits and the raw code as extras. Each button logs its own
 * analytics event before acting. Forgot-password opens ResetPasswordActivity on top of this
 * screen, whereas the OTP path closes this one. A connectivity receiver is active between onStart
 * and onStop.
 */
package in.synezo.dojo;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import in.synezo.dojo.Utility.NetworkChangeListener;

/**
 * Phone sign-in: takes a country code and mobile number and hands them to the OTP screen.
 */
public class AuthenticationActivity extends AppCompatActivity {

    NetworkChangeListener networkChangeListener = new NetworkChangeListener();
    FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("authentication_page", "page");
        mFirebaseAnalytics.logEvent("authentication_page", bundle);

        EditText countryCode = findViewById(R.id.countryCode);
        EditText mobileNumber = findViewById(R.id.mobileNumber);
        Button getOtp = findViewById(R.id.getOtp);
        TextView forgotPassword = findViewById(R.id.forgotPassword);

        // The click event is logged before validation, so it is recorded even when the number is
        // empty.
        getOtp.setOnClickListener(view -> {
            Bundle bundle1 = new Bundle();
            bundle1.putString("get_otp_btn", "button");
            mFirebaseAnalytics.logEvent("get_otp_btn", bundle1);

            String code = countryCode.getText().toString().trim();
            String number = mobileNumber.getText().toString().trim();
            // Only the number is required; an empty country code still goes on, leaving just the
            // number's digits.
            if (TextUtils.isEmpty(number)) {
                Toast.makeText(AuthenticationActivity.this, "Please enter your mobile number", Toast.LENGTH_SHORT).show();
                return;
            }
            // The OTP screen adds the "+" itself, so only digits are passed, e.g. 919876543210.
            Intent intent = new Intent(AuthenticationActivity.this, otpActivity.class);
            // Every non-digit is removed from the joined text. For example, code "+1" with number
            // "555-0100" becomes "15550100".
            intent.putExtra("mobileNumber", (code + number).replaceAll("\\D", ""));
            // The code is passed as typed, still holding any "+" or spaces.
            intent.putExtra("codePick", code);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            // The OTP screen's back starts this screen anew, so this one is closed.
            finish();
        });

        // This screen is not finished here, so back from the reset screen returns to it.
        forgotPassword.setOnClickListener(view -> {
            Bundle bundle1 = new Bundle();
            bundle1.putString("forgot_password_btn", "button");
            mFirebaseAnalytics.logEvent("forgot_password_btn", bundle1);
            startActivity(new Intent(AuthenticationActivity.this, ResetPasswordActivity.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        });
    }

    @Override
    protected void onStart() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Paired with unregisterReceiver in onStop, so the offline dialog only appears while this
        // screen is visible.
        registerReceiver(networkChangeListener, filter);
        super.onStart();
    }

    @Override
    protected void onStop() {
        unregisterReceiver(networkChangeListener);
        super.onStop();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
