// Stand-in for the Easemob chat SDK (no registry serves it): a chat message.
package com.easemob.chat;

import java.util.UUID;

/**
 * A message has a type, a sender, a receiver and a body. A message created for sending is from the
 * logged-in user; one created as received is to the logged-in user.
 */
public class EMMessage {
	public enum Type {
		TXT, IMAGE, VOICE, LOCATION, FILE
	}

	private final Type type;
	private final String msgId = UUID.randomUUID().toString();
	private final long msgTime = System.currentTimeMillis();
	private String from;
	private String to;
	private MessageBody body;
	boolean unread;

	private EMMessage(Type type) {
		this.type = type;
	}

	public static EMMessage createSendMessage(Type type) {
		EMMessage msg = new EMMessage(type);
		msg.from = EMChatManager.getInstance().getCurrentUser();
		return msg;
	}

	public static EMMessage createReceiveMessage(Type type) {
		EMMessage msg = new EMMessage(type);
		msg.to = EMChatManager.getInstance().getCurrentUser();
		return msg;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	/** Sets the receiver. */
	public void setReceipt(String to) {
		this.to = to;
	}

	public String getTo() {
		return to;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getMsgId() {
		return msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public Type getType() {
		return type;
	}
}
