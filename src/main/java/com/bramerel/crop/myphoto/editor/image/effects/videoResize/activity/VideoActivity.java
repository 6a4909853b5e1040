/*
 * Takes a video path from the launching intent, plays it in a preview view and lets the user pick
 * a resize percentage from a dialog. When a percentage is picked, resizeVideo works out a target
 * size from the displayed dimensions read in fetchVideoInfo. It then creates an output file, in
 * the shared Movies collection on Q and later or in an app folder on external storage before that,
 * and enqueues an ffmpeg command as a one-time WorkManager job. Results arrive through the
 * FFmpegWork listener, which is registered in onResume and cleared in onPause. On success the file
 * is scanned and VideoShowActivity opens, possibly after an interstitial; on failure the output is
 * deleted. outputFile and isOutputFailed are shared by resizeVideo, both callbacks, the ad close
 * handler and onStop.
 */
package com.bramerel.crop.myphoto.editor.image.effects.videoResize.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;
import com.bramerel.crop.myphoto.editor.image.effects.R;
import com.bramerel.crop.myphoto.editor.image.effects.videoResize.utils.FFmpegWork;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import unnamed.ActivityVideoBinding;
import unnamed.AdUtils;
import unnamed.BaseActivity;
import unnamed.InterstitialAdLoader;
import unnamed.FileUtils;
import unnamed.ResizeDialog;
import unnamed.VideoPlayer;
import com.bramerel.crop.myphoto.editor.image.effects.myvideoprocess.activity.VideoShowActivity;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

/**
 * Video Resize Activity
 * Here the video resize logic is written; the resize runs as {@link FFmpegWork}
 * and we implement {@link FFmpegWork.FFmpegProgressListener} so, from callback we get success and failed response
 */
public class VideoActivity extends BaseActivity implements FFmpegWork.FFmpegProgressListener {

    /**
     * Tag used by every log line in this activity.
     */
    public final String TAG = VideoActivity.class.getSimpleName();
    /**
     * Set to this in onCreate and used as the context for the player, the dialogs, the ad loader
     * and the intents.
     */
    public VideoActivity activity;
    /**
     * Holds a position in resizePercents, not the percentage itself. It stays -1 until the user
     * picks one, and it is handed back to the dialog so the last choice is preselected.
     */
    public int selectedPercent = -1;
    public ActivityVideoBinding binding;
    public VideoPlayer videoPlayer;
    /**
     * Filled in initData with 20 to 100 in steps of 10, in the same order as the dialog positions,
     * so position 3 maps to 50.
     */
    public ArrayList<Integer> resizePercents;
    public ResizeDialog resizeDialog;
    public ProgressDialog progressDialog;
    /**
     * videoPath is the absolute path taken from the intent. videoDuration is the raw duration
     * string from the metadata, passed unchanged to ffmpeg's -t option.
     */
    public String videoPath, videoDuration;

    /**
     * Displayed size, with width and height swapped for 90 and 270 degree rotation tags. Both stay
     * 0 if reading the metadata fails.
     */
    public int videoWidth, videoHeight;
    /**
     * Starts true, is set false when a job is enqueued, and is set true again on failure. onStop
     * deletes the output only while it is true.
     */
    public boolean isOutputFailed = true;
    /**
     * Assigned in resizeVideo and read later by the success, failure and ad-close callbacks. It is
     * null until the first resize.
     */
    public File outputFile;
    /**
     * Only loaded when ads are enabled; onSuccess checks the same condition before touching it.
     */
    public InterstitialAd interstitialAd;

    /**
     * Reads the stored size, rotation and duration of the file at videoPath. Any failure, such as
     * a missing width tag that makes parseInt throw, jumps to the catch, which only logs. The
     * displayed size then stays 0x0 and the duration stays null.
     */
    public final void fetchVideoInfo() {
        try {
            MediaMetadataRetriever retriever;
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(new File(videoPath).getAbsolutePath());

            int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            // Defaults to 0 when the file carries no rotation tag.
            int rotation = 0;
            if (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION) != null) {
                rotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            }
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            // throws when the bitrate is not a number, which skips the rest; a missing one is passed over
            if (bitrate != null) Long.parseLong(bitrate);
            float frameRate = 30f;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE) != null) {
                    frameRate = Float.parseFloat(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE));
                }
            }


            // ffmpeg turns the frame by the rotation tag before the scale filter, so the resize
            // works on the size as shown.
            videoWidth = rotation % 180 == 0 ? width : height;
            // Example: a 1920x1080 stream tagged 90 gives videoWidth 1080 and videoHeight 1920.
            // Tags of 0 or 180 keep the stored order.
            videoHeight = rotation % 180 == 0 ? height : width;
            videoDuration = duration;

            // The view gets the stored size together with the rotation, not the swapped pair.
            binding.cropVideoView.setVideoSize(width, height, rotation);
            retriever.release();
        } catch (Exception e) {
            Log.e(TAG, "fetchVideoInfo: Error -> " + e.getMessage() );
        }
    }

    /**
     * Sets up playback only when the file exists; otherwise it reports RESULT_CANCELED and closes.
     * The player is attached to the view before fetchVideoInfo sizes that view.
     */
    public final void initPlayer() {
        boolean isExist = new File(videoPath).exists();
        if (isExist) {
            videoPlayer = new VideoPlayer(activity);
            binding.cropVideoView.setPlayer(videoPlayer.getPlayer());
            binding.cropVideoView.setCropViewVisibility(false);
            videoPlayer.loadVideo(activity, videoPath);
            videoPlayer.setProgressListener(new VideoPlayer.ProgressListener() {
                @Override
                public void onPositionChanged(long position, long duration) {

                }

                @Override
                public void onBufferChanged(long bufferedPosition, long duration, long position) {
                    if (!videoPlayer.isPlaying()) {
                        if (videoPlayer.isPlaying()) {
                            togglePlayPause();
                        }
                    }
                }
            });
            fetchVideoInfo();
        } else {
            Toast.makeText(this, "File doesn't exists", Toast.LENGTH_SHORT).show();
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Expects the intent to carry the path under "SelectedVideoPathKey". The path is made absolute
     * before anything else uses it.
     */
    public final void loadVideoFromIntent() {
        videoPath = getIntent().getStringExtra("SelectedVideoPathKey");
        videoPath = new File(videoPath).getAbsolutePath();
        // Below API 17 the screen shows a message and closes without loading the player.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            initPlayer();
        } else {
            Toast.makeText(activity, "Your devise can't support this function", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * When ads are enabled, preloads an interstitial whose close handler opens the result screen
     * for outputFile. It is only shown from onSuccess, so outputFile is already set by the time it
     * closes.
     */
    @Override
    public void initAds() {
        super.initAds();
        if (AdUtils.isAdEnabled(activity)) {
            interstitialAd = InterstitialAdLoader.getInstance().loadInterstitialAd(activity, new InterstitialAdLoader.AdCallback() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdClosed() {
                    AdUtils.isInterstitialShowing = false;
                    launchShareScreen(outputFile.getAbsolutePath(),false);
                }

                @Override
                public void onAdFailedToLoad() {

                }
            });
        }
    }

    /**
     * Builds the dialog and the percentage list before loading the video. resizeDialog must exist
     * before initListeners registers its listener on it.
     */
    @Override
    public void initData() {
        super.initData();
        AdUtils.isAppOpenAdAllowed = false;
        resizeDialog = new ResizeDialog(activity);
        resizePercents = new ArrayList<>();
        resizePercents.add(20);
        resizePercents.add(30);
        resizePercents.add(40);
        resizePercents.add(50);
        resizePercents.add(60);
        resizePercents.add(70);
        resizePercents.add(80);
        resizePercents.add(90);
        resizePercents.add(100);
        loadVideoFromIntent();
    }

    @Override
    public void initListeners() {
        super.initListeners();
        binding.ivPlayPause.setOnClickListener(this);
        binding.btnResize.setOnClickListener(this);
        binding.btnCrop.setOnClickListener(this);
        binding.ivBackVideoResizeScreen.setOnClickListener(this);

        resizeDialog.setOnPercentSelectedListener(new ResizeDialog.OnPercentSelectedListener() {
            @Override
            public void onPercentSelected(int position) {
                AdUtils.isAppOpenAdAllowed = false;
                Log.e(TAG, "onClick: " + resizePercents.get(position));
                selectedPercent = position;
                resizeDialog.cancel();
                resizeDialog.dismiss();
                resizeVideo(resizePercents.get(position));
            }
        });
    }

    /**
     * Opens VideoShowActivity with the given path and finishes this screen, so going back does not
     * return here. The flag parameter is sent under the "isCropVideo" key; both callers pass
     * false.
     */
    public final void launchShareScreen(String videoPath,boolean isOpenHomeScreen) {
        System.gc();
        Runtime.getRuntime().freeMemory();
        Runtime.getRuntime().gc();
        Intent intent = new Intent(activity, VideoShowActivity.class);
        intent.putExtra("SelectedVideoPathKey", videoPath);
        intent.putExtra("isCropVideo",isOpenHomeScreen);
        startActivity(intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // 1001 is the request code used when the crop screen is opened. A successful crop also
        // closes this screen.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    /**
     * Flips the playing state and shows the icon for the action now available: the play icon when
     * paused and the pause icon when playing.
     */
    public final void togglePlayPause() {
        if (videoPlayer.isPlaying()) {
            videoPlayer.setPlaying(!videoPlayer.isPlaying());
            binding.ivPlayPause.setImageResource(R.drawable.ic_play_video);
        } else {
            videoPlayer.setPlaying(!videoPlayer.isPlaying());
            binding.ivPlayPause.setImageResource(R.drawable.ic_pouse_video);
        }
    }

    /**
     * Asks for confirmation instead of going back at once. Only "yes" finishes the activity.
     */
    @Override
    public void onBackPressed() {
        AdUtils.isAppOpenAdAllowed=false;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want leave this page?");
        builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AdUtils.isAppOpenAdAllowed = false;
                // hide pop up box
                dialog.dismiss();
                finish();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AdUtils.isAppOpenAdAllowed = false;
                dialog.dismiss();//hide pop up box
            }
        });
        builder.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCrop:
                // The crop screen opens only when a non-empty path was loaded. Its result comes
                // back through onActivityResult with code 1001.
                if (videoPath != null && !videoPath.equalsIgnoreCase("")) {
                    Intent intent = new Intent(activity, VideoCropActivity.class);
                    intent.putExtra("SelectedVideoPathKey", videoPath);
                    startActivityForResult(intent, 1001);
                }
                break;
            case R.id.ivPlayPause:
                togglePlayPause();
                break;
            case R.id.btnResize:
                AdUtils.isAppOpenAdAllowed = false;
                // Preselects the previous choice; -1 is passed when nothing has been picked yet.
                resizeDialog.setSelectedPosition(selectedPercent);
                resizeDialog.show();
                break;
            case R.id.iv_back_video_resize_screen:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);
        activity = this;
        // Keeps the screen on while a long encode may be running.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        binding = ActivityVideoBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
    }

    @Override
    public void onDestroy()  {
        super.onDestroy();
        Log.e(TAG, "onDestroy: Video Resize");
        // The player is null when the file was missing, hence the check.
        if (videoPlayer != null) videoPlayer.release();
    }


    /**
     * Computes the target size, creates the output file, builds the ffmpeg command and enqueues
     * it. Example: at 50 percent, 1080x1920 becomes 540x960. Integer division truncates, so 70
     * percent of 1366 gives 956.
     */
    public final void resizeVideo(int percent) {
        showProgress();
        int width = videoWidth;
        int height = videoHeight;
        // At 100 percent the displayed size is kept unchanged.
        if (percent != 100) {
            width = (videoWidth * percent) / 100;
            height = (videoHeight * percent) / 100;
        }
        Log.e(TAG, "videoResizeData: Width -> " + videoWidth + ", Height -> " + videoHeight);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = activity.getContentResolver();
            ContentValues contentValues = new ContentValues();
            // The name is the percentage, "VideoResize" and the current time in milliseconds, so
            // repeated resizes get distinct names.
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, percent + "-" + "VideoResize" + Calendar.getInstance().getTimeInMillis() + ".mp4");
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/*");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + File.separator + activity.getResources().getString(R.string.app_name) + File.separator + "Video" + File.separator + "Resize");

            // Inserting the entry creates the file in the Movies collection. The returned URI is
            // turned into a filesystem path so ffmpeg can be given a plain path.
            Uri videoUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
            outputFile = new File(FileUtils.getPath(activity, videoUri));
        } else {
            // Before Q the folder is created with its missing parents; if that fails, the resize
            // stops with the dialog closed.
            File folder = new File(
                    Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + activity.getResources().getString(R.string.app_name) + File.separator + "Video" + File.separator + "Resize");
            boolean success = true;
            if (!folder.exists()) {
                success = folder.mkdirs();
            }

            if (!success) {
                progressDialog.dismiss();
                return;
            }

            outputFile = new File(folder, percent + "-" + "VideoResize" + Calendar.getInstance().getTimeInMillis() + ".mp4");
        }

        String videoOutputPath = outputFile.getAbsolutePath();
        String outputSize = width + "x" + height;
String resizeVideoUsingScale="";
// Only the longer side is fixed and the -1 lets ffmpeg derive the other side from the aspect
// ratio. Example: 540x960 gives scale=-1:960.
if(width>height){
     resizeVideoUsingScale ="scale="+ width + ":-1";
}else{
    resizeVideoUsingScale ="scale=-1:"+ height;
}
        // -y lets ffmpeg overwrite the file already created for the output. The encode starts at
        // 0, uses the mpeg4 codec and is limited by -t to videoDuration.
        String[] cmd = new String[]{"ffmpeg","-y" ,"-ss", "0", "-i", videoPath, "-vf", resizeVideoUsingScale, "-vcodec", "mpeg4",  "-t", videoDuration, videoOutputPath};

        // A running job keeps its output when the screen stops; a failed one deletes it.
        isOutputFailed = false;
        runFfmpegCommand(cmd, videoOutputPath);
    }

    /**
     * Packs the command under the "Command" key of the job's input data and enqueues it. The
     * outcome comes back through the listener callbacks, not through a return value here.
     */
    public final void runFfmpegCommand(String[] command, String mOutputPath) {

        Data.Builder dataBuilder = new Data.Builder();
        dataBuilder.putStringArray("Command", command);
        Data data = dataBuilder.build();

        WorkRequest.Builder<OneTimeWorkRequest.Builder, OneTimeWorkRequest> requestBuilder
                = new OneTimeWorkRequest.Builder(FFmpegWork.class);
        OneTimeWorkRequest workRequest = requestBuilder.setInputData(data).build();
        WorkManager.getInstance().enqueue(workRequest);
    }

    /**
     * Creates a new non-cancelable dialog for each run and stores it in progressDialog, which both
     * result callbacks dismiss.
     */
    public void showProgress() {
        AdUtils.isAppOpenAdAllowed = false;
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Work runs in UI-thread hops: the first posts the media scan, and the second handles the
     * scan-complete callback, which does not arrive on the UI thread. Only after the scan is the
     * dialog closed and either the interstitial or the result screen shown.
     */
    @Override
    public void onSuccess() {
        Log.e(TAG, "onSuccess: " );
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isOutputFailed = false;
                Log.e(TAG, "run: " + isOutputFailed );
                MediaScannerConnection.scanFile(activity, new String[]{outputFile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e(TAG, "startCroppingVideo: Scanned Path -> " + path + ", uri -> " + uri);
                                Log.e(TAG, "startCroppingVideo: VideoResizeFile Path -> " + outputFile.getAbsolutePath());
                                progressDialog.dismiss();
                                Toast.makeText(activity, "Video save successfully", Toast.LENGTH_SHORT).show();
                                if (AdUtils.isAdEnabled(activity)) {
                                    // When the ad is shown, its onAdClosed opens the result screen
                                    // instead of this branch.
                                    if (interstitialAd.isLoaded()) {
                                        AdUtils.isAppOpenAdAllowed = false;
                                        AdUtils.isInterstitialShowing = true;
                                        interstitialAd.show();
                                    } else {
                                        launchShareScreen(outputFile.getAbsolutePath(),false);
                                    }
                                } else {
                                    launchShareScreen(outputFile.getAbsolutePath(),false);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Marks the output as failed, deletes any partial file, closes the dialog and reports the
     * failure on the UI thread. The activity stays open so the user can try again.
     */
    @Override
    public void onFailure() {
        Log.e(TAG, "onFailure: ");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isOutputFailed = true;
                if (isOutputFailed && outputFile.exists()) {
                    outputFile.delete();
                }
                progressDialog.dismiss();
                Log.e(TAG, "onChanged: Failed");
                Toast.makeText(activity, "Your performing task failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Progress values are only logged; the dialog shows no percentage.
     */
    @Override
    public void onProgress(float progress) {
        Log.e(TAG, "onProgress: " + progress);
    }

    @Override
    public void onPause()  {
        super.onPause();
        if (videoPlayer != null) {
            // Pausing goes through togglePlayPause so the icon stays in step with the player.
            if (videoPlayer.isPlaying()) togglePlayPause();
        }
        // Detaches this activity from job results while it is not in the foreground; onResume
        // attaches it again.
        FFmpegWork.listenerHolder.setListener(null);
    }

    @Override
    public void onResume()  {
        super.onResume();
        if (videoPlayer != null) {
            if (!videoPlayer.isPlaying())
                binding.ivPlayPause.setImageResource(R.drawable.ic_play_video);
        }
        // Re-registers this activity so results of a running job reach it again.
        FFmpegWork.listenerHolder.setListener(this);
    }

    @Override
    public void onStop()  {
        super.onStop();
        Log.e(TAG, "onStop: " + isOutputFailed);
        // Before any resize outputFile is null, so nothing happens. After a success or an enqueue
        // the flag is false and the file is kept.
        if (isOutputFailed && outputFile != null && outputFile.exists()) {
            outputFile.delete();
            Log.e(TAG, "onStop: Video Resize File Delete");
        } else {
            Log.e(TAG, "onStop: ELSE");
        }
    }
}
