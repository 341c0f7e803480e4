/*
 * Signs a user in with Firebase phone authentication. The activity sends an SMS code to the number
 * from its starting intent and shows a 60-second countdown. Sign-in then proceeds from either a
 * typed six-character code or automatic verification. onCodeSent stores the verification id that
 * verifyCode needs, and every successful path goes through SignInByCredentials. That method sends
 * new users to PersonalDetailsActivity and returning users to MainActivity. A connectivity
 * receiver is registered from onStart to onStop, the countdown is cancelled on destroy, and both
 * the back icon and the back key return to AuthenticationActivity.
 */
package in.synezo.dojo;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.chaos.view.PinView;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;

import in.synezo.dojo.Utility.NetworkChangeListener;

import java.util.concurrent.TimeUnit;

public class otpActivity extends AppCompatActivity {

    PinView pinView;
    ImageView backwards;
    RelativeLayout layout;
    FirebaseAuth auth;
    Button verify;
    /**
     * Registered in onStart and unregistered in onStop; the two calls must stay paired.
     */
    NetworkChangeListener networkChangeListener = new NetworkChangeListener();
    TextView userNumber, otpTime;
    /**
     * Verification id from the latest onCodeSent; null until the first code has been sent.
     */
    String Verification;
    TextView ResendOTP;
    String MobNumber;
    Intent intent;
    String codePick;
    String UserNum;
    FirebaseAnalytics mFirebaseAnalytics;
    PhoneAuthProvider.OnVerificationStateChangedCallbacks Callbacks;
    PhoneAuthProvider.ForceResendingToken resendingToken;
    /**
     * Only one countdown exists at a time; startTimer cancels and replaces it.
     */
    CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("otp_page", "page");
        mFirebaseAnalytics.logEvent("otp_page", bundle);

        layout = findViewById(R.id.layout);

        pinView = findViewById(R.id.PinView);

        auth = FirebaseAuth.getInstance();

        verify = findViewById(R.id.VerifyBtn);

        userNumber = findViewById(R.id.UserNumber);

        ResendOTP = findViewById(R.id.resendOTP);

        otpTime = findViewById(R.id.otpTime);

        backwards = findViewById(R.id.Backwards);

        // The back icon reopens the number-entry screen and closes this one.
        backwards.setOnClickListener(v -> {
            startActivity(new Intent(otpActivity.this, AuthenticationActivity.class));
            finish();
        });

        intent = getIntent();
        Bundle bundle1 = intent.getExtras();
        if (bundle1 != null) {
            UserNum = bundle1.getString("mobileNumber");
            codePick = bundle1.getString("codePick");
        }

        // The number is read straight from the intent and prefixed with "+", so the extra must
        // carry the country code and digits without a leading plus.
        MobNumber = "+" + getIntent().getStringExtra("mobileNumber");
        userNumber.setText(MobNumber);

        // Sending starts as soon as the screen opens, and sendVerificationCode also starts the
        // countdown.
        sendVerificationCode(MobNumber);

        verify.setOnClickListener(v -> {

            Bundle bundle2 = new Bundle();
            bundle2.putString("otp_verify_btn", "button");
            mFirebaseAnalytics.logEvent("otp_verify_btn", bundle2);

            String code = pinView.getText().toString();

            // Only emptiness and length are checked, so any six characters reach verifyCode.
            if (code.isEmpty()) {
                Toast.makeText(otpActivity.this, "Please enter OTP", Toast.LENGTH_SHORT).show();
            } else if (code.length() != 6) {
                Toast.makeText(otpActivity.this, "Entered OTP is invalid", Toast.LENGTH_SHORT).show();
            } else {
                verifyCode(code);
            }

        });

        ResendOTP.setOnClickListener(v -> {
            // A resend uses the same path as the first send and restarts the countdown. The
            // snackbar appears at once, before Firebase reports that a code was sent.
            sendVerificationCode(MobNumber);

            final Snackbar snackbar = Snackbar.make(layout,"Successfully sent the new OTP", Snackbar.LENGTH_SHORT)
                    .setTextColor(Color.WHITE)
                    .setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE)
                    .setAnchorView(ResendOTP)
                    .setBackgroundTint(getResources().getColor(R.color.black));

            snackbar.show();

        });

    }

    private void sendVerificationCode(String number) {

        // The 60-second timeout bounds automatic SMS retrieval and matches the on-screen countdown
        // started below.
        PhoneAuthOptions options =
                PhoneAuthOptions.newBuilder(auth)
                        .setActivity(this)
                        .setPhoneNumber(number)
                        .setTimeout(60L, TimeUnit.SECONDS)
                        .setCallbacks(new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                            @Override
                            public void onCodeSent(@NonNull String verificationID, @NonNull PhoneAuthProvider.ForceResendingToken forceResendingToken) {

                                super.onCodeSent(verificationID, forceResendingToken);

                                // Each later send overwrites both values.
                                Verification = verificationID;
                                resendingToken = forceResendingToken;
                            }

                            @Override
                            public void onVerificationCompleted(@NonNull PhoneAuthCredential phoneAuthCredential) {

                                // On automatic verification the SMS code may be absent; in that
                                // case nothing is filled in and the completed credential signs the
                                // user in directly.
                                String code = phoneAuthCredential.getSmsCode();

                                // When a code arrives it is shown in the PinView and checked
                                // through verifyCode. If onCodeSent has not run yet, the user only
                                // sees the wait message.
                                if (code != null) {
                                    pinView.setText(code);
                                    verifyCode(code);
                                } else {
                                    SignInByCredentials(phoneAuthCredential);
                                }


                            }

                            @Override
                            public void onVerificationFailed(@NonNull FirebaseException e) {

                                // The number is appended right after Firebase's message with no
                                // separator, so "Invalid format." with +12 shows as "Invalid
                                // format.+12".
                                Toast.makeText(otpActivity.this, e.getMessage() + number, Toast.LENGTH_LONG).show();

                            }

                            @Override
                            public void onCodeAutoRetrievalTimeOut(@NonNull String s) {
                                super.onCodeAutoRetrievalTimeOut(s);
                            }
                        })
                        .build();

        PhoneAuthProvider.verifyPhoneNumber(options);

        // Ticks every second for 60000 ms. The label shows whole seconds by integer division, so
        // 59400 ms left shows 0:59.
        startTimer(60000, 1000);

    }

    /**
     * Shows remaining time as minutes:seconds, so 65 s left shows as 1:05. A running timer is
     * cancelled first, so after a resend only the new countdown updates the label.
     */
    private void startTimer(long millisInFuture, long countDownInterval) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                long sec = millisUntilFinished / 1000;
                otpTime.setText(String.format("%d:%02d", sec / 60, sec % 60));
            }

            @Override
            public void onFinish() {
            }
        }.start();
    }

    private void verifyCode(String code) {
        // Uses the verification id from the latest onCodeSent; a resend replaces it, so a code
        // from an older SMS is checked against the newer id. Before the first onCodeSent there is
        // no id to check against, so the user is asked to wait.
        if (Verification == null) {
            Toast.makeText(otpActivity.this, "Please wait for the OTP", Toast.LENGTH_SHORT).show();
            return;
        }
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(Verification, code);
        SignInByCredentials(credential);

    }

    private void SignInByCredentials(PhoneAuthCredential credential) {
        // Binding the listener to this activity means Firebase drops it if the activity stops
        // before sign-in completes.
        FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(this, task -> {
            if (task.isSuccessful()) {
                // isNewUser reports whether this sign-in created the account. Both routes finish
                // this screen so the back key cannot return to it.
                if (task.getResult().getAdditionalUserInfo().isNewUser()) {
                    startActivity(new Intent(otpActivity.this, PersonalDetailsActivity.class));
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();
                } else {
                    startActivity(new Intent(otpActivity.this, MainActivity.class));
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();
                }

            } else {

                // Sign in failed, display a message
                if (task.getException() instanceof FirebaseAuthUserCollisionException) {
                    // A collision exception gets a fixed message; any other failure shows the
                    // exception's own message.
                    Toast.makeText(otpActivity.this, "User Already Exists", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity, and the lines after it open
        // AuthenticationActivity explicitly.
        super.onBackPressed();
        startActivity(new Intent(otpActivity.this, AuthenticationActivity.class));
        finish();
    }

    @Override
    protected void onStart() {
        // Listens for the CONNECTIVITY_CHANGE broadcast for as long as the activity is started.
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkChangeListener, intentFilter);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Must match the registration in onStart; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(networkChangeListener);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick from writing to otpTime after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();

        // Runs on every finish call in this class, so each exit requests the slide-back animation.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
