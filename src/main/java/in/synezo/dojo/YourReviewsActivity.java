/*
 * Lists the signed-in user's reviews from the Firestore "Reviews" collection, filtered on
 * "User_ID". It loads six reviews first and then three at a time. A shimmer placeholder is hidden
 * once a row is bound. If loading finishes with no items, an empty-state layout is shown. The
 * user's "Name" is read separately from the Realtime Database into MyName. "Add review" opens
 * SearchActivity. A connectivity receiver is registered in onStart and removed in onStop.
 */
package in.synezo.dojo;

import static android.net.ConnectivityManager.CONNECTIVITY_ACTION;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.firebase.ui.firestore.paging.FirestorePagingAdapter;
import com.firebase.ui.firestore.paging.FirestorePagingOptions;
import com.firebase.ui.firestore.paging.LoadingState;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.Timestamp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import in.synezo.dojo.Utility.NetworkChangeListener;
import in.synezo.dojo.model.ReviewModel;

import java.text.DateFormat;

public class YourReviewsActivity extends AppCompatActivity {
    public ShimmerFrameLayout shimmerLayout;
    LinearLayout EmptyReview;
    RecyclerView recyclerView;
    FirebaseFirestore db = FirebaseFirestore.getInstance();
    FirebaseAnalytics mFirebaseAnalytics;
    FirestorePagingAdapter firestorePagingAdapter;
    Query query;
    TextView addReview;
    DatabaseReference reference;
    String MyName;
    /**
     * Read when the activity object is built, so a user must already be signed in, or
     * getCurrentUser returns null and this throws.
     */
    String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
    NetworkChangeListener networkChangeListener = new NetworkChangeListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_your_reviews);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        shimmerLayout = findViewById(R.id.shimmerLayout);

        Bundle bundle = new Bundle();
        bundle.putString("your_reviews_page", "page");
        mFirebaseAnalytics.logEvent("your_reviews_page", bundle);

        EmptyReview = findViewById(R.id.EmptyReviewLayout);
        recyclerView = findViewById(R.id.ReviewRecyclerView);

        // Points to "Users/<uid>" in the Realtime Database.
        reference = FirebaseDatabase.getInstance().getReference("Users").child(uid);
        reference.get().addOnSuccessListener(new OnSuccessListener<DataSnapshot>() {
            @Override
            public void onSuccess(DataSnapshot dataSnapshot) {
                // Filled in asynchronously after onCreate returns. If there is no "Name" child,
                // getValue returns null and toString throws.
                MyName = dataSnapshot.child("Name").getValue().toString();
            }
        });

        // The equality filter means only documents whose "User_ID" equals this user's uid are
        // paged in.
        query = db.collection("Reviews").whereEqualTo("User_ID", uid);

        // The first load asks for 6 documents and each later page for 3.
        PagedList.Config config= new PagedList.Config.Builder().setInitialLoadSizeHint(6)
                .setPageSize(3).build();

        FirestorePagingOptions<ReviewModel> options= new FirestorePagingOptions.Builder<ReviewModel>()
                .setLifecycleOwner(this)
                .setQuery(query,config,ReviewModel.class)
                .build();

        firestorePagingAdapter = new FirestorePagingAdapter<ReviewModel,ViewHolder>(options) {
            @Override
            protected void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull ReviewModel model) {

                // The query already filters on uid, so rows normally pass. A row that did not
                // match would keep whatever a recycled view last showed.
                if (model.getUser_ID().equals(uid)) {

                    // The two photo cards are hidden when both photos are empty; if just one
                    // exists, only its card is shown. A null photo throws.
                    if (model.getPhoto0().isEmpty() && model.getPhoto1().isEmpty()) {

                        holder.cardOne.setVisibility(View.GONE);
                        holder.cardTwo.setVisibility(View.GONE);
                    } else {
                        // Both images are requested even when one is empty, and the following
                        // lines then hide the card of any empty photo. For example, with only the
                        // first photo set, only cardOne shows.
                        Glide.with(getApplicationContext()).load(model.getPhoto0()).into(holder.one);
                        Glide.with(getApplicationContext()).load(model.getPhoto1()).into(holder.two);

                        holder.cardOne.setVisibility(model.getPhoto0().isEmpty() ? View.GONE : View.VISIBLE);
                        holder.cardTwo.setVisibility(model.getPhoto1().isEmpty() ? View.GONE : View.VISIBLE);
                    }

                    // Every listed review belongs to this user, so the author is shown as "You".
                    holder.name.setText("You");
                    holder.rating.setText(model.getRating());
                    holder.comment.setText(model.getComment());
                    Timestamp timestamp = model.getTimestamp();
                    // Formats the Firestore timestamp as a date in the device locale's default
                    // style.
                    String date = DateFormat.getDateInstance().format(timestamp.toDate());
                    holder.date.setText(date);

                }

                // Hiding the shimmer on the first bind swaps the loading placeholder for real
                // rows.
                shimmerLayout.startShimmer();
                shimmerLayout.setVisibility(View.GONE);
            }

            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_review,parent,false);
                return new ViewHolder(view);
            }

            @Override
            protected void onLoadingStateChanged(@NonNull LoadingState state) {
                super.onLoadingStateChanged(state);
                switch (state) {
                    case LOADING_INITIAL:

                        Log.d("PAGING_LOG", "Loading initial data");
                        break;

                    case LOADING_MORE:

                        Log.d("PAGING_LOG", "Loading more data");
                        break;

                    case LOADED:

                        Log.d("PAGING_LOG", "Total items loaded " + getItemCount());
                        break;

                    case FINISHED:

                        Log.d("PAGING_LOG", "Loading finished");
                        // No bind runs when the result is empty, so the shimmer is hidden here as
                        // well and the empty-state layout takes its place.
                        if (getItemCount() == 0) {
                            shimmerLayout.setVisibility(View.GONE);
                            EmptyReview.setVisibility(View.VISIBLE);
                        }
                        break;

                    case ERROR:

                        Log.d("PAGING_LOG", "Error loading data");
                        break;
                }
            }
        };

        ImageView backBtn=findViewById(R.id.backBtn);
        backBtn.setOnClickListener(v -> onBackPressed());

        addReview=findViewById(R.id.addReview);
        addReview.setOnClickListener(v -> {

            Bundle bundle12 = new Bundle();
            bundle12.putString("add_review_btn", "button");
            mFirebaseAnalytics.logEvent("add_review_btn", bundle12);

            Intent intent=new Intent(YourReviewsActivity.this,SearchActivity.class);
            // Passes an empty "name" extra to SearchActivity.
            intent.putExtra("name","");
            startActivity(intent);
            // Slides the new screen in from the right. finish() plays the reverse slide.
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(firestorePagingAdapter);
        firestorePagingAdapter.startListening();
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Caches a review row's views. Only two image and card pairs are looked up, which matches the
     * two photos bound above.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name,rating,comment,date;
        ImageView one,two,three;
        CardView cardOne,cardTwo,cardThree;
        LinearLayout Image;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name=itemView.findViewById(R.id.Name);
            rating=itemView.findViewById(R.id.rating);
            comment=itemView.findViewById(R.id.Comment);
            date=itemView.findViewById(R.id.Date);
            one=itemView.findViewById(R.id.ImageOne);
            two=itemView.findViewById(R.id.ImageTwo);
            Image=itemView.findViewById(R.id.ImageLayout);
            cardTwo=itemView.findViewById(R.id.CardViewTwo);
            cardOne=itemView.findViewById(R.id.CardViewOne);
        }
    }

    @Override
    protected void onStart() {

        // The receiver is told of connectivity broadcasts only between onStart and onStop. The two
        // calls must stay paired, because unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        IntentFilter filter= new IntentFilter(CONNECTIVITY_ACTION);
        registerReceiver(networkChangeListener,filter);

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
        // Overriding finish applies the right-sliding exit to every way of leaving, including the
        // back button, which goes through onBackPressed.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
