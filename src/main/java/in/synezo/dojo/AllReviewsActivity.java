/*
 * Builds a Firestore query for reviews whose T_Name equals the passed trainer name and feeds it
 * through a paging adapter into a vertical list. The adapter gets this activity as its lifecycle
 * owner, so it is not started or stopped by hand. Rows reuse YourReviewsActivity's ViewHolder with
 * the item_all_review layout. Once loading finishes with no rows, the empty-state layout is shown.
 * A connectivity receiver is active between onStart and onStop, and finishing plays the reverse
 * slide.
 */
package in.synezo.dojo;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.firebase.ui.firestore.paging.FirestorePagingAdapter;
import com.firebase.ui.firestore.paging.FirestorePagingOptions;
import com.firebase.ui.firestore.paging.LoadingState;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import in.synezo.dojo.Utility.NetworkChangeListener;
import in.synezo.dojo.YourReviewsActivity.ViewHolder;
import in.synezo.dojo.model.ReviewModel;

import java.text.DateFormat;

/**
 * Pages through the reviews of the trainer named by the "TName" extra, with an empty state when
 * there are none.
 */
public class AllReviewsActivity extends AppCompatActivity {

    NetworkChangeListener networkChangeListener = new NetworkChangeListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_reviews);

        Bundle bundle = new Bundle();
        bundle.putString("all_reviews_page", "page");
        // Logs a page-view event whose only parameter key matches the event name.
        FirebaseAnalytics.getInstance(this).logEvent("all_reviews_page", bundle);

        findViewById(R.id.backBtn).setOnClickListener(v -> onBackPressed());
        LinearLayout emptyReview = findViewById(R.id.EmptyReviewLayout);
        RecyclerView recyclerView = findViewById(R.id.ReviewRecyclerView);

        // Firestore equality is exact and case-sensitive, so the extra must equal the stored
        // T_Name character for character.
        Query query = FirebaseFirestore.getInstance().collection("Reviews")
                .whereEqualTo("T_Name", getIntent().getStringExtra("TName"));
        // The first load asks for 6 reviews and each later page for 3. For example, with 8
        // matching reviews the first load brings 6 and scrolling fetches the remaining 2.
        PagedList.Config config = new PagedList.Config.Builder().setInitialLoadSizeHint(6)
                .setPageSize(3).build();
        // Passing this activity as lifecycle owner ties the adapter's listening to the activity's
        // own start and stop.
        FirestorePagingOptions<ReviewModel> options = new FirestorePagingOptions.Builder<ReviewModel>()
                .setLifecycleOwner(this)
                .setQuery(query, config, ReviewModel.class)
                .build();

        FirestorePagingAdapter<ReviewModel, ViewHolder> adapter = new FirestorePagingAdapter<ReviewModel, ViewHolder>(options) {
            @Override
            protected void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull ReviewModel model) {
                // Both photo cards are hidden when both photos are empty; otherwise each card shows
                // only if its photo exists.
                if (model.getPhoto0().isEmpty() && model.getPhoto1().isEmpty()) {
                    holder.cardOne.setVisibility(View.GONE);
                    holder.cardTwo.setVisibility(View.GONE);
                } else {
                    // Glide is called for both images even when one URL is empty. The visibility
                    // lines that follow hide the card whose photo is empty.
                    Glide.with(getApplicationContext()).load(model.getPhoto0()).into(holder.one);
                    Glide.with(getApplicationContext()).load(model.getPhoto1()).into(holder.two);
                    holder.cardOne.setVisibility(model.getPhoto0().isEmpty() ? View.GONE : View.VISIBLE);
                    holder.cardTwo.setVisibility(model.getPhoto1().isEmpty() ? View.GONE : View.VISIBLE);
                }
                holder.name.setText(model.getUser_Name());
                holder.rating.setText(model.getRating());
                holder.comment.setText(model.getComment());
                // Shows only the date part of the Firestore timestamp, in the device locale's
                // default date style.
                holder.date.setText(DateFormat.getDateInstance().format(model.getTimestamp().toDate()));
            }

            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_review, parent, false));
            }

            @Override
            protected void onLoadingStateChanged(@NonNull LoadingState state) {
                super.onLoadingStateChanged(state);
                // Calls super first so the paging adapter keeps its own handling. The empty layout
                // is shown only when loading has FINISHED with zero items, and nothing here hides
                // it again.
                if (state == LoadingState.FINISHED && getItemCount() == 0) emptyReview.setVisibility(View.VISIBLE);
            }
        };

        // The layout manager must be set for RecyclerView to lay out any rows.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        // Registered here and unregistered in onStop, so the receiver, which builds dialogs on
        // this activity, only runs while the screen is visible. The calls must stay paired,
        // because unregistering a receiver that is not registered throws.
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
        // Runs after super.finish() so the closing slide replaces the default exit animation.
        // Activity's default onBackPressed also ends up here.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
