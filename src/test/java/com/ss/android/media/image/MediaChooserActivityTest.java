/*
 * Exercises the media chooser and video capture screens with a device library served by
 * FakeMediaProvider, whose rows come from the static sImages and sVideos lists. setUp writes two
 * small image files to a temporary folder, refills the lists, and clears the shared
 * MediaSelection. It also grants storage read access and initialises the image library, so each
 * test starts from the same two photos and an empty selection. Tests tap views through TestClicks,
 * wait for the grid with gridWith, and reach cells with cell. They read results from the
 * activity's shadow: the paths returned under extra_images and the MediaAttachmentList.
 */
package com.ss.android.media.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.bytedance.router.SmartRouter;
import com.ss.android.account.helper.TestClicks;
import com.ss.android.image.FrescoUtils;
import com.ss.android.media.MediaSelection;
import com.ss.android.media.R;
import com.ss.android.media.model.MediaAttachmentList;
import com.ss.android.media.video.VideoCaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MediaChooserActivityTest {
    /**
     * Static so that the provider instance, which Robolectric creates from the class, reads
     * whatever the current test put here; setUp clears both lists first.
     */
    public static final ArrayList<String> sImages = new ArrayList<>();
    public static final ArrayList<String> sVideos = new ArrayList<>();

    /**
     * The device's picture library: two photos in one album, newest first; videos only where a test adds them.
     */
    public static class FakeMediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Values are placed by position in the columns the caller asked for, and
            // MatrixCursor.addRow throws if a projection's length differs from the four or eight
            // values given.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                for (int i = 0; i < sImages.size(); i++) {
                    // Rows come back in list order whatever sortOrder asks for. The fourth value
                    // falls by one per row, 2000 then 1999, so the first-added image stays first.
                    cursor.addRow(new Object[]{sImages.get(i), 1, "Camera", 2000L - i});
                }
            } else if (uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
                // Videos follow the same pattern starting from 3000, so the first-added clip comes
                // first.
                for (int i = 0; i < sVideos.size(); i++) {
                    // a 10 s clip of 3 bytes, 480 x 480
                    cursor.addRow(new Object[]{sVideos.get(i), 1, "Camera", 3000L - i, 10000L, 3L, 480, 480});
                }
            }
            // Any other URI gets an empty cursor with the requested columns, not null.
            return cursor;
        }

        /**
         * The remaining overrides do nothing: no type, no inserts, no rows changed or deleted.
         */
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

    private File dir;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new temporary folder; the files only need to exist, so three bytes each
        // are enough.
        dir = Files.createTempDirectory("dcim").toFile();
        sImages.clear();
        sVideos.clear();
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            File image = new File(dir, name);
            Files.write(image.toPath(), new byte[]{1, 2, 3});
            sImages.add(image.getPath());
        }
        // Registered under MediaStore.AUTHORITY, so queries on the MediaStore content URIs reach
        // FakeMediaProvider.
        Robolectric.buildContentProvider(FakeMediaProvider.class).create(MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        FrescoUtils.initFrescoLib(RuntimeEnvironment.getApplication(), false);
        // MediaSelection is one shared instance, so picks left by an earlier test are cleared
        // here.
        MediaSelection.getInstance().clearAttachments();
    }

    @Test
    public void pickedPhotoIsReturnedToCaller() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaChooserActivity.class);
        // The limit of nine goes in both as the max_image_count extra and inside the chooser
        // config.
        intent.putExtra("max_image_count", 9);
        intent.putExtra("event_name", "ask");
        intent.putStringArrayListExtra("selected_images", new ArrayList<String>());
        intent.putExtra("media_chooser_config", MediaChooserConfig.Builder.create().setMaxImageSelectCount(9).build());
        ActivityController<MediaChooserActivity> controller = Robolectric.buildActivity(MediaChooserActivity.class, intent)
                .create().start().resume().visible();
        MediaChooserActivity activity = controller.get();
        // The three cells are the camera cell at position 0 plus the two photos, so cell 1 is
        // sImages.get(0), the path the result must carry.
        GridView grid = gridWith(activity, 3);

        TestClicks.tap(cell(grid, 1).findViewById(R.id.image_checkbox));
        // the picked photo looked at in the preview, and back to the chooser by its Back button
        TestClicks.tap(activity.findViewById(R.id.preview_btn));
        // The preview button starts another activity. The intent the shadow recorded builds
        // ImagePreviewActivity, whose back button must finish it and leave the pick in place.
        Intent toPreview = shadowOf(activity).getNextStartedActivity();
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, toPreview).setup().get();
        TestClicks.tap(TestClicks.withText(preview.getWindow().getDecorView(), preview.getString(R.string.back)));
        assertTrue(preview.isFinishing());
        // OK ends the chooser with RESULT_OK, the picked paths under extra_images and the
        // attachments under media_attachment_list.
        TestClicks.tap(activity.findViewById(R.id.ok_btn));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        ArrayList<String> paths = result.getStringArrayListExtra("extra_images");
        assertEquals(1, paths.size());
        assertEquals(sImages.get(0), paths.get(0));
        MediaAttachmentList attachments = (MediaAttachmentList) result.getSerializableExtra("media_attachment_list");
        assertNotNull(attachments);
        assertEquals(1, attachments.getImageAttachmentList().size());
    }

    @Test
    public void theChooserStopsAtNineImages() throws Exception {
        // Eight more files make ten photos, one over the limit, so the grid lists 11 cells
        // counting the camera.
        for (int i = 0; i < 8; i++) {
            File image = new File(dir, "c" + i + ".jpg");
            Files.write(image.toPath(), new byte[]{1, 2, 3});
            sImages.add(image.getPath());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaChooserActivity.class);
        intent.putExtra("max_image_count", 9);
        intent.putExtra("event_name", "ask");
        intent.putStringArrayListExtra("selected_images", new ArrayList<String>());
        intent.putExtra("media_chooser_config", MediaChooserConfig.Builder.create().setMaxImageSelectCount(9).build());
        MediaChooserActivity activity = Robolectric.buildActivity(MediaChooserActivity.class, intent)
                .create().start().resume().visible().get();
        // Eleven is ten photos plus the camera cell at position 0.
        GridView grid = gridWith(activity, 11);

        // ten photos tapped (position 0 is the camera)
        for (int position = 1; position <= 10; position++) {
            // The tenth tap must be refused: the selection stays at nine, and a toast shows the
            // limit message formatted with 9.
            TestClicks.tap(cell(grid, position).findViewById(R.id.image_checkbox));
        }

        assertEquals(9, MediaSelection.getInstance().getMediaAttachmentList().getImageAttachmentList().size());
        assertEquals(activity.getString(R.string.album_image_max_message, 9), ShadowToast.getTextOfLatestToast());

        // the camera cell and the back button, by their words: no tenth photo is shot, and back leaves the chooser
        ShadowToast.reset();
        // The camera's label is found by its text and its parent view is tapped. Because the toast
        // was reset just before, the limit toast checked next has to come from this tap.
        TestClicks.tap((View) TestClicks.withText(cell(grid, 0), activity.getString(R.string.media_chooser_take_photo)).getParent());
        assertEquals(activity.getString(R.string.album_image_max_message, 9), ShadowToast.getTextOfLatestToast());
        // The back button is found by its text anywhere in the window, not by id.
        TestClicks.tap(TestClicks.withText(activity.getWindow().getDecorView(), activity.getString(R.string.back)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recordingStartsWithTheCameraMicrophoneAndStoragePermissionsGranted() {
        // Camera, microphone and write-storage grants plus one registered camera let recording
        // begin. No dialog may appear, and the shown delete button is taken as the sign that
        // recording started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a phone with a back camera
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        VideoCaptureActivity activity = tapRecordWithACardMounted();

        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.findViewById(R.id.video_capture_delete_btn).isShown());
    }

    @Test
    public void aCameraWithNoSizeToRecordAtDoesNotShowARecording() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a phone whose back camera offers only wide (16:9) sizes, none the 480 video is recorded at
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // The camera is released after its sizes are set so that the capture screen can open it
        // again.
        Camera camera = Camera.open(0);
        camera.getParameters().set("preview-size-values", "1280x720,1920x1080");
        camera.release();
        // With no size to record at, the delete button stays hidden while the upload button
        // remains shown.
        VideoCaptureActivity activity = tapRecordWithACardMounted();

        // the screen stays as it was, its upload button at hand
        assertFalse(activity.findViewById(R.id.video_capture_delete_btn).isShown());
        assertTrue(activity.findViewById(R.id.video_capture_local_upload_btn).isShown());
    }

    @Test
    public void aVideoPickedForUploadOnTheCaptureScreenIsReturned() throws Exception {
        // A single video row, so the chooser opened from the capture screen lists one cell at
        // position 0, with no camera cell ahead of it.
        File video = new File(dir, "clip.mp4");
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        sVideos.add(video.getPath());
        Intent intent = SmartRouter.buildRoute(RuntimeEnvironment.getApplication(), "//mediamaker/videocapture").buildIntent();
        VideoCaptureActivity capture = Robolectric.buildActivity(VideoCaptureActivity.class, intent).setup().get();

        TestClicks.tap(capture.findViewById(R.id.video_capture_local_upload_btn));
        // The upload button starts the chooser; building it from that recorded intent opens it in
        // the mode the capture screen asked for.
        Intent toChooser = shadowOf(capture).getNextStartedActivity();
        MediaChooserActivity activity = Robolectric.buildActivity(MediaChooserActivity.class, toChooser).setup().get();
        GridView grid = gridWith(activity, 1);
        // Videos are picked through their own select view, not the image checkbox.
        TestClicks.tap(cell(grid, 0).findViewById(R.id.video_album_grideview_item_select));
        TestClicks.tap(activity.findViewById(R.id.ok_btn));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The video's path is also returned under extra_images, alongside exactly one video
        // attachment.
        assertEquals(video.getPath(), result.getStringArrayListExtra("extra_images").get(0));
        MediaAttachmentList attachments = (MediaAttachmentList) result.getSerializableExtra("media_attachment_list");
        assertEquals(1, attachments.getVideoAttachmentList().size());
    }

    // the chooser's grid once it lists the given number of cells
    private static GridView gridWith(MediaChooserActivity activity, int count) throws Exception {
        // The cells load asynchronously, so the main looper is idled in 10 ms steps, up to 200
        // times, until the adapter holds at least count items. The assert then fails whether the
        // grid never got there or went past it.
        GridView grid = (GridView) activity.findViewById(R.id.image_gridview);
        for (int i = 0; i < 200 && grid.getAdapter().getCount() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, grid.getAdapter().getCount());
        return grid;
    }

    // the photo's cell as the grid shows it, scrolled to as a user scrolls
    private static View cell(GridView grid, int position) {
        // setSelection scrolls the position into view and the idle lays it out. Children are
        // indexed from the first visible position, so position 10 with first visible 6 is child 4.
        grid.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    // the capture screen opened with a mounted card with room, and its record button tapped
    private static VideoCaptureActivity tapRecordWithACardMounted() {
        // Mounted storage, plus StatFs figures for the external directory of 100000 blocks with
        // 50000 free and 50000 available, are set before the screen is built, so its storage
        // checks see a card with room.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        Intent intent = SmartRouter.buildRoute(RuntimeEnvironment.getApplication(), "//mediamaker/videocapture").buildIntent();
        VideoCaptureActivity activity = Robolectric.buildActivity(VideoCaptureActivity.class, intent).setup().get();
        // The idle after the tap lets the record step run before the caller checks the screen.
        TestClicks.tap(activity.findViewById(R.id.video_capture_control_btn));
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
