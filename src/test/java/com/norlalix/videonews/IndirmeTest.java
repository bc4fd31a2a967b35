/*
 * End-to-end download tests. Each test gets a fresh TestSunucusu, a visible AktiviteAna and a
 * created ServisIndirici. It drives the entry screen, the history list and its row menu, then
 * waits with bekle for the states VtMediaBrowser stores. Rows come either from a Download tap or
 * straight from kaydet. The server gates hold a download while it connects or halfway through, so
 * the states in between can be seen. The h2000dp qualifier makes the screen tall enough for all
 * rows to exist as child views, which gecmisiAc relies on.
 */
package com.norlalix.videonews;

import static com.norlalix.videonews.TestSunucusu.bekle;
import static com.norlalix.videonews.TestSunucusu.durgunBekle;
import static com.norlalix.videonews.TestSunucusu.kayitlar;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norlalix.videonews.servisler.ServisIndirici;
import com.norlalix.videonews.siniflar.FragmentGecmis;
import com.norlalix.videonews.siniflar.TMedyaItem;
import com.norlalix.videonews.siniflar.verierisimi.VtMediaBrowser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Downloads and the downloads screen, through AktiviteAna and a created ServisIndirici. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class IndirmeTest {

	private TestSunucusu sunucu;
	private AktiviteAna aktivite;
	private ServiceController<ServisIndirici> servis;

	@Before
	public void hazirla() throws Exception {
		sunucu = new TestSunucusu();
		aktivite = Robolectric.buildActivity(AktiviteAna.class, new Intent(Intent.ACTION_MAIN)).setup().visible().get();
		// Only create() runs, which gives a live instance whose queue, AnaListe, the waits poll.
		servis = Robolectric.buildService(ServisIndirici.class).create();
	}

	@After
	public void kapat() throws Exception {
		// kapat opens the gates and waits for the queue to empty before destroying the service, so
		// a held download cannot outlive its test.
		sunucu.kapat(servis);
	}

	private TMedyaItem kayit(String baslik) {
		// Returns null when no row has that title, so a caller reading .Durum fails at once
		// instead of waiting.
		for (TMedyaItem item : kayitlar(aktivite)) if (item.Baslik.equals(baslik)) return item;
		return null;
	}

	private static File indirilen(String dosyaAdi) {
		return new File(new File(Environment.getExternalStorageDirectory(), "DownloadAll"), dosyaAdi);
	}

	/** Types the link and the name on the entry screen, going back to it first, and taps Download. */
	private void indir(String link, String ad) {
		// After a Download tap the history screen is shown, so a second download first needs this
		// back press.
		if (aktivite.findViewById(R.id.tusindir) == null || aktivite.findViewById(R.id.lstGecmis) != null) {
			aktivite.onBackPressed();
		}
		aktivite.getSupportFragmentManager().executePendingTransactions();
		((EditText) aktivite.findViewById(R.id.txtLink)).setText(link);
		((EditText) aktivite.findViewById(R.id.txtDosyaAdi)).setText(ad);
		aktivite.findViewById(R.id.tusindir).performClick();
		aktivite.getSupportFragmentManager().executePendingTransactions();
	}

	/**
	 * Writes a history row straight to the database. Title and MedyaId both take baslik, and the
	 * remote address is on the test server. For state 3 a 10-byte file is written so the row has a
	 * real local file. The row comes back with the VtId that KayitEt gave.
	 */
	private TMedyaItem kaydet(String baslik, int durum) throws Exception {
		TMedyaItem item = new TMedyaItem();
		item.Baslik = baslik;
		item.MedyaId = baslik;
		item.MedyaTuru = "mp4";
		item.Durum = durum;
		item.AdresUzak = sunucu.adres("/" + baslik + ".mp4");
		if (durum == 3) {
			File dosya = indirilen(baslik + ".mp4");
			Files.write(dosya.toPath(), TestSunucusu.veri(10));
			item.AdresLokal = dosya.getPath();
		}
		VtMediaBrowser vt = new VtMediaBrowser(aktivite).Ac();
		item.VtId = vt.KayitEt(item);
		vt.Kapat();
		return item;
	}

	private ListView gecmisiAc() {
		if (aktivite.findViewById(R.id.tushistory) != null) aktivite.findViewById(R.id.tushistory).performClick();
		// Waits until the list has an adapter and one laid-out child per item.
		bekle(() -> {
			ListView l = (ListView) aktivite.findViewById(R.id.lstGecmis);
			return l != null && l.getAdapter() != null && l.getChildCount() == l.getAdapter().getCount();
		});
		return (ListView) aktivite.findViewById(R.id.lstGecmis);
	}

	private View satir(String baslik) {
		ListView liste = gecmisiAc();
		for (int i = 0; i < liste.getChildCount(); i++) {
			View satir = liste.getChildAt(i);
			if (baslik.equals(((TextView) satir.findViewById(R.id.lblBaslik)).getText().toString())) return satir;
		}
		throw new AssertionError("no row " + baslik);
	}

	/** Taps the row's detail button and gives the context menu's entries. */
	private List<CharSequence> menuyuAc(String baslik) {
		satir(baslik).findViewById(R.id.tusDetay).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		List<CharSequence> girdiler = new ArrayList<CharSequence>();
		for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
			girdiler.add(menu.getListView().getAdapter().getItem(i).toString());
		}
		return girdiler;
	}

	private void menudenSec(String baslik, int metinId) {
		// Entries are picked by text, not position, because the menu's entries vary with the row's
		// state.
		int sira = menuyuAc(baslik).indexOf(aktivite.getString(metinId));
		assertTrue(sira > -1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(sira);
	}

	@Test
	public void linkIndirilirVeSatirDurumlardanGecer() throws Exception {
		byte[] icerik = TestSunucusu.veri(20000);
		indir(sunucu.sun("/klip.mp4", icerik, true), "");

		// The history is newest first, so index 0 is this download, stored in state 0 right after
		// the tap.
		assertEquals(0, kayitlar(aktivite).get(0).Durum);
		assertEquals(aktivite.getString(R.string.lbl_download_downloading), ShadowToast.getTextOfLatestToast());
		assertNotNull(aktivite.getSupportFragmentManager().findFragmentByTag(FragmentGecmis.class.getName()));
		// The gated answer steps the row: state 1 while the headers are held, state 2 once the
		// first half is sent, and state 3 after the middle gate lets the rest through.
		bekle(() -> kayitlar(aktivite).get(0).Durum == 1);
		sunucu.basliklarKapisi.countDown();
		bekle(() -> kayitlar(aktivite).get(0).Durum == 2);
		sunucu.ortaKapisi.countDown();
		bekle(() -> kayitlar(aktivite).get(0).Durum == 3);

		TMedyaItem satir = kayitlar(aktivite).get(0);
		assertEquals(indirilen(satir.Baslik + ".mp4").getPath(), satir.AdresLokal);
		assertArrayEquals(icerik, Files.readAllBytes(indirilen(satir.Baslik + ".mp4").toPath()));
	}

	@Test
	public void basarisizAdresTamamlanamadiDaKalir() {
		// No context is registered for this path, so the server answers 404; port 1 has no
		// listener, so the next link's connection fails.
		indir(sunucu.adres("/olmayan.mp4"), "yok");
		indir("http://127.0.0.1:1/kapali.mp4", "kapali");
		bekle(() -> kayit("yok").Durum == -666 && kayit("kapali").Durum == -666);
		assertFalse(indirilen("yok.mp4").exists());
	}

	@Test
	public void artArdaIkiLinkSirayaGirerVeIkisiDeIner() throws Exception {
		byte[] birinci = TestSunucusu.veri(5000);
		byte[] ikinci = TestSunucusu.veri(7000);
		indir(sunucu.sun("/bir.mp4", birinci, false), "bir");
		indir(sunucu.sun("/iki.mp4", ikinci, false), "iki");
		// The two taps follow each other without gates; both rows must finish and each file must
		// hold its own bytes.
		bekle(() -> kayit("bir").Durum == 3 && kayit("iki").Durum == 3);
		assertArrayEquals(birinci, Files.readAllBytes(indirilen("bir.mp4").toPath()));
		assertArrayEquals(ikinci, Files.readAllBytes(indirilen("iki.mp4").toPath()));
	}

	@Test
	public void listeEnYenidenBaslarVeHerDurumunEtiketiniGosterir() throws Exception {
		// The three tables run in parallel: each stored state with the label and icon its row must
		// show; states 1 and 2 share the downloading ones.
		int[] durumlar = {0, 1, 2, 3, 17, -666};
		int[] etiketler = {R.string.lbl_download_waiting, R.string.lbl_download_downloading, R.string.lbl_download_downloading,
				R.string.lbl_download_completed, R.string.lbl_download_terminated, R.string.lbl_download_notcompleted};
		int[] simgeler = {R.drawable.tema01_gecmis_durum_bekliyor, R.drawable.tema01_gecmis_durum_iniyor, R.drawable.tema01_gecmis_durum_iniyor,
				R.drawable.tema01_gecmis_durum_tamamlanmis, R.drawable.tema01_gecmis_durum_iptaledilmis, R.drawable.tema01_gecmis_durum_tamamlanamamis};
		for (int durum : durumlar) kaydet("satir" + durum, durum);

		ListView liste = gecmisiAc();
		assertEquals(durumlar.length, liste.getChildCount());
		for (int i = 0; i < durumlar.length; i++) {
			// Rows are stored in table order and the list shows the newest first, so the first
			// stored state is the last child.
			View satir = liste.getChildAt(durumlar.length - 1 - i);
			assertEquals("satir" + durumlar[i], ((TextView) satir.findViewById(R.id.lblBaslik)).getText().toString());
			assertEquals(aktivite.getString(etiketler[i]), ((TextView) satir.findViewById(R.id.lblDurum)).getText().toString());
			assertEquals(simgeler[i], shadowOf(satir.findViewById(R.id.imgDurum).getBackground()).getCreatedFromResId());
			assertFalse(((TextView) satir.findViewById(R.id.lblTarih)).getText().toString().isEmpty());
		}
	}

	@Test
	public void tamamlanmisSatiraDokununcaDosyasiAcilir() throws Exception {
		TMedyaItem item = kaydet("bitti", 3);
		satir("bitti").performClick();
		Intent acilan = shadowOf(aktivite).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, acilan.getAction());
		assertEquals(Uri.fromFile(new File(item.AdresLokal)), acilan.getData());
		assertEquals("video/*", acilan.getType());
	}

	@Test
	public void baglamMenusuDurumaGoreGirdilerSunar() throws Exception {
		kaydet("tamam", 3);
		kaydet("hata", -666);
		kaydet("iptal", 17);
		kaydet("bekliyor", 0);
		// Completed rows offer open, rename, delete and close; failed or terminated rows offer
		// download again, delete and close; waiting rows offer terminate and close.
		List<CharSequence> tamamlanmis = Arrays.asList(aktivite.getString(R.string.lbl_open), aktivite.getString(R.string.lbl_rename),
				aktivite.getString(R.string.lbl_delete), aktivite.getString(R.string.lbl_close));
		List<CharSequence> tekrar = Arrays.asList(aktivite.getString(R.string.lbl_download_again),
				aktivite.getString(R.string.lbl_delete), aktivite.getString(R.string.lbl_close));
		assertEquals(tamamlanmis, menuyuAc("tamam"));
		assertEquals(tekrar, menuyuAc("hata"));
		assertEquals(tekrar, menuyuAc("iptal"));
		assertEquals(Arrays.asList(aktivite.getString(R.string.lbl_terminate), aktivite.getString(R.string.lbl_close)), menuyuAc("bekliyor"));
	}

	@Test
	public void yenidenAdlandirmaBasligiKaydederVeListedeGosterir() throws Exception {
		kaydet("eski", 3);
		menudenSec("eski", R.string.lbl_rename);
		assertEquals(View.VISIBLE, aktivite.findViewById(R.id.panelRename).getVisibility());
		((EditText) aktivite.findViewById(R.id.txtRename)).setText("yeni");
		aktivite.findViewById(R.id.tusRename).performClick();
		// A condition that always holds makes bekle idle the main looper once, so the rename's
		// posted work runs.
		bekle(() -> true);

		ListView liste = (ListView) aktivite.findViewById(R.id.lstGecmis);
		assertEquals("yeni", ((TextView) liste.getChildAt(0).findViewById(R.id.lblBaslik)).getText().toString());
		assertEquals("yeni", kayitlar(aktivite).get(0).Baslik);
	}

	@Test
	public void silmeSatiriVeDosyayiKaldirir() throws Exception {
		TMedyaItem item = kaydet("silinecek", 3);
		menudenSec("silinecek", R.string.lbl_delete);
		bekle(() -> kayitlar(aktivite).isEmpty() && ShadowToast.getTextOfLatestToast() != null);
		assertFalse(new File(item.AdresLokal).exists());
		assertTrue(ShadowToast.getTextOfLatestToast().contains(aktivite.getString(R.string.msg_deleted)));
		// The list's adapter may empty after the database does, so it is awaited separately.
		bekle(() -> ((ListView) aktivite.findViewById(R.id.lstGecmis)).getAdapter().getCount() == 0);
	}

	@Test
	public void silmeSurerkenEkrandanCikilirsaCokmez() throws Exception {
		TMedyaItem item = kaydet("silinecek", 3);
		menudenSec("silinecek", R.string.lbl_delete);
		// The file disappears without the looper running, so the deletion works off the main
		// thread and anything it posts stays queued until after back has left the history screen.
		durgunBekle(() -> !new File(item.AdresLokal).exists());
		aktivite.onBackPressed();
		aktivite.getSupportFragmentManager().executePendingTransactions();
		// The pause gives background work time to post before the final idle delivers it.
		Thread.sleep(200);
		bekle(() -> true);
		assertTrue(kayitlar(aktivite).isEmpty());
	}

	@Test
	public void tekrarIndirAyniSatiraIndirir() throws Exception {
		byte[] icerik = TestSunucusu.veri(3000);
		TMedyaItem item = kaydet("tekrar", -666);
		sunucu.sun("/tekrar.mp4", icerik, false);
		menudenSec("tekrar", R.string.lbl_download_again);
		bekle(() -> kayit("tekrar").Durum == 3);
		assertEquals(1, kayitlar(aktivite).size());
		// The retry must reuse the failed row, with the same VtId and no second row, and write the
		// newly served bytes.
		assertEquals(item.VtId, kayitlar(aktivite).get(0).VtId);
		assertArrayEquals(icerik, Files.readAllBytes(indirilen("tekrar.mp4").toPath()));
	}

	@Test
	public void sonlandirSiradakiIndirmeyiIptalEder() throws Exception {
		indir(sunucu.sun("/once.mp4", TestSunucusu.veri(1000), true), "once");
		bekle(() -> kayit("once").Durum == 1);
		// The first download is held at its headers, so this ungated one waits behind it in state
		// 0.
		indir(sunucu.sun("/sonra.mp4", TestSunucusu.veri(1000), false), "sonra");
		assertEquals(0, kayit("sonra").Durum);

		menudenSec("sonra", R.string.lbl_terminate);
		bekle(() -> kayit("sonra").Durum == 17);
		sunucu.kapilariAc();
		bekle(() -> kayit("once").Durum == 3);
		assertEquals(17, kayit("sonra").Durum);
		// Once the first finishes, the terminated row stays at 17 and its file was never written.
		assertFalse(indirilen("sonra.mp4").exists());
	}

	@Test
	public void suanInenIcinUstPanelIlerlemeGizleVeIptalSunar() throws Exception {
		indir(sunucu.sun("/uzun.mp4", TestSunucusu.veri(20000), true), "uzun");
		// Only the headers gate opens, so the response stops after its first half with the row in
		// state 2.
		sunucu.basliklarKapisi.countDown();
		bekle(() -> kayit("uzun").Durum == 2);
		View ust = aktivite.findViewById(R.id.panelUst);
		ProgressBar ilerleme = (ProgressBar) aktivite.findViewById(R.id.proIlerleme);
		// The list's first load, begun at state 0, may land after the reload that shows the download.
		String iniyor = aktivite.getString(R.string.lbl_download_downloading);
		bekle(() -> ilerleme.getProgress() > 0
				&& iniyor.equals(((TextView) satir("uzun").findViewById(R.id.lblDurum)).getText().toString()));

		// For the row now downloading, the detail button opens the top panel with progress instead
		// of a menu; Gizle hides it.
		satir("uzun").findViewById(R.id.tusDetay).performClick();
		assertEquals(View.VISIBLE, ust.getVisibility());
		assertEquals(View.VISIBLE, aktivite.findViewById(R.id.panelIlerleme).getVisibility());
		aktivite.findViewById(R.id.tusGizle).performClick();
		assertEquals(View.GONE, ust.getVisibility());

		satir("uzun").findViewById(R.id.tusDetay).performClick();
		aktivite.findViewById(R.id.tusIptalEt).performClick();
		sunucu.ortaKapisi.countDown();
		bekle(() -> kayit("uzun").Durum == 17);
	}

	@Test
	public void baglanirkenIptalEdilenIndirmeIptalKalir() throws Exception {
		indir(sunucu.sun("/yavas.mp4", TestSunucusu.veri(20000), true), "yavas");
		String iniyor = aktivite.getString(R.string.lbl_download_downloading);
		bekle(() -> kayit("yavas").Durum == 1
				&& iniyor.equals(((TextView) satir("yavas").findViewById(R.id.lblDurum)).getText().toString()));
		// Cancelled while still connecting; after the gates open the queue must empty, and the row
		// must end at 17, not move on.
		satir("yavas").findViewById(R.id.tusDetay).performClick();
		aktivite.findViewById(R.id.tusIptalEt).performClick();
		sunucu.kapilariAc();
		bekle(() -> servis.get().AnaListe().isEmpty() && kayit("yavas").Durum != 2);
		assertEquals(17, kayit("yavas").Durum);
	}
}
