package de.obnefen.combox.connector.update;

/**
 * JNI-Wrapper für die native Update-Bibliothek.
 */
public class SecureUpdateLibrary {
   /**
    * Liefert die Ticket-Informationen für die Abfrage der Updates.
    */
   protected synchronized native String getTicketInfo(String service, String vendor, String account, String user, String password, String schedule, String xmlTicketFrom, String xmlTicketTo);

   /**
    * Entschlüsselt die angegebene Datei.
    * 
    * @param tempDir
    * @param sourceFile
    * @param targetDir
    */
   protected synchronized native void decodeFile(String tempDir, String sourceFile, String targetDir);
}
