/*
 * Drives BaoDanActivity through adding photos by camera and by album and through submitting an
 * order report of four photos plus a price to the stub backend. Photo paths live in the static
 * Bimp.drr list and decoded bitmaps in Bimp.bmp. Tests add paths, bring the page back with
 * comeBack and then wait for bmp to catch up. A fake MediaStore provider feeds the album screens.
 * Bimp's lists outlive recreation of the page and are emptied when it is destroyed.
 */
package com.ixvivio.activity;

import static com.ixvivio.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixvivio.AppTestSupport;
import com.ixvivio.R;
import com.ixvivio.stub.BackendStub;
import com.ixvivio.util.Bimp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class BaoDanActivityTest {

    /**
     * The device's MediaStore: five photos in one album.
     */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor uses the caller's projection, and each row is four positional values: id,
            // file path, bucket id b1 and bucket name Camera. A query for a different number of
            // columns would make addRow throw.
            MatrixCursor cursor = new MatrixCursor(projection);
            try {
                for (int i = 1; i <= 5; i++) {
                    // query cannot declare a checked exception, so a failure to write the photo
                    // file is rethrown unchecked.
                    cursor.addRow(new Object[]{String.valueOf(i), AppTestSupport.photo("album" + i + ".png").getPath(), "b1", "Camera"});
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private ActivityController<BaoDanActivity> open(String taskId) {
        // Registers the fake provider under the media authority, which MediaStore URIs use, before
        // the page is built so that album queries reach it.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        return Robolectric.buildActivity(BaoDanActivity.class,
                new Intent().putExtra(BaoDanActivity.PARAM_REQUIRED_STRING_APPID, taskId)).setup();
    }

    /**
     * Taps the add cell and then one button of the popup it opens.
     */
    private static void addPhotoBy(BaoDanActivity activity, int buttonId) {
        GridView grid = activity.findViewById(R.id.image_upload_gridview);
        AppTestSupport.advance(100);
        // The add cell follows the decoded photos, so its position equals Bimp.bmp.size(); with
        // one photo decoded, the tap lands on position 1. The 100 ms advance lets the grid lay out
        // its children before getChildAt.
        grid.performItemClick(grid.getChildAt(Bimp.bmp.size()), Bimp.bmp.size(), Bimp.bmp.size());
        // The popup is read from the application shadow, which records the latest PopupWindow
        // shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(buttonId).performClick();
    }

    /**
     * Back on the report page after another screen covered it.
     */
    private static void comeBack(ActivityController<BaoDanActivity> controller) {
        // Pause, stop, restart and resume are the lifecycle steps an activity goes through when a
        // screen started over it returns.
        controller.pause().stop().restart().resume();
    }

    @Test
    public void cameraShotIsAddedAndDecodedOnReturn() throws Exception {
        AppTestSupport.freshApp();
        ActivityController<BaoDanActivity> controller = open("1003");
        BaoDanActivity activity = controller.get();
        // Below target 30 the framework has MediaStore scan a file:// camera output, a call
        // Robolectric's content resolver cannot answer; the intent is the same either way.
        activity.getApplicationInfo().targetSdkVersion = 30;
        addPhotoBy(activity, R.id.item_popupwindows_camera);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a photo to the URI handed to the camera, as the camera app would, before the
        // result arrives.
        Files.copy(AppTestSupport.photo("shot.png").toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        comeBack(controller);
        await(() -> Bimp.bmp.size() == 1);
        assertEquals(output.getPath(), Bimp.drr.get(0));
        // A count of 2 is the one photo plus the add cell.
        assertEquals(2, ((GridView) activity.findViewById(R.id.image_upload_gridview)).getAdapter().getCount());

        // The page is recreated while the camera is open: the shot still lands, the first stays.
        addPhotoBy(activity, R.id.item_popupwindows_camera);
        Intent second = shadowOf(activity).getNextStartedActivity();
        Uri secondOutput = second.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(AppTestSupport.photo("shot2.png").toPath(), new File(secondOutput.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Stopping before recreate matches the page being covered by the camera; the result goes
        // to the recreated activity, and Bimp's static lists keep the first photo at index 0.
        controller.pause().stop();
        shadowOf(controller.recreate().get()).receiveResult(second, Activity.RESULT_OK, null);
        comeBack(controller);
        await(() -> Bimp.bmp.size() == 2);
        assertEquals(secondOutput.getPath(), Bimp.drr.get(1));
    }

    @Test
    public void albumPicksAtMostFourWhichAreDecodedOnReturnAndOpenThePhotoViewer() throws Exception {
        AppTestSupport.freshApp();
        ActivityController<BaoDanActivity> controller = open("1003");
        BaoDanActivity activity = controller.get();
        addPhotoBy(activity, R.id.item_popupwindows_Photo);

        ImageBucketActivity buckets = Robolectric.buildActivity(ImageBucketActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        GridView bucketGrid = buckets.findViewById(R.id.gridview);
        AppTestSupport.advance(100);
        // The single bucket b1 is labelled with its name and the count of the five rows the
        // provider returns.
        assertEquals("Camera(5)", ((TextView) bucketGrid.getChildAt(0).findViewById(R.id.text_imageBucketItem_name)).getText().toString());
        // Choosing a bucket finishes the bucket list and starts the image grid, whose intent is
        // taken from the bucket activity's shadow.
        bucketGrid.performItemClick(bucketGrid.getChildAt(0), 0, 0);
        assertTrue(buckets.isFinishing());

        ImageGridActivity picker = Robolectric.buildActivity(ImageGridActivity.class,
                shadowOf(buckets).getNextStartedActivity()).setup().get();
        GridView imageGrid = picker.findViewById(R.id.gridview);
        AppTestSupport.advance(100);
        for (int i = 0; i < 5; i++) {
            imageGrid.performItemClick(imageGrid.getChildAt(i), i, i);
        }
        // The fifth tap is refused with a limit toast, so the done label counts 4 and done writes
        // 4 paths to Bimp.drr.
        assertEquals("最多选择4张图片", ShadowToast.getTextOfLatestToast());
        TextView done = picker.findViewById(R.id.text_toolbar_right);
        assertEquals("完成(4)", done.getText().toString());
        done.performClick();
        assertEquals(4, Bimp.drr.size());

        comeBack(controller);
        await(() -> Bimp.bmp.size() == 4);
        GridView grid = activity.findViewById(R.id.image_upload_gridview);
        AppTestSupport.advance(100);
        // With four photos, position 4 is the add cell, and its image is hidden because four is
        // the limit.
        assertEquals(View.GONE, grid.getChildAt(4).findViewById(R.id.item_grida_image).getVisibility());

        // Tapping the third photo opens the viewer with its position, 2, under the ID extra.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, viewer.getIntExtra("ID", -1));
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, viewer).setup().get();
        assertTrue(photo.findViewById(R.id.image_photoActivity_photo).isShown());
    }

    @Test
    public void submitNeedsFourPhotosAndAPriceThenReportsTheOrder() throws Exception {
        BackendStub backend = AppTestSupport.freshApp();
        AppTestSupport.signInWorker();
        // Without the required app id extra, the page closes at once.
        assertTrue(Robolectric.buildActivity(BaoDanActivity.class).setup().get().isFinishing());
        ActivityController<BaoDanActivity> controller = open("1003");
        BaoDanActivity activity = controller.get();
        View commit = activity.findViewById(R.id.service_btn_commit);
        commit.performClick();
        assertEquals("请上传4张施工照片", ShadowToast.getTextOfLatestToast());

        // A path that cannot be decoded, as on a device, is dropped.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Five paths go in, the first of them undecodable, so both lists settle at four once that
        // path is dropped.
        Bimp.drr.add(new File("no-such-photo.png").getPath());
        for (int i = 1; i <= 4; i++) {
            Bimp.drr.add(AppTestSupport.photo("report" + i + ".png").getPath());
        }
        comeBack(controller);
        await(() -> Bimp.bmp.size() == 4 && Bimp.drr.size() == 4);
        commit.performClick();
        assertEquals("请输入施工价格", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.service_edtx_price)).setText(" 300 ");
        // The price was typed with surrounding spaces and is stored as 300 below; with the backend
        // broken, the submit toasts a failure and the same page is used for the retry.
        AppTestSupport.breakBackend();
        commit.performClick();
        await(() -> "报单失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));

        AppTestSupport.mendBackend();
        commit.performClick();
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JsonObject progress = backend.order("1003").getAsJsonObject("taskProgress");
        assertEquals(1, progress.get("isdeclar").getAsInt());
        assertEquals("300", progress.get("taskTotal").getAsString());
        // The uploaded image paths are stored as one string joined with semicolons, four entries
        // here.
        assertEquals(4, progress.get("totalImgPath").getAsString().split(";").length);

        controller.destroy();
        // Destroying the page empties both static lists and resets Bimp.max to 0, so the next page
        // starts with no photos.
        assertTrue(Bimp.bmp.isEmpty() && Bimp.drr.isEmpty() && Bimp.max == 0);
    }
}
