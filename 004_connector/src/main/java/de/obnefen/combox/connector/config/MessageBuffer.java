/*
 * Collects appended messages in order and returns them joined with no separator; drain also
 * empties the list, so each message comes back only once. For example, appending "a" then "b"
 * makes drain return "ab", and a second call returns "".
 */
package de.obnefen.combox.connector.config;

import de.obnefen.combox.connector.MessageSink;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MessageBuffer implements MessageSink {
    private List<String> messages = new ArrayList();

    MessageBuffer() {
    }

    @Override
    public void append(String message) {
        this.messages.add(message);
    }

    /**
     * Returns all collected messages concatenated and empties the buffer.
     */
    public String drain() {
        StringBuilder result = new StringBuilder();
        Iterator iterator = this.messages.iterator();

        while(iterator.hasNext()) {
            String message = (String)iterator.next();
            result.append(message);
        }

        this.messages.clear();
        return result.toString();
    }
}
