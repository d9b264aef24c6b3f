/*
 * Starts the iApp MIDlet headless in MicroEmulator once, then drives it as a user would, through
 * the static state it shares on iApp. Tests build on one another's effects: b opens the form c
 * fills, and e sets the purchase flag that f expects to read back. The last two end the MIDlet, so
 * the name order is required.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// 在 MicroEmulator 中启动 MIDlet，像用户一样操作；按名字顺序运行，退出放在最后
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class iAppTest {

	@BeforeClass
	public static void start() throws Exception {
		// The system class loader makes the MIDlet's iApp class the same one the tests read.
		Headless.main(new String[] { "--propertiesjad", "src/main/resources/iApp.jad", "--appclassloader", "system", "iApp" });
	}

	// 等模拟器处理完事件，返回当前画面
	static Displayable shown() throws Exception {
		// A fixed 300 ms pause; slower event handling would leave the read stale.
		Thread.sleep(300);
		return iApp.display.getCurrent();
	}

	// 回到游戏画面按一个键
	static Displayable press() throws Exception {
		// The canvas must be current so the key reaches GameCanvas.keyPressed.
		iApp.display.setCurrent(iApp.mainScreen);
		shown();
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(Canvas.KEY_NUM5);
		return shown();
	}

	// 在注册界面输入手机号和注册码，按确定
	static Displayable register(String phone, String code) throws Exception {
		iApp.app.phoneField.setString(phone);
		iApp.app.keyField.setString(code);
		// Calls commandAction directly with the form as source instead of pressing the soft key.
		iApp.app.commandAction(iApp.app.sendCommand, iApp.app.registerForm);
		return shown();
	}

	@Test
	public void a_startShowsGameScreenAndLoadsRecord() throws Exception {
		assertSame(iApp.mainScreen, shown());
		// Both purchase flags must be zero right after start.
		assertArrayEquals(new byte[2], iApp.app.purchaseFlags);
	}

	@Test
	public void b_keyOpensRegisterForm() throws Exception {
		Displayable current = press();
		Form form = iApp.app.registerForm;
		assertSame(form, current);
		assertSame(iApp.app.phoneField, form.get(0));
		assertSame(iApp.app.keyField, form.get(1));
	}

	@Test
	public void c_wrongOrEmptyCodeIsRefused() throws Exception {
		// A wrong code gives an alert and clears both fields; an empty code must neither set flag
		// 0 nor create the send form.
		Alert alert = (Alert) register("13800138000", "000000");
		assertEquals("注册码错误", alert.getString());
		assertEquals("", iApp.app.phoneField.getString());
		assertEquals("", iApp.app.keyField.getString());
		register("13800138000", "");
		assertEquals(0, iApp.app.purchaseFlags[0]);
		assertNull(iApp.app.sendCodeForm);
	}

	@Test
	public void e_sendSmsStoresFlagAndShowsGameScreen() throws Exception {
		press();
		register("13800138000", "000000");
		// Passing this form as the source selects the send path; stdout is captured because the
		// SMS stub prints there.
		iApp.app.sendCodeForm = new Form("发送注册码");
		PrintStream out = System.out;
		ByteArrayOutputStream sms = new ByteArrayOutputStream();
		System.setOut(new PrintStream(sms, true, "UTF-8"));
		try {
			iApp.app.commandAction(iApp.app.sendCommand, iApp.app.sendCodeForm);
		} finally {
			System.setOut(out);
		}
		// The stub prints the address, a space, then the text, so this checks both.
		assertTrue(sms.toString("UTF-8").contains("sms://12345678 13800138000212"));
		assertEquals(1, iApp.app.purchaseFlags[1]);
		assertSame(iApp.mainScreen, shown());
		// With flag 1 set, a key press no longer opens the form.
		assertSame(iApp.mainScreen, press());
	}

	@Test
	public void f_recordLastsToNextStart() throws Exception {
		iApp.app.purchaseFlags = new byte[2];
		// The array is cleared first, so only reading storage on restart can bring back flag 1.
		iApp.app.startApp();
		assertArrayEquals(new byte[] { 0, 1 }, iApp.app.purchaseFlags);
	}

	@Test
	public void g_getPropertyReadsJad() {
		assertEquals("iApp", iApp.getProperty("MIDlet-Name"));
	}

	@Test
	public void h_showAlert() throws Exception {
		iApp.showAlert("提示", "内容", null, AlertType.INFO);
		assertEquals("内容", ((Alert) shown()).getString());
	}

	@Test
	public void i_exitCommandEndsMidlet() throws Exception {
		iApp.app.commandAction(iApp.app.exitCommand, iApp.app.registerForm);
		assertNotSame(iApp.app, MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void j_quitEndsMidlet() {
		// quit sets iApp.app to null, which would break any test run after it.
		iApp.quit();
		assertNull(iApp.app);
	}
}
