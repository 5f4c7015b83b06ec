/*
 * Shows the camera preview on a surface and scans each preview frame for barcodes with the Play
 * Services barcode detector. The activity hands in a Camera through setCamera() and the scan
 * rectangles through setArea() and setBarcodeArea(), which convert view coordinates into preview
 * pixels; surfaceChanged() then starts the preview with a frame callback. Each frame is tried on
 * the small rectangle first and the larger one second, and a hit either opens an http(s) URL or
 * goes to MainActivity.showResultFragment(). Pinch gestures drive zoom and stamp the timestamps
 * the frame callback uses to pause scanning.
 */
package com.lorvavex.codescanner.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lorvavex.codescanner.R;
import com.lorvavex.codescanner.activities.MainActivity;
import com.lorvavex.codescanner.util.Logger;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder holder;
    private Camera camera = null;
    private BarcodeDetector detector;
    private MediaPlayer beepPlayer;
    /**
     * Both rectangles are in preview pixel coordinates and stay empty until setArea() and
     * setBarcodeArea() run; detection crops each frame to them.
     */
    private Rect area = new Rect(0,0,0,0);
    private Rect barcodeArea = new Rect(0,0,0,0);
    /**
     * Millisecond timestamps: frames are skipped for 500 ms after lastZoomTime and for 2000 ms
     * after lastDetectedTime.
     */
    private long lastZoomTime;
    private long lastDetectedTime;

    public CameraPreview(Context context) {
        super(context);

        holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        detector = new BarcodeDetector.Builder(getContext())
                .setBarcodeFormats(Barcode.ALL_FORMATS)
                .build();

        // The beep player is created once and started again for every detection; it is released in
        // onDetachedFromWindow().
        beepPlayer = MediaPlayer.create(getContext(), R.raw.beep);
    }

    public void setCamera(Camera camera){
        this.camera = camera;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.debug("surfaceCreated()");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.debug("surfaceChanged()");
        // The preview is started here rather than in surfaceCreated() because it needs a valid
        // surface and a camera, which restartPreview() checks.
        restartPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {}

    /**
     * The view is detached when its activity is destroyed: the beep and the detector are released.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(beepPlayer != null)
            beepPlayer.release();
        detector.release();
    }

    public void onPause(){
        if(camera != null){
            // The frame callback is cleared before stopping so no further frames reach the
            // detector.
            camera.setPreviewCallback(null);
            camera.stopPreview();
        }
    }

    public void restartPreview(){
        // Returns quietly when setCamera() has not been called yet or the surface is not usable; a
        // later surfaceChanged() or explicit call retries.
        if(holder.getSurface() == null || camera == null || !holder.getSurface().isValid()){
            Logger.debug("CameraPreview.restartPreview(): camera/surface not ready, skip..");
            return;
        }

        try {
            camera.stopPreview();
        } catch (Exception e){
            //ignore: tried to stop a non-existent preview
        }

        try {
            // Focus setup sits in its own try so a device rejecting the parameters still gets a
            // running preview, just without continuous focus.
            try {
                Camera.Parameters params = camera.getParameters();
                List<String> focusModes = params.getSupportedFocusModes();

                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    Logger.debug("setting auto focus..");
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    camera.setParameters(params);
                }
                else
                    Logger.error("auto focus feature not available!");
            }
            catch (Exception e){
                Logger.error(e);
            }

            // Callback and display are attached on each restart because the preview was stopped
            // above and onPause() clears the callback.
            camera.setPreviewCallback(previewCallback);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        }
        catch (Exception e){
            Logger.error("Error starting camera preview: " + e.getMessage());
        }
    }

    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Guards run cheapest first and each returns without touching the frame: a result
            // already on screen, a recent detection, or a recent pinch.
            if(((MainActivity)getContext()).isResultFragmentShowing())
                return;

            //within 2 seconds, detected a barcode already, we will stop detection for a while
            if(System.currentTimeMillis() - lastDetectedTime < 2000)
                return;

            //within 0.5 seconds, user is using zooming, we will pause detection for a while
            if(System.currentTimeMillis() - lastZoomTime < 500)
                return;

            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();

            YuvImage yuv = new YuvImage(data, parameters.getPreviewFormat(), size.width, size.height, null);

            //first try to detect inside barcodeArea -- faster
            SparseArray<Barcode> barcodes = detect(yuv, barcodeArea);

            if(barcodes.size() == 0) {
                //if not found, expand the rect .. slower
                barcodes = detect(yuv, area);
            }

            // Only the first barcode in the result set is acted on; any others in the same frame
            // are ignored.
            if(barcodes.size() > 0){
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

                // The beep needs pref_beep enabled (off by default) and the ringer in normal mode,
                // so silent and vibrate modes stay quiet.
                if(prefs.getBoolean("pref_beep",false) && ((AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
                    beepPlayer.start();

                Barcode barcode = barcodes.valueAt(0);

                // Auto-opening defaults to on and applies only to barcodes the detector reports as
                // URLs; an exception here falls through to the result screen.
                if(prefs.getBoolean("pref_auto_open_url",true) && barcode.valueFormat == Barcode.URL){
                    try {
                        String url = barcode.rawValue;
                        if(!url.contains("://"))
                            url = "http://" + url;
                        Uri uri = Uri.parse(url);
                        String scheme = uri.getScheme();
                        // Any other scheme is not launched, and the barcode goes to the result
                        // screen instead.
                        if("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(uri);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            getContext().startActivity(intent);
                            // Stamping the time here pauses scanning for 2 s, so the same code
                            // still in view is not opened again on the next frames.
                            lastDetectedTime = System.currentTimeMillis();

                            return;
                        }
                    }
                    catch (Exception e){
                        Logger.error(e);
                    }
                }

                ((MainActivity)getContext()).showResultFragment(barcode, new Runnable() {
                    @Override
                    public void run() {
                        // For results shown in the activity, the pause starts only when the
                        // activity runs this Runnable, not at detection time.
                        lastDetectedTime = System.currentTimeMillis();
                    }
                });
            }
        }
    };

    /**
     * Crops the frame to the given rectangle by JPEG-encoding just that region at quality 75,
     * decodes it back to a Bitmap and runs the detector on it. Returns an empty array when the
     * detector is not operational or any step throws.
     */
    private SparseArray<Barcode> detect(YuvImage yuv, Rect area){
        if(detector.isOperational()) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                yuv.compressToJpeg(new Rect(area.left, area.top, area.right, area.bottom), 75, baos);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;
                options.inInputShareable = true;
                Bitmap bitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size(),options);
                baos.flush();
                baos.close();

                // A crop taller than wide is rotated 90 degrees, giving the detector a
                // landscape-shaped image.
                if(bitmap.getWidth() < bitmap.getHeight()){
                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);

                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }

                Frame frame = new Frame.Builder().setBitmap(bitmap).build();
                return detector.detect(frame);
            }
            catch (Exception e){
                Logger.error(e);
            }
        }

        return new SparseArray<>();
    }

    /**
     * Maps a rectangle in container coordinates into preview pixels and stores it as the wide
     * fallback area; the passed rect is modified in place when the container is portrait.
     */
    public void setArea(Rect rect,int containerWidth,int containerHeight){
        if(containerWidth < containerHeight){
            //rotate
            int temp = rect.left;
            // A portrait container is turned into landscape coordinates: with container 1080x1920
            // and rect (240,660,840,1260), the rect becomes (660,240,1260,840) and the container
            // 1920x1080.
            int right = containerHeight - rect.top;
            int bottom = rect.right;
            rect.left = containerHeight - rect.bottom;
            rect.top = temp;
            rect.right = right;
            rect.bottom = bottom;

            temp = containerWidth;
            containerWidth = containerHeight;
            containerHeight = temp;
        }

        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = parameters.getPreviewSize();

        // Each axis is scaled separately; with a 960x540 preview both factors are 0.5, so the
        // example gives area (330,120,630,420).
        float dx = (float)size.width / containerWidth;
        float dy = (float)size.height / containerHeight;

        area.left = (int)(rect.left * dx);
        area.top = (int)(rect.top * dy);
        area.right = (int)(rect.right * dx);
        area.bottom = (int)(rect.bottom * dy);
    }

    /**
     * Same mapping as setArea(), but the result becomes barcodeArea, the smaller rectangle tried
     * first on every frame.
     */
    public void setBarcodeArea(Rect rect,int containerWidth,int containerHeight){
        if(containerWidth < containerHeight){
            //rotate
            int temp = rect.left;
            int right = containerHeight - rect.top;
            int bottom = rect.right;
            rect.left = containerHeight - rect.bottom;
            rect.top = temp;
            rect.right = right;
            rect.bottom = bottom;

            temp = containerWidth;
            containerWidth = containerHeight;
            containerHeight = temp;
        }

        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = parameters.getPreviewSize();

        float dx = (float)size.width / containerWidth;
        float dy = (float)size.height / containerHeight;

        barcodeArea.left = (int)(rect.left * dx);
        barcodeArea.top = (int)(rect.top * dy);
        barcodeArea.right = (int)(rect.right * dx);
        barcodeArea.bottom = (int)(rect.bottom * dy);
    }

    /**
     * Finger spacing in pixels at the last pinch event, used to decide the zoom direction.
     */
    private float mDist;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Camera.Parameters params = camera.getParameters();
        int action = event.getActionMasked();
        // Single-finger touches have no effect; returning true for every event keeps the rest of
        // the gesture coming to this view.
        if (event.getPointerCount() > 1) {
            if (action == MotionEvent.ACTION_POINTER_DOWN) {
                mDist = getFingerSpacing(event);

                // A second finger going down records the starting spacing and pauses detection for
                // 500 ms.
                lastZoomTime = System.currentTimeMillis();
            } else if (action == MotionEvent.ACTION_MOVE && params.isZoomSupported())
            {
                camera.cancelAutoFocus();
                handleZoom(event, params);

                // While pinching, each move pushes the 2-second detection pause forward.
                lastDetectedTime = System.currentTimeMillis();
            }
        }
        return true;
    }


    /**
     * Zooms one step of maxZoom/10 per move, in when the spacing grew and out when it shrank,
     * clamped to 0..maxZoom; with maxZoom 99 the step is 9, so zoom 95 becomes 104 and is clamped
     * to 99.
     */
    private void handleZoom(MotionEvent event, Camera.Parameters params) {
        int maxZoom = params.getMaxZoom();
        int zoom = params.getZoom();
        Logger.debug("max: " + params.getMaxZoom() + " current:" + params.getZoom());
        float newDist = getFingerSpacing(event);
        if (newDist > mDist)
        {
            //zoom in
            if (zoom < maxZoom)
                zoom += maxZoom / 10;

            if(zoom > maxZoom)
                zoom = maxZoom;

        } else if (newDist < mDist)
        {
            //zoom out
            if (zoom > 0)
                zoom -= maxZoom / 10;

            if(zoom < 0)
                zoom = 0;

        }

        // The new spacing becomes the reference, so the next move compares against this event
        // rather than the pinch start.
        mDist = newDist;
        params.setZoom(zoom);
        camera.setParameters(params);
    }

    private float getFingerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }
}
