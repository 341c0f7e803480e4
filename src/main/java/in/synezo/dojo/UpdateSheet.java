/*
 * Shows a bottom sheet that asks the user to update the app. "Update now" logs an event and opens
 * the app's Play Store listing, first with the market scheme and then with the web address if no
 * app handles that. "No thanks" logs its own event and dismisses the sheet.
 */
package in.synezo.dojo;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.skydoves.elasticviews.ElasticLayout;

public class UpdateSheet extends BottomSheetDialogFragment {
    ElasticLayout noThanks;
    Button updateNow;
    FirebaseAnalytics mFirebaseAnalytics;
    /**
     * This fixed package id is the one used in both store addresses.
     */
    String appPackageName = "in.synezo.dojo";
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_update_sheet, container, false);
        // Analytics is set up here so that both click handlers can log events.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        updateNow = view.findViewById(R.id.updateNow);
        noThanks = view.findViewById(R.id.noThanks);

        updateNow.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("update_app", "button");
            mFirebaseAnalytics.logEvent("update_app", bundle);
            try {
                // The market scheme is tried first because it opens a store app directly when one
                // is installed.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                // No store app installed, fall back to the web listing
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        });

        noThanks.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("update_app_later", "button");
            mFirebaseAnalytics.logEvent("update_app_later", bundle);
            // Dismissing only closes the sheet, and nothing is recorded beyond the analytics
            // event.
            dismiss();
        });
        return view;
    }
}
