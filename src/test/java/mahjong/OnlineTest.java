/*
 * Exercises the menu's online entries against a local HTTP server: score upload, rankings, the
 * recommended game list with its detail, picture and download steps, cancelling a slow request,
 * and failures. The a-to-d prefixes fix the run order, because later tests rely on records the
 * earlier ones leave, and the last one stops the server.
 */
package mahjong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpContext;

import app.login.RegisterForm;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineTest {
	static MahjongCanvas menu;

	/**
	 * Registers one user and uploads 4000 under user id 1002 before any test, so the rankings hold
	 * a second entry beside the uploaded 5200.
	 */
	@BeforeClass
	public static void start() throws Exception {
		Phone.start(Table.USER);
		menu = MJ13MIDlet.menu;
		Phone.press(Phone.FIRE);
		RegisterForm.postRequest("小明", "common/register.jsp?gameid=1&username=ming&password=pw&age=18&sex=1&sourceid=1");
		RegisterForm.postRequest("", "common/upload.jsp?userid=1002&gameid=1&score=4000");
	}

	@Test
	public void aUploadSendsTheScoreWithTheSavedUserIdAndShowsTheAnswer() throws Exception {
		// the score a won hand leaves
		MahjongCanvas.score = 5200;
		Phone.choose(menu, 2);
		Phone.await(() -> Phone.state(menu) == menu.STATE_UPLOAD);
		assertEquals("上传成功，您的最好成绩是5200", menu.response);
		Phone.press(Phone.SOFT_LEFT);
		Phone.await(() -> Phone.state(menu) == menu.STATE_NONE);
	}

	@Test
	public void bRankingsListTheBestNamesAndScores() throws Exception {
		Phone.choose(menu, 3);
		Phone.await(() -> Phone.state(menu) == menu.STATE_RANK);
		Phone.paint();
		assertEquals(2, Phone.field(menu, "rankCount"));
		// The two records come back as name and score pairs: the first, from the upload test, has
		// an empty name, and the second has the registered name with 4000.
		assertArrayEquals(new String[] { "", "5200", "小明", "4000" }, MahjongCanvas.parseRecords(menu.response, 2, 6, 7));
		Phone.press(Phone.SOFT_LEFT);
		Phone.await(() -> Phone.state(menu) == menu.STATE_NONE);
		// a third player: the next query still asks for five, and the list grows to three
		RegisterForm.postRequest("阿强", "common/register.jsp?gameid=1&username=qiang&password=pw&age=18&sex=1&sourceid=1");
		RegisterForm.postRequest("", "common/upload.jsp?userid=1003&gameid=1&score=3500");
		Phone.choose(menu, 3);
		Phone.await(() -> Phone.state(menu) == menu.STATE_RANK);
		Phone.paint();
		assertEquals(3, Phone.field(menu, "rankCount"));
		Phone.press(Phone.SOFT_LEFT);
		Phone.await(() -> Phone.state(menu) == menu.STATE_NONE);
	}

	/** Has the server answer the page with the body after the delay, until the context is removed. */
	static HttpContext answer(String page, long delay, String body) {
		return Phone.server.createContext("/" + page, exchange -> {
			try {
				// An interrupted sleep just answers early.
				Thread.sleep(delay);
			} catch (InterruptedException e) {
			}
			// The length header is the UTF-8 byte count, since Chinese text takes more bytes than
			// chars.
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
	}

	@Test
	public void cCancelTakesAtOnceAndASlowListOrAnEmptyOneStaysOnItsScreen() throws Exception {
		// The list answer arrives after 3000 ms; cancel must return in under 1500 ms, and the
		// sleep past 3500 ms checks that the late answer does not move the menu off STATE_NONE.
		HttpContext slow = answer("common/gamequery.jsp", 3000, "<name>2</name><score>五子棋</score>");
		Phone.choose(menu, 4);
		Phone.await(() -> menu.loading);
		long pressed = System.currentTimeMillis();
		Phone.press(Phone.SOFT_LEFT);
		assertTrue(System.currentTimeMillis() - pressed < 1500);
		Thread.sleep(3500);
		assertEquals(menu.STATE_NONE, Phone.state(menu));
		// Removing the context lets the next list test, cRecommended, which sorts after cCancel,
		// reach the server's other answer.
		Phone.server.removeContext(slow);

		// An answer with no records, where the right soft key must leave the state unchanged.
		HttpContext none = answer("common/gamequery.jsp", 0, "暂无推荐");
		Phone.choose(menu, 4);
		Phone.await(() -> Phone.state(menu) == menu.STATE_GAME_LIST);
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(menu.STATE_GAME_LIST, Phone.state(menu));
		Phone.server.removeContext(none);
		Phone.press(Phone.SOFT_LEFT);
		Phone.await(() -> Phone.state(menu) == menu.STATE_NONE);
	}

	@Test
	public void cRecommendedGamesWalkListDetailPictureAndGetGame() throws Exception {
		Phone.choose(menu, 4);
		Phone.await(() -> Phone.state(menu) == menu.STATE_GAME_LIST);
		assertEquals(3, menu.recordCount);
		// Whatever each key does, the selection must end on index 1, the second record.
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.UP, '2', '8');
		Phone.await(() -> (Integer) Phone.field(menu, "selectedIndex") == 1);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.await(() -> Phone.state(menu) == menu.STATE_DETAIL);
		assertEquals("<name>三人扑克游戏，先出完牌者胜。</name><score>landlord.png</score>", menu.response);
		Phone.press(Phone.SOFT_LEFT);
		Phone.await(() -> Phone.state(menu) == menu.STATE_GAME_LIST);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.await(() -> Phone.state(menu) == menu.STATE_DETAIL);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.await(() -> Phone.state(menu) == menu.STATE_IMAGE);
		// The picture body keeps its raw bytes, so the PNG signature's first byte shows as the
		// character 0x89.
		assertTrue(menu.response.startsWith("\u0089PNG"));
		Phone.press(Phone.SOFT_RIGHT);
		Phone.await(() -> Phone.state(menu) == menu.STATE_TEXT);
		assertEquals("《斗地主》的下载地址已发送到您的手机", menu.response);
		Phone.press(Phone.SOFT_LEFT);
		Phone.await(() -> Phone.state(menu) == menu.STATE_GAME_LIST);
		Phone.press(Phone.SOFT_LEFT);
		Phone.await(() -> Phone.state(menu) == menu.STATE_NONE);
	}

	@Test
	public void dUploadWithoutAUserIdAlertsAndAnEmptyAnswerFails() throws Exception {
		// An empty saved user id makes the upload raise an alert instead of sending.
		menu.saveString("");
		Phone.choose(menu, 2);
		RegisterTest.awaitAlert("上传出错，请稍候再试");
		menu.saveString("1001");
		// Stopping the server makes the upload fail; this test runs last because it leaves no
		// server behind.
		Phone.server.stop(0);
		Phone.choose(menu, 2);
		Phone.await(() -> Phone.state(menu) == menu.STATE_UPLOAD_FAILED);
	}
}
