package com.renrinex.common.mediPlayer;

import com.renrinex.common.debug.L;
import com.renrinex.common.sound.WavFile;
import com.renrinex.common.sound.WavFileException;

import java.io.File;
import java.io.IOException;

/**
 * Normalizes 16-bit PCM by removing DC offset and scaling the peak to full range.
 */
public class NormalizeSamplesTask {

    public static final int MAX_BITS_PER_SAMPLE = 16;
    public static final int MAX_SAMPLE_VALUE = 32767; // signed

    /**
     * Normalize sample buffer.
     *
     * @param inBuffer sample data
     */
    public static void normalizeSamplesBuffer(short[] inBuffer) {
        int i;
        long sum = 0;

        for (short sample : inBuffer) {
            // The sum is a long so that large buffers of 16-bit samples cannot overflow it.
            sum += (long) sample;
        }
        // empty buffer: nothing to scale
        if (inBuffer.length == 0) return;
        final short mean = (short) (sum / inBuffer.length);
        // The peak is taken after the mean is removed, and kept as an int, so Math.abs(-32768)
        // stays 32768.
        int sampleMax = 0;
        for (short sample : inBuffer) sampleMax = Math.max(sampleMax, Math.abs(sample - mean));
        // silent or constant buffer: nothing to scale
        if (sampleMax == 0) return;

        for (i = 0; i < inBuffer.length; i++) {
            int val = inBuffer[i] - mean;
            // Scaling uses the peak from after the mean was removed. Example: mean 0 and peak
            // 16384, so a sample of 8192 becomes 8192*32767/16384 = 16383. The result stays
            // within the short range.
            inBuffer[i] = (short) (val * MAX_SAMPLE_VALUE / sampleMax);
        }
    }

    /**
     * Normalize wav file.
     * Returns null if something goes wrong.
     *
     * @param inFile input wav file
     * @return normalized wav file
     */
    public static File normalizeWavFile(File inFile) {
        File returnFile;
        try {
            WavFile wavFile = WavFile.openWavFile(inFile);

            if (wavFile.getValidBits() > MAX_BITS_PER_SAMPLE)
                throw new IllegalArgumentException("max " + MAX_BITS_PER_SAMPLE + " bit per sample");

            // Interleaved buffer length is channels times frames. Example: 2 channels and 1000
            // frames give 2000 shorts.
            int numSamples = (int) (wavFile.getNumChannels() * wavFile.getNumFrames());

            short[] buffer = new short[numSamples];
            wavFile.readFrames(buffer, 0, numSamples);
            normalizeSamplesBuffer(buffer);

            File parent = inFile.getParentFile();
            // The file is written next to the input, with a unique temporary name.
            returnFile = File.createTempFile("normalized", "alarm.wav", parent);
            WavFile normalizedWavFile = WavFile.newWavFile(returnFile, wavFile.getNumChannels(),
                    wavFile.getNumFrames(),
                    wavFile.getValidBits(), wavFile.getSampleRate());
            normalizedWavFile.writeFrames(buffer, 0, (int) wavFile.getNumFrames());

            normalizedWavFile.close();
        } catch (IllegalArgumentException | IOException | WavFileException e) {
            L.e(e.toString());
            returnFile = null;
        }

        return returnFile;
    }
}
