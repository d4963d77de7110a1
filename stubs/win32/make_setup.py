#!/usr/bin/env python3
# Writes a stand-in for the messenger setup file (011): no installer, only a Windows version block
# (VS_VERSIONINFO with its fixed file information) that the Win32 version API, or stubs/win32 off
# Windows, reads the file version from.
# Usage: make_setup.py <file> <major.minor.build>
import struct, sys

major, minor, build = (int(n) for n in sys.argv[2].split("."))
fixed = struct.pack("<13I", 0xFEEF04BD, 0x10000, major << 16 | minor, build << 16, major << 16 | minor, build << 16,
                    0x3F, 0, 4, 1, 0, 0, 0)
key = "VS_VERSION_INFO\0".encode("utf-16le")
block = struct.pack("<HHH", 6 + len(key) + 2 + len(fixed), len(fixed), 0) + key + b"\0\0" + fixed
with open(sys.argv[1], "wb") as out:
    out.write(b"MZ" + bytes(62) + block)
