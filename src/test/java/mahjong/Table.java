package mahjong;

/**
 * Lays the deck of a hand that is being dealt, and reads the table the game keeps in TableCanvas.
 */
public class Table {
	public static final String USER = "common/register.jsp?gameid=1&username=ann&password=pw&age=20&sex=1&sourceid=1";

	public static GameState seat(int n) {
		return TableCanvas.players[n];
	}

	public static GameState human() {
		return seat(0).isHuman() ? seat(0) : seat(1);
	}

	public static GameState handheld() {
		return seat(0).isHuman() ? seat(1) : seat(0);
	}

	/** From the title or the menu, starts 新游戏, lays the deck as lay() does and waits for the player's first turn. */
	public static void newGame(int[] human, int[] handheld, int[] draws, int... deadWall) throws Exception {
		MahjongCanvas menu = (MahjongCanvas) Phone.current();
		if (menu.menuIndex == -1) {
			Phone.press(Phone.FIRE);
		}
		Phone.await(() -> menu.menuIndex == 0);
		TableCanvas.game = null;
		Phone.press(Phone.SOFT_LEFT);
		Phone.await(() -> TableCanvas.game != null, 5);
		lay(human, handheld, draws, deadWall);
		Phone.await(() -> !(Phone.current() instanceof GameCanvas) && (!(Phone.current() instanceof PlayScreen) || awaitingDiscard()), 10);
	}

	/**
	 * Lays the deck that GameCanvas deals from, before its first tick: seat 0's 13 tiles, seat 1's,
	 * then the draws in turn from seat 0, and the dead wall from its end.
	 */
	public static void lay(int[] first, int[] second, int[] draws, int... deadWall) throws Exception {
		byte[] tiles = (byte[]) Phone.field(TableCanvas.game, "tiles");
		for (int t = 0; t < 26; t++) {
			// GameCanvas deals four tiles a seat three times, then one each.
			int seat = t < 24 ? t / 4 % 2 : t - 24;
			int index = t < 24 ? t / 8 * 4 + t % 4 : 12;
			tiles[t] = (byte) (seat == 0 ? first : second)[index];
		}
		for (int d = 0; d < draws.length; d++) {
			tiles[26 + d] = (byte) draws[d];
		}
		for (int d = 0; d < deadWall.length; d++) {
			tiles[135 - d] = (byte) deadWall[d];
		}
	}

	/** Waits until the player is to choose a discard on the play screen. */
	public static void awaitTurn() throws Exception {
		Phone.await(() -> Phone.current() instanceof PlayScreen && awaitingDiscard());
	}

	static boolean awaitingDiscard() {
		return (Boolean) Phone.field(Phone.current(), "awaitingDiscard");
	}

	public static int[] cells(GameState player) {
		int[] cells = new int[player.cellCount()];
		for (byte i = 0; i < cells.length; i++) {
			cells[i] = player.cellAt(i);
		}
		return cells;
	}

	public static int[] history(GameState player) {
		int[] history = new int[player.historyCount()];
		for (byte i = 0; i < history.length; i++) {
			history[i] = player.historyAt(i);
		}
		return history;
	}
}
