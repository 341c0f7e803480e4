/*
 * Tests the profile screen and the two screens reached from it. profile() signs in, writes the
 * user's Name and Email under Users in the realtime database, opens MainActivity and follows its
 * profile button. The tests then tap through buttons, checking each started intent, and read
 * Firestore back to see what the screens stored.
 */
package in.synezo.dojo;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/** The profile, your reviews and sending feedback. */
public class ProfileTest extends AppTest {
    /**
     * The field names copy the stored document keys, which is how toObject matches them to values.
     */
    static class Feedback {
        String Feedback, User_ID;
        Timestamp Timestamp;
    }

    /**
     * Set by profile(), so stored User_ID values can be compared against the signed-in user.
     */
    String uid;

    ProfileActivity profile() {
        uid = signIn("+919800000001");
        FirebaseDatabase.getInstance().getReference("Users").child(uid).setValue(map("Name", "Asha Rao", "Email", "asha@example.com"));
        MainActivity main = start(MainActivity.class, null);
        // The profile screen is started from the exact intent the main screen's button produced.
        return start(ProfileActivity.class, tap(main, R.id.profileBtn, ProfileActivity.class));
    }

    /** Clicks the view and returns the intent it started, checking its screen when given. */
    static Intent tap(Activity a, int id, Class<?> screen) {
        click(a, id);
        // A null screen only consumes the next intent; this serves starts that open no activity of
        // the app, such as the store link.
        return screen == null ? next(a) : started(a, screen);
    }

    static List<Feedback> feedback() {
        Task<QuerySnapshot> t = FirebaseFirestore.getInstance().collection("Feedback").get();
        idle();
        // Documents map to Feedback in the order the query returns them; getResult throws if the
        // idle did not finish the task.
        return t.getResult().getDocuments().stream().map(d -> d.toObject(Feedback.class)).toList();
    }

    @Test
    public void profileShowsUserAndLeadsOn() {
        ProfileActivity p = profile();
        View v = p.getWindow().getDecorView();
        // Joins three texts with spaces so one assertion checks them all; the image view is
        // expected to read "A".
        assertEquals("Asha Rao asha@example.com A", text(v, R.id.text1) + " " + text(v, R.id.text2) + " " + text(v, R.id.image));
        tap(p, R.id.toFeedback, SendFeedbackActivity.class);
        // The search screen receives an empty name extra, not a missing one, from the write-review
        // button.
        assertEquals("", tap(p, R.id.writeReview, SearchActivity.class).getStringExtra("name"));
        tap(p, R.id.toReviews, YourReviewsActivity.class);
        Intent rate = tap(p, R.id.toRateUs, null);
        assertEquals(Intent.ACTION_VIEW + " https://play.google.com/store/apps/details?id=in.synezo.dojo", rate.getAction() + " " + rate.getDataString());
        // The first logout is declined: the negative button closes the dialog and the user stays
        // signed in.
        click(p, R.id.logout);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(d.isShowing());
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        click(p, R.id.logout);
        d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("LOG OUT", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets sign-out and the follow-up navigation run before they are checked.
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        Intent out = started(p, AuthenticationActivity.class);
        // Masking requires both flags to be set while allowing any others alongside them.
        int freshTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(freshTask, out.getFlags() & freshTask);
        assertTrue(p.isFinishing());
    }

    @Test
    public void yourReviewsListsOwnOrShowsEmptyState() {
        Intent open = tap(profile(), R.id.toReviews, YourReviewsActivity.class);
        YourReviewsActivity y = start(YourReviewsActivity.class, open);
        // With no reviews stored yet, the empty-state layout is visible.
        assertEquals(View.VISIBLE, y.findViewById(R.id.EmptyReviewLayout).getVisibility());
        assertEquals("", tap(y, R.id.addReview, SearchActivity.class).getStringExtra("name"));
        // A fixed instant keeps the expected date the same on every run.
        Timestamp ts = new Timestamp(new Date(1700000000000L));
        CollectionReference reviews = FirebaseFirestore.getInstance().collection("Reviews");
        reviews.add(map("User_ID", uid, "Photo0", "", "Photo1", "", "Rating", "4", "Comment", "Good", "Timestamp", ts));
        reviews.add(map("User_ID", uid, "Photo0", "file:///a.jpg", "Photo1", "file:///b.jpg", "Rating", "5", "Comment", "Great", "Timestamp", ts));
        // The third review belongs to another user, so a count of two proves the list keeps only
        // the signed-in user's rows.
        reviews.add(map("User_ID", "other", "Photo0", "", "Photo1", "", "Rating", "1", "Comment", "Bad", "Timestamp", ts));
        // A new instance is started because the first one showed the empty state before these
        // reviews existed.
        y = start(YourReviewsActivity.class, open);
        RecyclerView list = y.findViewById(R.id.ReviewRecyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // The expected date uses DateFormat's default date instance, so the screen must format
        // with the same style for the row check to pass.
        String date = DateFormat.getDateInstance().format(ts.toDate());
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            // The visibility int is appended last. Row 0 expects "You 4 Good <date>8", since
            // View.GONE is 8 and that review has no photos. Row 1 ends in 0, which is
            // View.VISIBLE.
            assertEquals("You " + (i == 0 ? "4 Good " : "5 Great ") + date + (i == 0 ? View.GONE : View.VISIBLE),
                    text(row, R.id.Name) + " " + text(row, R.id.rating) + " " + text(row, R.id.Comment) + " "
                            + text(row, R.id.Date) + row.findViewById(R.id.CardViewOne).getVisibility());
        }
        assertEquals(View.GONE, y.findViewById(R.id.EmptyReviewLayout).getVisibility());
    }

    @Test
    public void feedbackIsStoredUnlessEmpty() {
        SendFeedbackActivity f = start(SendFeedbackActivity.class, tap(profile(), R.id.toFeedback, SendFeedbackActivity.class));
        click(f, R.id.send);
        assertEquals("Please write your feedback", ShadowToast.getTextOfLatestToast());
        // The refused send must store nothing; feedback() queries the collection fresh each time.
        assertTrue(feedback().isEmpty());
        ((EditText) f.findViewById(R.id.feedback)).setText("Nice app");
        click(f, R.id.send);
        Feedback d = feedback().get(0);
        // Text and User_ID are compared together; the timestamp is only checked to exist, because
        // the test does not fix its value.
        assertEquals("Nice app " + uid, d.Feedback + " " + d.User_ID);
        assertNotNull(d.Timestamp);
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        assertTrue(f.isFinishing());
    }
}
