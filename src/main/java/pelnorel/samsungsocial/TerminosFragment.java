/*
 * Shows a legal or contact text in a web view and, in start-up mode, makes the user accept it
 * before continuing. newInstance packs the options into the arguments bundle, and onCreateView
 * reads them back. inicio selects start-up mode with its checkboxes and buttons, esterminos picks
 * the legal or contact text, and a non-empty textolegal replaces both and adds a close button. In
 * start-up mode the fragment sets MainActivity.dialogovisible. Continue clears that flag, hides
 * the fragment container and calls RegistraUsuario, adding LanzaEdadSexo when the user has no
 * usable birth date.
 */
package pelnorel.samsungsocial;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class TerminosFragment extends Fragment
{
	View view;
	Activity fragmentactivity;
  /**
   * Default to start-up mode with the terms text; onCreateView overwrites both from the arguments.
   */
  boolean inicio = true;
  boolean esterminos = true;
  /**
   * -1 means no group colour. This field only keeps that default, because onCreateView reads the
   * colour into a local variable of the same name.
   */
  int color_colectivo = -1;
	static String TAG = "TerminosFragment";

//--------------------------------------------------------------------------------------------------
// newInstance() - Convierte la clase en un Fragment
//--------------------------------------------------------------------------------------------------
  public static TerminosFragment newInstance(boolean inicio, boolean esterminos, String textolegal, int color_colectivo)
  {
    TerminosFragment newFragment = new TerminosFragment();
    Bundle bundle = new Bundle();
    bundle.putBoolean("inicio", inicio);
    bundle.putBoolean("esterminos",esterminos);
    bundle.putString("textolegal",textolegal);
    bundle.putInt("color_colectivo",color_colectivo);
    newFragment.setArguments(bundle);
    return newFragment;
  }

//--------------------------------------------------------------------------------------------------
// onCreateView() - Carga los datos para el fragment
//--------------------------------------------------------------------------------------------------
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		fragmentactivity = super.getActivity();
		view = inflater.inflate(R.layout.terminospopup, container, false);

    Bundle bundle = getArguments();
    // Missing keys fall back to the field defaults: start-up mode, terms text, no explicit text
    // and no colour.
    inicio = bundle.getBoolean("inicio", true);
    esterminos = bundle.getBoolean("esterminos", true);
    String textolegal =bundle.getString("textolegal","");
    int color_colectivo =bundle.getInt("color_colectivo", -1);
    Log.d(TAG, "color_colectivo: " + color_colectivo);
    LinearLayout layoutbarraestado = view.findViewById(R.id.LayoutBarraEstado);
    // dialogovisible is set here and cleared only by the continue button below.
    if (inicio)
    {
      ((MainActivity) getActivity()).dialogovisible = true;
      layoutbarraestado.setVisibility(View.VISIBLE);
    }
    else
    {
      layoutbarraestado.setVisibility(View.GONE);
    }

    WebView web = view.findViewById(R.id.webterminos);
    web.setHorizontalScrollBarEnabled(false);

    ProgressBar progress = view.findViewById(R.id.progressterminos);
    progress.setVisibility(View.GONE);

    Legal legal = Utilidades.RecuperaLegal(fragmentactivity);

    String html = "<html><style type=\"text/css\">@font-face { font-family: 'robotolight';src:url('file:///android_asset/fuentes/samsung_medium.ttf');}body { font-family: 'robotolight'; margin:20px; padding: 0px;}</style>";
    html += "<body bgcolor=\"#FFFFFF\"> ";
    // A valid textolegal wins. Otherwise esterminos picks legal.legal when true or
    // legal.contactanos when false.
    if (Utilidades.CadenaValida(textolegal))
    {
      html += textolegal;
    }
    else
    {
      if (esterminos)
      {
        html += legal.legal;
      }
      else
      {
        html += legal.contactanos;
      }
    }
    // Every occurrence of these font names in the inserted HTML is rewritten, so content styled
    // with them also renders in the bundled font.
    html = html.replace("Times New Roman", "robotolight");
    html = html.replace("Arial", "robotolight");
    html += "</body></html>";
    web.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);

    final TextView BotonContinuar = view.findViewById(R.id.botoncontinuarterminos);
    // Continue starts dimmed to 20% opacity and disabled. Both click handlers below enable it only
    // while the acceptance box is checked, and dim it again when it is unchecked.
    BotonContinuar.setAlpha(.20F);
    BotonContinuar.setEnabled(false);

    final CheckBox CheckPopup = (CheckBox) view.findViewById(R.id.checkpopupterminos);
    CheckPopup.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        if (CheckPopup.isChecked())
        {
          BotonContinuar.setAlpha(1F);
          BotonContinuar.setEnabled(true);
        }
        else
        {
          BotonContinuar.setAlpha(.20F);
          BotonContinuar.setEnabled(false);
        }
      }
    });

     LinearLayout LayoutCheckPopup = (LinearLayout) view.findViewById(R.id.LayoutCheckPopup);
     // Tapping the surrounding row toggles the checkbox by hand and applies the same enable rule,
     // so the whole row behaves like the checkbox.
     LayoutCheckPopup.setOnClickListener(new View.OnClickListener() {
     @Override
     public void onClick(View v)
     {
        CheckPopup.setChecked(! CheckPopup.isChecked());

        if (CheckPopup.isChecked())
        {
          BotonContinuar.setAlpha(1F);
          BotonContinuar.setEnabled(true);
        }
        else
        {
          BotonContinuar.setAlpha(.20F);
          BotonContinuar.setEnabled(false);
        }
     }
     });

     final CheckBox CheckPush = (CheckBox) view.findViewById(R.id.checkpopuppush);
     // The push checkbox starts from the stored user's push_activo when RecuperaUsuario returns
     // one. Later taps write the new state into MainActivity's usuario field.
     Usuario usuario = Utilidades.RecuperaUsuario(fragmentactivity);
     if (usuario != null)
     {
        Log.d(TAG, "hay usuario");
        CheckPush.setChecked(usuario.push_activo);
     }
     CheckPush.setOnClickListener(new View.OnClickListener()
     {
        @Override
        public void onClick(View v)
        {
           ((MainActivity)getActivity()).usuario.push_activo = CheckPush.isChecked();
        }
     });

     LinearLayout LayoutCheckPush = (LinearLayout) view.findViewById(R.id.LayoutCheckPush);
     LayoutCheckPush.setOnClickListener(new View.OnClickListener() {
     @Override
     public void onClick(View v)
     {
        CheckPush.setChecked(! CheckPush.isChecked());
        ((MainActivity)getActivity()).usuario.push_activo = CheckPush.isChecked();
     }
     });

     LinearLayout layout_botones = view.findViewById(R.id.LayoutBotones);
     LinearLayout layout_botoncerrar = view.findViewById(R.id.LayoutBotonCerrar);
     layout_botoncerrar.setVisibility(View.GONE);

     // Outside start-up mode the checkboxes and the button row are hidden. Only the text remains,
     // plus the close button when textolegal is given.
     if (! inicio)
     {
        LayoutCheckPopup.setVisibility(View.GONE);
        LayoutCheckPush.setVisibility(View.GONE);
        layout_botones.setVisibility(View.GONE);
     }

     if (Utilidades.CadenaValida(textolegal))
     {
        layout_botoncerrar.setVisibility(View.VISIBLE);
     }

     BotonContinuar.setOnClickListener(new View.OnClickListener()
     {
        @Override
        public void onClick(View v)
        {
           // Continue acts only in start-up mode. It reads the acceptance box again, and if the
           // box is unchecked it shows a warning instead of continuing.
           if (inicio)
           {
              CheckBox checkincluido = (CheckBox) view.findViewById(R.id.checkpopupterminos);
              if (checkincluido.isChecked())
              {
                 MainActivity activity = (MainActivity) getActivity();
                 FrameLayout fragmentLayout = (FrameLayout) activity.findViewById(R.id.fragmentLayout);
                 fragmentLayout.setVisibility(View.GONE);
                 activity.dialogovisible = false;   // Indica que ha cerrado el dialogo

                 // Pone barra estado visible
                 View decorView = activity.getWindow().getDecorView();
                 decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

                 // A birth date counts as usable when it passes CadenaValida and differs from
                 // 0001-01-01T00:00:00. With one, RegistraUsuario gets true as its third argument;
                 // without one, it gets false and LanzaEdadSexo is called next.
                 if (Utilidades.CadenaValida(activity.usuario.fecha_nacimiento) && (!activity.usuario.fecha_nacimiento.contentEquals("0001-01-01T00:00:00")))
                 {
                    if (activity.usuario != null)
                    {
                       activity.RegistraUsuario(true, true, true);
                    }
                    else
                    {
                       Log.d(TAG, "usuario null");
                    }
                 }
                 else
                 {
                    activity.RegistraUsuario(true, true, false);
                    activity.LanzaEdadSexo();
                 }
              }
              else
              {
                 Utilidades.DialogoInfo(fragmentactivity, getString(R.string.aviso), getString(R.string.continuarlegal));
              }
           }
        }
     });

     TextView BotonSalir = view.findViewById(R.id.botonsalirterminos);
     BotonSalir.setOnClickListener(new View.OnClickListener()
     {
        @Override
        public void onClick(View v)
        {
           // In start-up mode, leaving is handed to MainActivity.DialogoSalirTerminos; otherwise
           // the host activity is simply finished.
           if (inicio)
           {
              MainActivity activity = (MainActivity) getActivity();
              activity.DialogoSalirTerminos();
           }
           else
           {
              fragmentactivity.finish();
           }
        }
     });

     TextView BotonCerrarTerminos = view.findViewById(R.id.botoncerrarterminos);
     BotonCerrarTerminos.setOnClickListener(new View.OnClickListener()
     {
        @Override
        public void onClick(View v)
        {
           fragmentactivity.finish();
        }
     });
     // The close button is tinted only when a colour other than -1 was passed and the device runs
     // Lollipop or later, because setBackgroundTintList on a View needs API 21.
     if ((color_colectivo != -1) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP))
     {
        BotonCerrarTerminos.setBackgroundTintList(ColorStateList.valueOf(color_colectivo));
     }

     web.refreshDrawableState();

     LinearLayout barranavegacion = view.findViewById(R.id.LayoutBarraNavegacion);
     // The navigation-bar layout is shown only when Utilidades.LlevaBarraNavegacion reports one
     // for this activity.
     if (Utilidades.LlevaBarraNavegacion(fragmentactivity))
     {
        barranavegacion.setVisibility(View.VISIBLE);
     }
     else
     {
        barranavegacion.setVisibility(View.GONE);
     }

		return view;
	}
}
