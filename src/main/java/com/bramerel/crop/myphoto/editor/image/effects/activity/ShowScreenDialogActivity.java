/*
 * Looks up a help string by name at run time and shows it with a close button.
 */
package com.bramerel.crop.myphoto.editor.image.effects.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bramerel.crop.myphoto.editor.image.effects.R;

/** The help screen for the step named by the extra "s" (string help_<s>); its button closes it. */
public class ShowScreenDialogActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_screen_dialog);
        // The resource is found by its name, not by a compiled id: the extra "crop" selects
        // R.string.help_crop, so each step named in an extra needs a matching help_ string.
        int help = getResources().getIdentifier("help_" + getIntent().getStringExtra("s"), "string", getPackageName());
        ((TextView) findViewById(R.id.tv_help)).setText(help);
        findViewById(R.id.btn_help_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
