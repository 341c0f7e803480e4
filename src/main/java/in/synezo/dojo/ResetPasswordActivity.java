/*
 * Lets a user request a password-reset email. The submit button checks that the email field is not
 * empty and asks Firebase Auth to send the reset mail. On success it shows a toast and goes back;
 * on failure it shows a retry toast. Like the other screens, it logs a page event, keeps a
 * connectivity receiver only between onStart and onStop, and slides back on finish.
 */
package in.synezo.dojo;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;

import in.synezo.dojo.Utility.NetworkChangeListener;

public class ResetPasswordActivity extends AppCompatActivity {

    NetworkChangeListener networkChangeListener = new NetworkChangeListener();
    FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("reset_password_page", "page");
        mFirebaseAnalytics.logEvent("reset_password_page", bundle);

        FirebaseAuth auth = FirebaseAuth.getInstance();

        ImageView backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(view -> onBackPressed());
        EditText email = findViewById(R.id.email);
        Button submit = findViewById(R.id.submit);

        submit.setOnClickListener(view -> {

            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            Bundle bundle2 = new Bundle();
            bundle2.putString("reset_password_button", "page");
            mFirebaseAnalytics.logEvent("reset_password_button", bundle2);

            // The text is sent exactly as typed, without trimming, so surrounding spaces are kept.
            String _email = email.getText().toString();

            // Only a completely empty field is rejected here; a field holding just spaces passes
            // this check and is sent to Firebase, which decides whether it is a valid address.
            if (!TextUtils.isEmpty(_email)) {

                // The request is asynchronous; the button stays active, so repeated taps send
                // repeated requests.
                auth.sendPasswordResetEmail(_email).addOnSuccessListener(unused -> {
                    Toast.makeText(ResetPasswordActivity.this, "Please check your email", Toast.LENGTH_SHORT).show();
                    // After a successful send the screen closes on its own, returning the user to
                    // the previous screen.
                    onBackPressed();
                }).addOnFailureListener(e -> Toast.makeText(ResetPasswordActivity.this, "Please try after sometime", Toast.LENGTH_SHORT).show());
            } else {
                Toast.makeText(ResetPasswordActivity.this, "Please enter your email", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    protected void onStart() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is registered on every start and must be unregistered in onStop to keep the
        // pair balanced.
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
        // Reverses the slide used on entry so the screen leaves toward the right.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
