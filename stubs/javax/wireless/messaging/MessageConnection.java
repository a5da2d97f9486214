/*
 * Stand-in for the JSR-120 (Wireless Messaging API) interface
 * javax.wireless.messaging.MessageConnection, which no served package provides. Only the members
 * GameScreen.sendSms calls. MicroEmulator registers no "sms" protocol, so Connector.open("sms://...")
 * fails there before any of these is reached, and no message is sent.
 */
package javax.wireless.messaging;

import java.io.IOException;
import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

	String TEXT_MESSAGE = "text";

	Message newMessage(String type);

	void send(Message msg) throws IOException;
}
