/*
 * Drives the menu's score, help, about and exit entries on one menu that is built once, after a
 * score of 4321 has been stored.
 */
package mahjong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import app.store.RecordStash;

/**
 * Name order makes the a, b, c prefixes the run order, so exit, which ends the MIDlet, runs only
 * after the other tests have used the shared menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuFormsTest {
	static MahjongCanvas menu;

	@BeforeClass
	public static void start() throws Exception {
		Phone.start(Table.USER);
		RecordStash store = RecordStash.open("MJ13");
		store.setValue("HUMAN_SCORE", "4321");
		store.save();
		// started again, the menu reads the stored score
		menu = new MahjongCanvas(MJ13MIDlet.instance);
		MJ13MIDlet.display.setCurrent(menu);
		Phone.await(() -> Phone.current() == menu);
		Phone.press(Phone.FIRE);
	}

	@Test
	public void aMyScoreShowsTheStoredScoreUntilTheRightSoftKey() throws Exception {
		// Menu items are chosen by index: 5 is the score, 6 help, 7 about and 8 exit.
		Phone.choose(menu, 5);
		Phone.await(() -> Phone.state(menu) == menu.STATE_SCORE);
		Phone.paint();
		assertEquals(4321, MahjongCanvas.score);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.await(() -> Phone.state(menu) == menu.STATE_NONE);
	}

	@Test
	public void bHelpAndAboutAreFormsWithABackCommand() throws Exception {
		Phone.choose(menu, 6);
		Phone.await(() -> Phone.current() instanceof Form);
		assertEquals("麻将积分王帮助", Phone.current().getTitle());
		// Both forms leave through the same back command, which returns to the menu each time.
		Phone.command("返回");
		Phone.choose(menu, 7);
		Phone.await(() -> Phone.current() instanceof Form);
		assertEquals("关于", Phone.current().getTitle());
		Phone.command("返回");
		Phone.await(() -> Phone.current() == menu);
	}

	@Test
	public void cExitEndsTheMIDlet() throws Exception {
		MJ13MIDlet midlet = MJ13MIDlet.instance;
		// The MIDlet instance is saved first, so the wait can end once the current MIDlet is any
		// other.
		Phone.choose(menu, 8);
		Phone.await(() -> MIDletBridge.getCurrentMIDlet() != midlet);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
