/*
 * Plain JUnit checks of GenelFonksiyonlar's number parsing, size formatting and URL decoding, with
 * no Android runtime.
 */
package com.norlalix.videonews.siniflar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Locale;

public class GenelFonksiyonlarTest {

	@Test
	public void sayilarGuvenleOkunur() {
		assertTrue(GenelFonksiyonlar.isIntNumber("-12"));
		assertFalse(GenelFonksiyonlar.isIntNumber("1.5"));
		assertFalse(GenelFonksiyonlar.isIntNumber(null));
		assertEquals(34, GenelFonksiyonlar.GuvenliInt("34"));
		// Text that cannot be parsed, or null, gives zero instead of an exception.
		assertEquals(0, GenelFonksiyonlar.GuvenliInt("otuz"));
		assertEquals(0, GenelFonksiyonlar.GuvenliInt(null));
		assertEquals(2.5f, GenelFonksiyonlar.GuvenliFloat("2.5"), 0f);
		assertEquals(0f, GenelFonksiyonlar.GuvenliFloat("iki"), 0f);
		assertEquals(0f, GenelFonksiyonlar.GuvenliFloat(null), 0f);
	}

	@Test
	public void buyuklukKesinEsiklerleBirimAlir() {
		Locale yerel = Locale.getDefault();
		Locale.setDefault(Locale.US);
		try {
			// Units switch only above 1024 and above 1048576, so 1048576 prints as 1024.0 KB;
			// Locale.US pins the dot as the decimal separator.
			assertEquals("1024 B", GenelFonksiyonlar.BuyuklugeGore(1024));
			assertEquals("1.0 KB", GenelFonksiyonlar.BuyuklugeGore(1025));
			assertEquals("1024.0 KB", GenelFonksiyonlar.BuyuklugeGore(1048576));
			assertEquals("1.5 MB", GenelFonksiyonlar.BuyuklugeGore(1572864));
		} finally {
			Locale.setDefault(yerel);
		}
	}

	@Test
	public void urlCozKodlamayaGoreCozer() {
		// Without a charset argument the input decodes as UTF-8, and + becomes a space.
		assertEquals("şarkı adı", GenelFonksiyonlar.UrlCoz("%C5%9Fark%C4%B1+ad%C4%B1"));
		assertEquals("é", GenelFonksiyonlar.UrlCoz("%E9", "ISO-8859-1"));
		// An unknown charset name gives back the input unchanged, and null input gives null.
		assertEquals("%E9", GenelFonksiyonlar.UrlCoz("%E9", "kodlama-yok"));
		assertNull(GenelFonksiyonlar.UrlCoz(null));
	}
}
