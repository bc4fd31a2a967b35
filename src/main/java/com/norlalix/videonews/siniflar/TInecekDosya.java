/*
 * Mutable description of one file to download: source URL, label, extension, target folder and
 * name, DownloadManager id and a status drawn from the INME_ constants. HedefDosya builds a
 * cleaned file name, and getHedefDirectory and getFullYol join it to the base folder. That base
 * folder defaults to external storage on first use.
 */
package com.norlalix.videonews.siniflar;

import android.os.Environment;

import java.io.File;

public class TInecekDosya {

	public static final int INME_BASLAMADI = -1;
	public static final int INME_BEKLIYOR = 0;
	public static final int INME_BASLADI = 1;
	public static final int INME_CALISIYOR = 2;
	public static final int INME_TAMAMLANDI = 3;
	public static final int INME_IPTAL_EDILDI = 17;
	/**
	 * Also the default for KutuphaneId and DownloadId, where it stands for "no id assigned yet".
	 */
	public static final int INME_TAMAMLANAMADI = -666;

	public File BazKlasor = null;
 
	private File getBazKlasor() {
		if (BazKlasor == null)
			BazKlasor = Environment.getExternalStorageDirectory();
		return BazKlasor;
	}

	public int Durum = INME_BASLADI;
	public String MedyaKaynagi = null; // Google, 5z, 9a.
	public String KaynakId = null;
	public long KutuphaneId = INME_TAMAMLANAMADI; // Lokaldeki dosyanın
													// KutuphaneId si (Eger
													// lokalde ise)
	public long DownloadId = INME_TAMAMLANAMADI; // DownloadManager dosyanın Id
													// si
	public String Etiket = null;
	public String Uzanti = null;
	private String hedefDosya = null;
	private String hedefKlasor = null;
	public String KaynakAdres = null;
	public String Aciklama = null;
	public Object ReferansSinif = null; // Hangi sınıfın hangi dosyasi oldugunu
										// gosterir.
	public String LokalUri = null; // Dosyanın kaydedildiği sd uri
	private String lokalYol = null; // Dosyanın kaydedildiği yol (gelebilirse)
	public int IndirmeYuzdesi = 0;
	public String TercihEdilenFormat = null;

	/**
	 * Creates the folder under the base directory right away, so BazKlasor must be set first if it
	 * should differ from external storage.
	 */
	public void setHedefKlasor(String klasorLokasyon) {
		hedefKlasor = klasorLokasyon;
		File yoklaKlasor = new File(getBazKlasor(), hedefKlasor);
		if (!yoklaKlasor.exists())
			yoklaKlasor.mkdirs();
	}

	public void setHedefDosya(String yeniAdi) {
		hedefDosya = yeniAdi;
	}

	public String getHedefKlasor() {
		return hedefKlasor;
	}
	
	public File getHedefDirectory(){
		return new File(getBazKlasor(), hedefKlasor);
	}
	
	public File getFullYol() {
		return new File(getHedefDirectory(), HedefDosya());
	}

	/**
	 * An explicit name takes priority over Etiket. For example, "my clip!" with "mp4" gives "my
	 * clip .mp4". Without a name, both Etiket and Uzanti are needed, otherwise the result is null.
	 */
	public String HedefDosya() {
		if(hedefDosya != null){
			return guvenliStr(hedefDosya) + "." + Uzanti;
		}
		else if(Etiket != null && Uzanti !=null){
			return guvenliStr(Etiket) + "." + Uzanti;
		}
		return null;
	}

	/**
	 * Trims the text, then replaces each run of non-word characters with one space, so "a--b"
	 * becomes "a b".
	 */
	private String guvenliStr(String ilk) {
		String sonuc = ilk.trim();
		sonuc = sonuc.replaceAll("\\W+", " ");
		return sonuc;
	}

	public String getLokalYol() {
		return lokalYol;
	}

	public void setLokalYol(String lokalYol) {
		this.lokalYol = lokalYol;
	}
}
