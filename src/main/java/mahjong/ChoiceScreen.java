/*
 * Draws the table with a choice of moves for the player on turn and lets the keys pick one. Column
 * i of options is one choice: options[0][i] is its move type and options[1][i] its parameter, a
 * tile code for types 0 and 2 or a hand index for types 1 and 3. LEFT and RIGHT move a wrapping
 * cursor over the columns. DOWN opens a HintScreen with the same options, and FIRE passes the
 * chosen pair to declareKan before building a PlayScreen.
 */
package mahjong;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import app.store.GraphicsUtil;

/**
 * Menu of choices available to the player for the current move.
 * Displayed when a player may call for a discarded tile, or draw/discard.
 */
public class ChoiceScreen extends TableCanvas {

	private byte[][] options;
	private byte cursor = 0;

	public ChoiceScreen(byte[][] options) {
		this.options = options;
	}

	public void keyPressed(int keyCode) {
		if (getGameAction(keyCode) == Canvas.RIGHT) {
			// With a single choice the cursor stays at 0 and no repaint is requested.
			if ( options[0].length == 1 ) return;
			cursor++;
			// Wraps forward: with three choices, cursor 2 becomes 3 and then 0.
			if (cursor == options[0].length)
				cursor = 0;
			repaint();
		} else if (getGameAction(keyCode) == Canvas.LEFT) {
			if ( options[0].length == 1 ) return;
			cursor--;
			// Wraps backward: cursor 0 becomes -1 and then the last column.
			if (cursor == -1)
				cursor = (byte) (options[0].length - 1);
			repaint();
		} else if ( getGameAction(keyCode) == Canvas.DOWN ) {
			Display.getDisplay(midlet).setCurrent(new HintScreen(options));
		} else if (getGameAction(keyCode) == Canvas.FIRE) {
			players[turnIndex % 2].declareKan(options[0][cursor], options[1][cursor]);
			new PlayScreen(false);
		}
	}

	public void paint(Graphics g) {
		super.clearScreen(g);
		super.drawWallStack(g);
		super.drawWindIndicator(g);
		for ( byte p = 0; p < players.length; p++ ) {
			// The human hand uses position set 0 and runs rightward face up; other hands use set 1
			// and run leftward face down, 9 px per tile.
			byte index = (byte) ((players[p].isHuman()) ? 0 : 1);
			for ( byte t = 0; t < players[p].cellCount(); t++ ) {
				GraphicsUtil.drawImage(g, (players[p].isHuman()) ? getRotatedTileImage(players[p].cellAt(t)) : getVerticalBackImage(), handStartX[index] + ((players[p].isHuman()) ? 1 : -1)*t*9, handStartY[index] - ((players[p].isHuman() && matchesOption(players[p].cellAt(t))) ? 2 : 0));
			}
		}
		super.drawDiscards(g);
		super.drawMelds(g);
		super.drawTenpaiMarks(g);
		byte index = (byte) ((players[turnIndex % 2].isHuman()) ? 0 : 1);
		int inc = (players[turnIndex % 2].isHuman()) ? 1 : -1;
		// the last tile is raised for move types 0 and 1
		GraphicsUtil.drawImage(g, getRotatedTileImage(players[turnIndex % 2].getPivot()), handStartX[index] + inc*players[turnIndex % 2].cellCount()*9+inc, handStartY[index] - ((options[0][cursor] == 0 || options[0][cursor] == 1) ? 2 : 0));
	}
	
	private boolean matchesOption(byte tile) {
		boolean is = false;
		// A hand tile is raised 2 px when it equals the selected tile code, or the value at the
		// selected hand index.
		switch ( options[0][cursor] ) {
			case 0:
			case 2:
				is = (tile == options[1][cursor]);
				break;
			case 1:
			case 3:
				is = (tile == players[turnIndex % 2].valueAt(options[1][cursor]));
			default:
		}
		return is;
	}
	
}
