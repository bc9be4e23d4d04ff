/*
 * Host-side ContentProvider that stands in for a provider living in a plugin. During onCreate it
 * takes its own class name, looks up the mapped plugin class in PluginManager.sHostNameMap and
 * loads it through ComponentHelper with the PluginFramework context. After that it forwards data
 * and lifecycle calls to the loaded provider. Lifecycle callbacks run the base implementation
 * first and then the plugin's. Data calls go only to the plugin when it is loaded; otherwise the
 * abstract operations return null or 0, and the rest fall back to the ContentProvider defaults.
 */
package com.bytedance.common.plugin.component;

import android.annotation.TargetApi;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.pm.ProviderInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import com.bytedance.common.plugin.PluginManager;
import com.bytedance.common.plugin.framework.PluginFramework;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * 代理Provider，调用转发给插件中的Provider
 */

public class BaseProxyProvider extends ContentProvider {
    /**
     * Set only by tryLoadPlugin; it stays null if loading found nothing, and then every method
     * takes its fallback branch.
     */
    private ContentProvider mPluginProvider;

    /**
     * Subclasses can override this; by default it returns null when no mapping exists for this
     * class name.
     */
    protected String getPluginClass() {
        return PluginManager.sHostNameMap.get(getClass().getName());
    }

    /**
     * Only onCreate calls this, so the load normally happens once, when the platform attaches the
     * provider.
     */
    private void tryLoadPlugin() {
        if(mPluginProvider == null) {
            // Uses the plugin framework's context rather than this provider's own.
            mPluginProvider = ComponentHelper.loadPluginProvider(
                    PluginFramework.getInstance().getContext(), getPluginClass());
        }
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // Without a plugin, the base applyBatch applies each operation through this proxy's own
        // insert, update and delete, which return their empty fallbacks.
        if(mPluginProvider!=null){
            return mPluginProvider.applyBatch(operations);
        }
        return super.applyBatch(operations);
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        // The base attachInfo runs this class's onCreate, so the plugin is already loaded by the
        // next line. Reversing the order would leave the plugin provider unattached.
        super.attachInfo(context, info);
        if(mPluginProvider!=null){
            mPluginProvider.attachInfo(context, info);
        }
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Without a plugin, the base bulkInsert calls insert once per value, so it still returns
        // values.length even though nothing is stored.
        if(mPluginProvider!=null){
            return mPluginProvider.bulkInsert(uri, values);
        }
        return super.bulkInsert(uri, values);
    }

    /**
     * TargetApi only silences lint. On older platforms this override is simply never called.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if(mPluginProvider!=null){
            return mPluginProvider.call(method, arg, extras);
        }
        return super.call(method, arg, extras);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public Uri canonicalize(Uri url) {
        if(mPluginProvider!=null){
            return mPluginProvider.canonicalize(url);
        }
        return super.canonicalize(url);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if(mPluginProvider!=null){
            return mPluginProvider.delete(uri, selection, selectionArgs);
        }
        // delete is abstract in ContentProvider, so 0 rows is the only fallback.
        return 0;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        // Host dump output comes first, followed by the plugin's, into the same writer.
        super.dump(fd, writer, args);
        if(mPluginProvider!=null){
            mPluginProvider.dump(fd, writer, args);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public String[] getStreamTypes(Uri uri, String mimeTypeFilter) {
        if(mPluginProvider!=null){
            return mPluginProvider.getStreamTypes(uri, mimeTypeFilter);
        }
        return super.getStreamTypes(uri, mimeTypeFilter);
    }

    @Override
    public String getType(Uri uri) {
        // Null means an unknown type when no plugin is loaded.
        if(mPluginProvider!=null){
            return mPluginProvider.getType(uri);
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if(mPluginProvider!=null){
            return mPluginProvider.insert(uri, values);
        }
        // Null signals that nothing was inserted.
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The base callback runs first so the host provider's state is current before the plugin
        // sees the change.
        super.onConfigurationChanged(newConfig);
        if(mPluginProvider!=null){
            mPluginProvider.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onCreate() {
        // The plugin provider's own attachInfo runs its onCreate. Returns false when no plugin
        // provider could be loaded.
        tryLoadPlugin();
        // Returning false reports to the platform that the provider failed to start.
        if(mPluginProvider!=null){
            return true;
        }
        return false;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if(mPluginProvider!=null){
            mPluginProvider.onLowMemory();
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onTrimMemory(int level) {
        // Memory callbacks follow the same order as the other lifecycle calls: base, then plugin.
        super.onTrimMemory(level);
        if(mPluginProvider!=null){
            mPluginProvider.onTrimMemory(level);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode, CancellationSignal signal)
            throws FileNotFoundException {
        if(mPluginProvider!=null){
            return mPluginProvider.openAssetFile(uri, mode, signal);
        }
        // Without a plugin, the base version ends in this class's openFile, which falls back to
        // the base openFile and throws FileNotFoundException.
        return super.openAssetFile(uri, mode, signal);
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        if(mPluginProvider!=null){
            return mPluginProvider.openAssetFile(uri, mode);
        }
        // Same fallback chain as the cancellable overload: the base implementation calls this
        // proxy's openFile.
        return super.openAssetFile(uri, mode);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public ParcelFileDescriptor openFile(Uri url, String mode, CancellationSignal signal)
            throws FileNotFoundException {
        if(mPluginProvider!=null){
            return mPluginProvider.openFile(url, mode, signal);
        }
        return super.openFile(url, mode, signal);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri url, String mode) throws FileNotFoundException {
        if(mPluginProvider!=null){
            return mPluginProvider.openFile(url, mode);
        }
        // The base openFile throws FileNotFoundException, so a proxy without a plugin exposes no
        // files.
        return super.openFile(url, mode);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public <T> ParcelFileDescriptor openPipeHelper(Uri uri, String mimeType, Bundle opts, T
            args, PipeDataWriter<T> func) throws FileNotFoundException {
        if(mPluginProvider!=null){
            // The plugin's helper creates the pipe and runs func on its side, so the writer sees
            // the plugin provider's state.
            return mPluginProvider.openPipeHelper(uri, mimeType, opts, args, func);
        }
        return super.openPipeHelper(uri, mimeType, opts, args, func);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts,
                                                  CancellationSignal signal) throws
            FileNotFoundException {
        if(mPluginProvider!=null){
            return mPluginProvider.openTypedAssetFile(uri, mimeTypeFilter, opts, signal);
        }
        // Without a plugin, the base version resolves through this proxy's openAssetFile and ends
        // up throwing.
        return super.openTypedAssetFile(uri, mimeTypeFilter, opts, signal);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
            throws FileNotFoundException {
        if(mPluginProvider!=null){
            return mPluginProvider.openTypedAssetFile(uri, mimeTypeFilter, opts);
        }
        return super.openTypedAssetFile(uri, mimeTypeFilter, opts);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder, CancellationSignal cancellationSignal) {
        if(mPluginProvider!=null){
            return mPluginProvider.query(uri, projection, selection, selectionArgs, sortOrder,
                    cancellationSignal);
        }
        // The base cancellable query delegates to the five-argument query below, which returns
        // null when no plugin is loaded.
        return super.query(uri, projection, selection, selectionArgs, sortOrder, cancellationSignal);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        if(mPluginProvider!=null){
            return mPluginProvider.query(uri, projection, selection, selectionArgs, sortOrder);
        }
        // Null tells the resolver that the query could not run.
        return null;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void shutdown() {
        // Shutdown runs on the host first, then on the plugin.
        super.shutdown();
        if(mPluginProvider!=null){
            mPluginProvider.shutdown();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public Uri uncanonicalize(Uri url) {
        if(mPluginProvider!=null){
            return mPluginProvider.uncanonicalize(url);
        }
        // Without a plugin, the base implementation returns the url unchanged.
        return super.uncanonicalize(url);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if(mPluginProvider!=null){
            return mPluginProvider.update(uri, values, selection, selectionArgs);
        }
        // update is abstract in ContentProvider, so 0 rows is reported when no plugin is loaded.
        return 0;
    }
}
