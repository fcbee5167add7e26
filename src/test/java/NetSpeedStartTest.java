/*
 * Three JUnit 5 tests drive the NetSpeed applet through AppletRun inside try-with-resources, so
 * each run is closed even when an assertion fails. One test starts the applet from the page file,
 * and the others start it with given parameters and then call its checks by name.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Paths;
import org.junit.jupiter.api.Test;

// NetSpeedStartTest                 (JAVA, test)
//
//  The start through the host stand-in, the licence check and the parameter check behind it.
//

public class NetSpeedStartTest {

	/**
	 * Head label text expected whenever the licence check fails; every test compares against it.
	 */
	private static final String ERROR_LICENCE = "\u30e9\u30a4\u30bb\u30f3\u30b9\u8a8d\u8a3c\u306b\u5931\u6557";

	@Test
	public void TheSitePageStartsAndEndsAtTheLicenceFailure () throws Exception {
		// The page is read from the stubs folder by a relative path, so the test must run from the
		// project folder.
		try (AppletRun arRun = new AppletRun (AppletViewer.Start (Paths.get ("stubs", "NetSpeed.html").toUri ().toURL ()))) {
			assertTrue (arRun.Component ("m_lblHead").isShowing ());
			assertEquals (ERROR_LICENCE, arRun.Text ("m_lblHead"));
			assertEquals ("\u30a8\u30e9\u30fc", ((LabelArea)arRun.Get ("m_lblLicence")).getText ());
			// After the failure the measure button is still shown but disabled.
			assertFalse (arRun.Component ("m_btnMeasure").isEnabled ());
			assertTrue (arRun.Component ("m_btnMeasure").isShowing ());
		}
	}

	@Test
	public void BadKeysFailTheLicenceCheckWithoutThrowing () throws Exception {
		// Eleven characters; not Base64; too short for one block; Base64 whose checksum is wrong.
		for (String strKey : new String[] {"ABCDEFGHIJK", "YOUR_SITE_LICENCE_KEY", "AAAAAAAAAA==",
											"QUJDREVGR0hJSktMTU5PUFFSU1RVVldY"}) {
			try (AppletRun arRun = new AppletRun ("Key=" + strKey)) {
				assertEquals (ERROR_LICENCE, arRun.Text ("m_lblHead"), strKey);
				// Calling CheckLicenceKey again directly must also give false; each key is the
				// assertion message, so a failure names its case.
				assertFalse ((Boolean)AppletRun.Call (arRun.m_nsApplet, "CheckLicenceKey"), strKey);
			}
		}
	}

	@Test
	public void ParameterCheckRefusesBadPagesAndAcceptsAGoodOne () throws Exception {
		for (String strBad : new String[] {"Source=", "ReadSize=30", "ReadSize=", "Type=X"}) {
			try (AppletRun arRun = new AppletRun (strBad)) {
				assertFalse ((Boolean)AppletRun.Call (arRun.m_nsApplet, "GetParameter"), strBad);
			}
		}
		// Only write settings, with the count equal to the minimum count, pass the check.
		try (AppletRun arRun = new AppletRun ("WriteSize=100", "WriteCount=5", "WriteMinCount=5")) {
			assertTrue ((Boolean)AppletRun.Call (arRun.m_nsApplet, "GetParameter"));
		}
	}
}
