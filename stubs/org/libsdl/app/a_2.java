// Stand-in for the SDL audio capture glue the video recorder uses: the callbacks the recorder answers.
package org.libsdl.app;

public interface a_2 {
    int a(int y, int u, double v);

    int a(byte[] output, int readSize);

    int r();

    void s();
}
