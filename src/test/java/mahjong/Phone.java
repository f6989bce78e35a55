package mahjong;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.sun.net.httpserver.HttpServer;

import platform.PlatformServer;

/**
 * Runs MJ13MIDlet in MicroEmulator's Headless host against the stand-in platform server, and acts
 * as the phone: presses keys, paints the screen, runs commands.
 */
public class Phone {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	static HttpServer server;
	static Image screen;

	/** Starts the server, asks it for the given pages, then starts the MIDlet and waits for its first screen after the progress bar. */
	public static void start(String... pages) throws Exception {
		server = PlatformServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		for (String page : pages) {
			ask(page);
		}
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "mahjong.MJ13MIDlet" });
		screen = Image.createImage(176, 220);
		await(() -> current() != null && !(current() instanceof ProgressCanvas), 60);
	}

	/** The server's answer to a page, asked as the phone asks it. */
	public static String ask(String page) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(MJ13MIDlet.homeUrl + page).openConnection();
		connection.setRequestMethod("POST");
		return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	public static Displayable current() {
		return MJ13MIDlet.display == null ? null : MJ13MIDlet.display.getCurrent();
	}

	static DisplayAccess access() {
		return MIDletBridge.getMIDletAccess(MJ13MIDlet.instance).getDisplayAccess();
	}

	/** Runs the action on the phone's event thread, as its own keys and paints run, and waits for it. */
	static void serially(Runnable action) throws InterruptedException {
		RuntimeException[] thrown = new RuntimeException[1];
		CountDownLatch done = new CountDownLatch(1);
		MJ13MIDlet.display.callSerially(() -> {
			try {
				action.run();
			} catch (RuntimeException e) {
				thrown[0] = e;
			}
			done.countDown();
		});
		done.await(15, TimeUnit.SECONDS);
		if (thrown[0] != null) {
			throw thrown[0];
		}
	}

	/** Presses the keys in turn, each once the screen has handled the one before. */
	public static void press(int... keys) throws InterruptedException {
		for (int key : keys) {
			serially(() -> access().keyPressed(key));
			Thread.sleep(150);
		}
	}

	/** Paints the current screen, as the phone does, and returns the picture. */
	public static Image paint() throws InterruptedException {
		serially(() -> access().paint(screen.getGraphics()));
		return screen;
	}

	public static int pixel(int x, int y) {
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	/** Waits, painting the screen, until the condition holds; fails after the given seconds. */
	public static void await(BooleanSupplier condition, int seconds) throws InterruptedException {
		for (long end = System.currentTimeMillis() + seconds * 1000L; !condition.getAsBoolean(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; the screen is " + current() + (current() instanceof Alert ? " " + ((Alert) current()).getString() : ""));
			}
			if (current() != null) {
				paint();
			}
		}
	}

	public static void await(BooleanSupplier condition) throws InterruptedException {
		await(condition, 15);
	}

	/** Runs the displayable's command with the given label, as its soft key does. */
	public static void command(String label) throws Exception {
		Displayable shown = current();
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		for (Object command : (Vector<?>) commands.invoke(shown)) {
			if (((Command) command).getLabel().equals(label)) {
				serially(() -> access().commandAction((Command) command, shown));
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + shown);
	}

	/** Moves down the menu to the item and chooses it with the left soft key. */
	public static void choose(MahjongCanvas menu, int item) throws Exception {
		await(() -> current() == menu && state(menu) == menu.STATE_NONE);
		while (menu.menuIndex != item) {
			press(DOWN);
		}
		press(SOFT_LEFT);
	}

	/** The menu's state: the menu itself, or one of its online or score screens. */
	public static int state(MahjongCanvas menu) {
		return (Integer) field(menu, "state");
	}

	/** The timer threads alive: the emulator's own and those of screens that still run. */
	static long timers() {
		return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().startsWith("Timer-")).count();
	}

	static Object field(Object owner, String name) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
