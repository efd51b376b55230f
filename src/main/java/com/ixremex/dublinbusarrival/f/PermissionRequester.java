/*
 * Asks the user for storage and internet permissions through the Dexter library, using the given
 * activity to host the system prompts.
 */
package com.ixremex.dublinbusarrival.f;

import android.support.v7.app.AppCompatActivity;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

public class PermissionRequester {

    public static void requestPermissions(final AppCompatActivity activity){
        Dexter.withActivity(activity)
                .withPermissions(
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.INTERNET)
                .withListener(new MultiplePermissionsListener() {
                    // The report is ignored, so the app carries on whether or not the permissions
                    // were granted.
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                    }

                    // Continuing the request lets the system permission dialog appear again
                    // instead of waiting on a rationale screen.
                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
    }

}
