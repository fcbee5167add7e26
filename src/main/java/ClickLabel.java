/*
 * Shows an AWT label styled as a hyperlink. paint draws an underline below the text in the current
 * foreground color. Each constructor registers a mouse adapter that switches the foreground
 * between the in-focus and out-of-focus colors as the pointer enters and leaves, then repaints.
 * The label starts in the out-of-focus color.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

//CLICK LABEL
//An Extension of AWT Label to Display a Label
//like a Hyperlink

public class ClickLabel extends Label {

  // Changes the link's color when the mouse enters or leaves the label

  private Color m_colInFocus; //when mouse entered the label
  private Color m_colOutFocus; //when mouse exited if came from the label

  public ClickLabel() {
    super();
    SetColor();
    addMouseListener(new MyMouseAdapter(this));
  }

  public ClickLabel(String text) {
    super(text);
    SetColor();
    addMouseListener(new MyMouseAdapter(this));
  }

  public ClickLabel(String text, int alignment) {
    super(text, alignment);
    SetColor();
    addMouseListener(new MyMouseAdapter(this));
  }

  public void SetColor() {
    // Default colors are dark blue while the pointer is over the label and mid gray otherwise.
    SetColor(new Color(0, 0, 128), new Color(128, 128, 128));
  }

  //Change Label Color
  public void SetColor(Color colInFocus, Color colOutFocus) {
    m_colInFocus = colInFocus;
    m_colOutFocus = colOutFocus;
    setForeground(m_colOutFocus);
  }
  public void SetInFocusColor(Color colInFocus) {
    // Only stored here; the visible color changes at the next mouseEntered.
    m_colInFocus = colInFocus;
  }
  public void SetOutFocusColor(Color colOutFocus) {
    m_colOutFocus = colOutFocus;
    setForeground(m_colOutFocus);
  }

  public void paint(Graphics gLabel) {
    // The underline spans the text width, clipped so a 2-pixel margin stays at each side, and sits
    // on the bottom pixel row.
    int nLength = getFontMetrics(getFont()).stringWidth(getText());
    int nWidth = getSize().width;
    int nHeight = getSize().height - 1;

    gLabel.setColor(getForeground());
    if (nLength > (nWidth - 4) )
      nLength = nWidth - 4;

    switch (getAlignment()) {
      case Label.LEFT:
        gLabel.drawLine(2, nHeight, nLength + 2, nHeight);
        break;
      case Label.CENTER:
        // Centered case: for a width of 100 and text 60 wide, the line runs from 20 to 80.
        gLabel.drawLine( (nWidth - nLength) >> 1, nHeight,
          nLength + ( (nWidth - nLength) >> 1), nHeight);
        break;
      case Label.RIGHT:
        gLabel.drawLine(nWidth - nLength - 2, nHeight, nWidth - 2, nHeight);
        break;
    }
  }

  public static class MyMouseAdapter extends MouseAdapter
  {
    private final ClickLabel clickLabel;
      
    public MyMouseAdapter(ClickLabel label) 
    {
      clickLabel = label;
    }
      
    public void mouseEntered(MouseEvent eMouse) {
      clickLabel.setForeground(clickLabel.m_colInFocus);
      clickLabel.repaint();
    }

    public void mouseExited(MouseEvent eMouse) {
      clickLabel.setForeground(clickLabel.m_colOutFocus);
      clickLabel.repaint();
    }
  }
}
