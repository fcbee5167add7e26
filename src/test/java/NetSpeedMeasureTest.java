/*
 * Runs whole measurements of NetSpeed from start to finish. Each test starts a NetSpeedServer with
 * a fresh log file and opens the applet through AppletRun. It passes the licence steps, clicks
 * Measure and waits for the timer thread to end. It then reads labels, fields and host output by
 * reflection. Control acts as a second client of control.cgi, to take or free the server's slot,
 * and Answering puts a fixed reply on port 80 in place of the server.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.TextArea;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

// NetSpeedMeasureTest               (JAVA, test)
//
//  The measuring jobs through the applet as the host stand-in starts it, against the site
//  stand-in, behind the licence check.
//

public class NetSpeedMeasureTest {

	// ---- Texts the applet shows ----
	private static final String SPEED = "\\d+(,\\d+)?(bps|kbps|Mbps|Gbps)";
	/**
	 * Prefixes that the speed labels are matched against, each followed by SPEED: digits, at most
	 * one comma group, then a unit, as in 12,345kbps.
	 */
	private static final String DOWNLOAD = "\u4e0b\u308a\u3000";
	private static final String UPLOAD = "\u4e0a\u308a\u3000";
	private static final String WAIT_QUEUE = "\u305d\u306e\u307e\u307e\u304a\u5f85\u3061\u4e0b\u3055\u3044...";
	private static final String MEASURE_ERROR = "\u30a8\u30e9\u30fc";
	private static final String ERROR_NO = "\u30a8\u30e9\u30fc\u756a\u53f7 ";
	private static final String RETRY = "\u518d\u6e2c\u5b9a";
	/**
	 * Value of m_iDrawMode once a run has drawn its result page, whether that page shows speeds or
	 * the busy texts.
	 */
	private static final int WIN_RESULT = 1;

	/**
	 * Server behind the page's Source and Control URLs; null when none runs, so StopSite may be
	 * called again after a test has already stopped it.
	 */
	private NetSpeedServer m_svSite;
	/**
	 * Temp file the server is given for log.cgi; tests read it back to see what the applet logged.
	 */
	private Path m_pathLog;

	/**
	 * A new log file for each start; the three counts go to NetSpeedServer unchanged.
	 */
	private void StartSite (int nSlots, int nWaitLimit, int nLapse) throws Exception {
		m_pathLog = Files.createTempFile ("netspeed", ".log");
		m_svSite = new NetSpeedServer (nSlots, nWaitLimit, nLapse, m_pathLog);
		m_svSite.Start ();
	}

	@AfterEach
	public void StopSite () {
		// Tests that never start a site, or that stopped it themselves, leave this null.
		if (m_svSite != null) {
			m_svSite.Stop ();
			m_svSite = null;
		}
	}

	//---------------------------------
	// Another Client Of control.cgi: answers its ID and count.
	//---------------------------------
	private static String[] Control (String strID, String strLoad) throws Exception {
		// Sends a load and an id as another client would; with an empty id the first answer line
		// is the id to send back later.
		URL urlControl = new URL ("http://localhost/control.cgi?flag=0&key=k&control=r&load=" + strLoad
									+ "&id=" + strID);
		// Only the first two lines are read; the stream is closed when the block ends.
		try (BufferedReader brIn = new BufferedReader (new InputStreamReader (urlControl.openStream ()))) {
			return new String[] {brIn.readLine (), brIn.readLine ()};
		}
	}

	//---------------------------------
	// A control.cgi Of The Test's Own: the same raw answer to every request. Closing it waits
	// for the port to be free.
	//---------------------------------
	private static AutoCloseable Answering (String strAnswer) throws Exception {
		// Binds loopback port 80, the port the page's control.cgi URL uses, so the applet's
		// requests reach this socket.
		ServerSocket ssControl = new ServerSocket (80, 50, InetAddress.getLoopbackAddress ());
		Thread thServe = new Thread (() -> {
			while (true) {
				try (Socket sockClient = ssControl.accept ()) {
					BufferedReader brIn = new BufferedReader (new InputStreamReader (sockClient.getInputStream ()));
					// Skips the request up to the blank line that ends its header; a null at end
					// of stream throws, which ends the thread.
					while (brIn.readLine ().length () > 0) {
					}
					// The request is never looked at: every client gets the same bytes, and the
					// socket closes when the try block ends.
					sockClient.getOutputStream ().write (strAnswer.getBytes ());
				}
				catch (Exception errServe) {
					// accept throws once the server socket is closed, which ends the loop and lets
					// join return.
					return;
				}
			}
		});
		// A daemon thread, so a blocked accept can't keep the JVM alive.
		thServe.setDaemon (true);
		thServe.start ();
		// Closing the socket first makes the blocked accept throw; join then waits for the thread,
		// so port 80 is free before the next bind.
		return () -> {
			ssControl.close ();
			thServe.join ();
		};
	}

	//---------------------------------
	// Start A Page, Pass The Licence And Measure To The End.
	//---------------------------------
	private static AppletRun Measured (String... astrParam) throws Exception {
		// Measure only clicks the button; WaitForEnd joins the timer thread, so the caller's
		// assertions see the finished labels.
		AppletRun arRun = new AppletRun (astrParam);
		assertTrue (arRun.PassLicence ());
		arRun.Measure ();
		arRun.WaitForEnd ();
		return arRun;
	}

	@Test
	public void DownloadSizesThenMeasuresWithTheBarAndShowsTheSpeed () throws Exception {
		StartSite (1, 10, 30);
		try (AppletRun arRun = Measured ()) {
			assertEquals (WIN_RESULT, arRun.Get ("m_iDrawMode"));
			assertTrue (arRun.Text ("m_lblDownload").matches (DOWNLOAD + SPEED), arRun.Text ("m_lblDownload"));
			// Without Write parameters only the download runs, and the upload label stays empty.
			assertEquals ("", arRun.Text ("m_lblUpload"));
			// The pre-measure sized the sample past its 10000-byte start, and the bar ran full.
			assertTrue ((Long)arRun.Get ("m_lReadSize") > 10000);
			assertEquals ("100%", arRun.Text ("m_lblPercent"));
		}
	}

	@Test
	public void UploadTimedByTheServerAfterADownloadFillsBothLabels () throws Exception {
		StartSite (1, 10, 30);
		// The Write parameters add an upload after the download, which fills the second label.
		try (AppletRun arRun = Measured ("WriteSize=100", "WriteCount=5", "WriteMinCount=5")) {
			assertTrue (arRun.Text ("m_lblDownload").matches (DOWNLOAD + SPEED), arRun.Text ("m_lblDownload"));
			assertTrue (arRun.Text ("m_lblUpload").matches (UPLOAD + SPEED), arRun.Text ("m_lblUpload"));
		}
	}

	@Test
	public void UploadTimedByTheAppletAloneTakesTheFirstLabel () throws Exception {
		StartSite (1, 10, 30);
		// The limiter holds the probes back by sleeping, or with DisableSleep by spinning.
		for (String strSleep : new String[] {"DisableSleep=", "DisableSleep=1"}) {
			// ReadSize= drops the download; with WriteMode=Write the upload's speed goes into the
			// first label, under the upload prefix.
			try (AppletRun arRun = Measured ("ReadSize=", "WriteSize=100", "WriteCount=5", "WriteMinCount=5",
											"WriteMode=Write", "InitialLimiter=100", strSleep)) {
				assertTrue (arRun.Text ("m_lblDownload").matches (UPLOAD + SPEED), arRun.Text ("m_lblDownload"));
				assertEquals ("", arRun.Text ("m_lblUpload"));
			}
		}
	}

	@Test
	public void EditboxShowsBothSpeedsAndTheLogNamesTheResultPage () throws Exception {
		StartSite (1, 10, 30);
		try (AppletRun arRun = Measured ("WriteSize=100", "WriteCount=5", "WriteMinCount=5",
										"Result=editbox", "Log=http://localhost/log.cgi")) {
			// The editbox gets one speed a line, each line led by a space, with CRLF between lines
			// and after the last.
			String strText = ((TextArea)arRun.Get ("m_txtResult")).getText ();
			assertTrue (strText.matches ("(?s) \u4e0b\u308a\u901f\u5ea6 " + SPEED + "\r\n \u4e0a\u308a\u901f\u5ea6 "
											+ SPEED + "\r\n "), strText);
			// The log must hold an empty userdata line followed by the result page name.
			assertTrue (Files.readString (m_pathLog).contains ("\r\nuserdata=\r\nresultpage=editbox\r\n"));
		}
	}

	@Test
	public void ResultPageGetsTheQueryWithTheLogTimeServerAndKey () throws Exception {
		StartSite (1, 10, 30);
		// Output collects across all runs, so only the text after this mark is searched.
		int nMark = AppletRun.Mark ();
		try (AppletRun arRun = Measured ("WriteSize=100", "WriteCount=5", "WriteMinCount=5",
										"Result=http://localhost/result.html", "Log=http://localhost/log.cgi",
										"UserData=tester")) {
			// Group 1 is the measurement query, group 2 the time in seconds, group 3 the server
			// name; the key is 12 Base64 characters.
			Matcher mtShown = Pattern.compile ("showDocument http://localhost/result\\.html\\?"
							+ "(rs=\\d+&rp=\\d+&rg=[0-9+A-Za-z]+&ws=\\d+&wp=\\d+&wg=[0-9+A-Za-z]+)"
							+ "&time=(\\d+)&server=(.+)&key=[A-Za-z0-9+/]{12}\n").matcher (AppletRun.Output ().substring (nMark));
			assertTrue (mtShown.find (), AppletRun.Output ().substring (nMark));
			// log.cgi got the query and the user data, and its time and host name are in the query.
			assertEquals (mtShown.group (1) + "\r\nuserdata=tester\r\n", Files.readString (m_pathLog));
			assertEquals (InetAddress.getLocalHost ().getHostName (), mtShown.group (3));
			// The time must lie within 60 seconds of the local clock.
			assertTrue (Math.abs (Long.parseLong (mtShown.group (2)) - System.currentTimeMillis () / 1000) < 60);
		}
		nMark = AppletRun.Mark ();
		// Result already holds a query, so the fields follow with &; with this KeyFlag only the
		// read fields and time are expected.
		try (AppletRun arRun = Measured ("Result=http://localhost/result.html?site=1", "KeyFlag=0x100000")) {
			assertTrue (AppletRun.Output ().substring (nMark).matches (
				"(?s)showDocument http://localhost/result\\.html\\?site=1&rs=\\d+&rp=\\d+&rg=[^&]+&time=\\d+\n.*"),
				AppletRun.Output ().substring (nMark));
		}
	}

	@Test
	public void QueuedRunShowsItsPlaceAndMeasuresOnceTheSlotIsFree () throws Exception {
		StartSite (1, 10, 30);
		// Another client takes the only slot first, so the applet's run has to queue behind it.
		String strHolder = Control ("", "1000")[0];
		try (AppletRun arRun = new AppletRun ("InitialLimiter=1000")) {
			assertTrue (arRun.PassLicence ());
			arRun.Measure ();
			AppletRun.WaitFor ("the queue message", () -> WAIT_QUEUE.equals (arRun.Text ("m_lblHead"))
				&& "\u73fe\u5728 1\u4eba\u5f85\u3061".equals (arRun.Text ("m_lblPercent")));
			// While the slot is still held, the run stays on the queue message.
			Thread.sleep (700);
			assertEquals (WAIT_QUEUE, arRun.Text ("m_lblHead"));
			// Load 0 under the holder's id frees the slot, and the queued run goes on to measure.
			Control (strHolder, "0");
			arRun.WaitForEnd ();
			assertTrue (arRun.Text ("m_lblDownload").matches (DOWNLOAD + SPEED), arRun.Text ("m_lblDownload"));
		}
	}

	@Test
	public void BusySiteSendsToTheRejectPageOrShowsTheBusyMessage () throws Exception {
		// A wait limit of 0, with the only slot taken, leaves the applet's run no place in the
		// queue.
		StartSite (1, 0, 30);
		Control ("", "1000");
		int nMark = AppletRun.Mark ();
		// With Reject set, the host is asked to show that page with level=0 appended.
		try (AppletRun arRun = new AppletRun ("InitialLimiter=1000", "Reject=http://localhost/busy.html")) {
			assertTrue (arRun.PassLicence ());
			arRun.Measure ();
			AppletRun.WaitFor ("the reject page", () -> AppletRun.Output ().substring (nMark)
								.contains ("showDocument http://localhost/busy.html?level=0\n"));
		}
		// Without Reject the run ends on the result page, with fixed texts in m_lblNotice and
		// m_lblDownload in place of a speed.
		try (AppletRun arRun = Measured ("InitialLimiter=1000")) {
			assertEquals (WIN_RESULT, arRun.Get ("m_iDrawMode"));
			assertEquals ("\u73fe\u5728\u30b5\u30fc\u30d0\u30fc\u304c\u8fbc\u307f\u5408\u3063\u3066\u304a\u308a\u307e\u3059\u3002 ",
							arRun.Text ("m_lblNotice"));
			assertEquals ("\u3057\u3070\u3089\u304f\u3057\u3066\u304b\u3089\u6e2c\u5b9a\u304f\u3060\u3055\u3044\u307e\u305b\u3002",
							arRun.Text ("m_lblDownload"));
		}
	}

	@Test
	public void StopDuringARunReleasesTheSlot () throws Exception {
		StartSite (1, 10, 30);
		// A limiter of 1 and a 1500-byte sample slow the run, so it can be stopped while it holds
		// the slot.
		try (AppletRun arRun = new AppletRun ("InitialLimiter=1", "ReadSize=1500")) {
			assertTrue (arRun.PassLicence ());
			arRun.Measure ();
			// m_strControlID gets filled once the applet has taken its slot.
			AppletRun.WaitFor ("the run to hold the slot",
								() -> ((String)arRun.Get ("m_strControlID")).length () > 0);
			String[] aOther = Control ("", "1000");
			// The second line is 1 while the applet holds the slot, and 0 once stop has released
			// it.
			assertEquals ("1", aOther[1]);
			arRun.m_nsApplet.stop ();
			assertEquals ("0", Control (aOther[0], "1000")[1]);
		}
	}

	@Test
	public void ErrorsShowTheirNumberAndTheButtonMeasuresAgain () throws Exception {
		// No site answers: the control CGI can't be reached.
		try (AppletRun arRun = Measured ()) {
			// The run ends on error 51, and the button is relabelled and enabled again.
			assertEquals (MEASURE_ERROR, arRun.Text ("m_lblHead"));
			assertEquals (ERROR_NO + "51", arRun.Text ("m_lblPercent"));
			assertEquals (RETRY, ((java.awt.Button)arRun.Get ("m_btnMeasure")).getLabel ());
			assertTrue (arRun.Component ("m_btnMeasure").isEnabled ());
			// The same applet, with the site now up, measures on the next click.
			StartSite (1, 10, 30);
			arRun.Measure ();
			arRun.WaitForEnd ();
			assertTrue (arRun.Text ("m_lblDownload").matches (DOWNLOAD + SPEED), arRun.Text ("m_lblDownload"));
		}
		// Stopped here, so the restart below with a lapse of 1 gets a free port.
		StopSite ();
		// A pre-measure pass outlasts the site's lapse: the control CGI answers code 3.
		StartSite (1, 10, 1);
		try (AppletRun arRun = Measured ("InitialLimiter=1", "ReadSize=1500")) {
			assertEquals (MEASURE_ERROR, arRun.Text ("m_lblHead"));
			assertEquals (ERROR_NO + "73", arRun.Text ("m_lblPercent"));
			assertTrue (arRun.Component ("m_btnMeasure").isEnabled ());
		}
	}

	@Test
	public void ControlAnswerCutShortOrIdMinusOneEndsTheRunForARetry () throws Exception {
		// The header never ends: the answer can't be read.
		try (AutoCloseable acControl = Answering ("HTTP/1.0 200 OK\r\n"); AppletRun arRun = Measured ()) {
			// A header that never ends gives error 54.
			assertEquals (ERROR_NO + "54", arRun.Text ("m_lblPercent"));
			assertTrue (arRun.Component ("m_btnMeasure").isEnabled ());
		}
		// ID -1 ends the run without a message.
		try (AutoCloseable acControl = Answering ("HTTP/1.0 200 OK\r\n\r\n-1\n0\n"); AppletRun arRun = Measured ()) {
			// The -1 answer leaves the button enabled for a retry.
			assertTrue (arRun.Component ("m_btnMeasure").isEnabled ());
		}
	}
}
