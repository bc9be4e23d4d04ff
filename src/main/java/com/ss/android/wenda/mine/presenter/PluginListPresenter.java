/*
 * Lists installed plugins. bindAdapter reads the installed package names once from
 * PluginPackageManager and hands them to an adapter that draws one row per name. Each row's
 * version code is looked up again whenever that row is drawn. A null name list shows as an empty
 * list.
 */
package com.ss.android.wenda.mine.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bytedance.frameworks.base.mvp.AbsMvpPresenter;
import com.bytedance.frameworks.plugin.pm.PluginPackageManager;
import com.ss.android.wenda.R;
import com.ss.android.wenda.mine.view.MineSettingsView;

import java.util.List;

/**
 * 插件列表页面
 */
public class PluginListPresenter extends AbsMvpPresenter<MineSettingsView> {

    public PluginListPresenter(Context context) {
        super(context);
    }

    public void bindAdapter(ListView listView) {
        // The name list is read only here, so plugins installed later appear only after binding
        // again.
        listView.setAdapter(new PluginListAdapter(getContext(), PluginPackageManager.getInstalledPackageNames()));
    }

    /**
     * Static, so it holds no reference to the presenter; rows depend only on the context and the
     * name list.
     */
    private static class PluginListAdapter extends BaseAdapter {
        private Context context;
        private List<String> packageNames;

        public PluginListAdapter(Context context, List<String> packageNames) {
            this.context = context;
            this.packageNames = packageNames;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so no row is drawn from it.
            return packageNames != null ? packageNames.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return packageNames != null ? packageNames.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so an id follows the position rather than the package.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated without a parent, so the inflater does not apply the row root's layout
                // params. Recycled views are reused as they are.
                convertView = LayoutInflater.from(context).inflate(R.layout.plugin_item, null);
            }

            TextView packageNameView = (TextView) convertView.findViewById(R.id.plugin_package_name);
            TextView versionView = (TextView) convertView.findViewById(R.id.plugin_version_code);
            // A view missing from the row layout is skipped instead of being filled.
            if (packageNameView != null) {
                packageNameView.setText(packageNames.get(position));
            }
            if (versionView != null) {
                int versionCode = PluginPackageManager.getInstalledPluginVersion(packageNames.get(position));
                // Only a positive version code is written to the row; otherwise the field is cleared.
                if (versionCode > 0) {
                    versionView.setText(String.valueOf(versionCode));
                } else {
                    versionView.setText("");
                }
            }
            return convertView;
        }
    }
}
