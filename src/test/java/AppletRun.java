import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

// AppletRun                         (JAVA, test helper)
//
//  Starts NetSpeed through the host stand-in from a page of the test's own, and reaches into it.
//

public class AppletRun implements AutoCloseable {

	// What the host printed (showDocument, showStatus), all runs together.
	private static final ByteArrayOutputStream OUTPUT = new ByteArrayOutputStream ();
	static {
		System.setOut (new PrintStream (new TeeStream (System.out, OUTPUT), true, StandardCharsets.UTF_8));
	}

	public final AppletViewer m_avViewer;
	public final NetSpeed m_nsApplet;

	//---------------------------------------------------
	// Start A Page: the measuring defaults, each "Name=Value" replacing one ("Name=" drops it).
	//---------------------------------------------------
	public AppletRun (String... astrParam) throws Exception {
		this (AppletViewer.Start (Page (astrParam)));
	}

	//---------------------------------------------------
	// Reach Into A Started Viewer.
	//---------------------------------------------------
	public AppletRun (AppletViewer avViewer) {
		m_avViewer = avViewer;
		m_nsApplet = (NetSpeed)avViewer.getApplets ().nextElement ();
	}

	//---------------------------------------------------
	// Write The Page.
	//---------------------------------------------------
	private static URL Page (String... astrParam) throws Exception {
		Map<String, String> mapParam = new LinkedHashMap<String, String> ();
		List<String> lstParam = new ArrayList<String> (List.of ("Source=http://localhost/speed.cgi",
				"Control=http://localhost/control.cgi", "Type=N", "CheckInterval=300",
				"Key=YOUR_SITE_LICENCE_KEY", "ReadSize=100", "ReadCount=5", "ReadMinCount=5"));
		lstParam.addAll (List.of (astrParam));
		for (String strParam : lstParam) {
			String[] aPair = strParam.split ("=", 2);
			if (aPair[1].length () == 0) {
				mapParam.remove (aPair[0]);
			}
			else {
				mapParam.put (aPair[0], aPair[1]);
			}
		}
		StringBuilder sbPage = new StringBuilder ("<applet code=\"NetSpeed.class\" width=\"280\" height=\"80\">\n");
		mapParam.forEach ((strName, strValue) ->
			sbPage.append ("<param name=\"" + strName + "\" value=\"" + strValue + "\">\n"));
		Path pathPage = Files.createTempFile ("NetSpeed", ".html");
		Files.writeString (pathPage, sbPage + "</applet>\n");
		return pathPage.toUri ().toURL ();
	}

	//---------------------------------------------------
	// The Steps Of init Behind A Passed Licence Check.
	//
	//  Return   : GetParameter's answer; the steps after it run only when it is true.
	//---------------------------------------------------
	public boolean PassLicence () throws Exception {
		if (!(Boolean)Call (m_nsApplet, "GetParameter")) {
			return false;
		}
		Object objResult = Get ("m_datResult");
		Method mtInit = objResult.getClass ().getMethod ("InitResultData",
									byte.class, int.class, int.class, int.class, int.class);
		mtInit.invoke (objResult, (byte)((String)Get ("m_strType")).charAt (0), Get ("m_iReadTime"),
						Get ("m_iReadCount"), Get ("m_iWriteTime"), Get ("m_iWriteCount"));
		Label ("m_lblHead").setText ("\u6e2c\u5b9a\u6e96\u5099\u5b8c\u4e86");
		Label ("m_lblPercent").setText ("");
		Component ("m_btnMeasure").setEnabled (true);
		return true;
	}

	//---------------------------------------------------
	// Start A Run With The Measure Button.
	//---------------------------------------------------
	public void Measure () throws Exception {
		Click (Component ("m_btnMeasure"));
	}

	// ---- Reaching In (unchecked, so that wait conditions can read fields) ----
	public Object Get (String strField) {
		try {
			Field fdField = NetSpeed.class.getDeclaredField (strField);
			fdField.setAccessible (true);
			return fdField.get (m_nsApplet);
		}
		catch (ReflectiveOperationException errReflect) {
			throw new IllegalStateException (errReflect);
		}
	}
	public void Set (String strField, Object objValue) throws Exception {
		Field fdField = NetSpeed.class.getDeclaredField (strField);
		fdField.setAccessible (true);
		fdField.set (m_nsApplet, objValue);
	}
	public Component Component (String strField) {
		return (Component)Get (strField);
	}
	public java.awt.Label Label (String strField) {
		return (java.awt.Label)Get (strField);
	}
	public String Text (String strField) {
		return Label (strField).getText ();
	}
	public static Object Call (Object objOwner, String strMethod) throws Exception {
		Method mtMethod = objOwner.getClass ().getDeclaredMethod (strMethod);
		mtMethod.setAccessible (true);
		return mtMethod.invoke (objOwner);
	}

	//---------------------------------------------------
	// A Mouse Click Through The Component's Own Listeners.
	//---------------------------------------------------
	public static void Click (Component cpTarget) throws Exception {
		Dispatch (new MouseEvent (cpTarget, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis (), 0, 2, 2, 1, false));
	}
	public static void Dispatch (java.awt.AWTEvent evEvent) throws Exception {
		EventQueue.invokeAndWait (() -> ((Component)evEvent.getSource ()).dispatchEvent (evEvent));
	}

	//---------------------------------------------------
	// What The Host Printed Since The Mark.
	//---------------------------------------------------
	public static int Mark () {
		return Output ().length ();
	}
	public static String Output () {
		synchronized (OUTPUT) {
			return OUTPUT.toString (StandardCharsets.UTF_8);
		}
	}

	//---------------------------------------------------
	// Wait Until A Condition Holds (fails after 30 s).
	//---------------------------------------------------
	public static void WaitFor (String strWhat, BooleanSupplier bsCondition) throws InterruptedException {
		long lEnd = System.currentTimeMillis () + 30000;
		while (!bsCondition.getAsBoolean ()) {
			if (System.currentTimeMillis () > lEnd) {
				throw new AssertionError ("Timed out waiting for " + strWhat);
			}
			Thread.sleep (20);
		}
	}

	//---------------------------------------------------
	// Wait For The Run To End: its timer thread is gone (a failing step clears m_thTimer
	// before it shows the error, so the thread itself is waited for).
	//---------------------------------------------------
	public void WaitForEnd () throws Exception {
		for (Thread thRun : Thread.getAllStackTraces ().keySet ()) {
			if (thRun instanceof NetSpeed.TimerThread) {
				thRun.join (30000);
				if (thRun.isAlive ()) {
					throw new AssertionError ("Timed out waiting for the run to end");
				}
			}
		}
	}

	//---------------------------------------------------
	// Close The Window As A User Would.
	//---------------------------------------------------
	public void close () throws Exception {
		Dispatch (new WindowEvent (m_avViewer, WindowEvent.WINDOW_CLOSING));
	}

	//---------------------------------
	// Copies What Is Printed Into The Record.
	//---------------------------------
	private static class TeeStream extends java.io.OutputStream {
		private final java.io.OutputStream m_osOriginal;
		private final ByteArrayOutputStream m_osRecord;
		TeeStream (java.io.OutputStream osOriginal, ByteArrayOutputStream osRecord) {
			m_osOriginal = osOriginal;
			m_osRecord = osRecord;
		}
		public void write (int nByte) throws java.io.IOException {
			m_osOriginal.write (nByte);
			synchronized (m_osRecord) {
				m_osRecord.write (nByte);
			}
		}
	}
}
