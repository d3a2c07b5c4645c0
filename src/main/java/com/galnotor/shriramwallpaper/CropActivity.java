/*
 * Shows a crop view built from the bg_one drawable at full screen size, lets the user rotate it
 * and switch between free and 1:1 aspect ratios, and saves the crop on request. save starts a
 * CropSaveTask, which takes the crop bytes from the view, decodes them into croppedBitmap, writes
 * that bitmap as a JPEG to the app's files directory and then finishes the activity with a result.
 * sourceBitmap is shared state: onCreate decodes it, the crop view is built on it, and the task
 * recycles it once the crop is taken. cancel and save take a View so they can serve as click
 * handlers.
 */
package com.galnotor.shriramwallpaper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import app.crop.CropView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Lets the user crop the bg_one drawable at a free or square aspect ratio. The result is stored
 * as cropped.jpg in the app's files and handed back through the static croppedBitmap and
 * RESULT_OK.
 */
public class CropActivity extends Activity {

    private CropView cropView;
    /**
     * Public and static so it outlives this activity instance; each save replaces it with a newly
     * decoded bitmap.
     */
    public static Bitmap croppedBitmap;
    private ImageButton rotateLeftButton;
    private ImageButton rotateRightButton;
    private RadioButton oneToOneRadio;
    private RadioButton freeAspectRadio;
    /**
     * Must stay valid until CropSaveTask has read the crop bytes, since that task recycles it
     * afterwards.
     */
    private Bitmap sourceBitmap;
    private DisplayMetrics displayMetrics;

    private void findViews() {
        freeAspectRadio = findViewById(R.id.freeAspectRatioRadioButton);
        oneToOneRadio = findViewById(R.id.oneXoneAspectRatioRadioButton);
        rotateLeftButton = findViewById(R.id.cropRotateLeftImageButton);
        rotateRightButton = findViewById(R.id.cropRotateRightImageButton);
    }

    private void rotateLeft() {
        cropView.rotateLeft();
    }

    private void rotateRight() {
        cropView.rotateRight();
    }

    private void setRotateListeners() {
        rotateLeftButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Rotating on ACTION_DOWN gives one turn per touch rather than one per move or up
                // event; returning false leaves the event unconsumed, so the button keeps its
                // normal press handling.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    rotateLeft();
                }
                return false;
            }
        });
        rotateRightButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    rotateRight();
                }
                return false;
            }
        });
    }

    /**
     * Ends with RESULT_CANCELED, and no file or croppedBitmap is written on this path.
     */
    public void cancel(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Crops off the main thread behind a spinner, then ends the activity with RESULT_OK, or with
     * RESULT_CANCELED when the crop could not be stored. The spinner is not cancelable, so the
     * user cannot start a second save while one is running.
     */
    class CropSaveTask extends AsyncTask<Void, Void, Void> {
        private byte[] croppedBytes;
        /**
         * Stays false unless compress reports success, so an IOException while opening or closing
         * the file leads to RESULT_CANCELED.
         */
        private boolean saved;
        private ProgressDialog cropInBackground;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built on the UI thread, before doInBackground starts.
            cropInBackground = new ProgressDialog(CropActivity.this);
            cropInBackground.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            cropInBackground.setCancelable(false);
            cropInBackground.show();
        }

        /**
         * Runs on the background thread. getCropBytes must run before sourceBitmap is recycled below,
         * because the crop view was built from that bitmap.
         */
        protected Void cropImage(Void... voids) {
            this.croppedBytes = cropView.getCropBytes();
            croppedBitmap = BitmapFactory.decodeByteArray(croppedBytes, 0,
                    croppedBytes.length);
            // Every save uses the same file name, so a new crop overwrites the previous one.
            File pictureFile = new File(getFilesDir(), "cropped.jpg");
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(pictureFile);

                // Quality 100 is the highest JPEG quality; compress returns whether the write
                // succeeded, which decides the result code.
                saved = croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
            } catch (IOException e) {

            }

            sourceBitmap.recycle();
            return null;
        }

        /**
         * Runs on the UI thread via onPostExecute; the spinner is dismissed before finish so it is
         * not left on a finishing activity.
         */
        protected void onCropFinished(Void v) {
            cropInBackground.dismiss();
            setResult(saved ? RESULT_OK : RESULT_CANCELED);
            finish();

            super.onPostExecute(v);
        }

        @Override
        protected Void doInBackground(Void[] voids) {
            // AsyncTask calls doInBackground on a worker thread, and all the work is done in
            // cropImage.
            return cropImage(voids);
        }

        @Override
        protected void onPostExecute(Void result) {
            onCropFinished(result);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_layout);
        // Locks the screen to portrait, so the metrics read below do not change with rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        findViews();

        setRotateListeners();
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay()
                .getMetrics(this.displayMetrics);

        String imagePath = getIntent().getStringExtra("image");
        sourceBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.bg_one);
        // A null bitmap means decoding failed; the activity shows a toast and finishes, and return
        // skips building a crop view on a null bitmap.
        if (sourceBitmap == null) {
            Toast toast = Toast.makeText(CropActivity.this, "Unable to Load This Image !", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
            toast.show();
            finish();
            return;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The view gets the display's pixel size, e.g. 1080 and 1920 on a 1080 by 1920 screen.
        this.cropView = new CropView(getApplicationContext(), sourceBitmap,
                displayMetrics.widthPixels, displayMetrics.heightPixels);
        LinearLayout cropViewLayoutLl = findViewById(R.id.cropViewLayout);
        cropViewLayoutLl.addView(this.cropView);
        freeAspectRadio
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton button,
                                                 boolean isChecked) {
                        // Only the checked transition acts. Unchecking the other button fires its
                        // listener with false, which is ignored, so the two listeners do not keep
                        // triggering each other.
                        if (isChecked) {
                            oneToOneRadio.setChecked(false);
                            // 0: free aspect ratio
                            cropView.setAspectRatio(0);
                        }

                    }
                });
        oneToOneRadio
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton button,
                                                 boolean isChecked) {

                        if (isChecked) {
                            freeAspectRadio.setChecked(false);
                            // 1: 1x1 aspect ratio
                            cropView.setAspectRatio(1);
                        }
                    }
                });
        // setChecked only fires the listener when the state changes, so the explicit call below
        // sets the 1:1 ratio even if the layout already had this button checked.
        oneToOneRadio.setChecked(true);
        cropView.setAspectRatio(1);
    }


    /**
     * AsyncTask.execute must be called on the UI thread, which is where click handlers run.
     */
    public void save(View v) {
        new CropSaveTask().execute();
    }
}
