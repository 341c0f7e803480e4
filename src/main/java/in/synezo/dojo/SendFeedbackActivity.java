package in.synezo.dojo;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.Timestamp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import in.synezo.dojo.Utility.NetworkChangeListener;

import java.util.HashMap;
import java.util.Map;

/** Saves the typed feedback with the user's id and the time in the "Feedback" collection. */
public class SendFeedbackActivity extends AppCompatActivity {

    NetworkChangeListener networkChangeListener = new NetworkChangeListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_feedback);

        Bundle bundle = new Bundle();
        bundle.putString("send_feedback_page", "page");
        FirebaseAnalytics.getInstance(this).logEvent("send_feedback_page", bundle);

        findViewById(R.id.backBtn).setOnClickListener(v -> onBackPressed());
        EditText feedback = findViewById(R.id.feedback);
        Button send = findViewById(R.id.send);

        send.setOnClickListener(view -> {
            // The text is not trimmed, so whitespace-only feedback passes the empty check.
            String text = feedback.getText().toString();
            if (TextUtils.isEmpty(text)) {
                Toast.makeText(this, "Please write your feedback", Toast.LENGTH_SHORT).show();
                return;
            }
            Map<String, Object> map = new HashMap<>();
            map.put("Feedback", text);
            map.put("User_ID", FirebaseAuth.getInstance().getCurrentUser().getUid());
            // Timestamp.now() takes the device clock at the moment of sending, not a server time.
            map.put("Timestamp", Timestamp.now());
            // add creates a new document with a generated id on every call, never overwriting an
            // earlier one.
            FirebaseFirestore.getInstance().collection("Feedback").add(map).addOnSuccessListener(ref -> {
                Toast.makeText(this, "Thank you for your feedback", Toast.LENGTH_SHORT).show();
                finish();
            });
        });
    }

    @Override
    protected void onStart() {
        registerReceiver(networkChangeListener, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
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
