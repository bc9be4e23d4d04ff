/*
 * Keeps Flutter bridge modules, registered globally or per page, and resolves a bridge name to a
 * BridgeInfo to invoke. Calls are posted to the main looper as FlutterCallTask, which resolves the
 * method, checks params and the authenticator, invokes through BridgeRegistry and, for SYNC
 * methods, passes the result to the context callback; each failure is reported to BridgeMonitor.
 * Lookup tries page methods before global ones, then BridgeRegistry's own table, and may retry
 * with the last dot segment of the name. Methods are cached lazily from the registered modules;
 * pages are held through WeakReference keys, and collected pages are pruned whenever the page maps
 * are scanned.
 */
package com.bytedance.sdk.bridge.flutter

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.bytedance.sdk.bridge.BridgeIndexLoader
import com.bytedance.sdk.bridge.BridgeLogger
import com.bytedance.sdk.bridge.BridgeManager
import com.bytedance.sdk.bridge.BridgeMethodInfo
import com.bytedance.sdk.bridge.BridgeRegistry
import com.bytedance.sdk.bridge.annotation.BridgeAnnotationHelper
import com.bytedance.sdk.bridge.model.BridgeInfo
import com.bytedance.sdk.bridge.model.BridgeResult
import com.bytedance.sdk.bridge.model.BridgeTmpInfo
import com.bytedance.sdk.bridge.model.IBridgeContext
import com.bytedance.sdk.bridge.monitor.BridgeMonitor
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

object FlutterBridgeRegistry {

    /**
     * Every call is posted here, so resolution, invocation and the callback run on the main thread
     * whatever thread callBridge is called from.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Cache from bridge method name to BridgeInfo for global modules, filled lazily by
     * resolveGlobalMethod.
     */
    private val globalMethods = ConcurrentHashMap<String, BridgeInfo>()

    /**
     * Global modules in registration order; lookups scan from the end, so later registrations are
     * examined first.
     */
    private val globalModules = CopyOnWriteArrayList<BridgeTmpInfo>()

    /**
     * Per-page method caches. WeakReference keys compare by identity, so a page is found only by
     * scanning entries and comparing referents; entries whose page was collected are removed
     * during those scans.
     */
    private val pageMethods = ConcurrentHashMap<WeakReference<Any>, ConcurrentHashMap<String, BridgeInfo>>()

    /**
     * Per-page module lists, keyed and pruned the same way as pageMethods.
     */
    private val pageModules = ConcurrentHashMap<WeakReference<Any>, CopyOnWriteArrayList<BridgeTmpInfo>>()

    fun registerPageBridge(bridgeModule: Any, page: Any) {
        BridgeLogger.debug("JsBridgeRegistry", " registerFlutterBridgeWithPage ${bridgeModule.javaClass.simpleName}")
        // Creates the page's method cache up front; without it getOrCreateMethods with create
        // false returns null and resolveMethod skips the page path.
        getOrCreateMethods(page, true)
        // Only appends the module; its methods are read from annotations on the first call that
        // needs them.
        getOrAddModules(page, bridgeModule, true)
    }

    fun registerGlobalBridge(bridgeModule: Any) {
        BridgeLogger.debug("JsBridgeRegistry", " registerFlutterBridge ${bridgeModule.javaClass.simpleName}")
        // Only the module is recorded; its methods enter globalMethods when a call first asks for
        // them.
        globalModules.add(
            BridgeTmpInfo(
                bridgeModule
            )
        )
    }

    fun unregisterPageBridge(module: Any, page: Any) {
        removePageBridges(module, page)
    }

    fun callBridge(
        bridgeObject: Any?,
        bridgeName: String,
        params: JSONObject?,
        bridgeContext: IBridgeContext
    ) {
        // Returns at once; results or failures reach the caller only through bridgeContext, later,
        // on the main looper.
        mainHandler.post(
            FlutterCallTask(
                bridgeName,
                bridgeObject,
                params,
                bridgeContext,
            )
        )
    }

    /**
     * Example: bridgeName "app.share" with params {"id":1} gives bridgeName=app.share and
     * params={"id":1}, the params flattened to their JSON text.
     */
    fun buildCallParams(bridgeName: String, params: JSONObject): Map<String, String> {
        val methodParams = HashMap<String, String>()
        methodParams["bridgeName"] = bridgeName
        methodParams["params"] = params.toString()
        return methodParams
    }

    /**
     * Runs one call on the main thread and stops at the first failing step: unresolved name,
     * parameter check, then authenticator.
     */
    private class FlutterCallTask(
        private val bridgeName: String,
        private val bridgeObject: Any?,
        private val params: JSONObject?,
        private val bridgeContext: IBridgeContext
    ) : Runnable {
        override fun run() {
            // Timing starts when the task runs, so time spent waiting in the main queue is not in
            // the reported costs.
            val calStart = System.currentTimeMillis()
            val bridgeData = resolveMethod(bridgeName, bridgeObject)
            // An unresolved name gets no callback on bridgeContext; only a monitor event is sent.
            if (bridgeData == null) {
                val exception = JSONObject()
                exception.put(
                    "error_msg",
                    "flutter call error with method not found, bridgeName =  $bridgeName"
                )
                val stats = JSONObject()
                stats.put(
                    "flutter_callSync_not_found_time_cost",
                    System.currentTimeMillis() - calStart
                )
                // The number becomes the value under "flutterCall" in the monitor category, with
                // the elapsed milliseconds as the metric.
                BridgeMonitor.reportEvent(5, "flutterCall", stats, exception)
                return
            }

            val methodInfo = bridgeData.birdgeMethodinfo
            // A non-null result from checkParams is taken as a parameter failure; the method is
            // then neither invoked nor called back.
            val rawData =
                BridgeRegistry.checkParams(params, bridgeData.birdgeMethodinfo.paramInfos)
            if (rawData != null) {
                val exception = JSONObject()
                exception.put(
                    "error_msg",
                    "flutter call error with no params, bridgeName =  $bridgeName")
                val stats = JSONObject()
                stats.put(
                    "flutter_call_no_params_time_cost",
                    System.currentTimeMillis() - calStart
                )
                BridgeMonitor.reportEvent(6, "flutterCall", stats, exception)
                return
            } else if (!checkAuthenticator(bridgeData.birdgeMethodinfo)) {
                val exception = JSONObject()
                exception.put(
                    "error_msg",
                    "flutter callSync error with no privilege, bridgeName =  $bridgeName"
                )
                val stats = JSONObject()
                stats.put(
                    "flutter_call_no_privilege_time_cost",
                    System.currentTimeMillis() - calStart
                )
                BridgeMonitor.reportEvent(3, "flutterCall", stats, exception)
                return
            }
            // invokeBridge receives the original params and the context, not the checkParams
            // result.
            val result =
                BridgeRegistry.invokeBridge(bridgeData, params, bridgeContext)
            // Only SYNC methods are answered here; for any other syncType this task sends no
            // callback and drops result.
            if (methodInfo.syncType == "SYNC") {
                if (result == null) {
                    // A SYNC method returning null still answers the caller, with an error result,
                    // and the case is reported as well.
                    bridgeContext.callback(BridgeResult.createErrorResult("js call error with result null"))
                    val exception = JSONObject()
                    exception.put(
                        "error_msg",
                        "flutter call error with null, bridgeName =  $bridgeName"
                    )
                    val stats = JSONObject()
                    stats.put(
                        "flutter_call_null_time_cost",
                        System.currentTimeMillis() - calStart
                    )
                    BridgeMonitor.reportEvent(4, "flutterCall", stats, exception)
                } else {
                    bridgeContext.callback(result)
                }
            }
        }
    }

    /**
     * Tries, in order: the page's methods, global methods, then BridgeRegistry.getBridgeInfo; if
     * all miss and namespaces may be ignored, repeats that order with the last dot-separated
     * segment of the name.
     */
    private fun resolveMethod(bridgeName: String, bridgeObject: Any?): BridgeInfo? {
        // get page methods
        var cleanPageMethods: ConcurrentHashMap<String, BridgeInfo>? = null
        // A null bridgeObject, or a page never registered through registerPageBridge, leaves
        // cleanPageMethods null and skips both page lookups.
        if (bridgeObject != null) {
            cleanPageMethods = getOrCreateMethods(
                bridgeObject,
                false
            )
        }
        // page methods first
        if (cleanPageMethods != null) {
            val method = resolvePageMethod(bridgeObject, bridgeName, cleanPageMethods)
            if (method != null) {
                return method
            }
        }
        // global method second
        var bridgeMethod = resolveGlobalMethod(bridgeName)
        if (bridgeMethod == null) {
            bridgeMethod = BridgeRegistry.getBridgeInfo(bridgeName, null)
        }
        if (bridgeMethod != null) {
            return bridgeMethod
        }
        // retry with the part of the name after the last dot
        val config = BridgeManager.bridgeConfig
        // The retry is skipped only when a config exists with ignoreNameSpace false; a null config
        // still allows it.
        if (config?.ignoreNameSpace == false) {
            return null
        }
        // Example: "app.device.getInfo" splits into three parts and retries as "getInfo"; a name
        // with no dot gives one part and stops here.
        val splitKey = bridgeName.split(".")
        if (splitKey.size <= 1) {
            return null
        }
        val originName = splitKey.last()
        // page method first
        if (cleanPageMethods != null) {
            val method = resolvePageMethod(bridgeObject, originName, cleanPageMethods)
            if (method != null) {
                return method
            }
        }
        // global method second
        var globalMethod = resolveGlobalMethod(originName)
        if (globalMethod == null) {
            globalMethod = BridgeRegistry.getBridgeInfo(originName, null)
        }
        return globalMethod
    }

    /**
     * Checks the page cache first; on a miss fills the cache from the page's modules and checks
     * again, returning only an active entry.
     */
    private fun resolvePageMethod(
        bridgeObject: Any?,
        bridgeName: String,
        cleanPageMethods: ConcurrentHashMap<String, BridgeInfo>
    ): BridgeInfo? {
        // calling object is null
        if (bridgeObject == null) {
            return null
        }
        // check bridge method
        if (cleanPageMethods.containsKey(bridgeName)) {
            val bridgeMethod = cleanPageMethods[bridgeName]
            val methodInfo = bridgeMethod?.birdgeMethodinfo
            if (bridgeMethod != null && methodInfo != null && bridgeMethod.isActive) {
                return bridgeMethod
            }
        }
        // get all relative modules
        val relativePageModules = getOrAddModules(bridgeObject, null, false)
        // A page with no registered modules cannot supply the method, so resolveMethod moves on to
        // the global lookup.
        if (relativePageModules.isEmpty()) {
            return null
        }
        // get all modules
        BridgeIndexLoader.load(bridgeName)
        if (BridgeRegistry.moduleClassMap.isEmpty()) {
            for (moduleProvider in BridgeIndexLoader.indexes) {
                moduleProvider.collectModules(BridgeRegistry.moduleClassMap)
            }
        }
        var pageModuleBridge: BridgeTmpInfo? = null
        // get method names for the block module
        val blockModuleClazz = BridgeRegistry.moduleClassMap[bridgeName]
        if (blockModuleClazz != null) {
            // Modules are walked newest to oldest and later writes overwrite earlier ones, so the
            // oldest matching module ends up cached. Example: modules [A, B] both match; B writes
            // at i=1, then A overwrites at i=0.
            for (i in relativePageModules.size - 1 downTo 0) {
                val moduleBridge = relativePageModules[i]
                if (blockModuleClazz.isAssignableFrom(moduleBridge.bridgeModule.javaClass)) {
                    pageModuleBridge = moduleBridge
                    if (pageModuleBridge != null) {
                        val methodList =
                            BridgeAnnotationHelper.getClassInfo(blockModuleClazz)
                        if (methodList != null) {
                            for (methodInfo in methodList.methodInfos) {
                                val methodName = methodInfo.bridgeMethodName
                                if (TextUtils.isEmpty(methodName)) {
                                    // An empty annotated name aborts the whole lookup; the
                                    // exception propagates out of resolveMethod and the task.
                                    throw IllegalArgumentException("Bridge method name cannot be empty！")
                                }
                                if (cleanPageMethods.containsKey(methodName)) {
                                    BridgeLogger.warn(
                                        "JsBridgeRegistry",
                                        "NOTE！NOTE！NOTE！ There is already a bridge method named [" +
                                            methodName +
                                            "], and the old one will be overwritten."
                                    )
                                }
                                val method =
                                    BridgeInfo(
                                        pageModuleBridge.bridgeModule,
                                        methodInfo
                                    )
                                cleanPageMethods[methodName] = method
                            }
                        }
                    }
                }
            }
        }

        // old method, try best to get
        if (pageModuleBridge == null) {
            // Fallback when no module class is indexed for the name: each page module's own class
            // is searched for a method named exactly bridgeName, newest module first.
            for (i in relativePageModules.size - 1 downTo 0) {
                val methodList =
                    BridgeAnnotationHelper.getClassInfo(relativePageModules[i].bridgeModule.javaClass)
                if (methodList != null) {
                    for (methodInfo in methodList.methodInfos) {
                        val methodName = methodInfo.bridgeMethodName
                        if (TextUtils.equals(methodName, bridgeName)) {
                            val method =
                                BridgeInfo(
                                    relativePageModules[i].bridgeModule,
                                    methodInfo
                                )
                            cleanPageMethods[methodName] = method
                            break
                        }
                    }
                }
                // Stops at the first module that supplied the name; older modules are not scanned.
                if (cleanPageMethods.containsKey(bridgeName)) {
                    break
                }
            }
        }

        // A cached but inactive entry yields null, letting resolveMethod fall through to the
        // global lookup.
        if (cleanPageMethods.containsKey(bridgeName)) {
            val pageMethod = cleanPageMethods[bridgeName]
            val pageMethodInfo = pageMethod?.birdgeMethodinfo
            if (pageMethod != null && pageMethodInfo != null && pageMethod.isActive) {
                return pageMethod
            }
        }
        return null
    }

    /**
     * Same two-step fill as resolvePageMethod, but against globalModules and globalMethods, and
     * existing entries are kept instead of overwritten.
     */
    private fun resolveGlobalMethod(
        bridgeName: String
    ): BridgeInfo? {
        // get method from cache
        if (globalMethods.containsKey(bridgeName)) {
            val method = globalMethods[bridgeName]
            if (method != null && method.isActive) {
                return method
            }
        }
        // get all modules
        BridgeIndexLoader.load(bridgeName)
        if (BridgeRegistry.moduleClassMap.isEmpty()) {
            for (moduleProvider in BridgeIndexLoader.indexes) {
                moduleProvider.collectModules(BridgeRegistry.moduleClassMap)
            }
        }
        var globalModuleBridge: BridgeTmpInfo? = null
        // get method names for the block module
        val blockModuleClazz = BridgeRegistry.moduleClassMap[bridgeName]
        if (blockModuleClazz != null) {
            for (i in globalModules.size - 1 downTo 0) {
                val moduleBridge = globalModules[i]
                if (blockModuleClazz.isAssignableFrom(moduleBridge.bridgeModule.javaClass)) {
                    globalModuleBridge = moduleBridge
                    if (globalModuleBridge != null) {
                        val methodList =
                            BridgeAnnotationHelper.getClassInfo(blockModuleClazz)
                        if (methodList != null) {
                            for (methodInfo in methodList.methodInfos) {
                                val methodName = methodInfo.bridgeMethodName
                                if (TextUtils.isEmpty(methodName)) {
                                    throw IllegalArgumentException("Bridge method name cannot be empty！")
                                }
                                // Only empty slots are filled and modules are walked newest first,
                                // so with several matching modules the most recently registered
                                // one wins, the opposite of the page cache.
                                if (globalMethods[methodName] == null) {
                                    val method =
                                        BridgeInfo(
                                            globalModuleBridge.bridgeModule,
                                            methodInfo
                                        )
                                    globalMethods[methodName] = method
                                }
                            }
                        }
                    }
                }
            }
        }

        // old method, try best to get
        if (globalModuleBridge == null) {
            // Fallback scan of each global module's own class for a method named exactly
            // bridgeName, newest module first, ending once the name is cached.
            for (i in globalModules.size - 1 downTo 0) {
                val methodList =
                    BridgeAnnotationHelper.getClassInfo(globalModules[i].bridgeModule.javaClass)
                if (methodList != null) {
                    for (methodInfo in methodList.methodInfos) {
                        val methodName = methodInfo.bridgeMethodName
                        if (TextUtils.equals(methodName, bridgeName) && globalMethods[methodName] == null) {
                            val method =
                                BridgeInfo(
                                    globalModules[i].bridgeModule,
                                    methodInfo
                                )
                            globalMethods[methodName] = method
                        }
                    }
                }
                if (globalMethods.containsKey(bridgeName) && globalMethods[bridgeName] != null) {
                    break
                }
            }
        }

        // An entry that exists but is not active yields null, so resolveMethod continues with
        // BridgeRegistry.getBridgeInfo.
        if (globalMethods.containsKey(bridgeName)) {
            val globalMethod = globalMethods[bridgeName]
            val globalMethodInfo = globalMethod?.birdgeMethodinfo
            if (globalMethod != null && globalMethodInfo != null && globalMethod.isActive) {
                return globalMethod
            }
        }
        return null
    }

    /**
     * With no authenticator configured every method passes; otherwise the authenticator's auth
     * result for this method info decides.
     */
    private fun checkAuthenticator(methodInfo: BridgeMethodInfo): Boolean {
        if (FlutterBridgeManager.flutterBridgeAuthenticator == null) {
            return true
        }
        val bridgeAuthenticator = FlutterBridgeManager.flutterBridgeAuthenticator
        return if (bridgeAuthenticator != null) {
            bridgeAuthenticator.auth("", methodInfo)
        } else {
            true
        }
    }

    private fun getOrAddModules(
        webview: Any,
        bridge: Any?,
        create: Boolean
    ): CopyOnWriteArrayList<BridgeTmpInfo> {
        // With no entry for the page this fresh list is returned; it is stored only when create is
        // true and a bridge is given, so plain lookups add nothing.
        var methods = CopyOnWriteArrayList<BridgeTmpInfo>()
        val iterator = pageModules.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            val webviewRef = entry.key
            val curWebView = webviewRef.get()
            // Collected pages lose their module list here, as a side effect of any lookup.
            if (curWebView == null) {
                iterator.remove()
                continue
            }
            // Pages are matched with ==, which is equals on the page object.
            if (curWebView == webview) {
                methods = entry.value
            }
        }
        if (create && bridge != null) {
            methods.add(
                BridgeTmpInfo(
                    bridge
                )
            )
            // The page is held only weakly, so registering a module does not keep the page alive.
            pageModules[WeakReference(webview)] = methods
        }
        return methods
    }

    /**
     * Removes every module equal to bridge from the page's list and clears the page's method
     * cache, pruning collected pages along the way.
     */
    private fun removePageBridges(bridge: Any, webView: Any) {
        val iterator = pageModules.entries.iterator()
        while (iterator.hasNext()) {
            // Matches are gathered first and removed after the scan of that entry's modules.
            val removeList = ArrayList<BridgeTmpInfo>()
            val entry = iterator.next()
            val webViewRef = entry.key
            val curWebView = webViewRef.get()
            if (curWebView == null) {
                iterator.remove()
            } else if (curWebView == webView) {
                val modules = entry.value
                for (one in modules) {
                    // Modules are matched by equals. Methods already cached for the page are
                    // dropped from pageMethods and rebuilt from the remaining modules on demand.
                    if (one.bridgeModule == bridge) {
                        removeList.add(one)
                    }
                }
            }
            for (one in removeList) {
                entry.value.remove(one)
            }
        }
        // Clearing instead of removing keeps the page's cache map, so resolveMethod still takes
        // the page path and refills it from the remaining modules.
        getOrCreateMethods(webView, false)?.clear()
    }

    /**
     * Returns the page's method cache, creating it only when create is true; an unknown page with
     * create false gives null.
     */
    private fun getOrCreateMethods(
        webview: Any,
        create: Boolean
    ): ConcurrentHashMap<String, BridgeInfo>? {
        var methods: ConcurrentHashMap<String, BridgeInfo>? = null
        val iterator = pageMethods.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            val webviewRef = entry.key
            val curWebView = webviewRef.get()
            if (curWebView == null) {
                iterator.remove()
                continue
            }
            if (curWebView == webview) {
                methods = entry.value
            }
        }
        // Only the first registration for a page creates a map; later calls reuse the one found.
        if (create && methods == null) {
            methods = ConcurrentHashMap()
            pageMethods[WeakReference(webview)] = methods
        }
        return methods
    }
}
