/*
 * Has no layout of its own. onCreate opens the system content picker at once, and onActivityResult
 * routes the returned URI and then closes. The pick kind is read once into selection and drives
 * both the MIME filter and the routing, but Share.isPickingBackground overrides it.
 */
package com.bramerel.crop.myphoto.editor.image.effects.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bramerel.crop.myphoto.editor.image.effects.videoResize.activity.VideoActivity;

import java.io.IOException;
import java.io.InputStream;

import unnamed.AppGlobals;
import unnamed.FileUtils;
import unnamed.GallerySelection;
import unnamed.Share;

/**
 * Hands on to the system picker for the kind in "GallerySelectionKey" and routes the pick: a
 * background (Share.isPickingBackground) becomes Share.BG_BITMAP, an image goes to the crop
 * screen, a video to the video screen.
 */
public class PhotoPickupActivity extends AppCompatActivity {
    private GallerySelection selection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selection = (GallerySelection) getIntent().getSerializableExtra("GallerySelectionKey");
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any kind other than Video, including a missing extra, asks for images.
        intent.setType(selection == GallerySelection.Video ? "video/*" : "image/*");
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            // This is checked before the kind, so a background pick never reaches the crop or
            // video screens. If opening fails, BG_BITMAP keeps its old value; data that cannot be
            // decoded sets it to null.
            if (Share.isPickingBackground) {
                try (InputStream in = getContentResolver().openInputStream(uri)) {
                    Share.BG_BITMAP = BitmapFactory.decodeStream(in);
                } catch (IOException ignored) {
                }
            } else if (selection == GallerySelection.Image) {
                AppGlobals.selectedImageUri = uri;
                startActivity(new Intent(this, CropImageActivity.class));
            } else {
                Intent intent = new Intent(this, VideoActivity.class);
                intent.putExtra("SelectedVideoPathKey", FileUtils.getPath(this, uri));
                startActivity(intent);
            }
        }
        // Also runs for cancelled picks, so this screen without a view does not stay on the back
        // stack.
        finish();
    }
}
