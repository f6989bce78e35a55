/*
 * With no user registered, follows the login alert to the register form and switches to its
 * register page with 没注册. Then checks that 返回 there quits the MIDlet, which shows as
 * MJ13MIDlet.instance becoming null.
 */
package mahjong;

import org.junit.Test;

import app.login.RegisterForm;

public class RegisterBackTest {

	@Test
	public void backOnTheRegisterFormQuitsAsOnTheLoginForm() throws Exception {
		Phone.start();
		RegisterTest.awaitAlert(RegisterTest.ASK_TO_REGISTER);
		Phone.await(() -> Phone.current() instanceof RegisterForm, 5);
		RegisterForm form = (RegisterForm) Phone.current();
		Phone.command("没注册");
		Phone.await(() -> Phone.current() == form.registerForm);
		Phone.command("返回");
		Phone.await(() -> MJ13MIDlet.instance == null);
	}
}
