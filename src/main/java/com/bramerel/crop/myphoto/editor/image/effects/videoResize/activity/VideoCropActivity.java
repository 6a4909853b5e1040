/*
 * Lets the user trim a video by time and crop its frame, then hands the job to a background FFmpeg
 * worker. initData checks the incoming path and sets up the player, whose duration callback sizes
 * the slice seek bar and whose progress callback stops playback at the right thumb. The done
 * button asks for confirmation, then cropVideo picks the output file, builds an ffmpeg command and
 * enqueues it through WorkManager. The worker answers through FFmpegWork's shared listener holder,
 * which this screen joins in onResume and leaves in onPause. Success scans the file and opens the
 * share screen, possibly after an interstitial, while failure deletes the output.
 */
package com.bramerel.crop.myphoto.editor.image.effects.videoResize.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BaseInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;
import com.bramerel.crop.myphoto.editor.image.effects.R;
import com.bramerel.crop.myphoto.editor.image.effects.videoResize.utils.FFmpegWork;
import com.bramerel.crop.myphoto.editor.image.effects.videoResize.widget.VideoSliceSeekBarH;

import java.io.File;
import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;

import unnamed.AdHelper;
import androidx.work.Data;
import unnamed.InterstitialAdLoader;
import unnamed.VideoCropBinding;
import unnamed.FileUtils;
import unnamed.BaseActivity;
import androidx.work.OneTimeWorkRequest;
import com.bramerel.crop.myphoto.editor.image.effects.myvideoprocess.activity.VideoShowActivity;
import unnamed.VideoPlayer;
import androidx.work.WorkManager;
import unnamed.TimeFormatUtils;

public class VideoCropActivity extends BaseActivity implements FFmpegWork.FFmpegProgressListener {
    private final String TAG = VideoCropActivity.class.getSimpleName();
    private VideoCropBinding binding;
    private VideoPlayer player;
    /**
     * Shared buffer and formatter reused by every TimeFormatUtils.formatTime call, so the seek bar
     * labels and the ffmpeg time strings are all built through the same pair.
     */
    public StringBuilder timeBuilder;
    public Formatter formatter;
    /**
     * Set in onCreate and used as the context for toasts, dialogs, ads and the media scan.
     */
    private VideoCropActivity activity;
    private String videoPath;
    /**
     * Output target chosen in cropVideo; openSharePage, onSuccess, onFailure and onStop all read
     * it, and it stays null until the first crop starts.
     */
    private File croppedFile;
    /**
     * Starts true, but onStop only deletes when croppedFile is non-null, so leaving before any
     * crop deletes nothing.
     */
    private boolean shouldDeleteFile = true;
    /**
     * True while the crop options panel is shown; it blocks play/pause and the done button, and
     * back closes the panel instead of asking to leave.
     */
    private boolean panelVisible = false;
    private ProgressDialog progressDialog;
    private InterstitialAd interstitialAd;

    @Override
    public void initData() {
        super.initData();
        timeBuilder = new StringBuilder();
        formatter = new Formatter(timeBuilder, Locale.getDefault());
        // Without the extra, nothing is initialised and player stays null, which the null checks
        // in onPause, onResume and onDestroy allow for.
        if (getIntent().getStringExtra("SelectedVideoPathKey") != null) {
            String path = getIntent().getStringExtra("SelectedVideoPathKey");
            File file = new File(path);
            videoPath = file.getAbsolutePath();
            // Playback and cropping need API 17 or later; older devices get a toast and the screen
            // closes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                initPlayer();
            } else {
                Toast.makeText(activity, "Your devise can't support this function", Toast.LENGTH_SHORT).show();
                finish();
            }
        }

    }

    @Override
    public void initAds() {
        super.initAds();
        if (AdHelper.isAdEnabled(activity)) {
            // The ad is only requested when ads are enabled, so interstitialAd can stay null;
            // onSuccess checks isAdEnabled first so it never reads it in that case.
            interstitialAd = InterstitialAdLoader.getInstance().loadInterstitialAd(activity, new InterstitialAdLoader.AdCallback() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdClosed() {
                    // Closing the ad shown after a save clears the flag and continues to the share
                    // screen, the same step onSuccess takes when no ad is shown.
                    AdHelper.showAdAfterSave = false;
                    openSharePage();
                }

                @Override
                public void onAdFailedToLoad() {

                }
            });

        }
    }

    @Override
    public void initListeners() {
        super.initListeners();
        binding.backButton.setOnClickListener(this);
        binding.cropSizeButton.setOnClickListener(this);
        binding.playPauseButton.setOnClickListener(this);
        binding.cropDoneButton.setOnClickListener(this);
        binding.panelOverlay.setOnClickListener(this);
        binding.cropOptionsPanel.cropCustomButton.setOnClickListener(this);
        binding.cropOptionsPanel.cropSquareButton.setOnClickListener(this);
        binding.cropOptionsPanel.cropPortraitButton.setOnClickListener(this);
        binding.cropOptionsPanel.cropLandscapeButton.setOnClickListener(this);
        binding.cropOptionsPanel.crop4by3Button.setOnClickListener(this);
        binding.cropOptionsPanel.crop16by9Button.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // An open panel is closed first, so back never shows the leave dialog over it.
        if (panelVisible) {
            togglePanel();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Are you sure you want leave this page?");
            builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Both answers clear shouldShowInterstitial before dismissing.
                    AdHelper.shouldShowInterstitial = false;
                    dialogInterface.dismiss();
                    finish();
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AdHelper.shouldShowInterstitial = false;
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    @Override
    public void onClick(View view) {
        // Cases that break fall through to togglePanel below; cases that return leave the panel as
        // it is. The crop size button only breaks, so it just opens or closes the panel.
        switch (view.getId()) {
            case R.id.iv_back_video_crop_screen:
                onBackPressed();
                return;
            case R.id.ivCropSize:
                break;
            case R.id.ivCropDone:
                // Ignored while the panel is open, so a crop never starts with the options
                // showing.
                if (panelVisible) return;
                AdHelper.shouldShowInterstitial = false;
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(VideoCropActivity.this);
                builder.setTitle("Attention!");
                builder.setMessage("Do you want to crop this video?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AdHelper.shouldShowInterstitial = false;
                        cropVideo();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AdHelper.shouldShowInterstitial = false;
                        dialog.dismiss();
                    }
                });
                // The dialog is only shown while the activity is not finishing.
                if (!activity.isFinishing()) {
                    builder.show();
                }
                return;
            case R.id.ivPlayPauseCrop:
                if (panelVisible) return;
                togglePlayPause();
                return;
            case R.id.tvCrop16by9:
                binding.cropVideoView.setFixedAspectRatio(true);
                binding.cropVideoView.setAspectRatio(16, 9);
                break;
            case R.id.tvCrop4by3:
                binding.cropVideoView.setFixedAspectRatio(true);
                binding.cropVideoView.setAspectRatio(4, 3);
                break;
            case R.id.tvCropCustom:
                binding.cropVideoView.setFixedAspectRatio(false);
                break;
            case R.id.tvCropLandscape:
                // 16:8 and 8:16 are 2:1 and 1:2; 10:10 below is a 1:1 square.
                binding.cropVideoView.setFixedAspectRatio(true);
                binding.cropVideoView.setAspectRatio(16, 8);
                break;
            case R.id.tvCropPortrait:
                binding.cropVideoView.setFixedAspectRatio(true);
                binding.cropVideoView.setAspectRatio(8, 16);
                break;
            case R.id.tvCropSquare:
                binding.cropVideoView.setFixedAspectRatio(true);
                binding.cropVideoView.setAspectRatio(10, 10);
                break;
            default:
                return;
        }
        togglePanel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        binding = VideoCropBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

    }

    private void loadVideoInfo() {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(new File(videoPath).getAbsolutePath());
            // If width or height metadata is missing, parseInt throws, the catch swallows it, and
            // the crop view never gets a video size.
            int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            // Rotation defaults to 0 when the file has no rotation tag.
            int rotation = 0;
            String rotationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if (rotationStr != null) {
                rotation = Integer.parseInt(rotationStr);
            }
            binding.cropVideoView.setVideoSize(width, height, rotation);
            retriever.release();
        } catch (Exception ignored) {
        }
    }

    private void togglePanel() {
        BaseInterpolator interpolator;
        // The XOR flips the flag and the if tests the new value: false becomes true and shows the
        // panel with a decelerating slide-in; true becomes false and hides it with an accelerating
        // slide-out.
        if (panelVisible ^= true) {
            interpolator = new DecelerateInterpolator();
            binding.panelOverlay.setVisibility(View.VISIBLE);
        } else {
            interpolator = new AccelerateInterpolator();
            binding.panelOverlay.setVisibility(View.GONE);
        }

        // Playback is paused whenever the panel opens or closes.
        if (player.isPlaying()) {
            togglePlayPause();
        }

        // Slide the crop options panel in or out from below
        binding.cropOptionsPanel.getRoot().animate()
                .translationY(panelVisible ? 0 : Resources.getSystem().getDisplayMetrics().density * 400)
                .alpha(panelVisible ? 1 : 0)
                .setInterpolator(interpolator).start();
    }

    private void initPlayer() {
        // A missing file returns RESULT_CANCELED to the caller and closes the screen before any
        // player exists.
        if (!new File(videoPath).exists()) {
            Toast.makeText(this, "File doesn't exists", Toast.LENGTH_SHORT).show();
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        player = new VideoPlayer(this);
        binding.cropVideoView.setPlayer(player.getPlayer());
        player.loadVideo(this, videoPath);
        player.setPlayerListener(new VideoPlayer.PlayerListener() {
            @Override
            public void onDurationReady(long duration, long position) {
                // The listener is attached only once the duration is known, so the thumb values it
                // receives are within the range set below.
                binding.videoSliceSeekBar.setSeekBarChangeListener(new VideoSliceSeekBarH.SeekBarChangeListener() {
                    @Override
                    public void onValuesChanged(long leftThumbValue, long rightThumbValue) {
                        // Only when the selected thumb is 1 does dragging seek the player to the
                        // left value; both time labels update on every change.
                        if (binding.videoSliceSeekBar.getSelectedThumb() == 1) {
                            player.seekTo(leftThumbValue);
                        }
                        binding.endTimeText.setText(TimeFormatUtils.formatTime(timeBuilder, formatter, rightThumbValue));
                        binding.startTimeText.setText(TimeFormatUtils.formatTime(timeBuilder, formatter, leftThumbValue));
                    }
                });
                // Range 0..duration with both thumbs at the ends selects the whole video, and a
                // minimum gap of 0 lets the thumbs meet.
                binding.videoSliceSeekBar.setMaxValue(duration);
                binding.videoSliceSeekBar.setLeftProgress(0);
                binding.videoSliceSeekBar.setRightProgress(duration);
                binding.videoSliceSeekBar.setProgressMinDiff(0);
            }

            @Override
            public void onProgress(long position, long bufferedPosition, long duration) {
                binding.videoSliceSeekBar.setPlayingProgress(position);
                // The condition reduces to playing and at or past the right thumb, e.g. right at
                // 12000 and position 12040 pauses playback, so preview never runs beyond the
                // selection.
                if ((!player.isPlaying() || position >= binding.videoSliceSeekBar.getRightProgress()) && player.isPlaying()) {
                    togglePlayPause();
                }
                // The slice is locked while the panel is open.
                binding.videoSliceSeekBar.setSliceBlocked(panelVisible);
                binding.videoSliceSeekBar.updatePlayingThumb();
            }
        });
        loadVideoInfo();
    }

    private void openSharePage() {
        // Runs only after a successful crop, so croppedFile is set.
        System.gc();
        Runtime.getRuntime().freeMemory();
        Runtime.getRuntime().gc();
        Intent intent = new Intent(activity, VideoShowActivity.class);
        intent.putExtra("SelectedVideoPathKey", croppedFile.getAbsoluteFile().toString());
        // The path and isCropVideo flag go to VideoShowActivity, and this screen returns RESULT_OK
        // and closes.
        intent.putExtra("isCropVideo", true);
        startActivity(intent);
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    private void togglePlayPause() {
        if (player.isPlaying()) {
            player.setPlaying(!player.isPlaying());
            binding.videoSliceSeekBar.setSliceBlocked(false);
            binding.videoSliceSeekBar.updatePlayingThumb();
            binding.playPauseButton.setImageResource(R.drawable.ic_play_video);
        } else {
            // Starting always seeks to the left thumb first, so each play restarts at the trim
            // start rather than where it paused.
            player.seekTo(binding.videoSliceSeekBar.getLeftProgress());
            player.setPlaying(!player.isPlaying());
            binding.videoSliceSeekBar.setPlayingProgress(binding.videoSliceSeekBar.getLeftProgress());
            binding.playPauseButton.setImageResource(R.drawable.ic_pouse_video);
        }
    }

    public void showProgressDialog() {
        AdHelper.shouldShowInterstitial = false;
        progressDialog = new ProgressDialog(VideoCropActivity.this);
        progressDialog.setMessage("Please wait...");
        // Not cancelable, so the dialog stays until onSuccess or onFailure dismisses it, or the
        // folder check in cropVideo fails.
        progressDialog.setCancelable(false);

        if (activity != null && !activity.isFinishing()) {
            if (progressDialog != null && !progressDialog.isShowing())
                progressDialog.show();
        }
    }

    private void cropVideo() {
        showProgressDialog();
        Rect inputCropRect = binding.cropVideoView.getCropRect();
        long start = binding.videoSliceSeekBar.getLeftProgress();
        // ffmpeg gets a start and a length, not an end: left 5000 and right 12000 give start 5000
        // and duration 7000 in the seek bar's units, both formatted with ".0" appended.
        long duration = binding.videoSliceSeekBar.getRightProgress() - binding.videoSliceSeekBar.getLeftProgress();
        String startCrop = TimeFormatUtils.formatTime(timeBuilder, formatter, start) + ".0";
        String endCrop = TimeFormatUtils.formatTime(timeBuilder, formatter, duration) + ".0";
        // From Android Q the output is inserted into MediaStore under Movies/<app name>/Video/Crop
        // and resolved to a file path; earlier versions write the same relative folders under
        // external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver contentResolver = activity.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "VideoCrop" + Calendar.getInstance().getTimeInMillis() + ".mp4");
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/*");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + File.separator + activity.getResources().getString(R.string.app_name) + File.separator + "Video" + File.separator + "Crop");
            Uri uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
            croppedFile = new File(FileUtils.getPath(activity, uri));
        } else {
            File dirCrop = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + activity.getResources().getString(R.string.app_name) + File.separator + "Video" + File.separator + "Crop");
            // If the folder can't be created, the dialog is closed and no job is started.
            if (!dirCrop.exists() && !dirCrop.mkdirs()) {
                progressDialog.dismiss();
                return;
            }
            croppedFile = new File(dirCrop, "VideoCrop" + Calendar.getInstance().getTimeInMillis() + ".mp4");
        }
        String outPutPath = croppedFile.getAbsolutePath();
        // The filter follows ffmpeg's crop=w:h:x:y order, taking width and height from the rect's
        // right and bottom fields and the offset from left and top; exact=0 lets ffmpeg round the
        // values for subsampled video.
        String crop = "crop=" + inputCropRect.right + ":" +
                inputCropRect.bottom + ":" + inputCropRect.left + ":" + inputCropRect.top + ":exact=0";
        // -ss before -i seeks the input, -y overwrites a file that may already exist after the
        // MediaStore insert, and the crop filter requires re-encoding, here with libx264 at the
        // ultrafast preset.
        String[] cmd = new String[]{"ffmpeg", "-y", "-ss", startCrop, "-i", videoPath, "-t", endCrop, "-vf", crop, "-c:v", "libx264", "-preset", "ultrafast", outPutPath};
        // A running job keeps its output when the screen stops; a failed one deletes it.
        shouldDeleteFile = false;
        runFfmpegCommand(cmd, outPutPath);
    }


    private void runFfmpegCommand(String[] cmd, String outPutPath) {
        System.gc();
        Runtime.getRuntime().gc();
        // The command goes to FFmpegWork as a string array under the "Command" key; its result
        // comes back through onSuccess or onFailure.
        Data inputData = new Data.Builder().putStringArray("Command", cmd).build();
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(FFmpegWork.class).setInputData(inputData).build();
        WorkManager.getInstance().enqueue(workRequest);
    }

    @Override
    public void onProgress(float progress) {
    }

    @Override
    public void onSuccess() {
        // Callbacks may arrive off the main thread, so all UI work is posted with runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shouldDeleteFile = false;
                Log.e(TAG, "onSuccess: " + croppedFile.getAbsolutePath());
                // Scanning makes the new video visible to media apps; the dialog is only dismissed
                // after the scan completes.
                MediaScannerConnection.scanFile(activity, new String[]{croppedFile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.e(TAG, "startCroppingVideo: Scanned Path -> " + path + ", uri -> " + uri);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                Toast.makeText(activity, "Video save successfully", Toast.LENGTH_SHORT).show();
                                // With a loaded ad, showAdAfterSave is set and the share screen
                                // opens from onAdClosed; otherwise it opens right away.
                                if (AdHelper.isAdEnabled(activity) && interstitialAd.isLoaded()) {
                                    AdHelper.shouldShowInterstitial = false;
                                    AdHelper.showAdAfterSave = true;
                                    interstitialAd.show();
                                } else {
                                    openSharePage();
                                }


                            }
                        });

                    }
                });

            }
        });
    }

    @Override
    public void onFailure() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Setting the flag also makes onStop delete the output if it still exists.
                shouldDeleteFile = true;
                if (shouldDeleteFile) {
                    // The failed job's output, if any, is removed so no broken video stays in the
                    // folder.
                    if (croppedFile != null && croppedFile.exists()) {
                        croppedFile.delete();
                    }
                }
                progressDialog.dismiss();
                System.gc();
                Runtime.getRuntime().gc();
                Log.e(TAG, "onChanged: Failed");
                Toast.makeText(activity, "Your performing task failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            // Playback stops when the screen leaves the foreground, which also resets the play
            // icon.
            if (player.isPlaying()) {
                togglePlayPause();
            }
        }
        // The listener is removed while paused, so the shared holder stops calling into this
        // activity until onResume sets it again; a result that comes meanwhile waits there.
        FFmpegWork.listenerHolder.setListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The play icon is restored when the player isn't running on return.
        if (player != null && !player.isPlaying()) {
            binding.playPauseButton.setImageResource(R.drawable.ic_play_video);
        }
        // FFmpegWork reports through one shared listener holder, so only the resumed screen
        // receives progress, success and failure. A result that arrives while this screen is
        // paused is delivered here when it resumes.
        FFmpegWork.listenerHolder.setListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e(TAG, "onStop: ");
        // Remove the output file when the crop failed; a running crop keeps it
        if (shouldDeleteFile) {
            // With shouldDeleteFile false after a crop starts or succeeds, the output survives
            // this stop.
            if (croppedFile != null && croppedFile.exists()) {
                croppedFile.delete();
                Log.e(TAG, "onDestroy: Video Crop File Delete");
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy: Video Crop");
        // The player is released here, the last place this screen uses it; a missing player from
        // an early finish is skipped.
        if (player != null) {
            player.release();
        }
    }
}
