/*
 * Drives the account screens through simulated key presses and typing. The tests check which
 * screen opens, the text of the dialog shown, and what is saved in record storage. Each test
 * reaches the login screen by running the aLOGIN action. Fields are filled top to bottom with DOWN
 * between them, and FIRE submits. The left soft key menu opens on its first entry, so entry n is
 * reached with n DOWN presses. Between them, the tests cover login, registration, password
 * recovery, password change, and the refusals for missing fields, a wrong password, a mismatched
 * confirmation and a name already taken.
 */
package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.RecordStorage;
import unnamed.Theme;

/** Log in, register, recover and change the password, typed on the keypad against the stand-in. */
public class AccountTest {
	/** The aLOGIN action, as the home grid's "Đăng nhập" runs it. */
	static LoginScreen loginScreen() throws Exception {
		// The action runs on the current screen with an empty parameter.
		Phone.start();
		new ActionLink("aLOGIN", "", Phone.screen()).execute();
		return Phone.waitFor(LoginScreen.class);
	}

	/** Types the fields top down, moving down between them, and fires. */
	static void submit(String... fields) throws Exception {
		for (int i = 0; i < fields.length; i++) {
			if (i > 0) {
				Phone.key(Phone.DOWN);
			}
			Phone.type(fields[i]);
		}
		Phone.key(Phone.FIRE);
	}

	/** Opens the n-th entry of the left soft key's menu. */
	static void menu(int n) throws Exception {
		Phone.key(Phone.SOFT_LEFT);
		for (int i = 0; i < n; i++) {
			Phone.key(Phone.DOWN);
		}
		Phone.key(Phone.FIRE);
	}

	static void logIn(String user, String password) throws Exception {
		loginScreen();
		submit(user, password);
		Phone.waitFor(GridScreen.class);
		// After login, the grid's title is the account name.
		assertEquals(user, Theme.currentTitle);
	}

	@Test
	public void logInOpensTheHomeGridWithTheAccount() throws Exception {
		logIn("demo", "123456");
		// The session id must not be the literal string "null".
		assertFalse("null".equals(AppConfig.sessionId));
		RecordStorage rms = RecordStorage.getInstance();
		// A successful login saves the user, the password and the auto-login flag.
		assertEquals("demo", rms.loadString("gim_usr"));
		assertEquals("123456", rms.loadString("gim_pwd"));
		assertEquals("true", rms.loadString("gim_autologin"));
		Phone.shot("target/account-home.png");
	}

	@Test
	public void registerThenLogIn() throws Exception {
		loginScreen();
		menu(1);
		Phone.waitFor(LoginMenu.class);
		// Registration takes the name, the password and its confirmation.
		submit("neo", "12", "12");
		Phone.waitFor(GridScreen.class);
		assertEquals("neo", Theme.currentTitle);
		// The new account must then log in like any other.
		logIn("neo", "12");
	}

	@Test
	public void forgotPasswordShowsTheReply() throws Exception {
		loginScreen();
		menu(2);
		Phone.waitFor(ForgotPasswordScreen.class);
		submit("test");
		assertEquals("Mật khẩu của tài khoản test đã được gửi tới bạn qua SMS", Phone.dialogText());
	}

	@Test
	public void changePassword() throws Exception {
		logIn("test", "abc123");
		new ActionLink("aCHPWD", "", Phone.screen()).execute();
		Phone.waitFor(PasswordChangeScreen.class);
		submit("abc123", "x1", "x2");
		assertEquals("Xác nhận mật khẩu sai!", Phone.dialogText());
		Phone.shot("target/account-change.png");
		// The right soft key closes the dialog and leaves the form open with its fields as typed.
		Phone.key(Phone.SOFT_RIGHT);
		assertTrue(Phone.screen() instanceof PasswordChangeScreen);
		// CLEAR removes the last character of the confirmation field, turning "x2" into "x";
		// typing "1" makes it "x1", which matches.
		Phone.key(Phone.CLEAR);
		Phone.type("1");
		Phone.key(Phone.FIRE);
		assertEquals("Đổi mật khẩu thành công", Phone.dialogText());
		// The old password no longer works.
		loginScreen();
		submit("test", "abc123");
		assertEquals("Mật khẩu không đúng, xin vui lòng thử lại", Phone.dialogText());
		logIn("test", "x1");
	}

	@Test
	public void refusals() throws Exception {
		String missing = "Bạn chưa nhập đầy đủ thông tin.";
		loginScreen();
		// A missing password gives the incomplete-input message.
		submit("demo");
		assertEquals(missing, Phone.dialogText());
		loginScreen();
		submit("demo", "1");
		assertEquals("Mật khẩu không đúng, xin vui lòng thử lại", Phone.dialogText());
		loginScreen();
		menu(1);
		Phone.waitFor(LoginMenu.class);
		submit("demo", "1", "2");
		assertEquals("Xác nhận mật khẩu sai!", Phone.dialogText());
		Phone.key(Phone.SOFT_RIGHT);
		Phone.key(Phone.CLEAR);
		Phone.type("1");
		Phone.key(Phone.FIRE);
		assertEquals("Tài khoản demo đã có người sử dụng", Phone.dialogText());
		loginScreen();
		menu(2);
		Phone.waitFor(ForgotPasswordScreen.class);
		// Submitting with the field empty gives the same message.
		Phone.key(Phone.FIRE);
		assertEquals(missing, Phone.dialogText());
	}
}
