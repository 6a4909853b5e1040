/*
 * Plays back a saved video whose path arrives in the launching intent and lets the user share it
 * or delete it. onCreate inflates the binding; initView reads the path, sizes the player view and
 * loads the video into a VideoPlayerController; initListener sends every button click to onClick.
 * Each share button disables all five share buttons before handing the video to another app, and
 * they come back on a failure branch or in onResume. Play and pause run through updatePlayPauseUI,
 * which onPause and onResume also call through the resumePlayback flag. Deletion asks for
 * confirmation first and closes the screen once the file is gone.
 */
package com.bramerel.crop.myphoto.editor.image.effects.myvideoprocess.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bramerel.crop.myphoto.editor.image.effects.R;

import java.io.File;

import unnamed.ActivityVideoShowBinding;
import androidx.appcompat.app.AlertDialog;
import unnamed.AnalyticsLogger;
import unnamed.AppGlobals;
import unnamed.BaseActivity;
import unnamed.VideoPlayerController;

public final class VideoShowActivity extends BaseActivity implements VideoPlayerController.PlaybackListener {

    /**
     * Created in initView and released in onDestroy, so initView must have run before the activity
     * is destroyed.
     */
    public VideoPlayerController playerController;

    public String selectedVideoPath;

    /**
     * Built from selectedVideoPath in initView; every share method and the delete dialog use this
     * file.
     */
    public File videoFile;

    public ActivityVideoShowBinding binding;

    /**
     * Serves as the log tag and as the screen name passed to AnalyticsLogger in onCreate.
     */
    public String tag = "VideoShowActivity";

    /** Whether onResume plays the video: at the start, and when onPause paused it. */
    private boolean resumePlayback = true;

    public final ActivityVideoShowBinding getBinding() {
        return binding;
    }

    public final File getVideoFile() {
        return videoFile;
    }

    public final String getSelectedVideoPath() {
        return selectedVideoPath;
    }

    public final void setBinding(ActivityVideoShowBinding binding) {
        this.binding = binding;
    }

    public final void setVideoFile(File videoFile) {
        this.videoFile = videoFile;
    }

    public final void setSelectedVideoPath(String selectedVideoPath) {
        this.selectedVideoPath = selectedVideoPath;
    }

    /**
     * Removes the media store row at uri; path is not used. Any exception from the resolver is
     * swallowed, so a failed removal is silent.
     */
    private void deleteFromMediaStore(String path, Uri uri) {
        try {
            getContentResolver().delete(uri, null, null);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void initView() {
        super.initView();
        Log.i(tag, "initView: ");
        // String.valueOf turns a missing extra into the text "null", so videoFile then points at a
        // file named "null" rather than being null.
        selectedVideoPath = String.valueOf(getIntent().getStringExtra("SelectedVideoPathKey"));
        videoFile = new File(selectedVideoPath);
        Log.i(tag, "initView: selectedVideoPath: " + selectedVideoPath);
        Log.i(tag, "initView: mVideoFile: " + videoFile);
        // A cropped video keeps its own size (wrap content); any other video fills the parent
        // layout.
        if (getIntent().getBooleanExtra("isCropVideo", false)) {
            binding.playerView.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));

        } else {
            binding.playerView.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));

        }
        // The player must be attached to playerView before loadVideo, and binding must already be
        // set by onCreate.
        playerController = new VideoPlayerController(this);
        binding.playerView.setPlayer(playerController.getPlayer());
        playerController.loadVideo(this, selectedVideoPath);

        // Slides the bottom button bar in when the screen opens.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
        binding.bottomLayout.startAnimation(animation);
    }


    @Override
    public void initListener() {
        super.initListener();
        Log.i(tag, "initViewListener: ");
        // All eight buttons share this activity as their listener; onClick tells them apart.
        binding.ivBack.setOnClickListener(this);
        binding.ivPlayPause.setOnClickListener(this);
        binding.ivFacebookShare.setOnClickListener(this);
        binding.ivInstagramShare.setOnClickListener(this);
        binding.ivEmailShare.setOnClickListener(this);
        binding.ivWhatsappShare.setOnClickListener(this);
        binding.ivMoreShare.setOnClickListener(this);
        binding.ivDelete.setOnClickListener(this);
    }

    public final boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException for a package that isn't installed, and
            // that is the only path that returns false.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public final void scanFileToMediaStore(String filePath) {
        try {
            // Once scanned, the resulting media store entry is removed
            MediaScannerConnection.scanFile(this, new String[]{filePath}, null,
                    (path, uri) -> deleteFromMediaStore(path, uri));
        } catch (Exception e) {
            Log.e(tag, "deleteFileFromMediaStore: error: " + e);
        }
    }

    /**
     * Asks for confirmation before removing the video from the media store and from disk. Both
     * buttons clear AppGlobals.isBusy before the dialog closes.
     */
    public final void showDeleteDialog(File fVideoFile) {
        // The flag is cleared as soon as the dialog is built, before the user picks either button.
        AppGlobals.isBusy = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialog);

        builder.setMessage(
                "Are you sure want to delete video ?"
        );
        builder.setPositiveButton(
                getResources().getString(R.string.yes),
                (dialog, which) -> {
                    AppGlobals.isBusy = false;
                    Log.e(tag, "onClick: Delete");
                    // The store row is scanned for removal before the file is deleted; the screen
                    // closes only if File.delete returns true, and the dialog is cancelled in
                    // every case.
                    scanFileToMediaStore(fVideoFile.getAbsolutePath());
                    if (fVideoFile.exists()) {
                        Log.e(tag, "Video Exists:" + fVideoFile);
                        if (fVideoFile.delete()) {
                            onBackPressed();
                        }
                    }
                    dialog.cancel();
                });
        builder.setNegativeButton(
                getResources().getString(R.string.no),
                (dialog, which) -> {
                    AppGlobals.isBusy = false;
                    dialog.cancel();
                });
        builder.show();
    }

    @Override
    public void onClick(View v) {
        // Views are matched by equals; a view that matches none of the branches is ignored.
        if (v.equals(binding.ivBack)) {
            onBackPressed();
        } else if (v.equals(binding.ivPlayPause)) {
            updatePlayPauseUI();
        } else if (v.equals(binding.ivDelete)) {
            // On API 30 and above onResume hides this button, so the delete path is reachable only
            // on older versions.
            showDeleteDialog(videoFile);
        } else if (v.equals(binding.ivFacebookShare)) {
            // Share buttons are disabled before launching so a second tap can't start another
            // share. They return in onResume or right away when a share branch falls back.
            disableActionButtons();
            shareToFacebook();
        } else if (v.equals(binding.ivInstagramShare)) {
            disableActionButtons();
            shareToInstagram();
        } else if (v.equals(binding.ivEmailShare)) {
            disableActionButtons();
            sendByEmail();
        } else if (v.equals(binding.ivWhatsappShare)) {
            disableActionButtons();
            shareToWhatsApp();
        } else if (v.equals(binding.ivMoreShare)) {
            disableActionButtons();
            shareToGeneric();
        }
    }

    /**
     * Uses ACTION_SENDTO with a mailto: URI inside a chooser. If no activity can handle it, the
     * buttons are re-enabled and a toast is shown.
     */
    public final void sendByEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        emailIntent.putExtra(
                Intent.EXTRA_TEXT,
                "Try this awesome " + getApplicationContext().getResources().getString(R.string.app_name) + "\n\n " + "https://play.google.com/store/apps/details?id=" + getPackageName()
        );
        emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(videoFile));
        try {
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            enableActionButtons();
            Toast.makeText(
                    this,
                    "There are no email clients installed.",
                    Toast.LENGTH_SHORT
            ).show();
        }
    }

    /**
     * If the target package is installed, it builds a targeted ACTION_SEND with a FileProvider URI
     * and a read grant. Otherwise it opens the store listing, first with the market: scheme and
     * then with the web URL if no app handles market: links.
     */
    public final void shareToFacebook() {
        Intent intent;
        if (isAppInstalled("com.facebook.katana")) {
            Uri fileUri = FileProvider.getUriForFile(
                    this,
                    "com.bramerel.crop.myphoto.editor.image.effects.provider",
                    videoFile
            );
            intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("video/*");
            intent.setPackage("com.facebook.katana");
            intent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Try this awesome " + getApplicationContext().getResources().getString(R.string.app_name) + "\n\n " + "https://play.google.com/store/apps/details?id=" + getPackageName()
            );
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            enableActionButtons();
            try {
                startActivity(
                        new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.facebook.katana")
                        )
                );
                // Returning here keeps the store intent from being followed by a second
                // startActivity below.
                return;
            } catch (ActivityNotFoundException e) {
                // No store app; fall back to the web page
                intent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.facebook.katana")
                );
            }
        }
        // Starts either the share intent or the web-store fallback, whichever the branches above
        // left in intent.
        startActivity(intent);
    }

    /**
     * Same pattern as shareToFacebook: a direct ACTION_SEND to the installed package, or a
     * store-page view when the package is absent. This intent adds no read-permission flag.
     */
    public final void shareToWhatsApp() {

            if (isAppInstalled("com.whatsapp")) {
                Uri fileUri = FileProvider.getUriForFile(
                        this,
                        "com.bramerel.crop.myphoto.editor.image.effects.provider",
                        videoFile
                );
                Log.e("TAG", "iv_whatsup_share");
                Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                whatsappIntent.setType("video/*");
                whatsappIntent.setPackage("com.whatsapp");
                whatsappIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Try this awesome " + getApplicationContext().getResources().getString(R.string.app_name) + " \n\n https://play.google.com/store/apps/details?id=" + getPackageName()
                );
                whatsappIntent.putExtra(
                        Intent.EXTRA_STREAM,
                        fileUri
                );
                // The share buttons stay disabled until onResume re-enables them after the other
                // app returns.
                startActivity(whatsappIntent);
            } else {
                enableActionButtons();
                try {
                    startActivity(
                            new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(
                                            "https://play.google.com/store/apps/details?id=" + "com.whatsapp"
                                    )
                            )
                    );
                } catch (ActivityNotFoundException e) {
                    startActivity(
                            new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(
                                            "https://play.google.com/store/apps/details?id=" + "com.whatsapp"
                                    )
                            )
                    );
                }
            }

    }

    /**
     * Same pattern again. The content URI is built before the installation check, so getUriForFile
     * runs even when the store branch is taken.
     */
    public final void shareToInstagram() {

            boolean isInstalled =
                isAppInstalled("com.instagram.android");
            Uri fileUri = FileProvider.getUriForFile(
                    this,
                    "com.bramerel.crop.myphoto.editor.image.effects.provider",
                    videoFile
            );
            if (isInstalled) {

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("video/*");
                share.setPackage("com.instagram.android");
                share.putExtra(
                    Intent.EXTRA_TEXT,
                    "Try this awesome " + getApplicationContext().getResources().getString(R.string.app_name) + "\n\n https://play.google.com/store/apps/details?id=" + getPackageName()
                );
                share.putExtra(Intent.EXTRA_STREAM, fileUri);
                try {
                    // If the targeted package has no matching activity, the exception is only
                    // printed and the buttons stay disabled until the next onResume.
                    startActivity(share);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                enableActionButtons();
                try {
                    startActivity(
                            new Intent(
                                    Intent.ACTION_VIEW, Uri.parse(
                                    "https://play.google.com/store/apps/details?id=" + "com.instagram.android"
                            )
                            )
                    );
                } catch (ActivityNotFoundException e) {
                    startActivity(
                            new Intent(
                                    Intent.ACTION_VIEW, Uri.parse(
                                    "https://play.google.com/store/apps/details?id=" + "com.instagram.android"
                            )
                            )
                    );
                }

            }

    }


    public final void shareToGeneric() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, getApplicationContext().getResources().getString(R.string.app_name));
        intent.setType("video/*");
        intent.putExtra(
                Intent.EXTRA_TEXT,
                "Try this awesome " + getApplicationContext().getResources().getString(R.string.app_name) + "\n\n " + "https://play.google.com/store/apps/details?id=" + getPackageName()
        );
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(videoFile));
        startActivity(Intent.createChooser(intent, "Share Video"));
    }

    /**
     * Touches only the five share buttons; back, play/pause and delete stay as they are.
     */
    public final void disableActionButtons() {
        binding.ivMoreShare.setEnabled(false);
        binding.ivWhatsappShare.setEnabled(false);
        binding.ivEmailShare.setEnabled(false);
        binding.ivInstagramShare.setEnabled(false);
        binding.ivFacebookShare.setEnabled(false);
    }

    public final void enableActionButtons() {
        binding.ivMoreShare.setEnabled(true);
        binding.ivWhatsappShare.setEnabled(true);
        binding.ivEmailShare.setEnabled(true);
        binding.ivInstagramShare.setEnabled(true);
        binding.ivFacebookShare.setEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityVideoShowBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        Log.i(tag, "onCreate: ");
        // Logs the screen by its tag each time the activity is created.
        AnalyticsLogger.Companion.logFirebase(this, tag);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the player, so the controller can't be used after this call.
        playerController.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(tag, "onPause: ");
        // Pausing the activity pauses a playing video through the same toggle as the play/pause
        // button, which also updates the icon and the delete button state.
        resumePlayback = playerController.isPlaying();
        // Example: while playing, resumePlayback becomes true and playback pauses. When already
        // paused, it becomes false and nothing changes, so onResume won't start playback the user
        // had stopped.
        if (resumePlayback) updatePlayPauseUI();
    }

    /**
     * Playing leads to the play icon, with delete at full opacity and enabled. Paused leads to the
     * pause icon, with delete dimmed to 0.5 and disabled.
     */
    public final void updatePlayPauseUI() {
        Log.e("CheckTheCall", "setPlayPauseUI: IN ");
        // Each call flips playback, whatever the current state. onPause calls it only for a playing
        // video and onResume only to play again what onPause paused.
        playerController.isPlaying();
        // Toggles playback; the delete button is only usable while paused
        if (playerController.isPlaying()) {
            playerController.setPlaying(!playerController.isPlaying());
            binding.ivPlayPause.setImageResource(R.drawable.ic_play_video);
            binding.ivDelete.setAlpha(1f);
            binding.ivDelete.setEnabled(true);
        } else {
            playerController.setPlaying(!playerController.isPlaying());
            binding.ivPlayPause.setImageResource(R.drawable.ic_pouse_video);
            binding.ivDelete.setAlpha(0.5f);
            binding.ivDelete.setEnabled(false);
        }
    }

    @Override
    public void onProgressChanged(long playbackPos, long duration) {
        // Passes duration rather than playbackPos. It goes through its decimal string to int, so a
        // value outside int range would throw NumberFormatException.
        playerController.updateProgress(Integer.parseInt(String.valueOf(duration)));
    }

    /**
     * No state handling is needed; the icons change only through updatePlayPauseUI.
     */
    @Override
    public void onPlaybackStateChanged(long playbackPos, long duration, long state) {}

    @Override
    public void onResume() {
        super.onResume();
        Log.e(tag, "onResume: ");
        // Build.VERSION_CODES.R is API 30. From there on the delete button is removed from the
        // layout; below it, it stays visible.
        binding.ivDelete.setVisibility(
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? View.GONE : View.VISIBLE);
        // Re-enables the share buttons that a share tap disabled, once the other app hands control
        // back.
        enableActionButtons();
        // resumePlayback starts as true, so the first onResume toggles the freshly loaded,
        // non-playing video into playback. Afterwards this only replays what onPause paused.
        if (resumePlayback) updatePlayPauseUI();
    }
}
