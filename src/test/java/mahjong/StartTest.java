package mahjong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

	@Test
	public void savesTheUserIdShowsTheTitleAndTheMenuWraps() throws Exception {
		Phone.start("common/register.jsp?gameid=1&username=ann&password=pw&age=20&sex=1&sourceid=1");
		MahjongCanvas menu = (MahjongCanvas) Phone.current();
		Phone.paint();
		assertEquals("1001", menu.loadString("JZrms"));
		assertEquals(0xFFFFFF, Phone.pixel(2, 2));
		Phone.press(Phone.FIRE);
		Phone.await(() -> menu.menuIndex == 0);
		Phone.press(Phone.UP);
		Phone.await(() -> menu.menuIndex == 8);
		Phone.press(Phone.DOWN, Phone.DOWN);
		Phone.await(() -> menu.menuIndex == 1);
		assertTrue(Phone.paint() != null && Phone.pixel(2, 2) == 12219434);
	}
}
