package com.norlalix.videonews.servisler;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.norlalix.videonews.siniflar.TDictionary;
import com.norlalix.videonews.siniflar.TInecekDosya;
import com.norlalix.videonews.siniflar.TMedyaItem;
import com.norlalix.videonews.siniflar.verierisimi.VtMediaBrowser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class ServisIndirici extends Service {

	public static ServisIndirici Ornek;

	public static final String IN_ILERLEME_AKSIYONU = "com.indirme.ilerleme_durumu";
	public static final String IN_INME_AKSIYONU = "com.indirme.inme_durumu";
	public static final String IN_LISTEDEGISTI_AKSIYONU = "com.indirme.listedegisti_durumu";
	public static final String IN_INEN_KAYNAK_ID = "kaynakid";
	public static final String IN_INEN_ADI = "dosyaadi";
	public static final String IN_INME_DURUMU = "inmedurumu";
	public static final String IN_OKUNAN_MIKTAR = "okunanmiktar";
	public static final String IN_TOPLAM_BOYUT = "toplamboyut";
	public static final int BYTES_BUFFER_SIZE = 4096;
	
	private static final ArrayList<TInecekDosya> anaListe = new ArrayList<TInecekDosya>();
	private static final ArrayList<TInecekDosya> islemGorenler = new ArrayList<TInecekDosya>();
	private static final int INDIRMELER_ARASI = 200;
	
	private final IBinder anaBinder = new BinderYapici();
	private Intent ilerlemeIntent;
	private Intent bittiIntent, listeDegistiIntent;
	private boolean gorevCalisiyorMu = false;
	private gIndirici anaIndirici;
	private final Handler ilerlemeHandler = new Handler();
	private final Handler bittiHandler = new Handler();
	Handler kontrolHandler = new Handler();
	
	/**
	 * İndirme listesini okur
	 * @return Birbirinden kopuk liste
	 */
	public ArrayList<TInecekDosya> AnaListe() {
		// This returns a snapshot. Callers can iterate it while the download thread changes the
		// shared list.
		ArrayList<TInecekDosya> kopyaListe = new ArrayList<TInecekDosya>();
		synchronized(anaListe) {
			for (TInecekDosya ta : anaListe) {
				kopyaListe.add(ta);
			}
		}
		return kopyaListe;
	}
	
	/**
	 * İşlem gören liste
	 * @return 
	 */
	public ArrayList<TInecekDosya> IslemGorenler() {
		ArrayList<TInecekDosya> kopyaListe = new ArrayList<TInecekDosya>();
		synchronized(islemGorenler) {
			for (TInecekDosya ta : islemGorenler) {
				kopyaListe.add(ta);
			}
		}
		return kopyaListe;
	}
	
	/**
	 * Servis vasıtası duyuru için açık mı?
	 * @return
	 */
	public static boolean AcikMi() {
		return Ornek != null;
	}
	
	/**
	 * İndirme yüzdesi duyurur
	 * @param anaKaynak
	 */
	private void inmeYuzdesiniDuyur(final TInecekDosya anaKaynak, int okunanMiktar, int toplamMiktar) {
		ilerlemeIntent.putExtra(IN_INEN_KAYNAK_ID, anaKaynak.KaynakId);
		ilerlemeIntent.putExtra(IN_INEN_ADI, anaKaynak.Etiket);
		ilerlemeIntent.putExtra(IN_OKUNAN_MIKTAR, okunanMiktar);
		ilerlemeIntent.putExtra(IN_TOPLAM_BOYUT, toplamMiktar);
		// A copy is posted, so the next chunk's values do not reach this broadcast.
		final Intent ilerlemeKopyasi = new Intent(ilerlemeIntent);
		ilerlemeHandler.post(new Runnable() {
			@Override
			public void run() {			
				sendBroadcast(ilerlemeKopyasi);					
			}
		});
	}
	
	/**
	 * İndirme işlemi bitti duyuru
	 * @param anaKaynak
	 */
	private void bittiBilgisiniDuyur(TInecekDosya anaKaynak) {
		bittiIntent.putExtra(IN_INEN_KAYNAK_ID, anaKaynak.KaynakId);
		bittiIntent.putExtra(IN_INME_DURUMU, anaKaynak.Durum);
		bittiIntent.putExtra(IN_INEN_ADI, anaKaynak.Etiket);
		bittiHandler.post(new Runnable() {
			@Override
			public void run() {
				sendBroadcast(bittiIntent);		
			}
		});
	}
	
	/**
	 * Liste değişti duyuru
	 */
	private void listeDegistiBilgisiniDuyur() {
		// This sends synchronously on the caller's thread, which can be the download thread.
		sendBroadcast(listeDegistiIntent);
	}
	
	/**
	 * Dosya indirimine başlar
	 * @param tEldeki
	 */
	public void DictionaryIndir(TDictionary tEldeki, String izinliUzanti, String hedefKlasor){
		TInecekDosya inecekDosya = new TInecekDosya();
		inecekDosya.Etiket = tEldeki.Anahtar;
		inecekDosya.KaynakId = tEldeki.Anahtar;
		inecekDosya.KaynakAdres = tEldeki.Deger;
		inecekDosya.setHedefKlasor(hedefKlasor);
		inecekDosya.setHedefDosya(tEldeki.Anahtar);
		inecekDosya.Uzanti = izinliUzanti;
		
		indir(inecekDosya);
	}
	
	/**
	 * Dosya indirimine başlar
	 * @param tEldeki
	 */
	public void MedyaItemIndir(TMedyaItem tEldeki, String izinliUzanti, String hedefKlasor){
		TInecekDosya inecekDosya = new TInecekDosya();
		inecekDosya.Etiket = tEldeki.Baslik;
		inecekDosya.MedyaKaynagi = tEldeki.MedyaKaynagi;
		inecekDosya.KaynakId = tEldeki.MedyaId;
		inecekDosya.KaynakAdres = tEldeki.AdresUzak;
		inecekDosya.setHedefKlasor(hedefKlasor);
		inecekDosya.setHedefDosya(tEldeki.Baslik);
		inecekDosya.Uzanti = izinliUzanti;
		inecekDosya.TercihEdilenFormat = tEldeki.TercihEdilenFormat();
		inecekDosya.ReferansSinif = tEldeki;
		indir(inecekDosya);
	}
	
	
	/**
	 * Arkada indirim işlemine başlar
	 * @param inecekDosya
	 */
	private void indir(TInecekDosya inecekDosya) {
		// Duplicates are detected only by KaynakId, compared with equals on the new entry's
		// KaynakId.
		if (!listedeVarMi(inecekDosya)) {
			synchronized(anaListe) {
				//Dosya henüz listede yok, ekleyelim
				inecekDosya.Durum = TInecekDosya.INME_BEKLIYOR;		//Kuyrukta demek
				durumuKaydet(inecekDosya);
				anaListe.add(inecekDosya);
			}
		}
		
		//Şu an kuyrukta başka işlem var mı? Yoksa hemen başlasın
		kontrolEt();		
	}
	
	/**
	 * Durum bilgisini veri tabanına yaz
	 * @param kId Kaynak id
	 * @param durum Yeni durum değeri
	 */
	private void durumuDegistir(String kId, int durum) {
		VtMediaBrowser vtMb = new VtMediaBrowser(getApplicationContext());
		try {
			vtMb.Ac();
			vtMb.GecmisDurumunuDegistir(kId, durum);
		}catch(Exception ex){		}
		finally { vtMb.Kapat(); }
	}
	
	/**
	 * Medya item ile uyumlu ise bunu veri tabanına yaz
	 * @param dosya
	 */
	private void durumuKaydet(TInecekDosya dosya) {
		if (dosya.ReferansSinif == null) return;
		if (dosya.ReferansSinif instanceof TMedyaItem) {
			TMedyaItem medyaItem = (TMedyaItem)dosya.ReferansSinif;
			medyaItem.Durum = dosya.Durum;
			// A local path is stored only for state 3 (completed). Every other state clears
			// AdresLokal in the record.
			if (dosya.Durum == TInecekDosya.INME_TAMAMLANDI)		//Tamamlandı
				medyaItem.AdresLokal = dosya.getLokalYol();
			else
				medyaItem.AdresLokal = null;
			VtMediaBrowser vtMb = new VtMediaBrowser(getApplicationContext());
			try {
				vtMb.Ac();
				// Database errors are swallowed, so a failed save leaves the in-memory state ahead
				// of the stored one.
				medyaItem.VtId = vtMb.KayitEt(medyaItem);
			} catch(Exception  ex) {	}
			finally { vtMb.Kapat(); }
		}
	}
	
	/**
	 * Aynı id'li dosya ana listede var mı?
	 * @param inecekDosya
	 * @return
	 */
	private boolean listedeVarMi(TInecekDosya inecekDosya) {
		synchronized(anaListe) {
			for(TInecekDosya ti : anaListe)
				if (inecekDosya.KaynakId.equals(ti.KaynakId))
					return true;
			return false;
		}
	}
	
	/**
	 * İndirme işlemi başlat ya da başlatma
	 * */
	private void kontrolEt() {
		//UI thread engellenmesin
		new Thread(new Runnable() {
			@Override
			public void run() {
				//Diğer işin bitmesi zaman alacak, uyuyalım
				try {
					// The pause gives a finishing download time to clear its flag and remove its
					// entry before the next check runs on the main thread.
					Thread.sleep(INDIRMELER_ARASI);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				//Devamı main thread'de çalışsın
				kontrolHandler.post(new Runnable() {
					
					@Override
					public void run() {
						kontrolEtDevam();
					}
				});
			}
		}).start();
		
	}
	
	/**
	 * İndirme işlemi başlatılır ya da işlem devam edilir
	 */
	private void kontrolEtDevam() {
		// This is the only guard against two downloads running at once. While a download is
		// active, every extra kontrolEt call returns here and does nothing.
		if (gorevCalisiyorMu) return;
		gorevCalisiyorMu = true;
		
		//Sıradakini al
		TInecekDosya sonrakiDosya = siradakiDosyayiGetir();
		if (sonrakiDosya != null) {
			if (sonrakiDosya.KaynakAdres == null) {
				// An entry without an address is marked -666 and removed from the queue so the
				// loop can move on to the next file. Without this it would stay at the head of
				// anaListe and block every later download.
				okunamayanItemSonrasi(sonrakiDosya);
			} else {
				kontrolSonrasiIndir(sonrakiDosya);
			}
		} else {
			//İndirilecek kalmamış
			listeDegistiBilgisiniDuyur();
			gorevCalisiyorMu = false;
		}
	}
	
	/**
	 * Okunamayan olmasından sonra yapılacaklar
	 * ** UI Thread'de çalışıyor **
	 * @param sonrakiDosya
	 */
	private void okunamayanItemSonrasi(TInecekDosya sonrakiDosya) {
		sonrakiDosya.setLokalYol(null);
		sonrakiDosya.KaynakAdres = null;
		sonrakiDosya.Durum = TInecekDosya.INME_TAMAMLANAMADI;		//Hata
		islemGoreniListedenSil(sonrakiDosya);
		durumuKaydet(sonrakiDosya);		
		listeDegistiBilgisiniDuyur();
		gorevCalisiyorMu = false;
		// The flag must be cleared before calling kontrolEt, otherwise the next check would return
		// at once and the queue would stall.
		kontrolEt();
	}

	/**
	 * İndiriciyi oluşturup indirmeyi başlatır
	 * ** UI Thread'de çalışıyor **
	 * @param sonrakiDosya
	 */
	private void kontrolSonrasiIndir(TInecekDosya sonrakiDosya) {
		anaIndirici = new gIndirici(sonrakiDosya);
		anaIndirici.Indir();
	}

	/**
	 * Listedeki bir indirim maddesini iptal eder
	 * @param kId
	 */
	public void IptalEt(String kId) {
		TInecekDosya dosya = kaynakIddenBul(kId);
		if (dosya != null) {
			int eskiDurum = dosya.Durum;
			// Setting 17 on a running download makes the read loop in dosyayiIndir stop at its
			// next chunk. A queued file (state 0) is moved out of the queue here instead, because
			// no loop will ever see it.
			dosya.Durum = TInecekDosya.INME_IPTAL_EDILDI;
			if (eskiDurum == TInecekDosya.INME_BEKLIYOR) {		//Kuyrukta bekliyordu
				islemGoreniListedenSil(dosya);
				durumuKaydet(dosya);		
				listeDegistiBilgisiniDuyur();
			}
		} else {
			// When the id is not in the queue, only the stored state is changed, so a file that
			// has already finished or failed gets marked 17 in the database.
			durumuDegistir(kId, TInecekDosya.INME_IPTAL_EDILDI);
			listeDegistiBilgisiniDuyur();
		}
				
	}
	
	/**
	 * indirme sınıfı
	 */
	private class gIndirici {
		private TInecekDosya inecekDosya = null;
		private Handler indirHandler = new Handler();
		
		public gIndirici(TInecekDosya dosya) {
			inecekDosya = dosya;
		}
		
		/**
		 * İnme işlemini başlat
		 */
		public void Indir() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// This runs on the download thread, not the main thread. The flag is cleared
					// here, before kontrolEt is posted, so the next check can pick the following
					// queued file.
					gorevCalisiyorMu = true;
					dosyayiIndir();
					// The file is moved out of anaListe whether the download succeeded, failed or
					// was cancelled. Without this, siradakiDosyayiGetir would return the same head
					// entry forever.
					islemGoreniListedenSil(inecekDosya);
					durumuKaydet(inecekDosya);
					bittiBilgisiniDuyur(inecekDosya);
					gorevCalisiyorMu = false;
					indirHandler.post(new Runnable() {
						@Override
						public void run() {
							kontrolEt();
						}
					});
				}
			}).start();
		}
		
		/**
		 * Arkada dosyayı indirme işlemi
		 */
		private boolean dosyayiIndir() {
			BufferedInputStream inputStream = null;
			FileOutputStream fOutputStream = null;
			try {
				inecekDosya.Durum = TInecekDosya.INME_BASLADI;
				durumuKaydet(inecekDosya);
				listeDegistiBilgisiniDuyur();
				URL url = new URL(inecekDosya.KaynakAdres);

				//Boyut
				int dosyaBoyutu = getFileSizeAtURL(url);
				URLConnection conn = url.openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				
				//Adım adım indirme
				inputStream = new BufferedInputStream(conn.getInputStream());
				File dosyaYolu = inecekDosya.getFullYol(); 
				fOutputStream = new FileOutputStream(dosyaYolu);
				// The local path is recorded before any bytes are written, so a failed or
				// cancelled download still points at a partial file until durumuKaydet clears
				// AdresLokal for non-completed states.
				inecekDosya.setLokalYol(dosyaYolu.getPath());
				// A cancel (17) that came while connecting stays, so the loop below stops.
				if (inecekDosya.Durum != TInecekDosya.INME_IPTAL_EDILDI) inecekDosya.Durum = TInecekDosya.INME_CALISIYOR;
				durumuKaydet(inecekDosya);
				byte[] buffer = new byte[BYTES_BUFFER_SIZE];
				int okunan = 0;
				int bufferArasi = 0;
				while (true) {
					int r = inputStream.read(buffer);
					if (r == -1) break;	//Uzak dosya bitti
					// Cancellation is checked only after a read returns, so a cancelled download
					// still blocks until the next chunk arrives or the ten second read timeout
					// expires.
					if (inecekDosya.Durum == TInecekDosya.INME_IPTAL_EDILDI) break;	//İndirme iptal edilmiş
					okunan += r;
					fOutputStream.write(buffer, 0, r);
					// Progress is broadcast on the first chunk and then on every 101st chunk,
					// roughly every 404 KB with a 4096 byte buffer. Once the byte count reaches
					// the reported size, every chunk is broadcast. When the size is unknown (-1),
					// the count is never below it, so every chunk is broadcast.
					if (okunan < dosyaBoyutu) {
						if (bufferArasi < 1) {
							bufferArasi = 100;
							inmeYuzdesiniDuyur(inecekDosya, okunan, dosyaBoyutu);
						} else
							--bufferArasi;
					} else {
						inmeYuzdesiniDuyur(inecekDosya, okunan, dosyaBoyutu);
					}
				}
				fOutputStream.close();
				inputStream.close();
				
				if (inecekDosya.Durum == TInecekDosya.INME_IPTAL_EDILDI) {
					//İndirme işlemi iptal edilmiş
					return false;
				}
				
				//İşim bitti efenim
				inecekDosya.Durum = TInecekDosya.INME_TAMAMLANDI;
				
				return true;
			} catch (Exception ex) { //Durumu zaten kaydedeceğim
				inecekDosya.Durum = TInecekDosya.INME_TAMAMLANAMADI;
			} finally {
				// A read or write error skips the closes above, so they are made here too.
				try {
					if (fOutputStream != null) fOutputStream.close();
					if (inputStream != null) inputStream.close();
				} catch (IOException ex) { }
			}
			return false;
		}
		
		/**
		 * Adresin boyutunu bul
		 * @param url
		 * @return
		 */
		private int getFileSizeAtURL(URL url) {
			try {
				HttpURLConnection connection = (HttpURLConnection)url.openConnection();			
				// This returns -1 when the server sends no length or when the request throws. The
				// caller treats -1 as an unknown size.
				int fileSize = connection.getContentLength();
				connection.disconnect();
				return fileSize;
			} 
			catch (Exception e) {
				return -1;
			}
		}
	}
	
	/**
	 * Servisi döndüren binder
	 */
	public class BinderYapici extends Binder {
		ServisIndirici getService() {
			return ServisIndirici.this;
		}
	}

	@Override
	public void onCreate() {
		ilerlemeIntent = new Intent(IN_ILERLEME_AKSIYONU);
		bittiIntent = new Intent(IN_INME_AKSIYONU);
		listeDegistiIntent = new Intent(IN_LISTEDEGISTI_AKSIYONU);
		gorevCalisiyorMu = false;
		Ornek = this;
	}
	
	@Override
	public void onDestroy() {
		Ornek = null;
	    super.onDestroy();
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return anaBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// With START_NOT_STICKY, the system does not restart the service after it is killed.
		// Queued items held only in the static lists are then lost.
		return Service.START_NOT_STICKY;
	}

	/**
	 * Sonrakini
	 * @return
	 */
	private TInecekDosya siradakiDosyayiGetir() {
		//Sıradaki eleman için
		if (anaListe.size() > 0) {
			return anaListe.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Listedeyi listeden sil
	 * @param sonrakiDosya
	 */
	private void islemGoreniListedenSil(TInecekDosya sonrakiDosya) {
		// Locks are always taken in the order anaListe, then islemGorenler. Keep this order
		// everywhere to avoid deadlock.
		synchronized(anaListe) {
			synchronized(islemGorenler) {
				//İşlem gören listesine ekle
				islemGorenler.add(sonrakiDosya);
				
				//Listeden sil
				anaListe.remove(sonrakiDosya);
			}
		}
	}

	/**
	 * Id 'den içarde bul
	 * @param kId
	 * @return
	 */
	private TInecekDosya kaynakIddenBul(String kId) {
		synchronized(anaListe) {
			for(TInecekDosya ti : anaListe)
				if (kId.equalsIgnoreCase(ti.KaynakId))
					return ti;
			return null;
		}
	}
}
