import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import javax.swing.DebugGraphics;
import org.junit.jupiter.api.Test;

// ControlsTest                      (JAVA, test)
//
//  NetSpeed's controls, drawn as their callers use them.
//

public class ControlsTest {

	private static final Font FONT = new Font (Font.MONOSPACED, Font.PLAIN, 12);

	//---------------------------------
	// Records What paint Draws.
	//---------------------------------
	private static class Recorder extends DebugGraphics {
		private final List<String> m_lstDrawn = new ArrayList<String> ();
		Recorder () {
			super (new BufferedImage (400, 200, BufferedImage.TYPE_INT_RGB).getGraphics ());
		}
		public void drawString (String strText, int x, int y) {
			m_lstDrawn.add (strText + "@" + x + "," + y);
		}
		public void drawLine (int x1, int y1, int x2, int y2) {
			m_lstDrawn.add (getColor ().getRGB () + ":" + x1 + "," + y1 + "-" + x2 + "," + y2);
		}
	}

	private static List<String> Paint (Component cpControl, int nWidth, int nHeight) {
		cpControl.setFont (FONT);
		cpControl.setSize (nWidth, nHeight);
		Recorder rcGraphics = new Recorder ();
		cpControl.paint (rcGraphics);
		return rcGraphics.m_lstDrawn;
	}

	private static FontMetrics Metrics (Component cpControl) {
		return cpControl.getFontMetrics (FONT);
	}

	@Test
	public void ProgressBarDrawsInProportionAndCheckersWhenInactive () {
		BufferedImage imBar = new BufferedImage (261, 16, BufferedImage.TYPE_INT_RGB);
		ProgressCtrl pcBar = new ProgressCtrl () {
			public Graphics getGraphics () {
				return imBar.getGraphics ();
			}
		};
		int nNavy = new Color (0, 0, 128).getRGB ();
		int nGrey = new Color (198, 198, 198).getRGB ();
		pcBar.SetRange (10);
		pcBar.SetPos (3);
		// Position 3 of 10 over 256 pixels: 76 pixels of bar from x = 3, white from one past it.
		assertEquals (nNavy, imBar.getRGB (78, 8));
		assertEquals (Color.white.getRGB (), imBar.getRGB (80, 8));
		assertEquals (30, pcBar.GetPercent ());
		pcBar.OffsetPos (20);
		assertEquals (10, pcBar.GetPos ());
		assertEquals (100, pcBar.GetPercent ());
		assertEquals (nNavy, imBar.getRGB (258, 8));
		pcBar.SetPos (-1);
		// Inactive: a checkerboard on white in place of the bar, every other pixel from (4,3) and (3,4).
		assertEquals (nGrey, imBar.getRGB (4, 3));
		assertEquals (nGrey, imBar.getRGB (3, 4));
		assertEquals (Color.white.getRGB (), imBar.getRGB (4, 4));
		pcBar.SetPos (5);
		pcBar.Clear ();
		assertEquals (-1, pcBar.GetPos ());
		assertEquals (10, pcBar.GetRange ());
		// Not displayed yet: there is nothing to draw on, and the position is kept.
		ProgressCtrl pcHidden = new ProgressCtrl ();
		pcHidden.SetPos (3);
		pcHidden.OffsetPos (1);
		pcHidden.SetPercent (50);
		assertEquals (5, pcHidden.GetPos ());
	}

	@Test
	public void LabelAreaWrapsGreedyOrEvenAndPlacesTheLines () {
		LabelArea laArea = new LabelArea ("abcdefghijklmnopqrstuvwxy", 0, 1);
		FontMetrics fmArea = Metrics (laArea);
		int nChar = fmArea.charWidth ('a');
		int nLine = fmArea.getHeight () + 1;
		int nAscent = fmArea.getAscent ();
		// Greedy, top, left: ten characters a line.
		assertEquals (List.of ("abcdefghij@0," + nAscent, "klmnopqrst@0," + (nAscent + nLine), "uvwxy@0," + (nAscent + 2 * nLine)),
						Paint (laArea, nChar * 10, nLine * 3));
		// Even, bottom, right: 25 characters over three lines of about 8.3 give 9, 9 and 7.
		laArea.setAlignment (2);
		laArea.setCustomAlignment (0x12);
		int nBottom = nAscent + nLine * 4 - nLine * 3;
		assertEquals (List.of ("abcdefghi@" + nChar + "," + nBottom, "jklmnopqr@" + nChar + "," + (nBottom + nLine),
								"stuvwxy@" + 3 * nChar + "," + (nBottom + 2 * nLine)),
						Paint (laArea, nChar * 10, nLine * 4));
		// Greedy, middle, center: only two lines fit.
		laArea.setAlignment (1);
		laArea.setCustomAlignment (0);
		int nMiddle = nAscent + ((nLine * 2 + 6 - nLine * 2) >> 1);
		assertEquals (List.of ("abcdefghij@0," + nMiddle, "klmnopqrst@0," + (nMiddle + nLine)),
						Paint (laArea, nChar * 10, nLine * 2 + 6));
	}

	@Test
	public void LabelAreaWithHeadDrawsTheHeadOnceAndIndentsTheBody () {
		LabelAreaWithHead lhArea = new LabelAreaWithHead ("Head:", "abcdefghijklmno", 0, 1, 1);
		FontMetrics fmArea = Metrics (lhArea);
		int nChar = fmArea.charWidth ('a');
		int nLine = fmArea.getHeight () + 1;
		int nAscent = fmArea.getAscent ();
		// Head 5 wide, area 15: a body of 10, so 10 and 5 characters; the short line centred in 10.
		assertEquals (List.of ("Head:@0," + nAscent, "abcdefghij@" + 5 * nChar + "," + nAscent,
								"klmno@" + (5 * nChar + ((10 * nChar - 5 * nChar) >> 1)) + "," + (nAscent + nLine)),
						Paint (lhArea, nChar * 15, nLine * 3));
		// Even mode, right body, the block centred by the head and the first line.
		lhArea.setAlignment (1);
		lhArea.setBodyAlignment (2);
		lhArea.setCustomAlignment (0x11);
		int x = (nChar * 20 - (5 * nChar + 8 * nChar)) >> 1;
		assertEquals (List.of ("Head:@" + x + "," + nAscent, "abcdefgh@" + (x + 5 * nChar) + "," + nAscent,
								"ijklmno@" + (x + 5 * nChar + nChar) + "," + (nAscent + nLine)),
						Paint (lhArea, nChar * 20, nLine * 3));
		// A head as wide as the area leaves nothing to draw.
		assertEquals (List.of (), Paint (lhArea, nChar * 5, nLine * 3));
	}

	@Test
	public void ClickLabelUnderlinesByAlignmentAndHoversInItsColour () throws Exception {
		ClickLabel clLink = new ClickLabel ("abcd");
		int nText = Metrics (clLink).stringWidth ("abcd");
		int nGrey = new Color (128, 128, 128).getRGB ();
		assertEquals (List.of (nGrey + ":2,19-" + (nText + 2) + ",19"), Paint (clLink, 100, 20));
		clLink.setAlignment (Label.CENTER);
		int nLeft = (100 - nText) >> 1;
		assertEquals (List.of (nGrey + ":" + nLeft + ",19-" + (nText + nLeft) + ",19"), Paint (clLink, 100, 20));
		clLink.setAlignment (Label.RIGHT);
		// A text wider than the label is cut to the width less 4.
		clLink.setText ("abcdefghijklmnopqrstuvwxyz");
		assertEquals (List.of (nGrey + ":" + 2 + ",19-98,19"), Paint (clLink, 100, 20));
		clLink.dispatchEvent (new MouseEvent (clLink, MouseEvent.MOUSE_ENTERED, 0, 0, 5, 5, 0, false));
		assertEquals (new Color (0, 0, 128), clLink.getForeground ());
		clLink.dispatchEvent (new MouseEvent (clLink, MouseEvent.MOUSE_EXITED, 0, 0, 5, 5, 0, false));
		assertEquals (new Color (128, 128, 128), clLink.getForeground ());
	}
}
