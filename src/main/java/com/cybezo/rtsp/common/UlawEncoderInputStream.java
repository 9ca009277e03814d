package com.cybezo.rtsp.common;

/**
 * G.711 mu-law encoding of 16-bit little-endian PCM, as MicrophonePlayer sends it to the camera.
 */
public final class UlawEncoderInputStream {
    private static final int BIAS = 0x84;
    private static final int CLIP = 32635;

    private UlawEncoderInputStream() {
    }

    /**
     * Encodes length samples from pcmBuf (two bytes each, low byte first) into length mu-law bytes.
     * A max above 0 is the input's peak and is scaled up to full range; max &lt;= 0 keeps the level.
     */
    public static void encode(byte[] pcmBuf, int pcmOffset, byte[] ulawBuf, int ulawOffset, int length, int max) {
        for (int i = 0; i < length; i++) {
            int p = pcmOffset + 2 * i;
            int sample = (short) ((pcmBuf[p] & 0xFF) | (pcmBuf[p + 1] << 8));
            if (max > 0) {
                sample = (int) ((long) sample * 32767 / max);
            }
            int sign = 0;
            if (sample < 0) {
                sign = 0x80;
                sample = -sample;
            }
            if (sample > CLIP) {
                sample = CLIP;
            }
            sample += BIAS;
            int exponent = 7;
            for (int mask = 0x4000; (sample & mask) == 0 && exponent > 0; mask >>= 1) {
                exponent--;
            }
            int mantissa = (sample >> (exponent + 3)) & 0x0F;
            ulawBuf[ulawOffset + i] = (byte) ~(sign | (exponent << 4) | mantissa);
        }
    }
}
