/*
 * Tests ImageCropActivity, which loads an image from a URI, lets it be cropped and returns a file
 * URI of a JPEG scaled to the requested output size. A launch missing the URI or with a
 * non-positive size closes at once. Cancel returns RESULT_CANCELED, and a load failure toasts and
 * closes. Confirm has no effect until an image has loaded.
 */
package com.ixvivio.activity;

import static com.ixvivio.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;

import com.isseiaoki.simplecropview.CropImageView;
import com.ixvivio.AppTestSupport;
import com.ixvivio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ImageCropActivityTest {

    /**
     * Always adds the width and height extras and adds the URI only when it is non-null, so a test
     * can launch without one.
     */
    private static Intent crop(String imageUri, int width, int height) {
        Intent intent = new Intent().putExtra(ImageCropActivity.PARAM_REQUIRED_OUT_IMAGE_WIDTH, width)
                .putExtra(ImageCropActivity.PARAM_REQUIRED_OUT_IMAGE_HEIGHT, height);
        return imageUri == null ? intent : intent.putExtra(ImageCropActivity.PARAM_REQUIRED_IMAGE_URI, imageUri);
    }

    private static String photoUri() throws Exception {
        return Uri.fromFile(AppTestSupport.photo("source.png")).toString();
    }

    @Test
    public void launchWithoutImageOrWithoutSizeCloses() throws Exception {
        AppTestSupport.freshApp();
        String image = photoUri();
        assertTrue(Robolectric.buildActivity(ImageCropActivity.class, crop(null, 256, 256)).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(ImageCropActivity.class, crop(image, 0, 256)).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(ImageCropActivity.class, crop(image, 256, -1)).setup().get().isFinishing());
    }

    @Test
    public void confirmSavesAJpegOfTheOutputSizeCutAtItsRatio() throws Exception {
        AppTestSupport.freshApp();
        // An output of 300 by 100 gives a 3:1 crop frame, so the cropped bitmap is 40 wide and
        // 40/3 = 13.3, which comes out as 13 high.
        ImageCropActivity activity = Robolectric.buildActivity(ImageCropActivity.class, crop(photoUri(), 300, 100)).setup().get();
        CropImageView cropView = activity.findViewById(R.id.crop_imageCropActivity);
        await(() -> cropView.getCroppedBitmap() != null);
        Bitmap cropped = cropView.getCroppedBitmap();
        assertEquals(40, cropped.getWidth());
        assertEquals(13, cropped.getHeight());

        activity.findViewById(R.id.text_imageCropActivity_confirm).performClick();
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri saved = shadowOf(activity).getResultIntent().getData();
        assertEquals("file", saved.getScheme());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A bounds-only decode reads the saved size without loading pixels; the file is scaled to
        // exactly the requested 300 by 100, not left at the crop's 40 by 13.
        BitmapFactory.decodeFile(saved.getPath(), options);
        assertEquals(300, options.outWidth);
        assertEquals(100, options.outHeight);
        byte[] bytes = Files.readAllBytes(new File(saved.getPath()).toPath());
        // FF D8 is the JPEG start-of-image marker, so the file was written as JPEG.
        assertEquals(0xFF, bytes[0] & 0xFF);
        assertEquals(0xD8, bytes[1] & 0xFF);
    }

    @Test
    public void confirmBeforeTheImageHasLoadedDoesNothing() throws Exception {
        AppTestSupport.freshApp();
        // A loopback server socket with backlog 1 that never accepts leaves the HTTP load hanging,
        // so the image never finishes loading; try-with-resources closes the socket after the
        // checks.
        try (ServerSocket silentServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ImageCropActivity activity = Robolectric.buildActivity(ImageCropActivity.class,
                    crop("http://127.0.0.1:" + silentServer.getLocalPort() + "/photo.png", 256, 256)).setup().get();
            View confirm = activity.findViewById(R.id.text_imageCropActivity_confirm);
            confirm.performClick();
            AppTestSupport.advance(100);
            // The early confirm click leaves the confirm view shown and the activity running.
            assertTrue(confirm.isShown());
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void cancelClosesAndALoadFailureToastsAndCloses() throws Exception {
        AppTestSupport.freshApp();
        ImageCropActivity activity = Robolectric.buildActivity(ImageCropActivity.class, crop(photoUri(), 256, 256)).setup().get();
        activity.findViewById(R.id.text_imageCropActivity_cancel).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        ImageCropActivity missing = Robolectric.buildActivity(ImageCropActivity.class,
                crop("file:///no/such/image.png", 256, 256)).setup().get();
        // A file URI that does not exist fails to load, and the activity toasts and finishes on
        // its own.
        await(missing::isFinishing);
        assertEquals("图片加载失败", ShadowToast.getTextOfLatestToast());
    }
}
