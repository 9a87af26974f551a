/*
 * Robolectric tests drive the app's screens against an AdService HTTP server that is started on
 * localhost before each test and stopped after it. Each test begins as a fresh launch: newProcess
 * uses reflection to clear the instance fields of the four singletons, so that lists, settings and
 * flags from earlier tests don't carry over. Files written during a test stay in place, which lets
 * the second-launch tests see what the first launch saved. Answers arrive while the test runs, so
 * the helpers poll with await, and the tests then check the logged requests, install counts,
 * broadcasts, toasts, dialogs and started activities.
 */
package com.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.frame.share.DescriptionData;
import com.frame.share.OtherData;
import com.game.store.DataStore;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import stubs.AdService;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {

	/**
	 * These are the values of ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE and
	 * SCREEN_ORIENTATION_PORTRAIT, compared with getRequestedOrientation.
	 */
	private static final int LANDSCAPE = 0, PORTRAIT = 1;

	private final Application app = RuntimeEnvironment.getApplication();

	private AdService service;

	@Before
	public void setUp() throws Exception {
		newProcess();
		// Passing true makes FindShowad answer open 1, so ads are on; the relative path needs the
		// project root as the working directory.
		service = new AdService(true, Path.of("stubs/adapps.json"));
	}

	@After
	public void tearDown() {
		// Frees port 8089 so that the next test's server can bind to it.
		service.stop();
	}

	// A new launch of the app's process: its singletons start empty.
	private static void newProcess() throws Exception {
		// Setting each static field to null makes the next getInstance build a new object, just as
		// a new process would.
		for (Class<?> c : new Class<?>[] {DataStore.class, CheckAppInstall.class, OtherData.class, DescriptionData.class}) {
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Up to 100 tries 50 ms apart, about 5 seconds in all, before the test fails; idling the
		// main looper runs work posted to the main thread between checks.
		for (int i = 0; i < 100; i++) {
			if (condition.getAsBoolean())
				return;
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		fail("timed out");
	}

	private CoverActivity launch() throws Exception {
		CoverActivity cover = Robolectric.setupActivity(CoverActivity.class);
		// Ready once the install report has reached the server and DataStore holds the list,
		// whether fetched or read back from its file.
		await(() -> service.requests.contains("/adConfAjax!SaveAppInstallNum.do") && DataStore.getInstance().getAdAppList() != null);
		return cover;
	}

	// Presses the enter button; the name of the screen it opens.
	private static String enter(CoverActivity cover) throws Exception {
		cover.findViewById(R.id.enterGameBtn).performClick();
		Intent[] next = new Intent[1];
		// Set inside the lambda through a one-element array, because a lambda can capture only
		// effectively final locals.
		await(() -> (next[0] = shadowOf(cover).getNextStartedActivity()) != null);
		return next[0].getComponent().getShortClassName();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs the work the click posts, such as dismissing the dialog, before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		// Registers the package with Robolectric's PackageManager so that getPackageInfo finds it,
		// which is how CheckAppInstall.checkInstall tests for an app.
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	private GameActivity game() {
		// newProcess left OtherData empty, so the asset is read before GameActivity takes its
		// settings.
		OtherData.getInstance().read(app.getAssets());
		return Robolectric.setupActivity(GameActivity.class);
	}

	@Test
	public void startShowsCoverInOtherDataColours() throws Exception {
		CoverActivity cover = launch();
		TextView title = cover.findViewById(R.id.title), enter = cover.findViewById(R.id.enterGameBtn);
		assertEquals(app.getString(R.string.app_name), title.getText().toString());
		// The expected colours and label come from other.properties in the assets.
		assertEquals(Color.parseColor("#FFC107"), title.getCurrentTextColor());
		assertEquals("开始游戏", enter.getText().toString());
		assertEquals(Color.WHITE, enter.getCurrentTextColor());
	}

	@Test
	public void adAppListIsFetchedOnceThenReadFromItsFile() throws Exception {
		launch();
		// Waits for the list file before relaunching, so the second launch can get the list only
		// from that file.
		await(new File(DataStore.getInstance().getAdAppListFilename())::exists);
		newProcess();
		service.requests.clear();
		Robolectric.setupActivity(CoverActivity.class);
		// A fixed wait, because success here means that nothing arrives: no list fetch and no
		// install report, since .isFirstRun is already written.
		Thread.sleep(500);
		assertEquals(0, service.requests.size());
		// Index 2 is the third entry of adapps.json, so the list came back from the file in order.
		assertEquals("com.example.blocks", DataStore.getInstance().getAdAppList().get(2).getPackageName());
	}

	@Test
	public void installIsCountedOnTheFirstRunOnly() throws Exception {
		launch();
		newProcess();
		Robolectric.setupActivity(CoverActivity.class);
		Thread.sleep(500);
		// Both launches share the .isFirstRun file, so only the first launch reports an install
		// for the appId set in other.properties.
		assertEquals(Integer.valueOf(1), service.installs.get("1"));
	}

	@Test
	public void firstLaunchAddsTheDesktopShortcutOnce() throws Exception {
		launch();
		Robolectric.setupActivity(CoverActivity.class);
		// The second launch in the same test must not broadcast again, so the single intent covers
		// both launches.
		assertEquals(1, shadowOf(app).getBroadcastIntents().size());
		Intent shortcut = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals(app.getString(R.string.app_name), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals(app.getResources().getResourceName(com.game1.R.drawable.logout_btn_define), icon.resourceName);
		Intent open = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(CoverActivity.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void launchClearsDownloadedAdApps() throws Exception {
		File adapp = new File(Environment.getExternalStorageDirectory(), "appdiy-game/adapp");
		// mkdirs and createNewFile both return true only when they create something new, so the
		// folder is known to start out present and non-empty.
		assertTrue(adapp.mkdirs() && new File(adapp, "ad.apk").createNewFile());
		launch();
		await(() -> !adapp.exists());
	}

	@Test
	public void enterWithAdsOpenAndNoAdAppInstalledShowsAdScreen() throws Exception {
		// Ads are open and Robolectric installs none of the listed packages by default.
		assertEquals("com.game.AdActivity", enter(launch()));
	}

	@Test
	public void enterGoesToGameWhenAnAdAppIsInstalledOrAdsAreOff() throws Exception {
		CoverActivity cover = launch();
		// The package is installed after launch, so this shows the installed check takes effect
		// when the button is pressed.
		install("com.example.matchgame");
		assertEquals("com.game.GameActivity", enter(cover));

		// The replacement server reuses the port and answers open 0; newProcess makes the next
		// cover start from empty singletons.
		service.stop();
		service = new AdService(false, Path.of("stubs/adapps.json"));
		newProcess();
		assertEquals("com.game.GameActivity", enter(Robolectric.setupActivity(CoverActivity.class)));
	}

	@Test
	public void enterWithTheServiceDownShowsNoNetworkToast() throws Exception {
		CoverActivity cover = launch();
		// Stopped after launch, so the list is already held but the click's own request gets no
		// answer.
		service.stop();
		cover.findViewById(R.id.enterGameBtn).performClick();
		await(() -> "网络无连接，请连接网络！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void adScreenShowsDescriptionAndOpensTheChosenAppsDownload() throws Exception {
		enter(launch());
		// Set up directly, since Robolectric only records the intent that enter returned and
		// doesn't start that activity.
		AdActivity ad = Robolectric.setupActivity(AdActivity.class);
		String description = ((TextView) ad.findViewById(R.id.description)).getText().toString();
		assertTrue(description.startsWith("这款游戏免费提供"));
		ListView list = ad.findViewById(R.id.adAppList);
		assertEquals(3, list.getAdapter().getCount());
		// Row 1 is the second app in adapps.json, whose downloadUrl is checked below.
		shadowOf(list).performItemClick(1);
		Intent view = shadowOf(ad).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.com/apk/matchgame.apk", view.getDataString());
	}

	@Test
	public void gameScreenLoadsTheSwfOnItsBackground() {
		GameActivity game = game();
		assertEquals(Color.parseColor("#1E3A5F"), ((ColorDrawable) game.findViewById(R.id.container).getBackground()).getColor());
		assertEquals(LANDSCAPE, game.getRequestedOrientation());
		WebView web = game.findViewById(R.id.wvb1);
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertEquals("file:///android_asset/game.swf", shadowOf(web).getLastLoadedUrl());
		assertEquals("点击菜单键切换横屏、竖屏", ShadowToast.getTextOfLatestToast());
		// Finishing the game screen through exit shows that GameActivity added itself to the
		// running list.
		DataStore.getInstance().exit();
		assertTrue(game.isFinishing());
	}

	@Test
	public void gameBackgroundFallsBackToDrawableWithoutAColour() throws Exception {
		OtherData.getInstance().read(app.getAssets());
		// Replaces the loaded colour with a value that names no colour, so the screen falls back
		// to the bg drawable.
		Field properties = OtherData.class.getDeclaredField("properties");
		properties.setAccessible(true);
		((Properties) properties.get(OtherData.getInstance())).setProperty("backgroundColor", "bg");
		GameActivity game = Robolectric.setupActivity(GameActivity.class);
		assertEquals(R.drawable.bg, shadowOf(game.findViewById(R.id.container).getBackground()).getCreatedFromResId());
	}

	@Test
	public void gameAsksForFlashOnlyWhenItIsMissing() {
		game();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("下载 adobe flash player", shadowOf(dialog).getTitle().toString());
		assertEquals("安装推荐版本（百度）", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// Cleared so that the first game's dialog isn't taken as the latest one after the second
		// setup.
		ShadowAlertDialog.reset();
		install("com.adobe.flashplayer");
		game();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void menuSwitchesOrientation() {
		GameActivity game = game();
		// Item 3 switches to portrait and item 2 switches back to landscape.
		shadowOf(game).clickMenuItem(3);
		assertEquals(PORTRAIT, game.getRequestedOrientation());
		shadowOf(game).clickMenuItem(2);
		assertEquals(LANDSCAPE, game.getRequestedOrientation());
	}

	@Test
	public void backOnGameAsksThenLeavesOrKeepsPlaying() {
		GameActivity game = game();
		game.onBackPressed();
		// Cancelling keeps the game running; confirming finishes it and destroys its WebView.
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(game.isFinishing());
		game.onBackPressed();
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
		assertTrue(shadowOf((WebView) game.findViewById(R.id.wvb1)).wasDestroyCalled());
	}

	@Test
	public void backOnCoverAsksAndStaysOnCancel() throws Exception {
		CoverActivity cover = launch();
		cover.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		press(dialog, AlertDialog.BUTTON_NEGATIVE);
		// After cancel the dialog is closed and the cover stays open.
		assertFalse(dialog.isShowing() || cover.isFinishing());
	}
}
