package com.MeldeRix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.MeldeRix.utils.CommonData;
import com.Player.Core.PlayerClient;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TLoginParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The app's start: the launcher of the manifest, its 2 s splash, and the screen it reaches.
 * The README's start command runs {@link #launcherReachesLogin()}, which prints that screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		// The platform is reset before each test, so accounts or devices one test registers do not
		// decide which screen the other test reaches.
		PlayerClient.resetPlatform();
	}

	/** Starts the launcher activity and returns the intent of the screen it moves on to. */
	static Intent launch() throws Exception {
		AppMain app = TestSupport.app();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher is read from the manifest's launch intent rather than named here, so this
		// follows whatever activity the manifest declares.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Robolectric.buildActivity(launcher, launch).setup();
		// the splash posts its 2 s delay from a worker thread
		Thread.sleep(100);
		// The sleep gives the worker thread time to post its delayed message; idleFor then moves
		// the looper clock 2 s past it. Without the sleep, the clock could move before the post
		// arrives.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return TestSupport.waitForStarted();
	}

	@Test
	public void launcherReachesLogin() throws Exception {
		Intent next = launch();
		// With no logged-in client, the start ends on the login screen.
		assertEquals(AcLogin.class.getName(), next.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(AcLogin.class, next).setup().get();
		System.out.println("Screen: " + screen.getClass().getName());
		System.out.println("Texts: " + TestSupport.visibleTexts(screen));
	}

	@Test
	public void loggedInClientWithDevicesReachesMain() throws Exception {
		PlayerClient pc = new PlayerClient();
		pc.InitParam("server.example", 8300, "bob", "secret1", "phone", new TLoginParam());
		pc.RegisterAccountByNoActive("phone", 3, "bob", "secret1", "bob@example.org", "", "");
		pc.LoginEx();
		TDevNodeInfor cam = new TDevNodeInfor();
		cam.sNodeName = "Door";
		cam.pDevId = "P2P0001";
		cam.iConnMode = PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD;
		cam.iChNo = 1;
		// The device and the refresh give AppMain a non-empty node list, which together with the
		// logged-in client leads the start to AcMain.
		CommonData.AddDevice(pc, null, cam);
		CommonData.GetDataFromServer(pc, TestSupport.app());
		TestSupport.app().setPlayerclient(pc);

		assertEquals(AcMain.class.getName(), launch().getComponent().getClassName());
	}
}
