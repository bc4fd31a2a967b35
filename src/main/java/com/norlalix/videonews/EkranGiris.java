/*
 * A fragment that takes a media link, either typed or from a viewing intent handed in by the host,
 * works out a file extension and a time-based file name for it, and asks the host to download it.
 * The host wires itself in through setEkranDuyurucu. The history, help and download buttons act
 * only through that listener. The name panel stays hidden until a link has been parsed. The last
 * chosen extension is kept in sonUzanti for the next request.
 */
package com.norlalix.videonews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norlalix.videonews.siniflar.TMedyaItem;

import java.util.Calendar;

@SuppressLint("DefaultLocale") public class EkranGiris  extends Fragment{
	/**
	 * Callbacks the host implements; the download, history and help actions each forward to one of
	 * them.
	 */
	public interface IEkranGirisDinleyici {
		public void onBunuIndir(TMedyaItem medyaItem);
		public void onGecmisiGoster();
		public void onYardimiGoster();
	}

	/**
	 * Null until the host sets it; while null, history, help and download clicks do nothing.
	 */
	private IEkranGirisDinleyici anaDuyurucu=null;




	private LinearLayout panelDosyaAdi;
	private LinearLayout panelYardimci;
	private Button tusIndir;
	private Button tusBrowse;
	private Button tusHistory;
	private Button tusHelp;
	private EditText txtLink;
	private EditText txtDosyaAdi;
	/**
	 * The last text field that took focus; onPause hides the keyboard for that field's window.
	 */
	private EditText seciliEdit;
	private Intent gelenIntent;
	
	
	
	/**
	 * Extension used for the next download; a link without one sets it back to mp4.
	 */
	private String sonUzanti="mp4";

	
	public EkranGiris() {
	}

	public void setEkranDuyurucu(IEkranGirisDinleyici anaDuyurucu){
		this.anaDuyurucu = anaDuyurucu;
	}

	private void klavyeyiKapat(EditText editText){
		if(editText!=null){
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	@Override
	public void onResume() {
		
		super.onResume();
	}

	@Override
	public void onPause() {
		klavyeyiKapat(seciliEdit);
		super.onPause();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_aktivite_ana,container, false);
		kontrolleriAyarla(rootView);		
		return rootView;
	}

	/**
	 * Called by the host on each resume; a null intent is ignored.
	 */
	public void LinkiIndir(Intent gelenIntent){
		this.gelenIntent=gelenIntent;
		if(this.gelenIntent!=null){
			intentYorumla(this.gelenIntent);
		}
	}
	
	private void intentYorumla(Intent intent){
		// Only viewing intents are read, and for one of them the helper panel is hidden even when
		// its data holds no link.
		if(intent.getAction().equals(Intent.ACTION_VIEW)){
			intentActionuYorumla(intent);
			panelYardimci.setVisibility(View.GONE);
		}
	}

	private void intentActionuYorumla(Intent intent){
		// An extension found in the link always wins, and the MIME type only picks the fallback:
		// video or no type gives mp4, audio gives mp3, and any other type is ignored. For example,
		// a link ending in song with type audio/mpeg gets mp3, while one ending in clip.webm with
		// a video type gets webm.
		String tumLink	 =intent.getDataString();
		String tip		 =intent.getType();
        String linktenuzanti = tumLink!=null ? uzantiBul(tumLink) : null;
		if(tumLink!=null){
            if(tip!=null){
                if(tip.toLowerCase().indexOf("video")>-1){
                    if(linktenuzanti!=null){
                        intenteGoreLink(tumLink, linktenuzanti);
                    }else{
                        intenteGoreLink(tumLink, "mp4");
                    }
                }else if(tip.toLowerCase().indexOf("audio")>-1){
                    if(linktenuzanti!=null){
                        intenteGoreLink(tumLink, linktenuzanti);
                    }else{
                        intenteGoreLink(tumLink, "mp3");
                    }
                }
            }else{
                if(linktenuzanti!=null){
					intenteGoreLink(tumLink, linktenuzanti);
				}else{
					intenteGoreLink(tumLink, "mp4");
				}
			}

		}

	}
	
	/**
	 * A null extension becomes mp4, a fresh date-based name replaces any typed name, and the
	 * download button and name panel are shown.
	 */
	private void intenteGoreLink(String tumLink,String uzantisi){		
		txtLink.setText(tumLink);
		if(uzantisi!=null){
			this.sonUzanti=uzantisi;
		}else{
			sonUzanti="mp4";
		}
		txtDosyaAdi.setText(tarihtenAd());
		tusIndir.setEnabled(true);
		panelDosyaAdi.setVisibility(View.VISIBLE);
	}
	
	private String tarihtenAd(){
		Calendar cal = Calendar.getInstance();
        // Minute and second follow the 24-hour hour without separators, so 21:05:07 on 3 April
        // 2024 gives "2024_4_3_2157".
        return String.valueOf(cal.get(Calendar.YEAR))+"_"+String.valueOf(cal.get(Calendar.MONTH)+1)+"_"+
                String.valueOf(cal.get(Calendar.DAY_OF_MONTH))+"_"+String.valueOf(cal.get(Calendar.HOUR_OF_DAY))+
                String.valueOf(cal.get(Calendar.MINUTE))+String.valueOf(cal.get(Calendar.SECOND));
    }

    private void kontrolleriAyarla(View vwKontrol){
    	tusIndir=(Button) vwKontrol.findViewById(R.id.tusindir);
    	tusIndir.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				indirmeKontrolu();
			}
		});

		panelDosyaAdi=(LinearLayout) vwKontrol.findViewById(R.id.panelDosyaAdi);
		// Stays hidden until intenteGoreLink runs for a parsed link.
		panelDosyaAdi.setVisibility(View.GONE);

		panelYardimci=(LinearLayout) vwKontrol.findViewById(R.id.panelYardimci);

		tusBrowse=(Button) vwKontrol.findViewById(R.id.tusbrowse);
		tusBrowse.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the configured search page in whatever app handles viewing it.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Uygulama.GenelAramaLinki));
				EkranGiris.this.startActivity(browserIntent);
			}
		});

		tusHistory=(Button) vwKontrol.findViewById(R.id.tushistory);
		tusHistory.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(anaDuyurucu!=null){
					anaDuyurucu.onGecmisiGoster();
				}
			}
		});

		tusHelp =(Button) vwKontrol.findViewById(R.id.tushelp);
		tusHelp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(anaDuyurucu!=null){
					anaDuyurucu.onYardimiGoster();
				}
			}
		});

		txtLink=(EditText) vwKontrol.findViewById(R.id.txtLink);
		txtLink.setOnKeyListener(new OnKeyListener() {						
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter fills in the name and extension; returning false lets the key still reach
				// the field's default handling.
				if(event.getAction() == KeyEvent.ACTION_DOWN){
		        	if (keyCode == KeyEvent.KEYCODE_ENTER){			
		        		dosyaAdiniBulVeGoster();
						panelYardimci.setVisibility(View.GONE);
					}
				}				
				return false;
			}
		});
		txtLink.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					EkranGiris.this.seciliEdit = EkranGiris.this.txtLink;
				}
			}
		});
		
		txtDosyaAdi=(EditText) vwKontrol.findViewById(R.id.txtDosyaAdi);
		txtDosyaAdi.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					EkranGiris.this.seciliEdit = EkranGiris.this.txtDosyaAdi;
				}
			}
		});

	}
	
	private void indirmeKontrolu(){
		String tamLink =txtLink.getText().toString();
		String dosyaAdi=txtDosyaAdi.getText().toString();
		if(dosyaAdi!=null){
			dosyaAdi=dosyaAdi.trim();
		}

		// A link is accepted only if :// appears after at least one character, so plain text or a
		// leading :// shows the invalid-link message.
		if(tamLink.toLowerCase().indexOf("://")>0){
			if(this.anaDuyurucu!=null){
				TMedyaItem medyaItem = new TMedyaItem();
				medyaItem.AdresUzak=tamLink;
				// A name that is empty after trimming is regenerated from the link, which also
				// resets the extension; a typed name is kept as trimmed.
				if(dosyaAdi!=null){
					if(dosyaAdi.length()==0){
						dosyaAdiniBulVeGoster();
						dosyaAdi=txtDosyaAdi.getText().toString();
					}
				}else{
					dosyaAdiniBulVeGoster();
					dosyaAdi=txtDosyaAdi.getText().toString();
				}
				medyaItem.Baslik=dosyaAdi;
				medyaItem.MedyaTuru=sonUzanti;
				// The name doubles as the item id, so two downloads with the same name share an
				// id.
				medyaItem.MedyaId=medyaItem.Baslik;
				gelenIntent=null;
				this.anaDuyurucu.onBunuIndir(medyaItem);
			}
		}else{
			Toast.makeText(getActivity(), getString(R.string.msg_invalidlink), Toast.LENGTH_SHORT).show();
		}
	}

    private void dosyaAdiniBulVeGoster(){
    	String tamLink=txtLink.getText().toString();
        // A blank link, or one without :// after its first character, leaves the form unchanged.
        if(tamLink!=null){
            String linktemizlenmis = tamLink.trim();
            if(linktemizlenmis.length()>0 && linktemizlenmis.toLowerCase().indexOf("://")>0){
                linktenDosyaAdiUret(linktemizlenmis);
            }
        }
    }
    
    private void linktenDosyaAdiUret(String tamLink){
    	String linktenuzanti=uzantiBul(tamLink);
		intenteGoreLink(tamLink, linktenuzanti);
    }
	
	// Returns the text after the last dot of the link's last path segment if it is at most 4
	// characters long, otherwise null
	private String uzantiBul(String tamLink){
		String uzantisi=null;
		String sonParca=Uri.parse(tamLink).getLastPathSegment();
    	// A null last segment gives no dot and so null. For clip.webm the result is webm, and
    	// backup.tar.gzip gives gzip. archive.backup gives the 6 character backup and so null. A
    	// trailing dot gives an empty string, which intenteGoreLink keeps as the extension.
    	int sonPos =sonParca!=null ? sonParca.lastIndexOf(".") : -1;
    	if(sonPos>-1){
    		int ilk= sonPos +1;
    		String yeniUzanti=sonParca.substring(ilk);
    		if(yeniUzanti.length()<=4){
    			uzantisi=yeniUzanti;
    		}
    	}
    	return uzantisi;
    }

}
