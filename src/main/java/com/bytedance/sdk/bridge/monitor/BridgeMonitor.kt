/*
 * Sends a bridge monitor event to the APM agent under a fixed event name, with a one-key category
 * mapping statusMsg to code.
 */
package com.bytedance.sdk.bridge.monitor

import com.bytedance.news.common.service.manager.ServiceManager
import com.bytedance.services.apm.api.IApmAgent
import org.json.JSONObject

object BridgeMonitor {

    fun reportEvent(
        code: Int,
        statusMsg: String,
        metric: JSONObject,
        extraLog: JSONObject
    ) {
        val category = JSONObject()
        category.put(statusMsg, code)
        // Without an IApmAgent service the event is dropped and no error is raised.
        val service = ServiceManager.getService<IApmAgent>(IApmAgent::class.java)
        service?.monitorEvent(
            "component_bridge_sdk_monitor",
            category,
            metric,
            extraLog
        )
    }
}
