/*
 * Serves as the start screen where the user takes or picks a photo, cuts out its subject
 * automatically or by hand, and moves on to an editor, while also showing ads. Capture and gallery
 * both open the ImagePicker with request code 100, and onActivityResult then shows the progress
 * dialog and decodes the chosen image into sourceBitmap through Glide. In the dialog, the done
 * card either starts automatic segmentation or hands sourceBitmap on for manual cropping.
 * Automatic segmentation runs a GPUImage complexity filter, then an ImageTask that calls
 * StickerMaskGenerator. Finished images travel to the next screen through the static
 * FilePaths.cutoutBitmap, and when an interstitial is loaded it is shown first, with onAdClosed
 * using pendingAction and useAuto to pick the destination. A network fetch fills the shared
 * nativeAds list on a worker thread and signals loadHandler, which builds an auto-sliding pager.
 */
package autobackground.cutout.Splash;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import app.segmentation.StickerMaskGenerator;

import autobackground.changer.cutout.R;
import autobackground.cutout.Activity.BgEditorActivity;
import autobackground.cutout.Activity.FreeCropActivity;
import autobackground.cutout.Subfile.FilePaths;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.material.tabs.TabLayout;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.nguyenhoanglam.imagepicker.model.Image;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker;
import com.white.progressview.HorizontalProgressView;

import errors.SegmentationException;

import filter.ComplexityFilter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;

import util.DisplayUtils;
import util.EventLogger;

public class SelectActivity extends AppCompatActivity {


    /**
     * Static, so it is shared by every instance of the activity. fetchAds clears it and its worker
     * thread fills it, while loadHandler and the slide runnable read it on the main thread.
     */
    public static ArrayList<NativeAdItem> nativeAds;

    HorizontalProgressView progressBar;
    CardView resultCard;
    CardView autoCard;
    CardView manualCard;
    LinearLayout autoDescLayout;
    LinearLayout manualDescLayout;
    TextView autoText;
    TextView manualText;
    CardView doneCard;
    LinearLayout progressLayout;
    LinearLayout topLayout;
    ViewPager autoPager;
    LinearLayout captureLayout, galleryLayout, albumLayout, rateLayout;
    /**
     * Built once in setupDialog. Every card field below it is looked up from this dialog, so none
     * of them exists before setupDialog runs.
     */
    Dialog progressDialog;
    private File tempFile;
    private UnifiedNativeAd nativeAd;
    private View nativeAdLayout = null;
    private InterstitialAd interstitialAd;
    /**
     * Created each time loadHandler receives message 1 with a non-empty list, and cancelled in
     * onDestroy.
     */
    Timer slideTimer;
    /**
     * A SUCCESS status only logs. Any other status is passed to the BaseLoaderCallback default
     * handling. onResume also calls this directly when the bundled library initialises.
     */
    private BaseLoaderCallback openCvCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            switch (status) {
                case LoaderCallbackInterface.SUCCESS: {
                    Log.i("OpenCV", "OpenCV loaded successfully");
                    break;
                }
                default: {
                    super.onManagerConnected(status);
                    break;
                }
            }
        }
    };

    static {
        // Runs once when the class is loaded, before any instance can call the native SmallAd or
        // getCode methods that this library provides.
        System.loadLibrary("my-blur");
        nativeAds = new ArrayList<>();
    }
    /**
     * fetchAds joins these two strings around the package name to form the request URL.
     */
    public native String SmallAd();
    public native String getCode();

    /**
     * Set by the auto and manual cards in the dialog, and true until the user picks manual. The
     * done card and onAdClosed read it to choose between BgEditorActivity and FreeCropActivity.
     */
    public boolean useAuto = true;
    /**
     * Only an initial value, since loadBitmap replaces it with the display-based limit before
     * every decode.
     */
    protected int imageSize = 1120;
    /**
     * The volatile keyword makes a write from the Glide load listener visible to the click
     * handlers that read it. Null means no image is loaded yet, or the load failed.
     */
    protected volatile Bitmap sourceBitmap = null;
    /**
     * Created in onCreate and reused for every run. runSegmentation releases it before each new
     * task.
     */
    protected StickerMaskGenerator segmenter = null;
    /**
     * Passed to the segmenter and the task for event tracking. The task also uses its context to
     * reach SharedPreferences.
     */
    protected EventLogger storage = null;



    /**
     * Decodes the image at most imageSize on each side, with the limit taken from the display. On
     * failure the user sees a toast and sourceBitmap stays null, as onActivityResult left it.
     */
    private void loadBitmap(String imgPath) {
        imageSize = DisplayUtils.getMaxImageSize(this);
        // Disallowing hardware bitmaps keeps the decoded pixels in ordinary memory, where GPUImage
        // and the mask generator can read them.
        RequestBuilder<Bitmap> images = Glide.with(this).asBitmap().apply(new RequestOptions().disallowHardwareConfig());
        images.load(imgPath);
        RequestBuilder<Bitmap> load = images.apply(new RequestOptions().override(imageSize, imageSize).format(DecodeFormat.PREFER_ARGB_8888));
        load.listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object o, Target<Bitmap> target, boolean isFirstResource) {
                Toast.makeText(SelectActivity.this, "load failed", Toast.LENGTH_SHORT).show();
                // Returning false leaves Glide to finish its normal failure handling after the
                // toast.
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object o, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                sourceBitmap = resource;
                // Returning true marks the resource as handled, so the bitmap is kept only in
                // sourceBitmap.
                return true;
            }
        });
        // The future that submit returns is not kept. The method returns before decoding ends,
        // which is why the dialog can be on screen while sourceBitmap is still null.
        load.submit();
    }

    /**
     * The page the slide runnable moves to next. It wraps to 0 once it reaches the list size.
     */
    private int slideIndex = 0;


    /**
     * Only the grant is forwarded to the caller's handler. The caller is never told of a denial,
     * so its action simply does not start.
     */
    private void askPermissions(String[] permissions, final PermissionHandler permissionHandler) {
        Permissions.check(this, permissions, null, null, new PermissionHandler() {
            @Override
            public void onGranted() {
                permissionHandler.onGranted();
            }
        });
    }


    private void showResult() {
        // A null result means nothing was segmented. The user is told to switch to manual mode,
        // and resultCard stays hidden as onActivityResult left it, with the cards enabled again.
        Bitmap sticker = segmenter.buildStickerMask(true);
        if (sticker != null) {
            // The cutout goes into the same static slot that the manual path fills before opening
            // FreeCropActivity.
            FilePaths.cutoutBitmap = segmenter.buildStickerMask(true);
            resultCard.setVisibility(View.VISIBLE);

        } else {
            Toast.makeText(this, "We did not found any object . Try Manually", Toast.LENGTH_SHORT).show();
            autoCard.setEnabled(true);
            manualCard.setEnabled(true);
            doneCard.setEnabled(true);
        }
    }

    /**
     * Opens a camera-only picker. The request code 100 must match the check in onActivityResult,
     * or the captured image is ignored.
     */
    private void openCamera() {
        ImagePicker.Builder picker = ImagePicker.with(this);
        picker.setToolbarColor("#212121");
        picker.setStatusBarColor("#000000");
        picker.setToolbarTextColor("#FFFFFF");
        picker.setToolbarIconColor("#FFFFFF");
        picker.setProgressBarColor("#4CAF50");
        picker.setBackgroundColor("#212121");
        picker.setCameraOnly(true);
        picker.setDoneTitle("Done");
        picker.setAlwaysShowDoneButton(true);
        picker.setRequestCode(100);
        picker.setKeepScreenOn(true);
        picker.start();
    }

    /**
     * Opens a single-image gallery picker in folder mode with no camera tile. It shares request
     * code 100 with the camera path, so both end in the same onActivityResult branch.
     */
    private void openGallery() {
        ImagePicker.Builder picker = ImagePicker.with(this);
        picker.setToolbarColor("#212121");
        picker.setStatusBarColor("#000000");
        picker.setToolbarTextColor("#FFFFFF");
        picker.setToolbarIconColor("#FFFFFF");
        picker.setProgressBarColor("#4CAF50");
        picker.setBackgroundColor("#212121");
        picker.setCameraOnly(false);
        picker.setMultipleMode(false);
        picker.setFolderMode(true);
        picker.setShowCamera(false);
        picker.setDoneTitle("Done");
        picker.setAlwaysShowDoneButton(true);
        picker.setRequestCode(100);
        picker.setKeepScreenOn(true);
        picker.start();
    }


    /**
     * Holds 1 after capture or gallery and 2 after album. onAdClosed reads it to decide where to
     * go once the interstitial closes, and at 0 nothing follows the close.
     */
    public int pendingAction = 0;

    /**
     * Requests one unified native ad. When one loads, it replaces the previous ad, shows
     * nativeAdLayout in place of topLayout and is bound to the template view. A failed load
     * changes nothing, so topLayout stays visible.
     */
    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.ad_native_id));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // The earlier ad is destroyed before the reference is overwritten, so only the
                // newest ad is held.
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                nativeAd = unifiedNativeAd;

                // This depends on onCreate having found nativeAdLayout and topLayout before
                // loadNativeAd is called.
                nativeAdLayout.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.GONE);

                NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();
                TemplateView template = findViewById(R.id.my_template);
                template.setStyles(styles);
                template.setNativeAd(unifiedNativeAd);
            }

        });

        // Video ads start muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {

            }
        };
        builder.withAdListener(adListener);

        builder.build().loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Builds the progress dialog and wires its cards. It must run before onActivityResult, the
     * done card or startProcessing touches any of these fields, which is why onCreate calls it.
     */
    private void setupDialog() {
        progressDialog = new Dialog(SelectActivity.this, R.style.Theme_Dialog);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps do not close the dialog. It closes only through the
        // dismiss calls in the done and result card handlers.
        progressDialog.setCancelable(false);
        progressDialog.setContentView(R.layout.progress_value);
        // get reference


        progressBar = progressDialog.findViewById(R.id.progressBar);
        resultCard = progressDialog.findViewById(R.id.btnView);
        autoCard = progressDialog.findViewById(R.id.cardAuto);
        manualCard = progressDialog.findViewById(R.id.cardMan);
        doneCard = progressDialog.findViewById(R.id.cardDone);
        autoDescLayout = progressDialog.findViewById(R.id.linAutoDesc);
        manualDescLayout = progressDialog.findViewById(R.id.linManDesc);
        progressLayout = progressDialog.findViewById(R.id.linProgress);
        autoText = progressDialog.findViewById(R.id.txtAuto);
        manualText = progressDialog.findViewById(R.id.txtMan);


        // Switches to automatic mode and swaps the highlight and description over to the auto
        // card.
        autoCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useAuto = true;
                autoCard.setCardBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                autoText.setTextColor(getResources().getColor(R.color.white));
                autoDescLayout.setVisibility(View.VISIBLE);
                manualDescLayout.setVisibility(View.GONE);
                manualCard.setCardBackgroundColor(getResources().getColor(R.color.white));
                manualText.setTextColor(getResources().getColor(R.color.blacktrans));

            }
        });
        // The mirror of the auto card, switching to manual mode.
        manualCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useAuto = false;
                autoCard.setCardBackgroundColor(getResources().getColor(R.color.white));
                autoText.setTextColor(getResources().getColor(R.color.blacktrans));
                autoDescLayout.setVisibility(View.GONE);
                manualDescLayout.setVisibility(View.VISIBLE);
                manualCard.setCardBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                manualText.setTextColor(getResources().getColor(R.color.white));

            }
        });

        doneCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disables all three cards while a run is in progress, so repeated taps cannot
                // start overlapping tasks. onActivityResult enables them again for the next image,
                // and so do startProcessing and showResult when no run starts or it finds nothing.
                if (useAuto) {

                    autoCard.setEnabled(false);
                    manualCard.setEnabled(false);
                    doneCard.setEnabled(false);
                    progressLayout.setVisibility(View.VISIBLE);
                    startProcessing();
                } else if (sourceBitmap != null) {
                    // Manual mode skips segmentation and passes the loaded bitmap straight to the
                    // next screen through FilePaths.cutoutBitmap; with none loaded yet it waits.
                    FilePaths.cutoutBitmap = sourceBitmap;

                    progressDialog.dismiss();
                    // When the interstitial is ready, navigation waits for onAdClosed. There,
                    // pendingAction is 1 after capture or gallery and useAuto is false, so
                    // FreeCropActivity opens.
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {

                        // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing
                        // FreeCropActivity in the task instead of stacking a second one.
                        Intent i = new Intent(SelectActivity.this, FreeCropActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }

                }
            }
        });

        // This card is only visible after showResult has found an object.
        resultCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.dismiss();

                // The same deferral as in the manual path applies. With useAuto true, onAdClosed
                // opens BgEditorActivity.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    Intent in = new Intent(SelectActivity.this, BgEditorActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(in);
                }

            }
        });

    }


    /**
     * Starts with an empty point set, so segmentation runs with no user-chosen points.
     */
    public void processImage(final Bitmap bitmap) {
        Set<PointF> set = new HashSet<>();
        processWithFilter(bitmap, set);
        System.out.println("DATA== 2");
    }


    /**
     * Releases the segmenter, then starts a task with the original bitmap and the filtered copy, a
     * sample size of 10, and weak references to the segmenter, logger and activity. execute queues
     * it on the default serial executor of AsyncTask.
     */
    public void runSegmentation(Bitmap selectedBitmap, Bitmap complexityCopy, Set<PointF> mClickSet) {
        AssetManager assets = getAssets();
        System.out.println("DATA==  4");
        segmenter.release();
        ImageTask imageTask = new ImageTask(new WeakReference<>(segmenter), 10, new WeakReference<>(storage), assets, mClickSet, new WeakReference<>(this));
        imageTask.execute(selectedBitmap, complexityCopy);
    }


    /**
     * A null bitmap ends here without starting a task. Otherwise GPUImage applies ComplexityFilter
     * at level 1 to give the second input the segmenter takes beside the original.
     */
    public void processWithFilter(Bitmap bmp, Set<PointF> mClickSet) {
        if (bmp != null) {
            GPUImage gpuImage = new GPUImage(this);
            gpuImage.setImage(bmp);
            ComplexityFilter complexityFilter = new ComplexityFilter();
            complexityFilter.setLevel(1);
            gpuImage.setFilter(complexityFilter);
            Bitmap filteredBitmap = gpuImage.getBitmapWithFilterApplied();
            System.out.println("DATA==  3");

            runSegmentation(bmp, filteredBitmap, mClickSet);
        }

    }


    /**
     * Called only from the onProgressUpdate and onPostExecute methods of ImageTask, which
     * AsyncTask runs on the main thread, so touching the view here is allowed.
     */
    public void updateProgress(int percent) {
        progressBar.setProgress(percent);
    }


    /**
     * An inner class, so onPostExecute can call showResult on its activity. Inputs are the source
     * bitmap and its complexity map, progress values are percentages, and the result is the mask,
     * or null after a SegmentationException.
     */
    public class ImageTask extends AsyncTask<Bitmap, Integer, Bitmap> {
        private WeakReference<StickerMaskGenerator> segmenterRef;
        private int sampleSize;
        private WeakReference<EventLogger> storageRef;
        private AssetManager assets;
        private Set<PointF> points;
        private WeakReference<SelectActivity> activityRef;

        public ImageTask(WeakReference<StickerMaskGenerator> segmenterRef, int sampleSize, WeakReference<EventLogger> storageRef, AssetManager assets, Set<PointF> points, WeakReference<SelectActivity> activityRef) {
            this.segmenterRef = segmenterRef;
            this.sampleSize = sampleSize;
            this.storageRef = storageRef;
            this.assets = assets;
            this.points = points;
            this.activityRef = activityRef;
            System.out.println("DATA==  5");
        }

        @Override
        public Bitmap doInBackground(Bitmap... param) {
            // The model is loaded lazily on the background thread the first time any run finds it
            // not loaded.
            if (!segmenterRef.get().isModelLoaded()) {
                StickerMaskGenerator.loadModel(storageRef.get(), assets);
            }
            // the radius must be odd
            int radius = sampleSize;
            // A sampleSize of 10 becomes a radius of 11, while an odd value such as 9 is kept as
            // is.
            if (radius % 2 == 0) radius++;
            storageRef.get().track(6, "start_processing");
            // 11 marks the start before generateMask begins reporting its own progress.
            publishProgress(11);
            System.out.println("DATA==  6");

            try {
                // Each progress value from the generator goes through publishProgress, which
                // delivers it to onProgressUpdate on the main thread.
                return segmenterRef.get().generateMask(param[0], param[1], radius, points, new StickerMaskGenerator.ProgressListener() {
                    @Override
                    public void onProgress(int progress) {
                        publishProgress(progress);

                    }
                });
            } catch (SegmentationException ex) {
                // On a segmentation failure, the task tracks the event, records model_init_failed
                // in the autoblur.quickblur preferences and returns null. Exceptions of other
                // types are not caught here.
                storageRef.get().track(49, "something_went_wrong");
                storageRef.get().getContext().getSharedPreferences("autoblur.quickblur", MODE_PRIVATE).edit().putBoolean("model_init_failed", true).apply();
                return null;
            }

        }

        @Override
        public void onPostExecute(Bitmap result) {
            // The bar jumps to 100 whatever the outcome. showResult then decides between the
            // result card and the manual-mode toast.
            activityRef.get().updateProgress(100);
            System.out.println("DATA==  7");

            showResult();
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            activityRef.get().updateProgress(values[0]);
        }

    }


    /**
     * Created as a field on the main thread, so messages from the fetch thread are handled there.
     * Message 1 builds the pager when the list is not empty. Messages 2 and 3, sent on JSON or
     * null errors, need no action here.
     */
    private Handler loadHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                if (nativeAds.size() > 0) {
                    System.out.println("DATA==" + nativeAds.size());
                    autoPager.setAdapter(new BannerAdapter(SelectActivity.this, nativeAds));
                    autoPager.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    TabLayout tabLayout = findViewById(R.id.tab_layout);
                    // Passing true keeps the tab dots in step with the adapter if its data
                    // changes.
                    tabLayout.setupWithViewPager(autoPager, true);

                    final Handler handler = new Handler();
                    final Runnable slideToNext = new Runnable() {
                        public void run() {
                            // The index is checked before the move. With 3 items the pages go 0,
                            // 1, 2, and when the index reaches 3 it resets, so the cycle restarts
                            // at 0.
                            if (slideIndex == nativeAds.size()) {
                                slideIndex = 0;
                            }

                            autoPager.setCurrentItem(slideIndex++, true);
                        }
                    };
                    // The Timer runs on its own thread, so each tick posts the slide to a
                    // main-thread handler. The first slide comes after 500 ms, then every 3000 ms.
                    slideTimer = new Timer();
                    slideTimer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            handler.post(slideToNext);
                        }
                    }, 500L, 3000L);

                }
            }
            return false;
        }
    });

    /**
     * Clears the shared list and sends a GET to a URL built from the native strings and the
     * package name. Each response is parsed on a new thread, and the outcome is reported to
     * loadHandler as message 1, 2 or 3.
     */
    public void fetchAds() {
        nativeAds.clear();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, SmallAd() + (getPackageName()) + getCode(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject obj = new JSONObject(response);
                                    Log.d("JSON", "JSON");
                                    if (obj.has("data")) {
                                        // The expected shape is a data array whose element at
                                        // index 2 holds a medium_ad array. Each entry needs all
                                        // six string keys. A missing key throws JSONException and
                                        // sends message 2, and any items already added stay in the
                                        // list.
                                        JSONArray array = obj.getJSONArray("data")
                                                .getJSONObject(2).getJSONArray("medium_ad");
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject itemObj = array.getJSONObject(i);
                                            Log.d("JSON", "JSON");
                                            String title = itemObj.getString("title");
                                            String icon = itemObj.getString("icon");
                                            String description = itemObj.getString("description");
                                            String btnText = itemObj.getString("button");
                                            String img = itemObj.getString("banner");
                                            String pkg = itemObj.getString("app_package");

                                            NativeAdItem item = new NativeAdItem(title, icon, description, btnText, img, pkg);
                                            nativeAds.add(item);
                                        }
                                    }

                                    // Also sent when there is no data key. In that case the list
                                    // is empty and loadHandler builds nothing.
                                    loadHandler.sendEmptyMessage(1);

                                } catch (JSONException e) {
                                    loadHandler.sendEmptyMessage(2);
                                    e.printStackTrace();
                                } catch (NullPointerException e) {
                                    loadHandler.sendEmptyMessage(3);
                                    e.printStackTrace();
                                }
                            }
                        });
                        thread.start();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }


                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                Log.d("JSON", "getParams");
                return params;
            }
        };
        // The first attempt waits 90,000 ms. With one retry and a multiplier of 1.0, Volley raises
        // the retry timeout to 90,000 + 90,000 × 1.0 = 180,000 ms.
        int socketTimeout = 90000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1,
                1.0f);
        stringRequest.setRetryPolicy(policy);
        // A new request queue is created for each call.
        Volley.newRequestQueue(this).add(stringRequest);
    }

    /**
     * While the bitmap is still loading or if loading failed, no run starts and the cards are
     * enabled again.
     */
    public void startProcessing() {
        if (sourceBitmap != null) {
            System.out.println("DATA==  1");
            processImage(sourceBitmap);
        } else {
            autoCard.setEnabled(true);
            manualCard.setEnabled(true);
            doneCard.setEnabled(true);
            progressLayout.setVisibility(View.GONE);
        }
    }

    @Override
    @SuppressLint("CheckResult")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the first picked image is used.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            System.out.println("DS==10");
            // The picker library returns the chosen images under this key.
            ArrayList<Image> images = data.getParcelableArrayListExtra("ImagePickerImages");

            // The dialog opens before the bitmap has finished decoding. The controls and the bitmap
            // are reset from any previous image.
            sourceBitmap = null;
            progressDialog.show();
            autoCard.setEnabled(true);
            manualCard.setEnabled(true);
            doneCard.setEnabled(true);
            progressLayout.setVisibility(View.GONE);
            resultCard.setVisibility(View.GONE);
            // Only the first picked image is read, on the assumption that the list has at least
            // one entry.
            final String imgPath = images.get(0).getPath();
            loadBitmap(imgPath);
        }

    }


    @Override
    public void onBackPressed() {
        // Back always finishes this activity, even while the dialog is open.
        finish();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Tries the OpenCV library bundled in the app first. If it cannot be loaded,
        // initialisation is handed to OpenCV Manager with version 3.0.0, and the result arrives
        // through openCvCallback. This runs on every resume.
        if (!OpenCVLoader.initDebug()) {
            Log.d("OpenCV", "Internal OpenCV library not Found. Using OpenCV Manager for initialization");
            OpenCVLoader.initAsync("3.0.0", this, openCvCallback);
        } else {
            Log.d("OpenCV", "OpenCV library found inside package. Using it!");
            // Calling the callback directly gives both paths the same success handling.
            openCvCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The logger and segmenter exist before any view is set up, because every later run uses
        // both.
        storage = new EventLogger(this);
        segmenter = new StickerMaskGenerator(storage);

        setContentView(R.layout.activity_select);


        topLayout = findViewById(R.id.linTop);
        autoPager = findViewById(R.id.autoPager);

        // Ads are fetched only when the network is available at creation. No fetch is tried again
        // later.
        if (NetworkUtils.isNetworkAvailable(SelectActivity.this)) {
            fetchAds();
        }


        nativeAdLayout = findViewById(R.id.nativeAdLayout);

        // Loaded once here and reloaded in onAdClosed, so the next isLoaded check has a fresh ad
        // to show.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_Interstitial));
        interstitialAd.loadAd(new AdRequest.Builder().build());


// Prepare the Interstitial Ad Listener
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
                // Value 1 opens the editor or the crop screen according to useAuto, and value 2
                // opens the album.
                if (pendingAction == 1) {
                    Intent i = null;
                    if (useAuto) {
                        i = new Intent(SelectActivity.this, BgEditorActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    } else {
                        i = new Intent(SelectActivity.this, FreeCropActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                    startActivity(i);
                }
                if (pendingAction == 2) {
                    Intent i = new Intent(SelectActivity.this, AlbumActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClicked() {
            }

        });

        nativeAdLayout.requestFocus();
        autoPager.setFocusable(false);
        captureLayout = findViewById(R.id.linCapture);
        galleryLayout = findViewById(R.id.linGallery);
        albumLayout = findViewById(R.id.linAlbum);
        rateLayout = findViewById(R.id.linRate);
        captureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                askPermissions(new String[]{Manifest.permission.CAMERA}, new PermissionHandler() {
                    @Override
                    public void onGranted() {
                        // Creates a folder named after the app on external storage. mkdirs returns
                        // false when the folder already exists.
                        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
                        // Create the storage directory if it does not exist
                        mediaStorageDir.mkdirs();

                        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                            // Uses external storage when it is mounted, and otherwise the app's
                            // internal files directory.
                            tempFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
                        } else {
                            tempFile = new File(getFilesDir(), "temp_photo.jpg");
                        }
                        // Setting pendingAction to 1 makes a closed interstitial lead on to the
                        // editor or crop screen.
                        pendingAction = 1;
                        openCamera();
                    }
                });
            }
        });
        galleryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionHandler() {
                    @Override
                    public void onGranted() {
                        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
                        // Create the storage directory if it does not exist
                        mediaStorageDir.mkdirs();
                        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                            tempFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
                        } else {
                            tempFile = new File(getFilesDir(), "temp_photo.jpg");
                        }
                        pendingAction = 1;
                        openGallery();
                    }
                });
            }
        });
        albumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionHandler() {
                    @Override
                    public void onGranted() {
                        // Setting pendingAction to 2 makes a closed interstitial lead on to
                        // AlbumActivity, matching the direct path below.
                        pendingAction = 2;
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        } else {

                            Intent i = new Intent(SelectActivity.this, AlbumActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        }
                    }
                });
            }
        });
        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A market URI for this package. When no app can handle it, the user gets a toast
                // instead.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(SelectActivity.this, " unable to find market app",
                            Toast.LENGTH_LONG).show();
                }
            }
        });


        autoPager.setFocusable(false);
        nativeAdLayout.requestFocus();
        // The dialog and native ad are set up last. The click listeners above touch the dialog
        // fields only when clicked, and loadNativeAd needs the layouts found earlier.
        setupDialog();
        loadNativeAd();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Cancelling the timer stops further slide posts after the activity is gone.
        if (slideTimer != null) {
            slideTimer.cancel();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

}
