/*
 * Shared base for list adapters that show users with round avatars. The constructor builds an
 * AvatarLoader sized from the avatar dimensions and tied to one TaskInfo. The lifecycle callbacks
 * pass resume, stop and destroy on to that loader, and onDestroy also hides the popup and cancels
 * the TaskInfo. Rows carry a ViewHolder as their view tag, which lets recycling clear the avatar.
 */
package com.ss.android.account.follow;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;
import com.ss.android.account.R;
import com.ss.android.common.app.IComponent;
import com.ss.android.common.app.LifeCycleMonitor;
import com.ss.android.image.AvatarLoader;
import com.ss.android.image.BaseImageManager;
import com.ss.android.newmedia.app.PopupToast;

public abstract class UserListAdapter extends BaseAdapter implements AbsListView.RecyclerListener, LifeCycleMonitor {
    private Context context;
    protected LayoutInflater inflater;
    protected TaskInfo taskInfo;
    protected BaseImageManager imageManager;
    protected AvatarLoader avatarLoader;
    protected PopupToast imageHelper;

    /**
     * Set to true on resume and false on destroy; pause and stop leave it unchanged.
     */
    protected boolean resumed = true;

    protected View emptyView;

    /**
     * Per-row view references stored as the row's tag; onMovedToScrapHeap uses that tag to reach
     * the avatar.
     */
    public static class ViewHolder {
        public View itemView;
        public ImageView avatar;
        public TextView nameView, descView;
        public ProgressBar progressBar;
        public TextView actionView;
        public boolean loading = false;

        protected ViewHolder() {
        }
    }

    public UserListAdapter(Context context, IComponent component) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        // The same TaskInfo is handed to the AvatarLoader and later cancelled in onDestroy.
        taskInfo = new TaskInfo();
        Resources res = context.getResources();
        int avatarSize = res.getDimensionPixelSize(R.dimen.social_list_avatar_size);
        int avatarBorder = res.getDimensionPixelSize(R.dimen.social_list_avatar_corner);
        imageManager = BaseImageManager.getInstance(context);
        avatarLoader = new AvatarLoader(R.drawable.default_round_head, taskInfo, imageManager, avatarSize,
                false, avatarBorder, true);
        imageHelper = new PopupToast(context);
    }

    /**
     * Pausing leaves the avatar loader running; only resume, stop and destroy act on it.
     */
    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
        if (avatarLoader != null) {
            avatarLoader.resume();
        }
        resumed = true;


    }

    @Override
    public void onStop() {
        if (avatarLoader != null) {
            avatarLoader.stop();
        }

    }

    @Override
    public void onDestroy() {
        resumed = false;
        if (avatarLoader != null) {
            avatarLoader.destroy();
        }

        if (imageHelper != null) {
            imageHelper.hide();
        }

        if (taskInfo != null) {
            taskInfo.setCanceled();
        }
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        if (view == null) {
            return;
        }
        Object obj = view.getTag();
        if (obj == null) {
            return;
        }
        // Rows whose tag is not a ViewHolder are left alone. For ours, the avatar's tag and
        // drawable are cleared so a reused row does not keep the previous user's picture.
        if (obj instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) view.getTag();
            ImageView image = holder.avatar;
            if (image != null) {
                image.setTag(null);
                image.setImageDrawable(null);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, -1, so ids cannot tell rows apart.
        return -1L;
    }

}
