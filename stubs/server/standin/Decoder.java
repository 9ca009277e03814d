package standin;

/**
 * What the camera decoder stand-in (stubs/native/native-lib.c) was asked to play, for a test to
 * check, as ShopServer.lastRequest tells what the shop service was asked.
 */
public final class Decoder {
    static {
        System.loadLibrary("native-lib");
    }

    private Decoder() {
    }

    /** The address the channel's stream was last started with, or null when none runs. */
    public static native String url(int channel);
}
