/*
 * Keeps one process-wide list of observers and passes each finished response or error to every
 * registered listener, in list order. Callers register by adding to the public static list; the
 * dispatch methods are package-private.
 */
package com.bytedance.ttnet.c;

import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.client.b_2;
import com.bytedance.retrofit2.l;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ResponseListeners {

    /**
     * A copy-on-write list lets listeners be added or removed during a dispatch loop, because each
     * loop walks a snapshot of the list.
     */
    public static List<ResponseListeners.Listener> listeners = new CopyOnWriteArrayList<ResponseListeners.Listener>();

    static void dispatchResponse(b_2 request, SsResponse response){
        if(listeners == null || listeners.isEmpty()) { return; }
        for(ResponseListeners.Listener l : listeners){
            // A listener that throws only has its error printed, so the remaining listeners still
            // receive the event.
            try{
                l.onResponse(request, response);
            }catch(Throwable e){
                e.printStackTrace();
            }
        }
    }

    static void dispatchError(l error){
        if(listeners == null || listeners.isEmpty()) { return; }
        for(ResponseListeners.Listener l : listeners){
            try{
                l.onError(error);
            }catch (Throwable e){
                e.printStackTrace();
            }
        }
    }

    public interface Listener {
        void onResponse(b_2 request, SsResponse response);
        void onError(l e);
    }

}
