/*
 * Stand-in for the Wireless Messaging API (JSR 120) of the phone, which no registry here serves:
 * only the members that SmsSender and the stand-in network in org.microemu.cldc.sms call.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {

    void setPayloadText(String data);

    String getPayloadText();
}
