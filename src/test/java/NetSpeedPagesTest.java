/*
 * Checks NetSpeed's pages and input through AppletRun, each test on its own viewer closed by its
 * try block. Clicking m_lblAbout switches m_iDrawMode and which labels are visible, and m_lblClose
 * switches them back. A key released on the button starts a run, and focus asked for by the applet
 * or the progress bar passes on to the button. BkColor sets the background, with white for a value
 * that can't be read.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import org.junit.jupiter.api.Test;

// NetSpeedPagesTest                 (JAVA, test)
//
//  The about page, the keyboard and focus, and the background colour, through the applet as the
//  host stand-in starts it.
//

public class NetSpeedPagesTest {

	/**
	 * Values of m_iDrawMode for the measuring page and the about page.
	 */
	private static final int WIN_MEASURE = 0;
	private static final int WIN_ABOUT = 10;

	@Test
	public void AboutPageShowsTheVersionAndGoesBack () throws Exception {
		try (AppletRun arRun = new AppletRun ()) {
			AppletRun.Click (arRun.Component ("m_lblAbout"));
			assertEquals (WIN_ABOUT, arRun.Get ("m_iDrawMode"));
			assertEquals ("Version 3.2.2", arRun.Text ("m_lblVersion"));
			for (String strShown : new String[] {"m_lblVersion", "m_lblLicence", "m_lblClose"}) {
				assertTrue (arRun.Component (strShown).isVisible (), strShown);
			}
			assertFalse (arRun.Component ("m_lblCopyright").isVisible ());
			assertFalse (arRun.Component ("m_btnMeasure").isVisible ());
			assertEquals ("\u623b\u308b", arRun.Text ("m_lblClose"));
			AppletRun.Click (arRun.Component ("m_lblClose"));
			assertEquals (WIN_MEASURE, arRun.Get ("m_iDrawMode"));
			assertTrue (arRun.Component ("m_btnMeasure").isVisible ());
			assertFalse (arRun.Component ("m_lblVersion").isVisible ());
		}
	}

	@Test
	public void WithTheCopyrightFlagTheVendorLinkHoversAndOpens () throws Exception {
		try (AppletRun arRun = new AppletRun ()) {
			arRun.Set ("m_nCopyright", 1);
			AppletRun.Click (arRun.Component ("m_lblAbout"));
			assertTrue (arRun.Component ("m_lblCopyright").isVisible ());
			Component cpVendor = arRun.Component ("m_lblRadish");
			assertTrue (cpVendor.isVisible ());
			AppletRun.Dispatch (new MouseEvent (cpVendor, MouseEvent.MOUSE_ENTERED, 0, 0, 2, 2, 0, false));
			assertEquals (new Color (0, 0, 128), cpVendor.getForeground ());
			// The mark keeps earlier runs' output out of the comparison below.
			int nMark = AppletRun.Mark ();
			AppletRun.Click (cpVendor);
			// A click asks the host to open the vendor address in the _blank target.
			assertEquals ("showDocument http://www.vendor.example/ _blank\n", AppletRun.Output ().substring (nMark));
		}
	}

	@Test
	public void EnterOrSpaceStartsARunAndFocusGoesToTheButton () throws Exception {
		for (int nKey : new int[] {KeyEvent.VK_ENTER, KeyEvent.VK_SPACE}) {
			try (AppletRun arRun = new AppletRun ()) {
				assertTrue (arRun.PassLicence ());
				Component cpButton = arRun.Component ("m_btnMeasure");
				// The run starts on KEY_RELEASED, and the test tries Enter and Space in turn.
				AppletRun.Dispatch (new KeyEvent (cpButton, KeyEvent.KEY_RELEASED, 0, 0, nKey, KeyEvent.CHAR_UNDEFINED));
				// No site answers, so the run that started ends at once on the measuring error.
				arRun.WaitForEnd ();
				assertEquals ("\u30a8\u30e9\u30fc\u756a\u53f7 51", arRun.Text ("m_lblPercent"));
				// Both the applet and the progress bar must gain focus and then hand it to the
				// button.
				for (Component cpFocus : new Component[] {arRun.m_nsApplet, arRun.Component ("m_pcProgress")}) {
					boolean[] aGained = {false};
					cpFocus.addFocusListener (new FocusAdapter () {
						public void focusGained (FocusEvent eFocus) {
							aGained[0] = true;
						}
					});
					cpFocus.requestFocus ();
					AppletRun.WaitFor ("the focus through " + cpFocus.getName () + " to the button", () -> aGained[0]
						&& (KeyboardFocusManager.getCurrentKeyboardFocusManager ().getFocusOwner () == cpButton));
				}
			}
		}
	}

	@Test
	public void BkColorSetsTheBackgroundAndABadOneGivesWhite () throws Exception {
		try (AppletRun arRun = new AppletRun ("BkColor=0x336699")) {
			assertEquals (new Color (0x336699), arRun.m_nsApplet.getBackground ());
		}
		try (AppletRun arRun = new AppletRun ("BkColor=blue")) {
			// A value that can't be read as a colour falls back to white.
			assertEquals (Color.white, arRun.m_nsApplet.getBackground ());
		}
	}
}
