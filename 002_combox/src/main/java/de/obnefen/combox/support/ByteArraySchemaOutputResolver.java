package de.obnefen.combox.support;

import java.io.ByteArrayOutputStream;

import javax.xml.bind.SchemaOutputResolver;
import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

/**
 * SchemaOutputResolver that acts as an in-memory file as output.
 * 
 */
class ByteArraySchemaOutputResolver extends SchemaOutputResolver {
    private ByteArrayOutputStream buffer;

    /**
     * Each call replaces the buffer, so getBytes returns only the schema written after the most
     * recent call.
     */
    @Override
    public Result createOutput(String namespaceUri, String suggestedFileName) {
        buffer = new ByteArrayOutputStream(1024);
        StreamResult result = new StreamResult(buffer);
        // JAXB requires the returned Result to carry a system id, so an empty one is set.
        result.setSystemId("");
        return result;
    }

    /**
     * Get the generated schema.
     * 
     * @return the schema bytes
     */
    public byte[] getBytes() {
        return buffer.toByteArray();
    }

}
