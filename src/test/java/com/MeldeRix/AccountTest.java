package com.MeldeRix;

import static com.MeldeRix.TestSupport.app;
import static com.MeldeRix.TestSupport.waitFor;
import static com.MeldeRix.TestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.LorraFen.R;
import com.MeldeRix.entity.LoginStateCode;
import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.ui.wheelview.WheelView;
import com.MeldeRix.utils.SharedPrefsUtil;
import com.MeldeRix.utils.StreamData;
import com.MeldeRix.utils.UpdataNewVision;
import com.MeldeRix.utils.Utility;
import com.MeldeRix.utils.Utils;
import com.Player.Core.PlayerClient;
import com.Player.Source.TDemoDevInfo;
import com.Player.Source.TLoginParam;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

/** Account, local settings, themes, update check, the More page, demo devices and the Wi-Fi tool. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private PlayerClient pc;

	@Before
	public void setUp() {
		pc = TestSupport.loggedIn();
		TestSupport.addDevice(pc, null, "Door", "DOOR", 1);
		new File("/data/data/com.LorraFen").mkdirs();
		new File("/data/data/com.LorraFen/" + StreamData.ConfigXmlname_1).delete();
		StreamData.UserName = "tester";
		StreamData.Password = "secret1";
	}

	private static void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void waitToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static boolean logsIn(String user, String password) {
		PlayerClient client = new PlayerClient();
		client.InitParam("server.example", 8300, user, password, "phone", new TLoginParam());
		return client.LoginEx() > 0;
	}

	private static Intent nextScreen() throws Exception {
		Intent next = waitForStarted();
		while (next.getComponent() != null && next.getComponent().getClassName().endsWith("Service"))
			next = waitForStarted();
		return next;
	}

	@Test
	public void registerChecksTheFormAndReturnsTheNewName() throws Exception {
		AcLogin login = Robolectric.buildActivity(AcLogin.class).setup().get();
		login.findViewById(R.id.txt_register).performClick();
		Intent it = waitForStarted();
		AcRegister reg = Robolectric.buildActivity(AcRegister.class, it).setup().get();
		String[][] forms = { { "newbie", "abcdef", "abcdef", "" }, { "newbie", "abc", "abc", "n@x.org" },
				{ "newbie", "abcdef", "abcdeg", "n@x.org" }, { "newbie", "abcdef", "abcdef", "nx.org" } };
		int[] fields = { 0, R.id.et_pass, R.id.et_pass_confirm, R.id.et_email };
		for (int i = 0; i < forms.length; i++) {
			set(reg, R.id.et_user, forms[i][0]);
			set(reg, R.id.et_pass, forms[i][1]);
			set(reg, R.id.et_pass_confirm, forms[i][2]);
			set(reg, R.id.et_email, forms[i][3]);
			reg.findViewById(R.id.btn_register).performClick();
			if (fields[i] == 0)
				assertEquals(reg.getString(R.string.input_not_empty), ShadowToast.getTextOfLatestToast());
			else
				assertNotNull(((EditText) reg.findViewById(fields[i])).getError());
		}
		set(reg, R.id.et_user, "tester");
		set(reg, R.id.et_email, "t@x.org");
		reg.findViewById(R.id.btn_register).performClick();
		waitToast(reg.getString(R.string.user_name_already_exists));

		set(reg, R.id.et_user, "newbie");
		reg.findViewById(R.id.btn_register).performClick();
		waitToast(reg.getString(R.string.register_success));
		shadowOf(login).receiveResult(it, Activity.RESULT_OK, shadowOf(reg).getResultIntent());
		assertEquals("newbie", ((EditText) login.findViewById(R.id.et_user)).getText().toString());
		assertTrue(logsIn("newbie", "abcdef"));
	}

	@Test
	public void forgottenPasswordIsResetWhenNameAndMailMatch() throws Exception {
		AcForgetPassword f = Robolectric.buildActivity(AcForgetPassword.class,
				new Intent().putExtra("user", "tester")).setup().get();
		assertEquals("tester", ((EditText) f.findViewById(R.id.et_user)).getText().toString());
		set(f, R.id.et_email, "other@example.org");
		f.findViewById(R.id.btn_reset).performClick();
		final String before = ShadowToast.getTextOfLatestToast();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(before);
			}
		});
		assertEquals("secret1", PlayerClient.getAccountPassword("tester"));
		set(f, R.id.et_email, "tester@example.org");
		f.findViewById(R.id.btn_reset).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !"secret1".equals(PlayerClient.getAccountPassword("tester"));
			}
		});
		assertTrue(PlayerClient.sentMails.get("tester@example.org").contains(PlayerClient.getAccountPassword("tester")));
	}

	@Test
	public void autoLoginIsFollowedAndPasswordChangeLogsOut() throws Exception {
		AcAccountManage account = Robolectric.buildActivity(AcAccountManage.class).setup().get();
		((ToggleButton) account.findViewById(R.id.auto_login)).setChecked(true);
		Robolectric.buildActivity(AcLogin.class).setup();
		assertEquals(AcMain.class.getName(), nextScreen().getComponent().getClassName());

		TestSupport.app().setUserInfo(new com.MeldeRix.entity.UserInfo("server.example", "tester", "secret1", "phone", 8300, false));
		account.findViewById(R.id.rl_changepassword).performClick();
		AcChangPassword change = Robolectric.buildActivity(AcChangPassword.class, nextScreen()).setup().get();
		String[][] forms = { { "wrong", "new1", "new1" }, { "secret1", " ", " " }, { "secret1", "new1", "new2" } };
		int[] answers = { R.string.password_error, R.string.password_error, R.string.different_password };
		for (int i = 0; i < forms.length; i++) {
			set(change, R.id.old_password, forms[i][0]);
			set(change, R.id.new_password, forms[i][1]);
			set(change, R.id.again_password, forms[i][2]);
			change.findViewById(R.id.btnSave).performClick();
			assertEquals(change.getString(answers[i]), ShadowToast.getTextOfLatestToast());
		}
		set(change, R.id.again_password, "new1");
		change.findViewById(R.id.btnSave).performClick();
		Intent back = nextScreen();
		assertEquals(AcLogin.class.getName(), back.getComponent().getClassName());
		assertTrue(back.getBooleanExtra("isFromLogout", false));
		assertTrue(logsIn("tester", "new1"));
	}

	@Test
	public void localSettingsAreSavedAndReadBack() throws Exception {
		AcNativeSetting s = Robolectric.buildActivity(AcNativeSetting.class).setup().get();
		((ToggleButton) s.findViewById(R.id.cbwurao)).setChecked(true);
		((ToggleButton) s.findViewById(R.id.tg_scale_screen)).setChecked(true);
		s.findViewById(R.id.layout_ptz).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((WheelView) picker.findViewById(R.id.ptz)).setCurrentItem(8);
		picker.findViewById(R.id.btn_sure).performClick();
		assertEquals("9", ((TextView) s.findViewById(R.id.tv_ptz)).getText().toString());
		assertEquals(9, SharedPrefsUtil.getValue(s, "progresslength", 0));
		assertEquals(1, SharedPrefsUtil.getValue(s, AcNativeSetting.SCREEN_SCALE, 0));
		assertEquals(1, Utils.readAlertOption(AcNativeSetting.SETTING_PATH).ckwurao);

		AcNativeSetting again = Robolectric.buildActivity(AcNativeSetting.class).setup().get();
		assertTrue(((ToggleButton) again.findViewById(R.id.cbwurao)).isChecked());
		assertTrue(!((ToggleButton) again.findViewById(R.id.cbvoice)).isChecked());
		((ToggleButton) again.findViewById(R.id.cbwurao)).setChecked(false);
	}

	@Test
	public void themeChoiceOpensItsMainScreenOnTheNextStart() throws Exception {
		AcThemes themes = Robolectric.buildActivity(AcThemes.class).setup().get();
		themes.findViewById(R.id.rb_theme_tabs).performClick();
		assertEquals(1, SharedPrefsUtil.getValue(themes, "theme", 0));
		assertEquals(AcMainStyle.class.getName(), StartTest.launch().getComponent().getClassName());
		themes.findViewById(R.id.rb_theme_sliding).performClick();
		assertEquals(AcMain.class.getName(), StartTest.launch().getComponent().getClassName());
	}

	@Test
	public void updateCheckAnswersAndAboutShowsTheVersion() throws Exception {
		StreamData.Version = Utils.getVersionName(app());
		AcCheckUpdate check = Robolectric.buildActivity(AcCheckUpdate.class).setup().get();
		check.findViewById(R.id.check_version).performClick();
		waitToast(check.getString(R.string.no_need_update));
		AcHelpAbout about = Robolectric.buildActivity(AcHelpAbout.class).setup().get();
		assertEquals(about.getString(R.string.app_name), ((TextView) about.findViewById(R.id.tv_app_name)).getText().toString());
		assertTrue(((TextView) about.findViewById(R.id.tv_version)).getText().toString().contains("1.0.1"));

		// the main screen's own check, 4 s after the start, finds no newer version and says nothing
		Robolectric.buildActivity(AcMain.class).setup();
		String toast = ShadowToast.getTextOfLatestToast();
		Thread.sleep(4500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Starts a check that finds version 9.0 and taps the offer's update button. */
	private void tapUpdate(Activity screen) throws Exception {
		new UpdataNewVision(screen, "server.example", 8300, "1.0.1", pc, false).start();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void updateWithoutLinkStartsNoDownloadAndOneOfUnknownSizeOpensTheInstaller() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange x) throws IOException {
				x.sendResponseHeaders(200, 5000);
				x.getResponseBody().write(new byte[5000]);
				x.close();
			}
		});
		server.start();
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		PlayerClient.newestVersion = "9.0";
		tapUpdate(screen);
		assertEquals(screen.getString(R.string.update_fail), ShadowToast.getTextOfLatestToast());
		// no download's progress dialog (an earlier test's automatic check may still show an offer)
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d.isShowing() && d.findViewById(R.id.progressBar1) != null);

		// the version answer gives the file size as 0
		PlayerClient.newestVersionUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk";
		tapUpdate(screen);
		assertEquals("application/vnd.android.package-archive", waitForStarted().getType());
		server.stop(0);
	}

	@Test
	public void moreRowsOpenTheirScreensShareAndTheLogWriter() throws Exception {
		AcMain main = Robolectric.buildActivity(AcMain.class).setup().get();
		main.findViewById(R.id.menu_more).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		int[] rows = { R.id.rl_image, R.id.rl_test, R.id.rl_data_count, R.id.rl_settings, R.id.rl_account,
				R.id.rl_update, R.id.rl_wifi_settings, R.id.rl_help_about, R.id.rl_about, R.id.rl_themes };
		Class<?>[] screens = { AcImageList.class, AcTest.class, AcStatistics.class, AcNativeSetting.class,
				AcAccountManage.class, AcCheckUpdate.class, AcWifiTool.class, AcHelpAbout.class, AcHelp.class,
				AcThemes.class };
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), waitForStarted().getComponent().getClassName());
		}
		main.findViewById(R.id.rl_share).performClick();
		Intent send = (Intent) waitForStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(main.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_TEXT));

		final File logs = new File(app().getExternalFilesDir(null), "log");
		AcLogin login = Robolectric.buildActivity(AcLogin.class).setup().get();
		login.findViewById(R.id.log_btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				File[] files = logs.listFiles();
				return files != null && files.length > 0 && files[0].length() > 0;
			}
		});
	}

	@Test
	public void demoDevicePlaysAndWifiToolSendsToTheChosenDevice() throws Exception {
		TDemoDevInfo demo = new TDemoDevInfo();
		demo.sDevId = "DEMO1";
		demo.sDevName = "Harbour";
		demo.sShareName = "city";
		PlayerClient.demoDevices.add(demo);
		AcLogin login = Robolectric.buildActivity(AcLogin.class).setup().get();
		login.findViewById(R.id.login_demo).performClick();
		AcTest list = Robolectric.buildActivity(AcTest.class, waitForStarted()).setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.lv_demo);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() == 1;
			}
		});
		lv.performItemClick(null, 0, 0);
		Intent live = waitForStarted();
		assertEquals(AcLive.class.getName(), live.getComponent().getClassName());
		assertEquals("DEMO1", ((PlayNode) live.getSerializableExtra("node")).getDeviceId());

		AcWifiTool tool = Robolectric.buildActivity(AcWifiTool.class).setup().get();
		set(tool, R.id.et_ssid, "");
		tool.findViewById(R.id.btn_send).performClick();
		assertEquals(null, PlayerClient.getDeviceWifi("DOOR"));
		set(tool, R.id.et_ssid, "home");
		set(tool, R.id.et_wifi_password, "pw123456");
		tool.findViewById(R.id.btn_send).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return PlayerClient.getDeviceWifi("DOOR") != null;
			}
		});
		assertEquals("home", PlayerClient.getDeviceWifi("DOOR")[0]);
	}

	@Test
	public void loginCodesMapToTheirTexts() {
		assertEquals(app().getString(R.string.login_user_not_exist), LoginStateCode.GetDes(101, app()));
		assertEquals(app().getString(R.string.login_password_error), LoginStateCode.GetDes(102, app()));
		assertEquals(app().getString(R.string.login_not_login), LoginStateCode.GetDes(104, app()));
		assertEquals(app().getString(R.string.connect_fail) + " (105)", LoginStateCode.GetDes(105, app()));
	}

	@Test
	public void firstStartOfANewDayOrMonth() {
		android.content.SharedPreferences sp = app().getSharedPreferences(Utility.STATISTICS, 0);
		sp.edit().putString("month", "200001").putString("day", "20000101").putLong(Utility.DATA_COUNT, 99).commit();
		assertEquals(2, Utility.isDayOrMonthFirstStart(app()));
		assertEquals(0, app().getDataCount());
		assertEquals(0, Utility.isDayOrMonthFirstStart(app()));
		app().setDataCount(500);
		sp.edit().putString("day", sp.getString("month", "") + "00").commit();
		assertEquals(1, Utility.isDayOrMonthFirstStart(app()));
		assertEquals(500, app().getDataCount());
	}
}
