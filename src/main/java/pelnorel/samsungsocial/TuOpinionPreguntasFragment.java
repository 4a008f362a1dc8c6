/*
 * Runs a paged questionnaire screen. It copies the survey's questions from the host activity into
 * a shared list and shows one question per pager page. It keeps the previous, next and finish
 * buttons and the "n / total" counter in step with the current page. The finanimacion flag gates
 * button navigation: button moves clear it, and the pager listener sets it again near a page edge
 * or when scrolling stops. Finishing first checks that each question has at least one answer flag
 * set, then sends the answers on a background task and replaces this screen with a promotion or
 * thank-you fragment.
 */
package pelnorel.samsungsocial;

import android.app.ProgressDialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class TuOpinionPreguntasFragment extends Fragment {

    /**
     * Host activity, cast in onCreateView; its listapreguntas and encuesta hold the state that
     * every method here reads and that the submission is built from.
     */
    TuOpinionActivity fragmentactivity;
    ViewPagerAvanzado PaginaPreguntas;
    /**
     * True when a button tap may move the pager; CambiaPregunta clears it, and the scroll listener
     * sets it again near a page edge or when scrolling goes idle.
     */
    boolean finanimacion=true;
    View view;
    TextView textoNumPregunta,textototalpreguntas;
    ProgressBar progressNumPregunta;
    TuOpinionPreguntasFragment fragpreguntas;
    /**
     * Taken from the survey when the view is created and placed unchanged into the submitted
     * payload as id_opinion_condicional.
     */
    String encuestaseleccionada="";
    /**
     * Set true by button navigation and false when the user starts dragging the pager.
     */
    boolean cambiaboton=false;
    int cont=0,paganterior=0;
    /**
     * Last page index reported by onPageSelected; ActualizaBotones bases every visibility decision
     * on it rather than on the pager itself.
     */
    int posicion=0;
    static String TAG = "TuOpinionPregFragment";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The cast throws ClassCastException if this fragment is hosted by any other activity
        // type.
        fragmentactivity = (TuOpinionActivity) super.getActivity();
        view = inflater.inflate(R.layout.tupreguntas, container, false);
        fragpreguntas=this;
        // A fresh list is built each time the view is created, so recreating the view does not add
        // the questions a second time.
        fragmentactivity.listapreguntas=new ArrayList<>();
        fragmentactivity.listapreguntas.addAll(fragmentactivity.encuesta.preguntas);
        encuestaseleccionada=fragmentactivity.encuesta.id_opinion_condicional1;
        textoNumPregunta=(TextView)view.findViewById(R.id.textonumpregunta);
        progressNumPregunta=(ProgressBar)view.findViewById(R.id.progressNumPregunta);
        progressNumPregunta.setProgressTintList(ColorStateList.valueOf(Color.BLACK));
        // Must come after the list is filled and the progress bar is found, because
        // AsignaNumeroPregunta reads both.
        AsignaNumeroPregunta(0);
        TextView textotema=(TextView)view.findViewById(R.id.textotema2);
        textotema.setText(fragmentactivity.encuesta.campanya);
        LinearLayout btAnterioroculto=(LinearLayout)view.findViewById(R.id.LayoutAnterior);
        LinearLayout btSiguienteoculto=(LinearLayout)view.findViewById(R.id.LayoutSiguiente);
        // Both buttons start hidden; Inicializacion shows the next button again, so the size check
        // below is what finally keeps it hidden for a one-question survey.
        btAnterioroculto.setVisibility(View.GONE);
        btSiguienteoculto.setVisibility(View.GONE);
        Inicializacion();
        if (fragmentactivity.listapreguntas.size()==1)
            btSiguienteoculto.setVisibility(View.GONE);
        return view;
    }



    /**
     * Writes the question counter. For a multiple survey whose list holds a single question, page
     * 0 shows "Pregunta 1" with an empty bar of 10 and no total; otherwise index 2 of 5 questions
     * shows "3" and "/ 5".
     */
    void AsignaNumeroPregunta(int numpregunta)
    {
        textoNumPregunta = (TextView) view.findViewById(R.id.textonumpregunta);
        textototalpreguntas = (TextView) view.findViewById(R.id.textototalpreguntas);
        // The bar's maximum defaults to the question count; the single-question branch below
        // replaces it with 10.
        progressNumPregunta.setMax(fragmentactivity.listapreguntas.size());
        if ((fragmentactivity.encuesta.encuesta_multiple)&&(numpregunta==0)&&(fragmentactivity.listapreguntas.size()==1))
        {
            textoNumPregunta.setText("Pregunta 1");
            progressNumPregunta.setMax(10);
            progressNumPregunta.setProgress(0);
            textototalpreguntas.setText("");
        }
        else
        {
            textoNumPregunta.setText(String.valueOf(numpregunta+1));
            textototalpreguntas.setText("/ "+fragmentactivity.listapreguntas.size());
        }
    }

    /**
     * Moves the pager one page with animation and adjusts the buttons; callers check the page
     * bounds and finanimacion before calling.
     */
    void CambiaPregunta(boolean adelante)
    {
        // Clearing finanimacion makes further button taps no-ops until the scroll listener reports
        // an edge position or idle.
        finanimacion=false;
        cambiaboton=true;
        LinearLayout btAnterior=(LinearLayout)view.findViewById(R.id.LayoutAnterior);
        LinearLayout btSiguiente=(LinearLayout)view.findViewById(R.id.LayoutSiguiente);
        if (fragmentactivity.listapreguntas.size()==1)
            btSiguiente.setVisibility(View.GONE);
        else
            btSiguiente.setVisibility(View.VISIBLE);

        if (adelante)
            PaginaPreguntas.setCurrentItem(PaginaPreguntas.getCurrentItem()+1,true);

        else
        {
            PaginaPreguntas.setCurrentItem(PaginaPreguntas.getCurrentItem()-1,true);
            btSiguiente.setVisibility(View.VISIBLE);
            // Going back always leaves a later page, so the finish button's label returns to the
            // exit text and it is hidden unless the pager still reports the last page.
            LinearLayout btSalir=(LinearLayout)view.findViewById(R.id.LayoutTerminar);
            TextView textoboton= (TextView)view.findViewById(R.id.btSalirPreguntas);
            textoboton.setText(getResources().getString(R.string.salir));
            if (PaginaPreguntas.getCurrentItem()<fragmentactivity.listapreguntas.size()-1)
                btSalir.setVisibility(View.GONE);
            if (PaginaPreguntas.getCurrentItem()==0)
                btAnterior.setVisibility(View.GONE);
        }
    }


    /**
     * Thin wrapper so the listeners and buttons share one entry point for counter updates.
     */
    void CambiaNumeroPregunta(int posicion)
    {
        AsignaNumeroPregunta(posicion);
    }

    /**
     * Sets button visibility from posicion when scrolling settles. With 5 questions, posicion 2
     * hides finish and shows next and previous; posicion 4 shows finish labelled as terminate and
     * hides next. With one question neither of the first two branches applies, so finish and next
     * keep their current visibility.
     */
    void ActualizaBotones()
    {
        TextView textoboton= (TextView)view.findViewById(R.id.btSalirPreguntas);
        LinearLayout btAnterior=(LinearLayout)view.findViewById(R.id.LayoutAnterior);
        LinearLayout btSiguiente=(LinearLayout)view.findViewById(R.id.LayoutSiguiente);
        LinearLayout btSalir=(LinearLayout)view.findViewById(R.id.LayoutTerminar);
        if (posicion<fragmentactivity.listapreguntas.size()-1)
        {
            btSalir.setVisibility(View.GONE);
            btSiguiente.setVisibility(View.VISIBLE);
        }
        // The posicion>0 test keeps a one-question survey from switching the finish button into
        // terminate mode here.
        if ((posicion==fragmentactivity.listapreguntas.size()-1)&&(posicion>0))
        {
            btSalir.setVisibility(View.VISIBLE);
            textoboton.setText(getResources().getString(R.string.terminar));
            btSiguiente.setVisibility(View.GONE);
        }
        if (posicion==0)
            btAnterior.setVisibility(View.GONE);
        else
            btAnterior.setVisibility(View.VISIBLE);
    };


    /**
     * Builds the pager, its adapter and listener, and wires the three buttons. Any exception
     * during pager setup is printed and swallowed, so the button wiring after the catch still
     * runs.
     */
    void Inicializacion()
    {
        try
        {

            PaginaPreguntas = (ViewPagerAvanzado) view.findViewById(R.id.viewPagerPreguntas);
            PreguntasAdapter adaptadorpreguntas = new PreguntasAdapter(fragmentactivity, fragpreguntas, PaginaPreguntas);
            PaginaPreguntas.setAdapter(adaptadorpreguntas);
            ProgressBar pgpreguntas = (ProgressBar) view.findViewById(R.id.progresspreguntas);
            pgpreguntas.setVisibility(View.GONE); //ocultamos progressbar cuando ya hemos cargado los fragments con las preguntas
            PaginaPreguntas.setTransitionEffect(ViewPagerAvanzado.TransitionEffect.Standard);
            // The page margin is in pixels, giving a 30 px gap between adjacent questions while
            // swiping.
            PaginaPreguntas.setPageMargin(30);
            PaginaPreguntas.setFadeEnabled(true);
            // Keeps one page on each side of the current one alive.
            PaginaPreguntas.setOffscreenPageLimit(1);
            PaginaPreguntas.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                {
                  // positionOffset is the scroll offset within the page, from 0 to 1. Clicks are accepted only
                  // within 15% of either page edge. For example, 0.1 or 0.9 allows a click, and
                  // 0.5 does not.
                  if ((positionOffset<0.15f)||(positionOffset>0.85f))
                      finanimacion=true;
                  else
                      finanimacion=false;
                }

                public void onPageSelected(int position)
                {
                    posicion=position;
                    Log.d(TAG,"posicion: "+posicion);
                }

                public void onPageScrollStateChanged(int state)
                {
                    if (state==ViewPager.SCROLL_STATE_DRAGGING)
                    {
                        cambiaboton=false;
                    }
                    // Once the pager stops, buttons are re-enabled and both the buttons and the
                    // counter are refreshed from the page actually reached, which also corrects a
                    // counter set ahead of time by a button tap.
                    if (state==ViewPager.SCROLL_STATE_IDLE)
                    {
                        finanimacion=true;
                         ActualizaBotones();
                        CambiaNumeroPregunta(PaginaPreguntas.getCurrentItem());
                    }
                }

            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        LinearLayout btAnterior=(LinearLayout)view.findViewById(R.id.LayoutAnterior);
        btAnterior.setVisibility(View.GONE);
        btAnterior.setOnClickListener(new LinearLayout.OnClickListener()
        {
            public void onClick(View v)
            {
                // A tap while a page change is still running is dropped because finanimacion is
                // false.
                if ((PaginaPreguntas.getCurrentItem() > 0) && (finanimacion))
                {
                    // The counter is updated before the move starts, so it shows the target number
                    // during the animation.
                    CambiaNumeroPregunta(PaginaPreguntas.getCurrentItem()-1);
                    CambiaPregunta(false);
                }
            }
        });
        LinearLayout btSalir=(LinearLayout)view.findViewById(R.id.LayoutTerminar);
        final TextView textoboton= (TextView)view.findViewById(R.id.btSalirPreguntas);
        btSalir.setOnClickListener(new LinearLayout.OnClickListener() {
            public void onClick(View v)
            {
                // One button serves both exit and finish; the mode is chosen by comparing its
                // label with the terminate string, which ActualizaBotones sets on the last page
                // and CambiaPregunta replaces when going back.
                if (getResources().getString(R.string.terminar).contentEquals(textoboton.getText()))
                {
                    // pendientes is the 1-based number of the first unanswered question, for
                    // example 3 for index 2, so the toast shows 3 and the pager jumps to page 2.
                    int pendientes=EncuestaTerminada();
                    if (pendientes!=0)
                    {
                        Toast mensaje=Toast.makeText(fragmentactivity,getResources().getString(R.string.sinterminarcuestionario)+" "+pendientes, Toast.LENGTH_LONG);
                        mensaje.show();
                        PaginaPreguntas.setCurrentItem(pendientes-1);
                    }
                    else
                    {
                        // Without a connection only an info dialog is shown and nothing is sent.
                        if (Utilidades.checkConex(fragmentactivity)==Utilidades.NOINTERNET)
                        {
                            Utilidades.DialogoInfo(fragmentactivity, getString(R.string.aviso), getString(R.string.sininternet));
                        }
                        else
                        {
                            // Runs on the thread pool instead of the default serial executor, so
                            // other queued tasks do not delay the send.
                            new TaskEnviaEncuesta().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                }
                else
                    fragmentactivity.DialogoSalirEncuesta();
            }
        });
        LinearLayout btSiguiente=(LinearLayout)view.findViewById(R.id.LayoutSiguiente);
        btSiguiente.setVisibility(View.VISIBLE);
        btSiguiente.setOnClickListener(new LinearLayout.OnClickListener()
        {
            public void onClick(View v)
            {
                // The last valid index is size-1, so on the final page the tap does nothing.
                if ((PaginaPreguntas.getCurrentItem() < fragmentactivity.listapreguntas.size()-1) && (finanimacion))
                {
                    CambiaNumeroPregunta(PaginaPreguntas.getCurrentItem()+1);
                    CambiaPregunta(true);
                }
            }
        });
    }

    /**
     * Builds one text payload with the terminal id, survey id, conditional id and a 0 or 1 flag
     * for answers 1 to 4 of questions 1 to 12, and returns the result of Utilidades.EnviaEncuesta.
     * Questions the list lacks are sent as 0. It is called from doInBackground, off the main
     * thread.
     */
    boolean EnvioEncuestaTO()
    {
        return Utilidades.EnviaEncuesta("{terminalid: \""+Utilidades.ObtieneIdentificador(fragmentactivity)+"\", test: false, id_opinion: " + fragmentactivity.encuesta.id_opinion + ", id_opinion_condicional: " +encuestaseleccionada+", respuesta1_1: " + Respuesta(0,1) + ", respuesta1_2: " +Respuesta(0,2) + ", respuesta1_3: " + Respuesta(0,3) + ", respuesta1_4: " + Respuesta(0,4) + ", respuesta2_1: " + Respuesta(1,1) + ", respuesta2_2: " +Respuesta(1,2) + ", respuesta2_3: " + Respuesta(1,3) + ", respuesta2_4: " + Respuesta(1,4) + ", respuesta3_1: " + Respuesta(2,1) + ", respuesta3_2: " +Respuesta(2,2) + ", respuesta3_3: " + Respuesta(2,3) + ", respuesta3_4: " + Respuesta(2,4) + ", respuesta4_1: " + Respuesta(3,1) + ", respuesta4_2: " +Respuesta(3,2) + ", respuesta4_3: " + Respuesta(3,3) + ", respuesta4_4: " + Respuesta(3,4) + ", respuesta5_1: " + Respuesta(4,1) + ", respuesta5_2: " +Respuesta(4,2) + ", respuesta5_3: " + Respuesta(4,3) + ", respuesta5_4: " + Respuesta(4,4) + ", respuesta6_1: " + Respuesta(5,1) + ", respuesta6_2: " +Respuesta(5,2) + ", respuesta6_3: " + Respuesta(5,3) + ", respuesta6_4: " + Respuesta(5,4) + ", respuesta7_1: " + Respuesta(6,1) + ", respuesta7_2: " +Respuesta(6,2) + ", respuesta7_3: " + Respuesta(6,3) + ", respuesta7_4: " + Respuesta(6,4) + ", respuesta8_1: " + Respuesta(7,1) + ", respuesta8_2: " +Respuesta(7,2) + ", respuesta8_3: " + Respuesta(7,3) + ", respuesta8_4: " + Respuesta(7,4) + ", respuesta9_1: " + Respuesta(8,1) + ", respuesta9_2: " +Respuesta(8,2) + ", respuesta9_3: " + Respuesta(8,3) + ", respuesta9_4: " + Respuesta(8,4) + ", respuesta10_1: " + Respuesta(9,1) + ", respuesta10_2: " +Respuesta(9,2) + ", respuesta10_3: " + Respuesta(9,3) + ", respuesta10_4: " + Respuesta(9,4) + ", respuesta11_1: " + Respuesta(10,1) + ", respuesta11_2: " +Respuesta(10,2) + ", respuesta11_3: " + Respuesta(10,3) + ", respuesta11_4: " + Respuesta(10,4) + ", respuesta12_1: " + Respuesta(11,1) + ", respuesta12_2: " +Respuesta(11,2) + ", respuesta12_3: " + Respuesta(11,3) + ", respuesta12_4: " + Respuesta(11,4) + "}");
    }

    /**
     * Turns one answer flag into 1 or 0; for example Respuesta(3,2) reads res_respuesta2 of the
     * fourth question. A question index past the list, or an answer number outside 1 to 4, gives
     * 0.
     */
    int Respuesta(int pregunta,int respuesta)
    {
        if (pregunta>=fragmentactivity.listapreguntas.size())
            return 0;
        switch (respuesta)
        {
            case 1:
                if (fragmentactivity.listapreguntas.get(pregunta).res_respuesta1)
                    return 1;
                else
                    return 0;
            case 2:
                if (fragmentactivity.listapreguntas.get(pregunta).res_respuesta2)
                    return 1;
                else
                    return 0;
            case 3:
                if (fragmentactivity.listapreguntas.get(pregunta).res_respuesta3)
                    return 1;
                else
                    return 0;
            case 4:
                if (fragmentactivity.listapreguntas.get(pregunta).res_respuesta4)
                    return 1;
                else
                    return 0;
        }
        return 0;
    }

    /**
     * Counts the questions that have at least one of their four answer flags set.
     */
    int PreguntasRestantes()
    {
        int contador=0;
        for (int i=0;i<fragmentactivity.listapreguntas.size();i++)
        {
            if ((fragmentactivity.listapreguntas.get(i).res_respuesta1)||
                (fragmentactivity.listapreguntas.get(i).res_respuesta2)||
                (fragmentactivity.listapreguntas.get(i).res_respuesta3)||
                (fragmentactivity.listapreguntas.get(i).res_respuesta4))

                contador++;
        }
        return contador;
    }

    /**
     * Returns 0 when every question has at least one flag set, otherwise the 1-based position of
     * the first question with none; flags answered, answered, none give 3. An empty list returns
     * 1, so a survey without questions is never sent.
     */
    int EncuestaTerminada()
    {
        int tampreguntas=fragmentactivity.listapreguntas.size();
        if (tampreguntas==0)
            return 1;
        for (int i=0;i<tampreguntas;i++)
        {
            if ((!fragmentactivity.listapreguntas.get(i).res_respuesta1)&&
                    (!fragmentactivity.listapreguntas.get(i).res_respuesta2)&&
                    (!fragmentactivity.listapreguntas.get(i).res_respuesta3)&&
                    (!fragmentactivity.listapreguntas.get(i).res_respuesta4))
                return i+1;
        }
        return 0;
    }


    /**
     * Shows a progress dialog on the main thread, sends the answers in the background, then waits
     * one second on the main thread before dismissing the dialog and moving on.
     */
    private class TaskEnviaEncuesta extends AsyncTask<String,Void,String>
    {
        ProgressDialog progressDialog;
        /**
         * Stays false unless EnvioEncuestaTO reports success.
         */
        boolean resultadoenvio=false;

        protected void onPreExecute()
        {
            progressDialog=ProgressDialog.show(fragmentactivity,"",getResources().getString(R.string.enviandoencuesta));
        }

        protected String doInBackground(String... strings)
        {
           resultadoenvio= EnvioEncuestaTO();
           return null;
        }

        protected void  onPostExecute(String algo)
        {
            int timeout = 1000;

            // Created in onPostExecute, which runs on the main thread, so the delayed runnable
            // also runs there and may touch views and fragments.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    try
                    {
                        if (progressDialog!=null)
                            progressDialog.dismiss();
                        if (resultadoenvio)
                        {
                            // A valid promotion id on the survey leads to the promotion screen;
                            // otherwise the thank-you screen replaces this one.
                            if (Utilidades.CadenaValida(fragmentactivity.encuesta.id_promocion))
                            {
                                TuOpinionPromofinFragment promofin = new TuOpinionPromofinFragment();
                                FragmentTransaction transaction = fragmentactivity.getSupportFragmentManager().beginTransaction();
                                transaction.setCustomAnimations(R.anim.avanza_in, R.anim.avanza_out);
                                transaction.replace(R.id.LayoutFragmentTuOpinion, promofin, "fragpromo");
                                // commitAllowingStateLoss lets the replace go through even if the
                                // activity saved its state during the delay, at the risk of losing
                                // this transaction on restore.
                                transaction.commitAllowingStateLoss();
                            }
                            else
                            {
                                TuOpinionGraciasFragment gracias = new TuOpinionGraciasFragment();
                                FragmentTransaction transaction = fragmentactivity.getSupportFragmentManager().beginTransaction();
                                transaction.setCustomAnimations(R.anim.avanza_in, R.anim.avanza_out);
                                transaction.replace(R.id.LayoutFragmentTuOpinion, gracias, "fraggracias");
                                transaction.commitAllowingStateLoss();
                            }

                        }
                        else
                            Utilidades.DialogoInfo(fragmentactivity, getString(R.string.aviso), getString(R.string.problemaencuesta));
                    }
                    catch (Exception e)
                    {
                        // Any failure while dismissing or navigating still closes the dialog and
                        // shows the same problem message as a failed send.
                        e.printStackTrace();
                        if (progressDialog!=null)
                            progressDialog.dismiss();
                        Utilidades.DialogoInfo(fragmentactivity, getString(R.string.aviso), getString(R.string.problemaencuesta));
                    }
                }
            }, timeout);
        }
    }
}
