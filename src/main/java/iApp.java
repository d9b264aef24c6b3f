/*
 * Runs a game MIDlet that shows a canvas and gates it behind a registration flow. The user enters
 * a phone number and a six-character code; the code is checked against selected characters of a
 * code generated from that number, and on a match a second form sends an SMS carrying the number
 * plus a suffix. Two purchase flags record each completed step and are saved as a single record in
 * a record store. They are restored on every start, and the static fields give other code access
 * to the single instance, its display and its canvas.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class iApp extends MIDlet implements CommandListener {

	/**
	 * Shared canvas; it is created in the constructor and re-created in startApp or after a sent
	 * SMS if it has become null.
	 */
	public static GameCanvas mainScreen;

	public static Display display;

	public static iApp app;

	public static int canvasWidth;
	public static int canvasHeight;
	public static int backupWidth;
	public static int backupHeight;
	public Form registerForm;
	public Form sendCodeForm;
	public TextField keyField,phoneField;
	public Command sendCommand,exitCommand;
	private boolean registered = false;
	private int counter;
	private String receiver;
	private String enteredCode;
	private String smsSuffix = "212";
	private String phoneNumber,generatedCode;
	private Alert errorAlert;
	private String storeName = "DUSH";

	/**
	 * Index 0 is set once the code check passes, index 1 once the SMS is sent; both start at 0.
	 */
	byte[] purchaseFlags = new byte[2];

	/**
	 * The static app reference is set first so that getProperty and quit can reach this instance;
	 * the screen size is fixed at 208x320 and copied into the backup fields.
	 */
	public iApp() {
		app = this;
		mainScreen = new GameCanvas();
		canvasWidth = 208;
		backupWidth = 208;
		canvasHeight = 320;
		backupHeight = 320;
		display = Display.getDisplay(this);
	}

	public void startApp() throws MIDletStateChangeException {

		if (mainScreen == null)
			mainScreen = new GameCanvas();

		display.setCurrent(mainScreen);
		// Runs on every start, replacing the flags with the stored record or with zeros if none
		// exists.
		loadRecord();

	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		mainScreen.releaseResources();
	}

	// 取应用属性
	public static String getProperty(String key) {
		return app.getAppProperty(key);
	}

	public static void showAlert(String title, String msg, Image image,
			AlertType type) {
		display.setCurrent(new Alert(title, msg, image, type));
	}

	public static void quit() {
		app.destroyApp(true);
		app.notifyDestroyed();
		app = null;
	}

	/**
	 * Handles both forms; the send-form branch below runs whether or not the register branch did.
	 */
	public void commandAction(Command c, Displayable d) {
		if (d == registerForm) {
			try {
				if (c == sendCommand) {// 检查注册码是否正确
					enteredCode = keyField.getString();
					phoneNumber = phoneField.getString();	
					generatedCode = new RegisterCodeGenerator()
							.generateCode(phoneNumber);
					System.out.println(generatedCode);
					// Each entered character is compared with one generated character, at indexes
					// 4, 10, 14, 18, 22 and 26. For example, "ABCDEF" passes only if index 4 is
					// 'A' and index 10 is 'B', and so on. Shorter strings throw, and the exception
					// is printed by the catch below.
					if (generatedCode.substring(4, 5).equals(enteredCode.substring(0, 1))
							&& generatedCode.substring(10, 11).equals(
									enteredCode.substring(1, 2))
							&& generatedCode.substring(14, 15).equals(
									enteredCode.substring(2, 3))
							&& generatedCode.substring(18, 19).equals(
									enteredCode.substring(3, 4))
							&& generatedCode.substring(22, 23).equals(
									enteredCode.substring(4, 5))
							&& generatedCode.substring(26, 27).equals(
									enteredCode.substring(5, 6))) {
						System.out.println(("start----------okcmd====" + enteredCode));
						sendCodeForm = new Form("发送注册码");
						sendCodeForm.append("发送验证码不另收费");
						// Reassigning sendCommand means the check at the bottom of this method
						// matches the send form's command.
						sendCommand = new Command("发送", Command.OK, 1);
						sendCodeForm.addCommand(sendCommand);
						sendCodeForm.setCommandListener(this);
						purchaseFlags[0] = 1;
						saveRecord();
						Display.getDisplay(this).setCurrent(sendCodeForm);
					} else {
						// Both fields are cleared so the user retypes the number and the code.
						keyField.delete(0, keyField.getString().length());
						phoneField.delete(0, phoneField.getString().length());
						errorAlert = new Alert("密码错误", "注册码错误",
								null, AlertType.CONFIRMATION);
						Display.getDisplay(this).setCurrent(errorAlert);
						System.out.println("密码错误");
					}
				}
				if (c == exitCommand) {
					this.destroyApp(true);
					this.notifyDestroyed();
				}

			} catch (Exception caught) {
				System.out.println(caught + " caught.");
			}

		}
		if(d==sendCodeForm&&c==sendCommand){
			// 发送注册短信，成功后进入游戏
			if(sendSms("12345678", phoneNumber+smsSuffix)){
				purchaseFlags[1] = 1;
				saveRecord();
				if (mainScreen == null)
					mainScreen = new GameCanvas();				
				display.setCurrent(mainScreen);
			}
				
		}
	}

	// 以下是共用的函数
	// 发送短信
	public boolean sendSms(String recv, String msg) {
		MessageConnection msgConn = null;
		boolean smsOK = false;
		try {
			TextMessage smsMsg;
			String addr = "sms://" + recv;
			msgConn = (MessageConnection) Connector.open(addr);
			if (msgConn.newMessage(MessageConnection.TEXT_MESSAGE) == null) {
				return sendSms(recv, msg);
			}
			smsMsg = (TextMessage) msgConn
					.newMessage(MessageConnection.TEXT_MESSAGE);
			smsMsg.setAddress(addr);
			smsMsg.setPayloadText(msg);
			msgConn.send(smsMsg);
			smsOK = true;
		} catch (IOException e) {
			return sendSms(recv, msg);
		} catch (Throwable t) {
			smsOK = false;
		}
		// A result is returned only after closing the connection; a failed close gives false even
		// if the send succeeded.
		if (msgConn != null) {
			try {
				msgConn.close();
				return smsOK;
			} catch (Exception e) {
				return false;
			}
		}
		// Reached when the connection never opened.
		return false;
	}

	// 存储记录
	private boolean saveRecord() {
		RecordStore rs = null;
		byte b[] = new byte[2];
		try {
			System.out.println(" smsbuy[0] " + purchaseFlags[0]);
			System.out.println(" smsbuy[1] " + purchaseFlags[1]);
			rs = RecordStore.openRecordStore(storeName, true);
			// b becomes the same array as purchaseFlags, so the current flags are what gets
			// written.
			b = purchaseFlags;

			// Only record 1 is used: the first save adds it, and later saves overwrite it.
			if (rs.getNumRecords() == 1)
				rs.setRecord(1, b, 0, b.length);
			else
				rs.addRecord(b, 0, b.length);
			rs.closeRecordStore();
		} catch (Exception e) {
			System.err.println("Exception caught while saving record");
			e.printStackTrace();
		}
		System.gc();
		return true;
	}

	// 读取记录
	private boolean loadRecord() { // load the record store
		RecordStore rs = null;
		boolean success = false;
		byte b[] = new byte[2];
		try {
			// Reset first so that a missing store, which makes the open below throw, leaves both
			// flags at zero and the method returns false.
			purchaseFlags = new byte[2];
			rs = RecordStore.openRecordStore(storeName, false);

			if (rs.getNumRecords() > 0) {
				// read from record store
				rs.getRecord(1, b, 0);
				// The buffer has two bytes, matching the two-byte record that saveRecord writes.
				purchaseFlags = b;
				System.out.println(" smsbuy[0] " + purchaseFlags[0]);
				System.out.println(" smsbuy[1] " + purchaseFlags[1]);
				success = true;
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			return false;
		}
		System.gc();
		return success;
	}

}
