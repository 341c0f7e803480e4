/*
 * Shows a list of studio records in a RecyclerView, switching each row's look and actions by its
 * status. A status of exactly "Online" shows a white label on the online background with know-more
 * and call buttons. Any other status shows a blue label on the closed background with only a
 * notify button. Know-more opens a WhatsApp chat with the studio's phone, call opens the dialer
 * with that number, and notify shows a snackbar; call and notify log an analytics event first.
 */
package in.synezo.dojo.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.skydoves.elasticviews.ElasticLayout;

import in.synezo.dojo.R;
import in.synezo.dojo.model.StudioModel;

import java.util.ArrayList;
import java.util.List;

public class SearchStudioAdapter extends RecyclerView.Adapter<SearchStudioAdapter.MyViewHolder> {

    /**
     * The empty list is replaced by the constructor argument, which is held as given, not copied.
     */
    List<StudioModel> studios = new ArrayList<>();
    Context context;
    LinearLayout layout;
    FirebaseAnalytics mFirebaseAnalytics;

    public SearchStudioAdapter(List<StudioModel> studios, Context context) {
        this.studios = studios;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.studio_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Refreshed on every bind so the click handlers reading this field have an instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        StudioModel model = studios.get(position);

        holder.status.setText(model.getStatus());


        // Without a picture, any pending load on the recycled view is cleared so an earlier row's
        // image cannot land here after the default is set.
        if (model.getDisplayPicture() != null) {
            Glide.with(context)
                    .load(model.getDisplayPicture())
                    .thumbnail(0.05f)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.img);
        } else {
            Glide.with(context).clear(holder.img);
            holder.img.setImageResource(R.drawable.default_img);
        }

        // Both branches set the label colour, background and all three buttons' visibility,
        // because recycled holders would otherwise keep the previous row's state. The status must
        // be non-null for this equals call.
        if (model.getStatus().equals("Online")) {
            holder.status.setTextColor(Color.WHITE);
            holder.status.setBackgroundResource(R.drawable.online_bg);

            holder.notifyMe.setVisibility(View.GONE);

            holder.knowMore.setVisibility(View.VISIBLE);
            holder.callNow.setVisibility(View.VISIBLE);
            holder.price.setText("Starting from ₹" + model.getPrice());
        } else {
            holder.status.setTextColor(context.getResources().getColor(R.color.blue));
            holder.status.setBackgroundResource(R.drawable.closed_bg);

            holder.notifyMe.setVisibility(View.VISIBLE);

            holder.knowMore.setVisibility(View.GONE);
            holder.callNow.setVisibility(View.GONE);
            holder.price.setText("Starting from ₹" + model.getPrice());

        }

        holder.name.setText(model.getName());
        holder.services.setText(model.getServices());
        // The rating string is parsed and printed back as a double, so "4" shows as "4.0" and
        // "4.50" as "4.5". Text that is not a number throws NumberFormatException.
        holder.rating.setText(String.valueOf(Double.parseDouble(model.getRating())));

        // This listener is replaced further down by the one calling openChat; both open the same
        // WhatsApp chat.
        holder.knowMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String url = "http://api.whatsapp.com/send?phone=" + model.getPhone() + "&text=Hello";
                intent.setData(Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        // ACTION_DIAL only fills in the dialer with the number; the user still places the call.
        holder.callNow.setOnClickListener(v -> {

            Bundle bundle = new Bundle();
            bundle.putString("studio_call_button", "button");
            mFirebaseAnalytics.logEvent("studio_call_button", bundle);

            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + model.getPhone()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        });

        holder.notifyMe.setOnClickListener(v -> {

            Bundle bundle = new Bundle();
            bundle.putString("studio_notify_button", "button");
            mFirebaseAnalytics.logEvent("studio_notify_button", bundle);

            // Snackbar.make looks up from the tapped view for a parent to attach to. The tint
            // comes from the app's dark green colour resource.
            final Snackbar snackbar = Snackbar.make(v, "You will be notified once it is back online", Snackbar.LENGTH_SHORT)
                    .setTextColor(Color.WHITE)
                    .setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE)
                    .setBackgroundTint(context.getResources().getColor(R.color.darkgreen));

            snackbar.show();
        });

        // Know-more logs no analytics event, unlike call and notify.
        holder.knowMore.setOnClickListener(v -> openChat(model.getPhone()));

    }

    /**
     * Opens a WhatsApp chat with the given phone number and a preset "Hello" message.
     */
    private void openChat(String phone) {

        // NEW_TASK is set because the context given to the adapter may not be an Activity.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String url = "http://api.whatsapp.com/send?phone=" + phone + "&text=Hello";
        intent.setData(Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return studios.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout item;
        TextView status;
        TextView name;
        TextView rating;
        TextView services;
        ElasticLayout knowMore;
        ElasticLayout callNow;
        ElasticLayout notifyMe;
        TextView price;
        ImageView img;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            item = itemView.findViewById(R.id.item);
            status = itemView.findViewById(R.id.status);
            name = itemView.findViewById(R.id.name);
            rating = itemView.findViewById(R.id.rating);
            services = itemView.findViewById(R.id.services);
            knowMore = itemView.findViewById(R.id.knowMore);
            callNow = itemView.findViewById(R.id.callNow);
            notifyMe = itemView.findViewById(R.id.notifyMe);
            price = itemView.findViewById(R.id.price);
            img = itemView.findViewById(R.id.img);

        }
    }
}
