/*
 * Runs the background editor screen. A cutout bitmap from FilePaths.cutoutBitmap is shown in a
 * zoomable view over a background image inside mainFrame. Tool panels let the user swap the
 * background for a numbered frame or a gallery photo, blur the background, change the cutout's
 * contrast, add stickers and text, or open the eraser. The panels share originalBitmap as the
 * unblurred blur source, and pickedPhotoBackground decides whether that source must be reloaded.
 * Saving draws mainFrame into a PNG, records its path in FilePaths.savedImagePath and then opens
 * ShareBlurActivity, sometimes after an interstitial ad; a rewarded video can hide the watermark
 * layout.
 */
package autobackground.cutout.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;

import adapter.FrameAdapter;
import adapter.StickerAdapter;

import autobackground.changer.cutout.R;
import autobackground.cutout.Splash.NetworkUtils;
import autobackground.cutout.Splash.ShareBlurActivity;
import autobackground.cutout.Subfile.FilePaths;
import autobackground.cutout.Subfile.HorizontalListView;
import autobackground.cutout.Subfile.StickerTextView;

import blur.BlurUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.jsibbold.zoomage.ZoomageView;

import editor.ClearEditListener;
import editor.FontAdapter;
import editor.Fonts;
import editor.StickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import util.DisplayUtils;

public class BgEditorActivity extends AppCompatActivity {
    FontAdapter fontAdapter;
    Dialog waitDialog;
    ImageView backButton,textColorButton,textOkButton;
    Button saveButton;
    ZoomageView zoomImage;
    HorizontalListView frameList,stickerList,fontList;
    CardView keepCard,watchCard;
    /**
     * Starting colour of the text colour picker. The chosen colour goes into textColor, not into
     * this field.
     */
    int pickedColor=Color.WHITE;
    /**
     * Stickers added to mainFrame. onDelete removes entries and onTop moves an entry to the end of
     * the list.
     */
    ArrayList<View> stickerViews = new ArrayList<>();
    LinearLayout suitListLayout, framePanel, stickerListLayout ,textLayout;
    LinearLayout textButton, bgButton, stickerButton,blurButton,contrastButton ,eraserButton;
    Integer selectedStickerRes;
    String inputText;
    private String pickedImagePath;
    /**
     * The sticker in edit mode, if any; clearEditCallback and setSelectedSticker switch its edit
     * mode off before another sticker or panel takes over.
     */
    StickerView selectedSticker;
    StickerTextView stickerText;
    /**
     * A single matrix, rewritten in place on every contrast change and then wrapped in a new
     * ColorMatrixColorFilter.
     */
    ColorMatrix colorMatrix = new ColorMatrix();
    ArrayList<String> frameNames;
    /**
     * Unblurred source for the blur seek bar. It starts as the bg_1 drawable and is replaced by
     * loadBackground (picked photo) or LoadPreviewTask (current frame), so repeated blurs never
     * stack.
     */
    Bitmap originalBitmap;
    /**
     * Default decode bound; loadBackground replaces it with DisplayUtils.getMaxImageSize before
     * each picked-image load.
     */
    protected int imageSize = 1120;
    public boolean pickedPhotoBackground = false;
    /**
     * One-based frame number, so list position 0 maps to frame 1, matching the thumbnails built
     * from 1 in setupFrameList.
     */
    public int frameIndex=1;

    ArrayList<Integer> stickerResIds;
    StickerAdapter stickerAdapter;
    Typeface selectedTypeface;
    AppCompatEditText textInput;
    /**
     * Called by the panel buttons, the done button and any touch on mainFrame; the null check
     * covers the case where no sticker has been added yet.
     */
    ClearEditListener clearEditCallback = new ClearEditListener() {
        @Override
        public void clearEdit() {
            if (selectedSticker != null) {
                selectedSticker.setInEdit(false);
            }
        }
    };
    /**
     * Colour passed to stickerText.addText for each new text; set only by the picker's ok button.
     */
    int textColor = Color.WHITE;
    ImageView removeImage;
    ArrayList<Typeface> fontTypefaces;
    LinearLayout blurLayout,contrastLayout,noNetLayout,watermarkLayout;
    /**
     * Both native methods return format patterns. Each is passed to String.format with a frame
     * number, and the result is given to Glide as a load model: Preview for list thumbnails, HDBG
     * for full backgrounds.
     */
    public native String Preview();
    public native String HDBG();
    FrameLayout mainFrame;
    ImageView doneButton;
    private InterstitialAd interstitialAd;
    SeekBar blurSeekBar, contrastSeekBar;
    ImageView bgColorButton,cancelImage;
    ImageView backgroundImage;
    /**
     * removeImage is not hidden here, so each caller sets it separately.
     */
    public void hideAllPanels() {
        // Each tool button calls this before showing its own panel, so at most one of these six
        // panels is visible.
        suitListLayout.setVisibility(View.GONE);
        stickerListLayout.setVisibility(View.GONE);
        framePanel.setVisibility(View.GONE);
        textLayout.setVisibility(View.GONE);
        blurLayout.setVisibility(View.GONE);
        contrastLayout.setVisibility(View.GONE);
    }
    Dialog saveDialog,rewardDialog;
    Button retryButton;
    LinearLayout saveProgressLayout,saveDoneLayout;
    RewardedVideoAd rewardedAd;
    private AdView bannerAd;

    /**
     * Requests a new ad only when none is loaded, so repeated calls do not stack requests; the
     * listener is set again on every call.
     */
    void loadRewardedAd(){
        if (!rewardedAd.isLoaded()) {
            rewardedAd.loadAd(getString(R.string.ad_reward_id),
                    new AdRequest.Builder().build());
        }
        rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewarded(RewardItem rewardItem) {
                System.out.println("RE==  5");
                Toast.makeText(BgEditorActivity.this, "Watermark removed", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRewardedVideoAdClosed() {
                System.out.println("RE==  4");
                // Preloads the next ad as soon as one closes, so the watch card usually finds one
                // ready.
                loadRewardedAd();
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                System.out.println("RE==  7");
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                System.out.println("RE==  6");
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                System.out.println("RE==  1");
            }

            @Override
            public void onRewardedVideoAdOpened() {
                System.out.println("RE==  2");
            }

            @Override
            public void onRewardedVideoCompleted() {
                // The watermark is hidden when the video completes; onRewarded above only shows a
                // toast.
                watermarkLayout.setVisibility(View.GONE);
                System.out.println("RE==  8");
            }

            @Override
            public void onRewardedVideoStarted() {
                System.out.println("RE==  3");
            }
        });
    }

    @Override
    protected  void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results change nothing: neither the cutout nor the background is
        // reloaded.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Result of the eraser screen started with request code 1; the cutout view
                    // re-reads the shared FilePaths.cutoutBitmap so whatever is stored there now
                    // is shown.
                    showOriginalImage();
                    break;
                // Request 202 comes from the gallery pick in bgColorButton. The file path is read
                // from the "_data" column of the first row only, then loaded off the UI thread.
                // When the provider gives no such column, or no cursor, the URI itself is loaded.
                case 202:
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {"_data"};
                    Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    // The URI string is the fallback path; Glide can load content URIs directly,
                    // so the load still works when no file path is found.
                    pickedImagePath = selectedImage.toString();
                    try {
                        if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(filePathColumn[0]) >= 0) {
                            pickedImagePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                        }
                    } finally {
                        if (cursor != null) cursor.close();
                    }
                    // Loading is handed to an AsyncTask so the wait dialog shows while the request
                    // is being set up.
                    new LoadPickedImageTask().execute();
                    break;

            }
        }
    }

    // Scales the RGB channels by (level + 1) around mid-grey
    private static void setContrastMatrix(ColorMatrix matrix, float level) {
        float scale = level + 1.0f;
        // Worked example: the seek bar passes progress / 180, so progress 0 gives scale 1 and
        // translate 0, the identity. Progress 90 gives level 0.5, scale 1.5 and translate (-0.75 +
        // 0.5) * 255 = -63.75, so a channel at 200 becomes 300 - 63.75 = 236.25 (clamped to 255 at
        // most) while 128 stays near 128. The last row keeps alpha unchanged.
        float translate = (-0.5f * scale + 0.5f) * 255.0f;
        matrix.set(new float[]{
                scale, 0, 0, 0, translate,
                0, scale, 0, 0, translate,
                0, 0, scale, 0, translate,
                0, 0, 0, 1, 0
        });
    }
    /**
     * Wraps loadBackground with the wait dialog: shown in onPreExecute and dismissed in
     * onPostExecute, both on the main thread.
     */
    public class LoadPickedImageTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // loadBackground only submits the Glide request; the bitmap itself arrives later in
            // that request's listener.
            loadBackground(pickedImagePath);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            waitDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            waitDialog.show();
        }
    }
    /**
     * Loads a 600x600 copy of the current frame (frameIndex) into originalBitmap, so the blur seek
     * bar has a frame-based source to work from.
     */
    public class LoadPreviewTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            RequestBuilder<Bitmap> requestBuilder = Glide.with(BgEditorActivity.this).asBitmap();
            // Hardware bitmaps keep their pixels in graphics memory and cannot be read by software
            // code, so they are disallowed for a bitmap that BlurUtils will read.
            requestBuilder = requestBuilder.apply(new RequestOptions().override( 600, 600).disallowHardwareConfig());
            String frameUrl = String.format(HDBG(), frameIndex);
            requestBuilder.load(frameUrl);
            requestBuilder.listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    // Returning true marks the result as handled, so Glide delivers it to no
                    // target; the bitmap reaches the app only through this field.
                    originalBitmap = bitmap;
                    return true;
                }
            });
            requestBuilder.submit();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            waitDialog.dismiss();
            // A toast reports when originalBitmap is still null at this point.
            if (originalBitmap == null) {
                Toast.makeText(BgEditorActivity.this,"null",Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            waitDialog.show();
        }
    }
    /**
     * All of the work runs in onPostExecute, on the main thread, because saveViewToFile draws
     * mainFrame and views must be drawn there.
     */
    public class SaveImageTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A failed save is neither scanned nor shown as done.
            if (saveViewToFile(BgEditorActivity.this, mainFrame) == null) {
                saveDialog.dismiss();
                Toast.makeText(BgEditorActivity.this, "Could not save the image", Toast.LENGTH_SHORT).show();
                return;
            }
            // Scanning the new file makes it visible to gallery apps through the media store; the
            // callback only logs.
            MediaScannerConnection.scanFile(getApplicationContext(),
                    new String[]{FilePaths.savedImagePath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Log.v("grokkingandroid",
                                    "file " + path + " was scanned seccessfully: "
                                            + uri);
                        }
                    });
            // After 5000 ms the dialog switches from the progress layout to the done layout, whose
            // save button continues to the share screen.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    saveDoneLayout.setVisibility(View.VISIBLE);
                    saveProgressLayout.setVisibility(View.GONE);
                }
            }, 5000);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
    }

    private void createWaitDialog() {
        // Shared by LoadPickedImageTask and LoadPreviewTask; it must exist before either task
        // runs, so onCreate creates it up front.
        waitDialog = new Dialog(this, R.style.Theme_Dialog);
        // It must be requested before setContentView.
        waitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the user cannot close it while a load is in progress.
        waitDialog.setCancelable(false);
        waitDialog.setContentView(R.layout.wait_dialog);
    }

    /**
     * Assigns textLayout and textInput after initViews has attached listeners that use them. Those
     * listeners read the fields only when they fire, by which point onCreate has finished.
     */
    private void setupTextTools() {
        loadFonts();
        selectedTypeface = Typeface.DEFAULT;
        stickerText = findViewById(R.id.stickerText);
        textLayout = findViewById(R.id.linText);
        textInput = findViewById(R.id.t_edtText);
        textColorButton = findViewById(R.id.t_color);
        textOkButton = findViewById(R.id.t_ok);
        fontList = findViewById(R.id.t_font);
        fontAdapter = new FontAdapter(this, fontTypefaces, "Font");
        fontList.setAdapter(fontAdapter);
        fontList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {

                // The click position indexes fontTypefaces directly, so the adapter must show
                // fonts in the same order that loadFonts adds them.
                selectedTypeface = fontTypefaces.get(position);
                textInput.setTypeface(fontTypefaces.get(position));
            }
        });

        textOkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                inputText = textInput.getText().toString();
                // Empty input adds no text, but the panel still closes.
                if (!TextUtils.isEmpty(inputText)) {
                    stickerText.addText(inputText, selectedTypeface, textColor);
                }
                hideAllPanels();
                removeImage.setVisibility(View.GONE);
            }
        });

        textColorButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ColorPickerDialogBuilder colorPicker = ColorPickerDialogBuilder.with(BgEditorActivity.this);
                colorPicker.setTitle("Choose color");
                colorPicker.initialColor(pickedColor);
                colorPicker.wheelType(ColorPickerView.WHEEL_TYPE.FLOWER);
                colorPicker.density(12);
                colorPicker.setOnColorSelectedListener(new OnColorSelectedListener() {

                    // Live selection is ignored; the colour is applied only through the ok button
                    // below, and cancel leaves textColor unchanged.
                    @Override
                    public void onColorSelected(int color) {
                    }
                });
                colorPicker.setPositiveButton("ok", new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int color, Integer[] allColors) {

                        textColor = color;
                        textInput.setTextColor(color);
                    }
                });
                colorPicker.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                colorPicker.build().show();
            }
        });
    }

    /**
     * Writes the captured view as a PNG named by the current time in milliseconds, inside a folder
     * named after the app at the external storage root. It returns the bitmap on success or null
     * on failure, and updates FilePaths.savedImagePath only on success.
     */
    private Bitmap saveViewToFile(Context context, View view) {
        File directory = new File(Environment.getExternalStorageDirectory() + "/"
                + getString(R.string.app_name));
        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                Log.i("TAG", "Can't create directory to save the image");
                return null;
            }
        }
        String filename = directory.getPath() + File.separator + System.currentTimeMillis() + ".png";
        File imagePath = new File(filename);
        Bitmap returnedBitmap = captureView(view);
        if (returnedBitmap == null) {
            System.out.println("BITMAP==");
        }
        try {
            imagePath.createNewFile();
            FileOutputStream ostream = new FileOutputStream(imagePath);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            returnedBitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
            ostream.flush();
            ostream.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("TAG", "There was an issue saving the image.");
            return null;
        }
        FilePaths.savedImagePath = imagePath.getAbsolutePath();
        return returnedBitmap;
    }
    private Bitmap captureView(View v) {
        // The view must already be laid out: a width or height of zero makes Bitmap.createBitmap
        // throw IllegalArgumentException.
        Bitmap returnedBitmap = Bitmap.createBitmap(v.getWidth(),
                v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = v.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            // With no background drawable, the capture gets a white base instead of transparent
            // pixels.
            canvas.drawColor(Color.WHITE);
        }
        // Draws the view with its children, so the background, cutout, stickers and text inside
        // mainFrame all end up in the bitmap.
        v.draw(canvas);
        return returnedBitmap;
    }

    // Loads a picked image as the background and keeps it as the blur source
    private void loadBackground(String imgPath){
        // Set before the load so that a later blur tap keeps this photo as its source instead of
        // reloading a frame.
        pickedPhotoBackground=true;
        imageSize= DisplayUtils.getMaxImageSize(BgEditorActivity.this);
        RequestBuilder<Bitmap> requestBuilder = Glide.with(BgEditorActivity.this).asBitmap();
        requestBuilder = requestBuilder.apply(new RequestOptions().disallowHardwareConfig());
        requestBuilder.load(imgPath);
        // apply merges these options into the earlier ones, so hardware bitmaps stay disallowed
        // while the size bound and ARGB_8888 format are added.
        requestBuilder = requestBuilder.apply(new RequestOptions().override(imageSize, imageSize).format(DecodeFormat.PREFER_ARGB_8888));
        requestBuilder.listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                Toast.makeText(BgEditorActivity.this, "load failed", Toast.LENGTH_SHORT).show();
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                // The same bitmap becomes both the visible background and the unblurred blur
                // source, so a later blur starts from this photo.
                originalBitmap = bitmap;
                backgroundImage.setImageBitmap(bitmap);
                return true;
            }
        });
        requestBuilder.submit();
    }
    private void setupFrameList() {
        frameNames = new ArrayList<String>();
        // Builds 25 thumbnail models numbered 1 to 25; with frameIndex = position + 1, list
        // position p always matches frame p + 1.
        for (int i = 1; i < 26; i++) {
            frameNames.add(String.format(Preview(), i));
        }
        frameList.setAdapter(new FrameAdapter(BgEditorActivity.this, frameNames));
    }

    private void setupClickListeners() {
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rechecks the network and shows either the frame list or the no-network layout.
                if (NetworkUtils.isNetworkAvailable(BgEditorActivity.this)) {
                    frameList.setVisibility(View.VISIBLE);
                    noNetLayout.setVisibility(View.GONE);
                } else {
                    frameList.setVisibility(View.GONE);
                    noNetLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(BgEditorActivity.this, "No Internet Detected", Toast.LENGTH_SHORT).show();
                }
            }
        });

        textButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                removeImage.setVisibility(View.VISIBLE);
                // Ends any sticker edit and clears the input, so each text session starts empty.
                clearEditCallback.clearEdit();
                hideAllPanels();
                textInput.setText("");
                textLayout.setVisibility(View.VISIBLE);

            }
        });
        stickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAllPanels();
                removeImage.setVisibility(View.VISIBLE);
                stickerListLayout.setVisibility(View.VISIBLE);
                clearEditCallback.clearEdit();
            }
        });
        bgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAllPanels();
                removeImage.setVisibility(View.VISIBLE);
                framePanel.setVisibility(View.VISIBLE);
                // The frame list needs the network, so the no-network layout with its retry button
                // takes its place when there is none.
                if (NetworkUtils.isNetworkAvailable(BgEditorActivity.this)) {
                    frameList.setVisibility(View.VISIBLE);
                    noNetLayout.setVisibility(View.GONE);

                } else {
                    frameList.setVisibility(View.GONE);
                    noNetLayout.setVisibility(View.VISIBLE);
                }
                clearEditCallback.clearEdit();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sticker edit mode, cancelImage and the panels are cleared before the capture, so
                // they are not showing when mainFrame is drawn.
                clearEditCallback.clearEdit();
                cancelImage.setVisibility(View.GONE);
                hideAllPanels();
                removeImage.setVisibility(View.GONE);
                // A new interstitial is created and loaded on each tap. When closed it loads again
                // and opens ShareBlurActivity; saveButton shows it only if it has loaded by then.
                interstitialAd = new InterstitialAd(BgEditorActivity.this);
                interstitialAd.setAdUnitId(BgEditorActivity.this.getString(R.string.admob_Interstitial));
                interstitialAd.loadAd(new AdRequest.Builder().build());
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        interstitialAd.loadAd(new AdRequest.Builder().build());
                        startActivity(new Intent(BgEditorActivity.this,ShareBlurActivity.class));
                    }
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }

                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdOpened() {
                    }
                });
                saveProgressLayout.setVisibility(View.VISIBLE);
                saveDoneLayout.setVisibility(View.GONE);
                saveDialog.show();
                // The click already runs on the main thread, so this Runnable runs at once;
                // AsyncTask.execute has to be called from the main thread.
                runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        new SaveImageTask().execute();
                    }
                });
            }
        });
        bgColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is limited to JPEG and PNG through EXTRA_MIME_TYPES; the result comes
                // back in onActivityResult with request code 202.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                String[] mimetypes = {"image/jpeg", "image/png"};
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
                startActivityForResult(intent, 202);
            }
        });
        blurButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAllPanels();
                removeImage.setVisibility(View.VISIBLE);
                blurLayout.setVisibility(View.VISIBLE);
                // pickedPhotoBackground is true only after a gallery image was loaded through
                // loadBackground, and a frame click resets it to false. So the blur source is
                // either the picked photo, kept as is, or a fresh 600x600 copy of the current
                // frame. On first use it is false, so the first blur tap loads frame 1.
                if (!pickedPhotoBackground) {
                    new LoadPreviewTask().execute();
                }
            }
        });
        contrastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting to 0 fires onProgressChanged when the value changes, which applies the
                // identity matrix. So opening the panel also clears any earlier contrast on the
                // cutout.
                contrastSeekBar.setProgress(0);
                hideAllPanels();
                removeImage.setVisibility(View.VISIBLE);
                contrastLayout.setVisibility(View.VISIBLE);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        eraserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 makes onActivityResult reload the cutout when the eraser returns
                // with RESULT_OK.
                startActivityForResult(new Intent(BgEditorActivity.this, EraseActivity.class), 1);
            }
        } );
        frameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (NetworkUtils.isNetworkAvailable(BgEditorActivity.this)) {
                    // pickedPhotoBackground becomes false here so the next blur tap reloads this
                    // frame as the blur source. Otherwise blur would keep working on the previously picked
                    // photo.
                    pickedPhotoBackground = false;
                    // The blur bar goes back to 0 because the new frame is shown unblurred.
                    blurSeekBar.setProgress(0);
                    frameIndex = position + 1;
                    String frameUrl = String.format(HDBG(), frameIndex);
                    // Glide loads asynchronously straight into the view; originalBitmap is not
                    // touched here, and the next blur tap refreshes it through LoadPreviewTask.
                    Glide.with(BgEditorActivity.this).load(frameUrl).into(backgroundImage);
                } else {
                    frameList.setVisibility(View.GONE);
                    noNetLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(BgEditorActivity.this, "No Internet Detected", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initViews() {

        this.zoomImage = findViewById(R.id.imageZoom);
        // The cutout must already be stored in FilePaths.cutoutBitmap before this screen starts.
        this.zoomImage.setImageBitmap(FilePaths.cutoutBitmap);
        this.backgroundImage = findViewById(R.id.iv_background);
        this.backgroundImage.setImageBitmap(BitmapFactory.decodeResource(this.getResources(),R.drawable.bg_1));
        // Starts the blur source as the same default drawable as the visible background, decoded
        // into its own bitmap.
        originalBitmap = BitmapFactory.decodeResource(this.getResources(),R.drawable.bg_1);
        backButton = findViewById(R.id.back);
        eraserButton = findViewById(R.id.eraser);
        mainFrame = findViewById(R.id.main_frame);
        ImageView overlayImage = findViewById(R.id.overlayimage);
        suitListLayout = findViewById(R.id.listsuit);
        HorizontalListView suitlist = findViewById(R.id.suitlist);
        framePanel = findViewById(R.id.listframe);
        frameList = findViewById(R.id.framelist);
        stickerListLayout = findViewById(R.id.liststicker);
        blurButton = findViewById(R.id.blur);
        contrastButton=findViewById(R.id.contrast);
        stickerList = findViewById(R.id.fmsticker);
        blurLayout = findViewById(R.id.listBlur);
        contrastLayout=findViewById(R.id.listContrast);
        blurSeekBar=findViewById(R.id.blurBar);
        contrastSeekBar=findViewById(R.id.contrastBar);
        textButton = findViewById(R.id.text);
        bgButton = findViewById(R.id.bg);

        stickerButton = findViewById(R.id.sticker);
        doneButton =findViewById(R.id.done);
        bgColorButton = findViewById(R.id.bg_color);
        noNetLayout = findViewById(R.id.linNoNet);
        retryButton = findViewById(R.id.btnRetry);
        watermarkLayout = findViewById(R.id.linWatermark);
        cancelImage = findViewById(R.id.imgCancel);
        removeImage = findViewById(R.id.imgRemove);
        blurSeekBar.setProgress(0);
        // The blur bar runs from 0 to 25, and BlurUtils.blur gets the raw progress value.
        blurSeekBar.setMax(25);
        setupFrameList();
        setupStickerList();
        setupClickListeners();
        // Any touch on the canvas leaves sticker edit mode and closes the panels; returning false
        // leaves the event unconsumed, so the view's own touch handling still runs.
        mainFrame.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                clearEditCallback.clearEdit();
                hideAllPanels();
                removeImage.setVisibility(View.GONE);
                return false;
            }
        });
        removeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAllPanels();
                removeImage.setVisibility(View.GONE);
            }
        });
        // initAds must run here: onPause, onResume and the watch card all use rewardedAd, which it
        // assigns.
        initAds();
        setupRewardDialog();
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Blurs only when the finger lifts, not on every step, and always from
                // originalBitmap. For example, moving to 10 and then back to 5 gives a blur of 5
                // on the source, not a blur of 5 on top of 10.
                if (originalBitmap != null) {
                    Bitmap bitmap = BlurUtils.blur(originalBitmap,seekBar.getProgress());
                    backgroundImage.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });
        contrastSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Dividing by 180 maps the seek bar value to the level in setContrastMatrix; the
                // filter is applied to the cutout view only, not to the background.
                setContrastMatrix(colorMatrix, progress / 180.0f);
                zoomImage.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets the user choose between keeping the watermark and watching a rewarded
                // video.
                rewardDialog.show();
            }
        });
    }
    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getBannerAdSize();
        // The size must be set before loadAd; the listener only forwards onAdLoaded to its
        // superclass.
        bannerAd.setAdSize(adSize);
        bannerAd.loadAd(adRequest);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    private AdSize getBannerAdSize() {
        // Screen width in dp, used as the ad width
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        // Example: a screen 1080 pixels wide at density 2.75 gives (int)(1080 / 2.75) = 392 dp as
        // the adaptive banner width.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void loadFonts() {
        // The order of these adds is the order of the font list and the index used by its click
        // listener.
        fontTypefaces = new ArrayList<Typeface>();
        fontTypefaces.add(Fonts.font8(getApplicationContext()));
        fontTypefaces.add(Fonts.font9(getApplicationContext()));
        fontTypefaces.add(Fonts.font10(getApplicationContext()));
        fontTypefaces.add(Fonts.font11(getApplicationContext()));
        fontTypefaces.add(Fonts.font1(getApplicationContext()));
        fontTypefaces.add(Fonts.font2(getApplicationContext()));
        fontTypefaces.add(Fonts.font3(getApplicationContext()));
        fontTypefaces.add(Fonts.font4(getApplicationContext()));
        fontTypefaces.add(Fonts.font5(getApplicationContext()));
        fontTypefaces.add(Fonts.font6(getApplicationContext()));
        fontTypefaces.add(Fonts.font7(getApplicationContext()));
    }
    private void setupStickerList() {
        loadStickerResources();
        stickerAdapter = new StickerAdapter(this, stickerResIds);
        stickerList.setAdapter(stickerAdapter);
        stickerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(
                    AdapterView<?> arg0,
                    View arg1,
                    int position,
                    long arg3) {
                // Each tap creates a new sticker view that fills mainFrame, adds it to mainFrame
                // and to stickerViews, and makes it the only sticker in edit mode.
                final StickerView sticker = new StickerView(BgEditorActivity.this);
                selectedStickerRes = stickerResIds.get(position);
                sticker.setImageResource(selectedStickerRes.intValue());
                sticker.setOperationListener(new StickerView.OperationListener() {
                    @Override
                    public void onDelete() {
                        stickerViews.remove(sticker);
                        // Removed from both the list and the frame, so a deleted sticker is
                        // neither tracked nor drawn.
                        mainFrame.removeView(sticker);
                    }

                    @Override
                    public void onEdit(StickerView stickerView) {
                        selectedSticker.setInEdit(false);
                        selectedSticker = stickerView;
                        selectedSticker.setInEdit(true);
                    }

                    @Override
                    public void onTop(StickerView stickerView) {
                        // Moves the sticker to the end of the list
                        int index = stickerViews.indexOf(stickerView);
                        // A sticker already last is left alone. Example: with stickers [a, b, c],
                        // onTop(a) removes index 0 and appends it, giving [b, c, a]; add(size, x)
                        // is the same as add(x).
                        if (index != stickerViews.size() - 1) {
                            StickerView top = (StickerView) stickerViews.remove(index);
                            stickerViews.add(stickerViews.size(), top);
                        }
                    }
                });
                mainFrame.addView(sticker, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                stickerViews.add(sticker);
                setSelectedSticker(sticker);
            }

            private void setSelectedSticker(StickerView stickerView) {
                if (selectedSticker != null) {
                    selectedSticker.setInEdit(false);
                }
                selectedSticker = stickerView;
                stickerView.setInEdit(true);
            }
        });
    }
    private void loadStickerResources() {
        // Fifty sticker drawables; their order is the sticker list's order and the position used
        // in the click listener.
        stickerResIds = new ArrayList<Integer>();
        stickerResIds.add(R.drawable.st1);
        stickerResIds.add(R.drawable.st2);
        stickerResIds.add(R.drawable.st3);
        stickerResIds.add(R.drawable.st4);
        stickerResIds.add(R.drawable.st5);
        stickerResIds.add(R.drawable.st6);
        stickerResIds.add(R.drawable.st7);
        stickerResIds.add(R.drawable.st8);
        stickerResIds.add(R.drawable.st9);
        stickerResIds.add(R.drawable.st10);
        stickerResIds.add(R.drawable.st11);
        stickerResIds.add(R.drawable.st12);
        stickerResIds.add(R.drawable.st13);
        stickerResIds.add(R.drawable.st14);
        stickerResIds.add(R.drawable.st15);
        stickerResIds.add(R.drawable.st16);
        stickerResIds.add(R.drawable.st17);
        stickerResIds.add(R.drawable.st18);
        stickerResIds.add(R.drawable.st19);
        stickerResIds.add(R.drawable.st20);
        stickerResIds.add(R.drawable.st21);
        stickerResIds.add(R.drawable.st22);
        stickerResIds.add(R.drawable.st23);
        stickerResIds.add(R.drawable.st24);
        stickerResIds.add(R.drawable.st25);
        stickerResIds.add(R.drawable.st26);
        stickerResIds.add(R.drawable.st27);
        stickerResIds.add(R.drawable.st28);
        stickerResIds.add(R.drawable.st29);
        stickerResIds.add(R.drawable.st30);
        stickerResIds.add(R.drawable.st31);
        stickerResIds.add(R.drawable.st32);
        stickerResIds.add(R.drawable.st33);
        stickerResIds.add(R.drawable.st34);
        stickerResIds.add(R.drawable.st35);
        stickerResIds.add(R.drawable.st36);
        stickerResIds.add(R.drawable.st37);
        stickerResIds.add(R.drawable.st38);
        stickerResIds.add(R.drawable.st39);
        stickerResIds.add(R.drawable.st40);
        stickerResIds.add(R.drawable.st41);
        stickerResIds.add(R.drawable.st42);
        stickerResIds.add(R.drawable.st43);
        stickerResIds.add(R.drawable.st44);
        stickerResIds.add(R.drawable.st45);
        stickerResIds.add(R.drawable.st46);
        stickerResIds.add(R.drawable.st47);
        stickerResIds.add(R.drawable.st48);
        stickerResIds.add(R.drawable.st49);
        stickerResIds.add(R.drawable.st50);
    }
    private void setupRewardDialog(){
        // Not cancelable, so the user must pick one of the two cards to close it.
        rewardDialog = new Dialog(this, R.style.Theme_Dialog);
        rewardDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rewardDialog.setCancelable(false);
        rewardDialog.setContentView(R.layout.reward_ad);
        keepCard = rewardDialog.findViewById(R.id.cardKeep);
        watchCard = rewardDialog.findViewById(R.id.cardWatch);
        keepCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rewardDialog.dismiss();
            }
        });
        watchCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rewardDialog.dismiss();
                // If no ad has loaded, the user sees an error toast and a new load starts, so a
                // later tap can succeed.
                if (rewardedAd.isLoaded()) {
                    rewardedAd.show();
                } else {
                    Toast.makeText(BgEditorActivity.this,"Unknown Error Occured.Try Again Later",Toast.LENGTH_SHORT).show();
                    loadRewardedAd();
                }
            }
        });
    }
    private void showOriginalImage() {
        // Shows whatever bitmap FilePaths.cutoutBitmap currently holds; used at startup and after
        // the eraser returns.
        zoomImage.setImageBitmap(FilePaths.cutoutBitmap);
    }
    private void setupSaveDialog() {
        this.saveDialog = new Dialog(this, R.style.Theme_Dialog);
        // A transparent window background leaves only the save_dialog layout visible. lin1 and
        // lin2 are the progress and done layouts that the done button and SaveImageTask switch
        // between.
        this.saveDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.saveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.saveDialog.setCancelable(false);
        this.saveDialog.setContentView(R.layout.save_dialog);
        saveProgressLayout = this.saveDialog.findViewById(R.id.lin1);
        saveDoneLayout = this.saveDialog.findViewById(R.id.lin2);
        saveButton = saveDialog.findViewById(R.id.btnSave);
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveDialog.dismiss();
                // Shows the interstitial if it has loaded; otherwise goes straight to the share
                // screen. Its onAdClosed opens the share screen after the ad.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    startActivity(new Intent(BgEditorActivity.this,ShareBlurActivity.class));
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because initViews and setupTextTools look up their views
        // in it.
        setContentView(R.layout.activity_bg_editor);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        FilePaths.cutoutBitmap.getWidth();
        FilePaths.cutoutBitmap.getHeight();
        // Order matters: the views come first, then text tools, then the save and wait dialogs.
        // The wait dialog must exist before any load task runs, and the save dialog before the
        // done button is tapped.
        initViews();
        setupTextTools();
        setupSaveDialog();
        createWaitDialog();
        showOriginalImage();
        // The banner is built in code and added to the banner container, replacing anything the
        // layout put there.
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(getResources().getString(R.string.admob_banner));
        LinearLayout adLayout = findViewById(R.id.banner_container);
        adLayout.removeAllViews();
        adLayout.addView(bannerAd);
        loadBannerAd();

    }
    private void initAds(){
        // Initialises the ads library with the app id before the rewarded instance is taken and
        // loaded.
        MobileAds.initialize(this, getString(R.string.admob_app_id));
        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        loadRewardedAd();
    }
    @Override
    protected void onDestroy() {
        // Dismissing the save dialog before the activity is destroyed avoids a leaked window
        // error.
        if (this.saveDialog != null) {
            this.saveDialog.dismiss();
            this.saveDialog = null;
        }
        if (this.rewardedAd != null) {
            this.rewardedAd.destroy( BgEditorActivity.this);
        }
        super.onDestroy();
    }
    @Override
    public void onPause() {
        // Passes the activity's pause and resume on to the rewarded ad; rewardedAd is always set
        // here because initViews calls initAds from onCreate.
        rewardedAd.pause(this);
        super.onPause();
    }
    @Override
    public void onResume() {
        rewardedAd.resume(this);
        super.onResume();
    }
}
