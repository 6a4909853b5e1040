/*
 * Decodes the picked content URI into one full-size Bitmap and shows it under a CropWindowView
 * whose source size is that bitmap's size. Done cuts the framed rectangle out of the same bitmap.
 * The two sizes must match, because getCropRect() answers in source pixels that go straight into
 * createBitmap.
 */
package com.bramerel.crop.myphoto.editor.image.effects.activity;

import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bramerel.crop.myphoto.editor.image.effects.R;
import com.bramerel.crop.myphoto.editor.image.effects.myvideoprocess.cropview.window.CropWindowView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.AppGlobals;

/**
 * Shows the image a menu handed over (AppGlobals.selectedImageUri) under a crop frame. Done writes
 * the framed part as crop.png in the app's "imageDir", where ImageEditorActivity1 reads it.
 */
public class CropImageActivity extends AppCompatActivity implements View.OnClickListener {
    private Bitmap bitmap;
    private CropWindowView cropWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        try (InputStream in = getContentResolver().openInputStream(AppGlobals.selectedImageUri)) {
            bitmap = BitmapFactory.decodeStream(in);
            // decodeStream returns null instead of throwing for data that is not an image. Turning
            // that into an IOException lets it share the toast-and-close path, and the return
            // keeps the views below from being set up.
            if (bitmap == null) throw new IOException("not an image");
        } catch (IOException e) {
            Toast.makeText(this, "Could not open the image", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.iv_crop_image)).setImageBitmap(bitmap);
        cropWindow = findViewById(R.id.crop_window);
        cropWindow.setSourceSize(bitmap.getWidth(), bitmap.getHeight());
        findViewById(R.id.iv_crop_back).setOnClickListener(this);
        findViewById(R.id.iv_crop_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only back and Done get this listener, so any other view reaching the code below is Done.
        if (v.getId() == R.id.iv_crop_back) {
            finish();
            return;
        }
        Rect rect = cropWindow.getCropRect();
        Bitmap crop = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
        // Each save overwrites the same crop.png; getDir creates the private folder when it is
        // missing.
        File file = new File(new ContextWrapper(getApplicationContext()).getDir("imageDir", MODE_PRIVATE), "crop.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            crop.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Toast.makeText(this, "Could not save the crop", Toast.LENGTH_SHORT).show();
            // After a failed write the screen stays open, so the user can try again.
            return;
        }
        // This screen is not finished, so going back from the editor returns to the crop frame.
        startActivity(new Intent(this, ImageEditorActivity1.class));
    }
}
