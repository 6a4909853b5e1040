package com.bramerel.crop.myphoto.editor.image.effects.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bramerel.crop.myphoto.editor.image.effects.R;

/** Shows one saved creation: the file in the extra "avairy", or when that is empty the newest one. */
public class FullScreenImageActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_image);
        String path = getIntent().getStringExtra("avairy");
        // An empty extra means the newest creation. getSavedImages sorts newest first, so that is
        // index 0.
        if (path.isEmpty()) {
            path = MyPhotosActivity.getSavedImages(this).get(0).getPath();
        }
        ((ImageView) findViewById(R.id.iv_full_image)).setImageBitmap(BitmapFactory.decodeFile(path));
    }
}
