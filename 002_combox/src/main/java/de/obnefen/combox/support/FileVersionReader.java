/*
 * Reads the file version from a Windows file's version resource through the JNA bindings for the
 * Windows Version and Kernel32 APIs. getFileVersion only wraps a path in a File for
 * readFileVersion. readFileVersion queries the resource size, copies the resource into a native
 * buffer and reads its fixed file info. It returns "major.minor.build", or an empty string when
 * any step fails.
 */
package de.obnefen.combox.support;

import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.VerRsrc;
import com.sun.jna.platform.win32.Version;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.io.File;

public class FileVersionReader {

    /**
     * Reads the file version of a file given by its path.
     * 
     * @param filePath path to a file
     * @return the file version as "major.minor.build"
     */
    public static String getFileVersion(String filePath) {
        File file = new File(filePath);
        return readFileVersion(file);
    }

    /**
     * Reads the file version of a file.
     * 
     * @param file a file object
     * @return the file version as "major.minor.build"
     */
    public static String readFileVersion(File file) {
        String versionString = "";
        short[] fileVersionNumber = new short[4];

        // A size of zero means the file has no version resource or cannot be read, so no native
        // buffer is allocated.
        int versionInfoSize = Version.INSTANCE.GetFileVersionInfoSize(file.getAbsolutePath(), null);
        if (versionInfoSize == 0) {
            return versionString;
        }
        Pointer versionInfo = Kernel32.INSTANCE.LocalAlloc(Kernel32.LMEM_ZEROINIT, versionInfoSize);
        try {
            if (!Version.INSTANCE.GetFileVersionInfo(file.getAbsolutePath(), 0, versionInfoSize, versionInfo)) {
                return versionString;
            }
            IntByReference outputSize = new IntByReference();
            PointerByReference outputBufferPtr = new PointerByReference();
            // The root path "\\" selects the fixed file info block.
            if (!Version.INSTANCE.VerQueryValue(versionInfo, "\\", outputBufferPtr, outputSize)
                    || outputSize.getValue() == 0 || outputBufferPtr.getValue() == null) {
                return versionString;
            }
            VerRsrc.VS_FIXEDFILEINFO fileInfo = new VerRsrc.VS_FIXEDFILEINFO(outputBufferPtr.getValue());

            // Each 32-bit word holds two 16-bit parts. MS has the major number in its high half
            // and the minor number in its low half, and LS has build and revision; for example, an
            // MS value of 0x00050002 gives 5 and 2.
            fileVersionNumber[0] = (short)(fileInfo.dwFileVersionMS.longValue() >> 16);
            fileVersionNumber[1] = (short)(fileInfo.dwFileVersionMS.longValue() & 0xffff);
            fileVersionNumber[2] = (short)(fileInfo.dwFileVersionLS.longValue() >> 16);
            fileVersionNumber[3] = (short)(fileInfo.dwFileVersionLS.longValue() & 0xffff);

            versionString = "" + fileVersionNumber[0] + "." + fileVersionNumber[1] + "." + fileVersionNumber[2];

            return versionString;
        } finally {
            // The native buffer is freed here on every return path after allocation.
            Kernel32.INSTANCE.LocalFree(versionInfo);
        }
    }

}
