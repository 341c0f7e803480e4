/*
 * Shows a list of trainer records in a RecyclerView, each row with text labels, a profile picture
 * and three tap targets. Binding formats the model's fields into labels and wires the taps. The
 * chat button opens a WhatsApp chat with the trainer's phone, and the review button opens
 * AddReviewActivity with the trainer's details. The rating label opens AllReviewsActivity for the
 * trainer's name. The list and context come from the constructor, and the item count is the list's
 * size.
 */
package in.synezo.dojo.Adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.skydoves.elasticviews.ElasticLayout;

import in.synezo.dojo.AddReviewActivity;
import in.synezo.dojo.AllReviewsActivity;
import in.synezo.dojo.R;
import in.synezo.dojo.model.SearchModel;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.MyViewHolder> {

    double times = 0;
    double reviewRating = 0;
    List<SearchModel> items;
    Context context;
    Dialog dialog;
    String num;
    double TotalRating;
    FirebaseAnalytics mFirebaseAnalytics;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView city;
        TextView name;
        TextView rating;
        TextView category;
        TextView experience;
        TextView certification;
        TextView language;
        TextView price;
        ElasticLayout toReview;
        ElasticLayout toChat;
        ImageView img;
        TextView ChatWith;

        public MyViewHolder(@NonNull View view) {
            super(view);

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
            ChatWith = view.findViewById(R.id.Chatwith);

        }
    }

    /**
     * The list is stored as given, not copied, so the caller must notify the adapter after
     * changing it.
     */
    public SearchAdapter(List<SearchModel> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.trainer_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Refreshed on every bind so the click handlers, which read this field, have an instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        SearchModel model = items.get(position);

        holder.city.setText(model.getCity());
        holder.name.setText(model.getName());
        // The separators are part of the text, so the category label ends in " - " and the
        // language label starts with " | ".
        holder.category.setText(model.getCategory() + " - ");
        holder.experience.setText(model.getExperience() + " years experience");
        holder.language.setText(" | " + model.getLanguage());
        holder.price.setText("Starting from ₹" + model.getPrice());
        holder.rating.setText(model.getRating());

        String one_word = model.getName();
        // Only the text before the first space goes into the button, so a two-word name shows just
        // its first word. A name with no space is shown whole.
        if (one_word.contains(" ")) {
            one_word = one_word.substring(0, one_word.indexOf(" "));
            holder.ChatWith.setText("Chat with " + one_word);
        } else {
            holder.ChatWith.setText("Chat with " + model.getName());
        }

        // With no picture, any pending Glide load on this recycled view is cleared before the
        // default image is set. Otherwise a late load for an earlier row could overwrite it.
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

        holder.toChat.setOnClickListener(v -> {

            Bundle bundle = new Bundle();
            bundle.putString("trainers_chat_button", "trainers");
            mFirebaseAnalytics.logEvent("trainers_chat_button", bundle);


            // The phone goes into the WhatsApp send link unchanged, with a preset "Hello" text.
            // NEW_TASK is added because the context passed in need not be an Activity.
            num = model.getPhone();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String url = "http://api.whatsapp.com/send?phone=" + num + "&text=Hello";
            intent.setData(Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        });

        holder.toReview.setOnClickListener(v -> {

            Bundle bundle = new Bundle();
            bundle.putString("trainers_review_button", "trainers");
            mFirebaseAnalytics.logEvent("trainers_review_button", bundle);

            // AddReviewActivity receives the trainer's identity and display details as extras.
            // These keys must match the ones it reads.
            Intent intent = new Intent(context, AddReviewActivity.class);
            intent.putExtra("tName", model.getName());
            intent.putExtra("tId", model.getID());
            intent.putExtra("tPhone", model.getPhone());
            intent.putExtra("tPrice", model.getPrice());
            intent.putExtra("tDP", model.getDisplayPicture());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        });

        //Start AllReviewsActivity
        holder.rating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reviews are opened by name under the key "TName" with a capital T, which differs
                // from the "tName" key sent to AddReviewActivity.
                Intent intent = new Intent(context, AllReviewsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("TName", model.getName());
                context.startActivity(intent);
            }
        });

    }

    private void showDialog(String phone) {
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
