/*
 * Loads all documents of the Online and Studios collections into two full lists and keeps two
 * shown lists that the adapters display. filter refills the shown lists on every text change and
 * after each collection arrives. The two reads run independently, so whichever finishes first is
 * shown before the other. The adapters are built on the shown lists, so filter must clear and
 * refill them in place rather than assign new lists.
 */
package in.synezo.dojo;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import in.synezo.dojo.Adapter.SearchAdapter;
import in.synezo.dojo.Adapter.SearchStudioAdapter;
import in.synezo.dojo.Utility.NetworkChangeListener;
import in.synezo.dojo.model.SearchModel;
import in.synezo.dojo.model.StudioModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads all trainers and studios once and lists those whose name contains the typed text, ignoring
 * case; the "name" extra is the starting text.
 */
public class SearchActivity extends AppCompatActivity {

    NetworkChangeListener networkChangeListener = new NetworkChangeListener();
    EditText search;
    /**
     * trainers holds every loaded trainer; shownTrainers is the subset given to trainerAdapter and
     * is only changed in place.
     */
    List<SearchModel> trainers = new ArrayList<>(), shownTrainers = new ArrayList<>();
    /**
     * Same split for studios: studios holds every loaded studio, and shownStudios is the list
     * studioAdapter displays.
     */
    List<StudioModel> studios = new ArrayList<>(), shownStudios = new ArrayList<>();
    SearchAdapter trainerAdapter;
    SearchStudioAdapter studioAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        Bundle bundle = new Bundle();
        bundle.putString("search_page", "page");
        FirebaseAnalytics.getInstance(this).logEvent("search_page", bundle);

        findViewById(R.id.backBtn).setOnClickListener(v -> onBackPressed());

        RecyclerView trainerList = findViewById(R.id.trainerList);
        trainerList.setLayoutManager(new LinearLayoutManager(this));
        trainerList.setAdapter(trainerAdapter = new SearchAdapter(shownTrainers, this));
        RecyclerView studioList = findViewById(R.id.studioList);
        studioList.setLayoutManager(new LinearLayoutManager(this));
        studioList.setAdapter(studioAdapter = new SearchStudioAdapter(shownStudios, this));

        search = findViewById(R.id.search);
        // The text is set before the watcher is added, so this does not call filter. The lists are
        // still empty at this point, and each load calls filter once its data arrives.
        search.setText(getIntent().getStringExtra("name"));
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter();
            }
        });

        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // Each document is mapped with toObject and appended. A second success would append
        // duplicates, but the get runs only once, in onCreate.
        db.collection("Online").get().addOnSuccessListener(snapshots -> {
            for (QueryDocumentSnapshot doc : snapshots) trainers.add(doc.toObject(SearchModel.class));
            // Filtering right after the load applies whatever is already in the box, including the
            // starting text.
            filter();
        });
        db.collection("Studios").get().addOnSuccessListener(snapshots -> {
            for (QueryDocumentSnapshot doc : snapshots) studios.add(doc.toObject(StudioModel.class));
            filter();
        });
    }

    /** Refills the shown lists from the loaded ones; empty text keeps everything. */
    void filter() {
        // Both the query and each name are lowercased, so typing "Yo" matches "Coyote Gym". Empty
        // text matches every name.
        String text = search.getText().toString().toLowerCase();
        shownTrainers.clear();
        for (SearchModel m : trainers) if (m.getName().toLowerCase().contains(text)) shownTrainers.add(m);
        shownStudios.clear();
        for (StudioModel m : studios) if (m.getName().toLowerCase().contains(text)) shownStudios.add(m);
        // The whole data set is reported as changed, because rows may have been added or removed
        // anywhere in either list.
        trainerAdapter.notifyDataSetChanged();
        studioAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onStart() {
        registerReceiver(networkChangeListener, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        super.onStart();
    }

    @Override
    protected void onStop() {
        unregisterReceiver(networkChangeListener);
        super.onStop();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
