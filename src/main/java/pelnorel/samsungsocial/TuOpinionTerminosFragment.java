/*
 * Shows the survey's legal terms and lets the user either accept them to start the questions or
 * leave. onCreateView inflates the layout, runs Inicializacion only when the host activity has an
 * encuesta, then shows both buttons and renders encuesta.legal in a WebView. Accepting replaces
 * this fragment with one of two question fragments, chosen by the activity's esOpinion2 flag;
 * leaving either finishes the activity or, for a mandatory survey, asks through
 * DialogoSalirEncuesta.
 */
package pelnorel.samsungsocial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

public class TuOpinionTerminosFragment extends Fragment {

    static  String TAG="TuOpinionTerminosFragment";
    View view;
    TuOpinionActivity fragmentactivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        fragmentactivity = (TuOpinionActivity) super.getActivity();

        view = inflater.inflate(R.layout.tuterminos, container, false);

        // Inicializacion dereferences encuesta, so it is skipped when encuesta is null.
        if(fragmentactivity.encuesta!=null)
            Inicializacion();

        // These lines run after Inicializacion has hidden both buttons, so the buttons end up
        // visible.
        view.findViewById(R.id.btAceptarTerminos).setVisibility(View.VISIBLE);
        view.findViewById(R.id.btSalirTerminos).setVisibility(View.VISIBLE);

        String textolegalcompleto=fragmentactivity.encuesta!=null?fragmentactivity.encuesta.legal:null;

        // Without legal text, the WebView is left empty.
        if(textolegalcompleto==null){
            Log.d(TAG, "textolegalcompleto es NULO");
            return view;
        }

        // The regex \n turns each newline into a blank line in HTML; for example, "Art. 1\nArt. 2"
        // becomes "Art. 1<br/><br/>Art. 2".
        String textolegalconsaltos = textolegalcompleto.replaceAll("\\n", "<br/><br/>");
        WebView texto=(WebView)view.findViewById(R.id.webterminoTO);

        // The font alias robotolight is bound to the samsung_medium asset file, and any Times New
        // Roman or Arial names in the text are rewritten to that alias.
        String htmltextolegal="<html><style type=\"text/css\">@font-face { font-family: 'robotolight';" +
                "src:url('file:///android_asset/fuentes/samsung_medium.ttf');}body { " +
                "font-family: 'robotolight'; }" +
                "</style>"
                +"<body bgcolor=\"#FFFFFF\"> "
                +textolegalconsaltos.replace("Times New Roman", "robotolight").replace("Arial", "robotolight")
                +"</body></html>";

        texto.loadDataWithBaseURL("file:///android_asset/",htmltextolegal, "text/html", "utf-8", null);

        return view;
    }


    /**
     * Returns the string followed by two HTML line breaks, or "" when Utilidades.CadenaValida
     * rejects it, so a missing section adds nothing when strings are joined.
     */
    String AñadeTexto(String cadena){

        if(Utilidades.CadenaValida(cadena))
            return cadena+"<br/><br/>";

        return "";

    }

    void Inicializacion(){

        TextView body = (TextView) view.findViewById(R.id.textotema2);
        body.setText(fragmentactivity.encuesta.campanya);


        TextView textolegal0=(TextView)view.findViewById(R.id.textolegal0);

        // The trimmed title is set only when present; otherwise the layout's own text stays.
        if(Utilidades.CadenaValida(fragmentactivity.encuesta.titulo_legal)){

            textolegal0.setText(fragmentactivity.encuesta.titulo_legal.trim());

        }

        TextView btaceptar=(TextView)view.findViewById(R.id.btAceptarTerminos);

        btaceptar.setVisibility(View.GONE);

        btaceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // esOpinion2 picks between two question flows; both use the same container and
                // animations but different fragment tags.
                if(!fragmentactivity.esOpinion2){


                    Fragment fragmentpreguntas=new TuOpinionPreguntasFragment();
                    FragmentManager mFragmentManager = fragmentactivity.getSupportFragmentManager();
                    FragmentTransaction mFragmentTransaction =  mFragmentManager.beginTransaction();

                    mFragmentTransaction.setCustomAnimations(R.anim.avanza_in, R.anim.avanza_out);

                    mFragmentTransaction.replace(R.id.LayoutFragmentTuOpinion,fragmentpreguntas,"fragpreguntas");
                    mFragmentTransaction.commitAllowingStateLoss();

                }
                else{

                    Fragment fragmentpreguntas=new TuOpinionPreguntas2Fragment();
                    FragmentManager mFragmentManager = fragmentactivity.getSupportFragmentManager();
                    FragmentTransaction mFragmentTransaction =  mFragmentManager.beginTransaction();

                    mFragmentTransaction.setCustomAnimations(R.anim.avanza_in, R.anim.avanza_out);

                    mFragmentTransaction.replace(R.id.LayoutFragmentTuOpinion,fragmentpreguntas,"fragpreguntas2");
                    mFragmentTransaction.commitAllowingStateLoss();

                }

            }
        });

        TextView btsalir=(TextView)view.findViewById(R.id.btSalirTerminos);
        btsalir.setVisibility(View.GONE);

        btsalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A survey that is not mandatory closes the activity directly.
                if(!fragmentactivity.esmandatory)
                    fragmentactivity.finish();
                else
                    fragmentactivity.DialogoSalirEncuesta();
            }
        });


    }
}
