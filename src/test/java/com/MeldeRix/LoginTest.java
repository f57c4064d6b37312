/*
 * Robolectric tests of the login screen. setUp resets the player platform, deletes the saved
 * config file, clears the static StreamData login fields and registers an account on the simulated
 * server, so every test starts with no remembered login. The helper types a user and password and
 * clicks a button. Tests then poll through TestSupport for a toast, for user info, or for the next
 * started intent, skipping service intents until the main screen appears. The tests cover server
 * and local login, a wrong password, an empty user name, an address with no port, and a remembered
 * password read back after a log out.
 */
package com.MeldeRix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.LorraFen.R;
import com.MeldeRix.utils.StreamData;
import com.Player.Core.PlayerClient;
import com.Player.Source.TLoginParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Tests look here for StreamData.ConfigXmlname_1 to tell whether a login wrote its config.
	 */
	private static final File APP_DIR = new File("/data/data/com.LorraFen");

	@Before
	public void setUp() {
		// The reset comes first so the account registered below starts from a fresh platform.
		PlayerClient.resetPlatform();
		// the folder a device gives the app; the login keeps its config file there
		APP_DIR.mkdirs();
		// With the file gone, no remembered login from an earlier test is read on start. The tests
		// that wait for the file to exist also rely on it being absent beforehand.
		new File(APP_DIR, StreamData.ConfigXmlname_1).delete();
		// StreamData fields are static and shared by every test in the process, so they are set
		// anew each time; the address carries port 8300.
		StreamData.UserName = "";
		StreamData.Password = "";
		StreamData.ServerAddress = "server.example:8300";
		PlayerClient pc = new PlayerClient();
		pc.InitParam("server.example", 8300, "alice", "secret1", "phone", new TLoginParam());
		// Registering the account lets a login with these credentials succeed.
		pc.RegisterAccountByNoActive("phone", 3, "alice", "secret1", "alice@example.org", "", "");
	}

	/**
	 * setup() takes the activity through create, start and resume before the fields are filled.
	 * The activity is returned so a test can check its finishing state or its toasts.
	 */
	private AcLogin typeAndLogin(String user, String password, int button) {
		AcLogin login = Robolectric.buildActivity(AcLogin.class).setup().get();
		((EditText) login.findViewById(R.id.et_user)).setText(user);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(button).performClick();
		return login;
	}

	@Test
	public void serverLoginReachesMainWithLiveView() throws Exception {
		typeAndLogin("alice", "secret1", R.id.btn_login);
		// The login answers asynchronously, so the test blocks until an activity or service is
		// started.
		Intent next = TestSupport.waitForStarted();
		// the push service starts first, then the main screen
		while (next.getComponent().getClassName().endsWith("Service"))
			next = TestSupport.waitForStarted();
		assertEquals(AcMain.class.getName(), next.getComponent().getClassName());
		assertEquals("alice", TestSupport.app().getUserInfo().getUserName());

		// The main screen is built from the intent the login started, so it receives the same
		// extras. Idling the main looper runs its posted work before the view is checked.
		AcMain main = Robolectric.buildActivity(AcMain.class, next).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNotNull(main.findViewById(R.id.play_layout));
	}

	@Test
	public void wrongPasswordShowsErrorAndStays() throws Exception {
		final AcLogin login = typeAndLogin("alice", "wrong", R.id.btn_login);
		final String expected = RuntimeEnvironment.getApplication().getString(R.string.login_password_error);
		// The toast text is polled because the password check finishes off the calling thread.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return expected.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(login.isFinishing());
		assertNull(TestSupport.app().getUserInfo());
	}

	@Test
	public void emptyUserNameIsRefused() {
		// An empty name is refused at once: the toast is already there, and no activity was
		// started.
		AcLogin login = typeAndLogin("", "secret1", R.id.btn_login);
		assertEquals(login.getString(R.string.enter_user_name), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void localLoginReachesMain() throws Exception {
		// Local login succeeds with both fields empty.
		typeAndLogin("", "", R.id.btn_local_login);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return TestSupport.app().getUserInfo() != null;
			}
		});
		Intent next = TestSupport.waitForStarted();
		while (next.getComponent().getClassName().endsWith("Service"))
			next = TestSupport.waitForStarted();
		assertEquals(AcMain.class.getName(), next.getComponent().getClassName());
		assertTrue(TestSupport.app().getUserInfo().isLocalMode());
	}

	@Test
	public void addressWithoutPortLogsInOnTheDefaultPortAndKeepsNoUnrememberedPassword() throws Exception {
		AcLogin login = Robolectric.buildActivity(AcLogin.class).setup().get();
		// The address is set after the screen is built but before the click, so the login reads it
		// at click time. The asserted port, 8300, is the one registered in setUp.
		StreamData.ServerAddress = "server.example";
		((EditText) login.findViewById(R.id.et_user)).setText("alice");
		((EditText) login.findViewById(R.id.et_password)).setText("secret1");
		login.findViewById(R.id.btn_login).performClick();
		final File config = new File(APP_DIR, StreamData.ConfigXmlname_1);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return config.exists();
			}
		});
		assertEquals(8300, TestSupport.app().getUserInfo().getPort());
		String saved = new String(java.nio.file.Files.readAllBytes(config.toPath()), "UTF-8");
		assertTrue(saved.contains("username=\"alice\""));
		// The remember box is left unticked, so the saved config keeps the user name but not the
		// password.
		assertFalse(saved.contains("secret1"));
	}

	@Test
	public void rememberedLoginIsReadBackOnNextStart() throws Exception {
		AcLogin login = Robolectric.buildActivity(AcLogin.class).setup().get();
		((EditText) login.findViewById(R.id.et_user)).setText("alice");
		((EditText) login.findViewById(R.id.et_password)).setText("s&c\"<1");
		((CheckBox) login.findViewById(R.id.ck_login_remenber)).setChecked(true);
		login.findViewById(R.id.btn_login).performClick();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return new File(APP_DIR, StreamData.ConfigXmlname_1).exists();
			}
		});
		// Clearing the static fields makes the next screen read the user and password from the
		// file, not from memory.
		StreamData.UserName = "";
		StreamData.Password = "";

		// after a log out, no automatic login: the saved choice brings the password back
		AcLogin next = Robolectric.buildActivity(AcLogin.class, new Intent().putExtra("isFromLogout", true)).setup().get();
		assertEquals("alice", ((EditText) next.findViewById(R.id.et_user)).getText().toString());
		assertTrue(((CheckBox) next.findViewById(R.id.ck_login_remenber)).isChecked());
		assertEquals("s&c\"<1", ((EditText) next.findViewById(R.id.et_password)).getText().toString());
	}
}
