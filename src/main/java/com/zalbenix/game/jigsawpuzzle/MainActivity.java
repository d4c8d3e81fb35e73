/*
 * Opens the puzzle screen for the first file listed in assets/wallpaper/, then closes itself. If
 * listing the assets throws an IOException, a toast shows its message instead.
 */
package com.zalbenix.game.jigsawpuzzle;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

/**
 * The launcher: opens a puzzle of the first picture bundled in assets/wallpaper/.
 */
public class MainActivity extends AppCompatActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent intent = new Intent(this, PuzzleActivity1.class);
            intent.putExtra("assetName", this.getAssets().list("wallpaper")[0]);
            this.startActivity(intent);
        } catch (IOException e) {
            Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
        // Finishing on both paths keeps the launcher off the back stack once the puzzle opens.
        this.finish();
    }
}
