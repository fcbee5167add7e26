import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Font;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Random;

// NetSpeed                          (JAVA,Applet)
//
//  Network Speed Test Program By JAVA.
//

public class NetSpeed extends Applet {

	// ---- Constants ----
	// Vendor URL.
	private static final String FIX_RADISH_URL = "http://www.vendor.example/";

	// Draw modes.
	private static final int WIN_MEASURE = 0;
	private static final int WIN_RESULT = 1;
	private static final int WIN_SELECTSTRING = 2;
	/**
	 * The about page codes 10 to 12 show and hide the same set of components in SetDrawMode;
	 * CloseMouseAdapter returns from 10 to the measure page and from 11 to the result page, and
	 * RadishMouseAdapter reacts on 10 and 11 only.
	 */
	private static final int WIN_ABOUT = 10;
	private static final int WIN_AGREE = 11;
	private static final int WIN_DISAGREE = 12;

	// Copyright flag bit.
	private static final int COPYRIGHT_FLAG = 1;

	// Display error numbers.
	private static final int E_SYSTEM = 0;
	private static final int E_LICENCE = 1;
	private static final int E_PARAMETER = 2;
	private static final int E_CGI_HOST = 3;
	private static final int E_CGI_SECURITY = 4;
	/**
	 * Codes from 3 upward fall into the default branch of SetError, which shows the number and
	 * offers a retry; CheckWait adds E_CGI to server codes it does not pass through, so a server
	 * code of 5 is shown as 75.
	 */
	private static final int E_CGI_CONNECT = 51;
	private static final int E_CGI_NOTEXIST = 52;
	private static final int E_CGI_RESPONSE = 54;
	private static final int E_CGI = 70;

	// Measure error codes.
	// The ERROR_ codes are negative so they can share aResult[0] with elapsed times, which are
	// never negative.
	private static final int ERROR_PARAM = -1;
	/**
	 * SetError negates these for display, so ERROR_CONNECT is shown as error number 51 and
	 * ERROR_READ as 6, under the measure-failed heading instead of the error heading.
	 */
	private static final int ERROR_HOST = -3;
	private static final int ERROR_SECURITY = -4;
	private static final int ERROR_READ = -6;
	private static final int ERROR_CONNECT = -51;
	private static final int ERROR_SAMPLE_READ = -52;
	private static final int ERROR_WRITE = -53;
	private static final int ERROR_MEASUREWRITE = -54;

	// Measure modes.
	// Mode layout: bits 4 to 11 name the phase, tested with & 0xFF0. The low nibble counts passes
	// within a phase. MEASURE_AND marks a write run after the read, and MEASURE_FINISHED ends the
	// run.
	private static final int MEASURE_MODE_MASK = 0xF;
	/**
	 * TimerThread dispatches on mode & 0xFF0, so the low nibble and MEASURE_AND do not change the
	 * phase: e.g. MEASURE_READ | MEASURE_AND plus one pass is 0x1101, and 0x1101 & 0xFF0 is 0x100,
	 * still the read probe. MEASURE_FINISHED & 0xFF0 is 0, which no phase case matches.
	 */
	private static final int MEASURE_READ = 0x100;
	private static final int MEASURE_READ_RE = 0x110;
	private static final int MEASURE_WRITE = 0x200;
	private static final int MEASURE_WRITE_RE = 0x210;
	private static final int MEASURE_AND = 0x1000;
	private static final int MEASURE_FINISHED = 0x10000;

	// Sizes.
	private static final int READSIZE_MIN10K = 10000;
	private static final int WRITESIZE_MIN10K = 10000;
	/**
	 * Size of the read and write buffers; reads and unthrottled writes move at most this many
	 * bytes per call, and the throttled block size is a power-of-two fraction of it.
	 */
	private static final int FIX_BUFFER_MAX = 65536;

	// Parameter limits.
	private static final int FIX_TIME_MIN = 50;
	private static final int FIX_COUNT_MIN = 5;
	private static final int FIX_MINCOUNT_MIN = 5;

	// Source types.
	private static final String TYPE_HIGH = "H";
	private static final String TYPE_NORMAL = "N";
	private static final String TYPE_LOW = "L";

	// Applet parameter names.
	private static final String FIX_PARAM_SOURCE = "Source";
	private static final String FIX_PARAM_CONTROL = "Control";
	private static final String FIX_PARAM_TYPE = "Type";
	private static final String FIX_PARAM_CHECKINTERVAL = "CheckInterval";
	private static final String FIX_PARAM_KEY = "Key";
	private static final String FIX_PARAM_INITIALLIMITER = "InitialLimiter";
	private static final String FIX_PARAM_RESULT = "Result";
	private static final String FIX_PARAM_WRITEMODE = "WriteMode";
	private static final String FIX_PARAM_DISABLESLEEP = "DisableSleep";
	private static final String FIX_PARAM_READSIZE = "ReadSize";
	private static final String FIX_PARAM_READCOUNT = "ReadCount";
	private static final String FIX_PARAM_READMINCOUNT = "ReadMinCount";
	private static final String FIX_PARAM_WRITESIZE = "WriteSize";
	private static final String FIX_PARAM_WRITECOUNT = "WriteCount";
	private static final String FIX_PARAM_WRITEMINCOUNT = "WriteMinCount";
	private static final String FIX_PARAM_BKCOLOR = "BkColor";
	private static final String FIX_PARAM_REJECT = "Reject";
	private static final String FIX_PARAM_LOG = "Log";
	private static final String FIX_PARAM_USERDATA = "UserData";
	private static final String FIX_PARAM_KEYFLAG = "KeyFlag";

	// Parameter values.
	private static final String FIX_RESULT_EDITBOX = "editbox";
	private static final String FIX_RESULT_MANUAL = "manual";
	/**
	 * Only a WriteMode of exactly Write selects the client-timed upload in MeasureWrite; any other
	 * value, including the default, selects MeasureWriteServer.
	 */
	private static final String FIX_WRITEMODE_OLD = "Write";
	private static final String FIX_WRITEMODE_SERVER = "MeasureWrite";

	// Result key seed.
	private static final String FIX_KEY_SEED = "YOUR_KEY_SEED";

	// Key flag bits.
	// KeyFlag bits switch parts of the check key in CulcNetSpeedKey off or to fixed values.
	private static final int KEYFLAG_REALTIME = 0x1;
	/**
	 * Each bit is tested with & against m_iKeyFlag, which InitResultData reads through
	 * Integer.decode, so a KeyFlag such as 0x110 sets both the type and the not-sum switches.
	 */
	private static final int KEYFLAG_TYPE = 0x10;
	private static final int KEYFLAG_NOTSUM = 0x100;
	private static final int KEYFLAG_PRERISION = 0x1000;
	private static final int KEYFLAG_SERVER = 0x10000;
	private static final int KEYFLAG_KEYSUM = 0x100000;

	// Messages.
	private static final String MES_WAIT = "\u6e96\u5099\u4e2d...";
	private static final String MES_WAIT_QUEUE = "\u305d\u306e\u307e\u307e\u304a\u5f85\u3061\u4e0b\u3055\u3044...";
	private static final String MES_MEASURE_SUCCESS = "\u6e2c\u5b9a\u6e96\u5099\u5b8c\u4e86";
	private static final String MES_ABOUT = "\u30d0\u30fc\u30b8\u30e7\u30f3\u60c5\u5831";
	private static final String FIX_MEASURE_FIRST = "\u6e2c\u5b9a\u958b\u59cb";
	private static final String FIX_MEASURE_RETRY = "\u518d\u6e2c\u5b9a";
	private static final String MES_VERSION = "Version 3.2.2";
	private static final String MES_LICENCE = "\u30e9\u30a4\u30bb\u30f3\u30b9\uff1a";
	private static final String MES_COPYRIGHT = "Copyright(c) 2001-2007";
	private static final String MES_RADISH = "Example Soft";
	private static final String MES_CLOSE = "\u623b\u308b";
	private static final String MES_RESULT = "\uff0d\u6e2c\u5b9a\u7d50\u679c\uff0d";
	private static final String MES_ERROR_SYSTEM = "\u30b7\u30b9\u30c6\u30e0\u30a8\u30e9\u30fc";
	private static final String MES_ERROR_LICENCE = "\u30e9\u30a4\u30bb\u30f3\u30b9\u8a8d\u8a3c\u306b\u5931\u6557";
	private static final String MES_ERROR = "\u30a8\u30e9\u30fc";
	private static final String MES_ERROR_PARAMETER = "\u30d1\u30e9\u30e1\u30fc\u30bf\u30fc\u30a8\u30e9\u30fc";
	private static final String MES_MEASURE_FAIELD = "\u6e2c\u5b9a\u5931\u6557";
	private static final String MES_MEASURE_ERROR = "\u30a8\u30e9\u30fc";
	private static final String MES_ERROR_NO = "\u30a8\u30e9\u30fc\u756a\u53f7 ";
	private static final String MES_PRE_READ = "\u4e0b\u308a\u6e2c\u5b9a\u6761\u4ef6\u8a2d\u5b9a\u4e2d...";
	private static final String MES_MEASURE_READ = "\u4e0b\u308a\u6e2c\u5b9a\u4e2d...";
	private static final String MES_MEASURE_READ_RE = "\u4e0b\u308a\u518d\u6e2c\u5b9a\u4e2d...";
	private static final String MES_PRE_WRITE = "\u4e0a\u308a\u6e2c\u5b9a\u6761\u4ef6\u8a2d\u5b9a\u4e2d...";
	private static final String MES_MEASURE_WRITE = "\u4e0a\u308a\u6e2c\u5b9a\u4e2d...";
	private static final String MES_MEASURE_WRITE_RE = "\u4e0a\u308a\u518d\u6e2c\u5b9a\u4e2d...";
	private static final String MES_DOWNLOAD_SPEED = "\u4e0b\u308a\u901f\u5ea6 ";
	private static final String MES_UPLOAD_SPEED = "\u4e0a\u308a\u901f\u5ea6 ";
	private static final String MES_DOWNLOAD = "\u4e0b\u308a\u3000";
	private static final String MES_UPLOAD = "\u4e0a\u308a\u3000";
	private static final String MES_MEASURE_FINISHED = "\u6e2c\u5b9a\u304c\u7d42\u4e86\u3057\u307e\u3057\u305f\u3002";
	private static final String MES_REJECT = "\u73fe\u5728\u30b5\u30fc\u30d0\u30fc\u304c\u8fbc\u307f\u5408\u3063\u3066\u304a\u308a\u307e\u3059\u3002 ";
	private static final String MES_REJECT2 = "\u3057\u3070\u3089\u304f\u3057\u3066\u304b\u3089\u6e2c\u5b9a\u304f\u3060\u3055\u3044\u307e\u305b\u3002";

	// ---- Members ----
	// Initialized
	private int m_iDrawMode;			// Draw mode
	private String m_strLicenceKey;		// Licence Key
	/**
	 * Set from the decoded key in CheckLicenceKey before GetParameter runs, which sends it as the
	 * flag value on every control request.
	 */
	private int m_nCopyright;			// Copyright Flag
	private URL m_urlRadish;			// Vendor URL.
	private DESCoder m_dcEncoder;		// Encoder.

	// GUI(Graphic User Interface)
	private Label m_lblHead;			// Display Head
	private Label m_lblPercent;			// Display */Percent
	private ClickLabel m_lblAbout;		// About Label
	private ProgressCtrl m_pcProgress;	// Progress Bar
	private Button m_btnMeasure;		// Read Measure Button
	private Label m_lblVersion;			// Version No
	private LabelAreaWithHead m_lblLicence;		// User Licence
	private Label m_lblCopyright;		// Copyright Message.
	private ClickLabel m_lblRadish;		// Vendor Link
	private ClickLabel m_lblClose;		// Close Label
	private Label m_lblNotice;			// Notice Head
	private Label m_lblDownload;		// Download Result
	private Label m_lblUpload;			// Upload Result
	private Label m_lblResultTitle;		// Result Title
	private TextArea m_txtResult;		// Measure Result

	// Run Time
	private Thread m_thTimer;			// Timer Thread
	private String m_strSource;			// CGI URI.
	private String m_strResult;			// Result URI.
	private String m_strControl;		// Control URI.
	private String m_strType;			// Source Type
	private String m_strWriteMode;		// Write Measure Mode.
	private boolean m_bResultURL;		// URL Flag
	private boolean m_bUseSleep;		// Sleep mode.
	/**
	 * Phase bits and pass counter as laid out with the MEASURE_ constants; TimerClear sets it to
	 * 0, which makes the next timer step take the default case and end the thread.
	 */
	private int m_iMeasureMode;			// Measure Status.
	/**
	 * Milliseconds the timer thread sleeps between control polls while the run is queued; after an
	 * admitted step the next poll happens without sleeping.
	 */
	private long m_lCheckInterval;		// Check Interval.
	/**
	 * Limiters are in bits per millisecond, matching how the probes derive them as bytes * 8 / ms;
	 * the InitialLimiter parameter is multiplied by 1000, so 2 gives 2000. A limiter of 0 means
	 * unthrottled.
	 */
	private long m_lLimiterInit;		// Initial Limiter
	private long m_lLimiterRead;		// Read Mode Limiter
	private long m_lLimiterWrite;		// Write Mode Limiter
	/**
	 * Sent as the id, control and load values on each control request; CheckWait stores the
	 * returned ID here, and RejectWait only calls the endpoint when it is non-empty.
	 */
	private String m_strControlID;		// Control CGI Response ID
	private String m_strControlMode;	// Control CGI Mode
	private String m_strControlLoad;	// Control CGI Load.
	/**
	 * Time targets are in ms and counts in samples. Probes and ClearReadResultData rewrite these
	 * fields, while ResultData keeps the values that came from the parameters.
	 */
	private int m_iReadTime;			// Target Read Milisecond
	private int m_iReadCount;			// Total Read Stride
	private int m_iReadMinCount;		// Minimum Read Stride
	private int m_iWriteTime;			// Target Write Milisecond
	private int m_iWriteCount;			// Total Write Stride
	private int m_iWriteMinCount;		// Minimum Write Stride
	/**
	 * Sample size in bytes for the next read; the probe and ClearReadResultData set it, and
	 * MeasureRead and CulcReadResult use it.
	 */
	private long m_lReadSize;			// Read Size
	private byte[] m_aReadData;			// Read Buffer
	private long m_lWriteSize;			// Write Size
	private byte[] m_aWriteData;		// Write Buffer
	/**
	 * Created once in init and reused across runs; its stored speeds seed the sample sizes of the
	 * next run.
	 */
	private ResultData m_datResult;		// Result Data

	// ---------------------------------
	//  Initialize.
	//
	//  Return   : (void)
	//
	// ---------------------------------
	public void init() {

		// --------------------------------------
		// Step 1 Initialized
		m_iDrawMode = -1;					// Draw mode
		// The key passed to m_dcEncoder.Decode when CheckLicenceKey checks the Key parameter.
		m_strLicenceKey = "YOUR_LICENCE_KEY";	// User Licence Key
		m_nCopyright = 0;					// Copyright Flag
		try {
			m_urlRadish = new URL (FIX_RADISH_URL);
		}
		catch (MalformedURLException errParameter) {
			m_urlRadish = null;
		}
		m_thTimer = null;
		// TimerClear only resets strings and the mode, so it can run before SetComponent has built
		// any components.
		TimerClear ();
		m_lWriteSize = 0;					// Write Size
		m_lReadSize = 0;					// Read Size
		m_aWriteData = null;				// Write Buffer
		m_aReadData = null;					// Read Buffer
		m_datResult = new ResultData ();	// Result Data
		m_dcEncoder = new DESCoder ();		// Encoder

		// --------------------------------------
		// Step 2 Component Relocation
		SetComponent ();

		// --------------------------------------
		// Step 3 Print Measure Screen.
		SetDrawMode (WIN_MEASURE);

		// --------------------------------------
		// Step 4 Check User Licence Key.
		setVisible (true);
		// CheckLicenceKey has to follow SetComponent because it writes m_lblLicence and may move
		// m_lblCopyright and m_lblRadish, and it has to precede GetParameter because it sets
		// m_nCopyright, which GetParameter puts into the control URL.
		if (CheckLicenceKey ()) {

			// --------------------------------------
			// Step 5 Get Parameter.
			if (GetParameter ()) {

				// --------------------------------------
				// Step 6 Result Data Initialize.
				m_datResult.InitResultData ((byte)m_strType.charAt (0),
											m_iReadTime, m_iReadCount,
											m_iWriteTime, m_iWriteCount);

				// --------------------------------------
				// Step 7 Print Standby.
				m_lblHead.setText (MES_MEASURE_SUCCESS);
				m_lblPercent.setText ("");
				m_lblHead.repaint ();
				m_lblPercent.repaint ();
				// The button was disabled in SetComponent and is enabled only here, after the key,
				// parameters and result data are all set; a failed check leaves it disabled with
				// the error text from SetError.
				m_btnMeasure.setEnabled (true);
			}
			else {
				SetError (E_PARAMETER);
			}
		}
		else {
			SetError (E_LICENCE);
		}
	}

	// ---------------------------------
	//  Deinitialize.
	//
	//  Return   : (void)
	//
	// ---------------------------------
	public void stop() {

		// --------------------------------------
		// Step 1 Stop Measurement.
		TimerStop ();
	}


	//+++++++++++++++++++++++++++++++++
	//  User Method.
	//+++++++++++++++++++++++++++++++++
	//---------------------------------------------------
	// Get Applet Parameter.
	//
	//  Return   : true : Get Successed.
	//           : false : Get Failed.
	//
	//---------------------------------------------------
	private boolean GetParameter () {

		// --------------------------------------
		// Step 1 Get CGI Script.
		m_strSource = UnEscapeURL (getCodeBase (), FIX_PARAM_SOURCE);
		// UnEscapeURL returns an empty string for a missing, empty or unresolvable parameter, so
		// this length test rejects all three for either endpoint.
		m_strControl = UnEscapeURL (getCodeBase (), FIX_PARAM_CONTROL);
		if ((m_strSource.length () == 0) || (m_strControl.length () == 0)) {
			return false;
		}

		// --------------------------------------
		// Step 2 Get CGI Parameters.
		try {
			// A missing or non-numeric CheckInterval makes parseLong throw NumberFormatException,
			// which fails setup.
			m_strType = getParameter (FIX_PARAM_TYPE);
			m_lCheckInterval = Long.parseLong (getParameter (FIX_PARAM_CHECKINTERVAL));
			// Chooses & or ? so flag and key join any query the Control URL already has; CheckWait
			// and RejectWait later append more &name=value pairs, so the URL must carry a query
			// after this step.
			if (m_strControl.indexOf ("?") > 0) {
				m_strControl += "&flag=";
			}
			else {
				m_strControl += "?flag=";
			}
			// m_nCopyright is already set by CheckLicenceKey, so e.g. flag 1 and Key abc turn a
			// Control URL ending in /ctl into one ending in /ctl?flag=1&key=abc.
			m_strControl += String.valueOf (m_nCopyright)
								+ "&key=" + getParameter (FIX_PARAM_KEY);
		}
		catch (NumberFormatException errParameter){
			return false;
		}
		catch (NullPointerException errParameter){
			return false;
		}

		// --------------------------------------
		// Step 3 Get Option Parameters.
		try {
			// The parsed value is scaled into the limiter unit; a missing or non-numeric
			// InitialLimiter leaves 0, so a first probe sends without a limit.
			m_lLimiterInit = Long.parseLong (getParameter (FIX_PARAM_INITIALLIMITER)) * 1000;
		}
		catch (NumberFormatException errParameter) {
			m_lLimiterInit = 0;
		}
		catch (NullPointerException errParameter) {
			m_lLimiterInit = 0;
		}
		try {
			// Exactly editbox keeps the literal with m_bResultURL false; any other non-empty value
			// is resolved against the document base as a page to open. If that resolution yields
			// an empty string, or Result is missing or empty, the value becomes manual.
			m_strResult = getParameter (FIX_PARAM_RESULT);
			if (m_strResult.length () > 0) {
				if (m_strResult.compareTo (FIX_RESULT_EDITBOX) == 0) {
					m_bResultURL = false;
				}
				else {
					m_strResult = UnEscapeURL (getDocumentBase (), FIX_PARAM_RESULT);
					m_bResultURL = true;
				}
			}
			if (m_strResult.length () == 0) {
				m_strResult = FIX_RESULT_MANUAL;
				m_bResultURL = false;
			}
		}
		catch (NullPointerException errParameter){
			m_strResult = FIX_RESULT_MANUAL;
			m_bResultURL = false;
		}
		try {
			// An empty or missing WriteMode selects the server-timed upload.
			m_strWriteMode = getParameter (FIX_PARAM_WRITEMODE);
			if (m_strWriteMode.length () == 0) {
				m_strWriteMode = FIX_WRITEMODE_SERVER;
			}
		}
		catch (NullPointerException errParameter){
			m_strWriteMode = FIX_WRITEMODE_SERVER;
		}
		// Any non-empty DisableSleep value switches the upload throttle from Thread.sleep to a
		// busy-wait loop.
		m_bUseSleep = true;
		try {
			if (getParameter (FIX_PARAM_DISABLESLEEP).length () > 0) {
				m_bUseSleep = false;
			}
		}
		catch (NullPointerException errParameter){
			;
		}

		// --------------------------------------
		// Step 4 Get Measure Parameters.
		try {
			// The ReadSize parameter is parsed as the read target time in ms, not a byte count. A
			// failure in any of the three zeroes only the time, which the checks below treat as
			// read disabled.
			m_iReadTime = Integer.parseInt (getParameter (FIX_PARAM_READSIZE));
			m_iReadCount = Integer.parseInt (getParameter (FIX_PARAM_READCOUNT));
			m_iReadMinCount = Integer.parseInt (getParameter (FIX_PARAM_READMINCOUNT));
		}
		catch (NumberFormatException errParameter) {
			m_iReadTime = 0;
		}
		catch (NullPointerException errParameter) {
			m_iReadTime = 0;
		}
		try {
			m_iWriteTime = Integer.parseInt (getParameter (FIX_PARAM_WRITESIZE));
			m_iWriteCount = Integer.parseInt (getParameter (FIX_PARAM_WRITECOUNT));
			m_iWriteMinCount = Integer.parseInt (getParameter (FIX_PARAM_WRITEMINCOUNT));
		}
		catch (NumberFormatException errParameter) {
			m_iWriteTime = 0;
		}
		catch (NullPointerException errParameter) {
			m_iWriteTime = 0;
		}
		// At least one direction must be enabled, and a time or count of 0 disables a direction;
		// an enabled one needs time >= 50, count >= 5 and minimum count >= 5. E.g. ReadSize 1000,
		// ReadCount 10, ReadMinCount 5 with no write parameters gives a read-only run.
		if (m_iReadTime == 0 || m_iReadCount == 0) {
			if (m_iWriteTime == 0 || m_iWriteCount == 0) {
				return false;
			}
			if (m_iWriteTime < FIX_TIME_MIN || m_iWriteCount < FIX_COUNT_MIN
				|| m_iWriteMinCount < FIX_MINCOUNT_MIN) {
				return false;
			}
			// Zeroing every read field lets Measure, PostMeasure and ResultData test time or count
			// > 0 to skip the read side.
			m_iReadTime = 0;
			m_iReadCount = 0;
			m_iReadMinCount = 0;
		}
		else {
			if (m_iReadTime < FIX_TIME_MIN || m_iReadCount < FIX_COUNT_MIN
				|| m_iReadMinCount < FIX_MINCOUNT_MIN) {
				return false;
			}
			// Write is optional when read is set; a time or count of 0 disables it, but an enabled
			// write setup under the floors fails the whole setup.
			if (m_iWriteTime == 0 || m_iWriteCount == 0) {
				m_iWriteTime = 0;
				m_iWriteCount = 0;
				m_iWriteMinCount = 0;
			}
			else if (m_iWriteTime < FIX_TIME_MIN || m_iWriteCount < FIX_COUNT_MIN
						|| m_iWriteMinCount < FIX_MINCOUNT_MIN) {
				return false;
			}
		}

		// --------------------------------------
		// Step 5 Make Measure Source.
		return MakeSource ();
	}

	//---------------------------------------------------
	// Components Set Up.
	//
	//  Return   : (void)
	//
	//---------------------------------------------------
	private void SetComponent () {

		// -----------------------------------------------
		// 1.Set Applet Background Color.
		try {
			// Integer.decode accepts decimal, 0x and # hex forms, which Color reads as 0xRRGGBB; a
			// missing or malformed BkColor gives white.
			Integer iColor = Integer.decode (getParameter (FIX_PARAM_BKCOLOR));
			setBackground (new Color (iColor.intValue()));
		}
		catch (NumberFormatException errInt) {
			setBackground (Color.white);
		}
		catch (NullPointerException errBack) {
			setBackground (Color.white);
		}

		// -----------------------------------------------
		// 2.Set Layout Manager.
		// With the null layout every component sits at a fixed position. Pages overlap and
		// SetDrawMode shows one page at a time.
		setLayout (null);

		// -----------------------------------------------
		// 3.Head Label Set.
		m_lblHead = new Label (MES_WAIT);
		m_lblHead.setLocation (10, 8);
		m_lblHead.setSize (160, 16);
		m_lblHead.setFont (new Font (getFont().getName(), Font.PLAIN, 13));

		// -----------------------------------------------
		// 4.Percent Label Set.
		m_lblPercent = new Label ();
		m_lblPercent.setLocation (170, 8);
		m_lblPercent.setSize (100, 16);
		m_lblPercent.setFont (new Font (getFont().getName(), Font.PLAIN, 13));
		m_lblPercent.setAlignment (Label.RIGHT);

		// -----------------------------------------------
		// 5.Progress Bar Control Set
		m_pcProgress = new ProgressCtrl ();
		m_pcProgress.setLocation (10, 32);
		// The progress bar and the applet both pass focus on to the measure button while the
		// measure page is shown, through MyFocusAdapter.
		m_pcProgress.addFocusListener (new MyFocusAdapter (this));

		// -----------------------------------------------
		// 6.About Label Set.
		m_lblAbout = new ClickLabel (MES_ABOUT, Label.RIGHT);
		m_lblAbout.setLocation (191, 66);
		m_lblAbout.setSize (88, 13);
		m_lblAbout.setFont (new Font (getFont().getName(), Font.PLAIN, 11));
		m_lblAbout.addMouseListener (new AboutMouseAdapter (this));

		// -----------------------------------------------
		// 7.Measure Button Setup.
		m_btnMeasure = new Button (FIX_MEASURE_FIRST);
		m_btnMeasure.setLocation (100, 56);
		m_btnMeasure.setSize (80, 20);
		m_btnMeasure.addKeyListener (new MeasureKeyAdapter (this));
		// Key release and click both lead to Measure, and each adapter checks the draw mode and
		// that the button is enabled, so a disabled button ignores both.
		m_btnMeasure.addMouseListener (new MeasureMouseAdapter (this));

		// -----------------------------------------------
		// 8. Version No Label Setup.
		m_lblVersion = new Label (MES_VERSION);
		m_lblVersion.setLocation (0, 4);
		m_lblVersion.setSize (260, 16);
		m_lblVersion.setFont (new Font (getFont().getName(), Font.BOLD, 13));

		// -----------------------------------------------
		// 9. Licence Message Setup.
		m_lblLicence = new LabelAreaWithHead (MES_LICENCE, "", Label.CENTER, Label.CENTER, 16);
		m_lblLicence.setLocation (0, 22);
		m_lblLicence.setSize (280, 38);
		m_lblLicence.setFont (new Font (getFont().getName(), Font.PLAIN, 13));

		// -----------------------------------------------
		// 10. Copyright Label Setup.
		m_lblCopyright = new Label (MES_COPYRIGHT);
		m_lblCopyright.setLocation (0, 62);
		m_lblCopyright.setSize (135, 14);
		m_lblCopyright.setFont (new Font (getFont().getName(), Font.PLAIN, 12));

		// -----------------------------------------------
		// 11. Vendor Label Setup.
		m_lblRadish = new ClickLabel (MES_RADISH);
		m_lblRadish.setLocation (135, 62);
		m_lblRadish.setSize (85, 14);
		m_lblRadish.setFont (new Font (getFont().getName(), Font.PLAIN, 12));
		m_lblRadish.SetColor (new Color (0,0,128), new Color (128,0,0));
		m_lblRadish.addMouseListener (new RadishMouseAdapter (this));

		// -----------------------------------------------
		// 12. Close Label Setup
		m_lblClose = new ClickLabel (MES_CLOSE, Label.RIGHT);
		m_lblClose.setLocation (247, 66);
		m_lblClose.setSize (32, 13);
		m_lblClose.setFont (new Font (getFont().getName(), Font.PLAIN, 11));
		m_lblClose.addMouseListener (new CloseMouseAdapter (this));

		// -----------------------------------------------
		// 13. Result Notice Label Setup
		m_lblNotice = new Label ();
		m_lblNotice.setLocation (0, 8);
		m_lblNotice.setSize (260, 16);
		m_lblNotice.setFont (new Font (getFont().getName(), Font.BOLD, 13));

		// -----------------------------------------------
		// 14. Download Result Label Setup
		m_lblDownload = new Label ();
		m_lblDownload.setLocation (0, 32);
		m_lblDownload.setSize (260, 16);
		m_lblDownload.setFont (new Font (getFont().getName(), Font.BOLD, 13));

		// -----------------------------------------------
		// 15. Upload Result Label Setup
		m_lblUpload = new Label ();
		m_lblUpload.setLocation (0, 56);
		m_lblUpload.setSize (260, 16);
		m_lblUpload.setFont (new Font (getFont().getName(), Font.BOLD, 13));

		// -----------------------------------------------
		// 16. Result Title Label Setup
		m_lblResultTitle = new Label (MES_RESULT, Label.CENTER);
		m_lblResultTitle.setLocation (10, 2);
		m_lblResultTitle.setSize (260, 16);
		m_lblResultTitle.setFont (new Font (getFont().getName(), Font.BOLD, 13));

		// -----------------------------------------------
		// 17. Result Data TextArea Setup
		m_txtResult = new TextArea ("", 3, 20, TextArea.SCROLLBARS_NONE);
		m_txtResult.setLocation (10, 26);
		m_txtResult.setSize (260, 48);
		m_txtResult.setFont (new Font (getFont().getName(), Font.BOLD, 13));
		m_txtResult.setEditable (false);
		// Not editable and painted with the applet background, so editbox results look like plain
		// text but can still be selected and copied.
		m_txtResult.setBackground (getBackground ());

		// -----------------------------------------------
		// 98.Visibility Control Setup
		add (m_lblHead);
		add (m_lblPercent);
		add (m_lblAbout);
		add (m_pcProgress);
		add (m_btnMeasure);
		add (m_lblVersion);
		add (m_lblLicence);
		add (m_lblCopyright);
		add (m_lblRadish);
		add (m_lblClose);
		add (m_lblNotice);
		add (m_lblDownload);
		add (m_lblUpload);
		add (m_lblResultTitle);
		add (m_txtResult);
		addFocusListener (new MyFocusAdapter (this));
		m_lblHead.setVisible (false);
		m_lblPercent.setVisible (false);
		m_lblAbout.setVisible (false);
		m_pcProgress.setVisible (false);
		m_btnMeasure.setVisible (false);
		// Stays disabled until init has checked the key and parameters.
		m_btnMeasure.setEnabled (false);
		m_lblVersion.setVisible (false);
		m_lblLicence.setVisible (false);
		m_lblCopyright.setVisible (false);
		m_lblRadish.setVisible (false);
		m_lblClose.setVisible (false);
		m_lblDownload.setVisible (false);
		m_lblUpload.setVisible (false);
		m_lblNotice.setVisible (false);
		m_lblResultTitle.setVisible (false);
		m_txtResult.setVisible (false);
	}

	//---------------------------------------------------
	// Draw Mode Change.
	//
	//  Return   : (void)
	//
	//  Param[i] : i4 : @iDrawMode, DrawMode No
	//                            (0:Measure Page   1:Result Page
	//                             2:Result String Page
	//                             10-12:About Page             )
	//
	//---------------------------------------------------
	private void SetDrawMode (int iDrawMode) {

		// -----------------------------------------------
		// 1.Hidden Old Page.
		if (iDrawMode != m_iDrawMode) {
			// On the first call m_iDrawMode is -1, which matches no case, so nothing is hidden.
			switch (m_iDrawMode) {
				case WIN_MEASURE:
					m_lblHead.setVisible (false);
					m_lblPercent.setVisible (false);
					m_pcProgress.setVisible (false);
					m_btnMeasure.setVisible (false);
					m_lblAbout.setVisible (false);
					break;
				case WIN_RESULT:
					m_lblNotice.setVisible (false);
					m_lblDownload.setVisible (false);
					m_lblUpload.setVisible (false);
					break;
				case WIN_SELECTSTRING:
					m_lblResultTitle.setVisible (false);
					m_txtResult.setVisible (false);
					break;
				case WIN_ABOUT:
				case WIN_AGREE:
				case WIN_DISAGREE:
					m_lblVersion.setVisible (false);
					m_lblLicence.setVisible (false);
					if ((m_nCopyright & COPYRIGHT_FLAG) == COPYRIGHT_FLAG) {
						m_lblCopyright.setVisible (false);
						m_lblRadish.setVisible (false);
					}
					m_lblClose.setVisible (false);
					break;
			}

			// -----------------------------------------------
			// 2.Visivle New Page.
			switch (iDrawMode) {
				case WIN_MEASURE:
					m_lblHead.setVisible (true);
					m_lblPercent.setVisible (true);
					m_pcProgress.setVisible (true);
					m_btnMeasure.setVisible (true);
					m_lblAbout.setVisible (true);
					// Focus goes to the button so Enter or Space can start a run at once.
					m_btnMeasure.requestFocus ();
					break;
				case WIN_RESULT:
					m_lblNotice.setVisible (true);
					m_lblDownload.setVisible (true);
					m_lblUpload.setVisible (true);
					break;
				case WIN_SELECTSTRING:
					m_lblResultTitle.setVisible (true);
					m_txtResult.setVisible (true);
					break;
				case WIN_ABOUT:
				case WIN_AGREE:
				case WIN_DISAGREE:
					m_lblVersion.setVisible (true);
					m_lblLicence.setVisible (true);
					if ((m_nCopyright & COPYRIGHT_FLAG) == COPYRIGHT_FLAG) {
						m_lblCopyright.setVisible (true);
						m_lblRadish.setVisible (true);
					}
					m_lblClose.setVisible (true);
					break;
			}
			// Updated only on a real change, so repeated calls for the same page do no work and no
			// repaint.
			m_iDrawMode = iDrawMode;
			repaint ();
		}
	}

	//---------------------------------------------------
	// Error Display.
	//
	//  Return   : (void)
	//
	//  Param[i] : i4 : @iError,Error No(0:System Error  1:Licence Error
	//                                   2:Parameter Error     3-:CGI Error
	//                                   0-:Measure Error)
	//
	//---------------------------------------------------
	private void SetError (int iError) {

		// -----------------------------------------------
		// 1.Stop Timer.
		TimerStop ();

		// -----------------------------------------------
		// 2.Print Error Message.
		// TimerStop above ends the timer thread and releases any held slot. Codes 0 to 2 are
		// setup failures and leave the button disabled; other codes allow a retry.
		switch (iError) {
			case E_SYSTEM:
				m_lblHead.setText (MES_ERROR_SYSTEM);
				m_lblPercent.setText("");
				m_btnMeasure.setEnabled (false);
				break;
			case E_LICENCE:
				m_lblHead.setText (MES_ERROR_LICENCE);
				m_lblPercent.setText("");
				m_lblLicence.setText (MES_ERROR);
				m_btnMeasure.setEnabled (false);
				break;
			case E_PARAMETER:
				m_lblHead.setText (MES_ERROR_PARAMETER);
				m_lblPercent.setText("");
				m_btnMeasure.setEnabled (false);
				break;
			default:
				// Negative codes come from measurement and are negated for display under the
				// failed heading; positive codes come from the control path and use the error
				// heading. E.g. ERROR_READ (-6) shows number 6 and E_CGI_CONNECT shows 51.
				if (iError < 0) {
					iError *= -1;
					m_lblHead.setText (MES_MEASURE_FAIELD);
				}
				else {
					m_lblHead.setText (MES_MEASURE_ERROR);
				}
				m_lblPercent.setText (MES_ERROR_NO + String.valueOf (iError));
				// Unlike codes 0 to 2, these leave the button enabled with the retry label, so
				// Measure can be called again.
				m_btnMeasure.setLabel (FIX_MEASURE_RETRY);
				m_btnMeasure.setEnabled (true);
				break;
		}

		// -----------------------------------------------
		// 3.Repaint Window.
		m_pcProgress.Clear ();
		m_lblHead.repaint ();
		m_lblPercent.repaint ();
		m_btnMeasure.repaint ();
	}

	//---------------------------------------------------
	// Measure Start.
	//
	//  Return   : (void)
	//
	//---------------------------------------------------
	private void Measure () {

		// -----------------------------------------------
		// 1.Display Measure Processing.
		SetDrawMode (WIN_MEASURE);
		// Runs on the event thread and only sets the phase and starts the timer thread; all
		// network work happens in that thread's steps. Disabling the button first stops a second
		// click from starting another run.
		m_btnMeasure.setEnabled (false);

		// -----------------------------------------------
		// 2.Read Measure Timer Start.
		if (m_iReadTime > 0) {
			if (m_iWriteTime > 0) {
				// MEASURE_AND marks that a write phase follows, which doubles the progress ranges
				// and sends the timer from the finished read to the write probe.
				m_iMeasureMode = MEASURE_READ | MEASURE_AND;
			}
			else {
				m_iMeasureMode = MEASURE_READ;
			}
			// Resizes from the last stored read speed: 0 on a first run starts the probe at 10000
			// bytes with the initial limiter, while a speed from an earlier run sizes the sample
			// and limiter directly and bumps the pass counter.
			m_datResult.ClearReadResultData ();
			TimerStart ();
		}

		// -----------------------------------------------
		// 3. Write Meaure Timer Start.
		else if (m_iWriteTime > 0) {
			m_iMeasureMode =  MEASURE_WRITE;
			m_datResult.ClearWriteResultData ();
			TimerStart ();
		}
	}

	//-------------------------------------
	// Pre-Measure Read.
	//
	//  Return   : true : Pre-Measure Success
	//           : false : Pre-Measure Failed
	//
	//-------------------------------------
	private boolean PreMeasureRead () {


		// -----------------------------------------------
		// 1.Set Up Default Parameter.
		long nSize = m_lReadSize;			// Target Size.
		// Probe for the read phase: it downloads two samples at a time, times the second alone and
		// grows the sample until one takes at least m_iReadTime ms, then sets m_lReadSize, time,
		// count and limiter for MeasureRead and moves the mode to MEASURE_READ_RE. If the limiter
		// rather than the line looks like the bottleneck it stops early with the limiter raised
		// and the mode unchanged, so the next timer step probes again. Either way the final
		// limiter is stored as the load for the next control poll.
		int iResult = 0;					// Measure Result.
		long[] aResult;		// Measure Raw Result.

		// -----------------------------------------------
		// 2.Print Pre-Measure Start.
		m_lblHead.setText (MES_PRE_READ);
		m_lblHead.repaint ();

		// -----------------------------------------------
		// 3.Set Progress Range.
		m_aReadData = new byte[FIX_BUFFER_MAX];
		// The range is set only on the first pass and is counted in ms: read time times count + 1,
		// doubled when a write phase follows, e.g. 1000 ms and 10 samples with a write give 22000.
		// The increment marks later passes so they keep the bar.
		if ((m_iMeasureMode & MEASURE_MODE_MASK) == 0) {
			if ((m_iMeasureMode & MEASURE_AND) > 0) {
				m_pcProgress.SetRange (m_iReadTime * ((m_iReadCount + 1) << 1));
			}
			else {
				m_pcProgress.SetRange (m_iReadTime * (m_iReadCount + 1));
			}
			SetProgress (0);
			m_iMeasureMode++;
		}
		else {
			m_lblPercent.repaint ();
		}

		// -----------------------------------------------
		// 4.Measure Loop.
		while (true) {
			// Two samples with the current limiter and no per-sample progress; the times are
			// cumulative, so [1] - [0] is the second sample alone, without the request start-up
			// carried by the first.
			aResult = MeasureRead (nSize, 2, m_lLimiterRead, false);
			// An error code in slot 0 goes to SetError, whose TimerStop ends the timer loop after
			// this step.
			if (aResult[0] < 0) {
				SetError ((int)aResult[0]);
				return false;
			}
			iResult = (int)(aResult[1] - aResult[0]);
			// bLimit means the probe moved more than 80% of what the limiter allows in iResult ms
			// (limiter × ms / 8 bytes). Its time may then reflect the limiter rather than the
			// line. E.g. limiter 1000 over 400 ms: more than 40000 bytes sets it. Limiter 0 sends
			// unlimited, so it never sets it.
			boolean bLimit = (m_lLimiterRead > 0) && (nSize > (m_lLimiterRead * iResult / 10));
			// Shorter than the target: grow the sample and loop again, unless the limiter makes
			// this step stop early.
			if (iResult < m_iReadTime) {
				// Under a tenth of the target the sample grows fivefold, e.g. 10000 bytes in 60 ms
				// against 1000 ms becomes 50000. If the limiter was near its cap and the time is
				// at least a twentieth of the target, the fivefold size is kept for the next step
				// and the limiter doubles.
				if (iResult * 10 < m_iReadTime) {
					nSize = nSize * 5;
					if (bLimit && (iResult * 20 >= m_iReadTime)) {
						m_lReadSize = nSize;
						m_lLimiterRead <<= 1;
						SetProgress (iResult);
						break;
					}
				}
				else {
					// Between a tenth and the whole target the sample is scaled to the target plus
					// 10%, e.g. 20000 bytes in 400 ms against 1000 ms gives 50000 and then 55000.
					// When limited, that becomes the next step's size and the limiter becomes
					// twice the measured rate, nSize * 16 / ms.
					if (bLimit) {
						m_lReadSize = (nSize * m_iReadTime / iResult);
						m_lReadSize = (long)(m_lReadSize * 1.1);
						m_lLimiterRead = nSize * 16 / iResult;
						SetProgress (iResult);
						break;
					}
					nSize = (nSize * m_iReadTime / iResult);
					nSize = (long)(nSize * 1.1);
				}
				SetProgress (iResult);
			}
			else {
				// At or past the target. When limited the sample is set to what the limiter passes
				// in the target time, limiter * ms / 8 bytes, and the limiter doubles, ending this
				// step with the mode still on the probe; e.g. limiter 400 and target 1000 give
				// 50000 bytes.
				if (bLimit) {
					m_lReadSize = m_lLimiterRead * m_iReadTime / 8;
					m_lLimiterRead <<= 1;
					SetProgress (iResult);
				}
				else {
					// Unlimited: the sample is scaled to the target, e.g. 100000 bytes in 2000 ms
					// against 1000 ms gives 50000, and the limiter becomes the measured rate,
					// 100000 * 8 / 2000 = 400 bits per ms.
					m_lReadSize = (nSize * m_iReadTime / iResult);
					// Below 10000 bytes the sample stays at 10000 and its time is stretched
					// instead, keeping the budget time * count - 1. E.g. 10000 bytes in 2000 ms
					// with target 500 and count 10: budget 4999, time 2000 * 10000 / 10000 = 2000,
					// count 4999 / 2000 + 1 = 3, then raised to the minimum count.
					if (m_lReadSize < READSIZE_MIN10K) {
						int nTimeSum = m_iReadTime * m_iReadCount - 1;
						m_lReadSize = READSIZE_MIN10K;
						m_iReadTime = iResult * READSIZE_MIN10K / (int)nSize;
						m_iReadCount = nTimeSum / m_iReadTime + 1;
					}
					if (m_iReadCount < m_iReadMinCount) {
						m_iReadCount = m_iReadMinCount;
					}
					// Keeps MEASURE_AND, sets the main-run phase and clears the pass counter, so
					// the next timer step calls MeasureRead.
					m_iMeasureMode = (m_iMeasureMode & MEASURE_AND) | MEASURE_READ_RE;
					m_lLimiterRead = nSize * 8 / iResult;
				}
				break;
			}
		}

		// -----------------------------------------------
		// 5.Return Pre-Measure Result.
		m_strControlLoad = String.valueOf (m_lLimiterRead);
		return true;
	}


	//-------------------------------------
	// Main-Measure Read.
	//
	//  Return   : true : Measure Success
	//           : false : Measure Failed
	//
	//-------------------------------------
	private boolean MeasureRead () {

		// -----------------------------------------------
		// 1.Print Measure Start.
		if ((m_iMeasureMode & MEASURE_MODE_MASK) == 0) {
			// Main read run: a zero pass counter shows the first-run heading, a repeat pass the
			// re-measure heading.
			m_lblHead.setText (MES_MEASURE_READ);
		}
		else {
			m_lblHead.setText (MES_MEASURE_READ_RE);
		}
		m_lblHead.repaint ();

		// -----------------------------------------------
		// 2.Set Progress Range.
		if ((m_iMeasureMode & MEASURE_AND) > 0) {
			// The range now counts samples rather than ms: count + 1 for the start position set
			// below, doubled when a write follows, so each OffsetProgress(1) in the sample loop is
			// one step.
			m_pcProgress.SetRange ((m_iReadCount + 1) << 1);
		}
		else {
			m_pcProgress.SetRange (m_iReadCount + 1);
		}
		SetProgress (1);

		// -----------------------------------------------
		// 3.Measure Speed Test.
		long[] aReadResult =  MeasureRead (m_lReadSize, m_iReadCount, 0, true);
		// The main run requests no limiter and advances the bar per sample; slot 0 >= 0 means no
		// error code was recorded.
		if (aReadResult[0] >= 0) {

			// -----------------------------------------------
			// 4.Make Result Data.
			long[] aCulcResult = CulcReadResult (aReadResult);
			// 4.1)Retry Measure.
			if ((((m_iMeasureMode & MEASURE_MODE_MASK) > 0)
					|| (aCulcResult[1] >= aCulcResult[4])) == false) {
				// A first pass whose summed sample time falls short of the theory time, 4/5 of the
				// target per used sample, is repeated: ClearReadResultData resizes from the
				// measured average and bumps the pass counter, and the phase stays on the main
				// run, so the next step measures again and accepts a pass with a nonzero counter.
				m_datResult.ClearReadResultData (aCulcResult[2]);
			}
			// 4.2)Set Result.
			else {
				if ((m_iMeasureMode & MEASURE_AND) > 0) {
					// The stored read result is followed by the write phase with MEASURE_AND kept,
					// which TimerThread answers with ClearWriteResultData before the write probe.
					m_iMeasureMode = MEASURE_WRITE | MEASURE_AND;
				}
				else {
					m_iMeasureMode = MEASURE_FINISHED;
				}
				// SetResultData reads per-sample speeds that CulcReadResult wrote into
				// aReadResult, so both calls must see the same array.
				m_datResult.SetResultData (aCulcResult, aReadResult, m_iReadCount, true);
				return true;
			}
		}
		else {
			SetError ((int)aReadResult[0]);
		}
		return false;
	}


	//-------------------------------------
	// Measure Read Result.
	//
	//  Return   : Elapsed time of each read,
	//           : or error code in aResult[0].
	//
	//  Param[i] : l  : nSize, Read Size
	//  Param[i] : i  : nMeasure   Measure Counter
	//  Param[i] : l  : lLimit     Limiter Size
	//  Param[i] : b  : bProgress  Progress bar Offset.
	//
	//-------------------------------------
	private long[] MeasureRead (long nSize, int nMeasure, long lLimit, boolean bProgress) {


		// -----------------------------------------------
		// 1.Set Default Value.
		long lStart = 0;	// Start Time
		// Sends one GET for nMeasure back-to-back samples of nSize bytes, reads them off the
		// single response and records after each sample the ms since the request was sent, so the
		// values are cumulative, e.g. {120, 230, 345}. Error codes replace slot 0.
		long lEnd  = 0;		// End Time
		long[] aResult;		// Result Array.
		// A non-positive count still gets one slot so ERROR_PARAM can be returned in it.
		if (nMeasure > 0) {
			aResult = new long [nMeasure];
		}
		else {
			aResult = new long [1];
		}

		// -----------------------------------------------
		// 2.Measure Check.
		if ((nSize <= 0) || (nMeasure <= 0)) {
			aResult[0] = ERROR_PARAM;
			return aResult;
		}

		// -----------------------------------------------
		// 3.Create Socket.
		Socket sockServer;
		PrintWriter pwCgiOut;
		InputStream isCgiIn;
		try {
			// The request is written by hand and the reply is read raw without skipping headers,
			// so the response header bytes count toward the first sample.
			sockServer = new Socket (getCodeBase ().getHost (), 80);
			pwCgiOut = new PrintWriter (sockServer.getOutputStream ());
			isCgiIn = sockServer.getInputStream ();
		}
		catch (UnknownHostException errHost) {
			aResult[0] = ERROR_HOST;
			return aResult;
		}
		catch (SecurityException errSecurity) {
			aResult[0] = ERROR_SECURITY;
			return aResult;
		}
		catch (IOException errOpen) {
			aResult[0] = ERROR_CONNECT;
			return aResult;
		}

		// -----------------------------------------------
		// 4.Send HTTP Request header.
		pwCgiOut.print ("GET " + m_strSource + "?Mode=Read"
								+ "&Size=" + String.valueOf (nSize)
								+ "&Count=" + String.valueOf (nMeasure)
								+ "&Type=" + m_strType
								+ "&Limiter=" + String.valueOf (lLimit)
								+ " HTTP/1.0\r\n");
		// The empty line ends the HTTP/1.0 request; Size, Count, Type and Limiter travel in the
		// query.
		pwCgiOut.print ("\r\n");
		pwCgiOut.flush ();

		// -----------------------------------------------
		// 5.Read Download Sample.
		lStart = System.currentTimeMillis ();
		// Timing starts right after the flush, so the first sample also holds the server's
		// response delay.
		try {
			int nResult = 0;
			for (int nCount = 0; nCount < nMeasure; nCount++) {
				long nRestSize = nSize;
				// Whole 64 KB reads while more than that remains, then reads for exactly the rest,
				// so one sample never reads into the next; read may return fewer bytes, so each
				// loop subtracts what arrived.
				while (nRestSize > FIX_BUFFER_MAX) {
					nResult = isCgiIn.read (m_aReadData, 0, FIX_BUFFER_MAX);
					// End of stream ends the sample; nResult stays negative, so the check below
					// records ERROR_READ and stops.
					if (nResult < 0) {
						nRestSize = 0;
						break;
					}
					nRestSize -= nResult;
				}
				while (nRestSize > 0) {
					nResult = isCgiIn.read (m_aReadData, 0, (int)nRestSize);
					if (nResult < 0) {
						break;
					}
					nRestSize -= nResult;
				}
				lEnd = System.currentTimeMillis ();
				if (nResult < 0) {
					aResult[0] = ERROR_READ;
					break;
				}
				// Set only for a complete sample; after an error the later slots stay 0.
				aResult[nCount] = lEnd - lStart;

				// Progress Bar Offset
				if (bProgress) {
					OffsetProgress (1);
				}
			}

			// Reads to end of stream, so this blocks until the server closes the connection.
			while (isCgiIn.read () >= 0) {
				;
			}
		}
		catch (IOException errRead) {
			// An IOException anywhere, including the drain, puts ERROR_SAMPLE_READ in slot 0 even
			// when all samples were timed.
			aResult[0] = ERROR_SAMPLE_READ;
		}

		// -----------------------------------------------
		// 6. Close Stream.
		try {
			pwCgiOut.close ();
			isCgiIn.close ();
			sockServer.close ();
		}
		catch (IOException errClose) {
		}

		// -----------------------------------------------
		// 7. Return Result.
		return aResult;
	}


	//-------------------------------------
	// Pre-Measure Write.
	//
	//  Return   : true : Pre-Measure Success
	//           : false : Pre-Measure Failed
	//
	//-------------------------------------
	private boolean PreMeasureWrite () {


		// -----------------------------------------------
		// 1.Set Up Default Parameter.
		long nSize = m_lWriteSize;			// Target Size.
		// Write probe with the same growth rules as PreMeasureRead, in two styles picked by
		// WriteMode. The loops only choose the size; iQuit carries the outcome to the switch at
		// the end: 1 reached the target unlimited, 2 reached it limited, 3 stopped early because
		// of the limiter.
		int iResult = 0;					// Measure Result.
		int iQuit = 0;						// Quit Flag.

		// -----------------------------------------------
		// 2.Print Pre-Measure Start.
		m_lblHead.setText (MES_PRE_WRITE);
		m_lblHead.repaint ();

		// -----------------------------------------------
		// 3.Set Progress Range.
		int iProgressBase;
		// After a read phase the range is doubled and the base is its first half, so the write
		// probe continues the bar from the middle; without one it starts at 0.
		if ((m_iMeasureMode & MEASURE_AND) > 0) {
			iProgressBase = m_iWriteTime * (m_iWriteCount + 1);
		}
		else {
			iProgressBase = 0;
		}
		// As in the read probe, only the first pass sets the range, counted in ms.
		if ((m_iMeasureMode & MEASURE_MODE_MASK) == 0) {
			if ((m_iMeasureMode & MEASURE_AND) > 0) {
				m_pcProgress.SetRange (m_iWriteTime * ((m_iWriteCount + 1) << 1));
			}
			else {
				m_pcProgress.SetRange (m_iWriteTime * (m_iWriteCount + 1));
			}
			SetProgress (iProgressBase);
			m_iMeasureMode++;
		}
		else {
			m_lblPercent.repaint ();
		}

		// -----------------------------------------------
		// 4.Measure Loop.
		if (m_strWriteMode.compareTo (FIX_WRITEMODE_OLD) != 0) {

			// -----------------------------------------------
			// 4.1)Server measured upload mode.
			// 4.1.1)Measure Loop.
			long[] aResult;
			while (true) {
				// Server-timed probe: two samples, the difference of the two times in the reply,
				// and the same tenth and 10% rules as the read probe.
				aResult = MeasureWriteServer (nSize, 2, m_lLimiterWrite, false);
				if (aResult[0] < 0) {
					SetError ((int)aResult[0]);
					return false;
				}
				iResult = (int)(aResult[1] - aResult[0]);
				boolean bLimit = (m_lLimiterWrite > 0) && (nSize > (m_lLimiterWrite * iResult / 10));
				if (iResult < m_iWriteTime) {
					if (iResult * 10 < m_iWriteTime) {
						nSize = nSize * 5;
						if (bLimit && (iResult * 20 >= m_iWriteTime)) {
							m_lWriteSize = nSize;
							m_lLimiterWrite <<= 1;
							iQuit = 3;
							break;
						}
					}
					else {
						if (bLimit) {
							m_lWriteSize = (nSize * m_iWriteTime / iResult);
							m_lWriteSize = (long)(m_lWriteSize * 1.1);
							m_lLimiterWrite = nSize * 16 / iResult;
							iQuit = 3;
							break;
						}
						nSize = (nSize * m_iWriteTime / iResult);
						nSize = (long)(nSize * 1.1);
					}
					SetProgress (iProgressBase + iResult);
				}
				else {
					// At or past the target the loop ends; the switch below sizes from this last
					// sample.
					iQuit = bLimit ? 2 : 1;
					break;
				}
			}
		}
		else {

			// -----------------------------------------------
			// 4.2)Client measured upload mode.
			// 4.2.1)Measure Loop.
			int nCount = 4;
			while (true) {
				long[] aResult = MeasureWrite (nSize, nCount, m_lLimiterWrite, false);
				if (aResult[0] < 0) {
					SetError ((int)aResult[0]);
					return false;
				}
				iResult = (int)(aResult[nCount - 1] - aResult[nCount - 2]);
				boolean bLimit = (m_lLimiterWrite > 0) && (nSize > (m_lLimiterWrite * iResult / 10));
				if (iResult < m_iWriteTime) {
					if (iResult * 5 < m_iWriteTime) {
						nSize = nSize * 5;
						if (bLimit && (iResult * 20 >= m_iWriteTime)) {
							m_lWriteSize = nSize;
							m_lLimiterWrite <<= 1;
							iQuit = 3;
							break;
						}
					}
					else {
						if (bLimit) {
							m_lWriteSize = (nSize * m_iWriteTime / iResult);
							m_lWriteSize = (long)(m_lWriteSize * 1.5);
							m_lLimiterWrite = nSize * 16 / iResult;
							iQuit = 3;
							break;
						}
						nSize = (nSize * m_iWriteTime / iResult);
						nSize = (long)(nSize * 1.5);
					}
					SetProgress (iProgressBase + iResult);
					nCount++;
				}
				else {
					iQuit = bLimit ? 2 : 1;
					break;
				}
			}
		}

		// -----------------------------------------------
		// 5.Return Pre-Measure Result.
		switch (iQuit){
		case 1:
			// Unlimited finish, same sizing as the read probe: scale to the target, fall back to
			// 10000 bytes with stretched time and count, raise to the minimum count, then go to
			// the main run with the limiter at the measured rate.
			m_lWriteSize = (nSize * m_iWriteTime / iResult);
			if (m_lWriteSize < WRITESIZE_MIN10K) {
				int nTimeSum = m_iWriteTime * m_iWriteCount - 1;
				m_lWriteSize = WRITESIZE_MIN10K;
				m_iWriteTime = iResult * WRITESIZE_MIN10K / (int)nSize;
				m_iWriteCount = nTimeSum / m_iWriteTime + 1;
			}
			if (m_iWriteCount < m_iWriteMinCount) {
				m_iWriteCount = m_iWriteMinCount;
			}
			m_iMeasureMode = (m_iMeasureMode & MEASURE_AND) | MEASURE_WRITE_RE;
			m_lLimiterWrite = nSize * 8 / iResult;
			break;
		case 2:
			// Limited at the target: the size is what the limiter passes in the target time, e.g.
			// limiter 400 and target 1000 give 50000 bytes, and the limiter doubles, with the mode
			// left on the probe.
			m_lWriteSize = m_lLimiterWrite * m_iWriteTime / 8;
			m_lLimiterWrite <<= 1;
			SetProgress (iProgressBase + iResult);
			break;
		case 3:
			SetProgress (iProgressBase + iResult);
			break;
		}
		// The limiter reached is sent as load on the next control poll.
		m_strControlLoad = String.valueOf (m_lLimiterWrite);
		return true;
	}


	//-------------------------------------
	// Main-Measure Write.
	//
	//  Return   : true : Measure Success
	//           : false : Measure Failed
	//
	//-------------------------------------
	private boolean MeasureWrite () {

		// -----------------------------------------------
		// 1.Print Measure Start.
		if ((m_iMeasureMode & MEASURE_MODE_MASK) == 0) {
			// Main write run, the write counterpart of MeasureRead; the heading follows the pass
			// counter as there.
			m_lblHead.setText (MES_MEASURE_WRITE);
		}
		else {
			m_lblHead.setText (MES_MEASURE_WRITE_RE);
		}
		m_lblHead.repaint ();

		// -----------------------------------------------
		// 2.Set Progress Range.
		if ((m_iMeasureMode & MEASURE_AND) > 0) {
			// With a read phase before it, the range covers both halves and the bar starts at
			// count + 2; e.g. count 10 gives range 22 and start 12, just past the read half of 11.
			m_pcProgress.SetRange ((m_iWriteCount + 1) << 1);
			SetProgress (m_iWriteCount + 2);
		}
		else {
			m_pcProgress.SetRange (m_iWriteCount + 1);
			SetProgress (1);
		}

		// -----------------------------------------------
		// 3.Measure Speed Test.
		long[] aWriteResult;
		// Same WriteMode choice as in the probe, here with no limiter and per-sample progress.
		if (m_strWriteMode.compareTo (FIX_WRITEMODE_OLD) != 0) {
			aWriteResult =  MeasureWriteServer (m_lWriteSize, m_iWriteCount, 0, true);
		}
		else {
			aWriteResult =  MeasureWrite (m_lWriteSize, m_iWriteCount, 0, true);
		}
		if (aWriteResult[0] >= 0) {

			// -----------------------------------------------
			// 4.Make Result Data.
			long[] aCulcResult = CulcWriteResult (aWriteResult);
			// 4.1)Retry Measure.
			if ((((m_iMeasureMode & MEASURE_MODE_MASK) > 0)
					|| (aCulcResult[1] >= aCulcResult[4])) == false) {
				// Same retry rule as the read run: a short first pass is resized from its average
				// and repeated with the counter bumped.
				m_datResult.ClearWriteResultData (aCulcResult[2]);
			}
			// 4.2)Set Result.
			else {
				// Write is the last phase, so a stored write result finishes the run.
				m_iMeasureMode = MEASURE_FINISHED;
				m_datResult.SetResultData (aCulcResult, aWriteResult, m_iWriteCount, false);
				return true;
			}
		}
		else {
			SetError ((int)aWriteResult[0]);
		}
		return false;
	}


	//-------------------------------------
	// Measure Write Result(Client measured mode).
	//
	//  Return   : Elapsed time of each write,
	//           : or error code in aResult[0].
	//
	//  Param[i] : l  : nSize, Write Size
	//  Param[i] : i  : nMeasure   Measure Counter
	//  Param[i] : l  : lLimit     Limiter Size
	//  Param[i] : b  : bProgress  Progress bar Offset.
	//
	//-------------------------------------
	private long[] MeasureWrite (long nSize, int nMeasure, long lLimit, boolean bProgress) {


		// -----------------------------------------------
		// 1.Set Default Value.
		long lStart = 0;	// Start Time
		// Client-timed upload: one POST whose body is nMeasure samples of nSize bytes from
		// m_aWriteData, with the total declared as Content-Length; after each sample is written
		// and flushed the ms since the headers were sent are recorded cumulatively. The reply is
		// read and discarded.
		long lEnd  = 0;		// End Time
		String strResult = null;
		long[] aResult;		// Result Array.
		if (nMeasure > 0) {
			aResult = new long [nMeasure];
		}
		else {
			aResult = new long [1];
		}

		// -----------------------------------------------
		// 2.Measure Check.
		if ((nSize <= 0) || (nMeasure <= 0)) {
			aResult[0] = ERROR_PARAM;
			return aResult;
		}

		// -----------------------------------------------
		// 3.Create Socket.
		Socket sockServer;
		OutputStream osCgiOut;
		PrintWriter pwCgiOut;
		BufferedReader brCgiIn;
		try {
			sockServer = new Socket (getCodeBase ().getHost (), 80);
			osCgiOut = sockServer.getOutputStream ();
			pwCgiOut = new PrintWriter (osCgiOut);
			brCgiIn = new BufferedReader (
							new InputStreamReader (sockServer.getInputStream ()));
		}
		catch (UnknownHostException errHost) {
			aResult[0] = ERROR_HOST;
			return aResult;
		}
		catch (SecurityException errSecurity) {
			aResult[0] = ERROR_SECURITY;
			return aResult;
		}
		catch (IOException errOpen) {
			aResult[0] = ERROR_CONNECT;
			return aResult;
		}

		// -----------------------------------------------
		// 4.Send HTTP Request header.
		pwCgiOut.print ("POST " + m_strSource + "?Mode=Write"
								+ " HTTP/1.0\r\n");
		pwCgiOut.print ("Content-Type: application/octet-stream\r\n");
		// The declared length is the product of size and count, e.g. 50000 and 10 give 500000, so
		// the body has to contain exactly that many bytes.
		pwCgiOut.print ("Content-Length: " + String.valueOf (nSize * nMeasure)
								+ "\r\n");
		pwCgiOut.print("\r\n");
		pwCgiOut.flush ();

		// -----------------------------------------------
		// 5.Write Sample data.
		lStart = System.currentTimeMillis ();
		try {
			if (lLimit > 0) {

				// -----------------------------------------------
				// 5.1)Upload Speed check BPS.
				// SendingSize check every 100msec.
				int nRecode = 5;
				// Throttle state: a five-slot ring of (time, bytes sent) snapshots, with at most
				// one new snapshot per 100 ms. nRecode starts at 5 so that (nRecode - 4) % 5, the
				// oldest slot, is never negative.
				long[] aTimeRecode = new long[nRecode];
				long[] aSizeRecode = new long[nRecode];
				long nWriteSize = 0;
				long nCurrentTime = System.currentTimeMillis ();

				// Decide Writing block size.
				// 64KB / (2 ^ n) <= TargetSize / 8
				int nBlock = FIX_BUFFER_MAX;
				// The block is halved from 64 KB until it is at most an eighth of the sample, so a
				// sample is written in several checked steps; e.g. 100000 bytes gives 8192.
				while (nBlock > (nSize >> 3)) {
					nBlock >>= 1;
				}

				// Initial Time & Size recodes.
				aSizeRecode[4] = aSizeRecode[3] = aSizeRecode[2] = aSizeRecode[1] = aSizeRecode[0] = 0;
				aTimeRecode[4] = aTimeRecode[3] = aTimeRecode[2] = aTimeRecode[1] = aTimeRecode[0] =
					nCurrentTime;

				// Write Loop
				for (int nCount = 0; nCount < nMeasure; nCount++) {

					// Write block
					long nRestSize = nSize;
					while (nBlock < nRestSize) {
						// Offsets advance in whole blocks and the block divides 64 KB, so offset
						// plus block stays inside the buffer.
						osCgiOut.write (m_aWriteData, (int)((nSize - nRestSize) % FIX_BUFFER_MAX), nBlock);
						nRestSize -= nBlock;
						nWriteSize += nBlock;

						// Check Limiter
						nCurrentTime = System.currentTimeMillis ();
						if (nCurrentTime - aTimeRecode[nRecode % 5] > 100) {
							nRecode++;
							aTimeRecode[nRecode % 5] = nCurrentTime;
							aSizeRecode[nRecode % 5] = nWriteSize;
						}
						// Rate over the window since the oldest snapshot, compared with limit * ms
						// / 8 bytes; e.g. limit 800 over 400 ms allows 40000 bytes, and 50000 sent
						// sleeps 50000 * 8 / 800 - 400 = 100 ms.
						nCurrentTime -= aTimeRecode[(nRecode - 4) % 5];
						long nCurrentSize = nWriteSize - aSizeRecode[(nRecode - 4) % 5];
						if (m_bUseSleep) {
							if (nCurrentSize > (lLimit * nCurrentTime / 8)) {
								try {
									Thread.sleep ((nCurrentSize * 8 / lLimit) - nCurrentTime);
								}
								catch (InterruptedException errInterrupt) {
								}
							}
						}
						else {
							// With DisableSleep set the thread spins, rereading the clock until
							// the window allows the bytes sent.
							while (nCurrentSize > (lLimit * nCurrentTime / 8)) {
								nCurrentTime = System.currentTimeMillis () - aTimeRecode[(nRecode - 4) % 5];
							}
						}
					}

					// Residual Data.
					if (nRestSize > 0) {
						// The remainder is at most one block, so it fits the buffer from offset 0.
						osCgiOut.write (m_aWriteData, 0, (int)nRestSize);
						nWriteSize += nRestSize;
					}
					// The sample's time is taken once its bytes have been flushed to the socket.
					osCgiOut.flush ();
					lEnd = System.currentTimeMillis ();
					aResult[nCount] = lEnd - lStart;

					// Progress Bar Offset.
					if (bProgress) {
						OffsetProgress (1);
					}
				}
			}
			else {
				// -----------------------------------------------
				// 5.2)No Throttling Upload.
				for (int nCount = 0; nCount < nMeasure; nCount++) {
					long nRestSize = nSize;
					while (nRestSize > FIX_BUFFER_MAX) {
						osCgiOut.write (m_aWriteData, 0, FIX_BUFFER_MAX);
						nRestSize -= FIX_BUFFER_MAX;
					}
					if (nRestSize > 0) {
						osCgiOut.write (m_aWriteData, 0, (int)nRestSize);
					}
					osCgiOut.flush ();
					lEnd = System.currentTimeMillis ();
					aResult[nCount] = lEnd - lStart;

					// -----------------------------------------------
					// Progress Bar Offset
					if (bProgress) {
						OffsetProgress (1);
					}
				}
			}
			aResult[0] = 0;
		}
		catch (IOException errWrite) {
			aResult[0] = ERROR_WRITE;
		}

		// -----------------------------------------------
		// 6.Read whole response.
		try {
			while (true) {
				// The reply is read line by line to end of stream and discarded; a read failure
				// replaces slot 0 with ERROR_SAMPLE_READ.
				strResult = brCgiIn.readLine ();
				if (strResult == null) {
					break;
				}
			}
		}
		catch (IOException errRead) {
			aResult[0] = ERROR_SAMPLE_READ;
		}

		// -----------------------------------------------
		// 7. Close Stream.
		try {
			osCgiOut.close ();
			brCgiIn.close ();
			sockServer.close ();
		}
		catch (IOException errClose) {
		}

		return aResult;
	}


	//-------------------------------------
	// Measure Write Result(Server measured mode).
	//
	//  Return   : Server measured time of each write,
	//           : or error code in aResult[0].
	//
	//  Param[i] : l  : nSize, Write Size
	//  Param[i] : i  : nMeasure   Measure Counter
	//  Param[i] : l  : lLimit     Limiter Size
	//  Param[i] : b  : bProgress  Progress bar Offset.
	//
	//-------------------------------------
	private long[] MeasureWriteServer (long nSize, int nMeasure, long lLimit, boolean bProgress) {


		// -----------------------------------------------
		// 1.Set Default Value.
		String strResult = null;
		// Server-timed upload: the same body as MeasureWrite, but the query names Size and Count,
		// the client keeps no clock, and the returned values are the first nMeasure lines of the
		// reply body, one number per sample.
		long[] aResult;		// Result Array.
		if (nMeasure > 0) {
			aResult = new long [nMeasure];
		}
		else {
			aResult = new long [1];
		}

		// -----------------------------------------------
		// 2.Measure Check.
		if ((nSize <= 0) || (nMeasure <= 0)) {
			aResult[0] = ERROR_PARAM;
			return aResult;
		}

		// -----------------------------------------------
		// 3.Create Socket.
		Socket sockServer;
		OutputStream osCgiOut;
		PrintWriter pwCgiOut;
		BufferedReader brCgiIn;
		try {
			sockServer = new Socket (getCodeBase ().getHost (), 80);
			osCgiOut = sockServer.getOutputStream ();
			pwCgiOut = new PrintWriter (osCgiOut);
			brCgiIn = new BufferedReader (
							new InputStreamReader (sockServer.getInputStream ()));
		}
		catch (UnknownHostException errHost) {
			aResult[0] = ERROR_HOST;
			return aResult;
		}
		catch (SecurityException errSecurity) {
			aResult[0] = ERROR_SECURITY;
			return aResult;
		}
		catch (IOException errOpen) {
			aResult[0] = ERROR_CONNECT;
			return aResult;
		}

		// -----------------------------------------------
		// 4.Send HTTP Request header.
		pwCgiOut.print ("POST " + m_strSource + "?Mode=MeasureWrite"
								+ "&Size=" + String.valueOf (nSize)
								+ "&Count=" + String.valueOf (nMeasure)
								+ " HTTP/1.0\r\n");
		pwCgiOut.print ("Content-Type: application/octet-stream\r\n");
		pwCgiOut.print ("Content-Length: " + String.valueOf (nSize * nMeasure)
								+ "\r\n");
		pwCgiOut.print("\r\n");
		pwCgiOut.flush ();

		// -----------------------------------------------
		// 5.Write Sample data.
		try {
			if (lLimit > 0) {

				// -----------------------------------------------
				// 5.1)Upload Speed check BPS.
				// SendingSize check every 100msec.
				int nRecode = 5;
				long[] aTimeRecode = new long[nRecode];
				long[] aSizeRecode = new long[nRecode];
				long nWriteSize = 0;
				long nCurrentTime = System.currentTimeMillis ();

				// Decide Writing block size.
				// 64KB / (2 ^ n) <= TargetSize / 8
				int nBlock = FIX_BUFFER_MAX;
				// Same block sizing and throttle as MeasureWrite.
				while (nBlock > (nSize >> 3)) {
					nBlock >>= 1;
				}

				// Initial Time & Size recodes.
				aSizeRecode[4] = aSizeRecode[3] = aSizeRecode[2] = aSizeRecode[1] = aSizeRecode[0] = 0;
				aTimeRecode[4] = aTimeRecode[3] = aTimeRecode[2] = aTimeRecode[1] = aTimeRecode[0] =
					nCurrentTime;

				// Write Loop
				for (int nCount = 0; nCount < nMeasure; nCount++) {

					// Write block
					long nRestSize = nSize;
					while (nBlock < nRestSize) {
						osCgiOut.write (m_aWriteData, (int)((nSize - nRestSize) % FIX_BUFFER_MAX), nBlock);
						nRestSize -= nBlock;
						nWriteSize += nBlock;

						// Check Limiter
						nCurrentTime = System.currentTimeMillis ();
						if (nCurrentTime - aTimeRecode[nRecode % 5] > 100) {
							nRecode++;
							aTimeRecode[nRecode % 5] = nCurrentTime;
							aSizeRecode[nRecode % 5] = nWriteSize;
						}
						nCurrentTime -= aTimeRecode[(nRecode - 4) % 5];
						long nCurrentSize = nWriteSize - aSizeRecode[(nRecode - 4) % 5];
						if (m_bUseSleep) {
							if (nCurrentSize > (lLimit * nCurrentTime / 8)) {
								try {
									Thread.sleep ((nCurrentSize * 8 / lLimit) - nCurrentTime);
								}
								catch (InterruptedException errInterrupt) {
								}
							}
						}
						else {
							while (nCurrentSize > (lLimit * nCurrentTime / 8)) {
								nCurrentTime = System.currentTimeMillis () - aTimeRecode[(nRecode - 4) % 5];
							}
						}
					}

					// Residual Data.
					if (nRestSize > 0) {
						osCgiOut.write (m_aWriteData, 0, (int)nRestSize);
						nWriteSize += nRestSize;
					}
					osCgiOut.flush ();

					// Progress Bar Offset.
					if (bProgress) {
						OffsetProgress (1);
					}
				}
			}
			else {
				// -----------------------------------------------
				// 5.2)No Throttling Upload.
				for (int nCount = 0; nCount < nMeasure; nCount++) {
					long nRestSize = nSize;
					while (nRestSize > FIX_BUFFER_MAX) {
						osCgiOut.write (m_aWriteData, 0, FIX_BUFFER_MAX);
						nRestSize -= FIX_BUFFER_MAX;
					}
					if (nRestSize > 0) {
						osCgiOut.write (m_aWriteData, 0, (int)nRestSize);
					}
					osCgiOut.flush ();

					// -----------------------------------------------
					// Progress Bar Offset
					if (bProgress) {
						OffsetProgress (1);
					}
				}
			}
			aResult[0] = 0;
		}
		catch (IOException errWrite) {
			aResult[0] = ERROR_WRITE;
		}

		// -----------------------------------------------
		// 6.Read response header and result only.
		try {
			// The reply is parsed only after a clean upload. A header cut short or a missing body
			// line gives readLine null and so a NullPointerException, and a non-numeric line a
			// NumberFormatException; both become ERROR_MEASUREWRITE.
			if (aResult[0] == 0) {

				// Read Response Header.
				while (true) {
					strResult = brCgiIn.readLine ();
					if (strResult.length () <= 0) {
						break;
					}
				}

				// Read Result.
				for (int nCount = 0; nCount < nMeasure; nCount++) {
					strResult = brCgiIn.readLine ();
					aResult[nCount] = Long.parseLong (strResult);
				}
			}

			// Read Remaining Data.
			while (true) {
				strResult = brCgiIn.readLine ();
				if (strResult == null) {
					break;
				}
			}
		}
		catch (IOException errRead) {
			aResult[0] = ERROR_SAMPLE_READ;
		}
		catch (NumberFormatException errMeasureWrite) {
			aResult[0] = ERROR_MEASUREWRITE;
		}
		catch (NullPointerException errMeasureWrite) {
			aResult[0] = ERROR_MEASUREWRITE;
		}

		// -----------------------------------------------
		// 7. Close Stream.
		try {
			osCgiOut.close ();
			brCgiIn.close ();
			sockServer.close ();
		}
		catch (IOException errClose) {
		}

		return aResult;
	}


	//-------------------------------------
	// Caliculate Measure Read Result.
	//
	//  Return  : Result[0]  : Start Counter.
	//          : Result[1]  : Average Time
	//          : Result[2]  : Average Speed
	//          : Result[3]  : Max Speed
	//          : Result[4]  : Theory Time
	//
	//  Param[io] : l  : aReadResult      Measure Result.
	//
	//-------------------------------------
	private long[] CulcReadResult (long[] aReadResult) {

		// -----------------------------------------------
		// 1.Revert Read Time.
		long[] aResult = new long[5];
		// Turns the cumulative times into per-sample times in place, picks the first sample to
		// count and sums the rest; it also overwrites each counted slot with that sample's speed
		// in bits per second, which SetResultData then reads.
		int nCount = 0;
		// Walks backward so each subtraction uses the still-cumulative previous slot; anything at
		// or under 10 ms becomes 10, which keeps the divisions below away from 0. Slot 0 keeps its
		// raw value.
		for (nCount = m_iReadCount - 1; nCount > 0; nCount--) {
			aReadResult[nCount] -= aReadResult[nCount - 1];
			if (aReadResult[nCount] <= 10) {
				aReadResult[nCount] = 10;
			}
		}

		// -----------------------------------------------
		// 2.Get Start Counter.
		// Skip samples that are too short.
		for (nCount = 2; nCount < m_iReadCount - 1; nCount++) {
			// Starts at sample 2 and skips samples shorter than a tenth of the target; the search
			// stops before the last sample, so at least one sample is counted.
			if (aReadResult[nCount] * 10 > m_iReadTime) {
				break;
			}
		}
		// Skip while the times keep rising or falling.
		for (; nCount < m_iReadCount - 1; nCount++) {
			// Then moves on while the times keep rising or falling, stopping at an equal step or a
			// turn; e.g. 300, 250, 260 stops at the 250 sample, a local minimum.
			if (aReadResult[nCount + 1] == aReadResult[nCount]) {
				break;
			}
			if (aReadResult[nCount + 1] > aReadResult[nCount]) {
				if (aReadResult[nCount - 1] > aReadResult[nCount]) {
					break;
				}
			}
			else {
				if (aReadResult[nCount - 1] < aReadResult[nCount]) {
					break;
				}
			}
		}

		// -----------------------------------------------
		// 3.Caliculate Average Time, Average Speed, Max Speed, Theory Time.
		aResult[0] = nCount;
		aResult[1] = 0;
		// Average speed in bits per second is bytes * 8000 * used samples / summed ms; e.g. 50000
		// bytes and 5 samples summing 2500 ms give 800000.
		aResult[2] = m_lReadSize * 8000 * (m_iReadCount - nCount);
		aResult[3] = 0;
		// Theory time is 4/5 of the target per used sample, e.g. 5 samples at 1000 ms give 4000
		// ms; MeasureRead compares the summed time with it.
		aResult[4] = (long)(m_iReadCount - nCount) * (m_iReadTime << 2) / 5;
		for (; nCount < m_iReadCount; nCount++) {
			aResult[1] += aReadResult[nCount];
			// Same formula per sample, e.g. 50000 bytes in 400 ms gives 1000000; the highest
			// becomes the max speed.
			aReadResult[nCount] = m_lReadSize * 8000 / aReadResult[nCount];
			if (aResult[3] < aReadResult[nCount]) {
				aResult[3] = aReadResult[nCount];
			}
		}
		aResult[2] /= aResult[1];

		// -----------------------------------------------
		// 4.Return Result.
		return aResult;
	}

	//-------------------------------------
	// Caliculate Measure Write Result.
	//
	//  Return  : Result[0]  : Start Counter.
	//          : Result[1]  : Average Time
	//          : Result[2]  : Average Speed
	//          : Result[3]  : Max Speed
	//          : Result[4]  : Theory Time
	//
	//  Param[io] : l  : aWriteResult      Measure Result.
	//
	//-------------------------------------
	private long[] CulcWriteResult (long[] aWriteResult) {

		// -----------------------------------------------
		// 1.Revert Write Time.
		long[] aResult = new long[5];
		// The write counterpart of CulcReadResult, with the same steps on the write fields.
		int nCount = 0;
		for (nCount = m_iWriteCount - 1; nCount > 0; nCount--) {
			aWriteResult[nCount] -= aWriteResult[nCount - 1];
			if (aWriteResult[nCount] <= 10) {
				aWriteResult[nCount] = 10;
			}
		}

		// -----------------------------------------------
		// 2.Get Start Counter.
		// Skip samples that are too short.
		for (nCount = 2; nCount < m_iWriteCount - 1; nCount++) {
			if (aWriteResult[nCount] * 10 > m_iWriteTime) {
				break;
			}
		}
		// Skip while the times keep rising or falling.
		for (; nCount < m_iWriteCount - 1; nCount++) {
			if (aWriteResult[nCount + 1] == aWriteResult[nCount]) {
				break;
			}
			if (aWriteResult[nCount + 1] > aWriteResult[nCount]) {
				if (aWriteResult[nCount - 1] > aWriteResult[nCount]) {
					break;
				}
			}
			else {
				if (aWriteResult[nCount - 1] < aWriteResult[nCount]) {
					break;
				}
			}
		}

		// -----------------------------------------------
		// 3.Caliculate Average Time, Average Speed, Max Speed, Theory Time.
		aResult[0] = nCount;
		aResult[1] = 0;
		aResult[2] = m_lWriteSize * 8000 * (m_iWriteCount - nCount);
		aResult[3] = 0;
		aResult[4] = (long)(m_iWriteCount - nCount) * (m_iWriteTime << 2) / 5;
		for (; nCount < m_iWriteCount; nCount++) {
			aResult[1] += aWriteResult[nCount];
			aWriteResult[nCount] = m_lWriteSize * 8000 / aWriteResult[nCount];
			if (aResult[3] < aWriteResult[nCount]) {
				aResult[3] = aWriteResult[nCount];
			}
		}
		aResult[2] /= aResult[1];

		// -----------------------------------------------
		// 4.Return Result.
		return aResult;
	}


	//-------------------------------------
	// Post Measure Result.
	//
	//  Return   : true : Moved to the result page.
	//           : false : Result shown in the applet.
	//
	//-------------------------------------
	private boolean PostMeasure () {

		// -----------------------------------------------
		// 1.Get Result Search String.
		String strSearch = m_datResult.GetResultString ();
		// GetResultString also sends the log and computes the key, so it runs whichever way the
		// result is shown.
		String strResult = "";		// Result String,

		// -----------------------------------------------
		// 2.URL pattern.
		if (m_bResultURL) {
			// With a result page the browser is sent there with the result string as its query; a
			// malformed URL falls through to the labels below, since m_strResult then is not
			// editbox.
			try {
				if (m_strResult.indexOf ("?") > 0) {
					getAppletContext ().showDocument (
										new URL(m_strResult + "&" + strSearch));
				}
				else {
					getAppletContext ().showDocument (
								new URL(m_strResult + "?" + strSearch));
				}
				return true;
			}
			catch (MalformedURLException errURL) {
			}
		}
		// -----------------------------------------------
		// 3.Editbox patern.
		if (m_strResult.compareTo (FIX_RESULT_EDITBOX) == 0) {
			// Leading spaces and CRLF between lines lay out the text area; an unused direction
			// adds no line.
			strResult = " ";
			if (m_iReadCount > 0) {
				strResult += MES_DOWNLOAD_SPEED
								+ m_datResult.GetReadSpeed () + "\r\n ";
			}
			if (m_iWriteCount > 0) {
				strResult += MES_UPLOAD_SPEED
								+ m_datResult.GetWriteSpeed () + "\r\n ";
			}
			m_txtResult.setText (strResult);
			try {
				m_txtResult.setCaretPosition (-1);
			}
			catch (IllegalArgumentException errSystem) {
			}
			SetDrawMode (WIN_SELECTSTRING);
		}
		// -----------------------------------------------
		// 4.Normal patern.
		else {
			m_lblDownload.setText ("");
			m_lblUpload.setText ("");
			if (m_iReadCount > 0) {
				strResult = MES_DOWNLOAD
								+ m_datResult.GetReadSpeed ();
				m_lblDownload.setText (strResult);
			}
			if (m_iWriteCount > 0) {
				strResult = MES_UPLOAD
								+ m_datResult.GetWriteSpeed ();
				// Upload goes on the second line only when a download line is shown, otherwise it
				// takes the first.
				if (m_lblDownload.getText ().length () > 0) {
					m_lblUpload.setText (strResult);
				}
				else {
					m_lblDownload.setText (strResult);
				}
			}
			m_lblNotice.setForeground (new Color (228,32,32));
			m_lblNotice.setText (MES_MEASURE_FINISHED);
			SetDrawMode (WIN_RESULT);
		}
		return false;
	}


	//---------------------------------------------------
	// Check User Licence.
	//
	//  Return   : true : Correct User.
	//           : false : Wrong User.
	//
	//---------------------------------------------------
	private boolean CheckLicenceKey () {

		// -----------------------------------------------
		// 1.Get Parameter.
		String strKey;
		int nLength;
		try {
			strKey = getParameter (FIX_PARAM_KEY);
			// A missing Key fails the check here.
			nLength = strKey.length ();
		}
		catch (NullPointerException errParameter) {
			return false;
		}
		// Keys of 11 characters or fewer are rejected before decoding.
		if (nLength > 11) {

			try {
				// -----------------------------------------------
				// 2.Base64 Code Decode.
				int[] aOrgData = new int[nLength];
				nLength = m_dcEncoder.DecodeBase64 (aOrgData, strKey);

				// -----------------------------------------------
				// 3.Decode licence Data.
				nLength = m_dcEncoder.Decode (aOrgData, aOrgData, nLength, m_strLicenceKey);

				// -----------------------------------------------
				// 4.Get Copyright Flag.
				m_nCopyright = aOrgData[2];

				// -----------------------------------------------
				// 5.Caliculate Check Sum.
				int nSum = aOrgData[2];
				int nSize = aOrgData[3];
				nSum += aOrgData[3];
				byte[] aLicence = new byte[nLength - 4];
				// Every byte from index 4 to the end is summed, but only the first nSize are kept
				// as text. The sum is compared low byte first: a sum of 0x1234 needs byte 0 = 0x34
				// and byte 1 = 0x12.
				for	(int nCount = 0; nCount < nLength - 4; nCount++) {
					if (nCount < nSize) {
						aLicence[nCount] = (byte)aOrgData[nCount + 4];
					}
					nSum += aOrgData[nCount + 4];
				}
				if (((nSum & 0xFF) != aOrgData[0]) || (((nSum >> 8) & 0xFF) != aOrgData[1])) {
					return false;
				}
				if (nSize > 0) {
					try {
						// The text bytes are read as Shift_JIS for the licence label; an
						// unsupported charset leaves the label as it was.
						m_lblLicence.setText (new String (aLicence, 0, nSize, "shift_jis"));
					}
					catch (UnsupportedEncodingException errEncode) {
					}
				}
				else {
					m_lblLicence.setSize (0, 0);
					m_lblCopyright.setLocation (30, 36);
					m_lblRadish.setLocation (165, 36);
				}
			}
			catch (ArrayIndexOutOfBoundsException errArray) {
				// Decoded data too short for the indexes above fails the check.
				return false;
			}
			return true;
		}
		return false;
	}


	//---------------------------------------------------
	// Ask Control CGI.
	//
	//  Return   : true : CGI Success.
	//           : false : CGI Failed.
	//
	//  Param[ol]: o : m_strControlID, ControlID
	//  Param[ol]: o : m_strControlMode, Control mode.
	//  Param[ol]: o : m_strControlLoad, Result Load Value.
	//
	//---------------------------------------------------
	private boolean CheckWait () {


		// -----------------------------------------------
		// 1.Craete Socket.
		String strData = "";
		// One poll of the control endpoint: it sends the current mode, load and ID, reads the
		// returned ID and waiting count after the headers, and returns true when admitted (ID > 0
		// and count <= 0) and also after showing the busy notice for a reject. While queued it
		// shows the count and returns false so the timer polls again; other IDs end the run with
		// an error, the reject page or a reset.
		int nControlID = 0;
		int nData = 0;			// Error Code

		Socket sockServer;
		PrintWriter pwCgiOut;
		BufferedReader brCgiIn;
		try {
			sockServer = new Socket (getCodeBase ().getHost (), 80);
			pwCgiOut = new PrintWriter (sockServer.getOutputStream ());
			brCgiIn = new BufferedReader (new InputStreamReader (sockServer.getInputStream ()));
		}
		catch (UnknownHostException errHost) {
			// TimerClear first empties the ID, so the TimerStop inside SetError sends no release
			// request.
			TimerClear ();
			SetError (E_CGI_HOST);
			return false;
		}
		catch (SecurityException errSecurity) {
			TimerClear ();
			SetError (E_CGI_SECURITY);
			return false;
		}
		catch (IOException errOpen) {
			TimerClear ();
			SetError (E_CGI_CONNECT);
			return false;
		}

		// -----------------------------------------------
		// 2.Send Request To Control CGI.
		pwCgiOut.print ("GET " + m_strControl
								+ "&control=" + m_strControlMode
								+ "&load=" + m_strControlLoad
								+ "&id=" + m_strControlID
								+ " HTTP/1.0\r\n");
		// The empty line ends the request; the query adds control, load and ID to the flag and key
		// set by GetParameter, e.g. &control=r&load=400&id=12.
		pwCgiOut.print ("\r\n");
		pwCgiOut.flush ();

		// -----------------------------------------------
		// 3.Read response.
		try {
			String strResult;

			// Read Response Header. A header cut short leaves no ID, which step 5 reports.
			while (true) {
				strResult = brCgiIn.readLine ();
				if ((strResult == null) || (strResult.length () <= 0)) {
					break;
				}
			}

			// Read Control ID and Waiting Count.
			m_strControlID = brCgiIn.readLine ();
			// The first body line is the ID and the second the waiting count; either is null if
			// the body ends early, which step 5 turns into E_CGI_RESPONSE.
			strData = brCgiIn.readLine ();

			// Read Remaining Data.
			while (true) {
				strResult = brCgiIn.readLine ();
				if (strResult == null) {
					break;
				}
			}
		}
		catch (IOException errRead) {
			// A read failure keeps the ID at 0 and shows error 52 through case 0 below.
			nData = E_CGI_NOTEXIST;
		}
		// -----------------------------------------------
		// 4.Close Stream.
		try {
			pwCgiOut.close ();
			brCgiIn.close ();
			sockServer.close ();
		}
		catch (IOException errClose) {
		}

		// -----------------------------------------------
		// 5.Check Reponse.
		if (nData == 0) {
			try {
				nControlID = Integer.parseInt (m_strControlID);
				nData = Integer.parseInt (strData);
			}
			catch (NumberFormatException errCGI) {
				nControlID = 0;
				nData = E_CGI_RESPONSE;
			}
			catch (NullPointerException errCGI) {
				nControlID = 0;
				nData = E_CGI_RESPONSE;
			}
		}
		// ID > 0 means a slot is held: a positive count means still queued, 0 or less means go.
		if (nControlID > 0) {

			// -----------------------------------------------
			// 6.Update Position Mesage.
			if (nData > 0) {
				// The queue text wraps the count line as sent by the server.
				strData = "現在 " + strData + "人待ち";
				m_lblHead.setText (MES_WAIT_QUEUE);
				m_lblPercent.setText (strData);
				m_lblHead.repaint ();
				m_lblPercent.repaint ();
			}
			else {
				// -----------------------------------------------
				// 7.Measure Now.
				return true;
			}
		}
		else {
			// -----------------------------------------------
			// 8.Error & Reject.
			TimerClear ();
			// ID 0 or less ends the run; TimerClear above has already set the mode to 0.
			switch (nControlID) {
			case -2:
				// ID -2 rejects the run: a Reject page is opened with level set to the count line,
				// or, without one, the busy text is shown on the result page.
				String strReject = UnEscapeURL (getDocumentBase (), FIX_PARAM_REJECT);
				if (strReject.length () > 0) {
					if (strReject.indexOf ("?") > 0) {
						strReject += "&level=" + strData;
					}
					else {
						strReject += "?level=" + strData;
					}
					try {
						getAppletContext ().showDocument (new URL(strReject));
						return false;
					}
					catch (MalformedURLException errURL) {
					}
				}
				m_lblNotice.setText (MES_REJECT);
				m_lblDownload.setText (MES_REJECT2);
				m_lblUpload.setText ("");
				SetDrawMode (WIN_RESULT);
				// Returning true sends TimerThread into its mode switch, where the cleared mode
				// takes the default case and ends the loop.
				return true;
			case -1:
				// -1 ends the run without a message; the button can measure again.
				TimerStop ();
				m_btnMeasure.setEnabled (true);
				break;
			case 0:
				// ID 0 shows the count line as the code, e.g. 54 after a bad reply or 1 as the
				// licence error.
				SetError (nData);
				break;
			default:
				// Other negative IDs pass licence and parameter codes through and offset the rest
				// by E_CGI, e.g. 5 shows as 75.
				switch (nData) {
				case E_LICENCE:
				case E_PARAMETER:
					SetError (nData);
					break;
				default:
					SetError (E_CGI + nData);
					break;
				}
				break;
			}
		}
		return false;
	}


	//---------------------------------------------------
	// Reject Wait Status.
	//
	//  Return   : true : CGI Success.
	//           : false : CGI Failed.
	//
	//  Param[i]: o : m_strControlID, Control CGI Response ID
	//  Param[i]: o : m_strControlMode, Control CGI Mode
	//
	//---------------------------------------------------
	private boolean RejectWait () {

		// -----------------------------------------------
		// 1.Craete Socket.
		if (m_strControlID.length () > 0) {
			// Releases a held slot with one request carrying load 0, drains and ignores the reply,
			// then clears the control state. Without an ID it does nothing, so repeated TimerStop
			// calls send at most one release.
			Socket sockServer;
			PrintWriter pwCgiOut;
			InputStream isCgiIn;
			try {
				sockServer = new Socket (getCodeBase ().getHost (), 80);
				pwCgiOut = new PrintWriter (sockServer.getOutputStream ());
				isCgiIn = sockServer.getInputStream ();
			}
			catch (UnknownHostException errHost) {
				// Clearing before SetError empties the ID, so SetError's own TimerStop does not
				// come back here with a request.
				TimerClear ();
				SetError (E_CGI_HOST);
				return false;
			}
			catch (SecurityException errSecurity) {
				TimerClear ();
				SetError (E_CGI_SECURITY);
				return false;
			}
			catch (IOException errOpen) {
				TimerClear ();
				SetError (E_CGI_CONNECT);
				return false;
			}

			// -----------------------------------------------
			// 2.Send Request To Control CGI.
			pwCgiOut.print ("GET " + m_strControl
									+ "&control=" + m_strControlMode
									+ "&load=0"
									+ "&id=" + m_strControlID
									+ " HTTP/1.0\r\n");
			pwCgiOut.print ("\r\n");
			pwCgiOut.flush ();

			// -----------------------------------------------
			// 3.Close Stream.
			try {
				// Reads to end of stream, so this blocks until the server closes the connection.
				while (isCgiIn.read () >= 0) {
					;
				}
			}
			catch (IOException errRead) {
			}
			try {
				pwCgiOut.close ();
				isCgiIn.close ();
				sockServer.close ();
			}
			catch (IOException errClose) {
			}

			TimerClear ();
		}
		return true;
	}


	//-------------------------------------
	// Timer Clear.
	//
	//  Return  : (void)
	//
	//  Param[io] : o : m_strControlID,   Control ID.
	//  Param[io] : o : m_strControlMode, Control Mode.
	//  Param[io] : o : m_strControlLoad, Control Load.
	//  Param[io] : i : m_iMeasureMode,   Measure Mode.
	//
	//-------------------------------------
	private void TimerClear () {

		// Empties the control state and sets the mode to 0; ClearReadResultData or
		// ClearWriteResultData must run after it to set a mode letter and load again.
		m_strControlID = "";
		m_strControlMode = "";
		m_strControlLoad = "";
		m_iMeasureMode = 0;
	}


	//-------------------------------------
	// Timer Start.
	//
	//  Return  : true : Timer started.
	//          : false : Timer not started.
	//
	//-------------------------------------
	private boolean TimerStart () {

		// -----------------------------------------------
		// 1.Stop Timer if timer exists.
		TimerStop ();

		// -----------------------------------------------
		// 2.New Timer Thread.
		m_thTimer = new TimerThread (this);
		// The field is set before start, so the new thread's loop condition holds on its first
		// check; the TimerStop call above ends any earlier thread.
		if (m_thTimer != null) {

			// -----------------------------------------------
			// 3.Thread Start.
			m_thTimer.start ();
			return true;
		}
		else {
			// -----------------------------------------------
			// 4.Set Error.
			SetError (E_SYSTEM);
		}
		return false;
	}


	//-------------------------------------
	// Timer Stop.
	//
	//  Return  : (void)
	//
	//-------------------------------------
	private void TimerStop () {

		if (m_thTimer != null) {
			// The field is nulled before the interrupt, so the old thread's loop condition fails;
			// the interrupt wakes a sleeping thread, while a step already in a network call
			// finishes it first.
			Thread thTemp = m_thTimer;
			m_thTimer = null;
			thTemp.interrupt ();
		}

		// Runs even without a thread, so a slot still held is released.
		RejectWait ();
	}


	//-------------------------------------
	// Make Source.
	//
	//  Return   : true : Make Source Successed.
	//           : false : Make Source Failed.
	//
	//-------------------------------------
	private boolean MakeSource () {

		// -----------------------------------------------
		// 1.Check Upload Mode.
		if (m_iWriteTime == 0) {
			// A read-only run needs only a known Type; with uploads the 64 KB buffer is filled by
			// type: H zeros, N a value 0 to 15 per byte, L random bytes. Random is seeded with 1,
			// so the buffer holds the same bytes on every load. Any other Type fails setup.
			if ((m_strType.equals (TYPE_HIGH)) || (m_strType.equals (TYPE_NORMAL))
				|| (m_strType.equals (TYPE_LOW))) {
				return true;
			}
		}
		else {
			// -----------------------------------------------
			// 2.Create Sample Data.
			Random rData = new Random (1);
			m_aWriteData = new byte[FIX_BUFFER_MAX];
			if (m_strType.equals (TYPE_HIGH)) {
				for (int nCount = 0; nCount < FIX_BUFFER_MAX; nCount++) {
					m_aWriteData [nCount] = 0x00;
				}
				return true;
			}
			else if (m_strType.equals (TYPE_NORMAL)) {
				int iRandom = 0;
				for (int nCount = 0; nCount < FIX_BUFFER_MAX; nCount++) {
					// Each nextInt supplies eight bytes, one 4-bit slice per byte, since the low
					// nibble is masked after each shift by 4.
					if (nCount % 8 == 0) {
						iRandom = rData.nextInt ();
					}
					else {
						iRandom >>= 4;
					}
					m_aWriteData [nCount] = (byte)(iRandom & 0x0f);
				}
				return true;
			}
			else if (m_strType.equals (TYPE_LOW)) {
				rData.nextBytes (m_aWriteData);
				return true;
			}
		}
		return false;
	}


	//-------------------------------------
	// Un Escape URL.
	//
	//  Return   : UnEscaped URL.
	//
	//  Param[i] : u : @urlBase, Absolute URL.
	//  Param[i] : s : @strPalameter, Parameter name.
	//
	//-------------------------------------
	private String UnEscapeURL (URL urlBase, String strPalameter) {


		// -----------------------------------------------
		// 1.Get Parameter.
		String strSource = null;
		// Reads a parameter, turns %XX escapes into single characters and resolves the result
		// against urlBase; missing, empty or unresolvable values give an empty string. E.g. a%41b
		// becomes aAb before resolving.
		try {
			strSource = getParameter (strPalameter);
			if (strSource.length () <= 0) {
				return "";
			}

			String strResult = "";
			int nStart = 0;

			// -----------------------------------------------
			// 2.Replace UnEscape Character.
			try {
				int nEnd = strSource.indexOf ('%');
				while (nEnd >= 0) {
					int nIndex = nEnd + 1;
					int nCharHi = Character.digit (strSource.charAt (nIndex), 16);
					// A % not followed by two hex digits is kept and the search resumes after the
					// checked characters; a % in the last two positions makes charAt throw, which
					// ends the decoding and keeps the rest as written.
					if (nCharHi >= 0) {
						nIndex++;
						int nCharLow = Character.digit (strSource.charAt (nIndex), 16);
						if (nCharLow >= 0) {
							nIndex++;
							strResult += strSource.substring (nStart, nEnd);
							// Each escape yields one char from 0 to 255, so a multi-byte UTF-8
							// sequence becomes several characters.
							strResult += ((char)((nCharHi << 4) + nCharLow));
							nStart = nIndex;
						}
					}
					nEnd = strSource.indexOf ('%', nIndex);
				}
			}
			catch (IndexOutOfBoundsException errParameter) {
			}
			strResult += strSource.substring (nStart);

			// -----------------------------------------------
			// 3.Convert Absolute URL.
			try {
				// Relative values resolve against the base, e.g. cgi/x against a base ending in
				// /app/ gives a path ending in /app/cgi/x.
				return (new URL (urlBase, strResult)).toString ();
			}
			catch (MalformedURLException errParameter) {
				return "";
			}
		}
		catch (NullPointerException errParameter) {
		}
		return "";
	}


	//---------------------------------
	//  Progress Bar Edit Utility.
	//  Set Progress Position And DrawPercent.
	//
	//  Return   : (void)
	//
	//  Param[i] : i4 : nPos,Progress Position.
	//
	//---------------------------------
	private void SetProgress (int nPos) {

		// SetProgress sets and OffsetProgress moves the position, and both refresh the percent
		// label from the bar.
		m_pcProgress.SetPos (nPos);
		m_lblPercent.setText (String.valueOf (m_pcProgress.GetPercent ()) + "%");
		m_lblPercent.repaint ();
	}


	//---------------------------------
	//  Progress Bar Edit Utility.
	//  Offset Progress Position And DrawPercent.
	//
	//  Return   : (void)
	//
	//  Param[i] : i4 : nPos,Progress Position.
	//
	//---------------------------------
	private void OffsetProgress (int nPos) {

		m_pcProgress.OffsetPos (nPos);
		m_lblPercent.setText (String.valueOf (m_pcProgress.GetPercent ()) + "%");
		m_lblPercent.repaint ();
	}



	//==============================================================
	// Inner ResultData class.
	//==============================================================
	public class ResultData {

		//--------------------------------------------------------
		// Inner class members.
		//--------------------------------------------------------
		// Seed.
		private String	m_strKeySeed;		// KeySeed
		/**
		 * Keeps the original parameters and, per direction, speed, precision and graph; its clear
		 * methods also reset the outer sizes, limiters and control mode between passes, and
		 * GetResultString turns the stored result into the result query with a check key.
		 */
		private int		m_iKeyFlag;			// KeyFlag

		// Parameters.
		private byte	m_cType;			// Data Type (H,N,L)
		private int		m_iOrgReadTime;		// Read Time
		private int		m_iOrgReadCount;	// Read Count
		/**
		 * Number of used samples, the count minus the start index CulcReadResult or
		 * CulcWriteResult chose; it sizes the stored graph and the key input.
		 */
		private int		m_iRealReadCount;	// Real Read Count
		private int		m_iOrgWriteTime;	// Initial Write Time
		private int		m_iOrgWriteCount;	// Initial Write Count
		private int		m_iRealWriteCount;	// Real Write Count

		// Read Result.
		private long	m_lReadSpeed;		// Read Speed Result.
		private int		m_iReadPrecision;	// Read Precision
		/**
		 * One character per used sample, built in SetResultData.
		 */
		private char[]	m_aReadGraph;		// Read Graph data.

		// Write Result
		private long	m_lWriteSpeed;		// Write Speed Result.
		private int		m_iWritePrecision;	// Write Precision
		private char[]	m_aWriteGraph;		// Write Graph data.

		// Server..
		private long	m_lLogTime;			// Read Log Time.
		/**
		 * m_lLogTime is the seconds value from the log reply, or the local clock in seconds when
		 * none came back, and goes into the check key; m_strLogServer is the reply's next line and
		 * stays null until a log reply gives it.
		 */
		private String	m_strLogServer;		// Read Log Serverame.


		//---------------------------------
		// Constructor & Initialize.
		//---------------------------------
		public ResultData () {

			// Seed.
			m_strKeySeed = FIX_KEY_SEED;
			// 0 turns every part of the check key on; InitResultData reads the real value.
			m_iKeyFlag = 0;

			// Parameters
			m_cType = 0;
			m_iOrgReadTime = 0;
			m_iOrgReadCount = 0;
			m_iRealReadCount = 0;
			m_iOrgWriteTime = 0;
			m_iOrgWriteCount = 0;
			m_iRealWriteCount = 0;

			// Read Result.
			m_lReadSpeed = 0;
			m_iReadPrecision = 0;
			m_aReadGraph = null;

			// Write Result
			m_lWriteSpeed = 0;
			m_iWritePrecision = 0;
			m_aWriteGraph = null;

			// Server.
			m_lLogTime = 0;
		}

		//---------------------------------
		//  Initial Parameter Set Up.
		//
		//  Return   : (void)
		//
		//  Param[i]:   b : @cType, Parameter Type(H,N,L)
		//  Param[i]:   i : @iReadTime, Read Target Time
		//  Param[i]:   i : @iReadCount, Read Measure Count.
		//  Param[i]:   i : @iWriteTime, Write Target Time
		//  Param[i]:   i : @iWriteCount, Write Measure Count.
		//
		//---------------------------------
		public void InitResultData (byte cType, int iReadTime, int iReadCount,
									int iWriteTime, int iWriteCount) {

			// -----------------------------------------------
			// 1.Save Parameter.
			m_cType = cType;
			// The original targets stay fixed here while the outer fields are rescaled by probes;
			// the clear methods restore from them and the key mixes them in.
			m_iOrgReadTime = iReadTime;
			m_iOrgReadCount = iReadCount;
			m_iOrgWriteTime = iWriteTime;
			m_iOrgWriteCount = iWriteCount;

			// -----------------------------------------------
			// 2.Check Key Flag.
			try {
				m_iKeyFlag = Integer.decode (getParameter (FIX_PARAM_KEYFLAG)).intValue ();
			}
			catch (NumberFormatException errParameter) {
				m_iKeyFlag = 0;
			}
			catch (NullPointerException errParameter) {
				m_iKeyFlag = 0;
			}
		}

		//---------------------------------
		// Clear and Reset Read Result Data.
		//
		//  Return   : (void)
		//
		//---------------------------------
		public void ClearReadResultData () {
			// Uses the last stored read speed, which is 0 until SetResultData runs and again after
			// each clear, so a run after a finished one starts from its speed.
			ClearReadResultData (m_lReadSpeed);
		}

		//---------------------------------
		//  Reset Read Result Data.
		//
		//  Return   : (void)
		//
		//  Param[i]:   l : @nAverage, Average Speed.
		//
		//---------------------------------
		public void ClearReadResultData (long nAverage) {

			// -----------------------------------------------
			// 1.Reset Parameter.
			if (nAverage > 0) {
				// Resizes from an average speed in bits per second: the original target time and
				// count come back, and bytes = speed * ms / 8000, e.g. 800000 at 1000 ms gives
				// 100000.
				m_iReadTime = m_iOrgReadTime;
				m_iReadCount = m_iOrgReadCount;
				m_lReadSize = (nAverage * m_iReadTime) / 8000;
				if (m_lReadSize < READSIZE_MIN10K) {
					// Below 10000 bytes the time becomes what 10000 bytes take at that speed,
					// 80000000 / speed ms, and the count fills the budget; e.g. 40000 bps at 500
					// ms and 10 samples: 2500 bytes, time 2000, count 4999 / 2000 + 1 = 3, then
					// raised to the minimum.
					int nTimeSum = m_iReadTime * m_iReadCount - 1;
					m_lReadSize = READSIZE_MIN10K;
					m_iReadTime = 80000000 / (int)nAverage;
					m_iReadCount = nTimeSum / m_iReadTime + 1;
				}
				if (m_iReadCount < m_iReadMinCount) {
					m_iReadCount = m_iReadMinCount;
				}
				// The limiter becomes the average in bits per ms, e.g. 800000 becomes 800, and the
				// pass counter rises, which marks the next step as a repeat pass.
				m_lLimiterRead = nAverage / 1000;
				m_iMeasureMode++;
			}
			else {
				// No speed yet: start from a 10000-byte sample at the initial limiter.
				m_lReadSize = READSIZE_MIN10K;
				m_lLimiterRead = m_lLimiterInit;
			}
			// The mode letter and the load go to the control endpoint on the next poll.
			m_strControlMode = "r";
			m_strControlLoad = String.valueOf (m_lLimiterRead);

			// -----------------------------------------------
			// 2.Reset Result Data.
			m_iRealReadCount = 0;
			m_lReadSpeed = 0;
			m_iReadPrecision = 0;
		}

		//---------------------------------
		//  Clear and Reset Write Result Data.
		//
		//  Return   : (void)
		//
		//---------------------------------
		public void ClearWriteResultData () {
			ClearWriteResultData (m_lWriteSpeed);
		}

		//---------------------------------
		//  Reset Write Result Data.
		//
		//  Return   : (void)
		//
		//  Param[i]:   l : @nAverage, Average Speed.
		//
		//---------------------------------
		public void ClearWriteResultData (long nAverage) {

			// -----------------------------------------------
			// 1.Reset Parameter.
			if (nAverage > 0) {
				// Same sizing as ClearReadResultData on the write fields, with the mode letter w.
				m_iWriteTime = m_iOrgWriteTime;
				m_iWriteCount = m_iOrgWriteCount;
				m_lWriteSize = (nAverage * m_iWriteTime) / 8000;
				if (m_lWriteSize < WRITESIZE_MIN10K) {
					int nTimeSum = m_iWriteTime * m_iWriteCount - 1;
					m_lWriteSize = WRITESIZE_MIN10K;
					m_iWriteTime = 80000000 / (int)nAverage;
					m_iWriteCount = nTimeSum / m_iWriteTime + 1;
				}
				if (m_iWriteCount < m_iWriteMinCount) {
					m_iWriteCount = m_iWriteMinCount;
				}
				m_lLimiterWrite = nAverage / 1000;
				m_iMeasureMode++;
			}
			else {
				m_lWriteSize = WRITESIZE_MIN10K;
				m_lLimiterWrite = m_lLimiterInit;
			}
			m_strControlMode = "w";
			m_strControlLoad = String.valueOf (m_lLimiterWrite);

			// -----------------------------------------------
			// 2.Reset Result Data.
			m_iRealWriteCount = 0;
			m_lWriteSpeed = 0;
			m_iWritePrecision = 0;
		}

		//---------------------------------
		//  Set Measure Result.
		//
		//  Return   : (void)
		//
		//  Param[i]:  al : @aCulcResult[], Culclated Result
		//  Param[i]:  al : @aMeasureResult[], Measured Raw Result
		//  Param[i]:   i : @nMeasure, Measure Count.
		//  Param[i]:   i : @bRead, Read Result(true) or Write Result(false)
		//
		//---------------------------------
		public void SetResultData (long[] aCulcResult, long[] aMeasureResult,
									int nMeasure, boolean bRead) {

			// -----------------------------------------------
			// 1.Get Result Parameter.
			char[] aGraph = new char [nMeasure];
			// Computes a precision score and a character graph from the per-sample speeds that
			// CulcReadResult or CulcWriteResult left in aMeasureResult, for the samples from
			// nStart on, then stores them for the given direction.
			int nStart = (int)aCulcResult[0];
			long nAverageSum = aCulcResult[1];
			long nAverage = aCulcResult[2];
			long nMax = aCulcResult[3];
			long nTheorySum = aCulcResult[4];
			// The graph unit is 1/64 of the top speed, so a used sample maps to 0 to 64 units.
			long nUnit = nMax >> 6;
			double nError = 0;
			double nScore = 0;

			// -----------------------------------------------
			// 2.Caliculate Standard Error.
			int nCount;
			for	(nCount = nStart; nCount < nMeasure; nCount++) {
				double nDifference = aMeasureResult[nCount] - nAverage;
				// Units map to printable ASCII: 0 to 11 to codes 48 to 59, 12 to '+', 13 to 38 to
				// 'A' to 'Z' and 39 to 64 to 'a' to 'z'; e.g. the fastest sample, 64 units,
				// becomes 'z'.
				aGraph[nCount] = (char)(aMeasureResult[nCount] / nUnit);
				if (aGraph[nCount] > 38) {
					aGraph[nCount] = (char)(aGraph[nCount] + 58);
				}
				else if (aGraph[nCount] > 12) {
					aGraph[nCount] = (char)(aGraph[nCount] + 52);
				}
				else if (aGraph[nCount] == 12) {
					aGraph[nCount] = 43;
				}
				else {
					aGraph[nCount] = (char)(aGraph[nCount] + 48);
				}
				// Squared deviation from the average speed, summed for the standard error below.
				nError += nDifference * nDifference;
			}

			// -----------------------------------------------
			// 3.Caliculate Precision
			nCount = nMeasure - nStart;
			// Precision: the standard error of the mean times 2.6, as a fraction of the average,
			// is taken from 1 and scaled to 1000, or 250 per sample below four samples. E.g.
			// average 800000 and an error term of 40000 give 0.95, so 950. A single used sample
			// leaves 0.
			if (nCount > 1) {
				nError /= (nCount - 1);
				nError /= nCount;
				nError = Math.sqrt (nError) * 2.6;
				nScore = 1.0 - (nError / nAverage);
				if (nScore > 0) {
					if (nCount < 4) {
						nScore *= nCount * 250;
					}
					else {
						nScore *= 1000;
					}
					// If the summed sample time fell short of the theory time the score shrinks in
					// proportion, e.g. 3000 of 4000 ms turns 950 into 712.5, rounded to 713.
					if (nAverageSum < nTheorySum) {
						nScore *= (double)nAverageSum / nTheorySum;
					}
					nScore = Math.floor (nScore + 0.5);
				}
				else {
					nScore = 0;
				}
			}

			// -----------------------------------------------
			// 4.Result Data Set up.
			if (bRead) {
				m_iRealReadCount = nMeasure - nStart;
				m_lReadSpeed = nAverage;
				m_iReadPrecision = (int)nScore;
				m_aReadGraph = new char [m_iRealReadCount];
				System.arraycopy (aGraph, nStart, m_aReadGraph, 0, m_iRealReadCount);
			}
			else {
				m_iRealWriteCount = nMeasure - nStart;
				m_lWriteSpeed = nAverage;
				m_iWritePrecision = (int)nScore;
				m_aWriteGraph = new char [m_iRealWriteCount];
				System.arraycopy (aGraph, nStart, m_aWriteGraph, 0, m_iRealWriteCount);
			}
		}

		//---------------------------------
		//  Get Read Speed.
		//
		//  Return   : (String) : Read Speed by format string.
		//
		//---------------------------------
		public String GetReadSpeed () {
			return GetSpeedString (m_lReadSpeed);
		}

		//---------------------------------
		//  Get Write Speed.
		//
		//  Return   : (String) : Write Speed by format string.
		//
		//---------------------------------
		public String GetWriteSpeed () {
			return GetSpeedString (m_lWriteSpeed);
		}

		//---------------------------------
		//  Return Result String With Seek Parameter.
		//
		//  Return   : (String) : Result Seek String.
		//
		//---------------------------------
		public String GetResultString () {


			// -----------------------------------------------
			// 1.Get Log Parameter.
			String strLogCGI = UnEscapeURL (getCodeBase (), FIX_PARAM_LOG);
			// Builds rs, rp and rg and then ws, wp and wg pairs for each direction set up with a
			// count above 0, posts them to the Log endpoint when one is set, and appends time,
			// server and check key. The key depends on m_lLogTime and m_strLogServer, so WriteLog
			// has to run first.
			String strResult = "";

			// -----------------------------------------------
			// 2.Seek Result Parameter.
			if (m_iOrgReadCount > 0) {
				strResult += "rs=" + String.valueOf (m_lReadSpeed)
					+ "&rp=" + String.valueOf (m_iReadPrecision)
					+ "&rg=" + new String (m_aReadGraph);
			}
			if (m_iOrgWriteCount > 0) {
				if (strResult.length () > 0) {
					strResult += "&";
				}
				strResult += "ws=" + String.valueOf (m_lWriteSpeed)
					+ "&wp=" + String.valueOf (m_iWritePrecision)
					+ "&wg=" + new String (m_aWriteGraph);
			}

			// Write Log.
			m_lLogTime = 0;
			// m_lLogTime was zeroed just before, so a failed or absent log falls back to the local
			// clock below.
			if (strLogCGI.length () > 0) {
				WriteLog (strLogCGI, strResult);
			}
			if (m_lLogTime <= 0) {
				m_lLogTime = System.currentTimeMillis () / 1000;
			}
			strResult += "&time=" + String.valueOf (m_lLogTime);
			if ((m_strLogServer != null) && (m_strLogServer.length () > 0)) {
				strResult += "&server=" + m_strLogServer;
			}
			// With KEYFLAG_KEYSUM set the key is left out.
			if ((m_iKeyFlag & KEYFLAG_KEYSUM) == 0) {
				strResult += "&key=" + CulcNetSpeedKey ();
			}

			// -----------------------------------------------
			// 3.Return Result String.
			return strResult;
		}

		//---------------------------------
		//  Send Log To CGI.
		//
		//  Return   : (void)
		//
		//  Param[i]:   s : @strLogCGI, CGI File
		//  Param[i]:   s : @strSearch, Seek String
		//
		//---------------------------------
		private void WriteLog (String strLogCGI, String strSearch) {


			// -----------------------------------------------
			// 1.Ask CGI Parameter.
			String strLogData = strSearch;
			// The log body is the result query, then a userdata line with the UserData parameter
			// and, for in-applet results, a resultpage line with the Result value.
			strLogData += "\r\n" + "userdata=";
			try {
				// toString throws on a missing UserData, which leaves the line empty.
				strLogData += getParameter (FIX_PARAM_USERDATA).toString ();
			}
			catch (NullPointerException errParameter) {
			}
			if (m_bResultURL == false) {
				strLogData += "\r\n" + "resultpage=" + m_strResult;
			}
			strLogData += "\r\n";

			// -----------------------------------------------
			// 2.Craete Socket.
			Socket sockServer;
			PrintWriter pwCgiOut;
			BufferedReader brCgiIn;
			try {
				sockServer = new Socket (getCodeBase ().getHost (), 80);
				pwCgiOut = new PrintWriter (sockServer.getOutputStream ());
				brCgiIn = new BufferedReader (new InputStreamReader (sockServer.getInputStream ()));
			}
			catch (UnknownHostException errHost) {
				SetError (ERROR_HOST);
				return;
			}
			catch (SecurityException errSecurity) {
				SetError (ERROR_SECURITY);
				return;
			}
			catch (IOException errOpen) {
				SetError (ERROR_CONNECT);
				return;
			}

			// -----------------------------------------------
			// 3.Send Request To Log CGI.
			pwCgiOut.print ("POST " + strLogCGI + " HTTP/1.0\r\n");
			pwCgiOut.print ("Content-Type: text/plain\r\n");
			// getBytes and this PrintWriter both use the platform default charset, so the declared
			// length matches the body bytes.
			pwCgiOut.print ("Content-Length: " + String.valueOf (strLogData.getBytes ().length)
							+ "\r\n");
			pwCgiOut.print ("\r\n");
			pwCgiOut.print (strLogData);
			pwCgiOut.flush ();

			// -----------------------------------------------
			// 4.Read response header and result only.
			try {
				String strResult;

				// Read Response Header.
				while (true) {
					// Headers are skipped up to the blank line; then the first body line is parsed
					// as the log time and the second kept as the server name. A header cut short
					// gives a NullPointerException and a bad time a NumberFormatException, both
					// shown as ERROR_MEASUREWRITE.
					strResult = brCgiIn.readLine ();
					if (strResult.length () <= 0) {
						break;
					}
				}

				// Read Log Time and Server Name.
				m_lLogTime = Long.parseLong (brCgiIn.readLine ());
				m_strLogServer = brCgiIn.readLine ();

				// Read Remaining Data.
				if (m_strLogServer != null) {
					// A null server line means the stream has ended, so the drain is skipped.
					while (true) {
						strResult = brCgiIn.readLine ();
						if (strResult == null) {
							break;
						}
					}
				}
			}
			catch (IOException errRead) {
				// Log errors are shown with measure codes through SetError; GetResultString still
				// returns its result string afterwards.
				SetError (ERROR_SAMPLE_READ);
			}
			catch (NumberFormatException errCGI) {
				SetError (ERROR_MEASUREWRITE);
			}
			catch (NullPointerException errCGI) {
				SetError (ERROR_MEASUREWRITE);
			}

			// -----------------------------------------------
			// 5. Close Stream.
			try {
				pwCgiOut.close ();
				brCgiIn.close ();
				sockServer.close ();
			}
			catch (IOException errClose) {
			}
		}

		//---------------------------------
		//  ResultKey caliculation function.
		//
		//  Return   : (String) : Encoded Check String.
		//
		//---------------------------------
		private String CulcNetSpeedKey () {

			// Builds an 8-byte base key from the seed, the original times and the log time; for
			// each direction with a positive speed encodes speed, precision, count and graph with
			// m_dcEncoder under a variant of that key; and adds the encoded 8-slot blocks into a
			// 9-slot sum that is returned in Base64.
			try {
				// -----------------------------------------------
				// 1.Make Original Key.
				byte[] aCodeKeyOrg = {0,0,0,0,0,0,0,0};
				byte[] aCodeKey = {0,0,0,0,0,0,0,0};
				int[] aCodeTemp = {0,0,0,0,0,0,0,0};
				int[] aCodeSum = {0,0,0,0,0,0,0,0,0};
				// Seed characters fold into 8 bytes by XOR at index mod 8.
				int nSeedLength = m_strKeySeed.length ();
				for	(int nCount = 0; nCount < nSeedLength; nCount++) {
					aCodeKeyOrg[nCount % 8] ^= (byte)m_strKeySeed.charAt (nCount);
				}
				// Without KEYFLAG_REALTIME, bytes 0 to 3 take the high and low bytes of the
				// original read and write times and bytes 4 to 7 the low four bytes of m_lLogTime,
				// high first. With it, byte n takes the log time shifted right by 28 - 4n, so the
				// windows overlap and the last is the low byte.
				if ((m_iKeyFlag & KEYFLAG_REALTIME) == 0) {
					aCodeKeyOrg[0] ^= (byte)(m_iOrgReadTime >> 8);
					aCodeKeyOrg[1] ^= (byte)(m_iOrgReadTime);
					aCodeKeyOrg[2] ^= (byte)(m_iOrgWriteTime >> 8);
					aCodeKeyOrg[3] ^= (byte)(m_iOrgWriteTime);
					for	(int nCount = 4; nCount < 8; nCount++) {
						aCodeKeyOrg[nCount] ^= (byte)(m_lLogTime >> (56 - (nCount << 3)));
					}
				}
				else {
					for	(int nCount = 0; nCount < 8; nCount++) {
						aCodeKeyOrg[nCount] ^= (byte)(m_lLogTime >> (28 - (nCount << 2)));
					}
				}

				// -----------------------------------------------
				// 2.Make Read Key.
				if (m_lReadSpeed > 0) {
					// Speed bytes fill slots 0 to 7 high first and the graph starts at slot 8; the
					// 16 spare slots leave room for the 8-slot block copies of the summing loop.
					int[] aCodeRead = new int[m_iRealReadCount + 16];
					System.arraycopy (aCodeKeyOrg, 0, aCodeKey, 0, 8);
					// The read key XORs the type byte into bytes 2 and 3 and the write key into
					// bytes 0 and 1, so the directions differ; KEYFLAG_TYPE uses fixed bytes
					// instead of the type.
					if ((m_iKeyFlag & KEYFLAG_TYPE) == 0) {
						aCodeKey[2] ^= m_cType;
						aCodeKey[3] ^= m_cType;
					}
					else {
						aCodeKey[2] ^= 0x32;
						aCodeKey[3] ^= 0x32;
					}
					for (int nCount = 0; nCount < 8; nCount++) {
						aCodeRead[nCount] = (int)(m_lReadSpeed >> (56 - (nCount << 3))) & 0xff;
					}
					// Precision, high byte then low, is XORed into the first two speed bytes;
					// KEYFLAG_PRERISION uses fixed bytes instead. Without KEYFLAG_REALTIME the
					// original count goes into the third.
					if ((m_iKeyFlag & KEYFLAG_PRERISION) == 0) {
						aCodeRead[0] ^= (m_iReadPrecision >> 8) & 0xff;
						aCodeRead[1] ^= m_iReadPrecision & 0xff;
					}
					else {
						aCodeRead[0] ^= 3;
						aCodeRead[1] ^= 0xe8;
					}
					if ((m_iKeyFlag & KEYFLAG_REALTIME) == 0) {
						aCodeRead[2] ^= m_iOrgReadCount;
					}
					// With KEYFLAG_NOTSUM clear the graph is encoded as well and every 8-slot
					// block is added; when set, only the speed block counts.
					if ((m_iKeyFlag & KEYFLAG_NOTSUM) == 0) {
						for	(int  nCount = 0; nCount < m_iRealReadCount; nCount++) {
							aCodeRead[nCount + 8] = m_aReadGraph[nCount];
						}
						m_dcEncoder.Encode (aCodeRead, aCodeRead, m_iRealReadCount + 8, aCodeKey);
						for	(int  nCount = 0; nCount < m_iRealReadCount + 8; nCount += 8) {
							System.arraycopy (aCodeRead, nCount, aCodeTemp, 0, 8);
							AddArrayByte (aCodeSum, aCodeTemp);
						}
					}
					else {
						m_dcEncoder.Encode (aCodeRead, aCodeRead, 8, aCodeKey);
						System.arraycopy (aCodeRead, 0, aCodeTemp, 0, 8);
						AddArrayByte (aCodeSum, aCodeTemp);
					}
				}

				// -----------------------------------------------
				// 3.Make Write Key.
				if (m_lWriteSpeed > 0) {
					int[] aCodeWrite = new int[m_iRealWriteCount + 16];
					System.arraycopy (aCodeKeyOrg, 0, aCodeKey, 0, 8);
					if ((m_iKeyFlag & KEYFLAG_TYPE) == 0) {
						aCodeKey[0] ^= m_cType;
						aCodeKey[1] ^= m_cType;
					}
					else {
						aCodeKey[0] ^= 0x64;
						aCodeKey[1] ^= 0x64;
					}
					for (int nCount = 0; nCount < 8; nCount++) {
						aCodeWrite[nCount] = (int)(m_lWriteSpeed >> (56 - (nCount << 3))) & 0xff;
					}
					if ((m_iKeyFlag & KEYFLAG_PRERISION) == 0) {
						aCodeWrite[0] ^= (m_iWritePrecision >> 8) & 0xff;
						aCodeWrite[1] ^= m_iWritePrecision & 0xff;
					}
					else {
						aCodeWrite[0] ^= 3;
						aCodeWrite[1] ^= 0xe8;
					}
					if ((m_iKeyFlag & KEYFLAG_REALTIME) == 0) {
						aCodeWrite[2] ^= m_iOrgWriteCount;
					}
					if ((m_iKeyFlag & KEYFLAG_NOTSUM) == 0) {
						for	(int  nCount = 0; nCount < m_iRealWriteCount; nCount++) {
							aCodeWrite[nCount + 8] = m_aWriteGraph[nCount];
						}
						m_dcEncoder.Encode (aCodeWrite, aCodeWrite, m_iRealWriteCount + 8, aCodeKey);
						for	(int  nCount = 0; nCount < m_iRealWriteCount + 8; nCount += 8) {
							System.arraycopy (aCodeWrite, nCount, aCodeTemp, 0, 8);
							AddArrayByte (aCodeSum, aCodeTemp);
						}
					}
					else {
						m_dcEncoder.Encode (aCodeWrite, aCodeWrite, 8, aCodeKey);
						System.arraycopy (aCodeWrite, 0, aCodeTemp, 0, 8);
						AddArrayByte (aCodeSum, aCodeTemp);
					}
				}

				// -----------------------------------------------
				// 4.Make Server Key.
				if (((m_iKeyFlag & KEYFLAG_SERVER) == 0) && (m_strLogServer != null)) {
					// Server name characters, low byte each, are encoded under the base key and
					// added in 8-slot blocks; the 8 spare slots cover the last partial block.
					// KEYFLAG_SERVER or an empty or missing server name skips this.
					int nLength = m_strLogServer.length ();
					if (nLength > 0) {
						int[] aCodeServer = new int[nLength + 8];
						System.arraycopy (aCodeKeyOrg, 0, aCodeKey, 0, 8);
						for (int nCount = 0; nCount < nLength; nCount++) {
							aCodeServer[nCount] = m_strLogServer.charAt (nCount) & 0xff;
						}
						m_dcEncoder.Encode (aCodeServer, aCodeServer, nLength, aCodeKey);
						for	(int  nCount = 0; nCount < nLength; nCount += 8) {
							System.arraycopy (aCodeServer, nCount, aCodeTemp, 0, 8);
							AddArrayByte (aCodeSum, aCodeTemp);
						}
					}
				}

				// -----------------------------------------------
				// 5.Base64 Encode And Return.
				return m_dcEncoder.EncodeBase64String (aCodeSum, 9);

			}
			catch (ArrayIndexOutOfBoundsException errArray) {
				// Any index error gives an empty key.
				return "";
			}
		}


		//---------------------------------
		//  Get Measure Speed.
		//
		//  Return   : (String) : Measure Speed Sring.
		//
		//  Param[i] : l  : @nSpeed, Measure Speed.
		//
		//---------------------------------
		private String GetSpeedString (long nSpeed) {

			// -----------------------------------------------
			// 1.Check Length.
			String strSpeed = String.valueOf (nSpeed);
			// Chooses the unit by digit count: under 4 digits bps, under 7 kbps, under 10 Mbps,
			// under 13 Gbps, with a comma after the whole units followed by remainder digits; 13
			// digits or more shows whole Gbps only.
			int nLength = strSpeed.length ();

			// -----------------------------------------------
			// 2.Decide String format
			if (nLength < 4) {
				return (strSpeed + "bps");
			}
			else if (nLength < 7) {
				return (strSpeed.substring (0, nLength - 3) + ","
						+ strSpeed.substring (nLength - 3, 4) + "kbps");
			}
			else if (nLength < 10) {
				return (strSpeed.substring (0, nLength - 6) + ","
						+ strSpeed.substring (nLength - 6, 4) + "Mbps");
			}
			else if (nLength < 13) {
				return (strSpeed.substring (0, nLength - 9) + ","
						+ strSpeed.substring (nLength - 9, 4) + "Gbps");
			}
			else {
				return (strSpeed.substring (0, nLength - 9) + "Gbps");
			}
		}

		//---------------------------------
		//  Add Result Key Array.
		//
		//  Return   : (void)
		//
		//  Param[io] : i4Array  @aOrgData[], Original Check Data
		//  Param[i]  : i4Array  @aAddData[], Adding Check Data
		//
		//---------------------------------
		private void AddArrayByte (int[] aOrgData, int[] aAddData) {


			// -----------------------------------------------
			// 1.Adding Key Array.
			int nCarry = 0;
			// Adds an 8-byte number into aOrgData with slot 0 lowest: each slot over 255 keeps its
			// low byte and carries the rest into the next, and the last carry accumulates in slot
			// 8. E.g. 200 + 100 in slot 0 leaves 44 and carries 1.
			for (int nCount = 0; nCount < 8; nCount++) {
				aOrgData[nCount] += aAddData[nCount];
				if (nCarry > 0) {
					aOrgData[nCount] += nCarry;
					nCarry = 0;
				}
				if (aOrgData[nCount] > 255) {
					nCarry = aOrgData[nCount] >> 8;
					aOrgData[nCount] &= 0xff;
				}
			}
			aOrgData[8] += nCarry;
		}
	}


	//==============================================================
	// Inner Class.
	//==============================================================
	public static class MyFocusAdapter extends FocusAdapter {
		/**
		 * Each adapter keeps the applet and reads its private fields, which a static nested class
		 * of NetSpeed may do.
		 */
		private final NetSpeed owner;
		public MyFocusAdapter (NetSpeed speed) {
			owner = speed;
		}
		public void focusGained (FocusEvent eFocus) {
			if (owner.m_iDrawMode == WIN_MEASURE) {
				owner.m_btnMeasure.requestFocus ();
			}
		}
	}
	public static class MeasureKeyAdapter extends KeyAdapter {
		private final NetSpeed owner;
		public MeasureKeyAdapter (NetSpeed speed) {
			owner = speed;
		}
		public void keyReleased (KeyEvent eKey) {

			if (owner.m_iDrawMode == WIN_MEASURE) {
				switch (eKey.getKeyCode ()) {
				case KeyEvent.VK_ENTER:
				case KeyEvent.VK_SPACE:
					// Enter or Space released on the enabled button starts a run, as a click does.
					if (owner.m_btnMeasure.isEnabled ()) {
						owner.Measure ();
					}
					break;
				}
			}
		}
	}
	public static class MeasureMouseAdapter extends MouseAdapter {
		private final NetSpeed owner;
		public MeasureMouseAdapter (NetSpeed speed) {
			owner = speed;
		}
		public void mouseClicked (MouseEvent eMouse) {

			if (owner.m_iDrawMode == WIN_MEASURE) {
				if (owner.m_btnMeasure.isEnabled ()) {
					owner.Measure ();
				}
			}
		}
	}
	public static class AboutMouseAdapter extends MouseAdapter {
		private final NetSpeed owner;
		public AboutMouseAdapter (NetSpeed speed) {
			owner = speed;
		}
		public void mouseClicked (MouseEvent eMouse) {

			// The about page opens only from the measure page.
			switch (owner.m_iDrawMode) {
			case WIN_MEASURE:
				owner.SetDrawMode (WIN_ABOUT);
				break;
			}
		}
	}
	public static class RadishMouseAdapter extends MouseAdapter {
		private final NetSpeed owner;
		public RadishMouseAdapter (NetSpeed speed) {
			owner = speed;
		}
		public void mouseClicked (MouseEvent eMouse) {

			switch (owner.m_iDrawMode) {
			case WIN_ABOUT:
			case WIN_AGREE:
				if ((owner.m_nCopyright & COPYRIGHT_FLAG) == COPYRIGHT_FLAG) {
					try {
						owner.getAppletContext ().showDocument (owner.m_urlRadish, "_blank");
					}
					catch (NullPointerException errUrl) {
					}
				}
			}
		}
	}
	public static class CloseMouseAdapter extends MouseAdapter {
		private final NetSpeed owner;
		public CloseMouseAdapter (NetSpeed speed) {
			owner = speed;
		}
		public void mouseClicked (MouseEvent eMouse) {

			// Close returns from 10 to the measure page and from 11 to the result page; 12 has no
			// way back here.
			switch (owner.m_iDrawMode) {
			case WIN_ABOUT:
				owner.SetDrawMode (WIN_MEASURE);
				break;
			case WIN_AGREE:
				owner.SetDrawMode (WIN_RESULT);
				break;
			}
		}
	}
	public static class TimerThread extends Thread {
		private final NetSpeed owner;
		/**
		 * 0 means poll without sleeping; otherwise the ms to sleep before the next poll.
		 */
		private long m_lTimer;

		public TimerThread (NetSpeed speed) {
			owner = speed;
			m_lTimer = 0;
		}

		public void run() {
			Thread thThis = Thread.currentThread ();
			m_lTimer = 0;
			// Loops while the owner still names this thread; TimerStop, an error, the end of the
			// run or an unknown mode clears the field and ends it.
			while (owner.m_thTimer == thThis) {
				try {
					// The first pass polls at once and arms the interval; an admitted step resets
					// the timer to 0, so only polls that found the run queued wait
					// m_lCheckInterval before the next.
					if (m_lTimer > 0) {
						Thread.sleep (m_lTimer);
					}
					else {
						m_lTimer = owner.m_lCheckInterval;
					}
					synchronized (this) {
						// The owner is checked again before polling because TimerStop may have run
						// during the sleep.
						if ((owner.m_thTimer == thThis) && owner.CheckWait ()) {
							m_lTimer = 0;
							// One phase step per admitted poll, chosen by the phase bits; mode 0
							// after TimerClear and MEASURE_FINISHED both land in the default case.
							switch (owner.m_iMeasureMode & 0xFF0) {
							case MEASURE_READ:
								owner.PreMeasureRead ();
								break;
							case MEASURE_READ_RE:
								owner.MeasureRead ();
								break;
							case MEASURE_WRITE:
								owner.PreMeasureWrite ();
								break;
							case MEASURE_WRITE_RE:
								owner.MeasureWrite ();
								break;
							default:
								owner.m_thTimer = null;
								break;
							}
							// Acts on the mode the step left behind: starting the write phase
							// after a read resets the write size and limiter, and a finished run
							// releases the slot, shows or opens the results and ends the loop. An
							// error inside a step has already ended it through SetError.
							switch (owner.m_iMeasureMode) {
							case MEASURE_WRITE | MEASURE_AND:
								owner.m_datResult.ClearWriteResultData ();
								break;
							case MEASURE_FINISHED:
								owner.RejectWait ();
								owner.PostMeasure ();
								owner.m_thTimer = null;
								break;
							}
						}
					}
				}
				catch (InterruptedException errInterrupt) {
				}
			}
		}
	}
}
