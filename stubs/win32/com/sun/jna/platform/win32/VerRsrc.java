/*
 * Stand-in for the fixed file information that the Win32 version API gives (see Version.java),
 * built only off Windows: the two file version words of VS_FIXEDFILEINFO, read from its memory.
 */
package com.sun.jna.platform.win32;

import com.sun.jna.Pointer;

public interface VerRsrc {

    class VS_FIXEDFILEINFO {
        public final Long dwFileVersionMS;
        public final Long dwFileVersionLS;

        public VS_FIXEDFILEINFO(Pointer memory) {
            dwFileVersionMS = memory.getInt(8) & 0xffffffffL;
            dwFileVersionLS = memory.getInt(12) & 0xffffffffL;
        }
    }
}
