/*
 * Mutable record for one media entry: type, library and database ids, title, remote and local
 * addresses, a popularity count, a duration in seconds and an extra key/value map. The helpers
 * format the count with grouping and the duration as clock text. They also check whether the local
 * file exists, caching the answer in lokalDurumu. getId picks one id, keeping library ids positive
 * and turning database ids negative.
 */
package com.norlalix.videonews.siniflar;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class TMedyaItem {
	public static final String MedyaTuruMuzik = "muzik";
	public static final String MedyaTuruVideo = "video";
	public static final String MedyaTuruMuzikVideo = "muzikvideo";
	public static final String MedyaTuruResim = "resim";
	public static final String YouKaliteliFormat = "22";
	public static final String YouKalitesizFormat = "18";

	// Metinsel veriler ++++++++++++++++++++++
	public String MedyaKaynagi = "google"; // Google, 5z, 9a
	public String MedyaTuru = MedyaTuruResim;// muzik video muzikvideo resim

	public String MedyaId = null; // MedyaKaynagi + _ + MedyaId
	public long KutuphaneId = 0; // Android kutuphanesindeki id
	public long VtId = 0; // Dbdeki autoinc Id
	public int Durum = -1; // Dbde kaydediliyorsa ok = 0;
	public String Baslik = null;
	public String AnahtarKelimeler = null;
	public String AdresUzak = null;
	public String AdresLokal = null;
	public String TarihStr = null;
	public String Aciklama = null;
	public String Kategori = null;
	public float BasariYuzdesi = 0.0f;
	public long BasariMiktari = 0; // begenme 5z, izlenme 9a,
	// score*this.RatingCount google
	public int Sure = 0;// suresi saniye formatinda
	public Date NeZaman = new Date();
	public boolean ErisimIzni = true;

	public HashMap<String, String> EkBilgiler = new HashMap<String, String>();

	private String tercihEdilenFormat = null; // Videolar icin
	public void setTercihEdilenFormat(String yeni){
		tercihEdilenFormat = yeni;
	}
	public String TercihEdilenFormat(){
		return tercihEdilenFormat;
	}

	/**
	 * Only LokaldeVarMi updates this, so getLokalDurumu returns the last check without touching
	 * the disk.
	 */
	private boolean lokalDurumu = false; // LokaldeVarMi ile guncellenir

	public String BasariStr() {
		// The "%,d" format groups digits by locale, so 1234567 prints as "1,234,567" in an English
		// locale.
		return String.format(Locale.getDefault(), "%,d", BasariMiktari);
	}

	public String SureStr() {
		// For Sure = 3725: saat = 1, dakika = 125 / 60 = 2, saniye = 5, giving "01:02:05". For 125
		// the hour part is "00" and is dropped, giving "02:05".
		int saat = Sure / 3600;
		int dakika = (Sure % 3600) / 60;
		int saniye = (Sure % 60);
		String sSaat = (saat < 10 ? "0" : "") + saat;
		String sDakika = (dakika < 10 ? "0" : "") + dakika;
		String sSaniye = (saniye < 10 ? "0" : "") + saniye;
		String sTime = "";
		if (!sSaat.equals("00")) { // Saat varsa...
			sTime = sSaat + ":" + sDakika + ":" + sSaniye;
		} else { // sadece dakika varsa
			sTime = sDakika + ":" + sSaniye;
		}
		return sTime;
	}

	public boolean LokaldeVarMi() {
		// When AdresLokal is null, no check is made and the previous cached value (initially
		// false) is returned.
		if (AdresLokal != null) {
			File yokla = new File(AdresLokal);
			if (yokla != null)
				lokalDurumu = yokla.exists();
		}
		return lokalDurumu;
	}

	public boolean getLokalDurumu() {
		return lokalDurumu;
	}

	@Override
	public String toString() {
		// Null fields print as the text "null".
		return Baslik + "-" + MedyaId + "-" + VtId + "-" + KutuphaneId;
	}

	// Lokaldeki dosyalarda KutuphaneId kullanilir
	// digerlerinde negatif Vt kullanilir.
	public long getId() {
		// KutuphaneId 7 returns 7. KutuphaneId 0 with VtId 42 returns -42, and both at 0 return 0.
		long dondur = KutuphaneId;
		if (KutuphaneId < 1) {
			dondur = VtId * -1;
		}
		return dondur;
	}

}
