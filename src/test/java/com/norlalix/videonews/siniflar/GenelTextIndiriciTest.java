/*
 * Checks that GenelTextIndirici reports each fetch through its callback on the main thread,
 * passing itself, the payload and a status name. A web page arrives with its line breaks removed,
 * and XML arrives as a parsed DOM Document. Every failure arrives with null data and a status name
 * of its own. Each test starts one request and then waits until the callback has stored its
 * result.
 */
package com.norlalix.videonews.siniflar;

import static com.norlalix.videonews.TestSunucusu.bekle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.norlalix.videonews.TestSunucusu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class GenelTextIndiriciTest {

	private TestSunucusu sunucu;
	private Object[] sonuc;
	private GenelTextIndirici indirici;

	@Before
	public void hazirla() throws Exception {
		sunucu = new TestSunucusu();
		indirici = new GenelTextIndirici((kaynak, veri, durumAdi) -> {
			// The assertion runs inside the callback, so a result delivered on any thread other
			// than the main looper's fails the test.
			assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
			sonuc = new Object[] {kaynak, veri, durumAdi};
		});
	}

	@After
	public void kapat() {
		sunucu.close();
	}

	private Object[] bekleSonuc() {
		bekle(() -> sonuc != null);
		Object[] gelen = sonuc;
		// Clearing sonuc after taking it keeps a result from one loop row from satisfying the wait
		// for the next row.
		sonuc = null;
		return gelen;
	}

	@Test
	public void webSayfasiSatirSonlariOlmadanGelir() {
		// Each paragraph is followed by "\n", and the expected text has neither newline.
		indirici.WebSayfasiCek(sunucu.sun("/sayfa", "<p>bir</p>\n<p>iki</p>\n".getBytes(StandardCharsets.UTF_8), false));
		Object[] gelen = bekleSonuc();
		assertSame(indirici, gelen[0]);
		assertEquals("<p>bir</p><p>iki</p>", gelen[1]);
		assertEquals("basarili", gelen[2]);
	}

	@Test
	public void xmlBelgeOlarakGelir() {
		indirici.XmlCek(sunucu.sun("/veri.xml", "<kok><oge>1</oge></kok>".getBytes(StandardCharsets.UTF_8), false));
		Object[] gelen = bekleSonuc();
		assertEquals("kok", ((Document) gelen[1]).getDocumentElement().getTagName());
		assertEquals("basarili", gelen[2]);
	}

	@Test
	public void hatalarDurumAdiylaVeBosVeriyleGelir() {
		// Each row holds the kind of fetch, the address and the expected status name. Port 1 on
		// loopback is expected to refuse the connection. "bozuk adres" is not a valid URL. The
		// last row serves plain text where XML is expected.
		String[][] durumlar = {
				{"web", "http://127.0.0.1:1/", "erisimhatasi"},
				{"web", "bozuk adres", "gecersizargumanhatasi"},
				{"xml", "http://127.0.0.1:1/", "erisimhatasi"},
				{"xml", sunucu.sun("/duz", "xml degil".getBytes(StandardCharsets.UTF_8), false), "xmlsaxhatasi"}};
		for (String[] durum : durumlar) {
			if (durum[0].equals("web")) indirici.WebSayfasiCek(durum[1]); else indirici.XmlCek(durum[1]);
			Object[] gelen = bekleSonuc();
			assertNull(gelen[1]);
			// The address is the assertion message, so a failure names its row.
			assertEquals(durum[1], durum[2], gelen[2]);
		}
	}
}
