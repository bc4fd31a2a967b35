/*
 * An empty fragment with only a public no-argument constructor.
 */
package com.norlalix.videonews;

import android.support.v4.app.Fragment;

public class EkranGecmis extends Fragment {
	
	public EkranGecmis() {
	}
}
