// Stand-in for ijkplayer (video decoding is a host not rebuilt): loads one of the player's native libraries.
package tv.danmaku.ijk.media.player;

import android.content.Context;

public interface IjkLibLoader {
    boolean loadLibrary(Context context, String libName) throws UnsatisfiedLinkError, SecurityException;
}
