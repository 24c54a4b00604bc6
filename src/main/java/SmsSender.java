/*
 * Sends the stored text to the stored address over an SMS connection and records the outcome in
 * static flags. A caller sets the message with setMessage, clears old results with reset, runs the
 * instance from getInstance on a thread, then polls sending, isSent and isFailed.
 */
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends one text message on a thread of its own and reports whether it was sent or failed.
 */
public final class SmsSender implements Runnable {

    private static SmsSender instance;

    /** True while run is at work. */
    public static boolean sending;

    /**
     * These outcome flags are static and are only cleared by reset, so a later run reports stale
     * results unless reset is called first.
     */
    private static boolean sent;

    private static boolean failed;

    private String address;

    private String text;

    public static SmsSender getInstance() {
        if (instance == null) {
            instance = new SmsSender();
        }
        return instance;
    }

    public static boolean isSent() {
        return sent;
    }

    public static boolean isFailed() {
        return failed;
    }

    public final void reset() {
        sent = false;
        failed = false;
    }

    public final void setMessage(String address, String text) {
        this.address = address;
        this.text = text;
    }

    public final void run() {
        sending = true;
        try {
            MessageConnection connection = (MessageConnection) Connector.open("sms://" + address);
            try {
                TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
                message.setPayloadText(text);
                connection.send(message);
            } finally {
                // Closing in finally releases the connection even when send throws, before sent is
                // set.
                connection.close();
            }
            sent = true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, whether opening, casting or sending, lands here, leaving sent false.
            failed = true;
        }
        sending = false;
    }
}
