/*
 * Turns raw device-angle readings into snapped screen orientations and broadcasts each change. An
 * inner OrientationEventListener, started and stopped by enable and disable, maps degrees to the
 * nearest ActivityInfo orientation. It notifies every registered listener only when the snapped
 * value changes to a known one. Listeners are kept in a copy-on-write set, so they can be added or
 * removed during a broadcast.
 */
package com.ss.android.video;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.OrientationEventListener;

import java.util.concurrent.CopyOnWriteArraySet;

public class OrientationManager {
  private final Context context;
  private final OrientationSensorListener sensorListener;
  private final CopyOnWriteArraySet<OrientationListener> listeners =
          new CopyOnWriteArraySet<OrientationListener>();

  public OrientationManager(Context context) {
    // Holds the application context, so the manager does not keep an activity alive.
    this.context = context.getApplicationContext();
    sensorListener = new OrientationSensorListener(this.context);
  }

  /**
   * Reset the current orientation.
   */
  public void resetOrientation() {
    // With -1 stored, the next recognised reading counts as a change and notifies listeners again.
    sensorListener.lastOrientation = -1;
  }

  /**
   * @return The current orientation, expressed as one of the {@link ActivityInfo} screen
   * orientation values. {@code -1} indicates that the orientation is not yet known
   */
  public int getOrientation() {
    return sensorListener.lastOrientation;
  }

  public void enable() {
    sensorListener.enable();
  }

  public void disable() {
    sensorListener.disable();
  }

  public void addListener(OrientationListener listener) {
    if (listener != null) {
      listeners.add(listener);
    }
  }

  public void removeListener(OrientationListener listener) {
    if (listener != null) {
      listeners.remove(listener);
    }
  }

  private class OrientationSensorListener extends OrientationEventListener {
    private int lastOrientation = -1;

    public OrientationSensorListener(Context context) {
      super(context);
    }

    @Override
    public void onOrientationChanged(int orientation) {
      if (orientation == ORIENTATION_UNKNOWN) {
        return;
      }

      int newOrientation = mapToRotation(orientation);

      // Repeated readings within the same band are swallowed.
      if (lastOrientation == newOrientation) {
        return;
      }

      // -1 is stored as well, so leaving a band and coming back to it notifies again.
      lastOrientation = newOrientation;
      if (newOrientation != -1) {
        for (OrientationListener listener : listeners) {
          listener.onRotationChanged(newOrientation);
        }
      }
    }

    private int mapToRotation(int orientation) {
      // Determine if we are close to one of the exact orientations, and snap to it.
      if ((orientation >= 0 && orientation < 23) || (orientation >= 360 - 22)) {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
      } else if (orientation >= 90 - 22 && orientation < 90 + 22) {
        return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
      } else if (orientation >= 180 - 22 && orientation < 180 + 22) {
        return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
      } else if (orientation >= 270 - 22 && orientation < 298) {
        return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
      }
      // Angles between the bands, such as 30, give -1.
      return -1;
    }
  }
  
  public boolean isAutoRotateEnabled() {
    // Reads the system auto-rotate setting and treats a missing value as off.
    return Settings.System.getInt(
        context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
  }

  public interface OrientationListener {
    /**
     * Called when the snapped orientation changes.
     *
     * @param rotation New orientation value.
     */
    public void onRotationChanged(int rotation);
  }
}
