/*
 * Stand-in for the JSR-120 (Wireless Messaging API) interface javax.wireless.messaging.TextMessage,
 * which no served package provides. Only the members GameScreen.sendSms calls.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {

	void setAddress(String address);

	void setPayloadText(String text);
}
