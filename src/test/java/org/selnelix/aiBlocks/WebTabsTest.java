/*
 * Exercises the web tabs and the tab-dependent options menu of iArduinoTerminal, using the
 * activity, controller and helpers inherited from BlockSupport. Before each test, a local HTTP
 * server on a free port serves files from stubs/web, and the activity fills a RoboMenu so that
 * item visibility can be read. Tests move between pages with open and drive menu items through
 * onOptionsItemSelected. Several tests then destroy and rebuild the activity to check what is
 * restored.
 */
package org.selnelix.aiBlocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.IPrintManager;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebTabsTest extends BlockSupport {
	private HttpServer server;
	private String site;
	private Menu menu;

	/** Serves stubs/web on this machine, as the README's python3 -m http.server does. */
	@Before
	public void serveSite() throws Exception {
		// Port 0 lets the system pick a free port; site is then built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The request path is resolved under stubs/web. A missing file gets 404, and a length
			// of -1 tells the server that no body follows.
			File file = new File("stubs/web", exchange.getRequestURI().getPath());
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
			exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		site = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		menu = new RoboMenu(activity);
		// The activity must create the menu before shown or menu can look up its items.
		activity.onCreateOptionsMenu(menu);
	}

	@After
	public void stopSite() {
		server.stop(0);
	}

	/** The web view of the tab, shown. */
	private WebView page(int tab) {
		selectTab(tab);
		ViewGroup pager = view(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View shown = pager.getChildAt(i);
			// Pages lie side by side in the pager, so the shown page starts at tab times the pager
			// width; for tab 2 in a pager 800 wide, that is 1600.
			if (shown.getLeft() != tab * pager.getWidth()) continue;
			return find(shown, MyWebView.class);
		}
		throw new AssertionError("no page shown");
	}

	/** Follows a link: the view loads the page, and the host keeps it in the history. */
	private void open(WebView web, String url) {
		web.loadUrl(url);
		// The shadow's history gets the entry from pushEntryToHistory, and back and forward then
		// move through those entries.
		shadowOf(web).pushEntryToHistory(url);
	}

	private void menu(int id) {
		activity.onOptionsItemSelected(menu.findItem(id));
		// Idling runs whatever the item posted to the main looper before the test checks the
		// result.
		ShadowLooper.idleMainLooper();
	}

	private boolean shown(int id) {
		return menu.findItem(id).isVisible();
	}

	@Test
	public void tabsShowTheirPagesAndTheirMenuItems() {
		// Visibility follows the selected tab. The web tabs show the navigation items, and of them
		// only tab 1 adds download. Tab 0 shows Save, Load, NewProgram and ViewSize but not
		// SavePNG, and tab 4 shows none of the items checked.
		assertEquals(activity.getString(R.string.TutrialURL), page(1).getUrl());
		assertTrue(shown(R.id.action_download));
		assertTrue(shown(R.id.action_back) && shown(R.id.action_Print) && shown(R.id.action_Browser));
		assertFalse(shown(R.id.action_Save));
		assertEquals(activity.getString(R.string.SampleURL), page(2).getUrl());
		assertFalse(shown(R.id.action_download));
		assertTrue(shown(R.id.action_openTop) && shown(R.id.action_forward));
		assertEquals(activity.getString(R.string.HelpURL), page(3).getUrl());
		selectTab(0);
		assertFalse(shown(R.id.action_back));
		assertTrue(shown(R.id.action_Save) && shown(R.id.action_Load) && shown(R.id.action_NewProgram) && shown(R.id.action_ViewSize));
		assertFalse(shown(R.id.action_SavePNG));
		selectTab(4);
		assertFalse(shown(R.id.action_Save) || shown(R.id.action_back) || shown(R.id.action_EEPROMSave));
	}

	@Test
	public void turningTheTabletOnAWebTabKeepsTheTabAndTheBlocks() {
		// The placed block must survive two things: a recreation while tab 2 is selected, and the
		// autosave at destroy. It must then reappear in the code generated by a fresh activity.
		place(0, 230, 130);
		selectTab(2);
		controller.recreate();
		activity = controller.get();
		drawScreen();
		assertEquals(2, activity.getSupportActionBar().getSelectedNavigationIndex());
		controller.pause().stop().destroy(); // the autosave, before the blocks tab was drawn again
		controller = Robolectric.buildActivity(iArduinoTerminal.class).setup().visible();
		activity = controller.get();
		drawScreen();
		findEditor();
		assertEquals("pinMode(13,OUTPUT);\ndigitalWrite(13,HIGH);\n", write());
	}

	@Test
	public void theWebTabsReopenTheirLastAddresses() {
		// Only tabs 1 and 3 leave their start pages. After a full restart they reopen there, while
		// tab 2 keeps SampleURL.
		open(page(1), site + "lesson1.html");
		open(page(3), site + "sample.html");
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(iArduinoTerminal.class).setup().visible();
		activity = controller.get();
		drawScreen();
		assertEquals(site + "lesson1.html", page(1).getUrl());
		assertEquals(activity.getString(R.string.SampleURL), page(2).getUrl());
		assertEquals(site + "sample.html", page(3).getUrl());
	}

	@Test
	public void backForwardOpenTopAndOpenInBrowser() {
		WebView tutorial = page(1);
		open(tutorial, site + "tutorial.html");
		open(tutorial, site + "lesson1.html");
		// Trace: the tab opens tutorial, then lesson1. Back gives tutorial, forward gives lesson1,
		// and the hardware back key gives tutorial again. openTop then returns to TutrialURL,
		// which the browser intent carries.
		menu(R.id.action_back);
		assertEquals(site + "tutorial.html", tutorial.getUrl());
		menu(R.id.action_forward);
		assertEquals(site + "lesson1.html", tutorial.getUrl());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(site + "tutorial.html", tutorial.getUrl());
		open(tutorial, site + "lesson1.html");
		menu(R.id.action_openTop);
		assertEquals(activity.getString(R.string.TutrialURL), tutorial.getUrl());
		menu(R.id.action_Browser);
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(activity.getString(R.string.TutrialURL), browser.getDataString());
	}

	@Test
	public void downloadLoadsThePagesBlockProgramIntoTheEditor() {
		File download = new File(Environment.getExternalStorageDirectory(), "aiBlocks/_download.xml");
		WebView tutorial = page(1);
		open(tutorial, site + "sample.html"); // no block program beside it
		menu(R.id.action_download);
		// sample.html has no block program beside it, so after 1.5 s the editor still writes
		// nothing.
		run(1500);
		assertEquals("", write());
		open(tutorial, site + "lesson1.html");
		menu(R.id.action_download);
		await("the lesson's blocks are loaded", () -> blocks.scrollList.size() > 1);
		// Loading the lesson leaves no _download.xml on external storage.
		assertFalse(download.exists());
		draw();
		// The expected program is the lesson's loop: pin 13 high, then low, for 1000 ms each,
		// repeating.
		assertEquals("pinMode(13,OUTPUT);\nfor(;;){\ndigitalWrite(13,HIGH);\ndelay(1000);\ndigitalWrite(13,LOW);\ndelay(1000);\n}\n", write());
	}

	/** The host's web view with the print adapter that a device's renderer gives. */
	@Implements(WebView.class)
	public static class PrintingWebView extends ShadowWebView {
		@Implementation
		protected PrintDocumentAdapter createPrintDocumentAdapter() {
			return new PrintDocumentAdapter() {
				@Override
				public void onLayout(PrintAttributes old, PrintAttributes attributes, CancellationSignal cancel, LayoutResultCallback callback, Bundle extras) {
				}

				@Override
				public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancel, WriteResultCallback callback) {
				}
			};
		}
	}

	@Test
	@Config(shadows = PrintingWebView.class)
	public void printHandsTheLoadedPageToThePrintManager() throws Exception {
		// the host has no print service: this one takes the jobs
		List<String> jobs = new ArrayList<>();
		// The proxy records the first argument of each print call, which is the job name, and
		// returns null for every method. The shadow context then hands out a PrintManager backed
		// by this proxy as the print service.
		IPrintManager service = (IPrintManager) Proxy.newProxyInstance(IPrintManager.class.getClassLoader(),
				new Class<?>[] {IPrintManager.class}, (proxy, method, args) -> {
					if (method.getName().equals("print")) jobs.add((String) args[0]);
					return null;
				});
		((ShadowContextImpl) Shadow.extract(activity.getBaseContext()))
				.setSystemService(Context.PRINT_SERVICE, new PrintManager(activity, service, 0, 0));
		WebView tutorial = page(1);
		menu(R.id.action_Print);
		// Print keeps the page it will print in MyWebView's private mWebView field. Reflection
		// reads that field, which must be set while no job has been sent yet.
		java.lang.reflect.Field held = MyWebView.class.getDeclaredField("mWebView");
		held.setAccessible(true);
		WebView printed = (WebView) held.get(tutorial);
		assertNotNull(printed);
		assertTrue(jobs.isEmpty());
		// the host loads no page, so the test finishes loading it
		shadowOf(printed).getWebViewClient().onPageFinished(printed, "about:blank");
		// Finishing the load sends exactly one job, named after the app plus " Document", and the
		// field is cleared afterwards.
		assertEquals(Arrays.asList(activity.getString(R.string.app_name) + " Document"), jobs);
		assertNull(held.get(tutorial));
	}
}
