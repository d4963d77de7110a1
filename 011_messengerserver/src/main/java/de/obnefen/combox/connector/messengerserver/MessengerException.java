package de.obnefen.combox.connector.messengerserver;

/**
 * This exception signals a failure in the communication with a client
 * MessengerServer.
 */
public class MessengerException extends Exception
{
    public MessengerException(String message)
    {
        super(message);
    }

    public MessengerException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
