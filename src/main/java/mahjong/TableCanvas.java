/*
 * Base for the table screens: it holds the game objects as statics so every screen draws the same
 * match, caches tile images, and offers one drawing routine per table element. A subclass's paint
 * calls clearScreen first and then picks which helpers to run, as SplashCanvas does. Each helper
 * reads seat data from players and takes side and sign from isHuman. It then lays tiles out in 9
 * px steps from that side's start position.
 */
package mahjong;

import com.nokia.mid.ui.FullCanvas;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.store.GraphicsUtil;
import app.store.RecordStash;

/**
 * Shared drawing for the table screens. Each two-entry position array is indexed by side: 0 when
 * the player isHuman(), 1 otherwise. A sign of +1 or -1 sets which way that side's rows grow.
 */
public abstract class TableCanvas extends FullCanvas
{
    public static final byte[] handStartX = new byte[] {0, 120};
    public static final byte[] handStartY = new byte[] {110, 3};
    public static final byte[] pileStartX = new byte[] {5, 115};
    public static final byte[] pileStartY = new byte[] {79, 36};
    /**
     * Melds start at the edge opposite the hand, and drawMeld subtracts sign, so a human's melds
     * grow leftward from 120 while the hand grows rightward from 0.
     */
    public static final byte[] meldStartX = new byte[] {120, 0};
    public static final byte[] meldStartY = new byte[] {111, 5};
    public static final byte[] tenStartX = new byte[] {102, 9};
    public static final byte[] tenStartY = new byte[] {103, 29};
    public static final byte[] badgeStartX = new byte[] {104, 9};
    public static final byte[] badgeStartY = new byte[] {80, 33};

    // Caches
    protected static Hashtable horizontalImageCache = new Hashtable();
    /**
     * Both caches use the key "C" for the back image; tile faces use the code as a decimal string,
     * which can never equal "C".
     */
    protected static Hashtable verticalImageCache = new Hashtable();

    // Game
    protected static byte turnIndex;
    /**
     * Both are seat indexes into players; wherever turnIndex picks a seat, it is taken % 2.
     */
    protected static byte winnerSeat;
    protected static MJ13MIDlet midlet;
    protected static GameState[] players;
    protected static RecordStash settings;
    protected static TileDeck game;

    /**
     * Loads the back image on first use and serves the cached one afterwards; getVerticalBackImage
     * does the same with its own cache.
     */
    protected Image getHorizontalBackImage()
    {
        Image image = (Image)horizontalImageCache.get("C");
        if (image == null)
        {
            image = GraphicsUtil.loadImage("/imgs/hc.png");
            horizontalImageCache.put("C", image);
        }
        return image;
    }

    protected Image getVerticalBackImage()
    {
        Image image = (Image)verticalImageCache.get("C");
        if (image == null)
        {
            image = GraphicsUtil.loadImage("/imgs/vc.png");
            verticalImageCache.put("C", image);
        }
        return image;
    }

    /**
     * Builds each face once per code through TileImages; rotated faces live in the separate
     * vertical cache.
     */
    protected Image getTileImage(byte tile)
    {
        Image image = (Image)horizontalImageCache.get("" + tile);
        if (image == null)
        {
            image = TileImages.horizontalTile(tile);
            horizontalImageCache.put("" + tile, image);
        }
        return image;
    }

    protected Image getRotatedTileImage(byte tile)
    {
        Image image = (Image)verticalImageCache.get("" + tile);
        if (image == null)
        {
            image = TileImages.verticalTile(tile);
            verticalImageCache.put("" + tile, image);
        }
        return image;
    }

    /**
     * The drawn tile goes one slot past the hand plus a 1 px gap and rises 2 px when the cursor
     * equals cellCount; opponents show only a back.
     */
    protected void drawDrawnTiles(Graphics g)
    {
        for (byte n = 0; n < players.length; n++)
        {
            if (players[n].hasPivot())
            {
                int side = players[n].isHuman() ? 0 : 1;
                int sign = players[n].isHuman() ? 1 : -1;
                Image image = players[n].isHuman() ? getRotatedTileImage(players[n].getPivot()) : getVerticalBackImage();
                GraphicsUtil.drawImage(g, image, handStartX[side] + (sign * (players[n].cellCount() * 9)) + sign, handStartY[side] - (players[n].getCursor() != players[n].cellCount() ? 0 : 2));
            }
        }
    }

    protected void drawTenpaiMarks(Graphics g)
    {
        for (byte n = 0; n < players.length; n++)
        {
            drawTenpaiMark(g, n);
        }
    }

    /**
     * Shows the badge for a seat that isPending or isEnded.
     */
    protected void drawTenpaiMark(Graphics g, byte seat)
    {
        if (players[seat].isPending() || players[seat].isEnded())
        {
            int side = players[seat].isHuman() ? 0 : 1;
            Image image = GraphicsUtil.loadImage("/imgs/ten.png");
            GraphicsUtil.drawImage(g, image, tenStartX[side], tenStartY[side]);
        }
    }

    protected void drawMelds(Graphics g)
    {
        for (byte n = 0; n < players.length; n++)
        {
            drawMeld(g, n);
        }
    }

    /**
     * Each code takes three 9 px slots, with slot k at meldStartX - sign * k * 9.
     */
    protected void drawMeld(Graphics g, byte seat)
    {
        int side = players[seat].isHuman() ? 0 : 1;
        int sign = players[seat].isHuman() ? 1 : -1;

        for (byte n = 0; n < players[seat].codeCount(); n++)
        {
            // For value 15 the three slots read 16,15,17 for a start call, 14,15,16 for a middle
            // call, and 13,15,14 for an end call.
            if (players[seat].codeAt(n) == MeldAnalyzer.SEQUENCE_START_OPTION || players[seat].codeAt(n) == MeldAnalyzer.SEQUENCE_MIDDLE_OPTION || players[seat].codeAt(n) == MeldAnalyzer.SEQUENCE_END_OPTION)
            {
                // The meld's own tile goes in the middle position
                GraphicsUtil.drawImage(g, getTileImage((byte)(players[seat].valueAt(n) + (players[seat].codeAt(n) == MeldAnalyzer.SEQUENCE_START_OPTION ? 1 : (players[seat].codeAt(n) == MeldAnalyzer.SEQUENCE_MIDDLE_OPTION ? -1 : -2)))), meldStartX[side] - (sign * (n * 3) * 9), meldStartY[side]);
                GraphicsUtil.drawImage(g, getTileImage(players[seat].valueAt(n)), meldStartX[side] - (sign * ((n * 3) + 1) * 9), meldStartY[side]);
                GraphicsUtil.drawImage(g, getTileImage((byte)(players[seat].valueAt(n) + (players[seat].codeAt(n) == MeldAnalyzer.SEQUENCE_START_OPTION ? 2 : (players[seat].codeAt(n) == MeldAnalyzer.SEQUENCE_MIDDLE_OPTION ? 1 : -1)))), meldStartX[side] - (sign * ((n * 3) + 2) * 9), meldStartY[side]);
            }
            else if (players[seat].codeAt(n) == MeldAnalyzer.PAIR_OPTION || players[seat].codeAt(n) == MeldAnalyzer.TRIPLET_OPTION || players[seat].codeAt(n) == MeldAnalyzer.KAN_OPTION)
            {
                // Three slots, with faces for a pair or triplet and backs for a kan.
                for (byte i = 0; i < 3; i++)
                {
                    GraphicsUtil.drawImage(g, players[seat].codeAt(n) != MeldAnalyzer.KAN_OPTION ? getTileImage(players[seat].valueAt(n)) : getHorizontalBackImage(), meldStartX[side] - (sign * ((n * 3) + i) * 9), meldStartY[side]);
                }

                // A fourth tile is drawn raised over the middle one
                if (players[seat].codeAt(n) != MeldAnalyzer.PAIR_OPTION)
                {
                    // Only an opponent's kan shows a back here; a triplet or a human's kan shows
                    // the face.
                    GraphicsUtil.drawImage(g, (!players[seat].isHuman() && players[seat].codeAt(n) != MeldAnalyzer.TRIPLET_OPTION) ? getHorizontalBackImage() : getTileImage(players[seat].valueAt(n)), meldStartX[side] - (sign * ((n * 3) + 1) * 9), meldStartY[side] - 5);
                }
            }
        }
    }

    protected void drawDiscards(Graphics g)
    {
        for (byte n = 0; n < players.length; n++)
        {
            for (byte i = 0; i < players[n].historyCount(); i++)
            {
                byte pos = players[n].isHuman() ? i : (byte)(players[n].historyCount() - i - 1);
                Image image = getTileImage(players[n].historyAt(pos));
                int sign = players[n].isHuman() ? 1 : -1;
                // With sign -1, Java's negative % and / run the opponent's rows leftward and
                // upward, e.g. pos 12 lands at x 115 - 18 = 97 and y 36 - 11 = 25.
                GraphicsUtil.drawImage(g, image, pileStartX[players[n].isHuman() ? 0 : 1] + ((sign * pos % 10) * 9), pileStartY[players[n].isHuman() ? 0 : 1] + ((sign * pos / 10) * 11));
            }
        }
    }

    /**
     * Human cells are drawn face up and rotated, opponent cells as backs; the cell under the
     * active seat's cursor is raised 2 px.
     */
    protected void drawHands(Graphics g)
    {
        for (byte n = 0; n < players.length; n++)
        {
            for (byte i = 0; i < players[n].cellCount(); i++)
            {
                int side = players[n].isHuman() ? 0 : 1;
                int sign = players[n].isHuman() ? 1 : -1;
                Image image =  players[n].isHuman() ? getRotatedTileImage(players[n].cellAt(i)) : getVerticalBackImage();
                GraphicsUtil.drawImage(g, image, handStartX[side] + (sign * i * 9), handStartY[side] - ((turnIndex % 2) == n && players[turnIndex % 2].getCursor() == i ? 2 : 0));
            }
        }
    }

    /**
     * The badge sits on the banker's side as set under BANKER; windIcon also receives whether that
     * banker is the human.
     */
    protected void drawWindIndicator(Graphics g)
    {
        boolean humanBanker = settings.getValue("BANKER").equals("HUMAN");
        int side = humanBanker ? 0 : 1;
        GraphicsUtil.drawImage(g, GraphicsUtil.loadImage("/imgs/windbase.png"), badgeStartX[side], badgeStartY[side]);
        GraphicsUtil.drawImage(g, TileImages.windIcon(game.getWind(), humanBanker), 2 + badgeStartX[side], 2 + badgeStartY[side]);
    }

    /**
     * Skips wall slots already consumed up to the tail index: first-row slot n goes when 2n + 2 <=
     * tailIndex, second-row slot n when 2(n - 7) + 1 <= tailIndex, so tailIndex 3 removes slots 0,
     * 7 and 8.
     */
    protected void drawWallStack(Graphics g)
    {
        for (byte n = 0; n < 14; n++)
        {
            if (game.getTailIndex() > 0 && ((n - ((n >= 7) ? 7 : 0)) * 2) + ((n >= 7) ? 1 : 2) <= game.getTailIndex())
            {
                continue;
            }

            // Slots 9 through 9 + tailIndex show tileAt(135 - 2(n - 7)), e.g. slot 9 reads 131.
            Image image = ((n >= 9 && n <= 9 + game.getTailIndex())) ? getTileImage(game.tileAt((short)(135 - ((n - 7) * 2)))) : getHorizontalBackImage();
            GraphicsUtil.drawImage(g, image, 32 + ((n % 7) * 9), 60 + ((n / 7) * -5));
        }
    }

    /**
     * Paints the whole canvas black before each frame.
     */
    protected void clearScreen(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
    }
}
