/*
 * Keeps media records in an SQLite database file and maps TMedyaItem objects to and from rows of
 * the downloads table. A caller constructs it with a Context and must call Ac or OkumakIcinAc
 * before any read or write, because those assign the database field every query uses; Kapat closes
 * the helper afterwards. KayitEt inserts or updates a whole item depending on whether it already
 * has a row id, while the other update methods change one or two columns by row id or media id.
 * KayitGetir and TumKayitlar read rows back through cursorToMedyaItem. The inner helper creates
 * both tables on first open and rebuilds them when the version changes; the methods here never
 * read or write the second table.
 */
package com.norlalix.videonews.siniflar.verierisimi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norlalix.videonews.siniflar.TMedyaItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class VtMediaBrowser  {
	
	/**
	 * Null until Ac or OkumakIcinAc runs, and every query method dereferences it, so calling them
	 * first throws NullPointerException.
	 */
	private SQLiteDatabase anaVeritabani;
	private VtOlusturucu anaOlusturucu;
	private Context anaContext;
	
	protected static final String VT_AD = "vtdall.db";
	/**
	 * Passed to the helper; raising it makes onUpgrade drop both tables with all their rows.
	 */
	protected static final int VT_VERSIYON = 1; 		
	protected static final String VT_Tablo_Indirilenler =  "tablo_indirilenler";
	
	/**
	 * Defaults apply only to columns left out of an insert: Durum becomes -1, MedyaId -777, the
	 * counters 0, and NeZaman the SQLite current timestamp. KayitEt puts every column except the
	 * id, so its rows never rely on these defaults.
	 */
	protected static final String STR_TABLO_INDIRILENLER =
			"create table " + VT_Tablo_Indirilenler + "(" +
			VtMediaBrowser.key_indirilenler_id + " integer primary key autoincrement, " +
			VtMediaBrowser.key_indirilenler_Durum + " integer default -1, " +
			VtMediaBrowser.key_indirilenler_MedyaKaynagi + " text not null, " +
			VtMediaBrowser.key_indirilenler_MedyaTuru + " text not null, " +
			VtMediaBrowser.key_indirilenler_MedyaId + " integer default -777, " +
			VtMediaBrowser.key_indirilenler_KutuphaneId + " text, " +
			VtMediaBrowser.key_indirilenler_Baslik + " text not null, " +
			VtMediaBrowser.key_indirilenler_AnahtarKelimeler + " text, " +
			VtMediaBrowser.key_indirilenler_AdresUzak + " text, " +
			VtMediaBrowser.key_indirilenler_AdresLokal + " text, " +
			VtMediaBrowser.key_indirilenler_TarihStr + " text, " +
			VtMediaBrowser.key_indirilenler_Aciklama + " text, " +
			VtMediaBrowser.key_indirilenler_Kategori + " text, " +
			VtMediaBrowser.key_indirilenler_BasariYuzdesi + " real, " +
			VtMediaBrowser.key_indirilenler_BasariMiktari + " integer default 0, " +
			VtMediaBrowser.key_indirilenler_Sure + " integer default 0, " +
			VtMediaBrowser.key_indirilenler_ErisimIzni + " integer default 0, " +
			VtMediaBrowser.key_indirilenler_NeZaman + " DATETIME default CURRENT_TIMESTAMP, " +
			VtMediaBrowser.key_indirilenler_TercihEdilenFormat + " text " +
			");"; 	 

	/**
	 * These names are used by both the schema and cursorToMedyaItem, so changing one also changes
	 * what existing database files must contain.
	 */
	private static final String key_indirilenler_id = "ind_id"; 
	private static final String key_indirilenler_Durum = "ind_Durum";
	private static final String key_indirilenler_MedyaKaynagi = "MedyaKaynagi"; 
	private static final String key_indirilenler_MedyaTuru = "MedyaTuru"; 
	private static final String key_indirilenler_MedyaId = "MedyaId"; 
	private static final String key_indirilenler_KutuphaneId = "KutuphaneId"; 
	private static final String key_indirilenler_Baslik = "Baslik"; 
	private static final String key_indirilenler_AnahtarKelimeler = "AnahtarKelimeler"; 
	private static final String key_indirilenler_AdresUzak = "AdresUzak"; 
	private static final String key_indirilenler_AdresLokal = "AdresLokal"; 
	private static final String key_indirilenler_TarihStr = "TarihStr"; 
	private static final String key_indirilenler_Aciklama = "Aciklama";  
	private static final String key_indirilenler_Kategori = "Kategori";  
	private static final String key_indirilenler_BasariYuzdesi = "BasariYuzdesi"; 
	private static final String key_indirilenler_BasariMiktari = "BasariMiktari";  
	private static final String key_indirilenler_Sure = "Sure";  
	private static final String key_indirilenler_ErisimIzni = "ErisimIzni";  
	private static final String key_indirilenler_NeZaman = "NeZaman";  
	private static final String key_indirilenler_TercihEdilenFormat = "TercihEdilenFormat";  

	
	
	
	protected static final String VT_Tablo_GenelVeriler = "tablo_genelveriler"; 

	/**
	 * Each row stores a text key and value tied to a reference id and a reference table name.
	 */
	protected static final String STR_TABLO_GENELVERILER =
			"create table " + VT_Tablo_GenelVeriler + "(" +
			VtMediaBrowser.key_genelveriler_id + " integer primary key autoincrement, " +
			VtMediaBrowser.key_genelveriler_referansid + " integer default 0, " +
			VtMediaBrowser.key_genelveriler_referanstablo + " text not null, " + 		
			VtMediaBrowser.key_genelveriler_anahtar + " text not null, " + 		
			VtMediaBrowser.key_genelveriler_deger + " text " +  
			");"; 	 

	private static final String key_genelveriler_id = "gv_id";   	
	private static final String key_genelveriler_referansid = "ref_id" ; 
	private static final String key_genelveriler_referanstablo = "ref_tablo" ; 
	private static final String key_genelveriler_anahtar = "gv_anahtar" ; 
	private static final String key_genelveriler_deger = "gv_deger" ; 

	
	
	public VtMediaBrowser(Context context) {
		this.anaContext = context;
		this.anaOlusturucu = new VtOlusturucu(anaContext); 
	}
	

	/**
	 * getWritableDatabase runs onCreate or onUpgrade on first use and throws if the file cannot be
	 * opened; returning this allows new VtMediaBrowser(ctx).Ac() in one expression.
	 */
	public VtMediaBrowser Ac() throws SQLException {
		anaVeritabani = anaOlusturucu.getWritableDatabase();
		return this;
	}   		

	
	/**
	 * getReadableDatabase usually returns the same writable database and falls back to a read-only
	 * one only when it cannot open for writing, in which case the update methods fail.
	 */
	public VtMediaBrowser OkumakIcinAc() throws SQLException {
		anaVeritabani = anaOlusturucu.getReadableDatabase();
		return this;
	}  
	

	/**
	 * Closes the database the helper opened; the field still holds that closed object, so Ac must
	 * be called again before further use.
	 */
	public void Kapat() { 
		anaOlusturucu.close();
	}         
	  

	/**
	 * The id comes from a long, so the clause is always numeric, for example ind_id=42; true means
	 * at least one row was deleted.
	 */
	public boolean KayitSil(long vtId) {
		String id = Long.toString(vtId);
		return (anaVeritabani.delete(VT_Tablo_Indirilenler, key_indirilenler_id + "=" + id, null) > 0);
	}
	
	
	/**
	 * Matches on MedyaId, which is not unique, so every row with that media id gets the new Durum
	 * and a null remote address; true if any row changed.
	 */
	public boolean GecmisDurumunuDegistir(String mId, int durumDeger)
	{ 
		ContentValues cv = new ContentValues();
		cv.put(VtMediaBrowser.key_indirilenler_Durum, durumDeger);
		cv.putNull(VtMediaBrowser.key_indirilenler_AdresUzak);
		return (anaVeritabani.update(VtMediaBrowser.VT_Tablo_Indirilenler, cv, key_indirilenler_MedyaId + "=?", new String[] { String.valueOf(mId) }) > 0);
	} 

	 
	/**
	 * Returns the row id that was written, or -1. With VtId 0 the insert returns the new id, say
	 * 7, and 7 is returned; with VtId 5 but no such row, the update changes nothing, mId stays -1
	 * and no row is inserted.
	 */
	public long KayitEt(TMedyaItem medya) { 
		 
		long mId = -1;
		
		ContentValues cv = new ContentValues();  
		cv.put(key_indirilenler_Durum, medya.Durum);
		cv.put(key_indirilenler_MedyaKaynagi, medya.MedyaKaynagi);
		cv.put(key_indirilenler_MedyaTuru, medya.MedyaTuru);
		cv.put(key_indirilenler_MedyaId, medya.MedyaId);
		cv.put(key_indirilenler_KutuphaneId, medya.KutuphaneId);
		cv.put(key_indirilenler_Baslik, medya.Baslik);
		cv.put(key_indirilenler_AnahtarKelimeler, medya.AnahtarKelimeler);
		cv.put(key_indirilenler_AdresUzak, medya.AdresUzak);
		cv.put(key_indirilenler_AdresLokal, medya.AdresLokal);
		cv.put(key_indirilenler_TarihStr, medya.TarihStr);
		cv.put(key_indirilenler_Aciklama, medya.Aciklama);
		cv.put(key_indirilenler_Kategori, medya.Kategori);
		cv.put(key_indirilenler_BasariYuzdesi, medya.BasariYuzdesi);
		cv.put(key_indirilenler_BasariMiktari, medya.BasariMiktari);
		cv.put(key_indirilenler_Sure, medya.Sure);
		// NeZaman must be non-null, since SimpleDateFormat.format cannot format a null Date.
		cv.put(key_indirilenler_NeZaman, getDateTime(medya.NeZaman));
		cv.put(key_indirilenler_TercihEdilenFormat, medya.TercihEdilenFormat()); 
		// The boolean is stored as 1 or 0, and cursorToMedyaItem reads it back as true only for 1.
		cv.put(key_indirilenler_ErisimIzni, (medya.ErisimIzni ? 1 : 0) );
 
					
		if (medya.VtId > 0) {
			// Guncellemek lazim. Cunku Id belli
			if (anaVeritabani.update(VT_Tablo_Indirilenler, cv, key_indirilenler_id + "=" + String.valueOf(medya.VtId), null) > 0)
					mId = medya.VtId;
		}
		else		
			mId = anaVeritabani.insert(VT_Tablo_Indirilenler, null, cv);
		
		
		 
		// The follow-up saves get the row id as their reference id only when the write succeeded.
		if (mId > 0)
		{
			varsaThumblariKaydet(mId, medya);
			varsaMedyalariKaydet(mId, medya);
		}
			
		return mId;
	} 
 
	
	/**
	 * The layout matches the text SQLite writes for CURRENT_TIMESTAMP, so the parsing overload
	 * below reads both default and written values.
	 */
	private String getDateTime(Date bilgi) 
	{
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return dateFormat.format(bilgi);
	}	
	

	/**
	 * Any text that does not fit the layout makes parse throw, and the current time is returned
	 * instead, so a malformed stored value reads back as now.
	 */
	private Date getDateTime(String bilgi) 
	{
        SimpleDateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()); 
        try {
			return iso8601Format.parse(bilgi);
		} catch (ParseException e) {
		}
        
        return new Date(); 	// Eger donusumde problem varsa simdiki tarihi gecmisiz.
	}


	/**
	 * Writes the local address and clears the remote one in the same update. An item without a
	 * positive VtId returns false and touches nothing.
	 */
	public boolean LokalAdresiGuncelle(TMedyaItem medya) {

		boolean basarili = false;
		
		ContentValues cv = new ContentValues();
		cv.put(key_indirilenler_AdresLokal, medya.AdresLokal);
		cv.putNull(key_indirilenler_AdresUzak);

		
		if (medya.VtId > 0)
			basarili = (anaVeritabani.update(VT_Tablo_Indirilenler, cv, 
					key_indirilenler_id + "=" + String.valueOf(medya.VtId), 
					null) > 0);
					
		return basarili;
	}

		
	/**
	 * Changes only the title, by row id; false when VtId is not positive or no row matched.
	 */
	public boolean BasligiGuncelle(TMedyaItem medya) {

		boolean basarili = false;
		
		ContentValues cv = new ContentValues();
		cv.put(key_indirilenler_Baslik, medya.Baslik);

		
		if (medya.VtId > 0)
			basarili = (anaVeritabani.update(VT_Tablo_Indirilenler, cv, 
					key_indirilenler_id + "=" + String.valueOf(medya.VtId), 
					null) > 0);
					
		return basarili;
	}


	/**
	 * Returns null both when no row has this id and when the query throws SQLException.
	 */
	public TMedyaItem KayitGetir(long vtId) {
		TMedyaItem gecici = null;
		Cursor cursor;
		try {
			String sorgu = "select * from " + VT_Tablo_Indirilenler + " where "+ key_indirilenler_id + "=" + Long.toString(vtId);
			cursor = anaVeritabani.rawQuery(sorgu, null);
			
			if (cursor != null && cursor.moveToFirst())
				gecici = cursorToMedyaItem(cursor);
			if (cursor != null) cursor.close();
			
		} catch (SQLException ex) {}
		
		return gecici; 
	}

	
	/**
	 * Rows come newest first because ids are ordered descending; an empty table gives an empty
	 * list since moveToFirst returns false.
	 */
	public ArrayList<TMedyaItem> TumKayitlar() { 
		
		ArrayList<TMedyaItem> gecici = new ArrayList<TMedyaItem>();
		
		Cursor cursor = tumKayitlar();

		if (cursor.moveToFirst()) {
			do { 
				TMedyaItem gmedya = cursorToMedyaItem(cursor);
				if (gmedya != null)
					gecici.add(gmedya);
			} 
			while (cursor.moveToNext());
		}
		cursor.close();
		
		return gecici;
	}	
	
	
	/**
	 * The caller owns the returned cursor and must close it, as TumKayitlar does.
	 */
	private Cursor tumKayitlar() {  
		String sorgu = "select * from " + VT_Tablo_Indirilenler + " Order By " + key_indirilenler_id + " desc";
		return anaVeritabani.rawQuery(sorgu, null);
	}


	/**
	 * Reads by column name, so the column order of select * does not matter; the cursor must
	 * already be on a row. A null NeZaman leaves the item's own default in place.
	 */
	private TMedyaItem cursorToMedyaItem(Cursor cursor) {
		TMedyaItem gecici = new TMedyaItem();
		
		gecici.VtId = cursor.getLong(cursor.getColumnIndex(key_indirilenler_id));
		gecici.Durum = cursor.getInt(cursor.getColumnIndex(key_indirilenler_Durum));  
		gecici.MedyaKaynagi = cursor.getString(cursor.getColumnIndex(key_indirilenler_MedyaKaynagi));  
		gecici.MedyaTuru = cursor.getString(cursor.getColumnIndex(key_indirilenler_MedyaTuru));  
		gecici.MedyaId = cursor.getString(cursor.getColumnIndex(key_indirilenler_MedyaId));  
		gecici.KutuphaneId = cursor.getLong(cursor.getColumnIndex(key_indirilenler_KutuphaneId));  
		gecici.Baslik = cursor.getString(cursor.getColumnIndex(key_indirilenler_Baslik));  
		gecici.AnahtarKelimeler = cursor.getString(cursor.getColumnIndex(key_indirilenler_AnahtarKelimeler));  
		gecici.AdresUzak = cursor.getString(cursor.getColumnIndex(key_indirilenler_AdresUzak));  
		gecici.AdresLokal = cursor.getString(cursor.getColumnIndex(key_indirilenler_AdresLokal));  
		gecici.TarihStr = cursor.getString(cursor.getColumnIndex(key_indirilenler_TarihStr));  
		gecici.Aciklama = cursor.getString(cursor.getColumnIndex(key_indirilenler_Aciklama));  
		gecici.Kategori = cursor.getString(cursor.getColumnIndex(key_indirilenler_Kategori));  
		gecici.BasariYuzdesi = cursor.getFloat(cursor.getColumnIndex(key_indirilenler_BasariYuzdesi));  
		gecici.BasariMiktari = cursor.getLong(cursor.getColumnIndex(key_indirilenler_BasariMiktari));  
		gecici.Sure = cursor.getInt(cursor.getColumnIndex(key_indirilenler_Sure));  

		String tdb = cursor.getString(cursor.getColumnIndex(key_indirilenler_NeZaman));  
		if (tdb != null) gecici.NeZaman = getDateTime(tdb);

		gecici.ErisimIzni = (cursor.getInt(cursor.getColumnIndex(key_indirilenler_ErisimIzni)) == 1); 
		gecici.setTercihEdilenFormat(cursor.getString(cursor.getColumnIndex(key_indirilenler_TercihEdilenFormat)));  

		return gecici; 
	}

	

	
	private void varsaMedyalariKaydet(long referansid, TMedyaItem medya) {
	}


	private void varsaThumblariKaydet(long referansid, TMedyaItem medya) {
	}
	

	/**
	 * SQLiteOpenHelper calls onCreate when the file has no tables yet and onUpgrade when the
	 * stored version is lower than VT_VERSIYON.
	 */
	private class VtOlusturucu extends SQLiteOpenHelper {

		public VtOlusturucu(Context context) {
			super(context, VT_AD, null, VT_VERSIYON);
		}

		
		/**
		 * Both tables are created before seeding, so the seeding step can write to either.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			try {   
				db.execSQL(STR_TABLO_INDIRILENLER);
				db.execSQL(STR_TABLO_GENELVERILER);
	    		
				ilkVerileriYukle(db);
			} 
			catch (Exception ex) {}			
		}

		
		
		/**
		 * Ignores both version numbers: every upgrade drops both tables, losing all stored
		 * records, and onCreate then builds them empty.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)  {
			db.execSQL("DROP TABLE IF EXISTS " + VtMediaBrowser.VT_Tablo_Indirilenler);
			db.execSQL("DROP TABLE IF EXISTS " + VtMediaBrowser.VT_Tablo_GenelVeriler);
			
			onCreate(db);
		}

		
		private void ilkVerileriYukle(SQLiteDatabase db) {
		}
		

	} // class VtOlusturucu

}
