/*
 * Minimal applet host that parses the page's first applet tag and its params with regular
 * expressions, builds the applet by class name, and shows it in a Frame before init and start.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// AppletViewer                      (JAVA, stand-in)
//
//  A plain stand-in for a browser's applet host, which can't be had here. It reads a page, makes
//  the class of its first <applet> tag, gives it that tag's parameters and shows it in a Frame.
//  showDocument and showStatus print to standard output.
//
//  Run: java -cp target/classes stubs/AppletViewer.java <page URL>
//

public class AppletViewer extends Frame implements AppletStub, AppletContext {

	// ---- Constants ----
	private static final Pattern PATTERN_APPLET = Pattern.compile (
								"<applet\\b([^>]*)>(.*?)</applet>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern PATTERN_PARAM = Pattern.compile (
								"<param\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
	private static final Pattern PATTERN_ATTRIBUTE = Pattern.compile (
								"(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|([^\\s>]+))");

	// ---- Members ----
	private final Applet m_apApplet;		// The applet.
	private final URL m_urlDocument;		// Document base.
	private final URL m_urlCode;			// Code base.
	private final Map<String, String> m_mapParam;	// Parameters, by name ignoring case.

	//---------------------------------
	//  Start From The Command Line.
	//---------------------------------
	public static void main (String[] args) throws Exception {
		Start (new URL (args[0]));
	}

	//---------------------------------------------------
	// Read The Page And Start Its Applet.
	//
	//  Return   : The viewer, shown, with the applet initialized and started.
	//
	//  Param[i] : u : @urlPage, Page URL.
	//
	//---------------------------------------------------
	public static AppletViewer Start (URL urlPage) throws Exception {

		// -----------------------------------------------
		// 1.Read Page.
		String strPage;
		try (InputStream isPage = urlPage.openStream ()) {
			strPage = new String (isPage.readAllBytes (), StandardCharsets.UTF_8);
		}

		// -----------------------------------------------
		// 2.Find Applet Tag And Its Parameters.
		Matcher mtApplet = PATTERN_APPLET.matcher (strPage);
		if (!mtApplet.find ()) {
			throw new IllegalArgumentException ("No <applet> tag in " + urlPage);
		}
		Map<String, String> mapTag = GetAttributes (mtApplet.group (1));
		Map<String, String> mapParam = new TreeMap<String, String> (String.CASE_INSENSITIVE_ORDER);
		Matcher mtParam = PATTERN_PARAM.matcher (mtApplet.group (2));
		while (mtParam.find ()) {
			Map<String, String> mapAttribute = GetAttributes (mtParam.group (1));
			if (mapAttribute.containsKey ("name")) {
				mapParam.putIfAbsent (mapAttribute.get ("name"), mapAttribute.getOrDefault ("value", ""));
			}
		}

		// -----------------------------------------------
		// 3.Make Applet.
		String strCode = mapTag.get ("code").replaceFirst ("\\.class$", "");
		Applet apApplet = (Applet)Class.forName (strCode).getDeclaredConstructor ().newInstance ();
		String strCodeBase = mapTag.getOrDefault ("codebase", ".");
		if (!strCodeBase.endsWith ("/")) {
			strCodeBase += "/";
		}
		AppletViewer avViewer = new AppletViewer (apApplet, urlPage, new URL (urlPage, strCodeBase), mapParam);

		// -----------------------------------------------
		// 4.Show Frame, Then Init And Start.
		apApplet.setPreferredSize (new Dimension (Integer.parseInt (mapTag.get ("width")),
												Integer.parseInt (mapTag.get ("height"))));
		avViewer.pack ();
		avViewer.setVisible (true);
		apApplet.init ();
		apApplet.validate ();
		apApplet.start ();
		return avViewer;
	}

	//---------------------------------
	// Constructor.
	//---------------------------------
	private AppletViewer (Applet apApplet, URL urlDocument, URL urlCode, Map<String, String> mapParam) {
		super (urlDocument.toString ());
		m_apApplet = apApplet;
		m_urlDocument = urlDocument;
		m_urlCode = urlCode;
		m_mapParam = mapParam;
		apApplet.setStub (this);
		add (apApplet, BorderLayout.CENTER);
		addWindowListener (new WindowAdapter () {
			public void windowClosing (WindowEvent eWindow) {
				m_apApplet.stop ();
				m_apApplet.destroy ();
				dispose ();
			}
		});
	}

	//---------------------------------
	// Tag Attributes, By Lower Case Name.
	//---------------------------------
	private static Map<String, String> GetAttributes (String strTag) {
		Map<String, String> mapAttribute = new TreeMap<String, String> ();
		Matcher mtAttribute = PATTERN_ATTRIBUTE.matcher (strTag);
		while (mtAttribute.find ()) {
			String strValue = mtAttribute.group (2);
			mapAttribute.put (mtAttribute.group (1).toLowerCase (),
								(strValue != null) ? strValue : mtAttribute.group (3));
		}
		return mapAttribute;
	}

	//+++++++++++++++++++++++++++++++++
	//  AppletStub.
	//+++++++++++++++++++++++++++++++++
	public boolean isActive () {
		return isDisplayable ();
	}
	public URL getDocumentBase () {
		return m_urlDocument;
	}
	public URL getCodeBase () {
		return m_urlCode;
	}
	public String getParameter (String strName) {
		return m_mapParam.get (strName);
	}
	public AppletContext getAppletContext () {
		return this;
	}
	/**
	 * Ignores resize requests, unlike a browser host, which resizes the applet.
	 */
	public void appletResize (int nWidth, int nHeight) {
	}

	//+++++++++++++++++++++++++++++++++
	//  AppletContext.
	//+++++++++++++++++++++++++++++++++
	public void showDocument (URL urlDocument) {
		// Prints the URL instead of showing the document as a browser would.
		System.out.println ("showDocument " + urlDocument);
	}
	public void showDocument (URL urlDocument, String strTarget) {
		System.out.println ("showDocument " + urlDocument + " " + strTarget);
	}
	public void showStatus (String strStatus) {
		System.out.println ("showStatus " + strStatus);
	}
	/**
	 * Always null, whereas a browser host returns the page's applet of that name.
	 */
	public Applet getApplet (String strName) {
		return null;
	}
	public Enumeration<Applet> getApplets () {
		return Collections.enumeration (Collections.singletonList (m_apApplet));
	}
	/**
	 * Null, unlike a browser host, which loads the clip from the URL; getImage likewise gives null
	 * instead of an image.
	 */
	public AudioClip getAudioClip (URL urlClip) {
		return null;
	}
	public Image getImage (URL urlImage) {
		return null;
	}
	/**
	 * Drops the stream, so getStream gives null for every key, unlike a browser host, which keeps
	 * streams by key.
	 */
	public void setStream (String strKey, InputStream isStream) {
	}
	public InputStream getStream (String strKey) {
		return null;
	}
	public Iterator<String> getStreamKeys () {
		return Collections.emptyIterator ();
	}
}
