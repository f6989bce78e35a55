/*
 * Full-screen progress display: a white background, an optional image centered a little above the
 * middle, a border box and a filled bar whose width is progress. After startTimer, ProgressTicker
 * runs about every 500 ms on the canvas's Timer. Each run widens the bar by 10 pixels, shifts its
 * fill color by stepColor and repaints, and it also holds the timer thread for 1 s. awaitFinish
 * blocks its caller until the bar is wide enough, then stops the timer.
 */
package mahjong;

import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ProgressCanvas extends FullCanvas {

  public ProgressCanvas(int w, int h, int maxValue) {
    this(w, h, maxValue, -1, -1);
  }

  public ProgressCanvas(int w, int h, int maxValue, int borderColor,
      int fillColor) {
    this.timer = new Timer();
    this.ticker = new ProgressTicker(this);
    this.barWidth = w;
    this.barHeight = h - 7;
    // maxValue is the starting bar width and must be between 1 and w, since barSpan = w / maxValue
    // is then used as a divisor.
    this.progress = maxValue;
    this.offset = -this.progress;
    // A value of -1 selects the red border and yellow fill.
    this.borderColor = borderColor == -1 ? REDCOLOR : borderColor;
    this.fillColor = fillColor == -1 ? YELLOWCOLOR : fillColor;
    this.barSpan = this.barWidth / this.progress;
    // Per-channel step from the fill toward 221, 239, 239 over barSpan ticks, packed into one int;
    // for yellow 0xFFFF00 and barSpan 5 the steps are -6, -3 and 47.
    this.stepColor = (((221 - ((0xFF0000 & this.fillColor) >> 16))
        / this.barSpan << 16)
        + ((239 - ((0xFF00 & this.fillColor) >> 8))
        / this.barSpan << 8) + ((239 - (0xFF & this.fillColor))
        / this.barSpan));
    this.colorAccumulator = this.fillColor;
    // The bar is centered horizontally and drawn 15 pixels above barY, which puts it 20 pixels
    // below the middle.
    this.barX = (getWidth() - this.barWidth) / 2;
    this.barY = getHeight() / 2 + 35;
  }

  /**
   * Stores a label text and its position.
   */
  public void setLabel(String txt, int x, int y) {
    this.label = txt;
    this.labelX = x;
    this.labelY = y;
  }

  /**
   * Loads the image drawn in the middle of the screen; returns false if it
   * cannot be loaded.
   */
  public boolean loadImage(String imageName) {
    if (imageName == null) {
      return false;
    }
    try {
      this.loadedImage = Image.createImage(imageName);
    } catch (Exception ex) {
      return false;
    }
    return true;

  }

  protected void paint(Graphics g) {
    g.setColor(WHITECOLOR);
    g.fillRect(0, 0, getWidth(), getHeight());
    if (this.loadedImage != null) {
      g.drawImage(loadedImage, (getWidth() - this.loadedImage.getWidth()) / 2,
          (getHeight() - loadedImage.getHeight()) / 2 - 6,
          Graphics.TOP | Graphics.LEFT);
    }
    g.setColor(this.borderColor);
    g.drawRect(this.barX - 1, this.barY - 1 - 15, this.barWidth + 1 + 5,
        this.barHeight + 1);
    // offset only ever rises to 0 here, which lets awaitFinish end once progress alone fills the
    // bar.
    if (offset < 0) {
      offset = 0;
    }
    g.setColor(this.colorAccumulator);
    g.fillRect(this.barX, this.barY - 15, this.progress, this.barHeight);
  }

  public void startTimer() {
    this.timer.schedule(this.ticker, 500L, 500L);
  }

  public void awaitFinish() {
    // Busy-waits on the volatile fields. With barWidth 100, maxValue 20 and offset clamped to 0 by
    // a paint, it ends after 8 ticks raise progress to 100.
    while (offset < this.barWidth - this.progress) {
    }
    timer.cancel();
    System.gc();
  }
  private final int REDCOLOR = 0xFF0000;
  private final int YELLOWCOLOR = 0xFFFF00;
  private final int WHITECOLOR = 0xFFFFFF;
  private int barWidth;
  private int barHeight;
  private volatile int progress;
  private int borderColor;
  private int fillColor;
  private String label;
  private int barSpan;
  private int stepColor;
  private int colorAccumulator;
  private int barX;
  private int barY;
  private int labelX;
  private int labelY;
  private volatile int offset;
  private Timer timer;
  private ProgressCanvas.ProgressTicker ticker;
  private Image image;
  private Image secondImage;
  private Image loadedImage;

  private static class ProgressTicker extends TimerTask {

    public ProgressTicker(ProgressCanvas screen) {
      this.screen = screen;
    }

    public void run() {
      this.screen.colorAccumulator = this.screen.colorAccumulator
          + this.screen.stepColor;
      this.screen.progress += 10;
      this.screen.repaint();
      try {
        // Sleeping here delays the next run, since the Timer runs its tasks on one thread.
        Thread.sleep(1000L);
      } catch (Exception e) {
      }
    }
    private final ProgressCanvas screen;
  }
}
