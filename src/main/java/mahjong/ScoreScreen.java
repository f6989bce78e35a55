/*
 * Scores a finished hand and draws the result. The constructor finds the winning tile, counts
 * bonus fan through Solution and meld fan through HandAnalyzer, and turns their sum into a base
 * score. It then adds that score to, or subtracts it from, each player's saved total and saves the
 * settings. paint shows the winning hand, the fan breakdown and both totals. FIRE clears the tile
 * image caches and starts a new GameCanvas.
 */
package mahjong;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import app.store.GraphicsUtil;

/**
 * Screen shown after a win: displays the winning hand, its fan calculation
 * and the scores of both players.
 */
public class ScoreScreen extends TableCanvas {
	
	public static final byte[] labelX = { 4, 4 }, labelY = { 88, 26 }, iconX = { 20, 20 }, iconY = { 8, 44 };	
	private byte[] bonusTiles;
	private byte meldFan, bonusFan;
	/**
	 * Static, so the value set by the latest constructor or by setBaseScore is what every instance
	 * paints.
	 */
	private static int baseScore;

	public ScoreScreen() {
		// If the winner is also the seat on turn, the winning tile is its
		// own last drawn tile; otherwise it is the opponent's last discard.
		Solution sol = new Solution(game, players[winnerSeat], (winnerSeat == turnIndex % 2) ? players[winnerSeat].getPivot() : players[turnIndex % 2].lastHistory());
		bonusTiles = sol.getBonusTiles();
		bonusFan = sol.countBonus();
		meldFan = new HandAnalyzer(players[winnerSeat], (winnerSeat == turnIndex % 2) ? players[winnerSeat].getPivot() : players[turnIndex % 2].lastHistory(), game.getWind()).calculateFan(winnerSeat == turnIndex % 2);
		byte fanPts = (byte) (meldFan + bonusFan);
		// When BANKER is "HUMAN" and the human wins, the larger score table applies.
		boolean loser = settings.getValue("BANKER").equals("HUMAN") && players[winnerSeat].isHuman();
		// Below 6 fan the score is 60 × 4 (6 in the larger table) × 2^fan, so 5 fan gives 60*4*32
		// = 7680. Otherwise: 6–7 gives 8000 or 12000, 8–9 gives 12000 or 18000, 10–12 gives 16000
		// or 24000, 13–16 gives 24000 or 36000, and above 16 gives 32000 or 48000.
		baseScore = (fanPts == 6 || fanPts == 7) ? loser ? 12000 : 8000 : (fanPts == 8 || fanPts == 9) ? loser ? 18000 : 12000 : (fanPts > 9 && fanPts < 13) ? (loser ? 24000 : 16000) : (fanPts > 12 && fanPts < 17) ? (loser ? 36000 : 24000) : (fanPts <= 16) ? 60*(loser ? 6 : 4)*power(2,fanPts) : loser ? 48000 : 32000;
		for ( byte p = 0; p < players.length; p++ ) {
			// The winner gains baseScore and the other player loses it, on top of the total stored
			// under HUMAN_SCORE or HANDHELD_SCORE. Each new total is written back and saved in
			// turn.
			players[p].setScore(((winnerSeat != p) ? -1 : 1) * baseScore + Integer.parseInt(settings.getValue((players[p].isHuman()) ? "HUMAN_SCORE" : "HANDHELD_SCORE")));
			settings.setValue((players[p].isHuman()) ? "HUMAN_SCORE" : "HANDHELD_SCORE", "" + players[p].getScore());
			settings.save();
			if ( players[p].isHuman() ) MahjongCanvas.score = Integer.parseInt(settings.getValue("HUMAN_SCORE"));
		}
	}
	
	private int power(int base, int exp) {
		// Recursive integer power: power(2,3) = 2*2*2*1 = 8.
		return ( exp != 0 ) ? base*power(base,exp-1) : 1;
	}
	
	public void keyPressed(int keyCode) {
		if (getGameAction(keyCode) == Canvas.FIRE) {
			// Fresh caches drop every tile image built for this hand before the next game is
			// created.
			horizontalImageCache = new Hashtable();
			verticalImageCache = new Hashtable();
			System.gc();
			Display.getDisplay(midlet).setCurrent(new GameCanvas(false));
		}
	}

	protected void paint(Graphics g) {
		super.clearScreen(g);
		byte index = (byte) ((players[winnerSeat].isHuman()) ? 0 : 1);
		int inc = (players[winnerSeat].isHuman()) ? 1 : -1;
		// The winner's hand runs from its side's start point at 9 px per tile, rightward for the
		// human and leftward otherwise.
		for ( byte t = 0; t < players[winnerSeat].cellCount(); t++ ) {
			GraphicsUtil.drawImage(g, getTileImage(players[winnerSeat].cellAt(t)), handStartX[index] + inc*t*9, handStartY[index]);
		}
		super.drawMeld(g, winnerSeat);
		super.drawTenpaiMark(g, winnerSeat);
		// The winning tile sits one tile past the hand, plus a 1 px gap.
		GraphicsUtil.drawImage(g, getTileImage((winnerSeat == turnIndex % 2) ? players[winnerSeat].getPivot() : players[turnIndex % 2].lastHistory()), handStartX[index] + inc*players[winnerSeat].cellCount()*9+inc, handStartY[index]);
		
		// the bonus tiles
		for ( byte h = 0; h < bonusTiles.length; h++ ) {
			// Bonus tiles are 11 px apart. After them come "X", the bonus fan, "+" and the meld
			// fan with "X", e.g. "X2 + 3X".
			GraphicsUtil.drawImage(g, getTileImage(bonusTiles[h]), labelX[index] + h*11, labelY[index]);
		}
		g.setColor(0xFFFFFF);
		GraphicsUtil.drawText(g, "X", labelX[index] + bonusTiles.length*11 + 2, labelY[index] + 1);
		GraphicsUtil.drawText(g, bonusFan + "", labelX[index] + (bonusTiles.length+1)*11, labelY[index] + 1);
		GraphicsUtil.drawText(g, "+", labelX[index] + (bonusTiles.length+1)*11 + 15, labelY[index] + 1);
		GraphicsUtil.drawText(g, meldFan + "X", labelX[index] + (bonusTiles.length+1)*11 + 25, labelY[index] + 1);
		for ( byte p = 0; p < players.length; p++ ) {
			String dir = "/imgs/";
			dir += (players[p].isHuman()) ? "human" : "handheld";
			dir += ".png";
			// The human's icon is at iconY and the other player's is 40 px lower. The gain or loss
			// and the new total sit 42 px to the right. Both icons use the winner's side index.
			GraphicsUtil.drawImage(g, GraphicsUtil.loadImage(dir), iconX[index], iconY[index] + ((players[p].isHuman()) ? 0 : 40));
			GraphicsUtil.drawText(g, ((winnerSeat != p) ? "-" : "+") + baseScore, iconX[index] + 42, iconY[index] + 3 + ((players[p].isHuman()) ? 0 : 40));
			GraphicsUtil.drawText(g, "" + players[p].getScore(), iconX[index] + 42, iconY[index] + 18 + ((players[p].isHuman()) ? 0 : 40));
		}
	}
	
	public static void setBaseScore(int score) {
		baseScore = score;
	}
	
}
