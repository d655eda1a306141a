// Stand-in for the app's server (stubs/server): the score the stand-in gives a recording. Not a
// speech assessment: a plain rule on how much of the audio is not silence, against the length of
// the text, and on how loud and how continuous that sound is.
package standin;

import org.xiph.speex.SpeexDecoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Reads 16-bit mono samples from a WAV file, a Speex-in-Ogg file or raw PCM, and scores them:
 * a 20 ms frame counts as voiced when its RMS reaches VOICED_RMS; integrity is the voiced time
 * against 0.4 s a word of the text (at least one second), fluency the share of voiced frames
 * between the first and the last voiced one, accuracy the mean loudness of the voiced frames
 * against FULL_RMS. Every score is on the engine's scale, 0 to FULL_SCORE, as the app reads it
 * (ScoreUtils): the dimensions, the total, which weighs them 2:1:1, and each word's. Under 0.2 s of
 * voice the recording is rejected and scores 0. The result XML has the layout of the app's
 * PointResXmlHelper.
 */
final class AudioScore {
    static final int SAMPLE_RATE = 16000;
    /** The engine's full score: a stream's or a point result's score, and each score of its XML. */
    static final double FULL_SCORE = 5;
    private static final int VOICED_RMS = 500;
    private static final double FULL_RMS = 3000;

    final boolean rejected;
    final double total;
    final double integrity;
    final double fluency;
    final double accuracy;
    private final String text;
    private final double coverage;

    /** The audio is not in a format the stand-in reads (the app's "10008"). */
    static final class UnreadableAudio extends Exception {
        UnreadableAudio(String msg) {
            super(msg);
        }
    }

    AudioScore(short[] samples, String text) {
        this.text = text == null || "null".equals(text) ? "" : text.trim();
        int frame = SAMPLE_RATE / 50;
        int voiced = 0;
        int first = -1;
        int last = -1;
        double loudness = 0;
        for (int f = 0; (f + 1) * frame <= samples.length; f++) {
            double sum = 0;
            for (int i = f * frame; i < (f + 1) * frame; i++) {
                sum += (double) samples[i] * samples[i];
            }
            double rms = Math.sqrt(sum / frame);
            if (rms >= VOICED_RMS) {
                voiced++;
                loudness += rms;
                last = f;
                if (first < 0) {
                    first = f;
                }
            }
        }
        double voicedSeconds = voiced / 50.0;
        double expectedSeconds = Math.max(1.0, words(this.text).size() * 0.4);
        coverage = Math.min(1.0, voicedSeconds / expectedSeconds);
        rejected = voicedSeconds < 0.2;
        integrity = rejected ? 0 : round(FULL_SCORE * coverage);
        fluency = rejected ? 0 : round(FULL_SCORE * voiced / (last - first + 1));
        accuracy = rejected ? 0 : round(FULL_SCORE * Math.min(1.0, loudness / voiced / FULL_RMS));
        total = round((2 * integrity + fluency + accuracy) / 4);
    }

    /**
     * The result XML: xml_result / category / rec_paper / read_chapter or read_word (the scores)
     * / sentence / word. Words read in order until the voiced share of the text is used up are
     * marked read (dp_message 0), the others omitted (16).
     */
    String xml(String category) {
        String outer = "read_word".equals(category) || "read_sentence".equals(category) ? category : "read_chapter";
        String inner = "read_word".equals(category) ? "read_word" : "read_chapter";
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<xml_result>\n");
        xml.append(" <").append(outer).append(">\n  <rec_paper>\n");
        xml.append("   <").append(inner).append(attr("content", text)).append(attr("total_score", total))
                .append(attr("accuracy_score", accuracy)).append(attr("fluency_score", fluency))
                .append(attr("integrity_score", integrity)).append(attr("standard_score", round((accuracy + fluency) / 2)))
                .append(attr("stress_pronunciation_score", accuracy)).append(attr("is_rejected", String.valueOf(rejected)))
                .append(">\n");
        List<String> all = words(text);
        int read = rejected ? 0 : (int) Math.round(coverage * all.size());
        int index = 0;
        for (String sentence : text.split("(?<=[.!?])\\s+")) {
            if (sentence.trim().isEmpty()) {
                continue;
            }
            xml.append("    <sentence").append(attr("content", sentence.trim())).append(">\n");
            for (String word : words(sentence)) {
                boolean done = index < read;
                xml.append("     <word").append(attr("content", word)).append(attr("dp_message", done ? "0" : "16"))
                        .append(attr("total_score", done ? total : 0)).append(attr("index", String.valueOf(index)))
                        .append("/>\n");
                index++;
            }
            xml.append("    </sentence>\n");
        }
        xml.append("   </").append(inner).append(">\n  </rec_paper>\n </").append(outer).append(">\n</xml_result>\n");
        return xml.toString();
    }

    /** The samples of a WAV, Speex-in-Ogg or raw 16-bit little-endian PCM recording. */
    static short[] samples(byte[] audio) throws UnreadableAudio {
        if (startsWith(audio, "OggS")) {
            return pcm(decodeOggSpeex(audio), 0);
        }
        if (startsWith(audio, "RIFF") && audio.length >= 12 && "WAVE".equals(ascii(audio, 8))) {
            int pos = 12;
            while (pos + 8 <= audio.length) {
                int size = le32(audio, pos + 4);
                if ("data".equals(ascii(audio, pos))) {
                    return pcm(Arrays.copyOfRange(audio, pos + 8, Math.min(audio.length, pos + 8 + size)), 0);
                }
                pos += 8 + size + (size & 1);
            }
            throw new UnreadableAudio("a WAV file without samples");
        }
        return pcm(audio, 0);
    }

    private static short[] pcm(byte[] bytes, int from) {
        short[] samples = new short[(bytes.length - from) / 2];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (short) ((bytes[from + 2 * i] & 0xff) | bytes[from + 2 * i + 1] << 8);
        }
        return samples;
    }

    /** Ogg pages joined into packets: the Speex header, the comment, then one frame a packet. */
    private static byte[] decodeOggSpeex(byte[] ogg) throws UnreadableAudio {
        List<byte[]> packets = new ArrayList<>();
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        int pos = 0;
        while (pos + 27 <= ogg.length && startsWith(Arrays.copyOfRange(ogg, pos, pos + 4), "OggS")) {
            int segments = ogg[pos + 26] & 0xff;
            int data = pos + 27 + segments;
            for (int s = 0; s < segments; s++) {
                int length = ogg[pos + 27 + s] & 0xff;
                if (data + length > ogg.length) {
                    throw new UnreadableAudio("a cut Ogg page");
                }
                packet.write(ogg, data, length);
                data += length;
                if (length < 255) {
                    packets.add(packet.toByteArray());
                    packet.reset();
                }
            }
            pos = data;
        }
        if (pos != ogg.length || packets.size() < 2 || !startsWith(packets.get(0), "Speex   ")
                || packets.get(0).length < 68) {
            throw new UnreadableAudio("not Speex in Ogg");
        }
        byte[] header = packets.get(0);
        SpeexDecoder decoder = new SpeexDecoder();
        if (!decoder.init(le32(header, 40), le32(header, 36), le32(header, 48), false)) {
            throw new UnreadableAudio("an unknown Speex mode");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] frame = new byte[4 * SAMPLE_RATE];
        try {
            for (byte[] audio : packets.subList(2, packets.size())) {
                decoder.processData(audio, 0, audio.length);
                out.write(frame, 0, decoder.getProcessedData(frame, 0));
            }
        } catch (IOException e) {
            throw new UnreadableAudio("a broken Speex frame");
        }
        return out.toByteArray();
    }

    /** The PCM samples as a WAV file, as the app records them. */
    static byte[] wav(short[] samples) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int dataLength = samples.length * 2;
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        writeLe32(out, 36 + dataLength);
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        writeLe32(out, 16);
        writeLe32(out, 1 | 1 << 16);
        writeLe32(out, SAMPLE_RATE);
        writeLe32(out, SAMPLE_RATE * 2);
        writeLe32(out, 2 | 16 << 16);
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        writeLe32(out, dataLength);
        for (short sample : samples) {
            out.write(sample & 0xff);
            out.write(sample >> 8 & 0xff);
        }
        return out.toByteArray();
    }

    /** The words of a text as the app matches them: letters and apostrophes, lower case. */
    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String token : text.split("\\s+")) {
            String word = token.replaceAll("[^A-Za-z']", "").toLowerCase(Locale.ROOT);
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    private static String attr(String name, Object value) {
        String text = String.valueOf(value).replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
        return " " + name + "=\"" + text + "\"";
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static boolean startsWith(byte[] bytes, String prefix) {
        return bytes.length >= prefix.length() && prefix.equals(ascii(bytes, 0, prefix.length()));
    }

    private static String ascii(byte[] bytes, int from) {
        return ascii(bytes, from, 4);
    }

    private static String ascii(byte[] bytes, int from, int length) {
        return new String(bytes, from, length, StandardCharsets.US_ASCII);
    }

    private static int le32(byte[] bytes, int at) {
        return (bytes[at] & 0xff) | (bytes[at + 1] & 0xff) << 8 | (bytes[at + 2] & 0xff) << 16 | (bytes[at + 3] & 0xff) << 24;
    }

    private static void writeLe32(ByteArrayOutputStream out, int value) {
        for (int i = 0; i < 4; i++) {
            out.write(value >> 8 * i & 0xff);
        }
    }
}
