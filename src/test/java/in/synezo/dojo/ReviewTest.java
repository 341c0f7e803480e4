/*
 * Tests AddReviewActivity as reached from the first trainer row of MainActivity. main() signs in,
 * stores the user's name and one trainer in the Online collection with Rating "0.0", and opens the
 * main screen. Submissions are read back from Firestore through Doc, checking the stored fields,
 * the trainer's average rating as a string and the attached photo files. Gallery picks are
 * answered with cache files whose contents match their names.
 */
package in.synezo.dojo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Adding a review from a trainer row. */
public class ReviewTest extends AppTest {
    /**
     * Named after the stored keys so toObject fills them; Photo0 to Photo2 hold one link per
     * attached photo, or an empty string.
     */
    static class Doc {
        String Rating, T_Name, User_ID, User_Name, Comment, Photo0, Photo1, Photo2;
    }

    String uid;

    MainActivity main() {
        uid = signIn("+919800000001");
        FirebaseDatabase.getInstance().getReference("Users").child(uid).setValue(map("Name", "Asha", "Email", "a@b.in"));
        FirebaseFirestore.getInstance().collection("Online").add(map("Name", "Ravi Kumar", "Rating", "0.0", "ID", "t1",
                "Phone", "919811111111", "Price", "500", "City", "Pune", "Category", "Yoga"));
        return start(MainActivity.class, null);
    }

    /** Taps the trainer row's review button and opens the screen it starts. */
    static AddReviewActivity review(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.trainerRecyclerView);
        // Only the first row is used, since main() stores a single trainer.
        list.getChildAt(0).findViewById(R.id.toReview).performClick();
        return start(AddReviewActivity.class, next(main));
    }

    /** Follows the screen's one start of MainActivity. */
    static MainActivity back(Activity a) {
        Intent i = started(a, MainActivity.class);
        // Asserting that nothing follows checks that MainActivity was started exactly once.
        assertNull(next(a));
        return start(MainActivity.class, i);
    }

    static List<Doc> docs(String collection) {
        Task<QuerySnapshot> t = FirebaseFirestore.getInstance().collection(collection).get();
        idle();
        List<Doc> out = new ArrayList<>();
        for (DocumentSnapshot d : t.getResult()) out.add(d.toObject(Doc.class));
        return out;
    }

    static void submit(Activity a, int star, String text) {
        ((EditText) a.findViewById(R.id.review)).setText(text);
        a.findViewById(star).performClick();
        // No idle follows, so callers can observe the pending save, such as the progress dialog,
        // before finishing it.
        a.findViewById(R.id.submit).performClick();
    }

    /** Answers the gallery pick with n temp files p0.. holding "p0".. */
    static void pick(Activity a, int n) throws Exception {
        a.findViewById(R.id.addPhotos).performClick();
        // The picker request is consumed so that the result can be delivered against it.
        Intent request = next(a), data = new Intent();
        for (int i = 0; i < n; i++) {
            File f = new File(a.getCacheDir(), "p" + i);
            Files.write(f.toPath(), ("p" + i).getBytes());
            Uri u = Uri.fromFile(f);
            // One file goes in as the intent's data and several as ClipData: for n = 3, p0 opens
            // the clip, and p1 and p2 are added as items.
            if (n == 1) data.setData(u);
            else if (i == 0) data.setClipData(ClipData.newRawUri("", u));
            else data.getClipData().addItem(new ClipData.Item(u));
        }
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, data);
        idle();
    }

    static void assertPhotos(Doc r, int n) throws Exception {
        String[] p = {r.Photo0, r.Photo1, r.Photo2};
        for (int i = 0; i < 3; i++) {
            // For slot i below n, the stored link's path is read and must hold "p" + i; later
            // slots must be empty. For example, n = 2 expects "p0", "p1", "".
            assertEquals(i < n ? "p" + i : "", i < n ? new String(Files.readAllBytes(new File(Uri.parse(p[i]).getPath()).toPath())) : p[i]);
        }
    }

    @Test
    public void reviewIsSavedAndRatingAveraged() {
        AddReviewActivity a = review(main());
        submit(a, R.id.star4, "");
        Dialog progress = ShadowDialog.getLatestDialog();
        // submit() has not idled yet, so the progress dialog is still showing; the next idle
        // finishes the save and closes it.
        assertTrue(progress.isShowing());
        idle();
        assertFalse(progress.isShowing());
        Doc r = docs("Reviews").get(0);
        // An empty comment is accepted here with four stars, and Photo0 is empty because no photos
        // were picked.
        assertEquals("Ravi Kumar 4 " + uid + " Asha ", r.T_Name + " " + r.Rating + " " + r.User_ID + " " + r.User_Name + " " + r.Photo0);
        assertEquals("4.0", docs("Online").get(0).Rating);
        // The return to MainActivity is not immediate; it appears only after the clock moves on
        // five seconds.
        assertNull(next(a));
        idleFor(5);
        MainActivity main = back(a);
        RecyclerView list = main.findViewById(R.id.trainerRecyclerView);
        assertEquals("4.0", ((TextView) list.getChildAt(0).findViewById(R.id.rating)).getText().toString());
        a = review(main);
        submit(a, R.id.star2, "x".repeat(100));
        idle();
        assertEquals("x".repeat(100), docs("Reviews").get(1).Comment);
        // Two reviews of 4 and 2 average to (4 + 2) / 2 = 3.0.
        assertEquals("3.0", docs("Online").get(0).Rating);
        click(a, R.id.submit);
        // Submitting again keeps the same star and text, adding a third rating of 2. The average
        // becomes 8 / 3.0, whose string is "2.6666666666666665".
        assertEquals(String.valueOf(8 / 3.0), docs("Online").get(0).Rating);
    }

    @Test
    public void missingStarOrShortTextIsRefused() {
        AddReviewActivity a = review(main());
        click(a, R.id.submit);
        assertEquals("Please fill the rating", snackbar(a));
        idleFor(3);
        // 99 characters is one short of the 100 that the saving test accepts.
        submit(a, R.id.star3, "x".repeat(99));
        idle();
        assertEquals("Review must be at least 100 characters", snackbar(a));
        idleFor(5);
        assertTrue(docs("Reviews").isEmpty());
        // The refusals leave the trainer's rating at its starting "0.0".
        assertEquals("0.0", docs("Online").get(0).Rating);
    }

    @Test
    public void photosAreCheckedAndUploaded() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AddReviewActivity a = review(main());
        // One image is refused and submit stays disabled; four are refused the same way; three are
        // accepted.
        pick(a, 1);
        assertEquals("Please select more than one image", snackbar(a));
        assertFalse(a.findViewById(R.id.submit).isEnabled());
        idleFor(3);
        pick(a, 4);
        assertEquals("Please select not more than three images", snackbar(a));
        assertFalse(a.findViewById(R.id.submit).isEnabled());
        idleFor(3);
        pick(a, 3);
        submit(a, R.id.star5, "");
        idle();
        assertPhotos(docs("Reviews").get(0), 3);
        a = review(back(a));
        pick(a, 2);
        File second = new File(a.getCacheDir(), "p1");
        // Deleting the second file makes the submission fail, so no review is stored and the
        // rating stays "5.0".
        second.delete();
        submit(a, R.id.star1, "");
        idle();
        assertEquals("Please try after sometime", snackbar(a));
        assertEquals(1, docs("Reviews").size());
        assertEquals("5.0", docs("Online").get(0).Rating);
        Files.write(second.toPath(), "p1".getBytes());
        // With the file restored, the same picks submit: the review stores both photos, and
        // ratings 5 and 1 average to 3.0.
        click(a, R.id.submit);
        assertEquals(2, docs("Reviews").size());
        assertPhotos(docs("Reviews").get(1), 2);
        assertEquals("3.0", docs("Online").get(0).Rating);
        // back() checks that the successful retry still ends with exactly one start of
        // MainActivity.
        back(a);
    }
}
