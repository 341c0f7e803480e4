package in.synezo.dojo.model;

import com.google.firebase.Timestamp;

/** A review from the "Reviews" collection. Fields are named after the data keys and filled by reflection. */
public class ReviewModel {
    /**
     * Rating is text, not a number, and screens show it as text.
     */
    private String Rating;
    private String User_ID;
    private String User_Name;
    private String Photo0;
    private String Photo1;
    private String Comment;
    private Timestamp Timestamp;

    /**
     * The reflection that fills the fields needs this public no-argument constructor.
     */
    public ReviewModel() {
    }

    public String getRating() {
        return Rating;
    }

    public String getUser_ID() {
        return User_ID;
    }

    public String getUser_Name() {
        return User_Name;
    }

    /**
     * An empty string means no photo. AllReviewsActivity then hides that photo's card.
     */
    public String getPhoto0() {
        return Photo0;
    }

    public String getPhoto1() {
        return Photo1;
    }

    public String getComment() {
        return Comment;
    }

    public Timestamp getTimestamp() {
        return Timestamp;
    }
}
