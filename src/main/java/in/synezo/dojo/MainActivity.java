/*
 * Gates the app on sign-in. With no current Firebase user, it starts AuthenticationActivity and
 * closes itself before any layout is set. Otherwise it shows OnlineFragment and lets two tabs swap
 * the container between online and studio fragments. It also reads the published version number
 * once and compares it with the installed versionCode to decide on showing UpdateSheet. Button
 * presses go through log, which relies on mFirebaseAnalytics having been set in onCreate.
 */
package in.synezo.dojo;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.synezo.dojo.Utility.NetworkChangeListener;

/**
 * Launcher: sends signed-out users to sign-in; otherwise shows the trainers or studios list, a
 * profile button, and the update sheet when a newer version is published.
 */
public class MainActivity extends AppCompatActivity {

    NetworkChangeListener networkChangeListener = new NetworkChangeListener();
    FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            startActivity(new Intent(MainActivity.this, AuthenticationActivity.class));
            finish();
            // Returning skips the rest of onCreate, so no layout, listeners or database reads run
            // for a signed-out user. The finish call also plays the reverse slide from the
            // overridden finish.
            return;
        }
        setContentView(R.layout.activity_main);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("main_page", "page");
        mFirebaseAnalytics.logEvent("main_page", bundle);

        // After recreation the fragment manager restores the shown list itself.
        if (savedInstanceState == null) show(new OnlineFragment());

        TextView onlineTab = findViewById(R.id.onlineTab);
        TextView studiosTab = findViewById(R.id.studiosTab);
        ImageView profileBtn = findViewById(R.id.profileBtn);
        onlineTab.setOnClickListener(view -> {
            log("online_tab_btn");
            show(new OnlineFragment());
        });
        studiosTab.setOnClickListener(view -> {
            log("studios_tab_btn");
            show(new StudiosFragment());
        });
        profileBtn.setOnClickListener(view -> {
            log("profile_btn");
            startActivity(new Intent(MainActivity.this, ProfileActivity.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        });

        // "Version" holds the latest published versionCode; nothing is shown when it is absent.
        FirebaseDatabase.getInstance().getReference().child("Version").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A missing Version node gives a null value, and the check stops there.
                Object value = snapshot.getValue();
                if (value == null) return;
                try {
                    // String.valueOf followed by parseLong accepts a version stored either as a
                    // number or as text. For example, a stored 12 against an installed versionCode
                    // 11 shows the sheet, while 11 or lower shows nothing.
                    if (Long.parseLong(String.valueOf(value)) > getPackageManager().getPackageInfo(getPackageName(), 0).versionCode) {
                        new UpdateSheet().show(getSupportFragmentManager(), "update");
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // Package info for this app's own package should always exist; if it does not,
                    // the error is only printed.
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    private void show(Fragment fragment) {
        // replace removes whatever fragment the container holds, so tapping a tab again builds a
        // fresh fragment instead of stacking one. Nothing goes on the back stack, so back leaves
        // the activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    private void log(String event) {
        Bundle bundle = new Bundle();
        bundle.putString(event, "button");
        // The event name doubles as the parameter key, with "button" as its value.
        mFirebaseAnalytics.logEvent(event, bundle);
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
