package oracle.graphics.vgs.ui;

import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Stand-in for the graphics package's Text helper: draws a string with underline and
 * strike-through lines as the style asks.
 */
public final class Text
{
  /** Style bit for an underlined string; it lies beside java.awt.Font's BOLD and ITALIC bits. */
  public static final int UNDERLINE = 4;

  /** Style bit for a struck-through string. */
  public static final int OVERSTRIKE = 8;

  private Text()
  {
  }

  /**
   * Draws s with its baseline at (x, y) in the current colour and font, then a line under it for
   * UNDERLINE and a line through the middle of its lower-case letters for OVERSTRIKE.
   */
  public static void drawUnderlineOverstrike(Graphics g, String s, int x, int y, int style)
  {
    if (s == null || s.isEmpty())
      return;
    g.drawString(s, x, y);
    FontMetrics metrics = g.getFontMetrics();
    int width = metrics.stringWidth(s);
    if ((style & UNDERLINE) != 0)
    {
      int underline = y + Math.max(1, metrics.getDescent() / 2);
      g.drawLine(x, underline, x + width - 1, underline);
    }
    if ((style & OVERSTRIKE) != 0)
    {
      int strike = y - metrics.getAscent() / 3;
      g.drawLine(x, strike, x + width - 1, strike);
    }
  }
}
