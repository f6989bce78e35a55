/*
 * Builds tile and wind images at run time by cropping cells out of sprite sheets and layering them
 * onto a blank frame.
 */
package mahjong;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.store.GraphicsUtil;

/**
 * Class for combining small images to form a larger image of tiles.
 */
public class TileImages {
    
    public static Image windIcon(byte windID, boolean horizontal) {
        Image img = Image.createImage(11, 11);
        // The sheet is shifted so the 11×11 cell at column windID lands at the origin. Row 0 holds
        // horizontal icons and row 1 vertical ones, so a vertical icon for windID 2 draws at (-22,
        // -11).
        GraphicsUtil.drawImage(img.getGraphics(), GraphicsUtil.loadImage("/imgs/winds.png"), windID * -11, (horizontal ? 0 : 1) * -11);
        return img;
    }
    
    public static Image verticalTile(byte tileID) {
        return buildTile(false, tileID);
    }
    
    public static Image horizontalTile(byte tileID) {
        return buildTile(true, tileID);
    }
    
    private static Image buildTile(boolean horizontal, byte tileID) {
    	// The tile code's tens digit picks the suit sheet and its units digit the 8 px cell.
    	// Vertical code 23 loads "/imgs/v2.png" shifted left by 16 px.
    	Image frameImg = Image.createImage(9, (horizontal) ? 16 : 17);
        StringBuffer frameStr = new StringBuffer("/imgs/");
        frameStr.append((horizontal) ? "h" : "v");
        frameStr.append("f.png");
        Image uncut = GraphicsUtil.loadImage(frameStr.toString());
        Graphics g = frameImg.getGraphics();
        GraphicsUtil.drawImage(g, uncut, 0, 0);
        StringBuffer suitStr = new StringBuffer("/imgs/");
        suitStr.append((horizontal) ? "h" : "v");
        suitStr.append(tileID / 10);
        suitStr.append(".png");
        Image suitImg = GraphicsUtil.loadImage(suitStr.toString());
        Image cropped = Image.createImage(8, (horizontal) ? 11 : 12);
        Graphics croppedGfx = cropped.getGraphics();
        GraphicsUtil.drawImage(croppedGfx, suitImg, -(tileID % 10 - 1) * 8, 0);
        // The face sits at the top of the frame for horizontal tiles and 3 px down for vertical
        // ones.
        GraphicsUtil.drawImage(g, cropped, 0, (horizontal) ? 0 : 3);
        return frameImg;
    }
    
}
