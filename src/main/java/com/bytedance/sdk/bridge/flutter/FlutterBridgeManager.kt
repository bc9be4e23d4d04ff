/*
 * Public entry point that passes Flutter bridge registration, unregistration and calls on to
 * FlutterBridgeRegistry, which queues each call on the main thread. It also holds the optional
 * authenticator that the registry consults before invoking a method, and builds the argument map
 * for an outgoing call.
 */
package com.bytedance.sdk.bridge.flutter

import com.bytedance.sdk.bridge.BridgeAuthenticator
import com.bytedance.sdk.bridge.model.IBridgeContext
import org.json.JSONObject

object FlutterBridgeManager {

    /**
     * While null, every method passes the registry's privilege check.
     */
    var flutterBridgeAuthenticator: BridgeAuthenticator<String>? = null

    fun registerFlutterPageBridge(bridgeModule: Any, page: Any) {
        FlutterBridgeRegistry.registerPageBridge(bridgeModule, page)
    }

    fun registerFlutterGlobalBridge(bridgeModule: Any) {
        FlutterBridgeRegistry.registerGlobalBridge(bridgeModule)
    }

    fun unregisterFlutterPageBridge(bridgeModule: Any, page: Any) {
        FlutterBridgeRegistry.unregisterPageBridge(bridgeModule, page)
    }

    fun call(
        bridgeObject: Any?,
        bridgeName: String,
        params: JSONObject?,
        bridgeContext: IBridgeContext
    ) {
        FlutterBridgeRegistry.callBridge(
            bridgeObject,
            bridgeName,
            params,
            bridgeContext,
        )
    }

    /**
     * Pure conversion: nothing is registered or sent.
     */
    fun on(bridgeName: String, params: JSONObject): Map<String, String> {
        return FlutterBridgeRegistry.buildCallParams(bridgeName, params)
    }
}
