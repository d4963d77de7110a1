/*
 * Stand-in for the Win32 version API (version.dll, reached through JNA), which JNA cannot call off
 * Windows. Built only there (pom profile "not-windows"); on Windows the real jna-platform is used.
 * It does the API's work for the calls 002 FileVersionReader makes: the version resource block
 * (VS_VERSIONINFO, found by its key "VS_VERSION_INFO") is read from the file itself, and the root
 * block "\" gives its fixed file information.
 */
package com.sun.jna.platform.win32;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

public interface Version {

    Version INSTANCE = new Version() {
        /** The key starts 6 bytes into the block and, with its end character, is padded to 40. */
        private final byte[] key = "VS_VERSION_INFO\0".getBytes(StandardCharsets.UTF_16LE);

        public int GetFileVersionInfoSize(String fileName, IntByReference handle) {
            byte[] block = readBlock(fileName);
            return block == null ? 0 : block.length;
        }

        public boolean GetFileVersionInfo(String fileName, int handle, int length, Pointer data) {
            byte[] block = readBlock(fileName);
            if (block == null) {
                return false;
            }
            data.write(0, block, 0, Math.min(length, block.length));
            return true;
        }

        public boolean VerQueryValue(Pointer block, String subBlock, PointerByReference buffer, IntByReference length) {
            int valueLength = block.getShort(2) & 0xffff;
            if (!"\\".equals(subBlock) || valueLength == 0) {
                return false;
            }
            buffer.setValue(block.share(40));
            length.setValue(valueLength);
            return true;
        }

        private byte[] readBlock(String fileName) {
            try {
                byte[] file = Files.readAllBytes(Paths.get(fileName));
                for (int start = 6; start + key.length <= file.length; start += 2) {
                    if (Arrays.equals(file, start, start + key.length, key, 0, key.length)) {
                        int length = (file[start - 6] & 0xff) | (file[start - 5] & 0xff) << 8;
                        return Arrays.copyOfRange(file, start - 6, Math.min(file.length, start - 6 + length));
                    }
                }
            } catch (IOException e) {
                // as the API does, an unreadable file has no version information
            }
            return null;
        }
    };

    int GetFileVersionInfoSize(String fileName, IntByReference handle);

    boolean GetFileVersionInfo(String fileName, int handle, int length, Pointer data);

    boolean VerQueryValue(Pointer block, String subBlock, PointerByReference buffer, IntByReference length);
}
