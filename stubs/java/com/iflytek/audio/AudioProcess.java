// Stand-in for the native Speex/Ogg audio encoder AudioProcess: an instance holds its parameters
// (sampleRate, channels, bitRate, withOgg, vbr), and procssFile encodes a 16-bit little-endian PCM
// file (a WAV header is skipped) into Speex in an Ogg file, through jspeex. Called members only.
package com.iflytek.audio;

import org.xiph.speex.OggSpeexWriter;
import org.xiph.speex.SpeexEncoder;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class AudioProcess {
    private static final Map<Integer, Map<String, Integer>> sInstances = new HashMap<>();
    private static int sNextInstance = 1;

    public static synchronized int createInstance(int type) {
        int instance = sNextInstance++;
        sInstances.put(instance, new HashMap<String, Integer>());
        return instance;
    }

    public static synchronized int setParam(int instance, String key, int value) {
        Map<String, Integer> params = sInstances.get(instance);
        if (params == null) {
            return -1;
        }
        params.put(key, value);
        return 0;
    }

    /**
     * Returns 0 when the instance exists and its parameters can be encoded: mono or stereo, a
     * sample rate up to 48 kHz, and Ogg output.
     */
    public static synchronized int init(int instance) {
        Map<String, Integer> params = sInstances.get(instance);
        if (params == null) {
            return -1;
        }
        int channels = param(params, "channels", 1);
        int sampleRate = param(params, "sampleRate", 16000);
        if (channels < 1 || channels > 2 || sampleRate <= 0 || sampleRate > 48000
                || param(params, "withOgg", 1) != 1) {
            return -2;
        }
        return 0;
    }

    /**
     * Encodes inPath into outPath; returns 0 on success. On failure no output file is left.
     */
    public static int procssFile(int instance, String inPath, String outPath) {
        Map<String, Integer> params;
        synchronized (AudioProcess.class) {
            params = sInstances.get(instance);
        }
        if (params == null) {
            return -1;
        }
        int sampleRate = param(params, "sampleRate", 16000);
        int channels = param(params, "channels", 1);
        int bitRate = param(params, "bitRate", 0);
        boolean vbr = param(params, "vbr", 0) != 0;
        // Speex mode: 0 narrowband (8 kHz), 1 wideband (16 kHz), 2 ultra-wideband (32 kHz).
        int mode = sampleRate < 12000 ? 0 : sampleRate < 24000 ? 1 : 2;
        SpeexEncoder encoder = new SpeexEncoder();
        encoder.init(mode, 8, sampleRate, channels);
        if (bitRate > 0) {
            encoder.getEncoder().setBitRate(bitRate);
        }
        encoder.getEncoder().setVbr(vbr);
        File outFile = new File(outPath);
        OggSpeexWriter writer = new OggSpeexWriter(mode, sampleRate, channels, 1, vbr);
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(inPath)))) {
            writer.open(outFile);
            writer.writeHeader("Encoded with: " + SpeexEncoder.VERSION);
            skipWaveHeader(in, new File(inPath).length());
            byte[] pcm = new byte[2 * channels * encoder.getFrameSize()];
            byte[] encoded = new byte[pcm.length];
            int read;
            while ((read = readFully(in, pcm)) > 0) {
                // The last frame is padded with silence.
                for (int i = read; i < pcm.length; i++) {
                    pcm[i] = 0;
                }
                encoder.processData(pcm, 0, pcm.length);
                int size = encoder.getProcessedData(encoded, 0);
                if (size > 0) {
                    writer.writePacket(encoded, 0, size);
                }
            }
            writer.close();
            return 0;
        } catch (IOException e) {
            try {
                writer.close();
            } catch (IOException | RuntimeException ignored) {
                // the writer may not have been opened
            }
            outFile.delete();
            return -3;
        }
    }

    public static synchronized int unInit(int instance) {
        return sInstances.containsKey(instance) ? 0 : -1;
    }

    public static synchronized int destroyInstance(int instance) {
        return sInstances.remove(instance) != null ? 0 : -1;
    }

    private static int param(Map<String, Integer> params, String key, int defaultValue) {
        Integer value = params.get(key);
        return value == null ? defaultValue : value;
    }

    /**
     * Leaves the stream at the start of the samples: after the "data" chunk header of a RIFF/WAVE
     * file, or at the start of a file without one.
     */
    private static void skipWaveHeader(DataInputStream in, long length) throws IOException {
        in.mark(12);
        byte[] riff = new byte[12];
        if (length < 12 || readFully(in, riff) < 12
                || !"RIFF".equals(new String(riff, 0, 4, "US-ASCII"))
                || !"WAVE".equals(new String(riff, 8, 4, "US-ASCII"))) {
            in.reset();
            return;
        }
        byte[] chunk = new byte[8];
        while (readFully(in, chunk) == 8) {
            long size = (chunk[4] & 0xff) | (chunk[5] & 0xff) << 8 | (chunk[6] & 0xff) << 16
                    | (long) (chunk[7] & 0xff) << 24;
            if ("data".equals(new String(chunk, 0, 4, "US-ASCII"))) {
                return;
            }
            in.skipBytes((int) (size + (size & 1)));
        }
    }

    private static int readFully(InputStream in, byte[] buffer) throws IOException {
        int total = 0;
        int n;
        while (total < buffer.length && (n = in.read(buffer, total, buffer.length - total)) > 0) {
            total += n;
        }
        return total;
    }
}
