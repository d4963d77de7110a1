/*
 * Sends an update file as an octet stream. The requested file name is turned into a 0-based index
 * into the UpdateChecker's update list, and that entry is downloaded to a local file before
 * sending. fileNameFor and parseUpdateNumber convert between that index and the 1-based number in
 * the file name. After sending, the file and its directory are removed when the file is the
 * directory's only entry.
 */
package de.obnefen.combox.connector.configuration.handler;

import com.sun.net.httpserver.HttpExchange;

import de.obnefen.combox.support.Validate;
import de.obnefen.combox.support.TextUtils;
import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.ConnectorException;
import de.obnefen.combox.connector.service.UpdateChecker;
import de.obnefen.combox.connector.api.FileEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateDownloadHandler {

    private static final Logger logger = LoggerFactory.getLogger(UpdateDownloadHandler.class);

    private static final String updateFilePrefix = "COMbox-Update-";
    private static final String updateFileSuffix = ".exe";

    private ConnectorContext container;

    UpdateDownloadHandler(ConnectorContext container) {
        Validate.requireNotNull(container, "ContainerApi");
        this.container = container;
    }

    @SneakyThrows
    public void serveUpdate(HttpExchange httpExchange) {
        // no caching!
        httpExchange.getResponseHeaders().add("Cache-Control", "no-cache");
        httpExchange.getResponseHeaders().add("Cache-Control", "no-store");

        // Without a registered UpdateChecker service, the request gets a 503 response.
        UpdateChecker updateChecker = container.getService(UpdateChecker.class);
        if (updateChecker == null) {
            String message = "Download service is not available.";
            logger.warn(message);
            ResponseWriter.sendServiceUnavailable(httpExchange, message, null);
            return;
        }

        String path = httpExchange.getRequestURI().getPath();
        Integer num = parseUpdateNumber(path);
        if (num == null) {
            ResponseWriter.sendNotFound(httpExchange, path);
            return;
        }

        List<FileEntry> infos = updateChecker.getUpdates();
        // A number outside the current list gets a 404; this includes -1, which comes from a name
        // numbered 0.
        if (num < 0 || num >= infos.size()) {
            ResponseWriter.sendNotFound(httpExchange, path);
            return;
        }

        FileEntry info = infos.get(num);

        File f;
        try {
            f = updateChecker.downloadUpdate(info.location);
        } catch (ConnectorException e) {
            logger.error("Downloading and decoding update file '{}' failed", info.relativePath, e);
            sendDownloadError(httpExchange, StringUtils.substringAfterLast(path, "/"));
            return;
        }

        httpExchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
        // The content length is the downloaded file's size, sent before the body is streamed in
        // 1024-byte chunks.
        httpExchange.sendResponseHeaders(200, f.length());

        InputStream in = null;
        OutputStream out = httpExchange.getResponseBody();
        try {
            in = new FileInputStream(f);
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();
        } finally {
            if (in != null) {
                in.close();
            }
            // Runs even when streaming failed; if anything else is stored in the directory, both
            // the file and the directory stay.
            File updateDir = f.getParentFile();
            if (updateDir.isDirectory() && updateDir.list() != null && updateDir.list().length == 1) {
                f.delete();
                updateDir.delete();
            }
        }
    }

    /**
     * Converts a 0-based index to the 1-based download name; index 2 gives the prefix, then 3,
     * then .exe.
     */
    public static String fileNameFor(int numInFile) {
        return updateFilePrefix + (numInFile + 1) + updateFileSuffix;
    }

    /**
     * Reads the number between the prefix and the next suffix and converts it to 0-based, so the
     * name from fileNameFor(2) yields 2. A missing prefix or suffix, or a null parse result, gives
     * null and thus a 404.
     */
    private Integer parseUpdateNumber(String path) {
        int begin = path.indexOf(updateFilePrefix);
        int end = path.indexOf(updateFileSuffix, begin);
        if (begin < 0 || end < 0) {
            return null;
        }
        String substring = path.substring(begin + updateFilePrefix.length(), end);
        Integer i = TextUtils.parseIntOrNull(substring);
        return i != null ? i - 1 : null;
    }

    /**
     * The parameter named container is the exchange; it gets a 500 status with a short UTF-8
     * plain-text body naming the file.
     */
    private void sendDownloadError(HttpExchange container, String fileName) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("Server Error 500\n");
        sb.append("File '").append(fileName);
        sb.append("' could not be downloaded.");

        container.getResponseHeaders().add("Content-Type", "text/plain");
        byte[] rawData = sb.toString().getBytes("UTF-8");
        container.sendResponseHeaders(500, rawData.length);
        OutputStream out = container.getResponseBody();
        try {
            out.write(rawData);
        } finally {
            out.flush();
        }
    }
}
