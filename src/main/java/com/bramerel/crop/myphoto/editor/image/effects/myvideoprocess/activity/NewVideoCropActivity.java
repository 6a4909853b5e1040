/*
 * Lets the user pick a time range and a crop rectangle on a video, or a scale percentage, and
 * turns the choice into an ffmpeg command that mobile-ffmpeg runs asynchronously. onCreate reads
 * the input path, builds the views and listeners, and loads the video once storage permission is
 * granted. The player's first time update then fills the range seekbar and records a baseline crop
 * selection. A confirmed crop runs startCrop, executeCropCommand, scanCroppedVideo and then
 * openCropResultScreen; a chosen size runs resizeVideo, executeResizeCommand, scanResizedVideo and
 * then openShareScreen. Both paths share progressDialog and the output File fields, which the scan
 * step reads after ffmpeg returns.
 */
package com.bramerel.crop.myphoto.editor.image.effects.myvideoprocess.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BaseInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.bramerel.crop.myphoto.editor.image.effects.R;
import com.bramerel.crop.myphoto.editor.image.effects.myvideoprocess.cropview.window.CropVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;

import unnamed.AnalyticsLogger;
import androidx.core.app.ActivityCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import unnamed.ResizeDialog;
import unnamed.TimeFormatUtils;
import unnamed.VideoPlayer;

/**
 * Acts as the range seekbar's change listener and the player's listener, so seekbar moves and
 * player timing both arrive here.
 */
public class NewVideoCropActivity extends AppCompatActivity implements OnRangeSeekbarChangeListener, VideoPlayer.Listener {

    public String TAG = NewVideoCropActivity.class.getSimpleName();
    public Context appContext;

    /**
     * ffmpeg return codes are compared against these two values to pick the success, cancel or
     * failure branch in both execute methods.
     */
    public int successCode = 0;
    public int cancelCode = 1;

    public Typeface typeface;

    public Formatter mFormatter;
    public StringBuilder mFormatBuilder;
    public ProgressDialog progressDialog;
    public ProgressDialog loadingDialog;
    public String mInputFile;

    public VideoPlayer mPlayer;

    /**
     * The crop selection and range start as they stood 1500 ms after the first time update;
     * startCrop compares the current selection against them.
     */
    public long mPreviousStart = 0;
    public long mPreviousDuration = 0;
    public int mPreviousRight = 0;
    public int mPreviousBottom = 0;
    public int mPreviousLeft = 0;
    public int mPreviousTop = 0;

    public PowerManager.WakeLock wakeLock;
    /**
     * True when the last togglePlayback started playback; onStart uses it to restart the player
     * after the activity returns to the foreground.
     */
    public boolean resumePlayer = false;

    public File mvideoCropFile;
    public File mvideoResizeFile;

    /**
     * Resize percentages from 20 to 100 in steps of 10, filled in initViews; a resize dialog
     * position indexes into this list.
     */
    public ArrayList<Integer> mSizeList;
    /**
     * Last chosen resize position, or -1 before any choice; it is handed back to the dialog so the
     * dialog shows the previous pick.
     */
    public int mSelectedSize = -1;

    /**
     * After fetchVideoInfo these hold the frame size as the crop view reports it, which is the
     * base for resize scaling.
     */
    public int videoWidth;
    public int videoHeight;

    public Rect mCropRect;
    public CropVideoView cropVideoView;
    public TextView progressText, durationText;
    public ImageView backButton, cropDoneButton, playButton;
    public CrystalRangeSeekbar rangeSeekbar;
    public ConstraintLayout cropLayout, resizeLayout;
    public View hideView, cropSizeMenu;
    public TextView resizeText, cropText, customCropText, squareCropText, portraitCropText, landscapeCropText, crop4by3Text, crop16by9Text;
    public ResizeDialog resizeDialog;
    public boolean controlsVisible = false;
    /**
     * Argument array built by resizeVideo and passed to executeResizeCommand.
     */
    public String[] videoResizeCommand;

    /**
     * The extra key must match the one onCreate reads; an empty or missing path makes onCreate
     * close the screen.
     */
    public static Intent getStartIntent(Context context, String inputPath) {
        return new Intent(context, NewVideoCropActivity.class).putExtra("VIDEO_CROP_INPUT_PATH", inputPath);
    }

    @SuppressLint("InvalidWakeLockTag")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_video_crop);

        // The screen is not kept on; the partial wake lock taken later keeps only the CPU awake.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        appContext = this;

        Log.i(TAG, "onCreate: ");
        AnalyticsLogger.Companion.logFirebase(this, TAG);

        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

        // Shown once the path is known and dismissed in onFirstTimeUpdate, so it stays up until
        // the player reports its duration.
        loadingDialog = new ProgressDialog(appContext);
        loadingDialog.setMessage("Loading");
        loadingDialog.setCancelable(false);

        mInputFile = getIntent().getStringExtra("VIDEO_CROP_INPUT_PATH");
        Log.e(TAG, "onCreate: inputPath: " + mInputFile);
        String fontFullName = "fonts/Nexa Regular.otf";
        AssetManager am = getAssets();
        typeface = Typeface.createFromAsset(am, fontFullName);

        // An empty path closes the screen before the view setup, permission check and wake lock.
        if (TextUtils.isEmpty(mInputFile)) {
            Toast.makeText(this, "input and output paths must be valid and not null", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        } else {
            loadingDialog.show();
        }

        initViews();

        initListeners();

        checkPermissionAndInit();

        try {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // A partial wake lock is acquired with no timeout and held until onDestroy releases
            // it; a failure here is only logged.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakeLock");
            wakeLock.acquire();
        } catch (Exception e) {
            Log.i("PowerManager__", "onCreate: " + e.toString());
        }

    }

    /**
     * The player is built here only when permission is already granted; otherwise it is built
     * once the request with code 100 is granted.
     */
    public final void checkPermissionAndInit() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);

        } else {
            initPlayer(mInputFile);
        }
    }

    /**
     * A granted permission loads the video; a refused one closes the screen, as a missing file does.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 100) return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initPlayer(mInputFile);
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Must run before initListeners, which attaches click handlers to the views looked up here.
     */
    public final void initViews() {
        backButton = findViewById(R.id.iv_back_video);
        cropDoneButton = findViewById(R.id.iv_crop_video_done);
        cropVideoView = findViewById(R.id.cropVideoView);
        progressText = findViewById(R.id.tvProgress);
        durationText = findViewById(R.id.tvDuration);
        rangeSeekbar = findViewById(R.id.seekbar_progress);
        resizeLayout = findViewById(R.id.con_video_resize);
        cropLayout = findViewById(R.id.con_video_crop);
        hideView = findViewById(R.id.viewHide);
        cropSizeMenu = findViewById(R.id.CropSizeMenu);
        playButton = findViewById(R.id.ivPlay);
        resizeText = findViewById(R.id.tv_resize);
        cropText = findViewById(R.id.tv_crop);
        resizeText.setTypeface(typeface, Typeface.BOLD);
        cropText.setTypeface(typeface, Typeface.BOLD);
        customCropText = findViewById(R.id.tvCropCustom);
        squareCropText = findViewById(R.id.tvCropSquare);
        portraitCropText = findViewById(R.id.tvCropPortrait);
        landscapeCropText = findViewById(R.id.tvCropLandscape);
        crop4by3Text = findViewById(R.id.tvCrop4by3);
        crop16by9Text = findViewById(R.id.tvCrop16by9);
        // Needs appContext, which onCreate sets before calling this method.
        resizeDialog = new ResizeDialog(appContext);

        mSizeList = new ArrayList<>();
        mSizeList.add(20);
        mSizeList.add(30);
        mSizeList.add(40);
        mSizeList.add(50);
        mSizeList.add(60);
        mSizeList.add(70);
        mSizeList.add(80);
        mSizeList.add(90);
        mSizeList.add(100);
    }

    public final void initListeners() {
        // Back goes through onBackPressed, so it behaves like the system back key.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        cropDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "onSingleClick: miv_crop_video_done");
                AlertDialog.Builder builder = new AlertDialog.Builder(NewVideoCropActivity.this);
                builder.setTitle("Attention!");
                builder.setMessage("Do you want to crop this video?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startCrop();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                // The confirmation is skipped while the activity is finishing, when its window
                // could no longer host a dialog.
                if (!isFinishing()) builder.show();
            }
        });
        // Playback start and pause share one button; togglePlayback swaps the icon.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });
        resizeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "onSingleClick: mcon_video_resize: ");
                // The done button stays hidden while the dialog is up, and the size listener shows
                // it again. An open crop menu is closed so the two don't overlap.
                resizeDialog.setSelectedPosition(mSelectedSize);
                resizeDialog.show();
                cropDoneButton.setVisibility(View.GONE);
                if (controlsVisible) {
                    toggleCropMenu();
                }
            }
        });
        cropLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "onSingleClick: mcon_video_crop: ");
                toggleCropMenu();
            }
        });
        // Each ratio option sets the crop view's shape and then closes the menu through
        // toggleCropMenu. Custom frees the ratio, 10:10 is square, 8:16 is portrait 1:2 and 16:8
        // is landscape 2:1.
        customCropText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropVideoView.setFixedAspectRatio(false);
                toggleCropMenu();
            }
        });
        squareCropText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropVideoView.setFixedAspectRatio(true);
                cropVideoView.setAspectRatio(10, 10);
                toggleCropMenu();
            }
        });
        portraitCropText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropVideoView.setFixedAspectRatio(true);
                cropVideoView.setAspectRatio(8, 16);
                toggleCropMenu();
            }
        });
        landscapeCropText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropVideoView.setFixedAspectRatio(true);
                cropVideoView.setAspectRatio(16, 8);
                toggleCropMenu();
            }
        });
        crop4by3Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropVideoView.setFixedAspectRatio(true);
                cropVideoView.setAspectRatio(4, 3);
                toggleCropMenu();
            }
        });
        crop16by9Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropVideoView.setFixedAspectRatio(true);
                cropVideoView.setAspectRatio(16, 9);
                toggleCropMenu();
            }
        });

        // A position of -1 means no size was chosen, so nothing is resized; in every case the
        // dialog is closed and the done button restored. For example, position 3 stores
        // mSelectedSize = 3 and resizes to mSizeList.get(3) = 50 percent.
        resizeDialog.setOnSizeSelectedListener(position -> {
            Log.e(TAG, "initListeners: mResizeDialog Clicked position ");
            if (position != -1) {
                mSelectedSize = position;
                Log.e(TAG, "onClick: mResizeDialog: sizeList.get(position): " + mSizeList.get(position));
                resizeVideo(mSizeList.get(position));
            }
            resizeDialog.cancel();
            resizeDialog.dismiss();
            cropDoneButton.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Flips controlsVisible and slides the size menu in or out. The dimming view is shown only
     * while the menu is open.
     */
    public final void toggleCropMenu() {
        controlsVisible = !controlsVisible;
        final BaseInterpolator interpolator;
        if (controlsVisible) {
            interpolator = new DecelerateInterpolator();
            hideView.setVisibility(View.VISIBLE);
        } else {
            interpolator = new AccelerateInterpolator();
            hideView.setVisibility(View.GONE);
        }
        // Hidden means pushed 400 dp down and fully transparent. With a density of 2.75, for
        // example, that is 400 * 2.75 = 1100 pixels. The menu decelerates as it enters and
        // accelerates as it leaves.
        cropSizeMenu.animate()
                .translationY(controlsVisible ? 0 : 400 * Resources.getSystem().getDisplayMetrics().density)
                .alpha(controlsVisible ? 1.0f : 0.0f)
                .setInterpolator(interpolator)
                .start();
    }

    /**
     * A missing file ends the activity with RESULT_CANCELED before any video is loaded.
     */
    public final void initPlayer(String uri) {
        Log.e(TAG, "initPlayer: ");
        // The player is built before the file check, so onDestroy still releases it when the file
        // is missing.
        mPlayer = new VideoPlayer(this);
        File file = new File(uri);
        if (!file.exists()) {
            Toast.makeText(this, "File doesn't exists", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // The crop view is given the underlying player before loading, and the listener set next
        // delivers onFirstTimeUpdate once the video is ready.
        cropVideoView.setPlayer(mPlayer.getPlayer());

        mPlayer.loadVideo(this, uri);

        mPlayer.setListener(NewVideoCropActivity.this);

        // get information about the video
        fetchVideoInfo(uri);
    }

    /**
     * Reads width, height and rotation from the file's metadata and passes them to the crop view.
     * A missing width or height makes parseInt throw, and the catch below only logs it, leaving
     * the size fields as they were. A missing rotation tag counts as 0 degrees.
     */
    public final void fetchVideoInfo(String inputPath) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(new File(inputPath).getAbsolutePath());
            videoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int rotationDegrees = 0;
            if (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION) != null) {
                rotationDegrees = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            }

            // set the video size
            cropVideoView.initVideoSize(videoWidth, videoHeight, rotationDegrees);
            retriever.release();
            // The resize scales the frame as ffmpeg turns it by the rotation tag, as the crop view shows it.
            videoWidth = cropVideoView.videoWidth;
            videoHeight = cropVideoView.videoHeight;
            Log.e(TAG, "fetchVideoInfo: videoWidth: " + videoWidth + " videoHeight: " + videoHeight + " rotationDegrees: " + rotationDegrees);
        } catch (Exception e) {
            Log.e(TAG, "fetchVideoInfo: Exception: " + e.getMessage());
        }
    }

    /**
     * resumePlayer records the state after the toggle: true when playback starts, false when it
     * pauses.
     */
    public final void togglePlayback() {
        resumePlayer = !mPlayer.isPlaying();

        if (mPlayer.isPlaying()) {
            mPlayer.setPlaying(!mPlayer.isPlaying());
            playButton.setImageResource(R.drawable.ic_play_new);
        } else {
            // Playback always restarts from the range start, not from where it was paused.
            mPlayer.seekTo(numberToInt(rangeSeekbar.getSelectedMinValue()));
            mPlayer.setPlaying(!mPlayer.isPlaying());
            playButton.setImageResource(R.drawable.ic_pause_new);
        }
    }

    /**
     * Turns the seekbar range (milliseconds) and the crop view's rectangle into an ffmpeg crop
     * command. For example, with a range of 2000 to 7500, durationCrop is 5500 and the output runs
     * five and a half seconds from the two-second mark. An empty range only shows a toast, and no
     * command runs.
     */
    public final void startCrop() {
        Log.e(TAG, "startCrop: ");

        Rect mCropRect = cropVideoView.getCropRect();
        int lValue = numberToInt(rangeSeekbar.getSelectedMinValue());
        int rValue = numberToInt(rangeSeekbar.getSelectedMaxValue());
        long durationCrop = rValue - lValue;
        String duration = TimeFormatUtils.formatTime(mFormatBuilder, mFormatter, durationCrop);
        String start = TimeFormatUtils.formatTime(mFormatBuilder, mFormatter, lValue);
        // ffmpeg takes time as text with a fractional part. For durationCrop = 83500 ms,
        // formatTime gives the whole-second part and ".500" is appended for the milliseconds,
        // padded to three digits so that 50 ms is ".050".
        String formattedDuration = duration + "." + String.format("%03d", durationCrop % 1000);
        // The start gets the same three-digit millisecond suffix, so lValue = 2050 ends in ".050".
        String formattedStart = start + "." + String.format("%03d", lValue % 1000);
        Log.i(TAG, "handleCropStart: lValue: " + lValue);
        Log.i(TAG, "handleCropStart: rValue: " + rValue);
        Log.i(TAG, "handleCropStart: durationCrop: " + durationCrop);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Log.e(TAG, "startCrop: manage ");
            // On Android 10 and above, output goes under the public Movies directory in <app
            // name>/Video/Crop. The mkdirs result is not checked on this branch.
            String mFolderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath()
                    + File.separator + appContext.getResources().getString(R.string.app_name)
                    + File.separator + "Video" + File.separator + "Crop";

            File folder = new File(mFolderPath);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // The millisecond timestamp in the name gives each run its own file, so earlier crops
            // are kept.
            mvideoCropFile = new File(mFolderPath,
                    "VideoCrop" + Calendar.getInstance().getTimeInMillis() + ".mp4");
            Log.e(TAG, "startCrop: video path: " + mFolderPath + " mvideoCropFile: " + mvideoCropFile);
        } else {
            // Below Android 10, output goes under the root of external storage. A folder that
            // cannot be created stops the crop before ffmpeg runs.
            String mFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + appContext.getResources().getString(R.string.app_name)
                    + File.separator + "Video" + File.separator + "Crop";
            File folder = new File(mFolderPath);

            if (!folder.exists()) {
                if (!folder.mkdirs()) {
                    // For a crop, showProgressDialog runs only later in executeCropCommand, so any
                    // dialog closed here was left by an earlier crop or resize.
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    return;
                }
            }

            mvideoCropFile = new File(mFolderPath,
                    "VideoCrop" + Calendar.getInstance().getTimeInMillis() + ".mp4");

            Log.e(TAG, "startCrop: in else mvideoCropFile: " + mvideoCropFile);
        }

        String videoPath = mvideoCropFile.getAbsolutePath();
        // The four filter values come from the crop rectangle's right, bottom, left and top, in
        // that order. exact=0 is ffmpeg's rounding mode for subsampled video.
        String crop = "crop=" + mCropRect.right + ":" + mCropRect.bottom
                + ":" + mCropRect.left + ":" + mCropRect.top + ":exact=0";
        Log.e(TAG, "startCrop: crop: " + crop);

        // These sizes only feed the comparison and log lines below.
        int width = mCropRect.right - mCropRect.left;
        int actualWidth = cropVideoView.videoWidth;
        int actualHeight = cropVideoView.videoHeight;

        Log.i(TAG, "start onClick: " + lValue + " == " + mPreviousStart);
        Log.i(TAG, "duration onClick: " + durationCrop + " == " + mPreviousDuration);
        Log.i(TAG, "right onClick: " + mCropRect.right + " == " + mPreviousRight);
        Log.i(TAG, "bottom onClick: " + mCropRect.bottom + " == " + mPreviousBottom);
        Log.i(TAG, "left onClick: " + mCropRect.left + " == " + mPreviousLeft);
        Log.i(TAG, "top onClick: " + mCropRect.top + " == " + mPreviousTop);

        Log.i(TAG, "height onClick: " + cropVideoView.getHeight());
        Log.i(TAG, "width onClick: " + cropVideoView.getWidth());
        Log.i(TAG, "width onClick: " + width);

        // The current selection is compared with the baseline from onFirstTimeUpdate. A match only
        // logs, and the command below is built and run either way.
        if (lValue == mPreviousStart
                && mCropRect.right == mPreviousRight
                && mCropRect.bottom == mPreviousBottom
                && mCropRect.left == mPreviousLeft
                && mCropRect.top == mPreviousTop
                && (actualWidth < actualHeight && (width < actualWidth))) {
            Log.e(TAG, "startCrop: same do copy");
        }

        // -y overwrites an existing output without prompting. -ss starts at the range start, -t caps
        // the output length at the selected span, and mpeg4 with ultrafast keeps the encode quick.
        String[] command = {"-y", "-ss", formattedStart, "-i", mInputFile, "-t", formattedDuration, "-vf", crop, "-c:v", "mpeg4", "-preset", "ultrafast", videoPath};

        // Two equal seekbar thumbs give a zero duration, which is rejected with a toast.
        if (durationCrop == 0) {
            Log.e(TAG, "startCrop: null  duration: " + formattedDuration);
            Toast.makeText(appContext, "Please select video duration", Toast.LENGTH_SHORT).show();
        } else {
            Log.e(TAG, "startCrop: not null duration: " + formattedDuration);
            executeCropCommand(command);
        }
    }

    /**
     * Pauses the preview, then runs the resize command off the UI thread. The progress dialog is
     * not opened here, because resizeVideo has already shown it. Success moves on to scanning;
     * both other outcomes dismiss the dialog and show a toast.
     */
    public final void executeResizeCommand(String[] videoResizeCommand) {
        if (mPlayer.isPlaying()) {
            mPlayer.setPlaying(!mPlayer.isPlaying());
        }

        Log.e(TAG, "startFfmpegResizeVideo: called");
        FFmpeg.executeAsync(videoResizeCommand, new ExecuteCallback() {
            @Override
            public void apply(long executionId, int returnCode) {
                Log.e(TAG, "apply: executionId:" + executionId + " returnCode:" + returnCode);
                if (returnCode == successCode) {
                    Log.e("mobile-ffmpeg", "Async command execution completed successfully.");
                    scanResizedVideo();
                } else if (returnCode == cancelCode) {
                    Toast.makeText(appContext, "This file format not excepted", Toast.LENGTH_SHORT).show();
                    Log.e("mobile-ffmpeg", "Async command execution cancelled by user.");
                    progressDialog.dismiss();
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(appContext, "This file format not excepted", Toast.LENGTH_SHORT).show();
                    Log.e("mobile-ffmpeg", String.format("Async command execution failed with rc=%d.", returnCode));
                }
            }
        });
    }

    /**
     * Pauses the preview, opens the progress dialog and runs the crop command asynchronously.
     * Success goes to scanCroppedVideo, which closes the dialog later; the cancel and failure
     * branches close it at once and give no toast.
     */
    public final void executeCropCommand(String[] videoCropCommand) {
        if (mPlayer.isPlaying()) {
            mPlayer.setPlaying(!mPlayer.isPlaying());
        }
        showProgressDialog();

        FFmpeg.executeAsync(videoCropCommand, new ExecuteCallback() {
            @Override
            public void apply(long executionId, int returnCode) {
                Log.e(TAG, "apply: executionId:" + executionId + " returnCode:" + returnCode);
                if (returnCode == successCode) {
                    Log.e("mobile-ffmpeg", "Async command execution completed successfully.");
                    scanCroppedVideo();
                } else if (returnCode == cancelCode) {
                    Log.e("mobile-ffmpeg", "Async command execution cancelled by user.");
                    progressDialog.dismiss();
                } else {
                    Log.e("mobile-ffmpeg", String.format("Async command execution failed with rc=%d.", returnCode));
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Asks the media scanner to index the cropped file so other apps can see it. Dismissing the
     * dialog and moving to the result screen wait for the scan callback and are posted back to the
     * UI thread.
     */
    public final void scanCroppedVideo() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Log.e(TAG, "onSuccess: " + mvideoCropFile.getAbsolutePath());

                MediaScannerConnection.scanFile(appContext, new String[]{mvideoCropFile.getAbsolutePath()},
                        null, new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {

                                Log.e(TAG, "startCroppingVideo: Scanned Path -> " + path + ", uri -> " + uri);
                                Log.e(TAG, "startCroppingVideo: VideoCropFile Path -> " + mvideoCropFile.getAbsolutePath());
                                // The scan completion is handled by posting to the UI thread,
                                // because it touches the dialog and starts an activity.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        Toast.makeText(appContext, "Video save successfully", Toast.LENGTH_SHORT).show();
                                        openCropResultScreen();
                                    }
                                });

                            }
                        });
            }
        });
    }

    /**
     * The same scan-then-navigate sequence as for a crop, but for mvideoResizeFile, ending in
     * openShareScreen.
     */
    public final void scanResizedVideo() {
        Log.e(TAG, "moveToNextScreen: called");

        runOnUiThread(() -> {
            MediaScannerConnection.scanFile(appContext, new String[]{mvideoResizeFile.getAbsolutePath()},
                    null, (scannedPath, uri) -> runOnUiThread(() -> {

                        Log.e(TAG, "startCroppingVideo: Scanned Path -> " + scannedPath + ", uri -> " + uri);
                        Log.e(TAG, "startCroppingVideo: VideoResizeFile Path -> " + mvideoResizeFile.getAbsolutePath());

                        progressDialog.dismiss();
                        Toast.makeText(appContext, "Video save successfully", Toast.LENGTH_SHORT).show();
                        openShareScreen(mvideoResizeFile.getAbsolutePath());
                    }));
        });
    }

    /**
     * Opens the result screen with the cropped file's path and isCropVideo set to true. The caller
     * gets RESULT_OK and this screen finishes.
     */
    public final void openCropResultScreen() {
        System.gc();
        Runtime.getRuntime().freeMemory();
        Runtime.getRuntime().gc();

        Intent intent = new Intent(appContext, VideoShowActivity.class);
        intent.putExtra("SelectedVideoPathKey", mvideoCropFile.getAbsoluteFile().toString());
        intent.putExtra("isCropVideo", true);
        startActivity(intent);
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * Opens the same result screen with isCropVideo set to false. No result is set, so a caller
     * waiting on this activity gets the default RESULT_CANCELED.
     */
    public final void openShareScreen(String fSharingFilePath) {
        Log.e(TAG, "openShareScreen: fSharingFilePath:" + fSharingFilePath);

        System.gc();
        Runtime.getRuntime().freeMemory();
        Runtime.getRuntime().gc();

        Intent intent = new Intent(appContext, VideoShowActivity.class);
        intent.putExtra("SelectedVideoPathKey", fSharingFilePath);
        intent.putExtra("isCropVideo", false);
        startActivity(intent);
        finish();
    }

    /**
     * Each call replaces progressDialog with a new dialog that can't be cancelled, and the result
     * branches dismiss it.
     */
    public void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Scales the frame size from fetchVideoInfo by percent using integer math, multiplying before
     * dividing. For example, 1920x1080 at 30 gives 576x324, and 100 leaves the size unchanged.
     */
    public final void resizeVideo(int percent) {

        showProgressDialog();
        int lWidth = videoWidth;
        int lHeight = videoHeight;

        // Multiplying first keeps precision: 1080 * 30 / 100 = 32400 / 100 = 324. Dividing first
        // would give 10 * 30 = 300.
        if (percent != 100) {
            lWidth = lWidth * percent / 100;
            lHeight = lHeight * percent / 100;
        }

        Log.e(TAG, "videoResizeData: Width -> " + videoWidth + ", Height -> " + videoHeight);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Log.e(TAG, "videoResizeData: IF");
            // On Android 10 and above, output goes under Movies/<app name>/Video/Resize; the
            // mkdirs result is not checked on this branch.
            String mFolderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath()
                    + File.separator + appContext.getResources().getString(R.string.app_name)
                    + File.separator + "Video" + File.separator + "Resize";

            File folder = new File(mFolderPath);
            if (!folder.exists()) {
                folder.mkdirs();
            }

            // The name starts with the percentage and carries a millisecond timestamp, for example
            // 50-VideoResize<millis>.mp4.
            mvideoResizeFile = new File(mFolderPath,
                    percent + "-VideoResize" + Calendar.getInstance().getTimeInMillis() + ".mp4");
        } else {
            Log.e(TAG, "videoResizeData: ELSE");
            // Below Android 10, a folder that cannot be created closes the dialog just shown and
            // stops the resize before ffmpeg runs.
            String mFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + appContext.getResources().getString(R.string.app_name)
                    + File.separator + "Video" + File.separator + "Resize";

            File folder = new File(mFolderPath);

            if (!folder.exists()) {
                if (!folder.mkdirs()) {
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    return;
                }
            }

            mvideoResizeFile = new File(mFolderPath,
                    percent + "-VideoResize" + Calendar.getInstance().getTimeInMillis() + ".mp4");
        }

        String lVideoResizePath = mvideoResizeFile.getAbsolutePath();
        Log.e(TAG, "videoResizeData: lVideoResizePath:" + lVideoResizePath);
        Log.e(TAG, "videoResizeData: VideoResizeFile:" + mvideoResizeFile);

        String lScale;
        // Only the longer side is fixed, and -1 lets ffmpeg derive the other side from the aspect
        // ratio. For example, 1344x756 gives scale=1344:-1, while a 720x1280 portrait at 60 gives
        // 432x768 and scale=-1:768.
        if (lWidth > lHeight) {
            lScale = "scale=" + lWidth + ":-1";
        } else {
            lScale = "scale=-1:" + lHeight;
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            videoResizeCommand = new String[]{"-y", "-i", mInputFile, "-vf", lScale, "-c:v", "mpeg4", "-preset", "ultrafast", lVideoResizePath};
        } else {
            videoResizeCommand = new String[]{"-y", "-i", mInputFile, "-vf", lScale, "-c:v", "mpeg4", "-preset", "ultrafast", lVideoResizePath};
        }

        StringBuilder command = new StringBuilder();
        command.append("-y -i ");
        command.append("'");
        command.append(mInputFile);
        command.append("'");
        command.append(" -vf ");
        command.append(lScale);
        command.append(" -c:v mpeg4 -preset ultrafast");
        command.append(" '");
        command.append(lVideoResizePath);
        command.append("'");

        // Used only to log the command.
        String videoResizeCommandText = commandToString(videoResizeCommand);
        Log.e(TAG, "videoResizeData: videoResizeCommandText: " + videoResizeCommandText);

        Log.i(TAG, "videoResizeData: lVideoResizePath: " + lVideoResizePath);

        executeResizeCommand(videoResizeCommand);

    }

    /**
     * Appends the arguments in order with nothing between them, prints the result to standard
     * output and returns it.
     */
    public String commandToString(String[] commands) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < commands.length; i++) {
            stringBuffer.append(commands[i]);
        }
        String string = stringBuffer.toString();
        System.out.println(string);
        return string;
    }

    /**
     * The player, if one was built, and the wake lock are released before super.onDestroy(). A
     * failed wake lock release is only logged.
     */
    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy: ");
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mPlayer != null) mPlayer.release();

        try {
            // When onCreate returned early, no wake lock exists, and the exception from this call
            // is caught below.
            wakeLock.release();
        } catch (Exception e) {
            Log.i("PowerManager___", "onDestroy: " + e.toString());
        }
        super.onDestroy();
    }

    /**
     * Restarts playback only if the user had started it before the activity went to the
     * background.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.e(TAG, "onStart: ");
        if (resumePlayer) {
            mPlayer.setPlaying(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e(TAG, "onStop: ");
        // The player is paused, but resumePlayer is left alone so onStart can resume it.
        if (mPlayer != null) mPlayer.setPlaying(false);
    }

    /**
     * Runs once the player knows the video length. It closes the loading dialog, sets the seekbar
     * to span 0 to duration in milliseconds, and only then registers the seekbar listener.
     */
    @Override
    public void onFirstTimeUpdate(long duration, long currentPosition) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        Log.e(TAG, "onFirstTimeUpdate: duration: " + duration + " currentPosition: " + currentPosition);
        rangeSeekbar.setOnRangeSeekbarChangeListener(this);
        rangeSeekbar.setMaxValue(duration);
        rangeSeekbar.setMinValue(0).apply();

        // The long values go through their decimal text into int; a value past int range makes
        // parseInt throw instead of wrapping.
        int lCurrentDecimal = Integer.parseInt(String.valueOf(currentPosition));
        int lDurationDecimal = Integer.parseInt(String.valueOf(duration));

        String lDuration = TimeFormatUtils.formatTime(mFormatBuilder, mFormatter, lDurationDecimal);
        String lProgress = TimeFormatUtils.formatTime(mFormatBuilder, mFormatter, lCurrentDecimal);
        mPlayer.seekTo(lCurrentDecimal);

        durationText.setText(lDuration);
        progressText.setText(lProgress);

        // After 1500 ms the crop view's current rectangle, with start 0 and the full duration, is
        // stored as the baseline that startCrop compares against.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mCropRect = cropVideoView.getCropRect();
                mPreviousStart = 0;
                mPreviousDuration = duration;
                mPreviousRight = mCropRect.right;
                mPreviousBottom = mCropRect.bottom;
                mPreviousLeft = mCropRect.left;
                mPreviousTop = mCropRect.top;
            }
        }, 1500);
    }

    /**
     * Position updates are ignored, so progressText changes only on first load and when the range
     * moves.
     */
    @Override
    public void onPositionChanged(long position, long bufferedPosition, long duration) {

    }

    /**
     * Moving either thumb seeks the preview to the range start. progressText shows the start and
     * durationText shows the range end, not its length.
     */
    @Override
    public void valueChanged(Number numberMinValue, Number numberMaxValue) {
        int lValue = numberToInt(numberMinValue);
        int rValue = numberToInt(numberMaxValue);
        String newDuration = TimeFormatUtils.formatTime(mFormatBuilder, mFormatter, rValue);
        String newProgress = TimeFormatUtils.formatTime(mFormatBuilder, mFormatter, lValue);
        mPlayer.seekTo(lValue);
        durationText.setText(newDuration);
        progressText.setText(newProgress);

        Log.e(TAG, "valueChanged: mDuration: " + newDuration + " mProgress: " + newProgress);
    }

    /**
     * Parses the number's decimal text. Whole values within int range convert directly, while text
     * with a fraction or a value past int range makes Integer.parseInt throw
     * NumberFormatException.
     */
    public int numberToInt(Number number) {
        return Integer.parseInt(String.valueOf(number));
    }

}
