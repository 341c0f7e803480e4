/*
 * Tests the studios tab of MainActivity and name search on SearchActivity, using the add, main,
 * row, count, tap and trainer helpers imported from TrainersTest. studio() writes a Studios record
 * whose price, services, rating, phone and address are fixed, so only name and status vary between
 * rows.
 */
package in.synezo.dojo;

import static in.synezo.dojo.TrainersTest.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

/** The studios list of MainActivity and the search screen. */
public class StudiosTest extends AppTest {

    static void studio(String name, String status) {
        add("Studios", "Name", name, "Status", status, "Price", "800", "Services", "Gym", "Rating", "4",
                "Phone", "919822222222", "Address", "MG Road");
    }

    static void seen(View row, int id, int visibility) {
        assertEquals(visibility, row.findViewById(id).getVisibility());
    }

    @Test
    public void studiosListOnlineFirstWithStatusActions() {
        // The closed studio is stored first yet lands in row 1, so the list puts online studios
        // ahead of it.
        studio("Shut Gym", "Closed");
        studio("Open Gym", "Online");
        MainActivity a = main();
        click(a, R.id.studiosTab);
        View open = row(a, R.id.recyclerView, 0);
        assertEquals("Open Gym", text(open, R.id.name));
        assertEquals("4.0", text(open, R.id.rating));
        // The stored price "800" gains a "Starting from ₹" prefix, while the stored rating "4"
        // reads "4.0".
        assertEquals("Starting from ₹800", text(open, R.id.price));
        seen(open, R.id.knowMore, View.VISIBLE);
        seen(open, R.id.notifyMe, View.GONE);
        tap(open, R.id.callNow);
        Intent i = next(a);
        assertEquals(Intent.ACTION_DIAL, i.getAction());
        assertEquals("tel:919822222222", i.getDataString());
        tap(open, R.id.knowMore);
        View popup = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(ShadowView.innerText(popup).contains("Know more about this studio"));
        popup.findViewById(R.id.whatsapp).performClick();
        i = next(a);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // The WhatsApp link carries the studio's phone number and the fixed text "Hello".
        assertEquals("http://api.whatsapp.com/send?phone=919822222222&text=Hello", i.getDataString());
        View shut = row(a, R.id.recyclerView, 1);
        assertEquals("Shut Gym", text(shut, R.id.name));
        // A closed row shows the address in the price view and offers only notify-me.
        assertEquals("MG Road", text(shut, R.id.price));
        seen(shut, R.id.notifyMe, View.VISIBLE);
        seen(shut, R.id.knowMore, View.GONE);
        seen(shut, R.id.callNow, View.GONE);
        tap(shut, R.id.notifyMe);
        assertEquals("You will be notified once it is back online", snackbar(a));
    }

    @Test
    public void searchFiltersTrainersAndStudiosByName() {
        trainer("Asha Rao", "1");
        trainer("Ravi Kumar", "2");
        studio("Asha Fitness", "Online");
        studio("Iron Gym", "Online");
        // The lower-case query "asha" still matches "Asha Rao" and "Asha Fitness", so the filter
        // ignores case; "Ravi Kumar" and "Iron Gym" are left out.
        SearchActivity s = start(SearchActivity.class, new Intent().putExtra("name", "asha"));
        assertEquals(1, count(s, R.id.trainerList));
        assertEquals(1, count(s, R.id.studioList));
        assertEquals("Asha Rao", text(row(s, R.id.trainerList, 0), R.id.name));
        assertEquals("Asha Fitness", text(row(s, R.id.studioList, 0), R.id.name));
        ((EditText) s.findViewById(R.id.search)).setText("");
        // Idling lets both lists refresh after the search text changes.
        idle();
        assertEquals(2, count(s, R.id.trainerList));
        assertEquals(2, count(s, R.id.studioList));
        tap(row(s, R.id.trainerList, 0), R.id.toReview);
        // The review button on a search row passes the trainer's name to AddReviewActivity as the
        // tName extra.
        assertEquals("Asha Rao", started(s, AddReviewActivity.class).getStringExtra("tName"));
    }
}
