/*
 * Mutable pair of two public strings, filled through the constructor.
 */
package com.norlalix.videonews.siniflar;

public class TDictionary {
	public String Anahtar = null;
	public String Deger = null;

	public TDictionary(String anahtarAdi, String degeri) {
		Anahtar = anahtarAdi;
		Deger = degeri;
	}
}
