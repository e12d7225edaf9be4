/*
 * Instances come from two factories. openWavFile parses the RIFF header up to the data chunk and
 * leaves the stream at the first sample. newWavFile writes a complete header at once, so the frame
 * count must be known before any frames are written. Each instance uses only its input or only its
 * output stream, depending on the factory. The read and write loops share frameCounter, which
 * stops them at numFrames. Samples are little-endian with bytesPerSample = ceil(validBits / 8),
 * and close adds the pad byte for odd data sizes.
 */
package com.renrinex.common.sound;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Reads or writes a PCM WAV file frame by frame. A frame holds one sample per channel, and buffers
 * hold the samples of consecutive frames interleaved. Samples read as double lie in [-1, 1).
 */
public class WavFile {

    private static final String RIFF = "RIFF";
    private static final String WAVE = "WAVE";
    private static final String FMT = "fmt ";
    private static final String DATA = "data";
    private static final int PCM_FORMAT = 1;
    /**
     * Length of the PCM fmt body: format 2, channels 2, rate 4, byte rate 4, block align 2, bits 2
     * bytes, which totals 16.
     */
    private static final int FMT_CHUNK_SIZE = 16;

    private DataInputStream in;
    private OutputStream out;

    private int numChannels;
    private long numFrames;
    private int validBits;
    private long sampleRate;
    private int bytesPerSample;
    /**
     * Frames read or written so far; both the read and write loops and getFramesRemaining use it.
     */
    private long frameCounter;

    private WavFile() {
    }

    public static WavFile openWavFile(File file) throws IOException, WavFileException {
        WavFile wavFile = new WavFile();
        wavFile.in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
        wavFile.readHeader();
        return wavFile;
    }

    /**
     * Creates the file and writes its header for the given number of frames; the frames follow
     * through writeFrames.
     */
    public static WavFile newWavFile(File file, int numChannels, long numFrames, int validBits,
                                     long sampleRate) throws IOException {
        WavFile wavFile = new WavFile();
        wavFile.numChannels = numChannels;
        wavFile.numFrames = numFrames;
        wavFile.validBits = validBits;
        wavFile.sampleRate = sampleRate;
        // Rounds up to whole bytes: 12 bits gives 19 / 8 = 2, 16 gives 2 and 24 gives 3.
        wavFile.bytesPerSample = (validBits + 7) / 8;
        wavFile.out = new BufferedOutputStream(new FileOutputStream(file));
        wavFile.writeHeader();
        return wavFile;
    }

    public int getNumChannels() {
        return numChannels;
    }

    public long getNumFrames() {
        return numFrames;
    }

    public long getFramesRemaining() {
        return numFrames - frameCounter;
    }

    public int getValidBits() {
        return validBits;
    }

    public long getSampleRate() {
        return sampleRate;
    }

    /**
     * Reads up to numFramesToRead frames into buffer from offset, stopping at the end of the
     * data. Returns the number of frames read.
     */
    public int readFrames(double[] buffer, int offset, int numFramesToRead) throws IOException, WavFileException {
        // scale = 2^(validBits-1). For 16 bits it is 32768, so -32768 maps to -1.0 and 32767 to
        // about 0.99997.
        double scale = 1L << (validBits - 1);
        for (int f = 0; f < numFramesToRead; f++) {
            // The check comes before each frame, so only whole frames are read. With 3 frames left
            // and 5 asked for, the method returns 3.
            if (frameCounter == numFrames) return f;
            for (int c = 0; c < numChannels; c++) {
                // offset advances numChannels per frame, so buffer needs at least offset +
                // numFramesToRead * numChannels slots.
                buffer[offset++] = readSample() / scale;
            }
            frameCounter++;
        }
        return numFramesToRead;
    }

    /**
     * Like readFrames(double[], int, int), with the samples as signed integers (at most 16 bits).
     */
    public int readFrames(short[] buffer, int offset, int numFramesToRead) throws IOException, WavFileException {
        for (int f = 0; f < numFramesToRead; f++) {
            if (frameCounter == numFrames) return f;
            for (int c = 0; c < numChannels; c++) {
                // The cast keeps the low 16 bits, so samples wider than 16 bits would lose their
                // high bits.
                buffer[offset++] = (short) readSample();
            }
            frameCounter++;
        }
        return numFramesToRead;
    }

    /**
     * Writes up to numFramesToWrite frames from offset, stopping at the frame count given to
     * newWavFile. Returns the number of frames written.
     */
    public int writeFrames(short[] buffer, int offset, int numFramesToWrite) throws IOException {
        for (int f = 0; f < numFramesToWrite; f++) {
            // The header already declares numFrames, so the caller is expected to write exactly
            // that many frames in total.
            if (frameCounter == numFrames) return f;
            for (int c = 0; c < numChannels; c++) {
                writeSample(buffer[offset++]);
            }
            frameCounter++;
        }
        return numFramesToWrite;
    }

    public void close() throws IOException {
        if (in != null) {
            in.close();
            in = null;
        }
        if (out != null) {
            // The data chunk is padded to an even length.
            if ((getDataSize() & 1) == 1) {
                out.write(0);
            }
            out.close();
            out = null;
        }
    }

    private void readHeader() throws IOException, WavFileException {
        if (!RIFF.equals(readId())) throw new WavFileException("Not a RIFF file");
        // The RIFF size is skipped; parsing instead walks the chunks one by one until it reaches
        // data.
        readLittleEndian(4);
        if (!WAVE.equals(readId())) throw new WavFileException("Not a WAVE file");

        boolean formatRead = false;
        while (true) {
            String chunkId = readId();
            // chunkSize counts only the body, not the 8-byte id and size.
            long chunkSize = readLittleEndian(4);
            if (FMT.equals(chunkId)) {
                if (readLittleEndian(2) != PCM_FORMAT) throw new WavFileException("Not PCM data");
                numChannels = (int) readLittleEndian(2);
                sampleRate = readLittleEndian(4);
                // Skips the byte rate (4 bytes) and block align (2 bytes), which are derived from
                // the other fields.
                readLittleEndian(6);
                validBits = (int) readLittleEndian(2);
                bytesPerSample = (validBits + 7) / 8;
                if (numChannels == 0 || validBits == 0) throw new WavFileException("Invalid format chunk");
                // Skips whatever follows the 16 standard bytes plus the pad byte of an odd size.
                // An 18-byte fmt chunk skips 2 bytes.
                skip(chunkSize - FMT_CHUNK_SIZE + (chunkSize & 1));
                formatRead = true;
            } else if (DATA.equals(chunkId)) {
                if (!formatRead) throw new WavFileException("Data chunk before format chunk");
                // Whole frames only: 17640 bytes of 16-bit stereo gives 17640 / 4 = 4410 frames. A
                // trailing partial frame is ignored.
                numFrames = chunkSize / ((long) bytesPerSample * numChannels);
                return;
            } else {
                // Other chunks are skipped along with their pad byte when the size is odd.
                skip(chunkSize + (chunkSize & 1));
            }
        }
    }

    private void writeHeader() throws IOException {
        long dataSize = getDataSize();
        int blockAlign = bytesPerSample * numChannels;
        out.write(RIFF.getBytes("US-ASCII"));
        // Counts "WAVE" (4), the fmt header (8), the fmt body (16), the data header (8), the data
        // and the pad byte. For 1000 stereo 16-bit frames, dataSize is 4000, so this field is
        // 4036.
        writeLittleEndian(4 + 8 + FMT_CHUNK_SIZE + 8 + dataSize + (dataSize & 1), 4);
        out.write(WAVE.getBytes("US-ASCII"));
        out.write(FMT.getBytes("US-ASCII"));
        writeLittleEndian(FMT_CHUNK_SIZE, 4);
        writeLittleEndian(PCM_FORMAT, 2);
        writeLittleEndian(numChannels, 2);
        writeLittleEndian(sampleRate, 4);
        // Byte rate, for example 44100 * 4 = 176400 for 16-bit stereo.
        writeLittleEndian(sampleRate * blockAlign, 4);
        writeLittleEndian(blockAlign, 2);
        writeLittleEndian(validBits, 2);
        out.write(DATA.getBytes("US-ASCII"));
        writeLittleEndian(dataSize, 4);
    }

    private long getDataSize() {
        return numFrames * numChannels * bytesPerSample;
    }

    /**
     * 8-bit samples are stored unsigned with 128 as zero; wider ones are signed.
     */
    private long readSample() throws IOException {
        long value = readLittleEndian(bytesPerSample);
        if (bytesPerSample == 1) {
            // 8-bit samples are shifted to signed, so 0 becomes -128 and 255 becomes 127.
            return value - 128;
        }
        // Sign-extends the raw bytes. For 2 bytes the shift is 48, so 0xFFFF moves to the top and
        // the arithmetic right shift returns -1.
        int shift = 64 - bytesPerSample * 8;
        return (value << shift) >> shift;
    }

    private void writeSample(long value) throws IOException {
        // The inverse of readSample. writeLittleEndian keeps only the low bytes, so negative
        // values come out in two's complement.
        writeLittleEndian(bytesPerSample == 1 ? value + 128 : value, bytesPerSample);
    }

    private String readId() throws IOException {
        byte[] id = new byte[4];
        // readFully throws EOFException at end of file, so a file without a data chunk ends
        // readHeader with that exception.
        in.readFully(id);
        return new String(id, "US-ASCII");
    }

    private long readLittleEndian(int numBytes) throws IOException {
        long value = 0;
        for (int i = 0; i < numBytes; i++) {
            // Assembles the value low byte first; each byte is unsigned, so no sign bits leak into
            // the higher positions.
            value |= (long) in.readUnsignedByte() << (8 * i);
        }
        return value;
    }

    private void writeLittleEndian(long value, int numBytes) throws IOException {
        for (int i = 0; i < numBytes; i++) {
            out.write((int) (value >> (8 * i)) & 0xFF);
        }
    }

    /**
     * Reads byte by byte through the buffered stream and throws EOFException if the file ends
     * early.
     */
    private void skip(long numBytes) throws IOException {
        for (long i = 0; i < numBytes; i++) {
            in.readUnsignedByte();
        }
    }
}
