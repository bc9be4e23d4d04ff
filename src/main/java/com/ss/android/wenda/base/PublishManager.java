/*
 * Runs the publishing of questions, answers and drafts on background worker threads that share one
 * blocking queue. Each submit method picks the images that still need uploading and queues one
 * ImageUploadTask per image, all sharing a CountDownLatch sized to that count. It then queues the
 * submit task with the same latch, so that task waits for the uploads. The tasks share one map
 * from original image URL to uploaded web URL, read the host and paths through the package-private
 * getters, and report back through the notify methods, which post every callback to the main
 * thread. Instances come only from Builder.
 */
package com.ss.android.wenda.base;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.bytedance.common.utility.collection.WeakContainer;
import com.ss.android.common.util.HttpUtils;
import com.ss.android.wenda.draft.AnswerDraft;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 上传 / 提交 Task 管理 Manager
 */
public class PublishManager {

    /**
     * Unbounded FIFO queue shared by the workers; with a single worker, tasks run in insertion
     * order.
     */
    private final LinkedBlockingQueue<CancellableTask> taskQueue = new LinkedBlockingQueue<>();
    /**
     * Original URL to uploaded web URL, filled by upload tasks and putUploadedUrl and read by the
     * submit tasks. It is concurrent because workers write to it while callers read it.
     */
    private final ConcurrentHashMap<String, String> uploadedUrls = new ConcurrentHashMap<>();
    private final List<TaskWorker> workers = new ArrayList<>(4);
    /**
     * Listeners are held weakly, so one that nothing else references can drop out of
     * notifications.
     */
    private final WeakContainer<TaskListener> listeners = new WeakContainer<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The single draft listener, also weak, replaced or cleared by setListener.
     */
    private WeakReference<DraftListener> listener;
    private String host;
    private String postAnswerPath;
    private String editAnswerPath;
    private String postQuestionPath;
    private String editQuestionPath;
    private String draftPath;
    private String fetchDraftPath;
    private String deleteDraftPath;
    private String uploadImagePath;


    /**
     * Starts threadCount workers at once, and Builder passes 1. The paths are assigned after this
     * returns; tasks queued later still see them, because a queue put happens-before the matching
     * take.
     */
    private PublishManager(int threadCount) {
        for (int i = 0; i < threadCount; i++) {
            TaskWorker worker = new TaskWorker(taskQueue);
            worker.start();
            workers.add(worker);
        }
    }

    public void addUploadTask(String imageUrl, int mode, CountDownLatch latch, boolean compress) throws InterruptedException {
        // Skips URLs that already have an uploaded URL.
        if (uploadedUrls.containsKey(imageUrl)) {
            return;
        }

        ImageUploadTask task = new ImageUploadTask(this, imageUrl, uploadedUrls, latch);
        task.setMode(mode);
        task.setCompress(compress);
        taskQueue.put(task);
    }

    /**
     * 阻塞操作
     *
     * @throws InterruptedException
     */
    public void submitAnswer(Map<String, String> extraParams, List<String> imageUrls, boolean compress) throws InterruptedException {
        CountDownLatch latch = null;
        List<String> needUploadImages = filterUploadUrls(imageUrls);
        if (!CollectionUtils.isEmpty(needUploadImages)) {
            latch = new CountDownLatch(needUploadImages.size());
            for (String imageUrl : needUploadImages) {
                addUploadTask(imageUrl, 2, latch, compress);
            }
        }

        // Queued after its image tasks, so with one worker the uploads run first. The task
        // receives the full image list and the same latch.
        taskQueue.put(new QuestionPostTask(this, extraParams, imageUrls, uploadedUrls, latch));
    }

    public void queueAnswer(Map<String, String> extraParams, List<String> imageUrls, boolean compress) throws InterruptedException {
        CountDownLatch latch = null;
        List<String> needUploadImages = filterUploadUrls(imageUrls);
        if (!CollectionUtils.isEmpty(needUploadImages)) {
            latch = new CountDownLatch(needUploadImages.size());
            for (String imageUrl : needUploadImages) {
                addUploadTask(imageUrl, 2, latch, compress);
            }
        }
        // Same steps as submitAnswer, but the task is queued with add instead of put.
        taskQueue.add(new AnswerPostTask(this, extraParams, imageUrls, uploadedUrls, latch));
    }

    public void submitDraft(Map<String, String> extraParams, List<String> imageUrls, String qid, boolean syncToServer, long draftTime, AnswerDraft answerDraft) throws InterruptedException {
        CountDownLatch latch = null;
        List<String> needUploadImages = filterUploadUrls(imageUrls);
        if (!CollectionUtils.isEmpty(needUploadImages)) {
            latch = new CountDownLatch(needUploadImages.size());
            for (String imageUrl : needUploadImages) {
                // Compression is on when answer_type is above 0, so answerDraft must be non-null
                // whenever an image needs uploading.
                addUploadTask(imageUrl, 2, latch, (answerDraft.answer_type > 0));
            }
        }
        DraftSaveTask task = new DraftSaveTask(this, extraParams, imageUrls, uploadedUrls, latch, answerDraft);
        task.setQid(qid);
        task.setDraftTime(draftTime);
        task.setSyncToServer(syncToServer);
        taskQueue.add(task);
    }


    public void queueDraftSave(String qid, long draftTime, boolean syncToServer) {
        // Queues a draft load task with no parameters, images or URL map; syncToServer is passed
        // as its from-server flag.
        DraftLoadTask task = new DraftLoadTask(this, null, null, null);
        task.setQid(qid);
        task.setDraftTime(draftTime);
        task.setFromServer(syncToServer);
        taskQueue.add(task);
    }

    public void queueDraftDelete(String qid, long draftTime) {
        // Queues a delete task that carries only the qid and the draft time.
        DraftDeleteTask task = new DraftDeleteTask(this, null, null, null);
        task.setQid(qid);
        task.setDraftTime(draftTime);
        taskQueue.add(task);
    }

    /**
     * 阻塞操作
     *
     * @throws InterruptedException
     */
    public void submitQuestion(Map<String, String> extraParams, List<String> imageUrls, String term) throws InterruptedException {
        CountDownLatch latch = null;
        List<String> needUploadImages = filterUploadUrls(imageUrls);
        if (!CollectionUtils.isEmpty(needUploadImages)) {
            latch = new CountDownLatch(needUploadImages.size());
            for (String imageUrl : needUploadImages) {
                // Question images are always compressed, use mode 1 and carry the term, whereas
                // addUploadTask uses the caller's compress flag and sets no term.
                ImageUploadTask task = new ImageUploadTask(this, imageUrl, uploadedUrls, latch);
                task.setCompress(true);
                task.setMode(1);
                task.setTerm(term);
                taskQueue.put(task);
            }
        }

        taskQueue.put(new PostQuestionTask(this, extraParams, imageUrls, uploadedUrls, latch));
    }

    public void submitEditQuestion(Map<String, String> extraParams, List<String> imageUrls, String term) throws InterruptedException{
        CountDownLatch latch = null;
        List<String> needUploadImages = filterUploadUrls(imageUrls);
        if (!CollectionUtils.isEmpty(needUploadImages)) {
            latch = new CountDownLatch(needUploadImages.size());
            for (String imageUrl : needUploadImages) {
                ImageUploadTask task = new ImageUploadTask(this, imageUrl, uploadedUrls, latch);
                task.setCompress(true);
                task.setMode(1);
                task.setTerm(term);
                taskQueue.put(task);
            }
        }

        taskQueue.put(new EditQuestionTask(this, extraParams, imageUrls, uploadedUrls, latch));
    }

    public void putUploadedUrl(String originUrl, String uploadedUrl) {
        // Lets callers add URLs that were uploaded elsewhere; empty keys or values are ignored.
        if (StringUtils.isEmpty(originUrl) || StringUtils.isEmpty(uploadedUrl)) {
            return;
        }
        uploadedUrls.put(originUrl, uploadedUrl);
    }

    public void addListener(TaskListener listener) {
        listeners.add(listener);
    }

    public void removeListener(TaskListener listener) {
        listeners.remove(listener);
    }

    public void setListener(DraftListener listener) {
        if (this.listener != null) {
            // The old reference is cleared before a new one is set, so setListener(null) leaves a
            // cleared reference and later draft notifications are dropped.
            this.listener.clear();
        }
        if (listener != null) {
            this.listener = new WeakReference<>(listener);
        }
    }

    void notifyQueueReady(final boolean ready) {
        for (final TaskListener listener : listeners) {
            if (listener == null) {
                continue;
            }
            // Each listener gets its own Runnable on the main looper, so callbacks run after this
            // method returns, in listener order.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onQueueReady(ready);
                }
            });
        }
    }

    void notifyUploadResult(final String originUrl, final String webUrl, final int statusCode) {
        for (final TaskListener listener : listeners) {
            if (listener == null) {
                continue;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onUploadResult(originUrl, webUrl, statusCode);
                }
            });
        }
    }

    /**
     * The question tasks use this for both outcomes: message is the response body and throwable
     * the error, and both are null when images were missing.
     */
    void notifyTaskError(final CancellableTask task, final String message, final Throwable throwable) {
        for (final TaskListener listener : listeners) {
            if (listener == null) {
                continue;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onTaskError(task, message, throwable);
                }
            });
        }
    }

    public void notifyDraftSaved(final String qid, final AnswerDraft draft) {
        if (listener == null) {
            return;
        }
        // The listener is resolved on the calling thread and then held strongly by the posted
        // Runnable until it runs.
        final DraftListener listener = this.listener.get();
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDraftSaved(qid, draft);
            }
        });
    }

    void notifyDraftDeleted(final String qid) {
        if (listener == null) {
            return;
        }
        final DraftListener listener = this.listener.get();
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDraftDeleted(qid);
            }
        });
    }

    void notifyDraftUpdated(final String qid, final boolean update) {
        if (listener == null) {
            return;
        }
        final DraftListener listener = this.listener.get();
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDraftUpdated(qid, update);
            }
        });
    }

    void notifyDraftError(final String qid) {
        if (listener == null) {
            return;
        }
        final DraftListener listener = this.listener.get();
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDraftError(qid);
            }
        });
    }


    /**
     * True when at least one URL is neither a plain web URL nor already mapped.
     */
    public boolean hasUnuploadedImages(List<String> imageUrls) {
        return !CollectionUtils.isEmpty(filterUploadUrls(imageUrls));
    }

    public void cancelAll() {
        // Cancels and removes only the tasks still in the queue; a task a worker has already taken
        // keeps running.
        for (CancellableTask task : taskQueue) {
            task.cancel();
        }
        taskQueue.clear();
    }

    String getHost() {
        return host;
    }

    String getUploadImagePath() {
        return uploadImagePath;
    }

    String getPostAnswerPath() {
        return postAnswerPath;
    }

    String getEditAnswerPath() {
        return editAnswerPath;
    }

    String getPostQuestionPath() {
        return postQuestionPath;
    }

    String getEditQuestionPath() {
        return editQuestionPath;
    }

    String getDraftPath() {
        return draftPath;
    }

    String getFetchDraftPath() {
        return fetchDraftPath;
    }

    String getDeleteDraftPath() {
        return deleteDraftPath;
    }

    /**
     * Keeps URLs that are not plain web URLs and have no uploaded entry. Tagged web URLs are kept,
     * since they still go through an upload task that sends their image id.
     */
    private List<String> filterUploadUrls(List<String> imageUrls) {
        if (CollectionUtils.isEmpty(imageUrls)) {
            return Collections.emptyList();
        }
        List<String> unuploadSet = new ArrayList<>();
        for (String url : imageUrls) {
            if ((HttpUtils.isHttpUrl(url) && !BaseUploadTask.isUploadedImageUrl(url))
                    || uploadedUrls.containsKey(url)) {
                continue;
            }
            unuploadSet.add(url);
        }
        return unuploadSet;
    }

    public interface TaskListener {
        void onQueueReady(boolean isAllImagesUploaded);

        void onUploadResult(String originUrl, String webUrl, int statusCode);

        void onTaskError(CancellableTask task, String message, Throwable throwable);
    }

    public interface DraftListener {
        void onDraftSaved(String originUrl, AnswerDraft draft);

        void onDraftDeleted(String originUrl);

        void onDraftUpdated(String originUrl, boolean success);

        void onDraftError(String originUrl);
    }

    /**
     * Every field starts with a default. The setters ignore empty values and keep the default, and
     * the draft paths, the upload path and the thread count have no setters.
     */
    public static class Builder {
        private String host = "http://api.example";
        private String postAnswerPath = "/wenda/v1/commit/postanswer/";
        private String editAnswerPath = "/wenda/v1/commit/editanswer/";
        private String postQuestionPath = "/wenda/v1/commit/postquestion/";
        private String editQuestionPath = "/wenda/v1/commit/editquestion/";
        private String draftPath = "/wenda/v1/post/draft/";
        private String fetchDraftPath = "/wenda/v1/fetch/answerdraft/";
        private String deleteDraftPath = "/wenda/v1/delete/draft/";
        private String uploadImagePath = "/wenda/v1/upload/image/";
        private int threadCount = 1;

        public Builder setHost(String host) {
            if (StringUtils.isEmpty(host)) {
                return this;
            }
            this.host = host;
            return this;
        }

        public Builder setPostAnswerPath(String path) {
            if (StringUtils.isEmpty(path)) {
                return this;
            }
            this.postAnswerPath = path;
            return this;
        }

        public Builder setEditAnswerPath(String path) {
            if (StringUtils.isEmpty(path)) {
                return this;
            }
            this.editAnswerPath = path;
            return this;
        }

        public Builder setPostQuestionPath(String path) {
            if (StringUtils.isEmpty(path)) {
                return this;
            }
            this.postQuestionPath = path;
            return this;
        }

        public Builder setEditQuestionPath(String path) {
            if (StringUtils.isEmpty(path)) {
                return this;
            }
            this.editQuestionPath = path;
            return this;
        }

        public PublishManager build() {
            // The constructor starts the worker thread right away; the host and every path are
            // copied in afterwards.
            PublishManager manager = new PublishManager(threadCount);
            manager.host = this.host;
            manager.postAnswerPath = this.postAnswerPath;
            manager.draftPath = this.draftPath;
            manager.postQuestionPath = this.postQuestionPath;
            manager.editAnswerPath = this.editAnswerPath;
            manager.editQuestionPath = this.editQuestionPath;
            manager.fetchDraftPath = this.fetchDraftPath;
            manager.deleteDraftPath = this.deleteDraftPath;
            manager.uploadImagePath = this.uploadImagePath;
            return manager;
        }


    }
}
