/*
 * Reads the Promotions node of the realtime database once and shows each child's value on its own
 * line in a single TextView. The read is asynchronous, so the text stays as the layout set it
 * until the callback arrives. A cancelled read changes nothing on screen. Back, analytics and the
 * connectivity receiver follow the same pattern as the other screens.
 */
package in.synezo.dojo;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.synezo.dojo.Utility.NetworkChangeListener;

/** Lists the entries under "Promotions" in the realtime database, one a line. */
public class DOJOServiceActivity2 extends AppCompatActivity {

    NetworkChangeListener networkChangeListener = new NetworkChangeListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dojo_service);

        Bundle bundle = new Bundle();
        bundle.putString("dojo_service_page", "page");
        FirebaseAnalytics.getInstance(this).logEvent("dojo_service_page", bundle);

        findViewById(R.id.backBtn).setOnClickListener(v -> onBackPressed());
        TextView promotions = findViewById(R.id.promotions);

        // Read once; the text does not follow later changes.
        FirebaseDatabase.getInstance().getReference().child("Promotions").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                StringBuilder text = new StringBuilder();
                // Children arrive in the snapshot's key order. Each value, whatever its type, is
                // turned into text with String.valueOf and followed by a newline.
                for (DataSnapshot child : snapshot.getChildren()) text.append(String.valueOf(child.getValue())).append('\n');
                // trim drops the newline after the last entry; with no children the text becomes
                // empty.
                promotions.setText(text.toString().trim());
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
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
