/*
 * Process-wide static holder for the websocket dependency, the last reported connection state and
 * a map of common request parameters. setWsDepend must run before getWsDepend or getCommonParams,
 * because both throw IllegalArgumentException while it is unset.
 */
package com.bytedance.common.newmedia.wschannel;

import java.util.HashMap;
import java.util.Map;

public class WsGlobalState {
    private static WsDepend sWsDepend;
    /**
     * Holds CONNECTION_UNKNOWN until setConnectionState is first called.
     */
    private static ConnectionState sConnectionState = ConnectionState.CONNECTION_UNKNOWN;
    private static Map<String, Object> sCommonParams;

    public static void setWsDepend(WsDepend wsDepend){
        sWsDepend = wsDepend;
    }

    public static WsDepend getWsDepend(){
        if(sWsDepend == null){
            throw new IllegalArgumentException("sWsDepend is null !!!");
        }
        return sWsDepend;
    }

    public static void setConnectionState(ConnectionState connectionState){
        sConnectionState = connectionState;
    }

    /**
     * The map is built once, from the depend present at the first call. A later setWsDepend does
     * not rebuild it, and the same mutable map is returned to every caller.
     */
    public static Map<String, Object> getCommonParams(){
        if(sWsDepend == null){
            throw new IllegalArgumentException("sWsDepend is null !!!");
        }
        if(sCommonParams == null){
            sCommonParams = new HashMap<>();
            sCommonParams.put("app_key", sWsDepend.getAppKey());
            sCommonParams.put("f_pid", sWsDepend.getPid());
            sCommonParams.put("sdk_version", 2);
            sCommonParams.put("platform", 0);
        }

        return sCommonParams;
    }
}
