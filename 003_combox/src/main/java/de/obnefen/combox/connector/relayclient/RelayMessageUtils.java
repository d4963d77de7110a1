/*
 * Static helpers that build relay messages and serialize them to UTF-8 XML. createMessage pairs an
 * action with a random request id and the current message version. The marshal methods return the
 * XML text with the content of the first user-password element replaced by asterisks.
 * enqueueShutdown puts a shutdown message with a null id on a queue, and dumpUnprocessedResponses
 * marshals leftover responses and then empties their queue.
 */
package de.obnefen.combox.connector.relayclient;

import de.obnefen.combox.connector.relayclient.message.AbstractAction;
import de.obnefen.combox.connector.relayclient.message.RelayMessage;
import de.obnefen.combox.connector.relayclient.message.ShutdownAction;
import de.obnefen.combox.support.Validate;

import java.io.StringWriter;
import java.security.SecureRandom;
import java.util.concurrent.LinkedBlockingQueue;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class RelayMessageUtils {

	private static final Logger logger = LoggerFactory.getLogger(RelayMessageUtils.class);

	private static final String ENCODING = "UTF-8";

	private static final String PASSWORD_START = "<user-password>";

	private static final String PASSWORD_END = "</user-password>";

	private static final SecureRandom random = new SecureRandom();

	public static void requireNonNull(Object object, String name) {
		Validate.requireNotNull(object, name);
	}

	/*
	 * Returns the next PseudoRandom RequestId. This id is an Integer type converted to String
	 * 
	 */
	public static String nextRequestId() {
		// Any int may come out, including negatives such as "-12345"; ids are random, not
		// guaranteed unique.
		return new Integer(random.nextInt()).toString();
	}

	public static RelayMessage createMessage(AbstractAction action) {
		return createMessageWithId(nextRequestId(), action);
	}

	public static RelayMessage createMessageWithId(String requestId, AbstractAction action) {
		requireNonNull(action, "action");

		RelayMessage msg = new RelayMessage();
		msg.version = RelayMessage.getVersion();
		msg.requestId = requestId;
		msg.action = action;
		return msg;
	}

	/**
	 * A null message yields an empty string; a JAXB failure is logged with the request id and also
	 * yields an empty string, so callers cannot tell the two apart.
	 */
	public static String marshalMessage(RelayMessage message, JAXBContext jaxbContext) {
		if (message == null) {
			return "";
		}

		requireNonNull(jaxbContext, "jaxbContext");

		try {
			Marshaller marshaller = jaxbContext.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_ENCODING, ENCODING);
			return marshalMessageWith(message, marshaller);

		} catch (JAXBException e) {
			logger.error("Problem during marshalling relay message. RequestId: {}.", message.requestId);
			return "";
		}
	}

	/**
	 * Unlike marshalMessage, this propagates JAXBException and lets the caller reuse one
	 * marshaller for many messages.
	 */
	public static String marshalMessageWith(RelayMessage message, Marshaller marshaller) throws JAXBException {
		if (message == null) {
			return "";
		}
		requireNonNull(marshaller, "marshaller");
		StringWriter strWriter = new StringWriter();
		marshaller.marshal(message, strWriter);
		return maskPassword(strWriter.toString());
	}

	public static final Marshaller createMarshaller(JAXBContext jaxbContext) throws JAXBException {
		Marshaller marshaller = jaxbContext.createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_ENCODING, ENCODING);
		return marshaller;
	}

	public static void enqueueShutdown(LinkedBlockingQueue<RelayMessage> messageQueue) throws InterruptedException {
		messageQueue.put(createMessageWithId(null, new ShutdownAction()));
	}

	public static final StringBuilder dumpUnprocessedResponses(JAXBContext jaxbContext, LinkedBlockingQueue<RelayMessage> taskResponseQueue) throws JAXBException {
		StringBuilder strBuilder = new StringBuilder();
		// An empty queue returns an empty builder with no header line.
		if (!taskResponseQueue.isEmpty()) {
			// from here we'll get a marshaller in UTF-8
			try {
				final Marshaller marshaller = createMarshaller(jaxbContext);

				strBuilder.append("Not processed task responses:");
				for (RelayMessage relayMessage : taskResponseQueue) {
					strBuilder.append("\n");
					strBuilder.append(marshalMessageWith(relayMessage, marshaller));
				}
			} catch (JAXBException e) {
				throw e;
			} finally {
				// Clears the queue even when marshalling throws, so the remaining responses are
				// dropped and not retried.
				taskResponseQueue.clear();
			}
		}
		return strBuilder;
	}

	private static String maskPassword(String payload) {
		// A payload shorter than both tags together cannot contain the element.
		if (payload.length() < PASSWORD_START.length() + PASSWORD_END.length()) {
			return payload;
		}
		int index1 = StringUtils.indexOf(payload, PASSWORD_START);
		if (index1 < 0) {
			return payload;
		}
		// If the end tag is missing, masking runs to the end of the payload. Example:
		// "<a><user-password>x</user-password></a>" becomes
		// "<a><user-password>*******</user-password></a>".
		int index2 = StringUtils.indexOf(payload, PASSWORD_END);
		if (index2 < 0) {
			index2 = payload.length();
		}
		String publicPart1 = StringUtils.substring(payload, 0, index1 + PASSWORD_START.length());
		String publicPart2 = StringUtils.substring(payload, index2);
		return publicPart1 + "*******" + publicPart2;
	}

}
