/*
 * SureStr formats seconds as mm:ss under an hour and as hh:mm:ss from an hour up. getId prefers
 * KutuphaneId and otherwise falls back to the negated VtId.
 */
package com.norlalix.videonews.siniflar;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TMedyaItemTest {

	@Test
	public void sureSaatVarsaSaatliYazilir() {
		TMedyaItem item = new TMedyaItem();
		item.Sure = 59;
		assertEquals("00:59", item.SureStr());
		item.Sure = 3725;
		// 3725 seconds is 1 hour, 2 minutes and 5 seconds.
		assertEquals("01:02:05", item.SureStr());
	}

	@Test
	public void kimlikKutuphaneYoksaEksiVtIdOlur() {
		TMedyaItem item = new TMedyaItem();
		item.VtId = 8;
		// With KutuphaneId at its default, the id is -VtId, here -8.
		assertEquals(-8, item.getId());
		item.KutuphaneId = 5;
		assertEquals(5, item.getId());
	}
}
