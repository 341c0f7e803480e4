/*
 * Binds a list of ImageModel entries to rows inflated from image_item and loads each entry's Uri
 * into the row's image with Glide. The adapter keeps a reference to the caller's list rather than
 * a copy, so getItemCount reports whatever the list holds when it is asked. A caller that changes
 * the list must notify the adapter itself.
 */
package in.synezo.dojo.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import in.synezo.dojo.R;
import in.synezo.dojo.model.ImageModel;

import java.util.List;

/** Shows the photos picked for a review, one image per row. */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

    Context context;
    List<ImageModel> items;

    public ImageAdapter(Context context, List<ImageModel> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so that the layout's params resolve against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Glide.with(context).load(items.get(position).getUri()).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
        }
    }
}
