/*
 * Delivers broadcasts to receiver implementations that are created from a class name, and holds
 * back events whose service is not registered yet. onReceive looks up the entries for the intent's
 * action in ReceiverRegistry. Entries whose service ServiceLocator already reports as registered
 * go straight to dispatchToReceiver, and the rest go to a shared EventDispatcher. When
 * ServiceLocator.registerService notifies the ServiceObserverHub listeners, onServiceRegistered
 * makes the dispatcher re-check its pending events on a worker thread and deliver those whose
 * service is now present. The dispatcher and the subscribed flag are static, so every instance
 * shares them.
 */
package com.ss.android.module.delegate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ss.android.module.listener.ServiceListener;
import com.ss.android.module.registry.ReceiverRegistry;
import com.ss.android.module.registry.ServiceEntry;
import com.ss.android.module.service.ServiceLocator;
import com.ss.android.module.service.ServiceObserverHub;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ReceiverDelegate extends BroadcastReceiver implements ServiceListener {

    /**
     * Pairs a registry entry with the intent that could not be delivered to it yet.
     */
    private class ReceiverEvent {
        private ServiceEntry receiverInfo;
        private Intent intent;

        public ReceiverEvent(ServiceEntry receiverInfo, Intent intent) {
            this.receiverInfo = receiverInfo;
            this.intent = intent;
        }
    }

    /**
     * Keeps undelivered events and retries them on a background thread; pendingEvents is guarded
     * by the dispatcher's own monitor.
     */
    private class EventDispatcher {
        private Context appContext;
        private List<ReceiverEvent> pendingEvents;
        private ThreadPoolExecutor executor;

        public EventDispatcher(Context appContext) {
            this.appContext = appContext;
            pendingEvents = new ArrayList<>();
            // One core and one maximum thread with an unbounded queue make retry passes run one
            // after another, never in parallel. With core timeout allowed, the thread ends after
            // 60 idle seconds.
            executor = new ThreadPoolExecutor(1, 1, 60l, TimeUnit.SECONDS,
                    new LinkedBlockingQueue());
            executor.allowCoreThreadTimeOut(true);
        }


        /**
         * Queues a pass over every pending event, since one newly registered service may unblock
         * several of them.
         */
        public void notifyServiceRegistered(Class serviceClass) {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    List<ReceiverEvent> events;
                    synchronized (EventDispatcher.this) {
                        // The pass walks a snapshot, so enqueue can add events while it runs
                        // without a concurrent modification error.
                        events = new ArrayList<>(pendingEvents);
                    }
                    for(ReceiverEvent event : events) {
                        // Events whose service is still absent stay in the list for a later
                        // registration pass.
                        if(ServiceLocator.isReceiverServiceRegistered(event.receiverInfo)) {
                            dispatchToReceiver(appContext, event.receiverInfo, event.intent);
                            synchronized (EventDispatcher.this) {
                                pendingEvents.remove(event);
                            }
                        }
                    }
                }
            });
        }

        /**
         * Called from onReceive on the broadcast thread; the lock keeps this add from racing the
         * removals of a retry pass.
         */
        public void enqueue(ServiceEntry receiverInfo, Intent intent) {
            synchronized (this) {
                ReceiverEvent event = new ReceiverEvent(receiverInfo, intent);
                pendingEvents.add(event);
                notify();
            }
        }
    }

    // Android makes a new instance for each broadcast; they all share one dispatcher, and only the
    // first subscribes to the hub, which has no way to remove it.
    private static EventDispatcher eventDispatcher;
    private static boolean subscribed;

    /**
     * The class lock makes sure only one instance adds itself, even when two are created at the
     * same time.
     */
    public ReceiverDelegate() {
        synchronized (ReceiverDelegate.class) {
            if (!subscribed) {
                subscribed = true;
                ServiceObserverHub.getInstance().addListener(this);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The dispatcher is built from the application context, so it does not keep the
        // broadcast's own context.
        if(eventDispatcher == null) {
            eventDispatcher = new EventDispatcher(context.getApplicationContext());
        }
        String action = intent.getAction();
        // Null when the registry has no entry for the action; the broadcast is then dropped.
        List<ServiceEntry> sortedReceivers = ReceiverRegistry.getReceivers(action);
        if(sortedReceivers != null) {
            for(ServiceEntry receiver : sortedReceivers) {
                if(ServiceLocator.isReceiverServiceRegistered(receiver)) {
                    dispatchToReceiver(context, receiver, intent);
                } else {
                    // An event is deferred only when the intent has an action. An entry under a
                    // null or empty action is skipped if its service is missing.
                    if(!TextUtils.isEmpty(action)) {
                        eventDispatcher.enqueue(receiver, intent);
                    }
                }
            }
        }
    }

    /**
     * Creates the named implementation through its no-argument constructor and calls its onReceive
     * directly. A blank name returns early, and any loading, cast or receive exception is
     * swallowed, so the loop in onReceive goes on to the next receiver.
     */
    public void dispatchToReceiver(Context context, ServiceEntry receiverInfo, Intent intent) {
        if(TextUtils.isEmpty(receiverInfo.getImplClassName())) {
            return;
        }
        try {
            Class<?> clazz = Class.forName(receiverInfo.getImplClassName());
            BroadcastReceiver receiver = (BroadcastReceiver) clazz.newInstance();
            receiver.onReceive(context, intent);
        } catch (Exception exception) {
        }
    }

    /**
     * Runs on the thread that registered the service. Before the first broadcast there is no
     * dispatcher and nothing is pending, so it does nothing.
     */
    @Override
    public void onServiceRegistered(Class c) {
        if(eventDispatcher != null) {
            eventDispatcher.notifyServiceRegistered(c);
        }
    }
}
