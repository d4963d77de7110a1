/*
 * Lists available FileEntry descriptions and resolves a file name to a File.
 */
package de.obnefen.combox.connector.api;

import java.io.File;
import java.util.List;

public interface FileProvider
{
  List<FileEntry> getFiles();
  
  File resolveFile(String fileName);
}
