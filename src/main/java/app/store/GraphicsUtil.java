/*
 * Loads images from resource paths and draws images and strings anchored at their top-left corner.
 * The outlined-text helper draws the string in the outline colour at eight one-pixel offsets
 * around the point, then in the fill colour at the point itself.
 */
package app.store;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * 图像的通用读取以及画图操作
 */
public class GraphicsUtil {
	
	/*
	 * 读取指定路径的图片，返回的对象是Image
	 */
	public static Image loadImage(String path) {
		// Returns null when the image cannot be read, so callers must check before drawing.
		Image image = null;
		try {
			image = Image.createImage(path);
		} catch (IOException e) {
		}
		return image;
	}

	/*
	 * 绘制图形操作
	 */
	public static void drawImage(Graphics graphics, Image image, int x, int y) {
		graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT );
	}

	/*
	 * 绘制文字操作
	 */
	public static void drawText(Graphics graphics, String text, int x, int y) {
		graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT );
	}
	
	/*
	 * outliner与fill表示字体的外环和字体内部的颜色
	 */
	public static void drawOutlinedText(Graphics graphics, String text,
			int x, int y, int outlinerR, int outlinerG, int outlinerB,
			int fillR, int fillG, int fillB) {
		// The copies one pixel around (x, y) form the border, and the fill pass drawn last sits on
		// top of them.
		graphics.setColor(outlinerR, outlinerG, outlinerB);
		drawText(graphics, text, x - 1, y - 1);
		drawText(graphics, text, x, y - 1);
		drawText(graphics, text, x + 1, y - 1);
		drawText(graphics, text, x - 1, y);
		drawText(graphics, text, x + 1, y);
		drawText(graphics, text, x - 1, y + 1);
		drawText(graphics, text, x, y + 1);
		drawText(graphics, text, x + 1, y + 1);
		graphics.setColor(fillR, fillG, fillB);
		drawText(graphics, text, x, y);
	}

	
}
