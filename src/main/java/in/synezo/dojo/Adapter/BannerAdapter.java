/*
 * Shows banner entries from a Firebase Realtime Database query in a RecyclerView, one Glide-loaded
 * image per row. Tapping an image checks the banner's onclick value. A valid URL opens in
 * WebViewActivity, and any other value is passed as a search name to SearchActivity; each branch
 * logs its own analytics event first. The context captured when rows are created is reused when
 * binding and by the click handlers.
 */
package in.synezo.dojo.Adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.analytics.FirebaseAnalytics;

import in.synezo.dojo.R;
import in.synezo.dojo.SearchActivity;
import in.synezo.dojo.WebViewActivity;
import in.synezo.dojo.model.BannerModel;

public class BannerAdapter extends FirebaseRecyclerAdapter<BannerModel, BannerAdapter.ViewHolder> {

    Context context;
    FirebaseAnalytics mFirebaseAnalytics;

    public BannerAdapter(@NonNull FirebaseRecyclerOptions<BannerModel> options) {
        super(options);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_item, parent, false);
        // The context comes from the parent each time a holder is created. Binding reads it, and
        // RecyclerView only binds holders it has already created.
        context = parent.getContext();
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull BannerModel model) {

        // Refreshed on each bind, so the click handlers below, which read this field, find an
        // instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // Shows a thumbnail at 5% of the target size first, then cross-fades to the full image.
        Glide.with(context)
                .load(model.getImage())
                .thumbnail(0.05f)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.image);

        holder.image.setOnClickListener(v -> {

            // Any value that fails URLUtil's check, including null or empty, goes to the search
            // branch as a name.
            if (URLUtil.isValidUrl(model.getOnclick())) {
                Bundle bundle = new Bundle();
                bundle.putString("banner_url_click", "button");
                mFirebaseAnalytics.logEvent("banner_url_click", bundle);
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", model.getOnclick());
                context.startActivity(intent);
            } else {

                Bundle bundle = new Bundle();
                bundle.putString("banner_trainer_click", "button");
                mFirebaseAnalytics.logEvent("banner_trainer_click", bundle);

                Intent intent = new Intent(context, SearchActivity.class);
                intent.putExtra("name", model.getOnclick());
                context.startActivity(intent);
            }
        });

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView image;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.image);

        }
    }
}
