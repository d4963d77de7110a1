/*
 * Stand-in for the two Win32 memory calls (kernel32.dll, reached through JNA) that 002
 * FileVersionReader makes, built only off Windows (see Version.java): the memory is JNA's own.
 */
package com.sun.jna.platform.win32;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;

public interface Kernel32 {

    Kernel32 INSTANCE = new Kernel32() {
        public Pointer LocalAlloc(int flags, int bytes) {
            Memory memory = new Memory(Math.max(1, bytes));
            if ((flags & LMEM_ZEROINIT) != 0) {
                memory.clear();
            }
            return memory;
        }

        public Pointer LocalFree(Pointer memory) {
            ((Memory) memory).close();
            return null;
        }
    };

    int LMEM_ZEROINIT = 0x0040;

    Pointer LocalAlloc(int flags, int bytes);

    Pointer LocalFree(Pointer memory);
}
