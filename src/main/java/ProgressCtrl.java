import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;

//Progress Control

public class ProgressCtrl extends Canvas {
  private int m_iWidth;
  private int m_iHeight;
  /**
   * -1 means inactive: paint draws a grey checkered frame instead of a bar.
   */
  private int m_iPos;
  private int m_iRange;

  public ProgressCtrl() {
    m_iPos = -1;
    m_iRange = 10;

    // Interior of 256 by 11; SetSize adds 5 pixels each way for the frame and the 3-pixel inset.
    SetSize(256, 11);
    setBackground(Color.white);
  }

  public ProgressCtrl(int iWidth, int iHeight) {
    m_iPos = -1;
    m_iRange = 10;

    SetSize(iWidth, iHeight);
    setBackground(Color.white);
  }

  public void SetSize(int iWidth, int iHeight) {
    if (iWidth > 0)
      m_iWidth = iWidth;
    else
      m_iWidth = 0;

    if (iHeight > 0)
      m_iHeight = iHeight;
    else
      m_iHeight = 0;

    // Negative sizes become 0; the component is 5 pixels larger than the interior in each
    // direction.
    setSize(m_iWidth + 5, m_iHeight + 5);
  }

  //Clear the Control, init it
  public void Clear() {
    m_iRange = 10;
    m_iPos = -1;
    repaint();
  }

  public void SetRange(int iRange) {
    // Range is kept at least 1 so GetPercent and paint never divide by zero.
    if (iRange > 1)
      m_iRange = iRange;
    else
      m_iRange = 1;
  }

  public int GetRange() {
    return m_iRange;
  }

  public void SetPos(int iPos) {
    // Only the top is clamped; a value below 0 switches paint back to the inactive look.
    if (iPos > m_iRange)
      m_iPos = m_iRange;
    else
      m_iPos = iPos;

    PaintNow();
  }

  public int GetPos() {
    return m_iPos;
  }

  public void OffsetPos(int iPos) {
    m_iPos += iPos;
    if (m_iPos > m_iRange) //the end postion of progress
      m_iPos = m_iRange;
    PaintNow();
  }

  //in percent
  public void SetPercent(int iPos) {
    if (iPos > 100)
      m_iPos = m_iRange;
    else
      m_iPos = (iPos * m_iRange) / 100;

    PaintNow();
  }


  public int GetPercent() {
    return (m_iPos * 100) / m_iRange;
  }

  // Draws at once with the component's own Graphics instead of queuing a repaint; until the
  // control is displayed there is none, and paint draws the position when it is.
  private void PaintNow() {
    Graphics gProgress = this.getGraphics();
    if (gProgress != null) {
      paint(gProgress);
      gProgress.dispose();
    }
  }

  public void paint(Graphics gProgress) {

    if (m_iPos < 0) {
      gProgress.setColor(new Color(132, 132, 132));
      gProgress.drawLine(1, 1, m_iWidth + 3, 1);
      gProgress.drawLine(1, 1, 1, m_iHeight + 3);

      gProgress.setColor(new Color(222, 222, 222));
      gProgress.drawLine(m_iWidth + 4, 1, m_iWidth + 4, m_iHeight + 4);
      gProgress.drawLine(1, m_iHeight + 4, m_iWidth + 3, m_iHeight + 4);

      // The interior is cleared of any bar before the checkered fill.
      gProgress.setColor(Color.white);
      gProgress.fillRect(3, 3, m_iWidth, m_iHeight);

      gProgress.setColor(new Color(198, 198, 198));
      gProgress.drawLine(0, 0, m_iWidth + 4, 0);
      gProgress.drawLine(0, 1, 0, m_iHeight + 4);

      //checkered fill for the inactive state
      for (int y = 3; y < (m_iHeight + 3); y++) {
        // The start column alternates with the row, setting every other pixel in a checkerboard.
        for (int x = 3 + (y % 2); x < (m_iWidth + 3); x += 2)
          gProgress.drawLine(x, y, x, y);
      }
    }
    else {
      // Bar width in pixels: position 3 of range 10 at width 256 gives 76.
      int iProgress = (m_iPos * m_iWidth) / m_iRange;

      gProgress.setColor(Color.black);
      gProgress.drawLine(1, 1, m_iWidth + 3, 1);
      gProgress.drawLine(1, 1, 1, m_iHeight + 3);

      gProgress.setColor(new Color(222, 222, 222));
      gProgress.drawLine(m_iWidth + 4, 1, m_iWidth + 4, m_iHeight + 4);
      gProgress.drawLine(1, m_iHeight + 4, m_iWidth + 3, m_iHeight + 4);

      gProgress.setColor(new Color(123, 123, 123));
      gProgress.drawLine(0, 0, m_iWidth + 4, 0);
      gProgress.drawLine(0, 1, 0, m_iHeight + 4);

      gProgress.setColor(new Color(0, 0, 128));
      gProgress.fillRect(3, 3, iProgress, m_iHeight);

      gProgress.setColor(Color.white);
      // The rest of the interior is cleared to white, from the column right after the bar.
      gProgress.fillRect(3 + iProgress, 3, m_iWidth - iProgress, m_iHeight);
    }
  }
}
