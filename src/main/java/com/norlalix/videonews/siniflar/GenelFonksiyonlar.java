/*
 * Static helpers that turn text into numbers without throwing, format a byte count as B, KB or MB
 * text, and percent-decode URL text. Each helper absorbs parse failures and returns a default or
 * its input unchanged.
 */
package com.norlalix.videonews.siniflar;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;

public class GenelFonksiyonlar {

	/**
	 * Integer.parseInt rejects null, empty text, a decimal point and values outside the int range,
	 * so each of these gives false.
	 */
	public static boolean isIntNumber(String num) {
		try {
			Integer.parseInt(num);
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}

	public static int GuvenliInt(String str) {
		int num = 0;
		// Null or unparsable text leaves num at 0, so a real "0" cannot be told apart from bad
		// input.
		if (str != null)
			try {
				num = Integer.parseInt(str);
			} catch (NumberFormatException ex) {
				// hata
			}
		return num;
	}

	public static float GuvenliFloat(String str) {
		float num = 0.0f;
		// As with GuvenliInt, null or unparsable text falls back to 0.0f.
		if (str != null)
			try {
				num = Float.parseFloat(str);
			} catch (NumberFormatException ex) {
				// hata
			}
		return num;
	}

	public static String BuyuklugeGore(int byteSayisi) {
		Locale lokal = Locale.getDefault();
		int MB = 1024 * 1024;
		int KB = 1024;
		// The comparisons are strict: exactly 1024 bytes prints "1024 B", while 1536 prints "1.5
		// KB" (1536 / 1024). The decimal separator follows the default locale.
		if (byteSayisi > MB)
			return String.format(lokal, "%.1f MB", (float) byteSayisi / MB);
		else if (byteSayisi > KB)
			return String.format(lokal, "%.1f KB", (float) byteSayisi / KB);
		return String.format(lokal, "%d B", byteSayisi);
	}

	public static String UrlCoz(String adresAl) {
		return UrlCoz(adresAl, "UTF-8");
	}

	/**
	 * Null comes back as null; an unknown encoding name or a broken percent escape returns the
	 * input undecoded.
	 */
	public static String UrlCoz(String adresAl, String kodlama) {
		if (adresAl == null)
			return adresAl;
		try {
		    adresAl = URLDecoder.decode(adresAl, kodlama);
		} catch (UnsupportedEncodingException ex) {
		    // Kodlama hatası
		} catch (IllegalArgumentException ex) {
		    // Hatalı kaçış dizisi
		}
		return adresAl;
	}
}
