/*
 * Draws a header on the first line and wraps the body text in a column to its right, whose width
 * is the area width minus the header width. Line breaking follows the base class's greedy or
 * even-width (bit 0x10) scheme against the body width, and also records the widest line.
 * m_nAlignment places the header together with the first body line as one block; m_nBodyAlignment
 * then places each body line within the widest line's width. Nothing is drawn when the text is
 * empty, no line fits, or the header is as wide as the area.
 */
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

//LABEL AREA WITH HEAD
//Extended from LabelArea, it can display a header
//of the area. Generally, the header should be
//parted with any space letter.
//the sample is like along:
// Description:   This is a test.This
//            is a test.This is a test.

public class LabelAreaWithHead extends LabelArea {

  protected String m_strHeader;
  /**
   * Alignment of body lines inside the column: 1 centers, 2 right-aligns, and any other value
   * left-aligns.
   */
  protected int m_nBodyAlignment;

  /**
   * The base no-argument constructor sets empty text, so this instance draws nothing until setText
   * is called.
   */
  public LabelAreaWithHead() {
    setHeader("");
    setBodyAlignment(0);
  }
  public LabelAreaWithHead(String header, String text) {
    super(text);
    setHeader(header);
    setBodyAlignment(0);
  }
  public LabelAreaWithHead(String header, String text, int alignment,
    int bodyalignment) {
    super(text, alignment);
    setHeader(header);
    setBodyAlignment(bodyalignment);
  }
  public LabelAreaWithHead(String header, String text, int alignment,
    int bodyalignment, int customalignment) {
    super(text, alignment, customalignment);
    setHeader(header);
    setBodyAlignment(bodyalignment);
  }

  public String getHeader() {
    return m_strHeader;
  }
  public synchronized void setHeader(String text) {
    try {
      m_strHeader = text;
    }
    catch (NullPointerException errPalam) {
      m_strHeader = "";
    }
  }

  public int getBodyAlignment() {
    return m_nBodyAlignment;
  }
  public synchronized void setBodyAlignment(int alignment) {
    try {
      m_nBodyAlignment = alignment;
    }
    catch (IllegalArgumentException errArg) {
      m_nBodyAlignment = 0;
    }
  }

  public void paint(Graphics gLabel) {
    FontMetrics fMetrics = getFontMetrics(getFont());
    Dimension dSize = getSize();
    int nDrawHeight = fMetrics.getHeight() + 1;
    int nLineMax = dSize.height / nDrawHeight;
    int nLength = m_strText.length();

    if (nLineMax > 0 && nLength > 0) {
      int x, y, nLine;
      int nHeadWidth = fMetrics.stringWidth(m_strHeader);

      if (nHeadWidth < dSize.width) {
        int nBodyWidth = dSize.width - nHeadWidth;
        int nPre = 0;
        // Width of the widest body line, used to align lines within the column.
        int nMaxWidth = 0;
        int nTempWidth = 0;

        try {
          int[] aSeparate = new int[nLineMax + 1];

          aSeparate[0] = 0;

          //spread the text evenly over the lines
          if ((m_nCustomAlignment & 0x10) == 0x10) {
            int nAverageWidth = fMetrics.stringWidth(m_strText);
            int nTempWidth2 = 0;
            // Same estimate as the base class, but against the body width: 300 pixels of text in a
            // 100-wide column gives 4 lines and a target of 75 when 4 or more lines fit.
            nLine = (nAverageWidth / nBodyWidth) + 1;

            if (nLine > nLineMax)
              nAverageWidth = nAverageWidth / nLineMax;
            else
              nAverageWidth = nAverageWidth / nLine;

            if (nAverageWidth > nBodyWidth)
              nAverageWidth = nBodyWidth;

            for (nLine = 0; nLine < nLineMax; nLine++) {
              int nCount = nLength;

              nTempWidth = fMetrics.stringWidth(
                m_strText.substring(aSeparate[nLine], nCount));
              if (nTempWidth > nAverageWidth) {
                for (--nCount; nCount > nPre; nCount--) {
                  nTempWidth = fMetrics.stringWidth(m_strText.substring(
                    aSeparate[nLine], nCount));

                  if (nTempWidth <= nAverageWidth) {
                    if (nTempWidth < nAverageWidth) {
                      nTempWidth2 = fMetrics.stringWidth(m_strText.substring(
                        aSeparate[nLine], nCount + 1));
                      //if move forward one
                      if (nTempWidth2 <= nBodyWidth) {
                        ++nCount;
                        // Keeps nTempWidth equal to the kept line's width, so nMaxWidth includes
                        // the character just added.
                        nTempWidth = nTempWidth2;
                      }
                    }
                    break;
                  }
                }
              }

              // When the whole remainder fits, nTempWidth still holds its width from the first
              // measurement.
              if (nTempWidth > nMaxWidth)
                nMaxWidth = nTempWidth;

              aSeparate[nLine + 1] = nCount;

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
              // Finds the longest prefix that fits the body width; the width of the last prefix
              // tried stays in nTempWidth for nMaxWidth.
              for (nCount = nLength;
                   nCount > nPre; --nCount) {
                nTempWidth = fMetrics.stringWidth(
                  m_strText.substring(aSeparate[nLine], nCount));

                if (nTempWidth <= nBodyWidth)
                  break;
              }
              if (nTempWidth > nMaxWidth)
                nMaxWidth = nTempWidth;

              aSeparate[nLine + 1] = nCount;
              if (nCount >= nLength) {
                nLineMax = nLine + 1;
                break;
              }
              nPre = nCount;
            }
          }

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

          // The header and first body line are aligned as one block: a 200-wide area, a 50-wide
          // header and a 100-wide first line give x = 25 when centered and 50 when right-aligned.
          nLength = nHeadWidth + fMetrics.stringWidth(
            m_strText.substring(aSeparate[0], aSeparate[1]));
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

          // The header shares the first line's baseline.
          gLabel.drawString(m_strHeader, x, y);

          //left edge of the body text
          nHeadWidth += x;
          for (nLine = 0; nLine < nLineMax; nLine++) {

            nLength = fMetrics.stringWidth(
              m_strText.substring(aSeparate[nLine], aSeparate[nLine + 1]));

            switch (m_nBodyAlignment) {
              case 1:
                // Centered within the widest line: a 100-wide line with nMaxWidth 120 starts 10
                // pixels past the header.
                x = nHeadWidth + ((nMaxWidth - nLength) >> 1);
                break;

              case 2:
                // Right-aligned lines end where the widest line ends, not at the area's edge.
                x = nHeadWidth + nMaxWidth - nLength;
                break;

              case 0:
              default:
                x = nHeadWidth;
                break;
            }

            gLabel.drawString(
              m_strText.substring(aSeparate[nLine], aSeparate[nLine + 1]), x, y);

            y += nDrawHeight;
          }
        }
        catch (ArrayIndexOutOfBoundsException errArray) { }
        catch (IndexOutOfBoundsException errSubStr) { }
      }
    }
  }
}
