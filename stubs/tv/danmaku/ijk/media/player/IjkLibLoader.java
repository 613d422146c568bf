// Stand-in for the native ijkplayer library (a native player and renderer that can't be had here).
// The real loader loads the player's .so files; this stand-in has none, so nothing calls it.
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
    void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException;
}
