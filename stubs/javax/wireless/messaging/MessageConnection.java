/*
 * Stand-in for the Wireless Messaging API (JSR 120) of the phone, which no registry here serves:
 * only the members that SmsSender and the stand-in network in org.microemu.cldc.sms call.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
