/*
 * Draws multi-line text in a canvas, breaking it at any character so that each line fits the
 * width, and stopping at as many lines as the height holds. paint first fills aSeparate with the
 * start offset of each line. It breaks either greedily, taking the longest prefix that fits, or
 * toward an even target width when bit 0x10 of the custom alignment is set. It then places the
 * block vertically and each line horizontally. Text past the last line that fits is not drawn, and
 * nothing is drawn for empty text.
 */
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

//LABEL AREA
//Display a text of multi lines & no longer than
//a block, extended from CANVAS
//same as command DrawText when using API

public class LabelArea extends Canvas {

  protected String m_strText;     //Text to Display
  protected int m_nAlignment;     //Align Mode: 0 left, 1 center, 2 right
  protected int m_nCustomAlignment; //Low 4 bits: vertical mode; bit 0x10: even line widths

  public LabelArea() {
    setText("");
    setAlignment(0);
    setCustomAlignment(0);
  }
  public LabelArea(String text) {
    setText(text);
    setAlignment(0);
    setCustomAlignment(0);
  }
  public LabelArea(String text, int alignment) {
    setText(text);
    setAlignment(alignment);
    setCustomAlignment(0);
  }
  public LabelArea(String text, int alignment, int customalignment) {
    setText(text);
    setAlignment(alignment);
    setCustomAlignment(customalignment);
  }

  public String getText() {
    return m_strText;
  }
  public synchronized void setText(String text) {
    try {
      m_strText = text;
    }
    catch (NullPointerException errPalam) {
      m_strText = "";
    }
  }

  public int getAlignment() {
    return m_nAlignment;
  }
  public synchronized void setAlignment(int alignment) {
    try {
      m_nAlignment = alignment;
    }
    catch (IllegalArgumentException errArg) {
      m_nAlignment = 0;
    }
  }

  public int getCustomAlignment() {
    return m_nCustomAlignment;
  }
  public synchronized void setCustomAlignment(int alignment) {
    m_nCustomAlignment = alignment;
  }

  public void paint(Graphics gLabel) {
    FontMetrics fMetrics = getFontMetrics(getFont());
    Dimension dSize = getSize();
    // One pixel is added between lines; with a 15-pixel font height and a 50-pixel area, 50 / 16
    // gives 3 lines.
    int nDrawHeight = fMetrics.getHeight() + 1;
    int nLineMax = (dSize.height / nDrawHeight);
    int nLength = m_strText.length();

    if (nLineMax > 0 && nLength > 0) {
      int nPre = 0;
      try {
        // Line n is the substring from aSeparate[n] to aSeparate[n + 1].
        int[] aSeparate = new int[nLineMax + 1];
        aSeparate[0] = 0;
        int x, y, nLine;

        //spread the text evenly over the lines
        if ((m_nCustomAlignment & 0x10) == 0x10) {
          int nAverageWidth = fMetrics.stringWidth(m_strText);
          // The target width is the total text width over the estimated line count, limited by the
          // lines that fit: 250 pixels of text in a 100-wide area gives 250 / 100 + 1 = 3 lines
          // and a target of 83.
          nLine = (nAverageWidth / dSize.width) + 1;
          if (nLine > nLineMax)
            nAverageWidth = nAverageWidth / nLineMax;
          else
            nAverageWidth = nAverageWidth / nLine;

          if (nAverageWidth > dSize.width)
            nAverageWidth = dSize.width;

          for (nLine = 0; nLine < nLineMax; nLine++) {
            int nCount = nLength;
            if (fMetrics.stringWidth(m_strText.substring(aSeparate[nLine], nCount)) >
              nAverageWidth) {
              // Shortens the line one character at a time until it fits the target. If it then
              // falls short and one more character still fits the full width, that character is
              // kept, so a line may pass the target but never the area width.
              for (--nCount; nCount > nPre; nCount--) {
                int nTempWidth = fMetrics.stringWidth(
                  m_strText.substring(aSeparate[nLine], nCount));

                if (nTempWidth <= nAverageWidth) {
                  if ( (nTempWidth < nAverageWidth) &&
                      ( fMetrics.stringWidth(
                      m_strText.substring(aSeparate[nLine], nCount + 1))
                       <= dSize.width ) ) //if move forward one
                    ++nCount;
                  break;
                }
              }
            }
            aSeparate[nLine+1] = nCount;

            // Once all text is placed, the line count shrinks to the lines used, so the vertical
            // offsets below count only drawn lines.
            if (nCount >= nLength) {
              nLineMax = nLine + 1;
              break;
            }

            nPre = nCount;
          }
        }
        else {
          for (nLine = 0; nLine < nLineMax; nLine++) {
            int nCount;
            // Scans back from the end of the text to the longest prefix that fits the width; if
            // not even one character fits, nCount stops at nPre and the line is empty.
            for (nCount = nLength;
                nCount > nPre &&
                fMetrics.stringWidth(m_strText.substring(aSeparate[nLine], nCount)) > dSize.width;
                --nCount);

            aSeparate[nLine + 1] = nCount;
            if (nCount >= nLength) {
              nLineMax = nLine + 1;
              break;
            }
            nPre = nCount;
          }
        }

        // Starting at the ascent puts the first line's top at the block's top; middle mode splits
        // the spare height, so 3 lines of 16 in 50 pixels start one pixel down.
        y = fMetrics.getAscent();
        switch (m_nCustomAlignment & 15 ) {
          case 1: //top
            break;
          case 2: //bottom
            y += dSize.height - nDrawHeight * nLineMax;
            break;

          case 0: //middle
          default:
            y += (dSize.height - nDrawHeight * nLineMax) >> 1;
            break;
        }

        for (nLine = 0; nLine < nLineMax; nLine++) {

          nLength = fMetrics.stringWidth(
            m_strText.substring(aSeparate[nLine], aSeparate[nLine + 1]));

          switch (m_nAlignment) {
            case 1:
              x = (dSize.width - nLength) >> 1;
              break;

            case 2:
              x = dSize.width - nLength;
              break;
            case 0:
            default:
              x = 0;
              break;
          }

          gLabel.drawString
            (m_strText.substring
              (aSeparate[nLine], aSeparate[nLine + 1]), x, y);

          y += nDrawHeight;
        }
      }
      catch (ArrayIndexOutOfBoundsException errArray) { }
      catch (IndexOutOfBoundsException errSubStr) { }
    }
  }
}
