/*
 * Finds the rich text editor's local JS resources and compares their version with one declared in
 * the app manifest. A single, lazily created manager holds a JsResource. The JsResource resolves a
 * versioned directory under the app's files dir and caches its existence and completeness checks
 * for a while, so repeated calls stay cheap. getJsPath and hasNewerJs delegate to that resource
 * and fall back to null or false.
 */
package com.ss.android.wenda.editor;

import android.content.Context;

import com.bytedance.common.utility.meta.MetaDataUtils;
import com.ss.android.common.app.AbsApplication;
import com.ss.android.common.util.MiscUtils;

import java.io.File;

/**
 * 实现富文本编辑器的资源文件获取
 */
public class EditorResourceManager {

    /**
     * Final and assigned in the constructor, so it is always non-null afterwards and the null
     * checks in getJsPath and hasNewerJs never reach their fallback.
     */
    private final JsResource jsResource;

    /**
     * Read from the manifest meta-data key WENDA_EDITOR_JS_VERSION; it stays 0 when reading
     * throws, because the Throwable is swallowed.
     */
    private int jsVersion; //本地JS版本号

    private Context appContext;

    /**
     * The holder class is initialized only on the first getInstance call, and JVM class
     * initialization makes sure the instance is created once, even across threads.
     */
    private static class InstanceHolder {
        private static final EditorResourceManager INSTANCE = new EditorResourceManager(AbsApplication.getInst().getApplicationContext());
    }

    public static EditorResourceManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private EditorResourceManager(Context context) {
        appContext = context.getApplicationContext();

        jsResource = new JsResource();
        try {
            jsVersion = MetaDataUtils.getInt(context, "WENDA_EDITOR_JS_VERSION");
        } catch (Throwable e) {
        }
    }


    public String getJsPath() {
        if (jsResource != null) {
            return jsResource.getPath();
        } else {
            return null;
        }
    }

    public boolean hasNewerJs(){
        if(jsResource!=null){
            return jsResource.hasNewVersion();
        }
        return false;
    }

    class JsResource {

        public String dirName = "editor_js_res";          //存储目录名称
        public String dataFileName = "editor.js.dat"; //附属数据文件
        protected int version;                              //资源版本号
        protected String zipUrlKey = "editor_zip_js_url";  //zip资源文件地址的标识符

        protected File versionDir = null;                   //资源版本目录
        protected boolean isValid = false;
        protected long lastUpdateTime = 0;
        /**
         * Millisecond times of the last passed existence and completeness checks; their initial 0
         * makes the first getPath call run both checks.
         */
        protected long lastExistsCheck = 0;
        protected long lastValidCheck = 0;

        public JsResource() {
        }

        //编辑器所需的js、html、css文件都存在且非空
        public boolean isValidEditorDir(File dir) {
            File file = new File(dir, "editor/ZSSRichTextEditor.js");
            if (!file.isFile() || file.length() <= 0) return false;

            file = new File(dir, "editor/editor.html");
            if (!file.isFile() || file.length() <= 0) return false;

            file = new File(dir, "editor/editor.css");
            if (!file.isFile() || file.length() <= 0) return false;

            return true;
        }

        public String getPath() {
            try {
                long now = System.currentTimeMillis();
                // The directory is rebuilt when none is cached or when the cached directory's name
                // no longer parses to the current version. A non-numeric name parses to -1 and
                // forces a rebuild. Example: version 3 gives files/editor_js_res/3.
                if (versionDir == null || MiscUtils.parseInt(versionDir.getName(), -1) != version) {
                    File appDir = appContext.getFilesDir();
                    File baseDir = new File(appDir, dirName);
                    versionDir = new File(baseDir, String.valueOf(version));
                }

                //检查目录是否存在
                if (now - lastExistsCheck > 20000) {
                    // Only a passed check is remembered, so a missing directory is checked again
                    // on the next call.
                    if (!versionDir.exists()) return null; //判断文件或目录是否存在
                    lastExistsCheck = now;
                }

                //检查目录内容是否完整
                if (now - lastValidCheck > 60000) {
                    if (!isValidEditorDir(versionDir)) return null;
                    lastValidCheck = now;
                }
                return versionDir.getAbsolutePath();
            } catch (Exception e) {
                //任何异常都返回null，防止本地错误，导致崩溃
                return null;
            }

        }

        /**
         * True only when the resource version is strictly greater than the manifest value; equal
         * versions give false.
         */
        public boolean hasNewVersion(){
            return version>jsVersion?true:false;
        }

    }
}
