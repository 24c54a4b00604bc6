/*
 * Stand-in for the phone network and the score server behind the SMS number. MicroEmulator's
 * Connector opens "sms://<address>" through this class. Each message sent is appended as one line,
 * "<address><TAB><text>" in UTF-8, to the outbox file that the system property sms.outbox names;
 * with no such property, or a file that can't be written, send throws IOException.
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {

    private String address;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
            throws IOException {
        Connection connection = new Connection();
        connection.address = name.substring(name.indexOf("://") + 3);
        return connection;
    }

    public Message newMessage(String type) {
        return new Text(address);
    }

    public void send(Message msg) throws IOException {
        String outbox = System.getProperty("sms.outbox");
        if (outbox == null) {
            throw new IOException("no outbox: set the system property sms.outbox");
        }
        String line = msg.getAddress() + "\t" + ((TextMessage) msg).getPayloadText() + "\n";
        OutputStream out = new FileOutputStream(outbox, true);
        try {
            out.write(line.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    public void close() {
    }

    private static class Text implements TextMessage {

        private final String address;

        private String text;

        Text(String address) {
            this.address = address;
        }

        public String getAddress() {
            return address;
        }

        public void setPayloadText(String data) {
            text = data;
        }

        public String getPayloadText() {
            return text;
        }
    }
}
