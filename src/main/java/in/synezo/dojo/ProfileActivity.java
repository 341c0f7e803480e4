/*
 * Shows the signed-in user's profile. It reads the user's Name and Email once from the Users node
 * under their auth uid, then fills two text views and an initial badge. Rows lead to feedback,
 * review search, the user's own reviews, the store listing and logout. Each tap logs an analytics
 * event and slides the next screen in from the right, while finish() plays the reverse slide. A
 * connectivity receiver is registered in onStart and removed in onStop, and logout goes through a
 * confirmation dialog before restarting at the authentication screen.
 */
package in.synezo.dojo;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.synezo.dojo.Utility.NetworkChangeListener;

public class ProfileActivity extends AppCompatActivity {

    ImageView backBtn;
    RelativeLayout toFeedBack, toReviews, toRateUs;
    RelativeLayout logout;
    TextView image, writeReview;
    TextView text1, text2;
    /**
     * Read when the activity object is constructed, so a user must already be signed in. Firebase
     * Auth returns a null current user when signed out, and construction would then fail.
     */
    String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
    /**
     * Registered and unregistered by onStart and onStop, so it receives connectivity changes only
     * while this screen is visible.
     */
    NetworkChangeListener networkChangeListener = new NetworkChangeListener();
    FirebaseAnalytics mFirebaseAnalytics;
    ReviewInfo info;
    ReviewManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("profile_page", "page");
        mFirebaseAnalytics.logEvent("profile_page", bundle);

        backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(view -> onBackPressed());

        text1 = findViewById(R.id.text1);
        text2 = findViewById(R.id.text2);
        writeReview = findViewById(R.id.writeReview);
        toFeedBack = findViewById(R.id.toFeedback);
        logout = findViewById(R.id.logout);
        toReviews = findViewById(R.id.toReviews);
        toRateUs = findViewById(R.id.toRateUs);
        image = findViewById(R.id.image);

        // A single read, not a live listener, so edits to the name or email elsewhere show up only
        // when the activity is created again.
        FirebaseDatabase.getInstance().getReference().child("Users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                String name = snapshot.child("Name").getValue().toString();
                text1.setText(name);
                text2.setText(snapshot.child("Email").getValue().toString());
                // The badge shows the first character of the name, so a name starting with "K"
                // shows "K"; the stored name needs at least one character.
                image.setText(name.substring(0, 1));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // A failed read leaves the placeholder texts in place and only shows a toast.
                Toast.makeText(ProfileActivity.this, "Please try after sometime", Toast.LENGTH_SHORT).show();
            }
        });

        toFeedBack.setOnClickListener(view -> {
            Bundle bundle1 = new Bundle();
            bundle1.putString("to_feedback_btn", "button");
            mFirebaseAnalytics.logEvent("to_feedback_btn", bundle1);
            startActivity(new Intent(ProfileActivity.this, SendFeedbackActivity.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        });

        writeReview.setOnClickListener(view -> {
            Bundle bundle1 = new Bundle();
            bundle1.putString("write_review_btn", "button");
            mFirebaseAnalytics.logEvent("write_review_btn", bundle1);
            Intent intent = new Intent(ProfileActivity.this, SearchActivity.class);
            intent.putExtra("name", "");
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        });

        toReviews.setOnClickListener(view -> {
            Bundle bundle1 = new Bundle();
            bundle1.putString("to_reviews_btn", "button");
            mFirebaseAnalytics.logEvent("to_reviews_btn", bundle1);
            startActivity(new Intent(ProfileActivity.this, YourReviewsActivity.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        });

        toRateUs.setOnClickListener(view -> {

            // If no app on the device can open the store link, startActivity throws; the catch
            // turns that into a toast instead of a crash.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=in.synezo.dojo")));
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Please Try Again.", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }

            // The rate-us event is logged after the try block, so it is recorded whether or not
            // the store link opened.
            Bundle bundle12 = new Bundle();
            bundle12.putString("to_rate_us_btn", "button");
            mFirebaseAnalytics.logEvent("to_rate_us_btn", bundle12);

        });

        logout.setOnClickListener(view -> {
            Bundle bundle13 = new Bundle();
            bundle13.putString("log_out_btn", "button");
            mFirebaseAnalytics.logEvent("log_out_btn", bundle13);
            AlertDialog.Builder dialog = new AlertDialog.Builder(ProfileActivity.this);
            // Passing null as the parent inflates the custom layout without attaching it; the
            // dialog supplies its own container.
            dialog.setView(getLayoutInflater().inflate(R.layout.custom_layout, null));
            dialog.setPositiveButton("LOG OUT", null);
            dialog.setNegativeButton("CANCEL", null);
            AlertDialog alertDialog = dialog.create();
            alertDialog.show();

            // The dialog's buttons exist only after show(), which is why the listeners were left
            // null above and are attached here instead.
            Button positiveBtn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button negativeBtn = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            alertDialog.getWindow().setBackgroundDrawableResource(R.color.white);
            // Both buttons get the same red text on a white background, so neither choice looks
            // more prominent.
            positiveBtn.setTextColor(Color.parseColor("#FFdc2e45"));
            negativeBtn.setTextColor(Color.parseColor("#FFdc2e45"));

            // Replacing the click listener on the button itself stops the dialog from closing on
            // its own, so dismiss is called explicitly below.
            positiveBtn.setOnClickListener(view1 -> {


                // Sign-out happens before the new screen opens. The sign-in screen starts a fresh
                // task, so pressing back cannot return to this profile or the main screen after logout.
                FirebaseAuth.getInstance().signOut();
                alertDialog.dismiss();
                startActivity(new Intent(ProfileActivity.this, AuthenticationActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                // finish() also plays this activity's reverse slide after the forward slide set
                // just above.
                finish();

            });

            // Cancel only closes the dialog; the user stays signed in and on this screen.
            negativeBtn.setOnClickListener(view12 -> alertDialog.dismiss());

        });
    }

    private void InAppReview() {
        ReviewManager manager = ReviewManagerFactory.create(ProfileActivity.this);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new com.google.android.play.core.tasks.OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                if (task.isSuccessful()){
                    info = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(ProfileActivity.this, info);
                    flow.addOnCompleteListener(new com.google.android.play.core.tasks.OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful()){
                                // App completes the flow, proceed functionality
                                Toast.makeText(ProfileActivity.this,"Review submitted",Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    Toast.makeText(ProfileActivity.this,"Error",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        // The receiver is registered before super.onStart(), and onStop unregisters it, so each
        // start has exactly one matching stop.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkChangeListener, filter);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Unregistering a receiver that was never registered throws, so this relies on onStart
        // having run first.
        unregisterReceiver(networkChangeListener);
        super.onStop();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
