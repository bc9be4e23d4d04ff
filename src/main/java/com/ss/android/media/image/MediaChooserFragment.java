/*
 * Shows the device's images and videos in a grid with a switchable album list, and lets the user
 * pick one or several items, take a new photo, or preview the picked images. Media and album lists
 * are queried off the main thread through AlbumHelper once read-storage permission is granted, and
 * each query replaces mediaList or buckets. The picked items live in the shared MediaSelection
 * instance, and each item's select flag in mediaList is kept in step with it by syncSelection. The
 * preview screen uses request code 2 and the camera uses request code 1; both come back through
 * onActivityResult. Confirming returns the picked paths to the host activity and also posts a
 * MediaChooserResultEvent on the bus.
 */
package com.ss.android.media.image;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BaseInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.bytedance.common.utility.concurrent.AsyncTaskUtils;
import com.ss.android.common.adapter.HeaderFooterAdapter;
import com.ss.android.common.app.AbsFragment;
import com.ss.android.common.app.permission.PermissionsManager;
import com.ss.android.common.app.permission.PermissionsResultAction;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.media.ExtraJsonProvider;
import com.ss.android.media.MediaChooserResultEvent;
import com.ss.android.media.MediaSelection;
import com.ss.android.media.R;
import com.ss.android.media.model.ImageAttachment;
import com.ss.android.media.model.MediaAttachment;
import com.ss.android.media.model.VideoAttachment;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.ui.util.ViewInflater;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the grid's item-click listener, the action bar's listener and the grid adapter's
 * media-click listener, so every user action arrives in one of the overridden callbacks below.
 */
public class MediaChooserFragment extends AbsFragment
        implements AdapterView.OnItemClickListener, MediaChooserActionBar.ActionBarListener,
        MediaGridAdapter.OnMediaClickListener {
    /**
     * Only used to build the title of the MediaStore row created before the camera opens, with
     * ".jpg" appended to the formatted current time.
     */
    private static final SimpleDateFormat dateFormat =
            new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");

    private GridView gridView;
    private MediaChooserActionBar actionBar;
    private View albumContainer;
    private ListView albumListView;
    private TextView previewButton;
    private TextView okButton;
    private TextView selectCountView;
    private TextView emptyAlbumView;
    /**
     * Assigned only in createTakePhotoItem, so it stays null when the config does not show the
     * take-photo header.
     */
    private View foregroundView;
    private MediaGridAdapter gridAdapter;
    /**
     * Wraps gridAdapter, so grid positions count the header cells first and must be shifted before
     * indexing mediaList.
     */
    private HeaderFooterAdapter headerFooterAdapter;
    private AlbumAdapter albumAdapter;
    /**
     * Index into buckets of the album last picked; showAlbumList highlights it. It is stored even
     * when selectAlbum rejects it as out of range.
     */
    private int albumPosition = 0;
    /**
     * Only shown in the counter text; the real per-type limits are checked in checkSelectLimit
     * against the config values.
     */
    private int maxSelectCount;
    /**
     * Comes from MediaSelection.getInstance(), the same object that updateForegroundVisibility
     * reads directly.
     */
    private MediaSelection selection;
    private String eventName;
    private JSONObject eventExtra;
    private MediaChooserConfig config;
    /**
     * Items of the album currently shown. It is cleared and refilled on each load, and its select
     * flags mirror the attachments in selection.
     */
    private final ArrayList<AlbumHelper.MediaInfo> mediaList = new ArrayList<>();
    private final ArrayList<AlbumHelper.BucketInfo> buckets = new ArrayList<>();
    private final ArrayList<String> preselectedPaths = new ArrayList<>();
    /**
     * Content Uri of the MediaStore row inserted before the camera starts; handleCameraResult
     * reads the file path back from it.
     */
    private Uri cameraImageUri;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only finds views here; adapters and listeners are attached in onViewCreated, once the
        // config has been read.
        View view = inflater.inflate(R.layout.media_chooser_fragment, container, false);
        previewButton = (TextView)view.findViewById(R.id.preview_btn);
        okButton = (TextView)view.findViewById(R.id.ok_btn);
        emptyAlbumView = (TextView) view.findViewById(R.id.empty_album_tv);
        selectCountView = (TextView) view.findViewById(R.id.show_select_count);
        gridView = (GridView)view.findViewById(R.id.image_gridview);
        actionBar = (MediaChooserActionBar)view.findViewById(R.id.title_bar);
        albumContainer = view.findViewById(R.id.album_container);
        actionBar.setActionBarListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills config and maxSelectCount, which every step below reads, so it has to run first.
        readArguments();
        selection = MediaSelection.getInstance();
        // The "n / max" counter is only meaningful when several items can be picked, so
        // single-select hides it.
        if (config.isMultiSelect()) {
            selectCountView.setText(selection.getMediaAttachmentList().size() + " / " + maxSelectCount);
        } else {
            UIUtils.setViewVisibility(selectCountView, View.GONE);
        }

        // Mode 2 lists only videos, and preview works on image paths, so its button is hidden
        // there.
        if (config.getMediaChooserMode() == 2) {
            UIUtils.setViewVisibility(previewButton, View.GONE);
        }

        gridAdapter = new MediaGridAdapter(this, config);
        headerFooterAdapter = new HeaderFooterAdapter(gridAdapter);
        // The take-photo cell becomes the first grid position, which is why onItemClick subtracts
        // the header count.
        if(config.isShowHeader()){
            headerFooterAdapter.addHeader(createTakePhotoItem(gridView));
        }
        gridView.setAdapter(headerFooterAdapter);
        gridView.setOnItemClickListener(this);

        setupAlbumList();
        setupButtons();
        updateSelectionUi();

        // Nothing is queried until read-storage permission is granted; if it is denied, onDenied
        // does nothing and the grid stays empty.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(
                this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        // ALL_IMAGE_BUCKET_ID takes the IMAGE_ALL branch in loadMedia. Mode 1 and any
                        // mode not listed keep it, mode 4 uses ALL_MEDIA_BUCKET_ID and mode 2 uses
                        // ALL_VIDEO_BUCKET_ID.
                        int type = AlbumHelper.ALL_IMAGE_BUCKET_ID;
                        if (config.getMediaChooserMode() == 4) {
                            type = AlbumHelper.ALL_MEDIA_BUCKET_ID;
                            actionBar.setAlbumText(R.string.album_bucket_title_media);
                        } else if (config.getMediaChooserMode() == 1) {
                            actionBar.setAlbumText(R.string.album_bucket_title_image);
                        } else if (config.getMediaChooserMode() == 2) {
                            type = AlbumHelper.ALL_VIDEO_BUCKET_ID;
                            actionBar.setAlbumText(R.string.album_bucket_title_video);
                        }
                        loadMedia(type);
                        loadAlbums();
                    }

                    @Override
                    public void onDenied(String permission) {

                    }
                });
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        // The default of 9 only matters when no config parcelable is passed, because then it
        // becomes the image limit of the built config.
        int arg = bundle.getInt("max_image_count", 9);
        eventName = bundle.getString("event_name");
        // eventExtra stays null unless the host activity implements ExtraJsonProvider; then
        // getExtrasJson returns an empty string and attachEnterExtras adds nothing.
        if (getActivity() instanceof ExtraJsonProvider) {
            eventExtra = ((ExtraJsonProvider) getActivity()).getExtraJson();
        }
        ArrayList<String> images = bundle.getStringArrayList("selected_images");
        if (images != null) {
            preselectedPaths.addAll(images);
        }
        config = bundle.getParcelable("media_chooser_config");
        // The fallback config only sets the image limit; every other setting comes from the
        // builder's defaults.
        if (config == null) {
            config = MediaChooserConfig.Builder.create()
                    .setMaxImageSelectCount(arg)
                    .build();
        }
        maxSelectCount = resolveMaxSelectCount(config);
    }

    /**
     * 不同媒体类型选择时，会设置对应的最大选择数量。
     */
    private int resolveMaxSelectCount(MediaChooserConfig config) {
        // Modes other than 4, 1 and 2 keep the media limit read on the next line. For example,
        // mode 1 with an image limit of 9 gives a counter of "0 / 9" before anything is picked.
        int mode = config.getMediaChooserMode();
        int maxSelectCount = config.getMaxMediaSelectCount();
        if (mode == 4) {
            maxSelectCount = config.getMaxMediaSelectCount();
        } else if (mode == 1) {
            maxSelectCount = config.getMaxImageSelectCount();
        } else if (mode == 2){
            maxSelectCount = config.getMaxVideoSelectCount();
        }
        return maxSelectCount;
    }

    private void loadMedia(int bucketId) {
        final int type = bucketId;
        // The bucket id is passed as the task parameter; the result is published only on the main
        // thread in onPostExecute.
        AsyncTaskUtils.executeAsyncTask(new AsyncTask<Integer, Void, List<AlbumHelper.MediaInfo>>() {

            @Override
            protected List<AlbumHelper.MediaInfo> doInBackground(Integer... params) {
                // Returning null when the view is gone makes onPostExecute skip the update.
                if(params.length < 1 || !isViewValid()){
                    return null;
                }

                int bucketId = params[0];
                List<AlbumHelper.MediaInfo> medias = null;
                if (bucketId == AlbumHelper.ALL_MEDIA_BUCKET_ID) {
                    medias = AlbumHelper.BucketType.MEDIA_ALL.getBucketData(getActivity(), bucketId);
                } else if (bucketId == AlbumHelper.ALL_VIDEO_BUCKET_ID) {
                    medias = AlbumHelper.BucketType.VIDEO_ALL.getBucketData(getActivity(), bucketId);
                } else if (bucketId == AlbumHelper.ALL_IMAGE_BUCKET_ID) {
                    medias = AlbumHelper.BucketType.IMAGE_ALL.getBucketData(getActivity(), bucketId);
                } else {
                    // A specific album, not one of the "all" buckets: its data is queried with the
                    // bucket type that matches the chooser mode.
                    if (config.getMediaChooserMode() == 4) {
                        medias = AlbumHelper.BucketType.MEDIA.getBucketData(getActivity(), bucketId);
                    } else if (config.getMediaChooserMode() == 1) {
                        medias = AlbumHelper.BucketType.IMAGE.getBucketData(getActivity(), bucketId);
                    } else if (config.getMediaChooserMode() == 2) {
                        medias = AlbumHelper.BucketType.VIDEO.getBucketData(getActivity(), bucketId);
                    }
                    if (medias == null) {
                        //其他模式使用多媒体专辑数据
                        medias = AlbumHelper.BucketType.MEDIA.getBucketData(getActivity(), bucketId);
                    }
                }

                // Restores selection state for the new list by matching each item's shown path
                // against the attachment paths in selection, so an item picked in another album
                // shows as picked here.
                if (medias != null) {
                    List<MediaAttachment> selectMediaList =
                            selection.getMediaAttachmentList().getMediaAttachments();
                    //查询媒体列表的已选中媒体状态
                    for (AlbumHelper.MediaInfo mediaInfo : medias) {
                        // Videos get their valid flag from checkVideoValid with the last argument
                        // false here, while onItemClick passes true when the user taps a video.
                        if (mediaInfo instanceof AlbumHelper.VideoInfo) {
                            mediaInfo.setValid(AlbumHelper.checkVideoValid(getContext(), config, (AlbumHelper.VideoInfo) mediaInfo, false));
                        }
                        String path = mediaInfo.getShowImagePath();
                        for (MediaAttachment media : selectMediaList) {
                            if (path != null && path.equals(media.getAttachmentPath())) {
                                mediaInfo.setSelect(true);
                            }
                        }
                    }
                }
                return medias;
            }

            @Override
            protected void onPostExecute(List<AlbumHelper.MediaInfo> medias) {
                super.onPostExecute(medias);
                // The view is checked again because the fragment may lose its view while the query
                // runs.
                if (medias != null && isViewValid()) {
                    mediaList.clear();
                    mediaList.addAll(medias);
                    // Starts a second background pass that can only mark more videos invalid, then
                    // refreshes the grid.
                    validateVideos();
                    if (mediaList.isEmpty()) {
                        UIUtils.setViewVisibility(emptyAlbumView, View.VISIBLE);
                    } else {
                        UIUtils.setViewVisibility(emptyAlbumView, View.GONE);
                    }
                    // Each new album starts at the top of the grid.
                    gridView.smoothScrollToPositionFromTop(0, 0, 0);
                    updateForegroundVisibility();
                    gridAdapter.setList(mediaList);
                }
            }
        }, type);
    }

    /**
     * 验证视频有效性
     */
    private void validateVideos(){
        // Iterates over a copy of mediaList, so a reload that clears and refills the field on the
        // main thread does not disturb the loop. The MediaInfo objects themselves are still shared
        // and are updated in place.
        AsyncTaskUtils.executeAsyncTask(new AsyncTask<Void, Integer, Void>(){
            @Override
            protected Void doInBackground(Void... voids) {
                // An empty list has nothing to check; onPostExecute still runs and refreshes the
                // adapter.
                if(CollectionUtils.isEmpty(mediaList)){
                    return null;
                }
                ArrayList<AlbumHelper.MediaInfo> list = new ArrayList<>(mediaList);
                for(AlbumHelper.MediaInfo mediaInfo : list){
                    // Only videos that are still valid are checked, so isSupportedVideo can only
                    // turn a valid video invalid, never the reverse.
                    if(mediaInfo instanceof AlbumHelper.VideoInfo
                            && mediaInfo.isValid()){
                        mediaInfo.setValid(
                                mediaInfo.isValid()
                                        && AlbumHelper.isSupportedVideo(((AlbumHelper.VideoInfo) mediaInfo).getVideoPath()));
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                gridAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Picks the bucket query that matches the chooser mode; modes other than 1 and 2 get the
     * combined media buckets.
     */
    private void loadAlbums() {
        AsyncTaskUtils.executeAsyncTask(new AsyncTask<Void, Void, List<AlbumHelper.BucketInfo>>() {
            @Override
            protected List<AlbumHelper.BucketInfo> doInBackground(Void... params) {
                if (!isViewValid()) {
                    return null;
                }
                if (config.getMediaChooserMode() == 4) {
                    return AlbumHelper.getMediaBuckets(getActivity());
                } else if (config.getMediaChooserMode() == 1) {
                    return AlbumHelper.getImageBuckets(getActivity(), true);
                } else if (config.getMediaChooserMode() == 2) {
                    return AlbumHelper.getVideoBuckets(getActivity(), true);
                }
                return AlbumHelper.getMediaBuckets(getActivity());
            }

            @Override
            protected void onPostExecute(List<AlbumHelper.BucketInfo> list) {
                super.onPostExecute(list);
                if(list != null && isViewValid()){
                    buckets.clear();
                    buckets.addAll(list);
                    // The adapter receives the same buckets list that selectAlbum indexes, so list
                    // positions map directly to bucket entries.
                    albumAdapter.setList(buckets);
                }
            }
        });
    }

    private void setupButtons() {
        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobClickCombiner.onEvent(getActivity(), eventName, "preview", 0, 0, eventExtra);
                // Sends no full image list, only the selected image paths (videos are left out),
                // starting at index 0. The preview result comes back in onActivityResult under
                // request code 2.
                MediaNavigator.openPreview(
                        null,
                        getSelectedPaths(false),
                        0,
                        config.getMaxImageSelectCount(),
                        MediaChooserFragment.this,
                        2,
                        eventName,
                        0,
                        config.isMultiSelect(),
                        getExtrasJson());
                // Closes the album list without animation, because a new screen is opening on top.
                hideAlbumList(false);
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With at least one attachment, returns every selected path (videos included)
                // together with the attachment list; otherwise returns RESULT_CANCELED. The
                // activity finishes in both cases.
                if (selection.getMediaAttachmentList().size() > 0) {
                    MobClickCombiner.onEvent(getActivity(), eventName, "finish", 0, 0, eventExtra);
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("extra_images", getSelectedPaths(true));
                    intent.putExtra("media_attachment_list", selection.getMediaAttachmentList());
                    attachEnterExtras(intent);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    // The same paths are also posted on the bus for listeners other than the
                    // activity that started the chooser.
                    BusProvider.post(new MediaChooserResultEvent(getSelectedPaths(true)));
                } else {
                    MobClickCombiner.onEvent(getActivity(), eventName, "finish_none", 0, 0, eventExtra);
                    getActivity().setResult(Activity.RESULT_CANCELED);
                }
                getActivity().finish();
            }
        });
    }

    /**
     * The counter and the OK button count every attachment, but the preview button follows the
     * image count only. For example, with one video and no images the counter reads "1 / 9", OK is
     * enabled and preview stays disabled.
     */
    private void updateSelectionUi() {
        int selectedSize = selection.getMediaAttachmentList().size();
        selectCountView.setText(selectedSize + " / " + maxSelectCount);
        int selectedImageSize = selection.getMediaAttachmentList().getImageAttachmentList().size();
        previewButton.setEnabled(selectedImageSize > 0);
        if (selectedSize > 0) {
            okButton.setEnabled(true);
            okButton.setText(getResources().getString(R.string.complete_num, selectedSize));
        } else {
            okButton.setEnabled(false);
            okButton.setText(getResources().getString(R.string.complete));
        }
    }

    @Override
    public void onResume() {
        // Refreshes the counter and buttons from the shared selection each time the fragment comes
        // back, for example after the preview or camera screen closes.
        updateSelectionUi();
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        // Rejects positions past the end of the wrapped adapter, headers included.
        if (mediaList == null || index >= headerFooterAdapter.getCount()) {
            return;
        }
        MobClickCombiner.onEvent(getActivity(), eventName, "preview_photo", 0, 0, eventExtra);
        // Converts a grid position to a mediaList index: with one header, grid position 3 maps to
        // mediaList index 2. A negative result is clamped to 0.
        index -= headerFooterAdapter.getHeadersCount();
        if (index < 0) {
            index = 0;
        }
        if (index >= mediaList.size()) {
            return;
        }
        AlbumHelper.MediaInfo item = mediaList.get(index);
        // Tapping a valid, supported video toggles its selection directly; tapping an image opens
        // the preview instead.
        if (item instanceof AlbumHelper.VideoInfo) {
            if (AlbumHelper.checkVideoValid(getContext(), config, (AlbumHelper.VideoInfo) item, true)) {
                if (AlbumHelper.isSupportedVideo(((AlbumHelper.VideoInfo) item).getVideoPath())) {
                    onMediaClick(index);
                } else {
                    ToastUtils.showToast(getContext(), R.string.album_upload_video_type_unsupported);
                }
            }
        } else {
            List<String> images = getImagePaths();
            // The preview only holds images, so the index is taken in the image-only list. For
            // mediaList [video, imgA, imgB], tapping imgB (index 2) gives innerIndex 1.
            int innerIndex = images.indexOf(item.getShowImagePath());
            MediaNavigator.openPreview(
                    images,
                    getSelectedPaths(false),
                    innerIndex,
                    config.getMaxImageSelectCount(),
                    this,
                    2,
                    eventName,
                    0,
                    config.isMultiSelect(),
                    getExtrasJson());
        }
    }

    @Override
    public void onMediaClick(int position) {
        if (headerFooterAdapter != null) {
            gridAdapter.setSelectedPosition(position);
        }
        if (config.isMultiSelect()) {
            toggleMultiSelect(position);
        } else {
            toggleSingleSelect(position);
        }
        // Re-evaluates whether the take-photo cell should be covered, since the image count may
        // now equal the limit.
        updateForegroundVisibility();
    }

    public void setForegroundVisible(boolean visible){
        UIUtils.setViewVisibility(foregroundView, visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Picking an item replaces the whole selection, and picking the already picked item clears it.
     * The mode check repeats the caller's check, so a wrong call does nothing.
     */
    private void toggleSingleSelect(int position) {
        if (config.isMultiSelect()) {
            return;
        }
        AlbumHelper.MediaInfo item = mediaList.get(position);
        item.setSelect(!item.isSelect());
        String imagePath = item.getShowImagePath();
        if (!item.isSelect()) {
            selection.removeAttachment(imagePath);
        } else {
            // clearAttachments empties the store, but the other items in mediaList still carry
            // their select flags until syncSelection below clears them.
            selection.clearAttachments();
            if (item instanceof AlbumHelper.ImageInfo) {
                selection.addImageInfo((AlbumHelper.ImageInfo)item);
            } else if (item instanceof AlbumHelper.VideoInfo) {
                selection.addVideoAttachment(
                        VideoAttachment.createVideoAttachment((AlbumHelper.VideoInfo) item));
            }
            List<String> selectedList = new ArrayList<>();
            selectedList.add(imagePath);
            // Passing only the new path makes syncSelection unflag every other item and drop every
            // image attachment whose origin is not this path.
            syncSelection(selectedList);
        }
        updateSelectionUi();
        headerFooterAdapter.notifyDataSetChanged();
    }

    /**
     * The item's flag is flipped first and set back if the limit check fails; in that case the UI
     * is not refreshed, because nothing changed.
     */
    private void toggleMultiSelect(int position) {
        if (!config.isMultiSelect()) {
            return;
        }
        AlbumHelper.MediaInfo item = mediaList.get(position);
        item.setSelect(!item.isSelect());
        String imagePath = item.getShowImagePath();
        if (!item.isSelect()) {
            selection.removeAttachment(imagePath);
        } else{
            boolean isVideo = item instanceof AlbumHelper.VideoInfo;
            // Counts are taken before adding, so reaching the limit blocks the next pick: in mode
            // 1 with a limit of 9 and 9 images picked, a tenth tap shows a toast and returns
            // false.
            if (!checkSelectLimit(isVideo)) {
                item.setSelect(false);
                return;
            }

            if (item instanceof AlbumHelper.ImageInfo) {
                selection.addImageInfo((AlbumHelper.ImageInfo)item);
            } else if(isVideo){
                selection.addVideoAttachment(
                        VideoAttachment.createVideoAttachment((AlbumHelper.VideoInfo) item));
            }
        }
        updateSelectionUi();
        headerFooterAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the camera and request code 2 is the preview screen.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            MobClickCombiner.onEvent(getActivity(), eventName, "confirm_shoot", 0, 0, eventExtra);
            handleCameraResult();
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // When the preview is confirmed, the paths it returns become the selection, and the
            // chooser returns its result and closes just as the OK button does.
            ArrayList<String> selectedList = data.getStringArrayListExtra("extra_images");
            syncSelection(selectedList);
            data.putExtra("media_attachment_list", selection.getMediaAttachmentList());
            attachEnterExtras(data);
            getActivity().setResult(Activity.RESULT_OK, data);
            BusProvider.post(new MediaChooserResultEvent(getSelectedPaths(true)));
            getActivity().finish();
        } else if (requestCode == 2 && resultCode == Activity.RESULT_CANCELED) {
            // When the preview is cancelled, changes made there are still applied and the chooser
            // stays open.
            ArrayList<String> selectedList =
                    data.getStringArrayListExtra("extra_images");
            if (selectedList != null) {
                syncSelection(selectedList);
                updateForegroundVisibility();
                gridAdapter.notifyDataSetChanged();
                updateSelectionUi();
            }
        } else if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {
            MobClickCombiner.onEvent(getActivity(), eventName, "cancel_shoot", 0, 0, eventExtra);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the take-photo header cell and captures its foreground overlay into foregroundView.
     */
    private View createTakePhotoItem(ViewGroup parent){
        View takePhotoItem = ViewInflater.inflate(parent, R.layout.item_take_photo);
        foregroundView=takePhotoItem.findViewById(R.id.foreground_view);
        takePhotoItem.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // In multi-select, a new photo counts as an image, so the camera is blocked once
                // the image limit is reached. Single-select needs no check because the selection
                // is cleared before shooting.
                if(config.isMultiSelect() && !checkSelectLimit(false)){
                    return;
                }
                MobClickCombiner.onEvent(getActivity(), eventName, "shoot", 0, 0, eventExtra);
                PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(
                        MediaChooserFragment.this,
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionsResultAction() {
                            @Override
                            public void onGranted() {
                                // In single-select, the photo will become the only pick, so the
                                // existing selection and all item flags are cleared first.
                                if(!config.isMultiSelect()){
                                    selection.clearAttachments();
                                    syncSelection(new ArrayList<String>());
                                    updateSelectionUi();
                                    albumAdapter.notifyDataSetChanged();
                                    headerFooterAdapter.notifyDataSetChanged();
                                }
                                // Inserts a MediaStore image row titled with the current time, and
                                // hands its Uri to the camera as the output target.
                                String fileName = dateFormat.format(new Date(System.currentTimeMillis())) + ".jpg";
                                ContentValues images = new ContentValues();
                                images.put(MediaStore.Images.Media.TITLE, fileName);
                                cameraImageUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, images);
                                MediaNavigator.takePhoto(MediaChooserFragment.this, 1, cameraImageUri);
                            }

                            @Override
                            public void onDenied(String permission) {

                            }
                        });
            }
        });
        return takePhotoItem;
    }

    /**
     * Mode 4 limits images and videos separately: with a video limit of 1 and one video already
     * picked, picking another video shows a toast and returns false while images can still be
     * added. Modes other than 4, 1 and 2 are never limited here.
     */
    private boolean checkSelectLimit(boolean isVideo) {
        int mode = config.getMediaChooserMode();
        int maxImageSelectCount = config.getMaxImageSelectCount();
        int maxVideoSelectCount = config.getMaxVideoSelectCount();
        //根据类型判断
        int selectImageSize = selection.getMediaAttachmentList().getImageAttachmentList().size();
        int selectVideoSize = selection.getMediaAttachmentList().getVideoAttachmentList().size();
        if (mode == 4) {
            if ((!isVideo && selectImageSize >= maxImageSelectCount)
                    || (isVideo && selectVideoSize >= maxVideoSelectCount)) {
                Toast.makeText(getActivity(),
                        getString(R.string.album_video_message_max_image, maxImageSelectCount, maxVideoSelectCount),
                        Toast.LENGTH_SHORT).show();
                return false;
            }
        } else if (mode == 1) {
            if (selectImageSize >= maxImageSelectCount) {
                Toast.makeText(getActivity(),
                        getString(R.string.album_image_max_message, maxImageSelectCount),
                        Toast.LENGTH_SHORT).show();
                return false;
            }
        } else if (mode == 2) {
            if (selectVideoSize >= maxVideoSelectCount) {
                Toast.makeText(getActivity(),
                        getString(R.string.album_video_max_message, maxVideoSelectCount),
                        Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    private void updateForegroundVisibility() {
        // The overlay shows only when the image count equals the image limit exactly; for example,
        // with a limit of 9 it appears at 9 picked images.
        if (config != null && config.getMaxImageSelectCount()
                == MediaSelection.getInstance().getMediaAttachmentList().getImageAttachmentList().size()) {
            setForegroundVisible(true);
        } else {
            setForegroundVisible(false);
        }
    }

    /**
     * Announces the new photo to the media scanner, reads its file path from the Uri, and adds the
     * photo to the current selection. It then returns the result and closes the chooser. Any
     * exception is printed and swallowed, leaving the chooser open.
     */
    private void handleCameraResult() {
        try {
            Intent mediaScanIntent = new Intent(
                    "android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            mediaScanIntent.setData(cameraImageUri);
            getActivity().sendBroadcast(mediaScanIntent);
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = getActivity().managedQuery(cameraImageUri, projection, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // The Uri points at one row, so the first row holds the DATA path.
            cursor.moveToFirst();
            String takeImagePath = cursor.getString(column_index);
            if (!StringUtils.isEmpty(takeImagePath)) {
                AlbumHelper.ImageInfo info = new AlbumHelper.ImageInfo();
                info.setImagePath(takeImagePath);
                info.setDateTaken(System.currentTimeMillis());
                // The photo is put into mediaList because syncSelection only adds attachments for
                // items found there; without this the new path would never become an attachment.
                mediaList.add(0, info);
                updateForegroundVisibility();
                gridAdapter.setList(mediaList);
                headerFooterAdapter.notifyDataSetChanged();
            }
            ArrayList<String> newSelectList = new ArrayList<String>();
            Intent intentSelect = new Intent();
            intentSelect.putStringArrayListExtra("extra_images", newSelectList);
            // This local list shadows the mediaList field and holds the current attachments, whose
            // paths are carried into the new selection.
            List<MediaAttachment> mediaList = selection.getMediaAttachmentList().getMediaAttachments();
            for (int i = 0; i < mediaList.size(); i++) {
                newSelectList.add(mediaList.get(i).getAttachmentPath());
            }
            // The photo's path is appended to the paths already picked, so in multi-select earlier
            // picks are kept.
            newSelectList.add(takeImagePath);
            syncSelection(intentSelect.getStringArrayListExtra("extra_images"));
            BusProvider.post(new MediaChooserResultEvent(getSelectedPaths(true)));
            intentSelect.putExtra("media_attachment_list",
                    selection.getMediaAttachmentList());
            attachEnterExtras(intentSelect);
            getActivity().setResult(Activity.RESULT_OK, intentSelect);
            getActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showAlbumList(boolean animation) {
        albumListView.setVisibility(View.VISIBLE);
        albumContainer.setVisibility(View.VISIBLE);
        albumAdapter.setSelectedPosition(albumPosition);
        // The arrow flag is false while the list is open; hideAlbumList sets it back to true.
        actionBar.setAlbumArrow(false);

        if (animation) {
            BaseInterpolator interpolator;
            // Above Lollipop a cubic path curve shapes the slide-in; on older systems a plain
            // decelerate curve is used.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                interpolator = new PathInterpolator(0.14f, 1.0f, 0.34f, 1.0f);
            } else {
                interpolator = new DecelerateInterpolator();
            }
            Animation albumShow = AnimationUtils.loadAnimation(getActivity(), R.anim.album_show);
            albumShow.setInterpolator(interpolator);
            albumListView.startAnimation(albumShow);
            albumContainer.startAnimation(
                    AnimationUtils.loadAnimation(getActivity(), R.anim.view_alpha_show));
        }
    }

    private void hideAlbumList(boolean animation) {
        // Views are hidden before the fade and slide animations are started on them.
        albumListView.setVisibility(View.GONE);
        albumContainer.setVisibility(View.GONE);
        actionBar.setAlbumArrow(true);

        if (animation) {
            BaseInterpolator interpolator;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                interpolator = new PathInterpolator(0.26f, 0f, 0.6f, 0.2f);
            } else {
                interpolator = new DecelerateInterpolator();
            }
            Animation albumHide = AnimationUtils.loadAnimation(getActivity(), R.anim.album_hide);
            albumHide.setInterpolator(interpolator);
            albumListView.startAnimation(albumHide);
            albumContainer.startAnimation(
                    AnimationUtils.loadAnimation(getActivity(), R.anim.view_alpha_hide));
        }
    }

    private void selectAlbum(int position) {
        // The position is stored before the bounds check, so an out-of-range tap still changes the
        // highlighted index.
        albumPosition = position;
        if (position < 0 || position >= buckets.size()) {
            return;
        }
        AlbumHelper.BucketInfo bucket = buckets.get(position);
        String albumName = bucket.getName();
        actionBar.setAlbumText(albumName);
        // A bucket id other than the three ALL_*_BUCKET_ID goes to the per-mode branch in loadMedia.
        loadMedia(bucket.getId());
    }

    private void setupAlbumList() {
        albumListView = (ListView) albumContainer.findViewById(android.R.id.list);
        albumAdapter = new AlbumAdapter();
        albumAdapter.setList(buckets);
        // Tapping the backdrop around the list closes it, while tapping an album loads it and then
        // closes the list.
        albumContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAlbumList(true);
            }
        });
        albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                selectAlbum(index);
                hideAlbumList(true);
            }
        });
        albumListView.setAdapter(albumAdapter);
    }

    /**
     * Paths of image items only, in grid order; this is the list the preview pages through.
     */
    private ArrayList<String> getImagePaths() {
        ArrayList<String> images = new ArrayList<String>();
        for (AlbumHelper.MediaInfo media : mediaList) {
            if (media instanceof AlbumHelper.ImageInfo) {
                images.add(media.getShowImagePath());
            }
        }
        return images;
    }

    /**
     * Makes the select flags in mediaList and the attachments in selection match the given paths.
     * For mediaList [A picked, B] and the list [B], A is unflagged and removed, and B is flagged
     * and added. The second loop then drops image attachments outside the list that came from
     * other albums; video attachments outside mediaList are left alone.
     */
    private void syncSelection(List<String> selectedImages) {
        for (AlbumHelper.MediaInfo item : mediaList) {
            String path = item.getShowImagePath();
            if (selectedImages.contains(path) && !item.isSelect()) {
                item.setSelect(true);
                if (item instanceof AlbumHelper.ImageInfo) {
                    selection.addImageInfo((AlbumHelper.ImageInfo)item);
                } else if (item instanceof AlbumHelper.VideoInfo) {
                    selection.addVideoAttachment(
                            VideoAttachment.createVideoAttachment((AlbumHelper.VideoInfo) item));
                }
            } else if (!selectedImages.contains(path) && item.isSelect()) {
                item.setSelect(false);
                selection.removeAttachment(path);
            }
        }
        List<ImageAttachment> attachmentList =
                selection.getMediaAttachmentList().getImageAttachmentList().getImageAttachments();
        for (ImageAttachment attachment : attachmentList) {
            if (!selectedImages.contains(attachment.getOriginImageUri())) {
                selection.removeAttachment(attachment.getOriginImageUri());
            }
        }
    }

    /**
     * With required true, video paths are included; with false, only images are included, which is
     * the form the preview uses. Images report their output picture path.
     */
    private ArrayList<String> getSelectedPaths(boolean required) {
        ArrayList<String> paths = new ArrayList<String>();
        List<MediaAttachment> attachments = selection.getMediaAttachmentList().getMediaAttachments();
        for (MediaAttachment attachment : attachments) {
            if (attachment instanceof VideoAttachment && required) {
                paths.add(((VideoAttachment) attachment).getVideoPath());
            } else if (attachment instanceof ImageAttachment) {
                paths.add(((ImageAttachment)attachment).getOutPutPicPath());
            }
        }
        return paths;
    }

    @Override
    public void onBackClick() {
        handleBack();
    }

    /**
     * Toggles the album list based on the container's visibility, and logs an event only when
     * opening it.
     */
    @Override
    public void onAlbumClick() {
        if (albumContainer.getVisibility() == View.GONE) {
            MobClickCombiner.onEvent(getActivity(), eventName, "album_list", 0, 0, eventExtra);
            showAlbumList(true);
        } else {
            hideAlbumList(true);
        }
    }

    public void handleBack() {
        // An open album list is closed first; otherwise the chooser closes only if the host is a
        // MediaChooserActivity.
        if (albumContainer != null && albumContainer.getVisibility() == View.VISIBLE) {
            hideAlbumList(true);
        } else if(getActivity() instanceof MediaChooserActivity){
            ((MediaChooserActivity)getActivity()).finishChooser();
        }
    }

    private void attachEnterExtras(Intent intent) {
        if (eventExtra != null && intent != null) {
            // Copies "enter_type" and "refer" from the event extras into the result; optInt
            // returns 0 when "refer" is missing, so only a positive value is added.
            String enterType = eventExtra.optString("enter_type");
            if (!TextUtils.isEmpty(enterType)) {
                intent.putExtra("enter_type", enterType);
            }
            
            int refer = eventExtra.optInt("refer");
            if (refer > 0) {
                intent.putExtra("refer", refer);
            }
        }
    }

    private String getExtrasJson() {
        // The event extras as JSON text, or an empty string when there are none; the preview
        // screen receives this string.
        String extras = "";
        if (eventExtra != null) {
            extras = eventExtra.toString();
        }
        return extras;
    }

}
