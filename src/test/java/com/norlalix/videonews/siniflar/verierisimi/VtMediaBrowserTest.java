/*
 * Exercises VtMediaBrowser on a database in the Robolectric application, opened with Ac before
 * each test and closed with Kapat after it. The tests check four things: every field survives a
 * write and read, reads close their cursors, KayitEt updates rather than inserts when VtId names
 * an existing row, and LokalAdresiGuncelle clears the remote address. A separate instance opened
 * only for reading also sees rows written earlier.
 */
package com.norlalix.videonews.siniflar.verierisimi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norlalix.videonews.siniflar.TMedyaItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class VtMediaBrowserTest {

	private VtMediaBrowser vt;

	@Before
	public void ac() {
		// Ac returns the instance itself, so it chains onto the constructor.
		vt = new VtMediaBrowser(RuntimeEnvironment.getApplication()).Ac();
	}

	@After
	public void kapat() {
		vt.Kapat();
	}

	/**
	 * Fills every field the round-trip test compares, so a column dropped on write or read shows
	 * up as a mismatch.
	 */
	private static TMedyaItem ornek() {
		TMedyaItem item = new TMedyaItem();
		item.Durum = 3;
		item.MedyaKaynagi = "yerel";
		item.MedyaTuru = "video";
		item.MedyaId = "42";
		item.KutuphaneId = 7;
		item.Baslik = "baslik";
		item.AnahtarKelimeler = "a b";
		item.AdresUzak = "http://127.0.0.1/v.mp4";
		item.AdresLokal = "/sd/v.mp4";
		item.TarihStr = "2024";
		item.Aciklama = "aciklama";
		item.Kategori = "kategori";
		item.BasariYuzdesi = 0.5f;
		item.BasariMiktari = 99;
		item.Sure = 125;
		// A fixed millisecond timestamp makes Date equality exact, so the stored value must keep
		// millisecond precision.
		item.NeZaman = new Date(1700000000000L);
		item.ErisimIzni = false;
		item.setTercihEdilenFormat(TMedyaItem.YouKaliteliFormat);
		return item;
	}

	@Test
	public void kayitGetirYazilanKaydinHerAlaniniVerir() {
		TMedyaItem yazilan = ornek();
		long id = vt.KayitEt(yazilan);
		TMedyaItem okunan = vt.KayitGetir(id);
		assertEquals(id, okunan.VtId);
		assertEquals(yazilan.Durum, okunan.Durum);
		assertEquals(yazilan.MedyaKaynagi, okunan.MedyaKaynagi);
		assertEquals(yazilan.MedyaTuru, okunan.MedyaTuru);
		assertEquals(yazilan.MedyaId, okunan.MedyaId);
		assertEquals(yazilan.KutuphaneId, okunan.KutuphaneId);
		assertEquals(yazilan.Baslik, okunan.Baslik);
		assertEquals(yazilan.AnahtarKelimeler, okunan.AnahtarKelimeler);
		assertEquals(yazilan.AdresUzak, okunan.AdresUzak);
		assertEquals(yazilan.AdresLokal, okunan.AdresLokal);
		assertEquals(yazilan.TarihStr, okunan.TarihStr);
		assertEquals(yazilan.Aciklama, okunan.Aciklama);
		assertEquals(yazilan.Kategori, okunan.Kategori);
		// Delta 0 demands an exact match, which 0.5 allows because it is exactly representable as
		// a float.
		assertEquals(yazilan.BasariYuzdesi, okunan.BasariYuzdesi, 0f);
		assertEquals(yazilan.BasariMiktari, okunan.BasariMiktari);
		assertEquals(yazilan.Sure, okunan.Sure);
		assertEquals(yazilan.NeZaman, okunan.NeZaman);
		assertEquals(yazilan.ErisimIzni, okunan.ErisimIzni);
		assertEquals(yazilan.TercihEdilenFormat(), okunan.TercihEdilenFormat());
		// No row has id + 1, so KayitGetir must return null for a missing row rather than throw.
		assertNull(vt.KayitGetir(id + 1));
	}

	@Test
	public void okumalarImlecleriniKapatir() {
		long id = vt.KayitEt(ornek());
		// Resetting first means only unclosed-object reports from the reads below are counted. A
		// report mentioning Cursor means a cursor was dropped without being closed.
		ShadowCloseGuard.reset();
		vt.TumKayitlar();
		vt.KayitGetir(id);
		// The missing-row path must close its cursor too.
		vt.KayitGetir(id + 1);
		for (Throwable acik : ShadowCloseGuard.getErrors()) {
			assertFalse(acik.getMessage(), acik.getMessage().contains("Cursor"));
		}
	}

	@Test
	public void kayitEtVarOlaniGunceller() {
		TMedyaItem item = ornek();
		long id = vt.KayitEt(item);
		// With VtId pointing at the new row, KayitEt updates that row and returns the same id.
		item.VtId = id;
		item.Baslik = "guncel";
		assertEquals(id, vt.KayitEt(item));
		assertEquals("guncel", vt.KayitGetir(id).Baslik);
		assertEquals(1, vt.TumKayitlar().size());

		// A VtId with no matching row makes KayitEt return -1 and insert nothing, so the row count
		// stays 1.
		item.VtId = id + 100;
		assertEquals(-1, vt.KayitEt(item));
		assertEquals(1, vt.TumKayitlar().size());
	}

	@Test
	public void lokalAdresiGuncelleUzakAdresiSiler() {
		TMedyaItem item = ornek();
		item.VtId = vt.KayitEt(item);
		item.AdresLokal = "/sd/yeni.mp4";
		assertTrue(vt.LokalAdresiGuncelle(item));
		TMedyaItem okunan = vt.KayitGetir(item.VtId);
		assertEquals("/sd/yeni.mp4", okunan.AdresLokal);
		// Updating the local address also sets AdresUzak to null.
		assertNull(okunan.AdresUzak);
	}

	@Test
	public void okumakIcinAcilincaKayitlarOkunur() {
		vt.KayitEt(ornek());
		// The writer is closed before the read-only instance opens. The @After Kapat then closes
		// that read-only instance.
		vt.Kapat();
		vt = new VtMediaBrowser(RuntimeEnvironment.getApplication()).OkumakIcinAc();
		assertEquals("baslik", vt.TumKayitlar().get(0).Baslik);
	}
}
