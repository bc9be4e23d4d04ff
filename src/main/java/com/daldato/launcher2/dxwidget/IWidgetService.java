/*
 * Defines a Binder IPC contract for pushing RemoteViews to widgets and querying widget ids, a
 * count and a service name. Stub runs in the service: onTransact reads each request Parcel in
 * exactly the order Proxy writes it, calls the matching abstract method, then writes any result
 * after the no-exception marker. Proxy runs in the caller and turns each method into a blocking
 * transact with codes 1 to 6. Both sides must share the same descriptor string, codes and field
 * order, or enforceInterface rejects the call or fields are misread.
 */
package com.daldato.launcher2.dxwidget;

import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.widget.RemoteViews;

public abstract interface IWidgetService
extends IInterface
{
  public abstract String getServiceName()
    throws RemoteException;
  
  public abstract int getCount()
    throws RemoteException;
  
  public abstract int[] getWidgetIds(ComponentName componentName)
    throws RemoteException;
  
  public abstract void updateComponentViews(ComponentName componentName, int widgetId, RemoteViews views)
    throws RemoteException;
  
  public abstract void setComponentViews(ComponentName componentName, RemoteViews views)
    throws RemoteException;
  
  public abstract void updateWidgetViews(int widgetId, RemoteViews views)
    throws RemoteException;
  
  /**
   * Extending Binder lets a concrete implementation be handed out by a bound service and receive
   * calls through onTransact.
   */
  public  static abstract class Stub
    extends Binder
    implements IWidgetService
  {
    /**
     * Returns the local implementation directly when queryLocalInterface finds one for the
     * descriptor, skipping parcelling; any other binder is wrapped in a Proxy, and null gives
     * null.
     */
    public static IWidgetService asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("com.daldato.launcher2.dxwidget.IDXWidgetService");
      if ((localInterface != null) && ((localInterface instanceof IWidgetService))) {
        return (IWidgetService)localInterface;
      }
      return new Proxy(binder);
    }
    
    /**
     * Each case checks the token, reads arguments, calls the implementation and writes the reply;
     * returning true marks the code as handled.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      case 1: 
      {
        // enforceInterface throws SecurityException when the token written by the caller's
        // writeInterfaceToken differs from this descriptor.
        data.enforceInterface("com.daldato.launcher2.dxwidget.IDXWidgetService");
        
        int widgetId = data.readInt();
        RemoteViews views;
        // A leading int tells whether a Parcelable follows; 0 means the caller passed null,
        // matching the 1 or 0 Proxy writes.
        if (data.readInt() != 0) {
          views = RemoteViews.CREATOR.createFromParcel(data);
        } else {
          views = null;
        }
        updateWidgetViews(widgetId, views);
        // writeNoException must precede any result so the caller's readException consumes the
        // success header before reading values.
        reply.writeNoException();
        return true;
      }
      case 2: 
      {
        data.enforceInterface("com.daldato.launcher2.dxwidget.IDXWidgetService");
        ComponentName componentName;
        if (data.readInt() != 0) {
          componentName = ComponentName.CREATOR.createFromParcel(data);
        } else {
          componentName = null;
        }
        RemoteViews views;
        if (data.readInt() != 0) {
          views = RemoteViews.CREATOR.createFromParcel(data);
        } else {
          views = null;
        }
        setComponentViews(componentName, views);
        reply.writeNoException();
        
        return true;
      }
      case 3: 
      {
        data.enforceInterface("com.daldato.launcher2.dxwidget.IDXWidgetService");
        
        ComponentName componentName;
        if (data.readInt() != 0) {
          componentName = ComponentName.CREATOR.createFromParcel(data);
        } else {
          componentName = null;
        }
        // The widget id sits between the component and the views, the order
        // Proxy.updateComponentViews writes them.
        int widgetId = data.readInt();
        RemoteViews views;
        if (data.readInt() != 0) {
          views = RemoteViews.CREATOR.createFromParcel(data);
        } else {
          views = null;
        }
        
        updateComponentViews(componentName, widgetId, views);
        reply.writeNoException();
        return true;
      }
      case 4: 
      {
        data.enforceInterface("com.daldato.launcher2.dxwidget.IDXWidgetService");
        
        ComponentName componentName = null;
        if (data.readInt() != 0) {
          componentName = ComponentName.CREATOR.createFromParcel(data);
        }
        int[] widgetIds = getWidgetIds(componentName);
        reply.writeNoException();
        // writeIntArray also accepts null, which createIntArray on the caller reads back as null.
        reply.writeIntArray(widgetIds);
        return true;
      }
      case 5: 
      {
        data.enforceInterface("com.daldato.launcher2.dxwidget.IDXWidgetService");
        
        int count = getCount();
        reply.writeNoException();
        reply.writeInt(count);
        return true;
      }
      case 6: 
      {
        data.enforceInterface("com.daldato.launcher2.dxwidget.IDXWidgetService");
        
        String serviceName = getServiceName();
        reply.writeNoException();
        reply.writeString(serviceName);
        
        return true;
      }
      // This code is IBinder.INTERFACE_TRANSACTION; it answers with the descriptor and skips the
      // token check.
      case 1598968902: 
        reply.writeString("com.daldato.launcher2.dxwidget.IDXWidgetService");
        return true;
      }
      // Unknown codes fall through to Binder's default handling.
      return super.onTransact(code, data, reply, flags);
    }
    
    /**
     * Caller-side implementation; flags 0 on every transact make each call wait until the service
     * replies.
     */
    private static class Proxy
      implements IWidgetService
    {
      private IBinder remote;
      
      Proxy(IBinder remote)
      {
        this.remote = remote;
      }
      
      public IBinder asBinder()
      {
        return this.remote;
      }
      
      public void updateWidgetViews(int widgetId, RemoteViews views)
        throws RemoteException
      {
        // Parcels come from a pool and must be recycled, which the finally block does even when
        // transact or readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.daldato.launcher2.dxwidget.IDXWidgetService");
          data.writeInt(widgetId);
          if (views != null)
          {
            data.writeInt(1);
            views.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          // Code 1 must match Stub's case for updateWidgetViews; renumbering one side alone routes
          // calls to the wrong method.
          this.remote.transact(1, data, reply, 0);
          // readException rethrows an exception the service reported, otherwise it consumes the
          // success header.
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void setComponentViews(ComponentName componentName, RemoteViews views)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.daldato.launcher2.dxwidget.IDXWidgetService");
          if (componentName != null)
          {
            data.writeInt(1);
            componentName.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          if (views != null)
          {
            data.writeInt(1);
            views.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.remote.transact(2, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void updateComponentViews(ComponentName componentName, int widgetId, RemoteViews views)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.daldato.launcher2.dxwidget.IDXWidgetService");
          if (componentName != null)
          {
            data.writeInt(1);
            componentName.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          data.writeInt(widgetId);
          if (views != null)
          {
            data.writeInt(1);
            views.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.remote.transact(3, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public int[] getWidgetIds(ComponentName componentName)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.daldato.launcher2.dxwidget.IDXWidgetService");
          if (componentName != null)
          {
            data.writeInt(1);
            componentName.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          this.remote.transact(4, data, reply, 0);
          reply.readException();
          // The array follows the exception header, matching writeIntArray in case 4.
          return reply.createIntArray();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public int getCount()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.daldato.launcher2.dxwidget.IDXWidgetService");
          this.remote.transact(5, data, reply, 0);
          reply.readException();
          // The count is read after the header, matching writeInt in case 5.
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getServiceName()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.daldato.launcher2.dxwidget.IDXWidgetService");
          this.remote.transact(6, data, reply, 0);
          reply.readException();
          // The name is read after the header, matching writeString in case 6.
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
