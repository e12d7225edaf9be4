package com.renrinex.common.sound;

/**
 * Thrown when a file is not a PCM WAV file WavFile can read.
 */
public class WavFileException extends Exception {

    /**
     * Only a message is kept; no underlying cause is attached.
     */
    public WavFileException(String message) {
        super(message);
    }
}
