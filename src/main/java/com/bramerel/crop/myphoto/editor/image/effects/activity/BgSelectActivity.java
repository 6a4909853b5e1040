/*
 * Lists the files in the assets folder "backgrounds" and shows each one decoded in a grid cell. A
 * tap decodes the tapped file again into the shared Share.BG_BITMAP and closes the screen. load()
 * is the single decoding path for both the cells and the pick, and the adapter holds only the file
 * names.
 */
package com.bramerel.crop.myphoto.editor.image.effects.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bramerel.crop.myphoto.editor.image.effects.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import unnamed.Share;

/** The backgrounds shipped in assets/backgrounds; the tapped one becomes Share.BG_BITMAP. */
public class BgSelectActivity extends AppCompatActivity {

    /**
     * Returns null when the asset cannot be opened. BitmapFactory also gives null for data it
     * cannot decode, so callers may get null either way.
     */
    private Bitmap load(String name) {
        try (InputStream in = getAssets().open("backgrounds/" + name)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bg_select);
        String[] names;
        try {
            names = getAssets().list("backgrounds");
        } catch (IOException e) {
            // A missing or unreadable folder leaves the grid empty instead of stopping the screen.
            names = new String[0];
        }
        GridView grid = findViewById(R.id.gv_backgrounds);
        grid.setAdapter(new ArrayAdapter<String>(this, 0, Arrays.asList(names)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = convertView != null ? (ImageView) convertView : new ImageView(getContext());
                // Each cell is a third of the grid's width tall, for example 300 px in a 900 px
                // wide grid.
                image.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.getWidth() / 3));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setImageBitmap(load(getItem(position)));
                return image;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Share.BG_BITMAP = load((String) parent.getItemAtPosition(position));
                finish();
            }
        });
    }
}
