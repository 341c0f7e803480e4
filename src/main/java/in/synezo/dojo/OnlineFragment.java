/*
 * Shows the online-trainer screen: a horizontal banner strip fed by the Realtime Database node
 * SliderBanner, and a vertical list of trainers paged eight at a time from the Firestore
 * collection Online. onCreateView builds both adapters, binds each trainer row's text, picture and
 * three click actions, and starts both listeners. Afterwards, onStart and onResume reload the
 * trainer pages, while onStop and onStart pause and resume the banner feed. Two shimmer
 * placeholders cover the content until the first trainer row is bound. Row clicks lead to the
 * review form, the full review list, or a chat dialog that opens an external chat link for the
 * trainer's phone number.
 */
package in.synezo.dojo;

import static com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.firebase.ui.firestore.paging.FirestorePagingAdapter;
import com.firebase.ui.firestore.paging.FirestorePagingOptions;
import com.firebase.ui.firestore.paging.LoadingState;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.skydoves.elasticviews.ElasticLayout;

import in.synezo.dojo.Adapter.BannerAdapter;
import in.synezo.dojo.model.BannerModel;
import in.synezo.dojo.model.TrainerModel;

public class OnlineFragment extends Fragment {
    RecyclerView trainerRecyclerView;
    RelativeLayout toWebView;
    RecyclerView bannerRecyclerView;
    BannerAdapter bannerAdapter;
    /**
     * Kept as a field so onStart and onResume can refresh it. The typed anonymous subclass that
     * fills it is built in onCreateView, so the lifecycle methods rely on onCreateView having run
     * first.
     */
    FirestorePagingAdapter trainerAdapter;
    FirebaseAnalytics mFirebaseAnalytics;
    ElasticLayout ListonDOJO;
    /**
     * Loading placeholder for the trainer list; it is hidden from onBindViewHolder as soon as any
     * trainer row is bound.
     */
    public ShimmerFrameLayout mFrameLayout;
    /**
     * Loading placeholder for the banner strip; it is also hidden on the first trainer bind, not
     * when banners arrive.
     */
    public ShimmerFrameLayout bannerFrameLayout;
    FirebaseFirestore db = FirebaseFirestore.getInstance();
    SwipeRefreshLayout swipeRefreshLayout;
    Handler handler;
    Runnable refresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_online, container, false);

        // A page event is logged every time the view is created, so returning to this fragment
        // after its view was destroyed logs it again.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle bundle = new Bundle();
        bundle.putString("online_page", "page");
        mFirebaseAnalytics.logEvent("online_page", bundle);

        trainerRecyclerView = view.findViewById(R.id.trainerRecyclerView);
        toWebView = view.findViewById(R.id.toWebView);
        bannerRecyclerView = view.findViewById(R.id.bannerRecyclerView);
        mFrameLayout = view.findViewById(R.id.AshimmerLayout);
        bannerFrameLayout = view.findViewById(R.id.bannershimmerLayout);
        ListonDOJO = view.findViewById(R.id.ListonDOJO);

        // The click starts a one-time read of the Promotions node, and the service screen opens
        // only once that read succeeds. If the read is cancelled, onCancelled is empty and the
        // click has no visible effect.
        ListonDOJO.setOnClickListener(view1 -> FirebaseDatabase.getInstance().getReference().child("Promotions").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The user may have left the screen before the read came back.
                if (!isAdded()) return;

                // The isAdded check above guarantees the fragment is still attached, so getContext
                // and getActivity are non-null here.
                Intent intent = new Intent(getContext(), DOJOServiceActivity2.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        }));

        CollectionReference reference = db.collection("Online");
        // Both the first load and each later page request eight documents, so the list grows in
        // steps of eight as the user scrolls.
        PagedList.Config config = new PagedList.Config.Builder()
                .setInitialLoadSizeHint(8)
                .setPageSize(8)
                .build();
        // The fragment is set as lifecycle owner, so the paging adapter's listening follows the
        // fragment's lifecycle.
        FirestorePagingOptions<TrainerModel> options = new FirestorePagingOptions.Builder<TrainerModel>()
                .setLifecycleOwner(this)
                .setQuery(reference, config, TrainerModel.class)
                .build();

        trainerAdapter = new FirestorePagingAdapter<TrainerModel, OnlineFragment.ViewHolder>(options) {
            @Override
            public OnlineFragment.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trainer_item, parent, false);
                return new OnlineFragment.ViewHolder(view);
            }

            @Override
            protected void onBindViewHolder(@NonNull OnlineFragment.ViewHolder holder, int position, @NonNull TrainerModel model) {
                holder.city.setText(model.getCity());
                holder.name.setText(model.getName());
                holder.category.setText(model.getCategory());
                holder.rating.setText(model.getRating());
                // For an experience value of 5 the label reads " - 5+ years experience"; the
                // leading dash joins it to text shown beside it.
                holder.experience.setText(" - " +model.getExperience()+"+ years experience");
                holder.language.setText(" | " + model.getLanguage());
                // A price of 499 is shown as "Starting from ₹499"; the value is inserted as
                // stored, with no formatting.
                holder.price.setText("Starting from ₹" + model.getPrice());
                holder.certification.setText(model.getSpeciality());
                // Only the first word of the name goes on the chat button: "First Last" becomes
                // "Chat with First", and a one-word name is used whole. A name starting with a
                // space gives an empty first word.
                String name = model.getName();
                if (name.contains(" ")) {
                    String firstName = name.substring(0, name.indexOf(" "));
                    holder.Chatwith.setText("Chat with " + firstName);
                } else {
                    holder.Chatwith.setText("Chat with " + model.getName());
                }

                // Glide loads a 5 percent size thumbnail first and cross-fades into the full
                // picture.
                if (model.getDisplayPicture()!=null) {

                    Glide.with(getActivity())
                            .load(model.getDisplayPicture())
                            .thumbnail(0.05f)
                            .transition(withCrossFade())
                            .into(holder.img);

                } else {
                    // Clearing cancels any pending load left on this recycled holder, so an
                    // earlier trainer's picture cannot land on the default image set next.
                    Glide.with(getActivity()).clear(holder.img);
                    holder.img.setImageResource(R.drawable.default_img);
                }

                // Listeners are set again on every bind, so each lambda captures the model now
                // shown in this holder rather than one from an earlier row.
                holder.toReview.setOnClickListener(view12 -> {

                    Bundle bundle1 = new Bundle();
                    bundle1.putString("trainerS_review_button", "button");
                    mFirebaseAnalytics.logEvent("trainerS_review_button", bundle1);

                    Intent intent = new Intent(getActivity(), AddReviewActivity.class);
                    intent.putExtra("tName", model.getName());
                    intent.putExtra("tId", model.getID());
                    intent.putExtra("tPhone", model.getPhone());
                    intent.putExtra("tPrice", model.getPrice());
                    intent.putExtra("tDP", model.getDisplayPicture());
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                });
                holder.toChat.setOnClickListener(view13 -> {

                    // Opens the chat choice dialog for this trainer's phone number; no analytics
                    // event is logged until the user picks the chat option.
                    showDialog(model.getPhone());

                });
                holder.rating.setOnClickListener(view14 -> {

                    // This screen receives the name under "TName", a different key from the
                    // "tName" used for the review form.
                    Intent intent = new Intent(getContext(), AllReviewsActivity.class);
                    intent.putExtra("TName", model.getName());
                    startActivity(intent);

                });

                // Runs on every bind, but only the first bind changes anything visible, because
                // both placeholders are already gone afterwards.
                mFrameLayout.startShimmer();
                bannerFrameLayout.startShimmer();
                bannerFrameLayout.setVisibility(View.GONE);
                mFrameLayout.setVisibility(View.GONE);

            }

            // Loading states are only logged; no state changes the UI. LOADED reports the running
            // item count, for example 16 after two pages.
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
                        break;
                    case ERROR:
                        Log.d("PAGING_LOG", "Error loading data");
                        break;
                }
            }
        };

        // Banners come from the Realtime Database rather than Firestore and are not paged; the
        // whole SliderBanner node feeds BannerAdapter.
        DatabaseReference reference2 = FirebaseDatabase.getInstance().getReference().child("SliderBanner");

        FirebaseRecyclerOptions<BannerModel> options1 = new FirebaseRecyclerOptions.Builder<BannerModel>().setQuery(reference2, BannerModel.class).build();
        bannerAdapter = new BannerAdapter(options1);

        // The trainer list scrolls vertically, while the banner list uses a horizontal,
        // non-reversed layout so banners slide sideways.
        trainerRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        bannerRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        trainerRecyclerView.setAdapter(trainerAdapter);
        bannerRecyclerView.setAdapter(bannerAdapter);
        // Both adapters start listening as soon as the view is built, before onStart runs.
        trainerAdapter.startListening();
        bannerAdapter.startListening();
        trainerRecyclerView.setVisibility(View.VISIBLE);
        bannerRecyclerView.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // The banner feed stops while the fragment is not visible; onStart restarts it.
        bannerAdapter.stopListening();
    }

    @Override
    public void onStart() {

        super.onStart();
        bannerAdapter.startListening();

        // Each time the fragment becomes visible the trainer list is reloaded from its first page.
        trainerAdapter.refresh();
    }

    @Override
    public void onResume() {

        super.onResume();

        // The trainer list is also reloaded on every resume, so on first display it is refreshed
        // in both onStart and onResume.
        trainerAdapter.refresh();
    }

    /**
     * Looks up every view of a trainer_item row once when the row is inflated, so binding only has
     * to set values.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {

        TextView city, name, rating, category, experience, language, price, certification,Chatwith;

        ElasticLayout toReview;
        ElasticLayout toChat;
        ImageView img;
        RelativeLayout item;
        public ViewHolder(@NonNull View view) {
            super(view);
            item = view.findViewById(R.id.item);
            city = view.findViewById(R.id.city);
            name = view.findViewById(R.id.name);
            rating = view.findViewById(R.id.rating);
            category = view.findViewById(R.id.category);
            experience = view.findViewById(R.id.experience);
            certification = view.findViewById(R.id.certification);
            language = view.findViewById(R.id.language);
            price = view.findViewById(R.id.price);
            toReview = view.findViewById(R.id.toReview);
            toChat = view.findViewById(R.id.toChat);
            img = view.findViewById(R.id.img);
            Chatwith = view.findViewById(R.id.Chatwith);
        }
    }

    /**
     * Builds a fresh title-less dialog on each call. Cancelable is true, so back or an outside tap
     * also closes it.
     */
    void showDialog(String phone) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.chat_popup);

        ElasticLayout cancel = dialog.findViewById(R.id.cancel);
        ElasticLayout whatsapp = dialog.findViewById(R.id.whatsapp);

        cancel.setOnClickListener(view -> dialog.dismiss());

        whatsapp.setOnClickListener(view -> {

            Bundle bundle = new Bundle();
            bundle.putString("trainers_chat_button", "button");
            // The chat event is logged only when the user confirms the chat option, not when the
            // dialog merely opens.
            mFirebaseAnalytics.logEvent("trainers_chat_button", bundle);

            dialog.dismiss();

            // phone is the receiver's number
            Intent sendMsg = new Intent(Intent.ACTION_VIEW);
            // The phone string is placed into the link unchanged and paired with a fixed greeting;
            // ACTION_VIEW hands the link to whichever app or browser handles it.
            String url = "http://api.whatsapp.com/send?phone=" + phone + "&text=Hello";
            sendMsg.setData(Uri.parse(url));
            startActivity(sendMsg);
        });

        dialog.show();
    }

}
