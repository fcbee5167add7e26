import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// NetSpeedServer                    (JAVA, stand-in)
//
//  A small working stand-in for the measuring site, which can't be had here. It listens on port 80
//  of loopback and serves stubs/NetSpeed.html at / and /NetSpeed.html, and the site's CGIs:
//  speed.cgi (download and upload samples), control.cgi (the measuring queue) and log.cgi (the
//  result log).
//
//  Run from the project folder, as root: java stubs/NetSpeedServer.java
//  Settings (-Dname=value before the file): Slots, IDs measuring at once (1); WaitLimit, the
//  longest queue (10); Lapse, seconds after which a silent ID lapses (30); Log, the log file
//  (netspeed.log in the temp folder).
//

public class NetSpeedServer {

	// ---- Constants ----
	private static final int FIX_PORT = 80;
	private static final int FIX_BUFFER_MAX = 65536;
	private static final Path FIX_PAGE = Paths.get ("stubs", "NetSpeed.html");

	// Control codes after the ID.
	private static final int CONTROL_GO = 0;
	private static final int CONTROL_UNKNOWN_ID = 3;

	// IDs for answers without one: busy, and an error whose code follows.
	private static final int CONTROL_ID_REJECT = -2;
	private static final int CONTROL_ID_ERROR = -3;

	// ---- Members ----
	private final int m_nSlots;				// IDs measuring at once.
	private final int m_nWaitLimit;			// Longest queue.
	private final long m_lLapse;			// Silence after which an ID lapses (ms).
	private final Path m_pathLog;			// Log file.
	private final Map<String, Long> m_mapHeard = new HashMap<String, Long> ();	// Known IDs, last heard.
	private final List<String> m_lstHolder = new ArrayList<String> ();		// IDs holding a slot.
	private final List<String> m_lstQueue = new ArrayList<String> ();		// IDs waiting, first first.
	private int m_nLastID;					// Last ID given.
	private HttpServer m_svServer;
	private ExecutorService m_exThreads;

	//---------------------------------
	//  Start From The Command Line.
	//---------------------------------
	public static void main (String[] args) throws IOException {
		new NetSpeedServer (Integer.getInteger ("Slots", 1), Integer.getInteger ("WaitLimit", 10),
							Integer.getInteger ("Lapse", 30),
							Paths.get (System.getProperty ("Log",
									Paths.get (System.getProperty ("java.io.tmpdir"), "netspeed.log").toString ())))
			.Start ();
	}

	//---------------------------------
	// Constructor.
	//---------------------------------
	public NetSpeedServer (int nSlots, int nWaitLimit, int nLapse, Path pathLog) {
		m_nSlots = nSlots;
		m_nWaitLimit = nWaitLimit;
		m_lLapse = nLapse * 1000L;
		m_pathLog = pathLog;
	}

	//---------------------------------
	// Start Listening.
	//---------------------------------
	public void Start () throws IOException {
		m_svServer = HttpServer.create (new InetSocketAddress (InetAddress.getLoopbackAddress (), FIX_PORT), 0);
		m_svServer.createContext ("/", this::Page);
		m_svServer.createContext ("/speed.cgi", this::Speed);
		m_svServer.createContext ("/control.cgi", this::Control);
		m_svServer.createContext ("/log.cgi", this::Log);
		// Each request gets its own thread: a long sample must not hold up the queue.
		m_exThreads = Executors.newCachedThreadPool ();
		m_svServer.setExecutor (m_exThreads);
		m_svServer.start ();
	}

	//---------------------------------
	// Stop Listening.
	//---------------------------------
	public void Stop () {
		m_svServer.stop (0);
		m_exThreads.shutdownNow ();
	}

	//---------------------------------------------------
	// The Page.
	//---------------------------------------------------
	private void Page (HttpExchange exRequest) throws IOException {
		String strPath = exRequest.getRequestURI ().getPath ();
		if (strPath.equals ("/") || strPath.equals ("/NetSpeed.html")) {
			Answer (exRequest, 200, "text/html; charset=UTF-8", Files.readAllBytes (FIX_PAGE));
		}
		else {
			Answer (exRequest, 404, "Not Found\n");
		}
	}

	//---------------------------------------------------
	// speed.cgi: Mode=Read, Write or MeasureWrite.
	//---------------------------------------------------
	private void Speed (HttpExchange exRequest) throws IOException {

		// -----------------------------------------------
		// 1.Get Parameters.
		Map<String, String> mapQuery = Query (exRequest);
		String strMode = mapQuery.getOrDefault ("Mode", "");
		long lStart = System.currentTimeMillis ();
		byte[] aBuffer = new byte[FIX_BUFFER_MAX];

		// -----------------------------------------------
		// 2.Download: Size x Count bytes of the Type, held to Limiter bits per ms.
		if (strMode.equals ("Read")) {
			long lTotal = Long.parseLong (mapQuery.get ("Size")) * Long.parseLong (mapQuery.get ("Count"));
			long lLimit = Long.parseLong (mapQuery.getOrDefault ("Limiter", "0"));
			MakeData (aBuffer, mapQuery.getOrDefault ("Type", "H"));
			exRequest.getResponseHeaders ().set ("Content-Type", "application/octet-stream");
			exRequest.sendResponseHeaders (200, lTotal);
			try (OutputStream osBody = exRequest.getResponseBody ()) {
				for (long lSent = 0; lSent < lTotal; ) {
					int nBlock = (int)Math.min (FIX_BUFFER_MAX, lTotal - lSent);
					osBody.write (aBuffer, 0, nBlock);
					lSent += nBlock;
					if (lLimit > 0) {
						long lAhead = lSent * 8 / lLimit - (System.currentTimeMillis () - lStart);
						if (lAhead > 0) {
							Sleep (lAhead);
						}
					}
				}
			}
			return;
		}

		// -----------------------------------------------
		// 3.Upload: read the body, noting the ms at the end of each Size-byte sample.
		long lSize = Long.parseLong (mapQuery.getOrDefault ("Size", "0"));
		StringBuilder sbTimes = new StringBuilder ();
		long lRead = 0;
		long lSamples = 0;
		try (InputStream isBody = exRequest.getRequestBody ()) {
			int nResult;
			while ((nResult = isBody.read (aBuffer)) >= 0) {
				lRead += nResult;
				// One line for each sample that this read completed.
				while ((lSize > 0) && ((lSamples + 1) * lSize <= lRead)) {
					lSamples++;
					sbTimes.append (System.currentTimeMillis () - lStart).append ("\n");
				}
			}
		}
		if (strMode.equals ("MeasureWrite")) {
			Answer (exRequest, 200, sbTimes.toString ());
		}
		else {
			Answer (exRequest, 200, lRead + "\n");
		}
	}

	//---------------------------------------------------
	// control.cgi: answers the ID and the waiting count or code.
	//---------------------------------------------------
	private void Control (HttpExchange exRequest) throws IOException {
		Map<String, String> mapQuery = Query (exRequest);
		Answer (exRequest, 200, Control (mapQuery.getOrDefault ("id", ""), mapQuery.getOrDefault ("load", "")));
	}

	//---------------------------------------------------
	// The Queue.
	//
	//  Return   : "ID\nCount\n": 0 goes on, a place in the queue waits; ID -3 with code
	//             CONTROL_UNKNOWN_ID for an ID this site did not give or that lapsed; ID -2 with the
	//             queue length when the queue is full. An empty ID gets a new one.
	//
	//---------------------------------------------------
	private synchronized String Control (String strID, String strLoad) {

		// -----------------------------------------------
		// 1.Lapse Silent IDs.
		long lNow = System.currentTimeMillis ();
		m_mapHeard.values ().removeIf (lHeard -> lNow - lHeard > m_lLapse);
		m_lstHolder.retainAll (m_mapHeard.keySet ());
		m_lstQueue.retainAll (m_mapHeard.keySet ());

		// -----------------------------------------------
		// 2.New, Unknown And Released IDs.
		if (strID.length () == 0) {
			strID = String.valueOf (++m_nLastID);
		}
		else if (!m_mapHeard.containsKey (strID)) {
			return CONTROL_ID_ERROR + "\n" + CONTROL_UNKNOWN_ID + "\n";
		}
		m_mapHeard.put (strID, lNow);
		if (strLoad.equals ("0")) {
			// Load 0 uses nothing: it gives up the slot or the place, and is let through.
			m_lstHolder.remove (strID);
			m_lstQueue.remove (strID);
			return strID + "\n" + CONTROL_GO + "\n";
		}

		// -----------------------------------------------
		// 3.Queue: the first in line takes a free slot.
		if (m_lstHolder.contains (strID)) {
			return strID + "\n" + CONTROL_GO + "\n";
		}
		if (!m_lstQueue.contains (strID)) {
			if ((m_lstQueue.size () >= m_nWaitLimit) && (m_lstHolder.size () >= m_nSlots)) {
				m_mapHeard.remove (strID);
				return CONTROL_ID_REJECT + "\n" + m_lstQueue.size () + "\n";
			}
			m_lstQueue.add (strID);
		}
		if ((m_lstHolder.size () < m_nSlots) && m_lstQueue.get (0).equals (strID)) {
			m_lstQueue.remove (0);
			m_lstHolder.add (strID);
			return strID + "\n" + CONTROL_GO + "\n";
		}
		return strID + "\n" + (m_lstQueue.indexOf (strID) + 1) + "\n";
	}

	//---------------------------------------------------
	// log.cgi: appends the body, answers the time and this host's name.
	//---------------------------------------------------
	private void Log (HttpExchange exRequest) throws IOException {
		byte[] aBody;
		try (InputStream isBody = exRequest.getRequestBody ()) {
			aBody = isBody.readAllBytes ();
		}
		synchronized (this) {
			Files.write (m_pathLog, aBody, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		}
		Answer (exRequest, 200, (System.currentTimeMillis () / 1000) + "\n"
								+ InetAddress.getLocalHost ().getHostName () + "\n");
	}

	//---------------------------------------------------
	// Sample Data: H zero bytes, N bytes of 0 to 15, L random bytes.
	//---------------------------------------------------
	private static void MakeData (byte[] aData, String strType) {
		Random rData = new Random ();
		if (strType.equals ("L")) {
			rData.nextBytes (aData);
		}
		else if (strType.equals ("N")) {
			for (int nCount = 0; nCount < aData.length; nCount++) {
				aData[nCount] = (byte)rData.nextInt (16);
			}
		}
	}

	//---------------------------------
	// Query Parameters.
	//---------------------------------
	private static Map<String, String> Query (HttpExchange exRequest) {
		Map<String, String> mapQuery = new HashMap<String, String> ();
		String strQuery = exRequest.getRequestURI ().getRawQuery ();
		if (strQuery != null) {
			for (String strPair : strQuery.split ("&")) {
				int nEqual = strPair.indexOf ('=');
				if (nEqual > 0) {
					mapQuery.putIfAbsent (strPair.substring (0, nEqual), strPair.substring (nEqual + 1));
				}
			}
		}
		return mapQuery;
	}

	//---------------------------------
	// Send A Text Answer.
	//---------------------------------
	private static void Answer (HttpExchange exRequest, int nStatus, String strText) throws IOException {
		Answer (exRequest, nStatus, "text/plain", strText.getBytes (StandardCharsets.US_ASCII));
	}

	//---------------------------------
	// Send An Answer.
	//---------------------------------
	private static void Answer (HttpExchange exRequest, int nStatus, String strType, byte[] aBody)
			throws IOException {
		exRequest.getResponseHeaders ().set ("Content-Type", strType);
		// -1 tells the server that the body is empty.
		exRequest.sendResponseHeaders (nStatus, (aBody.length > 0) ? aBody.length : -1);
		try (OutputStream osBody = exRequest.getResponseBody ()) {
			osBody.write (aBody);
		}
	}

	//---------------------------------
	// Sleep, Ending Early When Stopped.
	//---------------------------------
	private static void Sleep (long lTime) throws IOException {
		try {
			Thread.sleep (lTime);
		}
		catch (InterruptedException errInterrupt) {
			throw new IOException (errInterrupt);
		}
	}
}
