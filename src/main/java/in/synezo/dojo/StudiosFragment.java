/*
 * Shows a paged list of studios read from the Firestore "Studios" collection, eight documents per
 * page, ordered by "Status". Each row's look depends on whether its status is exactly "Online".
 * Online rows show a price with "Know more" and "Call now" actions. Any other status shows the
 * address and a "Notify me" action. Every screen view and button click logs a Firebase Analytics
 * event. "Know more" goes through showDialog, which offers a chat link for the studio's phone
 * number, while "Call now" opens the dialer.
 */
package in.synezo.dojo;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.firebase.ui.firestore.paging.FirestorePagingAdapter;
import com.firebase.ui.firestore.paging.FirestorePagingOptions;
import com.firebase.ui.firestore.paging.LoadingState;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.skydoves.elasticviews.ElasticLayout;

import in.synezo.dojo.model.StudioModel;

public class StudiosFragment extends Fragment {

    /**
     * A single Firestore instance serves as the source of the query built in onCreateView.
     */
    FirebaseFirestore db = FirebaseFirestore.getInstance();
    FirebaseAnalytics mFirebaseAnalytics;
    FirestorePagingAdapter adapter;
    LinearLayout layout;
    ShimmerFrameLayout mFrameLayout;
    RecyclerView recyclerView;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

      View view= inflater.inflate(R.layout.fragment_studios,container,false);
      // Analytics is set up from the host activity here, so the click listeners bound later can
      // log through this field.
      mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

      Bundle bundle = new Bundle();
      bundle.putString("studios_page", "page");
      // Runs on every onCreateView, so returning to this fragment logs the page event again.
      mFirebaseAnalytics.logEvent("studios_page", bundle);

      layout=view.findViewById(R.id.layout);
      mFrameLayout = view.findViewById(R.id.shimmerLayout);
      recyclerView = view.findViewById(R.id.recyclerView);

      // Descending string order puts a status of "Online" before one of "Closed", because 'O'
      // sorts after 'C'. Firestore leaves out documents that have no "Status" field.
      Query query = db.collection("Studios").orderBy("Status", Query.Direction.DESCENDING);
      // The first load and every later page both fetch 8 documents.
      PagedList.Config config= new PagedList.Config.Builder().setInitialLoadSizeHint(8)
              .setPageSize(8).build();
      // The lifecycle owner lets the adapter start and stop its listening with this fragment's
      // lifecycle.
      FirestorePagingOptions<StudioModel> options= new FirestorePagingOptions.Builder<StudioModel>()
              .setLifecycleOwner(this)
              .setQuery(query,config,StudioModel.class)
              .build();

      adapter = new FirestorePagingAdapter<StudioModel,ViewHolder>(options) {
          @NonNull
          @Override
          public StudiosFragment.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

              View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.studio_item,parent,false);
              return new ViewHolder(view);
          }

          @Override
          protected void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull StudioModel model) {

              // A recycled row would keep the previous studio's picture, so when there is no
              // picture any pending load is cleared and the default image is set.
              if (model.getDisplayPicture() !=null){
                  Glide.with(getActivity()).load(model.getDisplayPicture()).into(holder.img);
              }else{
                  Glide.with(getActivity()).clear(holder.img);
                  holder.img.setImageResource(R.drawable.default_img);
              }
              holder.status.setText(model.getStatus());
              // The match is case-sensitive, so "online" or any other value takes the not-online
              // branch.
              if (model.getStatus().equals("Online")){

                  holder.status.setTextColor(Color.WHITE);
                  holder.status.setBackgroundResource(R.drawable.online_bg);
                  holder.notifyMe.setVisibility(View.GONE);
                  holder.knowMore.setVisibility(View.VISIBLE);
                  holder.callNow.setVisibility(View.VISIBLE);
                  // The price is appended after the rupee sign, so a price of "500" reads
                  // "Starting from ₹500".
                  holder.price.setText("Starting from \u20b9"+model.getPrice());

              }else{
                  holder.status.setTextColor(getResources().getColor(R.color.blue));
                  holder.status.setBackgroundResource(R.drawable.closed_bg);
                  holder.notifyMe.setVisibility(View.VISIBLE);
                  holder.knowMore.setVisibility(View.GONE);
                  holder.callNow.setVisibility(View.GONE);
                  // The price view is reused to show the address for studios that are not online.
                  holder.price.setText(model.getAddress());
              }
              holder.name.setText(model.getName());
              holder.services.setText(model.getServices());
              // Parsing and reprinting normalises the text, so "4" shows as "4.0" and "4.50" as
              // "4.5". A non-numeric rating makes parseDouble throw NumberFormatException.
              holder.rating.setText(String.valueOf(Double.parseDouble(model.getRating())));

              // Listeners are set again on every bind so that a recycled row acts on the studio it
              // now shows.
              holder.knowMore.setOnClickListener(v -> {

                  showDialog(model.getPhone());
                  Bundle bundle1 = new Bundle();
                  bundle1.putString("studio_knowmore_button", "button");
                  mFirebaseAnalytics.logEvent("studio_knowmore_button", bundle1);

              });

              holder.callNow.setOnClickListener(v -> {

                  Bundle bundle12 = new Bundle();
                  bundle12.putString("studio_call_button", "button");
                  mFirebaseAnalytics.logEvent("studio_call_button", bundle12);

                  // ACTION_DIAL only fills the number into the dialer, so no call permission is
                  // needed.
                  Intent intent=new Intent(Intent.ACTION_DIAL);
                  intent.setData(Uri.parse("tel:"+model.getPhone()));
                  startActivity(intent);

              });

              holder.notifyMe.setOnClickListener(v -> {

                  Bundle bundle13 = new Bundle();
                  bundle13.putString("studio_notify_button", "button");
                  mFirebaseAnalytics.logEvent("studio_notify_button", bundle13);

                  // The snackbar is anchored to the layout found in onCreateView.
                  Snackbar.make(layout,"You will be notified once it is back online", Snackbar.LENGTH_SHORT)
                          .setTextColor(Color.WHITE)
                          .setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_FADE)
                          .setBackgroundTint(getResources().getColor(R.color.darkgreen))
                          .show();
              });

          }

          @Override
          protected void onLoadingStateChanged(@NonNull LoadingState state) {
              super.onLoadingStateChanged(state);
              // Each loading state is only logged, and no view changes here.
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

      recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
      recyclerView.setAdapter(adapter);
      // Listening starts at once here, in addition to being tied to the lifecycle owner set in the
      // options.
      adapter.startListening();
      recyclerView.setVisibility(View.VISIBLE);

      return view;
  }

    /**
     * Looks up a row's views once so that binds can set them directly.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {

      RelativeLayout item;
      TextView status,name,rating,services;
      ImageView img;
      ElasticLayout knowMore,callNow,notifyMe;
      TextView price;

      public ViewHolder(@NonNull View itemView) {
          super(itemView);

          item=itemView.findViewById(R.id.item);
          status=itemView.findViewById(R.id.status);
          name=itemView.findViewById(R.id.name);
          rating=itemView.findViewById(R.id.rating);
          services=itemView.findViewById(R.id.services);
          knowMore=itemView.findViewById(R.id.knowMore);
          callNow=itemView.findViewById(R.id.callNow);
          notifyMe=itemView.findViewById(R.id.notifyMe);
          price=itemView.findViewById(R.id.price);
          img=itemView.findViewById(R.id.img);
      }
  }

  /**
   * onStop and onStart below only call the superclass.
   */
  @Override
  public void onStop() {
      super.onStop();

  }

    @Override
  public void onStart() {
      super.onStart();
  }

    /**
     * Builds a cancellable dialog without a title from the know_more_popup layout. Cancel just
     * dismisses it. The other button dismisses it, then opens a WhatsApp send link for the given
     * phone number with the text "Hello" prefilled.
     */
    void showDialog (String Phone){

      Dialog dialog = new Dialog(getActivity());
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setCancelable(true);
      dialog.setContentView(R.layout.know_more_popup);
      ElasticLayout cancel, whatsapp;
      cancel = dialog.findViewById(R.id.cancel);
      whatsapp = dialog.findViewById(R.id.whatsapp);

      cancel.setOnClickListener(v -> dialog.dismiss());

      whatsapp.setOnClickListener(v -> {

          dialog.dismiss();
          Intent intent = new Intent(Intent.ACTION_VIEW);
          // The phone number is concatenated into the query string without encoding.
          intent.setData(Uri.parse("http://api.whatsapp.com/send?phone=" +
                  Phone + "&text=" + "Hello"));
          startActivity(intent);

      });

      dialog.show();
  }
}
