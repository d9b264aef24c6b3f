// 代替手机的短信服务：MicroEmulator 的 Connector 以它打开 sms://，
// 发送的短信（地址与内容）作为一行写到标准输出
package org.microemu.cldc.sms;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

	public javax.microedition.io.Connection open(String name) {
		return this;
	}

	/**
	 * Always returns a text message and ignores type; WMA returns BinaryMessage for the binary
	 * type.
	 */
	public Message newMessage(String type) {
		return new Text();
	}

	public void send(Message msg) {
		Text sms = (Text) msg;
		System.out.println(sms.address + " " + sms.text);
	}

	public void close() {
	}

	static class Text implements TextMessage {

		String address, text;

		public void setAddress(String addr) {
			address = addr;
		}

		public void setPayloadText(String data) {
			text = data;
		}
	}
}
