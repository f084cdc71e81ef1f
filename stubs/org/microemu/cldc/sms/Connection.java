/**
 * Stand-in for the phone's SMS service, found by MicroEmulator's Connector for "sms://...". It
 * sends nothing out: send() prints "SMS to <number>: <text>" on standard output, and nothing
 * ever answers.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {
	private String address;

	public javax.microedition.io.Connection open(String name) throws IOException {
		Connection connection = new Connection();
		connection.address = name;
		return connection;
	}

	public Message newMessage(String type) {
		return newMessage(type, address);
	}

	public Message newMessage(String type, String address) {
		SmsText message = new SmsText();
		message.setAddress(address);
		return message;
	}

	public int numberOfSegments(Message message) {
		// Always 1 in this stub; WMA gives the number of segments the message needs.
		return 1;
	}

	public Message receive() throws IOException, InterruptedIOException {
		throw new InterruptedIOException("no message comes in");
	}

	public void send(Message message) throws IOException, InterruptedIOException {
		String number = message.getAddress();
		if (number.startsWith("sms://")) {
			number = number.substring(6);
		}
		System.out.println("SMS to " + number + ": " + ((TextMessage) message).getPayloadText());
	}

	public void setMessageListener(MessageListener listener) throws IOException {
	}

	public void close() throws IOException {
	}

	private static class SmsText implements TextMessage {
		private String address;
		private String text;

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public Date getTimestamp() {
			// a message that the phone did not receive has no time stamp
			return null;
		}

		public String getPayloadText() {
			return text;
		}

		public void setPayloadText(String text) {
			this.text = text;
		}
	}
}
