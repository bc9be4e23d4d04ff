// Stand-in for ijkplayer (video decoding is a host not rebuilt): one audio, video or text track.
package tv.danmaku.ijk.media.player.misc;

public interface ITrackInfo {
    int getTrackType();

    String getLanguage();
}
