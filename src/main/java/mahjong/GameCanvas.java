/*
 * Deals the opening hands on a half-second Timer, then switches to a PlayScreen. Each tick calls
 * proceed, which cancels its timer, deals according to turnCounter and schedules a fresh TickTask
 * until the ninth tick. One constructor rebuilds the wind, the banker's seat and both scores from
 * settings. The other starts the next hand, swapping seats unless humanGoesFirst or winnerSeat is
 * 0, then resets the players and shuffles.
 */
package mahjong;

import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import app.store.RecordStash;

public class GameCanvas extends TableCanvas implements Proceedable {
	private byte turnCounter=0;
	// Runs the next dealing tick; each tick ends the timer it ran on.
	private Timer timer;

	public GameCanvas(boolean humanGoesFirst) {
		// The new seat 0 becomes banker. The wind advances only when that seat is the human's.
		if (!humanGoesFirst&&winnerSeat!=0) { //SWAP PLAYERS
			players=new GameState[]{players[1],players[0]};
			settings.setValue("BANKER",players[0].isHuman()?"HUMAN":"HANDHELD");
			settings.save();
			if (players[0].isHuman()) {
				game.advanceWind();
				settings.setValue("WIND",game.getWind()+"");
				settings.save();
			}
		}
		for (byte a=0; a<players.length; a++) {
			players[a].reset();
		}
		game.shuffle();
		turnIndex=0;
		timer=new Timer();
		timer.schedule(new TickTask(this),500L);
	}

	public GameCanvas(MJ13MIDlet midlet, RecordStash settings) {
		super.midlet=midlet;
		super.settings=settings;
		// Assumes that WIND, BANKER and both score settings are present and numeric, since parsing
		// fails otherwise.
		game=new TileDeck(Byte.parseByte(super.settings.getValue("WIND")));
		if (super.settings.getValue("BANKER").equals("HUMAN")) {
			players=new GameState[]{
				new GameState(true,Integer.parseInt(super.settings.getValue("HUMAN_SCORE"))),
				new GameState(false,Integer.parseInt(super.settings.getValue("HANDHELD_SCORE")))
			};
		} else {
			players=new GameState[]{
				new GameState(false,Integer.parseInt(super.settings.getValue("HANDHELD_SCORE"))),
				new GameState(true,Integer.parseInt(super.settings.getValue("HUMAN_SCORE")))
			};
		}
		timer=new Timer();
		timer.schedule(new TickTask(this),500L);
	}

	public void proceed() {
		// A cancelled java.util.Timer cannot schedule again, so each tick creates a new Timer.
		timer.cancel();
		// Ticks 0 to 5 give four tiles each while alternating seats, and ticks 6 and 7 give one
		// each, so each seat holds 13 tiles before tick 8 calls flushCells on both.
		if (turnCounter==8) {
			for (byte a=0; a<players.length; a++) {
				players[a].flushCells();
			}
			repaint();
		} else if (turnCounter>5) {
			players[turnCounter%2].addCell(game.nextTile());
			repaint();
		} else {
			for (byte a=0; a<4; a++) {
				players[turnCounter%2].addCell(game.nextTile());
			}
			repaint();
		}
		turnCounter++;
		if (turnCounter==9) {
			turnIndex=0;
			Display.getDisplay(midlet).setCurrent(new PlayScreen());
		} else {
			timer=new Timer();
			timer.schedule(new TickTask(this),500L);
		}
	}

	protected void paint(Graphics g) {
		super.clearScreen(g);
		super.drawWallStack(g);
		super.drawWindIndicator(g);
		super.drawHands(g);
	}
}
