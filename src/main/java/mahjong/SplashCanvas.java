/*
 * Shows the finished table with the winner's hand face up, then switches the display to a
 * ScoreScreen. It switches after the 3000 ms the constructor schedules a TickTask for, or at once
 * when FIRE is pressed. proceed cancels the timer so a pending tick is discarded once the screen
 * changes.
 */
package mahjong;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.store.GraphicsUtil;

public class SplashCanvas extends TableCanvas implements Proceedable
{
    private Timer timer = new Timer();

    public SplashCanvas()
    {
        timer.schedule(new TickTask(this), 3000);
    }

    public void proceed()
    {
        timer.cancel();
        Display.getDisplay(midlet).setCurrent(new ScoreScreen());
    }

    public void keyPressed(int keyCode)
    {
        if (getGameAction(keyCode) == Canvas.FIRE)
        {
            timer.cancel();
            // proceed cancels again; a second Timer.cancel has no effect.
            proceed();
        }
    }

    protected void paint(Graphics g)
    {
        super.clearScreen(g);
        for (byte n = 0; n < 14; n++)
        {
            // Leaves out the one wall slot matching the tail index: for odd tailIndex it is slot 7
            // + tailIndex / 2, for even it is slot tailIndex / 2 - 1, e.g. 3 drops slot 8 and 2
            // drops slot 0.
            if (game.getTailIndex() > 0 && n == (((game.getTailIndex() % 2 == 1) ? 7 : -1) + game.getTailIndex() / 2))
            {
                continue;
            }

            // Side 0 slots can show a face, read from tileAt(135 - 2n) in the first row and
            // tileAt(134 - 2(n - 7)) in the second, so slot 0 reads 135 and slot 8 reads 132.
            int side = (n < 2 || ((n > 2 + game.getTailIndex() && n < 9)) || n > 9 + game.getTailIndex()) ? 1 : 0;
            Image image = (side == 0 && (n <=8 || n >= 10 + game.getTailIndex() || players[winnerSeat].isEnded())) ? getTileImage((n >= 7) ? game.tileAt((short)(134 - ((n - 7) * 2))) : game.tileAt((short)(135 - (n * 2)))) : getHorizontalBackImage();
            // Backs sit at y 60 and 55 for the two rows; faces move to 53 and 65.
            GraphicsUtil.drawImage(g, image, 32 + ((n % 7) * 9), 60 + ((side != 0) ? ((n / 7) * -5) : (n >= 7 ? 5 : -7)));
        }

        super.drawWindIndicator(g);

        for (byte n = 0; n < players.length; n++)
        {
            int side = players[n].isHuman() ? 0 : 1;
            for (byte i = 0; i < players[n].cellCount(); i++)
            {
                // Only the winner's cells are shown face up.
                Image image = n != winnerSeat ? getHorizontalBackImage() : getTileImage(players[n].cellAt(i));
                GraphicsUtil.drawImage(g, image, handStartX[side] + ((players[n].isHuman() ? 1 : -1) * i * 9), handStartY[side]);
            }
        }

        super.drawDiscards(g);
        super.drawMelds(g);
        super.drawTenpaiMarks(g);

        // Winner
        int side = players[winnerSeat].isHuman() ? 0 : 1;
        // x is one 9 px slot past the last hand cell plus a 1 px gap in the growth direction, e.g.
        // a human winner with 13 cells draws at 0 + 117 + 1 = 118.
        int sign = players[winnerSeat].isHuman() ? 1 : -1;
        // Draws one slot past the winner's hand: the winner's pivot on their own turn, otherwise the
        // last history tile of seat turnIndex % 2.
        GraphicsUtil.drawImage(g, getTileImage(winnerSeat != (turnIndex % 2) ? players[turnIndex % 2].lastHistory() : players[winnerSeat].getPivot()), handStartX[side] + (sign * players[winnerSeat].cellCount() * 9) + sign, handStartY[side]);
    }
}
