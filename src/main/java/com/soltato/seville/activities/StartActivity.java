package com.soltato.seville.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.soltato.seville.MainActivity;
import com.soltato.seville.helpers.AppPaths;
import com.soltato.seville.helpers.Preferences;

/**
 * Entry screen with no layout: it prepares stored settings and forwards to the region picker or
 * the map.
 */
public class StartActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only when the database folder is not stored yet
        if (Preferences.getString2("db_folder", null) == null || Preferences.getString2("db_folder", null).isEmpty()) {
            // Set database folder path
            String dbPath = getDatabasePath("empty.db").getAbsolutePath();
            // Removes the file name so only the folder path, with its trailing separator, is
            // stored.
            dbPath = dbPath.replace("empty.db", "");
            Preferences.setString("db_folder", dbPath);
        }
        // Without the pro version only the city with the specified ID is active
        if (!AppPaths.isPro) {
            // Overwritten on every start, so the non-pro build always has an active id and skips
            // region selection.
            Preferences.setString("active_app_id", String.valueOf(AppPaths.mapVersion));
        }

        openNextScreen();
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
        // Continues only when request code 4654 comes back with the first permission granted.
        if (code == 4654 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openNextScreen();
        }
    }

    private void openNextScreen() {
        // If user has no selected region before start ChangeRegionActivity WITHOUT back action
        // Otherwise open MainActivity
        Intent i;
        if (Preferences.getString2("active_app_id", "").isEmpty()) {
            i = new Intent(this, ChangeRegionActivity.class);
        } else {
            i = new Intent(this, MainActivity.class);
        }
        startActivity(i);
        // Clears this activity and any below it, so Back does not return here.
        finishAffinity();
    }
}
