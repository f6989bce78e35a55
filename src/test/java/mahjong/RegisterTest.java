package mahjong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

import app.login.RegisterForm;

public class RegisterTest {
	static final String ASK_TO_REGISTER = "您还没有登录星河游戏平台，请先注册或登录";

	static void awaitAlert(String text) throws Exception {
		Phone.await(() -> Phone.current() instanceof Alert && text.equals(((Alert) Phone.current()).getString()));
	}

	/**
	 * Shows the register form again, as the login alert does, and answers "registered" to it. A player
	 * cannot press before the form's worker waits; a test can, and its notify would be lost.
	 */
	static RegisterForm login() throws Exception {
		RegisterForm form = new RegisterForm(0);
		Phone.await(() -> ((Thread) Phone.field(form, "worker")).getState() == Thread.State.WAITING);
		MJ13MIDlet.display.setCurrent(form);
		Phone.await(() -> Phone.current() == form);
		Phone.command("注册过");
		Phone.await(() -> Phone.current() == form.loginForm);
		return form;
	}

	@Test
	public void theLoginMessageLeadsToRegisterThenLoginAndBackOnLoginQuits() throws Exception {
		Phone.start();
		awaitAlert(ASK_TO_REGISTER);
		Phone.await(() -> Phone.current() instanceof RegisterForm, 5);
		RegisterForm form = (RegisterForm) Phone.current();
		Phone.command("没注册");
		Phone.await(() -> Phone.current() == form.registerForm);
		Phone.command("注册");
		Thread.sleep(500);
		assertSame(form.registerForm, Phone.current());
		assertEquals(ASK_TO_REGISTER, Phone.ask("common/c_login.jsp"));

		form.userNameField.setString("tom");
		form.passwordField.setString("secret");
		Phone.command("注册");
		awaitAlert("注册成功");
		Phone.await(() -> Phone.current() == MJ13MIDlet.menu);
		assertEquals("1001", Phone.ask("common/c_login.jsp"));

		RegisterForm again = login();
		again.userNameField.setString("tom");
		again.passwordField.setString("guess");
		Phone.command("登陆");
		awaitAlert("网络故障");
		// dismissed, the alert leads back to the form, which tries again
		Phone.command("OK");
		Phone.await(() -> Phone.current() == again.loginForm && ((Thread) Phone.field(again, "worker")).getState() == Thread.State.WAITING);
		again.passwordField.setString("secret");
		Phone.command("登陆");
		awaitAlert("欢迎回来，我");
		Phone.await(() -> Phone.current() == MJ13MIDlet.menu);

		login();
		Phone.command("返回");
		Phone.await(() -> MJ13MIDlet.instance == null);
	}
}
