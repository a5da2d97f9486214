/*
 * Stand-in for the JSR-120 (Wireless Messaging API) interface javax.wireless.messaging.Message,
 * which no served package provides. Only what the game uses: the type itself.
 */
package javax.wireless.messaging;

public interface Message {
}
