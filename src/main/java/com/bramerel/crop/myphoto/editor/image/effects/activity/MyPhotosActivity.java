/*
 * Gathers the .png files in SaveImageTask's folder, sorts them newest first, and shows them as
 * Glide-loaded thumbnails; a tap opens FullScreenImageActivity with the file's path in the
 * "avairy" extra. getSavedImages is static so FullScreenImageActivity can reuse the same order and
 * take element 0 as the newest image. The list is read once in onCreate, so images saved while the
 * screen is open appear only when it is created again.
 */
package com.bramerel.crop.myphoto.editor.image.effects.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bramerel.crop.myphoto.editor.image.effects.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.SaveImageTask;

/** "My creations": the images saved in the creations folder, newest first; a tap shows one. */
public class MyPhotosActivity extends AppCompatActivity {

    /**
     * listFiles gives null when the folder is missing or is not a directory, and the result is
     * then an empty list. The suffix test is case-sensitive, so a file ending in ".PNG" is left
     * out.
     */
    public static List<File> getSavedImages(Context context) {
        File[] files = SaveImageTask.getFolder(context).listFiles();
        List<File> images = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".png")) images.add(file);
            }
        }
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // The arguments are swapped to get a descending order, so a file modified later
                // comes first. Equal times fall back to the name, also descending: a.png and b.png
                // with the same time come out as b.png, then a.png.
                int byTime = Long.compare(b.lastModified(), a.lastModified());
                return byTime != 0 ? byTime : b.getName().compareTo(a.getName());
            }
        });
        return images;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_photos);
        GridView grid = findViewById(R.id.gv_my_photos);
        grid.setEmptyView(findViewById(R.id.tv_no_photos));
        grid.setAdapter(new ArrayAdapter<File>(this, 0, getSavedImages(this)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = convertView != null ? (ImageView) convertView : new ImageView(getContext());
                image.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.getWidth() / 3));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(MyPhotosActivity.this).load(getItem(position)).into(image);
                return image;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyPhotosActivity.this, FullScreenImageActivity.class);
                intent.putExtra("avairy", ((File) parent.getItemAtPosition(position)).getPath());
                startActivity(intent);
            }
        });
    }
}
