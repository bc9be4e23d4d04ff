/*
 * Wraps a RandomAccessFile so each open, seek, write and read failure is printed and rethrown as
 * the checked FileException. Callers can then tell local file errors apart from network
 * IOExceptions; close ignores errors.
 */
package com.ralvotix.proxyserver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import com.ralvotix.proxyserver.c.ProxyUtils;

class RandomAccessFileWrapper {
    private final RandomAccessFile file;

    RandomAccessFileWrapper(File file, String mode) throws FileException {
        try {
            this.file = new RandomAccessFile(file, mode);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new FileException();
        }
    }

    void seek(long offset) throws FileException {
        try {
            file.seek(offset);
        } catch (IOException e) {
            e.printStackTrace();
            throw new FileException();
        }
    }

    void write(byte[] data, int offset, int length) throws FileException {
        try {
            file.write(data, offset, length);
        } catch (IOException e) {
            e.printStackTrace();
            throw new FileException();
        }
    }

    /**
     * Returns the byte count, or -1 at end of file, as RandomAccessFile.read does.
     */
    int read(byte[] data) throws FileException {
        try {
            return file.read(data);
        } catch (IOException e) {
            e.printStackTrace();
            throw new FileException();
        }
    }

    void close() {
        ProxyUtils.closeQuietly(file);
    }

    /**
     * Carries no message or cause; the stack trace is only printed before throwing.
     */
    static class FileException extends Exception {
    }
}
