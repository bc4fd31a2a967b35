/*
 * Fetches a URL on a background thread, either as one string of page text or as a parsed DOM
 * Document, and reports the outcome on the thread that built the object. WebSayfasiCek and XmlCek
 * store the address and start a worker that calls strCek or xmlCek. Those methods turn exceptions
 * into an EInmeDurumu ordinal. The worker then posts to the Handler, and disariDuyur passes the
 * data and a lowercase status name to the listener. Both paths share the address and result
 * fields, so each call replaces what the previous call stored.
 */
package com.norlalix.videonews.siniflar;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class GenelTextIndirici {
	/**
	 * Statuses travel as ordinal() ints and disariDuyur compares them the same way, so reordering
	 * the constants keeps this class consistent.
	 */
	public enum EInmeDurumu {
		Tanimsiz, Basarili, GecersizArgumanHatasi, ProtokolHatasi, ErisimHatasi, XmlParserHatasi, XmlSaxHatasi, SozDizimHatasi
	}

	private IGelenVeriDinleyici anaDinleyici = null;
	private String cekilecekAdres = null;
	private Object cekilenVeri = null;
	/**
	 * A no-argument Handler binds to the Looper of the constructing thread, so the object must be
	 * created on a thread with a Looper, and listener calls arrive there.
	 */
	private Handler callKanalBitti = new Handler();

	public GenelTextIndirici(IGelenVeriDinleyici gelenAna) {
		anaDinleyici = gelenAna;
	}

	public void WebSayfasiCek(String fiiliAdres) {
		cekilecekAdres = fiiliAdres;
		cekilenVeri = null;
		new Thread(new Runnable() {
			public void run() {
				// The network work runs here on the worker thread, and cekilenVeri is written here
				// before the post that reads it.
				final int durumKodu = strCek();
				callKanalBitti.post(new Runnable() {
					public void run() {
						// With no listener, the result is dropped without any notice.
						if (anaDinleyici != null) {
							disariDuyur(durumKodu);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * ClientProtocolException extends IOException, so its catch has to come first. On any failure
	 * cekilenVeri stays null, and an IllegalStateException is reported as SozDizimHatasi.
	 */
	private int strCek() {
		int durumKodu = EInmeDurumu.Tanimsiz.ordinal();
		try {
			cekilenVeri = getHtml(cekilecekAdres);
			durumKodu = EInmeDurumu.Basarili.ordinal();
		} catch (ClientProtocolException cex) { // Http hatasi
			durumKodu = EInmeDurumu.ProtokolHatasi.ordinal();
		} catch (IOException ioe) { // Erisim hatasi
			durumKodu = EInmeDurumu.ErisimHatasi.ordinal();
		} catch (IllegalArgumentException gaex) { // Gecersiz Argüman hatasi
			durumKodu = EInmeDurumu.GecersizArgumanHatasi.ordinal();
		} catch (IllegalStateException isex) { // Uygun olmayan durum
			durumKodu = EInmeDurumu.SozDizimHatasi.ordinal();
		} catch (Exception ex) { // Diger hatalar
			durumKodu = EInmeDurumu.Tanimsiz.ordinal();
		}
		return durumKodu;
	}

	public void XmlCek(String fiiliAdres) {
		cekilecekAdres = fiiliAdres;
		cekilenVeri = null;
		new Thread(new Runnable() {
			public void run() {
				final int durumKodu = xmlCek();
				callKanalBitti.post(new Runnable() {
					public void run() {
						if (anaDinleyici != null) {
							disariDuyur(durumKodu);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Same pattern as strCek, but for XML: I/O, parser-configuration and SAX parse failures each
	 * get their own status, and anything else becomes Tanimsiz.
	 */
	private int xmlCek() {
		int durumKodu = EInmeDurumu.Tanimsiz.ordinal();
		try {
			cekilenVeri = getXml(cekilecekAdres);
			durumKodu = EInmeDurumu.Basarili.ordinal();
		} catch (IOException ioe) { // Erişim hatası
			durumKodu = EInmeDurumu.ErisimHatasi.ordinal();
		} catch (ParserConfigurationException pcex) { // Xml parser hatası
			durumKodu = EInmeDurumu.XmlParserHatasi.ordinal();
		} catch (SAXException sex) { // Xml sax hatası
			durumKodu = EInmeDurumu.XmlSaxHatasi.ordinal();
		} catch (Exception ex) { // Diger hatalar
			durumKodu = EInmeDurumu.Tanimsiz.ordinal();
		}
		return durumKodu;
	}

	/**
	 * Maps the ordinal to a fixed event name, for example ErisimHatasi to "erisimhatasi", and any
	 * unmatched value to "tanimsiz". The listener gets this object, the fetched data and that
	 * name.
	 */
	private void disariDuyur(int durumKodu) {
		String eventId = "";
		if (durumKodu == EInmeDurumu.Basarili.ordinal()) {
			eventId = "basarili";
		} else if (durumKodu == EInmeDurumu.GecersizArgumanHatasi.ordinal()) {
			eventId = "gecersizargumanhatasi";
		} else if (durumKodu == EInmeDurumu.ProtokolHatasi.ordinal()) {
			eventId = "protokolhatasi";
		} else if (durumKodu == EInmeDurumu.ErisimHatasi.ordinal()) {
			eventId = "erisimhatasi";
		} else if (durumKodu == EInmeDurumu.XmlParserHatasi.ordinal()) {
			eventId = "xmlparserhatasi";
		} else if (durumKodu == EInmeDurumu.XmlSaxHatasi.ordinal()) {
			eventId = "xmlsaxhatasi";
		} else if (durumKodu == EInmeDurumu.SozDizimHatasi.ordinal()) {
			eventId = "sozdizimhatasi";
		} else {
			eventId = "tanimsiz";
		}
		anaDinleyici.OnVeriInmeSonucu(this, cekilenVeri, eventId);
	}

	private Document getXml(String adres) throws IOException,
			ParserConfigurationException, SAXException {
		HttpURLConnection con = (HttpURLConnection) new URL(adres)
				.openConnection();
		con.setRequestMethod("GET");
		InputStream inStream = con.getInputStream();
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Dis varliklarin cozulmesini kapat (desteklenmiyorsa gec)
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException ex) {
			// Ozellik desteklenmiyor
		}
		DocumentBuilder db = dbf.newDocumentBuilder();
		// The finally block closes the stream and disconnects whether the parse succeeds or
		// throws.
		try {
			return db.parse(inStream);
		} finally {
			inStream.close();
			con.disconnect();
		}
	}

	/**
	 * Uses a fresh Apache DefaultHttpClient for each call, and the response body is read whatever
	 * the HTTP status code is.
	 */
	private String getHtml(String adres) throws ClientProtocolException,
			IOException, IllegalArgumentException, IllegalStateException {
		HttpClient httpclient = new DefaultHttpClient();
		HttpContext localContext = new BasicHttpContext();
		HttpGet httpget = new HttpGet(adres);
		HttpResponse response = httpclient.execute(httpget, localContext);
		StringBuilder sayfaMetni = new StringBuilder();
		// InputStreamReader without a charset decodes with the platform default charset.
		BufferedReader rd = new BufferedReader(new InputStreamReader(response
				.getEntity().getContent()));

		String line = "";
		// readLine strips line terminators and nothing is added back, so a body of "a\nb" becomes
		// "ab".
		while ((line = rd.readLine()) != null) {
			sayfaMetni.append(line);
		}
		rd.close();
		// Shutting down the connection manager releases the connections of this one-off client.
		httpclient.getConnectionManager().shutdown();
		return sayfaMetni.toString();
	}
}
