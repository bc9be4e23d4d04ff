// Stand-in for the im.quar autolayout library: lets the app adjust the screen size in inches used for scaling.
package im.quar.autolayout;

public interface ScaleAdapter {
    float adapt(float inch, int width, int height);
}
