/*
 * Callback that receives the source object, the fetched data (String, Document or null) and a
 * lowercase status name.
 */
package com.norlalix.videonews.siniflar;

public interface IGelenVeriDinleyici { 
	void OnVeriInmeSonucu(Object kaynak, Object veri, String durumAdi);
}
