// Stand-in for the SDL audio capture helper (microphone capture is part of the recording host not rebuilt): it tells its callback it is ready and captures nothing, so start and stop have nothing to do.
package org.libsdl.app;

public class b_2 {
    private final a_2 callback;

    public b_2(a_2 callback) {
        this.callback = callback;
    }

    /**
     * Opens the capture; the callback hears it is ready.
     */
    public void a() {
        callback.s();
    }

    /**
     * Starts capturing at the given speed.
     */
    public void a(double speed) {
    }

    /**
     * Stops capturing.
     */
    public void c() {
    }

    /**
     * Closes the capture.
     */
    public void b() {
    }
}
