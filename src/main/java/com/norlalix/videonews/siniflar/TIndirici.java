/*
 * Queues TInecekDosya entries with the system DownloadManager and tells a listener when a download
 * completes. Ekle builds a Request and, after enqueue, adds the file to a list. DinlemeyeBasla
 * registers a receiver for ACTION_DOWNLOAD_COMPLETE, which hands the id to incele. On a worker
 * thread, incele finds the file, reads its local URI and status, and posts the listener call
 * through a Handler. The context, DownloadManager and list are static, so every instance shares
 * them and each constructor call replaces the first two.
 */
package com.norlalix.videonews.siniflar;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import java.util.ArrayList;

public class TIndirici {

	public interface IDosyaIndiriciListener {
		void OnDosyaIndirmeTamamlandi(TIndirici kaynak, TInecekDosya dosya,
				String dosyalocalUri);
	}

	/**
	 * Each constructor call overwrites this, and DinlemeyeBasla and DinlemeyiDurdur register and
	 * unregister against whichever context is stored here.
	 */
	public static Context AnaContext = null;
	private IDosyaIndiriciListener duyurucu = null;
	public void setDuyurucu(IDosyaIndiriciListener gelenDuyurucu){
		duyurucu = gelenDuyurucu;
	}

	public boolean GizliIndir = false;
	public boolean KutuphaneyeEkle = true;
	private static DownloadManager anaIndirici = null;
	/**
	 * Guarded by synchronizing on the list itself, because Ekle adds from the caller's thread
	 * while iddenDosya reads from incele's worker. Nothing here removes entries.
	 */
	private static ArrayList<TInecekDosya> indirmeListesi = new ArrayList<TInecekDosya>();

	// Constructor
	public TIndirici(Context gelenContext) {
		AnaContext = gelenContext;
		anaIndirici = (DownloadManager) AnaContext
				.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	public void DinlemeyeBasla() {
		if (AnaContext != null) {
			IntentFilter anaFiltre = new IntentFilter(
					DownloadManager.ACTION_DOWNLOAD_COMPLETE);
			AnaContext.registerReceiver(indirmeReceiver, anaFiltre);
		}
	}

	public void DinlemeyiDurdur() {
		if (AnaContext != null) {
			// Android throws IllegalArgumentException when unregistering a receiver that is not
			// registered on this context, so this call must follow DinlemeyeBasla.
			AnaContext.unregisterReceiver(indirmeReceiver);
		}
	}

	public void Ekle(TInecekDosya gelenDosya) {
		// Without a source address nothing is queued, and the listener is called at once, on the
		// caller's thread, with a null file and URI.
		if (gelenDosya.KaynakAdres != null) {
			Uri yeniAdres = Uri.parse(gelenDosya.KaynakAdres);
			Request newReq = new Request(yeniAdres);
			newReq.setTitle(gelenDosya.Etiket);
			newReq.setDescription(gelenDosya.Aciklama);
			newReq.setDestinationInExternalPublicDir(
					gelenDosya.getHedefKlasor(), gelenDosya.HedefDosya());
			// Notification visibility and media scanning need API 11, so older devices keep the
			// DownloadManager defaults.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				ekleApi11(newReq);
			}
			gelenDosya.DownloadId = anaIndirici.enqueue(newReq);
			// Only ids above -1 are added to the list, so a completion for any other id finds no
			// matching entry.
			if (gelenDosya.DownloadId > -1) {
				gelenDosya.Durum = TInecekDosya.INME_BASLADI;
				synchronized (indirmeListesi) {
					indirmeListesi.add(gelenDosya);
				}
			}
		} else {
			if (duyurucu != null){
				duyurucu.OnDosyaIndirmeTamamlandi(this, null,  null);
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void ekleApi11(Request req) {
		// Bildirim gizlemek için (Api >10)
		if (GizliIndir) {
			req.setNotificationVisibility(Request.VISIBILITY_HIDDEN);
		}
		if (KutuphaneyeEkle) {
			req.allowScanningByMediaScanner();
		}
	}

	/**
	 * Built at field initialisation, so it binds to the constructing thread's Looper, and listener
	 * callbacks from incele run there.
	 */
	Handler inceleCikisi = new Handler();

	private void incele(final long gelenId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// An unknown id skips the query, but the listener is still called with a null file
				// and URI.
				final TInecekDosya buDosya = iddenDosya(gelenId);
				if (buDosya != null) {
					DownloadManager.Query durumSorgulayici = new DownloadManager.Query();
					durumSorgulayici.setFilterById(gelenId);
					Cursor sorguSonucu = anaIndirici.query(durumSorgulayici);
					// An empty cursor leaves LokalUri and Durum unchanged.
					if (sorguSonucu.moveToFirst()) {
						buDosya.LokalUri = sorguSonucu.getString(sorguSonucu
								.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
						int durumi = sorguSonucu.getInt(sorguSonucu
								.getColumnIndex(DownloadManager.COLUMN_STATUS));
						durumuBelirle(durumi, buDosya);
					}
					sorguSonucu.close();
				}
				inceleCikisi.post(new Runnable() {
					@Override
					public void run() {
						// Passes the DownloadManager's local URI, read into LokalUri above.
						if (duyurucu != null)
							duyurucu.OnDosyaIndirmeTamamlandi(TIndirici.this, buDosya,
									buDosya != null ? buDosya.LokalUri : null);
					}
				});
			}
		}).start();
	}

	/**
	 * PENDING, RUNNING and SUCCESSFUL map to their own INME_ codes. PAUSED, FAILED and any other
	 * value all become INME_TAMAMLANAMADI.
	 */
	private void durumuBelirle(int durumi, TInecekDosya buDosya) {
		switch (durumi) {
		case DownloadManager.STATUS_PENDING:
			buDosya.Durum = TInecekDosya.INME_BEKLIYOR;
			break;
		case DownloadManager.STATUS_RUNNING:
			buDosya.Durum = TInecekDosya.INME_CALISIYOR;
			break;
		case DownloadManager.STATUS_SUCCESSFUL:
			buDosya.Durum = TInecekDosya.INME_TAMAMLANDI;
			break;
		case DownloadManager.STATUS_PAUSED:
			buDosya.Durum = TInecekDosya.INME_TAMAMLANAMADI;
			break;
		case DownloadManager.STATUS_FAILED:
			buDosya.Durum = TInecekDosya.INME_TAMAMLANAMADI;
			break;
		default:
			buDosya.Durum = TInecekDosya.INME_TAMAMLANAMADI;
			break;
		}
	}

	/**
	 * Linear scan under the list lock that returns the first entry with a matching DownloadId.
	 */
	private TInecekDosya iddenDosya(long gelenId) {
		synchronized (indirmeListesi) {
			for (TInecekDosya d : indirmeListesi) {
				if (d.DownloadId == gelenId)
					return d;
			}
			return null;
		}
	}

	private BroadcastReceiver indirmeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent i) {
			// A missing extra gives -1, which never matches, because only ids above -1 enter the
			// list.
			long kimden = i.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			incele(kimden);
		}
	};
}
