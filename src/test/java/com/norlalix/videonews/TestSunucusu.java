package com.norlalix.videonews;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.norlalix.videonews.servisler.ServisIndirici;
import com.norlalix.videonews.siniflar.TMedyaItem;
import com.norlalix.videonews.siniflar.verierisimi.VtMediaBrowser;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Test helper: a local HTTP server on 127.0.0.1 as the far side of the downloads. Each answer can be
 * held at two gates, before its headers and after its first half, until the test opens them.
 */
public class TestSunucusu implements AutoCloseable {

	public final CountDownLatch basliklarKapisi = new CountDownLatch(1);
	public final CountDownLatch ortaKapisi = new CountDownLatch(1);
	private final HttpServer sunucu;

	public TestSunucusu() throws IOException {
		// Port 0 takes any free port. adres reads back the port actually bound.
		sunucu = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool, so a held answer does not block other requests such as an ungated
		// download or the size request.
		sunucu.setExecutor(Executors.newCachedThreadPool());
		sunucu.start();
	}

	/** Serves icerik at yol with its length; kapili holds the answer at the gates. */
	public String sun(String yol, final byte[] icerik, final boolean kapili) {
		sunucu.createContext(yol, istek -> {
			try {
				// The gates are shared by every path and open only once. The 20 s timeout keeps a
				// forgotten gate from hanging the test.
				if (kapili) basliklarKapisi.await(20, TimeUnit.SECONDS);
				istek.sendResponseHeaders(200, icerik.length);
				OutputStream cikis = istek.getResponseBody();
				// With kapili set, 20000 bytes send 10000 before ortaKapisi and the rest after it.
				int yarim = kapili ? icerik.length / 2 : icerik.length;
				cikis.write(icerik, 0, yarim);
				cikis.flush();
				if (kapili) ortaKapisi.await(20, TimeUnit.SECONDS);
				cikis.write(icerik, yarim, icerik.length - yarim);
				cikis.close();
			} catch (IOException | InterruptedException ex) {
				// the client went away, as the size request does
			} finally {
				istek.close();
			}
		});
		return adres(yol);
	}

	public String adres(String yol) {
		return "http://127.0.0.1:" + sunucu.getAddress().getPort() + yol;
	}

	/** Opens the gates, lets the service's queue run empty, then destroys the service and the server. */
	public void kapat(ServiceController<ServisIndirici> servis) throws InterruptedException {
		kapilariAc();
		bekle(() -> servis.get().AnaListe().isEmpty());
		// The sleep and a drained looper let the last broadcasts and database writes land before
		// the service is destroyed.
		Thread.sleep(300);
		bekle(() -> true);
		servis.destroy();
		close();
	}

	public void kapilariAc() {
		basliklarKapisi.countDown();
		ortaKapisi.countDown();
	}

	@Override
	public void close() {
		kapilariAc();
		sunucu.stop(0);
	}

	public static byte[] veri(int boyut) {
		byte[] veri = new byte[boyut];
		// A repeating but not constant pattern, so misplaced or missing bytes show up in the
		// comparison.
		for (int i = 0; i < boyut; i++) veri[i] = (byte) (i * 31 + 7);
		return veri;
	}

	/** The download history as VtMediaBrowser reads it, newest first. */
	public static ArrayList<TMedyaItem> kayitlar(Context context) {
		VtMediaBrowser vt = new VtMediaBrowser(context).Ac();
		ArrayList<TMedyaItem> liste = vt.TumKayitlar();
		vt.Kapat();
		return liste;
	}

	/** Runs the main looper until kosul holds, for ten seconds at most. */
	public static void bekle(BooleanSupplier kosul) {
		durgunBekle(() -> {
			shadowOf(Looper.getMainLooper()).idle();
			return kosul.getAsBoolean();
		});
	}

	/** Waits until kosul holds, for ten seconds at most, leaving the main looper still. */
	public static void durgunBekle(BooleanSupplier kosul) {
		// Polls every 20 ms and throws an AssertionError after ten seconds.
		long son = System.currentTimeMillis() + 10000;
		while (true) {
			if (kosul.getAsBoolean()) return;
			if (System.currentTimeMillis() > son) throw new AssertionError("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException ex) {
				throw new AssertionError(ex);
			}
		}
	}
}
