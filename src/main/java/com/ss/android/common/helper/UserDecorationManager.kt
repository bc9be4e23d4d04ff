/*
 * Caches a decoration string per user id in an insertion-ordered map and pushes each result to
 * registered listeners. The map is filled from the logged-in account on refresh, from callers, or
 * from a network request. fetchUserUrl is the main entry point. It first stores any nonempty url
 * it was given, then reports a cached nonempty entry at once, or else enqueues a request whose
 * response later updates the map and notifies listeners. Insertions made through fetchUserUrl
 * first evict 100 of the oldest keys once the map holds 1000 or more entries.
 */
package com.ss.android.common.helper

import com.bytedance.article.dex.impl.JsonParser
import com.bytedance.common.utility.StringUtils
import com.ss.android.account.SpipeData
import com.ss.android.article.base.app.AppData

object UserDecorationManager {

    /**
     * Called with the user id and decoration string for each notification; listeners sit in a
     * HashSet, so they are called in no fixed order.
     */
    interface DecorationListener {
        fun onDecorationLoaded(userId: Long, url: String)
    }

    /**
     * Size at which clearDirtyCache starts evicting; at 1000 entries one call removes 100, leaving
     * 900.
     */
    private const val MAP_SIZE = 1000

    // 本地map
    private val userDecorationMap = LinkedHashMap<Long, String>()
    // 回调
    private val decorationListenerList = HashSet<DecorationListener>()
    // 记录需要删除的map里的key
    private val clearList = ArrayList<Long>()

    /**
     * Only a successful refresh with a logged-in user id above zero writes the account's
     * decoration and notifies. This path skips eviction.
     */
    fun onAccountRefresh(success: Boolean) {
        if (success && SpipeData.instance().isLoggedIn && SpipeData.instance().userId > 0) {
            userDecorationMap[SpipeData.instance().userId] = SpipeData.instance().decoration
            notifyListeners(SpipeData.instance().userId, SpipeData.instance().decoration)
        }
    }

    /**
     * Ids of zero or less are ignored. For example, fetchUserUrl(5, "x") stores "x" and notifies
     * at once, while fetchUserUrl(5, null) with no cached entry enqueues a request.
     */
    fun fetchUserUrl(userId: Long, url: String?) {

        if (userId <= 0) {
            return
        }

        if (isValidUrl(url)) {
            clearDirtyCache()
            userDecorationMap[userId] = url!!
        }
        // A cache hit notifies on the caller's thread; a miss goes to the network and notifies
        // later from the callback, if at all.
        if (isLocalUrlIsValid(userId)) {
            notifyListeners(userId, userDecorationMap[userId]!!)
        } else {
            clearDirtyCache()
            getUserDecorationUrl(userId)
        }
    }

    /**
     * 更新本地用户装饰数据
     */
    fun updateLocalUserDecorationUrl(userId: Long, url: String?) {
        // Unlike fetchUserUrl, this path neither evicts nor notifies listeners; an empty or null
        // url deletes the entry.
        if (StringUtils.isEmpty(url)) {
            userDecorationMap.remove(userId)
        } else {
            userDecorationMap[userId] = url!!
        }
    }

    /**
     * 获取本地用户装饰数据
     */
    fun getLocalUserDecorationUrl(userId: Long): String? {
        return userDecorationMap[userId]
    }

    private fun isValidUrl(url: String?): Boolean {
        return !StringUtils.isEmpty(url)
    }

    /**
     * An entry counts only when it is present and nonempty, so a stored empty string still
     * triggers a network fetch.
     */
    private fun isLocalUrlIsValid(userId: Long): Boolean {
        return userDecorationMap.containsKey(userId) && !StringUtils.isEmpty(userDecorationMap[userId])
    }

    private fun getUserDecorationUrl(userId: Long) {
        val appData = AppData.inst()
        // With the switch off no request is made, so a cache miss produces no notification.
        if (!appData.appSettings.isOrnamentSwitchOpen()) {// 装饰开关为 false，则不执行
            return
        }

        val api = com.bytedance.ttnet.utils.RetrofitUtils.b("http://api.example", IUserDecorationApi::class.java)
        val callBack = object : com.bytedance.retrofit2.Callback<String> {
            override fun onResponse(call: com.bytedance.retrofit2.Call<String>?, response: com.bytedance.retrofit2.SsResponse<String>?) {
                // Null, empty or unsuccessful responses and unparsable bodies are dropped
                // silently, as are network failures in onFailure.
                if (null == response || StringUtils.isEmpty(response.body()) || !response.isSuccessful) {
                    return
                }
                var entity: UserDecorationEntity?
                try {
                    entity = JsonParser.getInstance().fromJson(response.body(), UserDecorationEntity::class.java)
                } catch (e: Exception) {
                    return
                }
                //成功请求
                val userDecorationList = entity?.decorationArrayList
                if (null == userDecorationList || userDecorationList.size == 0) {//失败请求
                    return
                }
                // Each entry with a nonempty decoration overwrites the slot for the requested
                // userId and an empty one removes it; listeners are notified for every entry
                // either way.
                for (decoration in userDecorationList) {
                    if (!StringUtils.isEmpty(decoration.decoration)) {
                        userDecorationMap[userId] = decoration.decoration
                    } else {
                        userDecorationMap.remove(userId)
                    }
                    notifyListeners(decoration.userId, decoration.decoration)
                }

            }

            override fun onFailure(call: com.bytedance.retrofit2.Call<String>?, e: Throwable?) {

            }
        }
        api.getDecoration(userId).enqueue(callBack)
    }


    /**
     * 注册监听
     */
    fun registerListener(listener: DecorationListener) {
        // Set semantics mean registering the same listener twice still gives one callback per
        // notification; the listener is held until it is unregistered.
        decorationListenerList.add(listener)
    }


    /**
     * 注消监听
     */
    fun unregisterListener(listener: DecorationListener) {
        decorationListenerList.remove(listener)
    }

    /**
     * 通知所有监听器
     */
    internal fun notifyListeners(userId: Long, decoration: String) {
        for (listener in decorationListenerList) {
            listener.onDecorationLoaded(userId, decoration)
        }
    }

    /**
     * 一次请求删除100个元素
     */
    private fun clearDirtyCache() {
        // LinkedHashMap iterates in insertion order, so the first 100 keys are the oldest inserted
        // ones. Keys are gathered first and removed afterwards, because removing inside the for
        // loop would break the iterator; clearList is then emptied for the next call.
        if (userDecorationMap.size < MAP_SIZE) {
            return
        }

        for ((key) in userDecorationMap) {
            clearList.add(key)
            if (clearList.size == 100) {
                break
            }
        }
        for (key in clearList) {
            userDecorationMap.remove(key)
        }

        clearList.clear()

    }

}
