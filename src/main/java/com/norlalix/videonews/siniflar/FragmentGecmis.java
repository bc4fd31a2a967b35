/*
 * Shows the download history list and acts on the entry the user picks. onCreateView finds the
 * controls and starts a background load from VtMediaBrowser; the result is posted back through a
 * Handler to build an AdaptorGecmis. The adapter's callbacks store the picked entry in
 * secilenItem, which every menu and button action later reads. A running or started entry shows a
 * top panel with progress and cancel; other states open a context menu whose choices depend on the
 * state. Three broadcast receivers, registered in onResume and unregistered in onDestroy, update
 * the progress bar and reload the list when downloads finish or the list changes.
 */
package com.norlalix.videonews.siniflar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlalix.videonews.R;
import com.norlalix.videonews.Uygulama;
import com.norlalix.videonews.servisler.ServisIndirici;
import com.norlalix.videonews.siniflar.verierisimi.VtMediaBrowser;

import java.io.File;
import java.util.ArrayList;

public class FragmentGecmis extends Fragment{
	
	/**
	 * Menu entries are told apart by their order value, which is this enum's ordinal. Adding and
	 * checking both use ordinal(), so reordering the constants stays consistent.
	 */
	private enum EMenuSiralamasi{
		Oynat,
		MuzikCalaraEkle,
		CalmaListesineEkle,
		TekrarYukle,
		IptalEt,
		IsminiDegistir,
		Sil,
		Vazgec
	}
	
	/**
	 * Entry the user last tapped or opened; set by the adapter callbacks and read by every action
	 * below.
	 */
	private TMedyaItem  			secilenItem  = null;
	private ArrayList<TMedyaItem>   anaListe 	 = new ArrayList<TMedyaItem>();
	private ListView                gecmisListesi= null;
	private LinearLayout            panelRename  = null;
	private Button                  tusRename    = null;
	private EditText                txtRename    = null;


	private LinearLayout panelUst         = null;
    private RelativeLayout   panelIlerleme = null;
    private ProgressBar      proInen       = null;
    private Button           tusIptalEt    = null;
    private Button           tusGizle      = null;
    private TextView         lblItemBasligi= null;

    /**
     * Each receiver has a flag so that repeated onResume calls register it only once, and
     * onDestroy unregisters only what was registered.
     */
    private boolean ilerlemeYayincisiKayitliMi = false;
    private BroadcastReceiver ilerlemeAlicisi=new BroadcastReceiver() { 
    	@Override
    	public void onReceive(Context context, Intent intent) {
            int okunanBoyut = intent.getIntExtra("okunanmiktar", 0);
            int toplamBoyut = intent.getIntExtra("toplamboyut" , 0);
            // Turns bytes read into a whole percent, e.g. 250 of 1000 gives 0.25 and then 25. With
            // both values at 0, the float division gives NaN, which the int cast turns into 0.
            float bol = ((float)okunanBoyut / (float)toplamBoyut);
            int yuzde = (int)(bol * 100f);
            proInen.setProgress(yuzde);
    	}
    };
    
    private boolean indiYayincisiKayitliMi = false;
    private BroadcastReceiver indiAlicisi=new BroadcastReceiver() { 
    	@Override
    	public void onReceive(Context context, Intent intent) {
            // Receiving a download result hides both panels and reloads the list from the database
            // so the new state shows.
            panelUst.setVisibility(View.GONE);
            panelIlerleme.setVisibility(View.GONE);
            ekraniDoldur();
    	}
    };
    
    private boolean listeDegistiYayincisiKayitliMi = false;
    private BroadcastReceiver listeDegistiAlicisi=new BroadcastReceiver() { 
    	@Override
    	public void onReceive(Context context, Intent intent) {
            panelUst.setVisibility(View.GONE);
            panelIlerleme.setVisibility(View.GONE);
            ekraniDoldur();
    	}
    };

    /**
     * Both Handlers are made with no Looper argument, so they post to the Looper of the thread
     * that builds the fragment. Worker threads use them to get back to that thread before touching
     * views.
     */
    private Handler callSilme = new Handler();

    /**
     * Registration happens here but unregistration only in onDestroy, so the receivers keep
     * running while the fragment is paused.
     */
    @Override
    public void onResume() {
    	if(!ilerlemeYayincisiKayitliMi){
    		getActivity().registerReceiver(ilerlemeAlicisi, new IntentFilter("com.indirme.ilerleme_durumu"));
    		ilerlemeYayincisiKayitliMi = true;
    	}
    	if(!indiYayincisiKayitliMi){
    		getActivity().registerReceiver(indiAlicisi, new IntentFilter("com.indirme.inme_durumu"));
    		indiYayincisiKayitliMi = true;
    	}
    	if(!listeDegistiYayincisiKayitliMi){
    		getActivity().registerReceiver(listeDegistiAlicisi, new IntentFilter("com.indirme.listedegisti_durumu"));
    		listeDegistiYayincisiKayitliMi = true;
    	}	
    	super.onResume();
    }

    @Override
    public void onDestroy() {
    	// If unregistering throws, the exception is dropped and the flag stays true.
    	if( ilerlemeYayincisiKayitliMi ){
    		try{
    			getActivity().unregisterReceiver(ilerlemeAlicisi);
    			ilerlemeYayincisiKayitliMi = false;
    		}
    		catch(Exception ex){    			
    		}
    	}
    	if( indiYayincisiKayitliMi ){
    		try{
    			getActivity().unregisterReceiver(indiAlicisi);
    			indiYayincisiKayitliMi = false;
    		}
    		catch(Exception ex){    			
    		}
    	}
    	if( listeDegistiYayincisiKayitliMi ){
    		try{
    			getActivity().unregisterReceiver(listeDegistiAlicisi);
    			listeDegistiYayincisiKayitliMi = false;
    		}
    		catch(Exception ex){    			
    		}
    	}
    	super.onDestroy();
    }

    @Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
    public void onPause() {
		// Hides the soft keyboard opened for the rename field before the fragment leaves the
		// screen.
		klavyeyiKapat(txtRename);
    	super.onPause();
    }

	private Handler callDoldur = new Handler();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_gecmis, container, false);
    	kontrolleriHazirla( rootView );
        ekraniDoldur();
        return rootView;
	}
	
	/**
	 * Looks up the controls and wires their buttons. The rename and top panels start hidden.
	 */
	private void kontrolleriHazirla( View kok ){
		gecmisListesi = (ListView)kok.findViewById(R.id.lstGecmis);

		panelRename = (LinearLayout)kok.findViewById(R.id.panelRename);
		panelRename.setVisibility(View.GONE);

		txtRename = (EditText)kok.findViewById(R.id.txtRename);

		tusRename = (Button)kok.findViewById(R.id.tusRename);
		tusRename.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	    		secilenIteminAdiniDegistir();
			}
		});

		panelUst = (LinearLayout)kok.findViewById(R.id.panelUst);
		panelUst.setVisibility(View.GONE);


		panelIlerleme = (RelativeLayout)kok.findViewById(R.id.panelIlerleme);
        proInen       = (ProgressBar)kok.findViewById(R.id.proIlerleme);

        tusIptalEt    = (Button)kok.findViewById(R.id.tusIptalEt);
        tusIptalEt.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancels the download by the picked entry's MedyaId, and only when a running
				// service instance exists.
				if( ServisIndirici.Ornek!=null ){
					ServisIndirici.Ornek.IptalEt( secilenItem.MedyaId );
				}
			}
		});

        tusGizle      = (Button)kok.findViewById(R.id.tusGizle);
        tusGizle.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	            panelUst.setVisibility(View.GONE);
			}
		});

        lblItemBasligi = (TextView)kok.findViewById(R.id.lblItemBasligi);

	}

	/**
	 * A tap on a row only plays the entry, while the info button opens the state-dependent menu or
	 * panel.
	 */
	private AdaptorGecmis.IGecmisDuyurucu gecmisDinleyici = new AdaptorGecmis.IGecmisDuyurucu() {

		@Override
		public void onMedyaItemSecildi(AdaptorGecmis sender, TMedyaItem item) {
			secilenItem = item;
			itemeGoreContextMenuGoster(secilenItem);
		}

		@Override
		public void onMedyaItemTiklandi(AdaptorGecmis sender, TMedyaItem item) {
			secilenItem = item;
			if(secilenItem !=null){
				secileniOynat();
			}
		}
	};

	private void ekraniDoldur(){
		listeyiDoldur();
	}

	private void listeyiDoldur(){
		gizliDoldur();
	}

	/**
	 * Reads all records on a new thread. If opening or reading throws, anaListe keeps its previous
	 * list and the adapter is rebuilt from that list. The adapter is built on the Handler's
	 * thread, and only while the fragment is still attached to an activity.
	 */
	private void gizliDoldur(){
            new Thread(new Runnable() {
	            @Override
	            public void run() {
	            	VtMediaBrowser mb = new VtMediaBrowser( getActivity() );
	            	try{
		            	mb.Ac();
		            	anaListe = mb.TumKayitlar();
		            	mb.Kapat();
	            	}
	            	catch(Exception ex){
	            	}

	        	    callDoldur.post(new Runnable() {
	        	    	@Override
	        	    	public void run() {
	        	    		if( getActivity()!=null ){
			        	    	AdaptorGecmis tmpAdpt = new AdaptorGecmis( getActivity(), R.layout.satir_gecmis, anaListe );
			        	    	tmpAdpt.setSecilmeDinleyici(gecmisDinleyici);
			        	    	gecmisListesi.setAdapter( tmpAdpt );
	        	    		}
	        	    	}
	    			});
	            }
            }).start();
	}


    /**
     * Marks every entry that is not started, waiting, started or running as not completed. The
     * change is made only to the in-memory list; nothing here saves it or rebinds the adapter.
     */
    public void tamamlanamayanlariBelirle(){
		for (TMedyaItem item : anaListe) {
			switch( item.Durum ){
			case TInecekDosya.INME_BASLAMADI:
				item.Durum = TInecekDosya.INME_TAMAMLANAMADI;
				break;
			case TInecekDosya.INME_BEKLIYOR:
				item.Durum = TInecekDosya.INME_TAMAMLANAMADI;
				break;
			case TInecekDosya.INME_BASLADI:
				item.Durum = TInecekDosya.INME_TAMAMLANAMADI;
				break;
			case TInecekDosya.INME_CALISIYOR:
				item.Durum = TInecekDosya.INME_TAMAMLANAMADI;
				break;
			}
		}
	}

    /**
     * Started and running entries get the top panel with progress. Other states get a context menu
     * that is registered on the fragment's root view only for this one open call.
     */
    private void itemeGoreContextMenuGoster(TMedyaItem item) {
    	secilenItem = item;
    	if( secilenItem.Durum==TInecekDosya.INME_CALISIYOR ){
    		itemeGoreEkraniAyarla();
    	}
    	else if( secilenItem.Durum==TInecekDosya.INME_BASLADI ){
    		itemeGoreEkraniAyarla();
    	}
    	else{
    		registerForContextMenu(getView());
            getActivity().openContextMenu(getView());
            unregisterForContextMenu(getView());
    	}
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(secilenItem.Baslik);
        
        switch( secilenItem.Durum ){
        case TInecekDosya.INME_TAMAMLANDI:
            menu.add(Menu.NONE, v.getId(), EMenuSiralamasi.Oynat.ordinal(), getString(R.string.lbl_open));
            menu.add(Menu.NONE, v.getId(), EMenuSiralamasi.IsminiDegistir.ordinal(), getString(R.string.lbl_rename));
            menu.add(Menu.NONE, v.getId(), EMenuSiralamasi.Sil.ordinal(), getString(R.string.lbl_delete));
            menu.add(Menu.NONE, v.getId(), EMenuSiralamasi.Vazgec.ordinal(), getString(R.string.lbl_close));
        	break;
        case TInecekDosya.INME_TAMAMLANAMADI:
            menu.add(Menu.NONE, v.getId(), EMenuSiralamasi.TekrarYukle.ordinal(), getString(R.string.lbl_download_again));
            menu.add(Menu.NONE, v.getId(), EMenuSiralamasi.Sil.ordinal(), getString(R.string.lbl_delete));
            menu.add(Menu.NONE, v.getId(), EMenuSiralamasi.Vazgec.ordinal(), getString(R.string.lbl_close));
			break;
        case TInecekDosya.INME_BEKLIYOR:
            menu.add(Menu.NONE, v.getId(), EMenuSiralamasi.IptalEt.ordinal(), getString(R.string.lbl_terminate));
            menu.add(Menu.NONE, v.getId(), EMenuSiralamasi.Vazgec.ordinal(), getString(R.string.lbl_close));
        	break;
        case TInecekDosya.INME_IPTAL_EDILDI:
            menu.add(Menu.NONE, v.getId(), EMenuSiralamasi.TekrarYukle.ordinal(), getString(R.string.lbl_download_again));
            menu.add(Menu.NONE, v.getId(), EMenuSiralamasi.Sil.ordinal(), getString(R.string.lbl_delete));
            menu.add(Menu.NONE, v.getId(), EMenuSiralamasi.Vazgec.ordinal(), getString(R.string.lbl_close));
			break;
        }
        
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	// Vazgec and any unmatched order do nothing, but the selection is still reported as
    	// handled.
    	int secimSiralamasi = item.getOrder();
        
    	if( secimSiralamasi==EMenuSiralamasi.Oynat.ordinal() ){
    	   secileniOynat();
        }
        else if( secimSiralamasi==EMenuSiralamasi.TekrarYukle.ordinal() ){
    	   secileniTekrarYukle();
        }
        else if( secimSiralamasi==EMenuSiralamasi.IptalEt.ordinal() ){

            if( ServisIndirici.Ornek!=null ){
				ServisIndirici.Ornek.IptalEt( secilenItem.MedyaId );
			}

        }
        else if( secimSiralamasi==EMenuSiralamasi.Sil.ordinal() ){
        	secilenItemiSil();
        }
        else if( secimSiralamasi==EMenuSiralamasi.IsminiDegistir.ordinal() ){
        	
        	// Renaming only opens the panel filled with the current title; the rename button
        	// commits it.
        	txtRename.setText( secilenItem.Baslik );
        	panelRename.setVisibility(View.VISIBLE);

        }
        
        
        return true;
    }

    /**
     * Hides the top panel, sets its title and button visibility for the state, then shows it
     * again. Only started and running states show the progress bar.
     */
    private void itemeGoreEkraniAyarla(){
    	panelUst.setVisibility(View.GONE);
        lblItemBasligi.setText( secilenItem.Baslik );
        switch( secilenItem.Durum ){
        case TInecekDosya.INME_TAMAMLANDI:
        	panelIlerleme.setVisibility(View.GONE);
        	tusIptalEt.setVisibility(View.GONE);
            tusGizle.setVisibility(View.VISIBLE);
        	break;
        case TInecekDosya.INME_TAMAMLANAMADI:
        	panelIlerleme.setVisibility(View.GONE);
        	tusIptalEt.setVisibility(View.GONE);
            tusGizle.setVisibility(View.VISIBLE);
			break;
        case TInecekDosya.INME_BEKLIYOR:
        	panelIlerleme.setVisibility(View.GONE);
        	tusIptalEt.setVisibility(View.VISIBLE);
            tusGizle.setVisibility(View.VISIBLE);
        	break;
        case TInecekDosya.INME_CALISIYOR:
            panelIlerleme.setVisibility(View.VISIBLE);
        	tusIptalEt.setVisibility(View.VISIBLE);
            tusGizle.setVisibility(View.VISIBLE);
            break;
        case TInecekDosya.INME_BASLADI:
            panelIlerleme.setVisibility(View.VISIBLE);
        	tusIptalEt.setVisibility(View.VISIBLE);
            tusGizle.setVisibility(View.VISIBLE);
            break;
        case TInecekDosya.INME_IPTAL_EDILDI:
        	panelIlerleme.setVisibility(View.GONE);
        	tusIptalEt.setVisibility(View.GONE);
            tusGizle.setVisibility(View.VISIBLE);
			break;
        }
        panelUst.setVisibility(View.VISIBLE);        
    }

    /**
     * Deletes off the main thread. The toast and reload run only when the database row was
     * removed and the fragment is still attached, and the toast reads secilenItem after the
     * thread finishes.
     */
    private void secilenItemiSil(){
    	bekleyiciyiGoster();
        new Thread(new Runnable() {
            @Override
            public void run() {
            	final boolean buDurum = gizliSil();
        	    callSilme.post(new Runnable() {
        	    	@Override
        	    	public void run() {
            	    	if( buDurum && getActivity()!=null ){
            	    		Toast.makeText(getActivity(), secilenItem.Baslik + "\n" + getString(R.string.msg_deleted), Toast.LENGTH_SHORT).show();
            	    		panelUst.setVisibility(View.GONE);
            	    		ekraniDoldur();
            	    	}
	    	    		bekleyiciyiGizle();
        	    	}
    			});
            }
        }).start();
    }

    /**
     * Runs on the worker thread. The local file is deleted only after the database row was
     * removed, and errors while deleting the file are dropped. Returns false when no entry is
     * picked or the row was not removed.
     */
    private boolean gizliSil(){
    	boolean silindi = false;
    	if( secilenItem!=null ){
			VtMediaBrowser mb = new VtMediaBrowser( getActivity().getApplicationContext() );
        	mb.Ac();
        	silindi = mb.KayitSil(secilenItem.VtId);
        	if( silindi ){
	        	mb.Kapat();
				try{
					new File(secilenItem.AdresLokal).delete();
				}
				catch(Exception ex){		
				}
        	}
        	else{
	        	mb.Kapat();
        	}
    	}
    	return silindi;
    }

    /**
     * Requests the file as mp4, or as mp3 when MedyaTuru is muzikvideo, case ignored. The request
     * is made only when the download service is open; after it, the panel is hidden and the list
     * reloaded so the new state shows.
     */
    private void secileniTekrarYukle(){
    	String uzanti = "mp4";
    	if( secilenItem!=null ){
    		if( secilenItem.MedyaTuru!=null ){
    			if( secilenItem.MedyaTuru.equalsIgnoreCase("muzikvideo") ){
    				uzanti = "mp3";
    			}
    		}
    		if( ServisIndirici.AcikMi() ){
				ServisIndirici.Ornek.MedyaItemIndir(secilenItem, uzanti, Uygulama.AnaKlasor);
                panelUst.setVisibility(View.GONE);
                ekraniDoldur();
			}
    	}
    }

    /**
     * Opens only completed entries that have a local path, handing the file Uri with a video type
     * to any app that can view it.
     */
    private void secileniOynat(){
    	if(secilenItem!=null && secilenItem.AdresLokal!=null){
	        if( secilenItem.Durum==TInecekDosya.INME_TAMAMLANDI ){
		        Intent intent = new Intent();
		    	intent.setAction(android.content.Intent.ACTION_VIEW);
		        intent.setDataAndType(Uri.fromFile(new File( secilenItem.AdresLokal )), "video/*");
		    	startActivity(intent);
	        }
    	}
    }

    private void bekleyiciyiGoster(){
    }

    private void bekleyiciyiGizle(){
    }

    private void secilenIteminAdiniDegistir(){
		if(secilenItem!=null){

			klavyeyiKapat(txtRename);

			// Changes the title in memory first, then saves it. invalidateViews binds the rows
			// again, so the list shows the new title at once.
			secilenItem.Baslik = txtRename.getText().toString();
			panelRename.setVisibility(View.GONE);

			gecmisListesi.invalidateViews();

	    	// The title is written to the database on the calling thread after the list already
	    	// shows it.
	    	VtMediaBrowser mb = new VtMediaBrowser( getActivity() );
	    	mb.Ac();
	    	mb.BasligiGuncelle(secilenItem);
	    	mb.Kapat();
		}
    }

    /**
     * Does nothing for a null field, e.g. when onPause runs before the controls were found.
     */
    private void klavyeyiKapat(EditText kontrol){
    	if( kontrol!=null ){
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(kontrol.getWindowToken(), 0);
		}
    }

}
