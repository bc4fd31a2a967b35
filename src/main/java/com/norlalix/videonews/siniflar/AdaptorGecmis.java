/*
 * Binds a list of media history entries to rows of a ListView. Each row shows the title, an
 * optional date and a download state label with a matching icon. Clicks go to a listener set
 * through setSecilmeDinleyici: a tap on the whole row calls onMedyaItemTiklandi, and the info
 * button calls onMedyaItemSecildi. The adapter holds the caller's list by reference, so changes
 * the caller makes to that list show up on the next bind.
 */
package com.norlalix.videonews.siniflar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlalix.videonews.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class AdaptorGecmis extends BaseAdapter {

    /**
     * Callbacks for row events; both pass this adapter and the entry bound to the row that was
     * clicked.
     */
    public interface IGecmisDuyurucu{
	    public void onMedyaItemTiklandi(AdaptorGecmis sender, TMedyaItem item);
	    public void onMedyaItemSecildi(AdaptorGecmis sender, TMedyaItem item);
    }
    
    /**
     * Layout resource inflated for every row; the constructor sets it.
     */
    private int 			   		satirLayout		      = -1;
    private Context		       		anaContext			  = null;
    private LayoutInflater  		arayuzYapici	      = null;
    private ArrayList<TMedyaItem> 	anaListe		      = null; 
    
    /**
     * When this is null, row and button clicks do nothing.
     */
    private IGecmisDuyurucu  		secilmeDuyurucu 	  = null;
    
    public void setSecilmeDinleyici(IGecmisDuyurucu dinleyici){	
    	secilmeDuyurucu = dinleyici;
    }
    
    public AdaptorGecmis(Context context, int satirbicimi, ArrayList<TMedyaItem> kaynak) {
    	anaContext = context;
    	anaListe = kaynak;
    	satirLayout = satirbicimi;
    	arayuzYapici = LayoutInflater.from(anaContext);
    }
    
    @Override
    public int getCount() {
        return anaListe.size();
    }

    @Override
    public Object getItem(int position) {
        return anaListe.get(position);
    }

    /**
     * Returns the entry's database id (VtId) as the row id.
     */
    @Override
    public long getItemId(int position) {
    	// A null entry gives id 0.
    	TMedyaItem buItem = anaListe.get(position);
    	if( buItem!=null ){
    		return buItem.VtId;
    	}
        return 0;
    }

    /**
     * Inflates a new row on every call and ignores convertView. A recycled row's listeners and
     * labels therefore never carry over to another entry, at the cost of a fresh inflate and view
     * lookups each time.
     */
    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	// Final so that both click listeners below capture the entry for this position.
    	final TMedyaItem buItem = anaListe.get(position);
    
    	View satirGorunum = arayuzYapici.inflate(satirLayout, null);
    	
    	satirGorunum.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(secilmeDuyurucu!=null){
					secilmeDuyurucu.onMedyaItemTiklandi(AdaptorGecmis.this, buItem);
		        }
			}
		});
    	
    	SInenKontroller tagKontrolu = new SInenKontroller(satirGorunum);
    	tagKontrolu.Etiket.setText(buItem.Baslik);
    	
    	// The date label is filled only when a time is present; otherwise it keeps whatever the
    	// layout defines. The pattern gives the year, the full month name in the device locale,
    	// the day and a 24-hour time.
    	if( buItem.NeZaman!=null ){
    		SimpleDateFormat dtf = new SimpleDateFormat("yyyy MMMM dd HH:mm:ss", Locale.getDefault());
        	tagKontrolu.LblTarih.setText( dtf.format( buItem.NeZaman ));
    	}
    	buItem.MedyaTuru.equalsIgnoreCase("video");
    	

    	// Started and running share one label and icon. Any state not listed here, such as not
    	// started, leaves the label and icon as the layout defines them.
    	switch( buItem.Durum ){
	    	case TInecekDosya.INME_TAMAMLANAMADI:
	    		tagKontrolu.LblDurum.setText(R.string.lbl_download_notcompleted);
	    		tagKontrolu.ImgSimge.setBackgroundResource( R.drawable.tema01_gecmis_durum_tamamlanamamis );
				break;
			case TInecekDosya.INME_TAMAMLANDI:
	    		tagKontrolu.LblDurum.setText(R.string.lbl_download_completed);
	    		tagKontrolu.ImgSimge.setBackgroundResource( R.drawable.tema01_gecmis_durum_tamamlanmis );
				break;
			case TInecekDosya.INME_IPTAL_EDILDI:
				tagKontrolu.LblDurum.setText(R.string.lbl_download_terminated);
				tagKontrolu.ImgSimge.setBackgroundResource( R.drawable.tema01_gecmis_durum_iptaledilmis );
				break;
			case TInecekDosya.INME_BASLADI:
			case TInecekDosya.INME_CALISIYOR:
				tagKontrolu.LblDurum.setText(R.string.lbl_download_downloading);
				tagKontrolu.ImgSimge.setBackgroundResource( R.drawable.tema01_gecmis_durum_iniyor );
				break;
			case TInecekDosya.INME_BEKLIYOR:
				tagKontrolu.LblDurum.setText(R.string.lbl_download_waiting);
				tagKontrolu.ImgSimge.setBackgroundResource( R.drawable.tema01_gecmis_durum_bekliyor );
				break;
    	}
    	
        tagKontrolu.TusBilgi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(secilmeDuyurucu!=null){
					secilmeDuyurucu.onMedyaItemSecildi(AdaptorGecmis.this, buItem);
		        }
			}
		});
    	return satirGorunum;
    }

    /**
     * Holds the row's five child views, looked up once per inflated row by their ids.
     */
    private static class SInenKontroller{
		public TextView    Etiket		 = null;
		public TextView    LblDurum	 = null;
		public TextView    LblTarih		 = null;
		public LinearLayout ImgSimge	 = null;
		public ImageButton   TusBilgi	 = null;
		public SInenKontroller(View satir) {
		      Etiket    	 = (TextView)satir.findViewById(R.id.lblBaslik);
		      LblDurum  	 = (TextView)satir.findViewById(R.id.lblDurum);
		      LblTarih    	 = (TextView)satir.findViewById(R.id.lblTarih);
		      ImgSimge  	 = (LinearLayout)satir.findViewById(R.id.imgDurum);
		      TusBilgi      = (ImageButton)satir.findViewById(R.id.tusDetay);
		 }
	}
 }
