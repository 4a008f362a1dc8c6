/*
 * Runs the question pages of a second-kind survey. It copies the activity's questions, shows the
 * one flagged primera through Pregunta2Fragment in FramePreguntas, and on Siguiente records the
 * answer and moves on. It shares state with TuOpinionActivity: id_pregunta_actual,
 * id_pregunta_siguiente, and two answered lists that grow together by one entry per question.
 * ActualizaBotones shows Siguiente or Terminar from id_pregunta_siguiente. Terminar validates the
 * answer and sends everything in TaskEnviaEncuesta2, then after a short delay shows a promo or
 * thanks page, or undoes the last answer on failure.
 */
package pelnorel.samsungsocial;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

public class TuOpinionPreguntas2Fragment extends Fragment {

    View view;
    TuOpinionActivity fragmentactivity;
    TuOpinionPreguntas2Fragment fragpreguntas;
    Pregunta2Fragment pregunta2Fragment;
    LinearLayout LayoutSiguiente;
    LinearLayout LayoutTerminar;
    String encuestaseleccionada="";
    int paganterior=0;
    int posicion=0;
    boolean finanimacion=true;
    static String TAG="TuOpinionPreg2Fragment";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentactivity=(TuOpinionActivity) super.getActivity();
        view=inflater.inflate(R.layout.tupreguntas2,container,false);
        fragpreguntas=this;

        // A new list on each view creation keeps a recreated fragment from duplicating the
        // questions.
        fragmentactivity.listapreguntas=new ArrayList<>();
        fragmentactivity.listapreguntas.addAll(fragmentactivity.encuesta.preguntas);
        encuestaseleccionada=fragmentactivity.encuesta.id_opinion_condicional1;

        TextView textotema2=(TextView)view.findViewById(R.id.textotema2);
        textotema2.setText(fragmentactivity.encuesta.campanya);

        LinearLayout layoutSiguiente=(LinearLayout)view.findViewById(R.id.LayoutSiguiente);
        // Siguiente stays hidden until ActualizaBotones sees a next question id of 0 or more.
        layoutSiguiente.setVisibility(View.GONE);

        Inicializacion();
        return view;
    }


    /**
     * Each change hides Siguiente again, so it reappears only after ActualizaBotones runs for the
     * new question. The first question passes true to skip the animation.
     */
    void CambiaPregunta(int idpregunta,boolean sinanimacion){
        LinearLayout layoutSiguiente=(LinearLayout)view.findViewById(R.id.LayoutSiguiente);
        layoutSiguiente.setVisibility(View.GONE);

        FragmentTransaction transaction=fragmentactivity.getSupportFragmentManager().beginTransaction();
        // The button handlers read the answer from this field, so it must point at the question
        // now shown.
        pregunta2Fragment=Pregunta2Fragment.newInstance(idpregunta);

        if(!sinanimacion){transaction.setCustomAnimations(R.anim.avanza_in,R.anim.avanza_out);}
        transaction.replace(R.id.FramePreguntas,pregunta2Fragment);
        transaction.commitAllowingStateLoss();
    }

    void ActualizaBotones(){
        TextView btSalirPreguntas=(TextView)view.findViewById(R.id.btSalirPreguntas);
        LayoutSiguiente=(LinearLayout)view.findViewById(R.id.LayoutSiguiente);
        LayoutTerminar=(LinearLayout)view.findViewById(R.id.LayoutTerminar);

        if(pregunta2Fragment==null){
            Log.d(TAG,"pregunta2Fragment es null");
        }

        // Example: id_pregunta_siguiente 14 shows Siguiente, and -2 shows Terminar. Any other
        // negative value leaves both layouts as they were.
        if(fragmentactivity.id_pregunta_siguiente>=0){
            Log.d(TAG,"Actualiza botones - muestra siguiente");
            LayoutTerminar.setVisibility(View.GONE);
            LayoutSiguiente.setVisibility(View.VISIBLE);
        }

        if(fragmentactivity.id_pregunta_siguiente==-2){
            Log.d(TAG,"Actualiza botones - muestra terminar");
            // This label is what the Terminar click handler compares against to choose between
            // sending and exiting.
            btSalirPreguntas.setText(getResources().getString(R.string.terminar));
            LayoutTerminar.setVisibility(View.VISIBLE);
            LayoutSiguiente.setVisibility(View.GONE);
        }

    }

    void Inicializacion(){


        try{

            // Only the first question flagged primera is shown. If none is flagged, FramePreguntas
            // stays empty.
            for(int i=0; i<fragmentactivity.listapreguntas.size(); i++){
                if(fragmentactivity.listapreguntas.get(i).primera){
                    CambiaPregunta(fragmentactivity.listapreguntas.get(i).Id_opinion2_pregunta,true);
                    break;
                }

            }

            // This is inside the try, so an exception above leaves the progress bar visible.
            ProgressBar progresspreguntas=(ProgressBar)view.findViewById(R.id.progresspreguntas);
            progresspreguntas.setVisibility(View.GONE);

        }catch (Exception ex){ex.printStackTrace();}


        LinearLayout LayoutTerminar=(LinearLayout)view.findViewById(R.id.LayoutTerminar);
        final TextView btSalirPreguntas=(TextView)view.findViewById(R.id.btSalirPreguntas);
        LayoutTerminar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until ActualizaBotones sets the label to "terminar", this button opens the exit
                // dialog instead of sending.
                if(getResources().getString(R.string.terminar).contentEquals(btSalirPreguntas.getText())){

                    if(Utilidades.checkConex(fragmentactivity)==Utilidades.NOINTERNET){

                        Utilidades.DialogoInfo(fragmentactivity,getString(R.string.aviso),getString(R.string.sininternet));

                    }else{

                        // Validation comes before any append. The id is added, then
                        // AsignaValorRespuesta fills respuesta, then the answer is added, so both
                        // lists grow together.
                        if(pregunta2Fragment==null || !pregunta2Fragment.checkDatosValidos()){
                            Utilidades.DialogoInfo(fragmentactivity,getString(R.string.aviso),getString(R.string.avisodatosopinion));
                            return;
                        }
                        fragmentactivity.listapreguntascontestadas.add(fragmentactivity.id_pregunta_actual);
                        pregunta2Fragment.AsignaValorRespuesta();

                        fragmentactivity.listarespuestascontestadas.add(pregunta2Fragment.respuesta);

                        Log.d(TAG,"lista respuestas contestadas final: "+(new Gson()).toJson(fragmentactivity.listarespuestascontestadas));

                        // The thread-pool executor runs this task alongside other AsyncTasks
                        // instead of queueing it serially.
                        TaskEnviaEncuesta2 task=new TaskEnviaEncuesta2();
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

                }else{
                    fragmentactivity.DialogoSalirEncuesta();
                }


            }
        });

        LinearLayout LayoutSiguiente=(LinearLayout)view.findViewById(R.id.LayoutSiguiente);
        LayoutSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No connection check is needed here, since moving to the next question sends
                // nothing.
                if(pregunta2Fragment==null || !pregunta2Fragment.checkDatosValidos()){
                    Utilidades.DialogoInfo(fragmentactivity,getString(R.string.aviso),getString(R.string.avisodatosopinion));
                    return;
                }
                fragmentactivity.listapreguntascontestadas.add(fragmentactivity.id_pregunta_actual);
                pregunta2Fragment.AsignaValorRespuesta();
                fragmentactivity.listarespuestascontestadas.add(pregunta2Fragment.respuesta);

                Log.d(TAG,"lista respuestas contestadas: "+(new Gson()).toJson(fragmentactivity.listarespuestascontestadas));

                // The next id is read from the activity at tap time, after the current answer has
                // been recorded.
                CambiaPregunta(fragmentactivity.id_pregunta_siguiente,false);
            }
        });


    }


    /**
     * resultadoenvio is written in doInBackground and read in onPostExecute, which AsyncTask runs
     * on the main thread after the background work.
     */
    private class TaskEnviaEncuesta2 extends AsyncTask<String,Void,String> {
        ProgressDialog progressDialog;
        boolean resultadoenvio=false;

        @Override
        protected void onPreExecute() {
            progressDialog=ProgressDialog.show(fragmentactivity,"",getResources().getString(R.string.enviandoencuesta));
        }

        @Override
        protected String doInBackground(String... strings) {
            resultadoenvio=EnvioEncuestaTO2();

            return null;
        }


        @Override
        protected void onPostExecute(String s) {

            // The Handler is created on the main thread, so the result is handled there 1000 ms
            // later while the progress dialog stays up.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    try{
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        if(resultadoenvio){
                            FragmentTransaction transaction;
                            // A valid id_promocion leads to the promo page; otherwise the thanks
                            // page is shown.
                            if(Utilidades.CadenaValida(fragmentactivity.encuesta.id_promocion)){
                                TuOpinionPromofinFragment promo=new TuOpinionPromofinFragment();

                                transaction=fragmentactivity.getSupportFragmentManager().beginTransaction();
                                transaction.setCustomAnimations(R.anim.avanza_in,R.anim.avanza_out);
                                transaction.replace(R.id.LayoutFragmentTuOpinion,promo,"fragmentpromo");

                                transaction.commitAllowingStateLoss();
                            }else{
                                TuOpinionGraciasFragment gracias=new TuOpinionGraciasFragment();

                                transaction=fragmentactivity.getSupportFragmentManager().beginTransaction();
                                transaction.setCustomAnimations(R.anim.avanza_in,R.anim.avanza_out);
                                transaction.replace(R.id.LayoutFragmentTuOpinion,gracias,"fragmentgracias");

                                transaction.commitAllowingStateLoss();
                            }

                        }else{
                            // The last answer leaves both lists again, so a retry with Terminar
                            // appends it only once.
                            fragmentactivity.listapreguntascontestadas.remove(fragmentactivity.listapreguntascontestadas.size()-1);
                            fragmentactivity.listarespuestascontestadas.remove(fragmentactivity.listarespuestascontestadas.size()-1);
                            Utilidades.DialogoInfo(fragmentactivity,getString(R.string.aviso),getString(R.string.problemaencuesta));
                        }
                    }catch (Exception ex){
                        // The answered lists are not trimmed here, unlike on the failed-send path
                        // above.
                        ex.printStackTrace();
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Utilidades.DialogoInfo(fragmentactivity,getString(R.string.aviso),getString(R.string.problemaencuesta));
                    }


                }
            },1000);


        }
    }

    /**
     * Runs on the background thread. It parses id_opinion2 as an int, wraps it with the answers in
     * DatosRespuestas, serializes that with Gson and returns whether EnviaEncuesta2 reports
     * success.
     */
    boolean EnvioEncuestaTO2(){
        boolean enviado=false;

        DatosRespuestas datos=new DatosRespuestas(fragmentactivity,Integer.parseInt(fragmentactivity.encuesta.id_opinion2),fragmentactivity.listarespuestascontestadas);
        Gson gson=new Gson();
        String json=gson.toJson(datos);

        Log.d(TAG,"json envio encuesta: "+json);

        enviado=Utilidades.EnviaEncuesta2(json);

        return enviado;
    }

}
