/*
 * Collects a star rating, an optional review text and an optional set of gallery images for one
 * trainer, then saves a review document to the Firestore "Reviews" collection and updates that
 * trainer's rating in the "Online" collection. Trainer details arrive as intent extras in
 * onCreate, and the star listeners set the shared rating field that both submit paths read. Before
 * any images are picked, submit calls uploadData. A successful multi-image pick in
 * onActivityResult replaces the submit listener with one that saves the review, uploads each image
 * to Storage, and merges the download links into the review as Photo0, Photo1 and Photo2. After
 * either path saves, check routes to firstCalc when the trainer's stored rating is still "0.0" and
 * to CalculateRating otherwise, while showDialog keeps a modal progress dialog up during the
 * writes.
 */
package in.synezo.dojo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.Timestamp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import in.synezo.dojo.Adapter.ImageAdapter;
import in.synezo.dojo.Utility.NetworkChangeListener;
import in.synezo.dojo.model.ImageModel;
import in.synezo.dojo.model.ReviewModel;
import in.synezo.dojo.model.TrainerModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddReviewActivity extends AppCompatActivity {
    /**
     * Trainer fields are filled from the intent extras and copied unchanged into every review
     * document; Review holds the text read at the moment submit is pressed.
     */
    String Review,tName,tPhone,tPrice,tId,tDP;

    ImageView addPhotos;
    Button submit;
    ConstraintLayout layout;
    TextView star1,star2,star3,star4,star5;
    EditText review;
    RecyclerView recyclerView;
    TextView imgCount;
    StorageReference storageReference;

    /**
     * Chosen images shown in the horizontal preview list. Each new pick appends to it, so earlier
     * picks stay in the preview, while the image upload reads only the ClipData of the latest
     * pick.
     */
    List<ImageModel> imageList;



    int reviewCount = 0;
    /**
     * Download links collected as uploads finish. Links are appended in completion order, not
     * selection order, and that order decides which link lands in Photo0, Photo1 or Photo2.
     */
    ArrayList<String> urls = new ArrayList<>();


    /**
     * Request codes matched in onActivityResult and onRequestPermissionsResult to recognise this
     * screen's own gallery and permission requests.
     */
    private static final int IMAGE_PICK_GALLERY_CODE = 400;
    private static final int STORAGE_REQUEST_CODE=200;

    String[] storagePermissions;
    String UserName;

    FirebaseAnalytics mFirebaseAnalytics;
    LinearLayout noReviewLayout;
    RelativeLayout reviewLayout;

    NetworkChangeListener networkChangeListener = new NetworkChangeListener();

    /**
     * These maps are fields rather than locals, so a second submit on the same activity rewrites
     * the same keys in the same map objects.
     */
    Map<String, Object> reviewWithImages = new HashMap<>();
    Map<String, Object> photoLinks = new HashMap<>();
    Map<String, Object> emptyPhoto = new HashMap<>();
    Map<String, Object> reviewNoImages = new HashMap<>();

    /**
     * Read when the activity object is constructed, so a user must already be signed in before
     * this screen opens; getCurrentUser() returns null otherwise and this line would throw.
     */
    String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
    FirebaseFirestore db = FirebaseFirestore.getInstance();

    /**
     * The three traces are started and stopped across onStart, onResume and onStop to time the
     * screen's visible and hidden periods.
     */
    Trace appStartTrace = FirebasePerformance.getInstance().newTrace("app_start");
    Trace foregroundTrace = FirebasePerformance.getInstance().newTrace("app_in_foreground");
    Trace backgroundTrace = FirebasePerformance.getInstance().newTrace("app_in_background");


    double parse;
    double times;
    double reviewRating;
    double TotalRating;
    /**
     * A rating of 0 means no star has been chosen, and both submit paths refuse it. defaultRating
     * is the rating string that check treats as a trainer with no reviews yet.
     */
    int rating = 0;
    String defaultRating = "0.0";

    String RatingString;
    String Docid;
    /**
     * These are fields used as loop counters. urlIndex is also read after its loop and inside
     * failure lambdas, where it holds whatever value the loop last left in it.
     */
    int uploadIndex,urlIndex,selectedIndex;

    DocumentSnapshot doc;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_review_v2);

        // getExtras() is assumed to be non-null. A missing key yields a null string, which is
        // stored as-is in the review.
        Bundle bundle1 = getIntent().getExtras();
        tName = bundle1.getString("tName");
        tId = bundle1.getString("tId");
        tPhone = bundle1.getString("tPhone");
        tPrice = bundle1.getString("tPrice");
        tDP = bundle1.getString("tDP");

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("add_review_page","page");
        mFirebaseAnalytics.logEvent("add_review_page",bundle);

        // Loads the user's name from the Realtime Database in the background. UserName stays null
        // until this callback runs, so a review submitted earlier stores a null User_Name.
        FirebaseDatabase.getInstance().getReference().child("Users").child(uid).get().addOnSuccessListener(new OnSuccessListener<DataSnapshot>() {
            @Override
            public void onSuccess(DataSnapshot dataSnapshot) {
                UserName = dataSnapshot.child("Name").getValue().toString();
            }
        });

        layout = findViewById(R.id.layout);
        ImageView backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(s -> onBackPressed());


        star1 = findViewById(R.id.star1);
        star2 = findViewById(R.id.star2);
        star3 = findViewById(R.id.star3);
        star4 = findViewById(R.id.star4);
        star5 = findViewById(R.id.star5);

        reviewLayout = findViewById(R.id.reviewLayout);
        noReviewLayout = findViewById(R.id.noReviewLayout);

        imgCount = findViewById(R.id.imgCount);
        review = findViewById(R.id.review);
        addPhotos = findViewById(R.id.addPhotos);
        submit = findViewById(R.id.submit);
        recyclerView = findViewById(R.id.recyclerView);

        recyclerView.setHasFixedSize(true);
        // Horizontal, non-reversed layout, so the selected images scroll sideways in a single row.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));


        storageReference = FirebaseStorage.getInstance().getReference();
        // The 3 is only an initial capacity. The list grows past it when more images are picked,
        // and the count check below handles that case.
        imageList = new ArrayList<>(3);



        // Each star listener sets rating and repaints all five stars. The chosen star gets white
        // text on its own background, lower stars take that level's colour and background, and
        // higher stars reset to the unselected look. The first tap also swaps the empty-state
        // layout for the review form.
        star1.setOnClickListener(view -> {
            rating = 1;
            noReviewLayout.setVisibility(View.GONE);
            reviewLayout.setVisibility(View.VISIBLE);

            star1.setTextColor(Color.WHITE);
            star1.setBackgroundResource(R.drawable.star1_bg);
            star2.setTextColor(Color.BLACK);
            star2.setBackgroundResource(R.drawable.unselect_bg);
            star3.setTextColor(Color.BLACK);
            star3.setBackgroundResource(R.drawable.unselect_bg);
            star4.setTextColor(Color.BLACK);
            star4.setBackgroundResource(R.drawable.unselect_bg);
            star5.setTextColor(Color.BLACK);
            star5.setBackgroundResource(R.drawable.unselect_bg);
        });

        // Same pattern for two stars: star1 takes the star2 colour and background, and stars 3 to
        // 5 are reset.
        star2.setOnClickListener(view -> {
            rating = 2;
            noReviewLayout.setVisibility(View.GONE);
            reviewLayout.setVisibility(View.VISIBLE);


            star2.setTextColor(Color.WHITE);
            star2.setBackgroundResource(R.drawable.star2_bg);

            star1.setTextColor(getResources().getColor(R.color.star2));
            star1.setBackgroundResource(R.drawable.star2_bg);
            star3.setTextColor(Color.BLACK);
            star3.setBackgroundResource(R.drawable.unselect_bg);
            star4.setTextColor(Color.BLACK);
            star4.setBackgroundResource(R.drawable.unselect_bg);
            star5.setTextColor(Color.BLACK);
            star5.setBackgroundResource(R.drawable.unselect_bg);
        });

        star3.setOnClickListener(view -> {
            rating = 3;
            noReviewLayout.setVisibility(View.GONE);
            reviewLayout.setVisibility(View.VISIBLE);


            star3.setTextColor(Color.WHITE);
            star3.setBackgroundResource(R.drawable.star3_bg);

            star1.setTextColor(getResources().getColor(R.color.star3));
            star1.setBackgroundResource(R.drawable.star3_bg);
            star2.setTextColor(getResources().getColor(R.color.star3));
            star2.setBackgroundResource(R.drawable.star3_bg);
            star4.setTextColor(Color.BLACK);
            star4.setBackgroundResource(R.drawable.unselect_bg);
            star5.setTextColor(Color.BLACK);
            star5.setBackgroundResource(R.drawable.unselect_bg);
        });

        star4.setOnClickListener(view -> {
            rating = 4;
            noReviewLayout.setVisibility(View.GONE);
            reviewLayout.setVisibility(View.VISIBLE);

            star4.setTextColor(Color.WHITE);
            star4.setBackgroundResource(R.drawable.star4_bg);

            star1.setTextColor(getResources().getColor(R.color.star4));
            star1.setBackgroundResource(R.drawable.star4_bg);
            star2.setTextColor(getResources().getColor(R.color.star4));
            star2.setBackgroundResource(R.drawable.star4_bg);
            star3.setTextColor(getResources().getColor(R.color.star4));
            star3.setBackgroundResource(R.drawable.star4_bg);
            star5.setTextColor(Color.BLACK);
            star5.setBackgroundResource(R.drawable.unselect_bg);
        });

        // Five stars tints all four lower stars with the star5 colour, so no star is left in the
        // unselected look.
        star5.setOnClickListener(view -> {
            rating = 5;
            noReviewLayout.setVisibility(View.GONE);
            reviewLayout.setVisibility(View.VISIBLE);


            star5.setTextColor(Color.WHITE);
            star5.setBackgroundResource(R.drawable.star5_bg);

            star1.setTextColor(getResources().getColor(R.color.star5));
            star1.setBackgroundResource(R.drawable.star5_bg);
            star2.setTextColor(getResources().getColor(R.color.star5));
            star2.setBackgroundResource(R.drawable.star5_bg);
            star3.setTextColor(getResources().getColor(R.color.star5));
            star3.setBackgroundResource(R.drawable.star5_bg);
            star4.setTextColor(getResources().getColor(R.color.star5));
            star4.setBackgroundResource(R.drawable.star5_bg);
        });

        // Text-only submit. This listener is replaced in onActivityResult after a successful
        // multi-image pick, so it runs only while no image set is attached.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(rating!=0)
                {
                    Review = review.getText().toString();
                    // Only a text of 1 to 99 characters is blocked. For example, length 0 goes on
                    // to uploadData, length 50 shows the snackbar, and length 120 goes on to
                    // uploadData.
                    if(Review.length()<100 && Review.length()!=0)
                    {
                        Snackbar.make(layout, "Review must be at least 100 characters", Snackbar.LENGTH_SHORT)
                                .setTextColor(Color.WHITE)
                                .setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE)
                                .setAnchorView(submit)
                                .setBackgroundTint(getResources().getColor(R.color.black)).show();
                    }
                    else {
                        uploadData();

                    }

                }
                else {
                    Snackbar.make(layout, "Please fill the rating", Snackbar.LENGTH_SHORT)
                            .setTextColor(Color.WHITE)
                            .setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE)
                            .setAnchorView(submit)
                            .setBackgroundTint(getResources().getColor(R.color.black)).show();
                }

            }
        });



        // Permission list passed to requestStoragePermission. checkStoragePermission tests the
        // same single permission.
        storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // When the permission is already granted, the gallery opens at once. Otherwise the picker
        // is opened later from onRequestPermissionsResult, and only if the user grants the
        // request.
        addPhotos.setOnClickListener(view -> {
            if (!checkStoragePermission()) {
                requestStoragePermission();
            } else {
                pickFromGallery();
            }
        });
    }

    /**
     * Saves a review without images, with empty Photo0, Photo1 and Photo2 fields. On success it
     * closes the dialog, starts check, and moves to MainActivity after a delay.
     */
    private void uploadData() {

        showDialog("Show");
        reviewNoImages.put("Timestamp", Timestamp.now());
        reviewNoImages.put("T_Name",tName);
        reviewNoImages.put("T_ID",tId);
        reviewNoImages.put("T_Phone",tPhone);
        reviewNoImages.put("T_Price",tPrice);
        reviewNoImages.put("T_DP",tDP);
        reviewNoImages.put("Comment", Review);
        // The rating is stored as a string, for example 4 becomes "4". CalculateRating parses it
        // back with Double.parseDouble.
        reviewNoImages.put("Rating", String.valueOf(rating));
        reviewNoImages.put("User_Name", UserName);
        reviewNoImages.put("User_ID", uid);
        reviewNoImages.put("Photo0","");
        reviewNoImages.put("Photo1","");
        reviewNoImages.put("Photo2","");
        db.collection("Reviews").add(reviewNoImages).addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
            @Override
            public void onSuccess(DocumentReference documentReference) {

                showDialog("Close");
                check();
                // Navigation waits 5000 ms on the main looper. check's queries have already
                // started, so their "submitted" snackbar can appear on this screen if they finish
                // within that window.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(AddReviewActivity.this,MainActivity.class);
                        AddReviewActivity.this.startActivity(intent);
                        AddReviewActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        AddReviewActivity.this.finish();
                    }
                },5000);



            }
        });
    }


    /**
     * Reads every Online document and matches on trainer name, not on tId. A stored rating equal
     * to "0.0" routes to firstCalc, and any other value routes to CalculateRating. Each matching
     * document triggers its own call.
     */
    private void check() {
        db.collection("Online").get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                for (QueryDocumentSnapshot snapshot : queryDocumentSnapshots) {
                    TrainerModel model = snapshot.toObject(TrainerModel.class);
                    if (model.getRating().equals(defaultRating) && model.getName().equals(tName)) {
                        firstCalc();

                    }
                    else if (!model.getRating().equals(defaultRating) && model.getName().equals(tName)) {
                        CalculateRating();
                    }
                }
            }
        });


    }



    private void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        startActivityForResult(intent, IMAGE_PICK_GALLERY_CODE);
    }



    //Storage permission

    private boolean checkStoragePermission(){
        // Only WRITE_EXTERNAL_STORAGE is checked, the same permission that
        // requestStoragePermission asks for.
        return ContextCompat.checkSelfPermission( this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                ==(PackageManager.PERMISSION_GRANTED);

    }

    private void requestStoragePermission(){
        ActivityCompat.requestPermissions(this,storagePermissions,STORAGE_REQUEST_CODE);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grantResults array, which Android delivers when the request is cancelled, is
        // ignored here, so neither the picker nor the denial toast appears.
        if(requestCode==STORAGE_REQUEST_CODE && grantResults.length>0)
        {
            boolean writeStorageAccepted=grantResults[0]==PackageManager.PERMISSION_GRANTED;

            if(writeStorageAccepted)
            {
                pickFromGallery();
            }
            else {
                Toast.makeText(this,"Permissions Denied",Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A multi-item result arrives in ClipData, and a single image arrives through getData. The
        // two branches below handle these cases.
        if (resultCode == RESULT_OK && requestCode ==IMAGE_PICK_GALLERY_CODE) {


            if (data.getClipData() != null) {
                int count = data.getClipData().getItemCount();

                // The count is shown before the limit check, so a pick of 5 images still displays
                // "Selected (5)".
                imgCount.setText("Selected (" + count + ")");
                for (selectedIndex = 0; selectedIndex < count; selectedIndex++) {
                    Uri imgUrl = data.getClipData().getItemAt(selectedIndex).getUri();
                    String name = getFileName(imgUrl);

                    ImageModel imageModel = new ImageModel(name, imgUrl);

                    imageList.add(imageModel);

                    // A new adapter is built on every pass. The one set on the last pass holds the
                    // full list, including images from earlier picks.
                    ImageAdapter imageAdapter = new ImageAdapter(this, imageList);
                    recyclerView.setAdapter(imageAdapter);
                }
                // More than three images disables submit. For example, count 4 disables it and
                // shows the snackbar, while count 3 enables it.
                if (count > 3) {
                    submit.setEnabled(false);
                    Snackbar.make(layout, "Please select not more than three images", Snackbar.LENGTH_SHORT)
                            .setTextColor(Color.WHITE)
                            .setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE)
                            .setAnchorView(submit)
                            .setBackgroundTint(getResources().getColor(R.color.black)).show();
                } else {
                    submit.setEnabled(true);
                }

                // Replaces the text-only listener. The lambda captures count and data, so every
                // later submit uploads exactly this selection, and it repeats the three-image
                // limit before anything else.
                submit.setOnClickListener(s -> {
                    if (count > 3) {
                        Snackbar.make(layout, "Please select not more than three images", Snackbar.LENGTH_SHORT)
                                .setTextColor(Color.WHITE)
                                .setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE)
                                .setAnchorView(submit)
                                .setBackgroundTint(getResources().getColor(R.color.black)).show();
                    } else {

                        if (rating != 0) {
                            Review = review.getText().toString();
                            // Same text rule as the text-only path: 1 to 99 characters is blocked,
                            // and empty or 100 or more passes.
                            if (Review.length() < 100 && Review.length()!=0)
                            {
                                Snackbar.make(layout, "Review must be at least 100 characters", Snackbar.LENGTH_SHORT)
                                        .setTextColor(Color.WHITE)
                                        .setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE)
                                        .setAnchorView(submit)
                                        .setBackgroundTint(getResources().getColor(R.color.black)).show();

                            }
                            else {

                                showDialog("Show");
                                reviewWithImages.put("Timestamp", Timestamp.now());
                                reviewWithImages.put("T_Name", tName);
                                reviewWithImages.put("T_ID", tId);
                                reviewWithImages.put("T_Phone", tPhone);
                                reviewWithImages.put("T_Price", tPrice);
                                reviewWithImages.put("T_DP", tDP);
                                reviewWithImages.put("Comment", review.getText().toString());
                                reviewWithImages.put("Rating", String.valueOf(rating));
                                reviewWithImages.put("User_Name", UserName);
                                reviewWithImages.put("User_ID", uid);
                                // The review is saved first without photo fields. The image links
                                // are merged into it later by ReviewId once every upload has
                                // produced a URL.
                                db.collection("Reviews").add(reviewWithImages).addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                                    @Override
                                    public void onSuccess(DocumentReference documentReference) {
                                        String ReviewId = documentReference.getId();
                                        // Cleared so that a new submit starts counting from zero,
                                        // because the completion check below compares urls.size()
                                        // with count.
                                        urls.clear();
                                        ClipData mClipData = data.getClipData();
                                        // Each iteration starts an upload and moves on without
                                        // waiting, so all uploads run at the same time and finish
                                        // in any order.
                                        for (uploadIndex = 0; uploadIndex < count; uploadIndex++) {

                                            Uri imgUrl = mClipData.getItemAt(uploadIndex).getUri();
                                            // The name is the genID seconds value, then uid, then
                                            // the index. Images started within the same second
                                            // share a prefix and differ only in the final 0, 1 or
                                            // 2.
                                            String fileName = genID() + uid + uploadIndex;




                                            StorageReference reference = storageReference.child("ReviewImages").child(fileName);
                                            reference.putFile(imgUrl).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                                @SuppressLint("SetTextI18n")
                                                @Override
                                                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                                                    // A second getDownloadUrl request is made inside
                                                    // this callback, and its result is what gets stored.
                                                    // The uri passed to this outer callback is not read.
                                                    reference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                                        @Override
                                                        public void onSuccess(Uri uri) {
                                                            Task<Uri> downloadUrl = reference.getDownloadUrl();
                                                            downloadUrl.addOnCompleteListener(new OnCompleteListener<Uri>() {
                                                                @Override
                                                                public void onComplete(@NonNull Task<Uri> task) {
                                                                    // An unsuccessful inner task returns without adding
                                                                    // a link. The failure listener attached to the same
                                                                    // task below deletes the review.
                                                                    if (!task.isSuccessful()) return;
                                                                    String imgUrl = downloadUrl.getResult().toString();


                                                                    Log.d("ImgUrl", imgUrl);


                                                                    urls.add(imgUrl);

                                                                    Log.d("Printing2", ""+urls.size());

                                                                    // Only the callback that brings urls up to count
                                                                    // does the writes. For example, with count 3, the
                                                                    // third callback to finish sees size 3.
                                                                    if(urls.size() == count)
                                                                    {
                                                                        check();


                                                                        // Each pass merges the whole photoLinks map built so
                                                                        // far: the first set writes Photo0, the second
                                                                        // writes Photo0 and Photo1, and so on. The dialog
                                                                        // closes after the last pass.
                                                                        for(urlIndex = 0 ; urlIndex<urls.size(); urlIndex++)
                                                                        {

                                                                            photoLinks.put("Photo"+urlIndex,urls.get(urlIndex));
                                                                            db.collection("Reviews").document(ReviewId).set(photoLinks, SetOptions.merge()).addOnFailureListener(e -> Toast.makeText(AddReviewActivity.this, "failed at "+urlIndex+e.getMessage(), Toast.LENGTH_SHORT).show());

                                                                            if((urlIndex+1)==urls.size())
                                                                                {
                                                                                    showDialog("Close");
                                                                                }
                                                                        }
                                                                        // After the loop, urlIndex equals urls.size(). With
                                                                        // two images this merges an empty Photo2 and then
                                                                        // navigates once that write succeeds. With one or
                                                                        // three images it navigates at once, and with one
                                                                        // image Photo1 and Photo2 are never written.
                                                                        if(urls.size() == 2)
                                                                        {
                                                                            if(urlIndex == urls.size())
                                                                            {
                                                                                emptyPhoto.put("Photo"+urlIndex,"");

                                                                                db.collection("Reviews").document(ReviewId).set(emptyPhoto, SetOptions.merge()).addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                                    @Override
                                                                                    public void onSuccess(Void unused) {
                                                                                        showDialog("Close");
                                                                                        Snackbar.make(layout, "Your review has been added", Snackbar.LENGTH_SHORT)
                                                                                                .setTextColor(Color.WHITE)
                                                                                                .setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE)
                                                                                                .setBackgroundTint(getResources().getColor(R.color.black)).show();

                                                                                        Intent intent = new Intent(AddReviewActivity.this,MainActivity.class);
                                                                                        AddReviewActivity.this.startActivity(intent);
                                                                                        AddReviewActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                                                                        AddReviewActivity.this.finish();
                                                                                    }
                                                                                }).addOnFailureListener(e -> Toast.makeText(AddReviewActivity.this, "failed at "+urlIndex+e.getMessage(), Toast.LENGTH_SHORT).show());


                                                                            }

                                                                        }
                                                                        else {
                                                                            Intent intent = new Intent(AddReviewActivity.this,MainActivity.class);
                                                                            AddReviewActivity.this.startActivity(intent);
                                                                            AddReviewActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                                                            AddReviewActivity.this.finish();
                                                                        }



                                                                    }

                                                                }
                                                            }).addOnFailureListener(e -> {

                                                                Log.d("ERROR1", e.getMessage());
                                                                // Any failure in the upload chain deletes the whole
                                                                // review document, so a review is not left
                                                                // half-linked. Each failing upload issues its own
                                                                // delete and snackbar.
                                                                db.collection("Reviews").document(ReviewId).delete();
                                                                showDialog("Close");
                                                                Snackbar.make(layout, "Please try after sometime", Snackbar.LENGTH_SHORT)
                                                                        .setTextColor(Color.WHITE)
                                                                        .setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE)
                                                                        .setAnchorView(submit)
                                                                        .setBackgroundTint(getResources().getColor(R.color.black)).show();
                                                            });
                                                        }
                                                    }).addOnFailureListener(e -> {
                                                        Log.d("ERROR2", e.getMessage());
                                                        db.collection("Reviews").document(ReviewId).delete();
                                                        showDialog("Close");
                                                        Snackbar.make(layout, "Please try after sometime", Snackbar.LENGTH_SHORT)
                                                                .setTextColor(Color.WHITE)
                                                                .setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE)
                                                                .setAnchorView(submit)
                                                                .setBackgroundTint(getResources().getColor(R.color.black)).show();
                                                    });

                                                }
                                            }).addOnFailureListener(e -> {
                                                Log.d("ERROR3", e.getMessage());
                                                db.collection("Reviews").document(ReviewId).delete();
                                                showDialog("Close");
                                                Snackbar.make(layout, "Please try after sometime", Snackbar.LENGTH_SHORT)
                                                        .setTextColor(Color.WHITE)
                                                        .setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE)
                                                        .setAnchorView(submit)
                                                        .setBackgroundTint(getResources().getColor(R.color.black)).show();
                                            });


                                            // Logs the size as it is when each upload is started,
                                            // before that upload's callbacks have run.
                                            Log.d("Printing", ""+urls.size());


                                        }

                                    }
                                }).addOnFailureListener(e -> {
                                    Log.d("ERROR4", e.getMessage());
                                    showDialog("Close");
                                    Snackbar.make(layout, "Please try after sometime", Snackbar.LENGTH_SHORT)
                                            .setTextColor(Color.WHITE)
                                            .setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE)
                                            .setAnchorView(submit)
                                            .setBackgroundTint(getResources().getColor(R.color.black)).show();
                                });
                            }
                        }
                        else {
                            Snackbar.make(layout, "Please fill the rating", Snackbar.LENGTH_SHORT)
                                    .setTextColor(Color.WHITE)
                                    .setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE)
                                    .setAnchorView(submit)
                                    .setBackgroundTint(getResources().getColor(R.color.black)).show();
                        }



                    }
                });

            } else if (data.getData() != null) {
                // A single image comes through getData. This branch only disables submit and shows
                // the message; it neither adds the image to the preview nor replaces the submit
                // listener.
                submit.setEnabled(false);
                Snackbar.make(layout, "Please select more than one image", Snackbar.LENGTH_SHORT)
                        .setTextColor(Color.WHITE)
                        .setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE)
                        .setAnchorView(submit)
                        .setBackgroundTint(getResources().getColor(R.color.black)).show();

            }


        }

    }





    /**
     * Averages the ratings of all reviews whose T_Name matches tName and writes the average to the
     * matching Online documents as a string.
     */
    private void CalculateRating() {
        db.collection("Reviews").whereEqualTo("T_Name",tName).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                times = 0;
                reviewRating = 0;
                for(QueryDocumentSnapshot snapshot : queryDocumentSnapshots)
                {
                    times+=1;
                    ReviewModel model = snapshot.toObject(ReviewModel.class);
                    parse = Double.parseDouble(model.getRating());
                    reviewRating = reviewRating + parse;

                }
                // For example, ratings "5", "4" and "3" give 12 / 3 = 4.0 and are stored as "4.0".
                // Ratings "5" and "4" give "4.5". A result such as 13 / 3 is stored with full
                // double precision, as "4.333333333333333".
                TotalRating = reviewRating/times;
                RatingString = String.valueOf(TotalRating);

                db.collection("Online").whereEqualTo("Name",tName).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        // Every Online document with this name receives the same rating, and each
                        // successful update shows its own snackbar.
                        for (QueryDocumentSnapshot doc : queryDocumentSnapshots)
                        {
                            Docid = doc.getId();
                            db.collection("Online").document(Docid).update("Rating",RatingString).addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void unused) {
                                    Snackbar.make(layout, "Your review has been submitted", Snackbar.LENGTH_SHORT)
                                            .setTextColor(Color.WHITE)
                                            .setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE)
                                            .setBackgroundTint(getResources().getColor(R.color.black)).show();
                                }
                            });
                        }
                    }
                });

            }
        });


    }

    /**
     * Handles the first review of a trainer by writing the new star value directly as the rating.
     * Formatting it through a double, for example 4 becomes "4.0", keeps the same shape as "0.0",
     * so later reviews go through CalculateRating.
     */
    public void firstCalc()
    {
        db.collection("Online").whereEqualTo("Name",tName).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                for (QueryDocumentSnapshot d:queryDocumentSnapshots)
                {
                    // If several documents match, Docid ends up as the id of the last one, and
                    // only that document is updated.
                    Docid = d.getId();
                }
                double r = rating;
                String n = String.valueOf(r);
                db.collection("Online").document(Docid).update("Rating",n).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        Snackbar.make(layout, "Your review has been submitted", Snackbar.LENGTH_SHORT)
                                .setTextColor(Color.WHITE)
                                .setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE)
                                .setBackgroundTint(getResources().getColor(R.color.black)).show();
                    }
                });
            }
        });
    }

    @SuppressLint("Range")
    public String getFileName(Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                } finally {
                    // The cursor is closed in finally, so it is released even if reading the
                    // column throws.
                    cursor.close();
                }
            }
        }
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen is now in the foreground: app_start stops, the foreground trace starts, and
        // the background trace started in onStop stops.
        appStartTrace.stop();
        foregroundTrace.start();
        backgroundTrace.stop();
    }

    @Override
    protected void onStart() {

        // The receiver is registered here and unregistered in onStop, so each visible period has
        // exactly one registration to match its unregister call.
        IntentFilter filter  = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkChangeListener, filter);
        super.onStart();
        appStartTrace.start();
    }

    @Override
    protected void onStop() {
        unregisterReceiver(networkChangeListener);
        super.onStop();


        foregroundTrace.stop();
        // Leaving the foreground ends the foreground trace and starts the background trace, which
        // onResume stops again.
        backgroundTrace.start();
    }

    /**
     * Returns the current time in whole seconds as a decimal string. Two calls within the same
     * second return the same value.
     */
    public String genID() {
        long tsLong = System.currentTimeMillis()/1000;
        return tsLong+"";
    }

    /**
     * Every finish, including the navigations to MainActivity above, runs through this override
     * and applies the slide-left/slide-right pair.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }


    /**
     * Created on first use and reused afterwards, so repeated show and close calls act on one
     * dialog.
     */
    Dialog dialog;

    /**
     * Only the exact string "Close" dismisses the dialog, and any other value shows it. Because
     * the dialog cannot be cancelled, the user cannot dismiss it; only a "Close" call does.
     */
    void showDialog(String show) {
        if (dialog == null) {
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.progress_dialog);
        }
        if(show.equals("Close"))
        {
            dialog.dismiss();
        }
        else {
            dialog.show();
        }
    }
}
