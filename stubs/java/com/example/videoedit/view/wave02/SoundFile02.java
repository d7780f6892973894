// Stand-in for the maker's edit module (com.example.videoedit): reads a 16-bit PCM WAV and computes one gain (RMS) per frame of 1024 samples.
package com.example.videoedit.view.wave02;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SoundFile02 {
    public interface ProgressListener {
        /** fraction in 0..1; return false to stop reading. */
        boolean reportProgress(double fractionComplete);
    }

    private static final int SAMPLES_PER_FRAME = 1024;
    private int sampleRate, numSamples, numFrames;
    private int[] frameGains;

    public static SoundFile02 create(String path, ProgressListener listener) throws IOException {
        byte[] data;
        int channels = 0, rate = 0, bits = 0;
        try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
            byte[] head = new byte[12];
            f.readFully(head);
            if (!new String(head, 0, 4, "US-ASCII").equals("RIFF") || !new String(head, 8, 4, "US-ASCII").equals("WAVE"))
                throw new IOException("not a WAV file: " + path);
            while (true) {
                byte[] ch = new byte[8];
                f.readFully(ch);
                String id = new String(ch, 0, 4, "US-ASCII");
                long size = ByteBuffer.wrap(ch, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xffffffffL;
                if (id.equals("fmt ")) {
                    byte[] fmt = new byte[(int) size];
                    f.readFully(fmt);
                    ByteBuffer b = ByteBuffer.wrap(fmt).order(ByteOrder.LITTLE_ENDIAN);
                    if (b.getShort(0) != 1) throw new IOException("WAV is not PCM");
                    channels = b.getShort(2);
                    rate = b.getInt(4);
                    bits = b.getShort(14);
                } else if (id.equals("data")) {
                    data = new byte[(int) Math.min(size, f.length() - f.getFilePointer())];
                    f.readFully(data);
                    break;
                } else {
                    f.seek(f.getFilePointer() + size + (size & 1));
                }
            }
        }
        if (bits != 16 || channels < 1) throw new IOException("WAV is not 16-bit PCM");
        ByteBuffer pcm = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        int samples = data.length / 2 / channels;
        SoundFile02 s = new SoundFile02();
        s.sampleRate = rate;
        s.numSamples = samples;
        s.numFrames = (samples + SAMPLES_PER_FRAME - 1) / SAMPLES_PER_FRAME;
        s.frameGains = new int[s.numFrames];
        for (int fr = 0; fr < s.numFrames; fr++) {
            int n = Math.min(SAMPLES_PER_FRAME, samples - fr * SAMPLES_PER_FRAME);
            double sum = 0;
            for (int i = 0; i < n; i++) {
                double v = 0;
                for (int c = 0; c < channels; c++) v += pcm.getShort();
                v /= channels;
                sum += v * v;
            }
            s.frameGains[fr] = (int) Math.sqrt(sum / n);
            if (listener != null && !listener.reportProgress((fr + 1.0) / s.numFrames)) break;
        }
        return s;
    }

    public int getNumFrames() { return numFrames; }

    public int[] getFrameGains() { return frameGains; }

    public int getSampleRate() { return sampleRate; }

    public int getSamplesPerFrame() { return SAMPLES_PER_FRAME; }

    public int getNumSamples() { return numSamples; }
}
