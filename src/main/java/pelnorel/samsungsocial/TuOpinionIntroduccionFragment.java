/*
 * Shows the introduction page of a survey held by TuOpinionActivity. It sets the campaign name and
 * renders the introduction text in a transparent WebView with a bundled font. One button replaces
 * the page with TuOpinionTerminosFragment in LayoutFragmentTuOpinion. An exit button appears only
 * for mandatory surveys and opens the activity's exit dialog.
 */
package pelnorel.samsungsocial;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

public class TuOpinionIntroduccionFragment extends Fragment {

    View view;
    TuOpinionActivity fragmentactivity;

    static String TAG="TuOpinionIntroduccionFragment";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentactivity=(TuOpinionActivity)super.getActivity();
        view=inflater.inflate(R.layout.tuintroduccion,container,false);

        Inicializacion();
        return view;
    }

    void Inicializacion(){
        TextView textotema1=(TextView)view.findViewById(R.id.textotema1);

        TextView textotema2=(TextView)view.findViewById(R.id.textotema2);
        textotema2.setText(fragmentactivity.encuesta.campanya);

        // The regex "\\n" matches a newline character, and each newline becomes two HTML breaks so
        // paragraphs keep a gap.
        String introduccion=fragmentactivity.encuesta.introduccion.replaceAll("\\n","<br/><br/>");

        WebView webIntroduccion=(WebView)view.findViewById(R.id.webIntroduccion);
        // The asset base URL lets the @font-face url load the bundled font. Replacing "Times New
        // Roman" and "Arial" makes inline font styles in the text use that same font.
        webIntroduccion.loadDataWithBaseURL("file:///android_asset/","<html><style type=\"text/css\">@font-face { font-family: 'robotolight';src:url('file:///android_asset/fuentes/samsung_regular.ttf');}body { font-family: 'robotolight'; }</style><body> "+introduccion.replace("Times New Roman","robotolight").replace("Arial","robotolight")+"</body></html>","text/html","utf-8",null);
        webIntroduccion.setBackgroundColor(Color.TRANSPARENT);
        webIntroduccion.setLayerType(webIntroduccion.LAYER_TYPE_SOFTWARE,null);

        TextView buttonempezarencuesta=(TextView)view.findViewById(R.id.btEmpezar);
        buttonempezarencuesta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TuOpinionTerminosFragment terminos=new TuOpinionTerminosFragment();

                // The transaction replaces the whole survey container and tags the new page.
                // commitAllowingStateLoss lets it commit even after the activity state was saved,
                // at the risk of losing it on restore.
                FragmentTransaction transaction=fragmentactivity.getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.avanza_in,R.anim.avanza_out);
                transaction.replace(R.id.LayoutFragmentTuOpinion,terminos,"TuOpinionTerminosFragment");

                transaction.commitAllowingStateLoss();


            }
        });

        TextView btSalir=(TextView)view.findViewById(R.id.btSalir);
        // The button is visible only for mandatory surveys, where the label becomes "salir", so
        // the "cancelar" label is set only on a hidden button.
        String textobotonsalir=getString(R.string.cancelar);
        if(fragmentactivity.esmandatory){
            btSalir.setVisibility(View.VISIBLE);
            textobotonsalir=getString(R.string.salir);
        }else{
            btSalir.setVisibility(View.GONE);
        }
        btSalir.setText(textobotonsalir);

        btSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                fragmentactivity.DialogoSalirEncuesta();

            }
        });
    }

}
