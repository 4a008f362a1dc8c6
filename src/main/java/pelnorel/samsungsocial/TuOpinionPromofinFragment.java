/*
 * Shows the closing screen of a survey that carries a promotion, and lets the user reveal, copy
 * and follow a promo code. Inicializacion fills the fixed texts, hides the code panel, wires the
 * finish button and starts TaskObtienePromo. That task's onPostExecute reads the fetched Promocion
 * and picks one of three layouts: a plain link, a request-code button, or a code that is already
 * assigned. The request-code button starts TaskObtieneCodigoPromo, which fills the same widgets
 * and animates the panel in. Both tasks read the promotion id from the host activity's encuesta
 * and find their widgets in the view inflated in onCreateView or, for the legal-text bar, through
 * the activity.
 */
package pelnorel.samsungsocial;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class TuOpinionPromofinFragment extends Fragment {

    static  String TAG="TuOpinionPromofinFragment";
    /**
     * Inflated layout, kept so the tasks' onPostExecute methods and click listeners can find
     * widgets after onCreateView has returned.
     */
    View view;
    /**
     * Host activity, which supplies encuesta, the legal-text bar and the context for dialogs and
     * intents; the cast in onCreateView throws ClassCastException if this fragment is attached to
     * any other activity type.
     */
    TuOpinionActivity fragmentactivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Must be set before Inicializacion runs, because Inicializacion reads encuesta through
        // this field.
        fragmentactivity = (TuOpinionActivity) super.getActivity();

        view = inflater.inflate(R.layout.tupromofin, container, false);

        Inicializacion();
        return view;
    }

    /**
     * Builds a modal dialog that renders the given legal HTML in a WebView with a spinner; show is
     * the last step, so any exception while building it is printed and no dialog appears.
     */
    void DialogCondicionesPromo(String textocondiciones){

        try{
            final Dialog condicionesdialog = new Dialog(fragmentactivity);
            condicionesdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            condicionesdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            condicionesdialog.setContentView(R.layout.basespromopopup);
            Context context=condicionesdialog.getContext();
            // Taps outside the dialog don't dismiss it; only the two close controls below do.
            condicionesdialog.setCanceledOnTouchOutside(false);

            WebView webterminos= (WebView) condicionesdialog.findViewById(R.id.webterminospromo);

            final ProgressBar progreso=(ProgressBar)condicionesdialog.findViewById(R.id.progressterminos);
            progreso.setVisibility(View.VISIBLE);

            // The client drives the spinner: it is shown when a page starts and hidden one second
            // after the page finishes.
            webterminos.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    progreso.setVisibility(View.VISIBLE);
                    // Returning true cancels the navigation, so a tapped link leaves the current
                    // page loaded in the WebView.
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    progreso.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    Handler handler=new Handler();
                    Runnable run=new Runnable() {
                        @Override
                        public void run() {
                            progreso.setVisibility(View.GONE);
                        }
                    };
                    // The Handler is created inside onPageFinished, which runs on the main thread,
                    // so the hide runs on the main looper 1000 ms later.
                    handler.postDelayed(run,1000);

                }

            });


            // Wraps the text in a page whose default font is the bundled robotolight asset; any
            // Times New Roman or Arial names in the incoming HTML are rewritten to that family, so
            // "font-family: Arial" becomes "font-family: robotolight". A null argument throws
            // NullPointerException here, and the catch below handles it.
            String htmltextolegal="<html><style type=\"text/css\">@font-face { font-family: 'robotolight';" +
                    "src:url('file:///android_asset/fuentes/robotolight.ttf');}body { " +
                    "font-family: 'robotolight'; }" +
                    "</style>"
                    +"<body bgcolor=\"#FFFFFF\"> "
                    +textocondiciones.replace("Times New Roman", "robotolight").replace("Arial", "robotolight")
                    +"</body></html>";

            webterminos.loadDataWithBaseURL("file:///android_asset/",htmltextolegal, "text/html", "utf-8",null);

            // There are two close controls, this layout and the text button below, and each one
            // only dismisses the dialog.
            LinearLayout btcancelar=(LinearLayout)condicionesdialog.findViewById(R.id.LayoutCerrarPopup);
            btcancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    condicionesdialog.dismiss();
                }
            });

            TextView btcerrar=(TextView)condicionesdialog.findViewById(R.id.botoncerrarbasespromo);
            btcerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    condicionesdialog.dismiss();
                }
            });


            webterminos.refreshDrawableState();

            condicionesdialog.show();

        }
        catch (Exception ex){
            ex.printStackTrace();

        }



    }

    /**
     * Fetches the survey's promotion off the main thread and builds the result screen from it; the
     * String result is always null, and the parsed Promocion travels in the field.
     */
    private class TaskObtienePromo extends AsyncTask<String, Void, String> {

        /**
         * Written in doInBackground and read in onPostExecute and by the listeners it sets; null
         * leaves the screen as Inicializacion set it.
         */
        Promocion promocion;

        @Override
        protected void onPreExecute(){}


        @Override
        protected String doInBackground(String... params) {

            String id_promo= fragmentactivity.encuesta.id_promocion;

            // A blocking parse is fine here because it runs on a pool thread.
            promocion= Utilidades.ParseaPromocion(fragmentactivity,id_promo);

            return null;
        }


        /**
         * Runs on the main thread. Branch order: a promotion that is not a draw (sorteo false)
         * only gets the link; a draw with no code either offers to request one or shows its text;
         * a draw with a code shows the code panel.
         */
        protected void onPostExecute(String respuesta) {

            if(promocion==null)
                return;


            // Looked up through the activity rather than this fragment's view.
            final LinearLayout lvextratext=(LinearLayout)fragmentactivity.findViewById(R.id.LayoutTextoLegal);

            // The bar is shown only when there is legal text and the promotion is not a
            // superpromocion; a tap opens OpcionesActivity with option 7 and the raw legal text,
            // while the code branches below open DialogCondicionesPromo instead.
            if(Utilidades.CadenaValida(promocion.texto_legal)&&!promocion.superpromocion){
                lvextratext.setVisibility(View.VISIBLE);
                lvextratext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent mainintent = new Intent();
                        mainintent.setClass(fragmentactivity, OpcionesActivity.class);

                        mainintent.putExtra("opcion", 7);
                        mainintent.putExtra("textolegal", promocion.texto_legal);

                        startActivity(mainintent);
                    }
                });
            }
            else {
                lvextratext.setVisibility(View.GONE);
            }


            TextView textoenlace=(TextView)view.findViewById(R.id.textoenlace);


            // Non-draw promotion: the link keeps its layout text and opens promocion.enlace
            // through Utilidades.LanzaExterna.
            if(!promocion.sorteo){

                textoenlace.setVisibility(View.VISIBLE);


                textoenlace.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utilidades.LanzaExterna(promocion.enlace, promocion.nombre, fragmentactivity, true, Utilidades.visordefecto);
                    }
                });

            }
            else
            if(!Utilidades.CadenaValida(promocion.codigo)){

                TextView textorestantes=(TextView)view.findViewById(R.id.textorestantes);
                // The counter appears only when num_libre is non-empty and not "0", texto is empty
                // and mostrar_restantes is set; for example, num_libre "15" gives "Quedan 15
                // códigos libres.".
                if(Utilidades.CadenaValida(promocion.num_libre)&&!promocion.num_libre.contentEquals("0")&&!Utilidades.CadenaValida(promocion.texto)&&promocion.mostrar_restantes){

                    textorestantes.setVisibility(View.VISIBLE);
                    textorestantes.setText("Quedan "+promocion.num_libre+" códigos libres.");
                }


                // An empty texto means no code was obtained earlier, so the link becomes the
                // request-code button.
                if(!Utilidades.CadenaValida(promocion.texto)) {
                    Log.d(TAG, "No ha habido obtencion de codigo anterior");


                    textoenlace.setVisibility(View.VISIBLE);
                    textoenlace.setText("Obtener código promocional");
                    textoenlace.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The button is hidden on the first tap, so it can't be tapped again
                            // while the request is running.
                            textoenlace.setVisibility(View.GONE);


                            LinearLayout layout_codigopromo = (LinearLayout) TuOpinionPromofinFragment.this.view.findViewById(R.id.LayoutCodigoPromo);
                            // Starting state for the grow-in that TaskObtieneCodigoPromo runs:
                            // invisible at 30% scale, then animated to full size and opacity over
                            // 500 ms.
                            layout_codigopromo.setAlpha(0);
                            layout_codigopromo.setScaleX(0.3f);
                            layout_codigopromo.setScaleY(0.3f);
                            layout_codigopromo.setVisibility(View.VISIBLE);


                            new TaskObtieneCodigoPromo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        }
                    });
                }
                else{

                    Log.d(TAG, "Sin codigo y con texto");

                    // A draw with text but no code: the text takes the counter's place and the
                    // code panel stays hidden.
                    textoenlace.setVisibility(View.GONE);
                    textorestantes.setVisibility(View.VISIBLE);
                    textorestantes.setText(promocion.texto);

                    LinearLayout layout_codigo = (LinearLayout) view.findViewById(R.id.LayoutCodigoPromo);
                    layout_codigo.setVisibility(View.GONE);

                }


            }
            else{

                TextView textocodigo = (TextView) view.findViewById(R.id.textocodigopromcional);
                textocodigo.setText(promocion.codigo);
                textocodigo.setTextIsSelectable(true);
                LinearLayout copiar=(LinearLayout)view.findViewById(R.id.LayoutCopiarCodigo);
                // When the code was not awarded, the copy control is hidden; this block and the
                // next one both run, so the text ends up grey at 24 dp. Sizes are passed in pixels
                // because convertDpToPixel has already converted them.
                if(!promocion.premiado){
                    textocodigo.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utilidades.convertDpToPixel(fragmentactivity, 22));
                    copiar.setVisibility(View.GONE);

                }

                if(!promocion.premiado){

                    textocodigo.setTextColor(ContextCompat.getColor(fragmentactivity, R.color.gris));
                    textocodigo.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utilidades.convertDpToPixel(fragmentactivity, 24));
                    copiar.setVisibility(View.GONE);
                }

                TextView textofinpromocion=(TextView) view.findViewById(R.id.textofinpromocion);
                textofinpromocion.setText(promocion.texto);

                LinearLayout layout_codigo = (LinearLayout) view.findViewById(R.id.LayoutCodigoPromo);
                // The panel is shown at once at full opacity, undoing the alpha 0 and disabled
                // state from Inicializacion, because no request animation runs in this branch.
                layout_codigo.setAlpha(1);
                layout_codigo.setVisibility(View.VISIBLE);
                layout_codigo.setEnabled(true);

                if(!Utilidades.CadenaValida(promocion.codigo)){
                    textocodigo.setAlpha(0);
                    copiar.setAlpha(0);
                    textocodigo.setEnabled(false);
                    copiar.setEnabled(false);
                }


                copiar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) fragmentactivity.getSystemService(Context.CLIPBOARD_SERVICE);

                            String texto= textocodigo.getText().toString();

                            // Only the first line of the shown text is copied
                            try {

                                // With no newline, indexOf returns -1 and substring throws
                                // StringIndexOutOfBoundsException; the catch keeps the whole text.
                                // For example, "AB12CD\nValid in store" copies "AB12CD".
                                texto = texto.substring(0,texto.indexOf("\n"));

                            }
                            catch (Exception ex){

                                ex.printStackTrace();

                            }

                            Log.d("texto copiado","texto copiado: "+texto);

                            // Surrounding spaces are trimmed before the text goes to the
                            // clipboard.
                            clipboard.setText(texto.trim());
                            Toast.makeText(fragmentactivity,getResources().getString(R.string.copiado),Toast.LENGTH_SHORT).show();

                        }
                        catch (Exception ex){

                            ex.printStackTrace();
                        }

                    }
                });

                // The same bar was already set up above; this later setup replaces its visibility
                // and listener, so in this branch any legal text opens DialogCondicionesPromo
                // whether or not the promotion is a superpromocion.
                final LinearLayout lvextratext2=(LinearLayout)fragmentactivity.findViewById(R.id.LayoutTextoLegal);

                if(Utilidades.CadenaValida(promocion.texto_legal)){
                    lvextratext2.setVisibility(View.VISIBLE);
                    lvextratext2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            DialogCondicionesPromo(promocion.texto_legal);
                        }
                    });
                }
                else {
                    lvextratext2.setVisibility(View.GONE);
                }


                TextView bcodigo=(TextView)view.findViewById(R.id.bEnlaceCodigo);
                // The link button appears only when both a code and a link exist, and fades in
                // from alpha 0 over 300 ms.
                if(Utilidades.CadenaValida(promocion.codigo)&&Utilidades.CadenaValida(promocion.enlace)){
                    bcodigo.setAlpha(0);
                    bcodigo.setVisibility(View.VISIBLE);
                    bcodigo.animate().setDuration(300).alpha(1);

                    bcodigo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Utilidades.LanzaExterna(promocion.enlace,promocion.nombre,fragmentactivity,true,Utilidades.visordefecto);
                        }
                    });

                }
                else{
                    bcodigo.setVisibility(View.GONE);
                }


            }


        }



    }

    /**
     * Requests a code for the promotion after the user taps the request button, then fills the
     * panel that Inicializacion left hidden and animates it in.
     */
    private class TaskObtieneCodigoPromo extends AsyncTask<String, Void, String> {

        Promocion promocion;

        @Override
        protected void onPreExecute(){}


        @Override
        protected String doInBackground(String... params) {

            String id_promo= fragmentactivity.encuesta.id_promocion;

            // Uses ParseaCodigoPromo rather than ParseaPromocion, with the same promotion id.
            promocion= Utilidades.ParseaCodigoPromo(fragmentactivity,id_promo);

            return null;
        }


        protected void onPostExecute(String result) {

            if(promocion==null)
                return;


            TextView textocodigo = (TextView) view.findViewById(R.id.textocodigopromcional);
            textocodigo.setText(promocion.codigo);
            textocodigo.setTextIsSelectable(true);
            LinearLayout copiar=(LinearLayout)view.findViewById(R.id.LayoutCopiarCodigo);

            // Only the 22 dp size and the hidden copy control apply here; unlike the assigned-code
            // branch, there is no grey step.
            if(!promocion.premiado){
                textocodigo.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utilidades.convertDpToPixel(fragmentactivity, 22));
                copiar.setVisibility(View.GONE);

            }


            TextView textofinpromocion=(TextView) view.findViewById(R.id.textofinpromocion);
            textofinpromocion.setText(promocion.texto);

            LinearLayout layout_codigo = (LinearLayout) view.findViewById(R.id.LayoutCodigoPromo);
            // Animates from the alpha 0 and 0.3 scale set by the tap handler to full size over 500
            // ms.
            layout_codigo.animate().setDuration(500).alpha(1).scaleX(1).scaleY(1);
            layout_codigo.setEnabled(true);

            // When the response holds no code, the code text and copy control stay invisible and
            // disabled, while the rest of the panel, such as textofinpromocion, still shows.
            if(!Utilidades.CadenaValida(promocion.codigo)){
                textocodigo.setAlpha(0);
                copiar.setAlpha(0);
                textocodigo.setEnabled(false);
                copiar.setEnabled(false);
            }


            copiar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) fragmentactivity.getSystemService(Context.CLIPBOARD_SERVICE);

                        String texto= textocodigo.getText().toString();

                        // Only the first line of the shown text is copied
                        try {

                            // Same first-line rule as in TaskObtienePromo: when there is no
                            // newline, the caught exception leaves the text whole.
                            texto = texto.substring(0,texto.indexOf("\n"));

                        }
                        catch (Exception ex){

                            ex.printStackTrace();

                        }

                        Log.d("texto copiado", "texto copiado: " + texto);

                        clipboard.setText(texto.trim());
                        Toast.makeText(fragmentactivity,getResources().getString(R.string.copiado),Toast.LENGTH_SHORT).show();

                    }
                    catch (Exception ex){

                        ex.printStackTrace();
                    }

                }
            });




            // Replaces the bar setup from TaskObtienePromo's draw branch, so legal text now opens
            // DialogCondicionesPromo.
            final LinearLayout lvextratext2=(LinearLayout)fragmentactivity.findViewById(R.id.LayoutTextoLegal);

            if(Utilidades.CadenaValida(promocion.texto_legal)){
                lvextratext2.setVisibility(View.VISIBLE);
                lvextratext2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        DialogCondicionesPromo(promocion.texto_legal);
                    }
                });
            }
            else {
                lvextratext2.setVisibility(View.GONE);
            }




            TextView bcodigo=(TextView)view.findViewById(R.id.bEnlaceCodigo);
            if(Utilidades.CadenaValida(promocion.codigo)&&Utilidades.CadenaValida(promocion.enlace)){
                bcodigo.setAlpha(0);
                bcodigo.setVisibility(View.VISIBLE);
                bcodigo.animate().setDuration(300).alpha(1);

                bcodigo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Utilidades.LanzaExterna(promocion.enlace,promocion.nombre,fragmentactivity,true,Utilidades.visordefecto);
                    }
                });

            }
            else{
                bcodigo.setVisibility(View.GONE);
            }




        }



    }

    /**
     * Sets up the fixed part of the screen and starts the promotion fetch; view and
     * fragmentactivity must already be set.
     */
    void Inicializacion(){

        TextView body = (TextView) view.findViewById(R.id.textotema2);
        body.setText(fragmentactivity.encuesta.campanya);



        TextView textofinalpromo=(TextView)view.findViewById(R.id.textopromofin);
        // Falls back to a fixed Spanish thank-you message when the survey has no closing promo
        // text.
        if(Utilidades.CadenaValida(fragmentactivity.encuesta.textofinalpromocion))
            textofinalpromo.setText(fragmentactivity.encuesta.textofinalpromocion);
        else
            textofinalpromo.setText("Gracias por participar!");




        TextView btTerminar = (TextView) view.findViewById(R.id.btTerminar);

        LinearLayout layout_codigo = (LinearLayout) view.findViewById(R.id.LayoutCodigoPromo);
        // Hidden and disabled until one of the tasks reveals it.
        layout_codigo.setAlpha(0);
        layout_codigo.setEnabled(false);


        btTerminar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The legal bar is found through the activity, and replacing this fragment doesn't
                // touch it, so it is hidden explicitly before the thanks screen appears.
                final LinearLayout layouttextolegal=(LinearLayout)fragmentactivity.findViewById(R.id.LayoutTextoLegal);
                layouttextolegal.setVisibility(View.GONE);

                Fragment fragmentgracias=new TuOpinionGraciasFragment();
                FragmentManager mFragmentManager = fragmentactivity.getSupportFragmentManager();
                FragmentTransaction mFragmentTransaction =  mFragmentManager.beginTransaction();

                mFragmentTransaction.setCustomAnimations(R.anim.avanza_in, R.anim.avanza_out);

                mFragmentTransaction.replace(R.id.LayoutFragmentTuOpinion,fragmentgracias,"fraggracias");
                // commitAllowingStateLoss avoids an IllegalStateException if the tap comes after
                // the activity has saved its state.
                mFragmentTransaction.commitAllowingStateLoss();
            }
        });


        // The pool executor lets this fetch run alongside other AsyncTasks instead of waiting in
        // the default serial queue.
        new TaskObtienePromo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);





    }
}
