/*
 * Checks MainActivity's trainer list, its banner carousel and what tapping their parts starts,
 * against data seeded into the in-memory Firestore and Realtime Database. Each test seeds data
 * with the static helpers, then main() signs in and starts the activity. The clients queue writes
 * and listener results on the main looper, so the helpers call idle() after acting and before
 * reading.
 */
package in.synezo.dojo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.Timestamp;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

/** The trainers list of MainActivity and what its rows and banners open. */
public class TrainersTest extends AppTest {

    /**
     * Calls pass field names and values in turn, as trainer does. The returned task is dropped, so
     * the document is stored only once the queued add runs.
     */
    static void add(String collection, Object... kv) {
        FirebaseFirestore.getInstance().collection(collection).add(map(kv));
    }

    /**
     * Every field is a string. The phone also builds the ID, so phone "913" gives ID "id913", and
     * Price "500" is shown as "Starting from ₹500".
     */
    static void trainer(String name, String phone) {
        add("Online", "Name", name, "City", "Pune", "Category", "Yoga", "Rating", "4.0", "Experience", "5",
                "Language", "Hindi", "Price", "500", "Speciality", "Hatha", "ID", "id" + phone, "Phone", phone);
    }

    /**
     * Each banner is a child of SliderBanner under its own key. Onclick holds either a web address
     * or a name, and that decides what a tap starts.
     */
    static void banner(String key, String onclick) {
        FirebaseDatabase.getInstance().getReference("SliderBanner").child(key).setValue(map("Image", "", "Onclick", onclick));
    }

    /**
     * idle() comes before signing in, so seeding that the helpers above queued gets its turn
     * before the activity starts.
     */
    static MainActivity main() {
        idle();
        signIn("+919800000001");
        return start(MainActivity.class, null);
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position with no bound view, so the list
     * is scrolled and idled first; scrolling near the end also makes the list load more trainers.
     */
    static View row(RecyclerView list, int pos) {
        list.scrollToPosition(pos);
        idle();
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    static View row(Activity a, int list, int pos) {
        return row((RecyclerView) a.findViewById(list), pos);
    }

    static int count(Activity a, int list) {
        return ((RecyclerView) a.findViewById(list)).getAdapter().getItemCount();
    }

    static void tap(View row, int id) {
        row.findViewById(id).performClick();
        idle();
    }

    @Test
    public void trainersLoadInPagesOfEightAndSettle() {
        for (int i = 0; i < 20; i++) trainer("Coach" + i + " Rao", "91" + i);
        banner("b1", "Trainer 3");
        MainActivity a = main();
        int first = count(a, R.id.trainerRecyclerView);
        // With 20 trainers the first count must be a positive multiple of eight below 20, so 8 or
        // 16 passes, and loading all 20 at once fails.
        assertTrue(first + " rows", first > 0 && first < 20 && first % 8 == 0);
        View row = row(a, R.id.trainerRecyclerView, 0);
        assertEquals("Coach0 Rao", text(row, R.id.name));
        assertEquals("Chat with Coach0", text(row, R.id.Chatwith));
        assertEquals("Starting from ₹500", text(row, R.id.price));
        assertEquals(View.GONE, a.findViewById(R.id.AshimmerLayout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.bannershimmerLayout).getVisibility());
        assertEquals(1, count(a, R.id.bannerRecyclerView));
        // Scrolling to row 15 pulls in the remaining pages: in eights the count goes 8, 16, then
        // 20, with a last page of four.
        row(a, R.id.trainerRecyclerView, 15);
        assertEquals(20, count(a, R.id.trainerRecyclerView));
        assertEquals("Coach19 Rao", text(row(a, R.id.trainerRecyclerView, 19), R.id.name));
    }

    @Test
    public void stoppedScreenHearsNoBannersAndOpensNothing() {
        banner("b1", "Trainer 3");
        idle();
        signIn("+919800000001");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity a = c.get();
        assertEquals(1, count(a, R.id.bannerRecyclerView));
        // While stopped, the screen clears its banners and does not hear b2, so the count drops to
        // 0.
        c.pause().stop();
        banner("b2", "Trainer 4");
        idle();
        assertEquals(0, count(a, R.id.bannerRecyclerView));
        c.start().resume();
        idle();
        assertEquals(2, count(a, R.id.bannerRecyclerView));
        // The click is followed straight away by destroy, before any idle, and nothing may be
        // started after that.
        a.findViewById(R.id.ListonDOJO).performClick();
        c.pause().stop().destroy();
        idle();
        assertNull(next(a));
    }

    @Test
    public void bannerOpensItsLinkOrSearchesItsName() {
        // The banner keys sort b1 before b2, so the link is row 0 and the name is row 1.
        banner("b1", "https://example.com/offer");
        banner("b2", "Trainer 3");
        MainActivity a = main();
        tap(row(a, R.id.bannerRecyclerView, 0), R.id.image);
        WebView web = start(WebViewActivity.class, started(a, WebViewActivity.class)).findViewById(R.id.webView);
        assertEquals("https://example.com/offer", shadowOf(web).getLastLoadedUrl());
        tap(row(a, R.id.bannerRecyclerView, 1), R.id.image);
        assertEquals("Trainer 3", started(a, SearchActivity.class).getStringExtra("name"));
    }

    @Test
    public void listOnDojoShowsPromotions() {
        // The promotions are expected in key order, p1 then p2, one per line.
        FirebaseDatabase.getInstance().getReference("Promotions").setValue(map("p1", "Yoga camp", "p2", "Gym offer"));
        MainActivity a = main();
        click(a, R.id.ListonDOJO);
        Activity s = start(DOJOServiceActivity2.class, started(a, DOJOServiceActivity2.class));
        assertEquals("Yoga camp\nGym offer", text(s.getWindow().getDecorView(), R.id.promotions));
    }

    @Test
    public void chatPopupCancelsOrOpensWhatsApp() {
        trainer("Asha Rao", "919811111111");
        MainActivity a = main();
        View row = row(a, R.id.trainerRecyclerView, 0);
        tap(row, R.id.toChat);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(ShadowView.innerText(d.getWindow().getDecorView()).contains("Chat with the trainer"));
        // Cancel closes the dialog without starting anything; a second tap must show the dialog
        // again.
        d.findViewById(R.id.cancel).performClick();
        assertFalse(d.isShowing());
        assertNull(next(a));
        tap(row, R.id.toChat);
        d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.whatsapp).performClick();
        assertFalse(d.isShowing());
        Intent i = next(a);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // The trainer's phone goes into the phone parameter, with the fixed text Hello.
        assertEquals("http://api.whatsapp.com/send?phone=919811111111&text=Hello", i.getDataString());
    }

    static void review(String trainer, String user, String comment) {
        add("Reviews", "T_Name", trainer, "User_Name", user, "Rating", "5", "Comment", comment,
                "Timestamp", Timestamp.now(), "Photo0", "", "Photo1", "");
    }

    @Test
    public void ratingOpensThatTrainersReviews() {
        trainer("Asha Rao", "1");
        review("Asha Rao", "Mina", "Great coach");
        // This review belongs to another trainer, and the reviews screen must leave it out.
        review("Ravi Kumar", "Zed", "Other trainer");
        review("Asha Rao", "Omar", "Strict");
        MainActivity a = main();
        tap(row(a, R.id.trainerRecyclerView, 0), R.id.rating);
        Intent i = started(a, AllReviewsActivity.class);
        assertEquals("Asha Rao", i.getStringExtra("TName"));
        Activity r = start(AllReviewsActivity.class, i);
        // Only Asha Rao's two reviews show, in the order they were added: Mina, then Omar.
        assertEquals(2, count(r, R.id.ReviewRecyclerView));
        View first = row(r, R.id.ReviewRecyclerView, 0);
        assertEquals("Mina", text(first, R.id.Name));
        assertEquals("Great coach", text(first, R.id.Comment));
        assertEquals("Strict", text(row(r, R.id.ReviewRecyclerView, 1), R.id.Comment));
        assertEquals(View.GONE, r.findViewById(R.id.EmptyReviewLayout).getVisibility());
        r = start(AllReviewsActivity.class, new Intent().putExtra("TName", "Nina Das"));
        assertEquals(View.VISIBLE, r.findViewById(R.id.EmptyReviewLayout).getVisibility());
    }
}
