/*
 * Shows one options screen picked by the "opcion" int extra: onCreate sets the title text and puts
 * the matching fragment into fragmentOpcionesLayout in a single transaction. Leaving by the
 * toolbar back image or the back key goes through AccionSalir. For the interests (1) and settings
 * (4) screens, AccionSalir asks the held fragment about changes and may open
 * DialogoConfirmacionAjustes to save before finishing. fragIntereses and fragAjustes are set only
 * in onCreate and read later on those exit paths, so those paths depend on tipo_opcion staying as
 * read. When the notifications screen (3) is destroyed, every stored push entry is marked as no
 * longer new.
 */
package pelnorel.samsungsocial;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class OpcionesActivity extends AppCompatActivity {

	static String TAG="OpcionesActivity";
    Context contexto;
    NotificacionesFragment	fragNotificaciones;
    InteresesFragment		fragIntereses;
    AjustesFragment			fragAjustes;
    /**
     * Screen number from the intent; it stays 0 when the extra is missing, which matches no case,
     * so no fragment is placed and exiting just finishes.
     */
    int						tipo_opcion=0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    
        super.onCreate(savedInstanceState);
        
        contexto=this;
		
        setContentView(R.layout.actividad_opciones);
        
        Usuario usuario= Utilidades.RecuperaUsuario(contexto);
		// The group is looked up from the stored user's id_colectivo and is used only by case 2.
		Colectivo colectivo= Utilidades.RecuperaColectivo(contexto,usuario.id_colectivo);
        
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbaropciones);
		setSupportActionBar(toolbar);
		final ActionBar ab = getSupportActionBar();
		if (ab != null)
			ab.setTitle(getString(R.string.intereses)); // Título del toolbar
        
		final ImageView bAtras = (ImageView)findViewById(R.id.bToolbar);
		// The toolbar image runs the same exit logic as the hardware back key in onKeyDown.
		bAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d(TAG,"atras click");
                AccionSalir();
            }
        });	
		
		// opciones == 1: Intereses
		// opciones == 2: Colectivos
		// opciones == 3: Notificaciones
		// opciones == 4: Ajustes
		// opciones == 5: Condiciones de uso
		// opciones == 6: Contacto
		// opciones == 7: Aviso legal
		// opciones == 8: Sugerencias
		TextView textotituloopciones=(TextView)findViewById(R.id.textotituloopciones);
        tipo_opcion = getIntent().getIntExtra("opcion",0);
        
        String textolegal=getIntent().getStringExtra("textolegal");
        // Both extras are read only by case 7; the colour falls back to -1 when absent, the same
        // -1 that cases 5 and 6 pass.
        int color_colectivo=getIntent().getIntExtra("color_colectivo", -1);
        
        // One transaction serves every case and is committed after the switch, even when no case
        // matched and nothing was added.
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        
		switch (tipo_opcion) {
		case 1:
		    // cambiamos el titulo de la actividad
		    textotituloopciones.setText(getString(R.string.intereses));
		    
		    fragIntereses = InteresesFragment.newInstance(false);
		    tx.replace(R.id.fragmentOpcionesLayout, fragIntereses);
		  
			break;
			
		case 2:
		    // cambiamos el titulo de la actividad
		    textotituloopciones.setText(getString(R.string.colectivos));
		    
		    // True only when a group was found and its name passes CadenaValida; otherwise the
		    // fragment gets an empty string instead of a name.
		    boolean tiene_colectivo=((colectivo!=null)&&(Utilidades.CadenaValida(colectivo.colectivo)));
		    
		    ColectivoFragment fragColectivo = ColectivoFragment.newInstance(tiene_colectivo ? colectivo.colectivo:"");
			tx.replace(R.id.fragmentOpcionesLayout, fragColectivo);
		  
			break;
		    
		case 3:
		    // cambiamos el titulo de la actividad
		    textotituloopciones.setText(getString(R.string.notificaciones));
		    
		    fragNotificaciones = new NotificacionesFragment();
			tx.replace(R.id.fragmentOpcionesLayout, fragNotificaciones);
		  
			break;
			
		case 4:
			// cambiamos el titulo de la actividad
			textotituloopciones.setText(getString(R.string.ajustes));
			
			fragAjustes = new AjustesFragment();
			tx.replace(R.id.fragmentOpcionesLayout, fragAjustes);
			break;
			
		case 5:
		    // cambiamos el titulo de la actividad
		    textotituloopciones.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
		    textotituloopciones.setText("Condiciones de uso "+getString(R.string.nombreaplicacion));
		    
		    // Cases 5, 6 and 7 all use TerminosFragment and differ only in arguments: here the
		    // second is true, case 6 passes false, and case 7 also passes the legal text and group
		    // colour.
		    TerminosFragment fragTerminos = TerminosFragment.newInstance(false,true,null,-1);
			tx.replace(R.id.fragmentOpcionesLayout, fragTerminos);
		    
			break;

        case 6:
            // cambiamos el titulo de la actividad
            textotituloopciones.setText(getString(R.string.contacto));

            TerminosFragment fragContacto = TerminosFragment.newInstance(false,false,null,-1);
            tx.replace(R.id.fragmentOpcionesLayout, fragContacto);
            break;

        case 7:
			// cambiamos el titulo de la actividad
            textotituloopciones.setText(getString(R.string.avisolegal));

			TerminosFragment fragAvisoLegal = TerminosFragment.newInstance(false,false,textolegal,color_colectivo);
			tx.replace(R.id.fragmentOpcionesLayout, fragAvisoLegal);
			break;
			
		case 8:
		    // cambiamos el titulo de la actividad
		    textotituloopciones.setText(getString(R.string.buzonsugerencias));
		    
		    SugerenciasFragment fragSugerencias = new SugerenciasFragment();
		    tx.replace(R.id.fragmentOpcionesLayout, fragSugerencias);
			break;
		}

        // commitAllowingStateLoss lets the commit run even after state was saved, at the cost that
        // this change may not survive a state restore.
        tx.commitAllowingStateLoss();

    }

	/**
	 * Only screens 4 and 1 can delay or prevent leaving; every other screen finishes at once.
	 */
	void AccionSalir() {

		switch (tipo_opcion) {
		case 4:
			// A changed settings form opens the save prompt with es_ajustes true; an unchanged one
			// finishes with no prompt.
			if(fragAjustes.EstaModificado())
				DialogoConfirmacionAjustes(true);
			else finish();
			break;
		case 1:
			// Leaving is blocked until the interests check passes.
			if(!fragIntereses.EstanTodosIntereses()) {
				Toast.makeText(contexto, "Debe tener al menos 3 intereses seleccionados", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// Reached only after the interest check passed; changes open the prompt with
			// es_ajustes false.
			if (fragIntereses.hayCambios())
				DialogoConfirmacionAjustes(false);
			else finish();
			break;
			
		default:
			finish();
			break;
		}
	}

    /**
     * Both buttons finish the activity; "yes" first saves through fragAjustes.RegistraUsuario or
     * fragIntereses.GrabaIntereses, depending on es_ajustes.
     */
    void DialogoConfirmacionAjustes(final boolean es_ajustes) {

		AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(contexto, android.R.style.Theme_Material_Light_Dialog_Alert);

		// Not cancelable, so the prompt can only be closed by choosing yes or no.
		builder.setCancelable(false);
		builder.setMessage("¿Desea guardar los cambios?");
		
		builder.setPositiveButton(getString(R.string.si), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(es_ajustes)
					fragAjustes.RegistraUsuario();
				else	
					fragIntereses.GrabaIntereses();
				finish();
			}
		});

		builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		// The custom title is a centred, bold, black 20-size text, with dp padding converted to
		// pixels for the screen density.
		TextView titulo = new TextView(contexto);
		titulo.setText(contexto.getString(R.string.aviso));
		titulo.setGravity(Gravity.CENTER);
		titulo.setTextSize(20);
		titulo.setTextColor(Color.BLACK);
		titulo.setTypeface(null,Typeface.BOLD);
		titulo.setPadding(Utilidades.convertDpToPixel(contexto,5),Utilidades.convertDpToPixel(contexto,15),Utilidades.convertDpToPixel(contexto,5),0);
		builder.setCustomTitle(titulo);

		// show() builds the dialog's views, so the standard message view is looked up afterwards
		// to centre its text.
		AlertDialog dialog = builder.show();

		TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
    }

    @Override
    public void onResume() {
    
        super.onResume();
    }

	@Override
	public void onDestroy() {

		super.onDestroy();

		// Only the notifications screen marks its entries as seen, and it does so when the
		// activity is destroyed.
		if (tipo_opcion==3)
			CambioNuevasNotificaciones();
	}

	/**
	 * Reads the stored push list, sets nueva to false on every entry and saves the list back; a
	 * null or empty list returns early without writing.
	 */
	void CambioNuevasNotificaciones() {

	    // leemos lista de notificaciones
		ArrayList<InfoPush> lista_push = Utilidades.RecuperaListaPush(contexto);
		if ((lista_push==null)||(lista_push.size()==0))
			return;

		for(int n=0;n<lista_push.size();n++)
			lista_push.get(n).nueva=false;

		Utilidades.GrabaListaPush(contexto, lista_push);

		return;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	
		// The back key runs the same exit logic as the toolbar image.
		if (keyCode==KeyEvent.KEYCODE_BACK)
			try {
				AccionSalir();
				// Returns without calling super, so the default handling in onKeyDown is skipped
				// and AccionSalir alone decides whether the activity finishes.
				return(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		// Reached for other keys, or for back when AccionSalir threw, in which case the exception
		// has been printed and the default handling runs.
		return(super.onKeyDown(keyCode, event));
	}
}
