/*
 * HedefDosya gives null while there is no name. Otherwise it turns path and punctuation characters
 * into spaces and appends "." plus Uzanti.
 */
package com.norlalix.videonews.siniflar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TInecekDosyaTest {

	@Test
	public void hedefDosyaAdiGuvenliVeUzantili() {
		TInecekDosya dosya = new TInecekDosya();
		assertNull(dosya.HedefDosya());
		dosya.Etiket = " a/b: c ";
		dosya.Uzanti = "mp4";
		assertEquals("a b c.mp4", dosya.HedefDosya());
		// A name set with setHedefDosya takes precedence over Etiket.
		dosya.setHedefDosya("hedef?");
		assertEquals("hedef .mp4", dosya.HedefDosya());
		dosya.Uzanti = null;
		assertEquals("hedef .null", dosya.HedefDosya());
	}
}
