/*
 * A blank white canvas stands for the game screen. Any key press while purchaseFlags[1] is still
 * zero builds a registration form with phone and code fields and OK and Exit commands. It makes
 * iApp the listener for that form and shows it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

// 游戏画面：游戏本身的绘制不在此代码中，这里只是空白画面
public class GameCanvas extends Canvas {

	protected void paint(Graphics g) {
		g.setColor(0xFFFFFF);
		// Fills the full size stored on iApp, so the whole screen is cleared on every repaint.
		g.fillRect(0, 0, iApp.canvasWidth, iApp.canvasHeight);
	}

	// 未完成购买时，按键打开注册界面
	protected void keyPressed(int keyCode) {
		iApp app = iApp.app;
		// Once flag 1 is non-zero, keys are ignored; the tests set it by sending the SMS.
		if (app.purchaseFlags[1] != 0)
			return;
		// Each press creates a new form, new fields and new commands and stores them on iApp,
		// replacing the earlier ones, so commandAction always reads the newest.
		app.registerForm = new Form("注册");
		// 模拟器里 PHONENUMBER 字段按键输入不了，手机号也用 ANY
		app.phoneField = new TextField("手机号", "", 11, TextField.ANY);
		app.keyField = new TextField("注册码", "", 6, TextField.ANY);
		app.registerForm.append(app.phoneField);
		app.registerForm.append(app.keyField);
		app.sendCommand = new Command("确定", Command.OK, 1);
		app.exitCommand = new Command("退出", Command.EXIT, 1);
		app.registerForm.addCommand(app.sendCommand);
		app.registerForm.addCommand(app.exitCommand);
		app.registerForm.setCommandListener(app);
		iApp.display.setCurrent(app.registerForm);
	}

	// 释放资源
	public void releaseResources() {
	}
}
