package in.synezo.dojo.model;

import android.net.Uri;

/** A photo picked for a review: its file name and content Uri. */
public class ImageModel {
    private final String name;
    private final Uri uri;

    /**
     * The Uri is what ImageAdapter loads through Glide.
     */
    public ImageModel(String name, Uri uri) {
        this.name = name;
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
