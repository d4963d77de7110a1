package de.obnefen.combox.support;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;

/**
 * Builds a validation schema from a JAXB context entirely in memory, without writing schema files
 * to disk.
 */
public final class SchemaBuilder {

    /**
     * Generates and returns an XML schema that corresponds to the given JAXB
     * context.
     * 
     * @param jaxbContext a JAXB context
     * @return an XML schema built from the JAXB context
     * @throws IOException an exception occurred during generating the source
     *         schema
     * @throws SAXException an exception occurred during parsing of the schema
     *         source
     */
    public static Schema createSchema(JAXBContext jaxbContext) throws IOException, SAXException {
        // This resolver keeps only the document from its latest createOutput call, so exactly one
        // generated schema is read back here.
        ByteArraySchemaOutputResolver schemaOutputResolver = new ByteArraySchemaOutputResolver();
        jaxbContext.generateSchema(schemaOutputResolver);
        ByteArrayInputStream schemaSource = new ByteArrayInputStream(schemaOutputResolver.getBytes());

        // A new factory is created on every call, so no factory instance is shared between
        // threads.
        SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
        Schema schema = schemaFactory.newSchema(new StreamSource(schemaSource));
        return schema;
    }
}
