/*
 * Sends calls through the IWidgetService Binder interface in-process. LauncherStub plays the
 * launcher and records what each call delivers. asInterface gives a separate proxy, so every call
 * and its arguments (a ComponentName, an id, a RemoteViews, or null) pass through Binder
 * marshalling before they reach the stub. The test then reads the stub's fields and the proxy's
 * return values to show that they arrived intact.
 */
package com.daldato.launcher2.dxwidget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.content.ComponentName;
import android.os.RemoteException;
import android.widget.RemoteViews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IWidgetServiceTest {

    /** The launcher's side: remembers what the app pushed. */
    private static class LauncherStub extends IWidgetService.Stub {
        /**
         * -1 marks that no call has set an id yet.
         */
        int widgetId = -1;
        RemoteViews views;
        ComponentName component;

        @Override
        public android.os.IBinder asBinder() {
            // The stub is itself the Binder object, so asInterface wraps this instance.
            return this;
        }

        @Override
        public String getServiceName() {
            return "launcher";
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public int[] getWidgetIds(ComponentName componentName) {
            return new int[]{3, 5};
        }

        @Override
        public void updateComponentViews(ComponentName componentName, int id, RemoteViews remoteViews) {
            component = componentName;
            widgetId = id;
            views = remoteViews;
        }

        @Override
        public void setComponentViews(ComponentName componentName, RemoteViews remoteViews) {
            component = componentName;
            views = remoteViews;
        }

        @Override
        public void updateWidgetViews(int id, RemoteViews remoteViews) {
            widgetId = id;
            views = remoteViews;
        }
    }

    @Test
    public void appPushesViewsThroughTheBinder() throws RemoteException {
        LauncherStub launcher = new LauncherStub();
        // asInterface decides between the local object and a proxy; the next assertion requires
        // the proxy.
        IWidgetService service = IWidgetService.Stub.asInterface(launcher);
        // the stub registers no local interface, so calls are marshalled through the proxy
        assertNotSame(launcher, service);

        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        RemoteViews views = new RemoteViews(pkg, android.R.layout.simple_list_item_1);
        ComponentName widget = new ComponentName(pkg, "com.example.Widget");
        // Travels through the proxy; the stub records widget, id 7 and views.
        service.updateComponentViews(widget, 7, views);

        assertEquals(7, launcher.widgetId);
        assertEquals(widget, launcher.component);
        // The views are compared by layout id, not by instance.
        assertEquals(android.R.layout.simple_list_item_1, launcher.views.getLayoutId());
        // The fixed {3, 5} array is returned to the caller through the proxy.
        assertArrayEquals(new int[]{3, 5}, service.getWidgetIds(widget));
        assertEquals("launcher", service.getServiceName());

        // A null RemoteViews must arrive as null, clearing the views recorded by the earlier call.
        service.updateWidgetViews(9, null);
        assertEquals(9, launcher.widgetId);
        assertNull(launcher.views);
    }
}
