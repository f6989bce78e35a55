/*
 * Shows the human's claim options for the opponent's latest discard and carries out the chosen
 * one. LEFT and RIGHT cycle the selection with wraparound, DOWN opens a SolutionScreen for the
 * same options, and FIRE hands the discard to the claiming seat and builds a PlayScreen. paint
 * lifts the hand tiles that isHighlighted picks for the current option.
 */
package mahjong;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import app.store.GraphicsUtil;

public class ChoiceCanvas extends TableCanvas {
	private byte selectedIndex=0;
	private byte[] options;

	public ChoiceCanvas(byte[] options) {
		this.options=options;
	}

	public void keyPressed(int keyCode) {
		if (getGameAction(keyCode)==FIRE) {
			// The discard is read before trimHistory removes it from the discarder's history, and
			// turnIndex is advanced before claim so that the other seat receives it.
			byte moved=players[turnIndex%2].lastHistory();
			players[turnIndex%2].trimHistory();
			turnIndex++;
			players[turnIndex%2].claim(options[selectedIndex],moved);

			String soundSwitch=settings.getValue("SOUND_SWITCH");
			if (soundSwitch==null||soundSwitch.equals("true")) {
				switch (options[selectedIndex]) {
					default:
						break;
				}
			}

			new PlayScreen(
				options[selectedIndex]!=MeldAnalyzer.TRIPLET_OPTION
			);
		} else if (getGameAction(keyCode)==RIGHT) {
			// With a single option there is nothing to cycle, so nothing is repainted.
			if (options.length!=1) {
				if (selectedIndex==options.length-1) {
					selectedIndex=0;
				} else {
					selectedIndex++;
				}
				repaint();
			}
		} else if (getGameAction(keyCode)==LEFT) {
			if (options.length!=1) {
				if (selectedIndex==0) {
					selectedIndex=(byte)(options.length-1);
				} else {
					selectedIndex--;
				}
				repaint();
			}
		} else if (getGameAction(keyCode)==DOWN) {
			Display.getDisplay(midlet).setCurrent(new SolutionScreen(
				options
			));
		}
	}

	public void paint(Graphics g) {
		super.clearScreen(g);
		super.drawWallStack(g);
		super.drawWindIndicator(g);
		for (byte a=0; a<players.length; a++) {
			// The human's tiles are drawn face up, stepping 9 px rightward. Other hands
			// are face down and step leftward.
			int num=players[a].isHuman()?0:1;
			for (byte b=0; b<players[a].cellCount(); b++) {
				GraphicsUtil.drawImage(g,
					players[a].isHuman()?
					getRotatedTileImage(players[a].cellAt(b)):
					getVerticalBackImage(),
					handStartX[num] +
					(-1+(players[a].isHuman()?2:0))*
					b*9,
					handStartY[num] -
					(players[a].isHuman()&&isHighlighted(b)?2:0)
				);
			}
		}
		super.drawDiscards(g);
		super.drawMelds(g);
		super.drawTenpaiMarks(g);
	}

	/**
	 * The result depends on the option code, with d as the discard: 10 lifts d+1 and d+2, 11 lifts
	 * d-1 and d+1, 12 lifts d-1 and d-2, 13 lifts the first two copies of d, and 14 lifts every
	 * copy. The indexOf test limits runs to the first copy of each tile, so for discard 5 and code
	 * 10 only the first 6 and the first 7 rise.
	 */
	private boolean isHighlighted(byte offset) {
		boolean flash=false;
		// num is the human's seat, and players[turnIndex%2] is still the discarder because FIRE
		// has not yet advanced turnIndex.
		int num=players[0].isHuman()?0:1;
		byte discard=players[turnIndex%2].lastHistory();
		switch (options[selectedIndex]) {
			case 10:
				flash=
					(
						players[num].cellAt(offset)==discard+1||
						players[num].cellAt(offset)==discard+2
					)&&
					players[num].indexOf(
						players[num].cellAt(offset)
					)==offset;
				break;
			case 11:
				flash=
					(
						players[num].cellAt(offset)==discard-1||
						players[num].cellAt(offset)==discard+1
					)&&
					players[num].indexOf(
						players[num].cellAt(offset)
					)==offset;
				break;
			case 12:
				flash=
					(
						players[num].cellAt(offset)==discard-1||
						players[num].cellAt(offset)==discard-2
					)&&
					players[num].indexOf(
						players[num].cellAt(offset)
					)==offset;
				break;
			case 13:
				flash=
					players[num].cellAt(offset)==discard&&
					offset-players[num].indexOf(
						players[num].cellAt(offset)
					)<2;
				break;
			case 14:
				flash=players[num].cellAt(offset)==discard;
				break;
		}
		return flash;
	}
}
