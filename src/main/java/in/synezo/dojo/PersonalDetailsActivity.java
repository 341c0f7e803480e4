/*
 * Validates that name and email are non-empty, stopping at the first empty field with a single
 * toast. It then writes both as a two-key map for the signed-in user's uid. Only after the write
 * succeeds does it open MainActivity and close itself. A failed write leaves the form on screen
 * with a retry message. The connectivity receiver and slide animations follow the shared screen
 * pattern.
 */
package in.synezo.dojo;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

import in.synezo.dojo.Utility.NetworkChangeListener;

/**
 * Asks a new user for name and email, stores them under "Users/<uid>" and opens the main screen.
 */
public class PersonalDetailsActivity extends AppCompatActivity {

    NetworkChangeListener networkChangeListener = new NetworkChangeListener();
    FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_details);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("personal_details_page", "page");
        mFirebaseAnalytics.logEvent("personal_details_page", bundle);

        EditText name = findViewById(R.id.name);
        EditText email = findViewById(R.id.email);
        Button submit = findViewById(R.id.submit);

        submit.setOnClickListener(view -> {
            Bundle bundle1 = new Bundle();
            bundle1.putString("personal_details_btn", "button");
            mFirebaseAnalytics.logEvent("personal_details_btn", bundle1);

            String _name = name.getText().toString().trim();
            // Email is only checked for emptiness; its format is not validated.
            String _email = email.getText().toString().trim();
            if (TextUtils.isEmpty(_name)) {
                Toast.makeText(PersonalDetailsActivity.this, "Please enter your name", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(_email)) {
                Toast.makeText(PersonalDetailsActivity.this, "Please enter your email", Toast.LENGTH_SHORT).show();
            } else {
                Map<String, Object> map = new HashMap<>();
                map.put("Name", _name);
                map.put("Email", _email);
                // Assumes a signed-in user; the uid gives each user a node of their own.
                String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                // setValue replaces the whole node, so any other keys already stored under this
                // uid are removed.
                FirebaseDatabase.getInstance().getReference().child("Users").child(uid).setValue(map).addOnSuccessListener(unused -> {
                    startActivity(new Intent(PersonalDetailsActivity.this, MainActivity.class));
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    // Finishing after starting MainActivity keeps this form off the back stack.
                    finish();
                }).addOnFailureListener(e -> Toast.makeText(PersonalDetailsActivity.this, "Please try after sometime", Toast.LENGTH_SHORT).show());
            }
        });
    }

    @Override
    protected void onStart() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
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
