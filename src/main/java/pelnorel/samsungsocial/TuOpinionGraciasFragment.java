/*
 * Final thanks screen of the survey flow, hosted by TuOpinionActivity and reading its survey and
 * flags. On creation it fills the campaign and thanks texts and marks the host as on its last
 * screen. The exit button moves the finished survey id from the pending record to the completed
 * record for the first kind, the second kind or both. It decrements the mandatory counters and
 * saves both records. While mandatory surveys remain, an AsyncTask fetches and stores the next
 * pending one, then replaces the host with a fresh TuOpinionActivity; otherwise the host just
 * finishes.
 */
package pelnorel.samsungsocial;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class TuOpinionGraciasFragment extends Fragment {

    static String TAG = "TuOpinionGraciasFrag";

    /**
     * Host cast in onCreateView; the cast throws if this fragment is attached to any other
     * activity.
     */
    TuOpinionActivity fragmentactivity;
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        fragmentactivity = (TuOpinionActivity) super.getActivity();

        view = inflater.inflate(R.layout.tugracias, container, false);

        Inicializacion();

        // Set after the views are filled so that back from this screen closes the host without the
        // confirmation dialog.
        fragmentactivity.ultimapantalla = true;
        return view;
    }

    void Inicializacion() {

        TextView textotema1 = (TextView) view.findViewById(R.id.textotema1);
        TextView textotema2 = (TextView) view.findViewById(R.id.textotema2);
        textotema2.setText(fragmentactivity.encuesta.campanya);

        // Texto gracias
        TextView textogracias = (TextView) view.findViewById(R.id.textogracias);
        // The survey's textofinal is used when it passes CadenaValida; otherwise a default text is
        // chosen by whether the survey was already done.
        if (Utilidades.CadenaValida(fragmentactivity.encuesta.textofinal)) {
            textogracias.setText(fragmentactivity.encuesta.textofinal);
        } else {
            if (!fragmentactivity.realizada) {
                textogracias.setText("Gracias por participar!");
            }
            else {
                textogracias.setText("Gracias, esta encuesta ya ha sido realizada");
            }
        }
        Log.d(TAG, "texto final: "+fragmentactivity.encuesta.textofinal);

        // Boton salir
        final TextView btSalir = (TextView) view.findViewById(R.id.btSalir);
        btSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First-kind bookkeeping runs only when the host was not launched for a
                // second-kind survey.
                if (!fragmentactivity.esOpinion2) {

                    // false reads the pending record and true reads the completed one.
                    TuOpinionInfo encuestainfo = Utilidades.RecuperaEncuestaInfo(fragmentactivity, false);
                    TuOpinionInfo encuestainforealizadas = Utilidades.RecuperaEncuestaInfo(fragmentactivity, true);


                    // Decrements without going below zero: 2 becomes 1, and 0 stays 0.
                    if (encuestainfo.n_mandatory > 0) {
                        encuestainfo.n_mandatory--;
                    }
                    if (encuestainfo.id_opinion.size() > 0) {
                        for (int i = 0; i < encuestainfo.id_opinion.size(); i++) {
                            // Linear search for the current survey id. On the first match, the id
                            // and campanya at the same index move together so the parallel lists
                            // stay aligned. The break stops after one removal so the loop never
                            // continues over shifted indexes.
                            if (encuestainfo.id_opinion.get(i).contentEquals(fragmentactivity.encuesta.id_opinion)) {
                                Log.d(TAG, "posicion encuesta realizada: " + i);
                                // The completed record or its lists may be absent, so both lists
                                // are created together before appending.
                                if (encuestainforealizadas == null) {
                                    encuestainforealizadas = new TuOpinionInfo();
                                }
                                if (encuestainforealizadas.id_opinion == null) {
                                    encuestainforealizadas.id_opinion = new ArrayList<String>();
                                    encuestainforealizadas.campanya = new ArrayList<String>();
                                }
                                encuestainforealizadas.id_opinion.add(encuestainfo.id_opinion.get(i));
                                encuestainforealizadas.campanya.add(encuestainfo.campanya.get(i));
                                encuestainfo.id_opinion.remove(i);
                                encuestainfo.campanya.remove(i);
                                break;
                            }
                        }
                    }
                    // Both records are saved before choosing the next step, so the move persists
                    // even if the next launch fails.
                    Utilidades.GrabaEncuestaInfo(fragmentactivity, encuestainfo, false);
                    Utilidades.GrabaEncuestaInfo(fragmentactivity, encuestainforealizadas, true);


                    // With mandatory surveys still pending, the next one is launched and return
                    // skips all second-kind bookkeeping.
                    if (encuestainfo.n_mandatory > 0) {
                        // Lanzar la siguiente encuesta obligatoria
                        new TaskLanzaEncuesta(encuestainfo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        return;
                    }
                }

                TuOpinionInfo2 encuestainfo2 = Utilidades.RecuperaEncuestaInfo2(fragmentactivity, false);
                TuOpinionInfo2 encuestainforealizadas2 = Utilidades.RecuperaEncuestaInfo2(fragmentactivity, true);

                Log.d(TAG, "chequeo tuOpinionInfo2: "+new Gson().toJson(encuestainfo2));

                // Second-kind bookkeeping runs only when the current survey has an id_opinion2
                // that passes CadenaValida.
                if (Utilidades.CadenaValida(fragmentactivity.encuesta.id_opinion2)) {

                    if (encuestainfo2.n_mandatory > 0) {
                        encuestainfo2.n_mandatory--;
                    }
                    if (encuestainfo2.id_opinion2.size() > 0) {
                        for (int i = 0; i < encuestainfo2.id_opinion2.size(); i++) {
                            // Each index has its own try, so an exception at one entry is printed
                            // and the search goes on with the next.
                            try {
                                if (Utilidades.CadenaValida(fragmentactivity.encuesta.id_opinion2) && encuestainfo2.id_opinion2.get(i).contentEquals(fragmentactivity.encuesta.id_opinion2)) {
                                    Log.d(TAG, "posicion encuesta realizada2: " + i);
                                    if (encuestainforealizadas2 == null) {
                                        encuestainforealizadas2 = new TuOpinionInfo2();
                                    }
                                    if (encuestainforealizadas2.id_opinion2 == null) {
                                        encuestainforealizadas2.id_opinion2 = new ArrayList<String>();
                                        encuestainforealizadas2.campanya = new ArrayList<String>();
                                    }
                                    encuestainforealizadas2.id_opinion2.add(encuestainfo2.id_opinion2.get(i));
                                    encuestainforealizadas2.campanya.add(encuestainfo2.campanya.get(i));
                                    encuestainfo2.id_opinion2.remove(i);
                                    encuestainfo2.campanya.remove(i);
                                    break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    Utilidades.GrabaEncuestaInfo2(fragmentactivity, encuestainfo2, false);
                    Utilidades.GrabaEncuestaInfo2(fragmentactivity, encuestainforealizadas2, true);
                }

                // Checked even when the block above was skipped, so a pending mandatory
                // second-kind survey still launches; otherwise the host closes.
                if (encuestainfo2.n_mandatory > 0) {
                    // Lanzar la siguiente encuesta obligatoria
                    new TaskLanzaEncuesta2(encuestainfo2).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                else {
                    fragmentactivity.finish();
                }



            }
        });

    }


    /**
     * Fetches the next first-kind survey off the UI thread while a progress overlay covers the
     * screen.
     */
    private class TaskLanzaEncuesta extends AsyncTask<String, Void, String> {

        RelativeLayout LayoutProgress;
        /**
         * Stays null when parsing throws, which makes onPostExecute keep the current screen.
         */
        TuOpinion tuOpinion;
        boolean reiniciafragment = false;
        TuOpinionInfo encuestainfo;

        TaskLanzaEncuesta(TuOpinionInfo encuestainfo) {
            this.encuestainfo = encuestainfo;
        }

        /**
         * Runs on the UI thread before the fetch: the overlay becomes visible at alpha 0 and fades
         * in over 500 ms.
         */
        protected void onPreExecute() {
            LayoutProgress = (RelativeLayout) view.findViewById(R.id.LayoutProgress);
            LayoutProgress.setAlpha(0.0f);
            LayoutProgress.setVisibility(View.VISIBLE);
            // Start the animation
            LayoutProgress.animate().alpha(1.0f).setDuration(500);
        }

        protected String doInBackground(String... strings) {

            // Index 0 is taken because the finished survey was already removed, so the first entry
            // is the next pending one.
            String result = Utilidades.getEncuesta(fragmentactivity, encuestainfo.id_opinion.get(0));

            try {
                tuOpinion = new Gson().fromJson(result, new TypeToken<TuOpinion>() {
                }.getType());
                Utilidades.GrabaEncuesta(fragmentactivity, tuOpinion);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(String result) {

            // Uses the counter already decremented by the exit button, so the new activity is
            // mandatory only if more surveys remain.
            boolean mandatory = (encuestainfo.n_mandatory > 0);
            if (tuOpinion != null) {
                // The current host finishes and a fresh TuOpinionActivity starts without realizada
                // or esOpinion2, so it begins a new first-kind survey.
                fragmentactivity.finish();
                Intent intent = new Intent();
                intent.setClass(fragmentactivity, TuOpinionActivity.class);
                intent.putExtra("mandatory", mandatory);
                startActivity(intent);
            }
            // The overlay is hidden in both cases; on failure the user stays on the thanks screen.
            LayoutProgress.setVisibility(View.GONE);

        }
    }


    /**
     * Second-kind counterpart: parses a TuOpinionTotal, stores it with GrabaEncuestaTotal and
     * launches with esOpinion2 true, so the next thanks screen skips first-kind bookkeeping.
     */
    private class TaskLanzaEncuesta2 extends AsyncTask<String, Void, String> {

        RelativeLayout LayoutProgress;
        TuOpinionTotal tuOpinion;
        boolean reiniciafragment = false;
        TuOpinionInfo2 encuestainfo;

        TaskLanzaEncuesta2(TuOpinionInfo2 encuestainfo) {
            this.encuestainfo = encuestainfo;
        }

        protected void onPreExecute() {
            LayoutProgress = (RelativeLayout) view.findViewById(R.id.LayoutProgress);
            LayoutProgress.setAlpha(0.0f);
            LayoutProgress.setVisibility(View.VISIBLE);
            // Start the animation
            LayoutProgress.animate().alpha(1.0f).setDuration(500);
        }

        protected String doInBackground(String... strings) {

            // Takes the first pending second-kind id, which follows the removal done by the exit
            // button.
            String result = Utilidades.getEncuesta2(fragmentactivity, encuestainfo.id_opinion2.get(0));

            try {
                tuOpinion = new Gson().fromJson(result, new TypeToken<TuOpinionTotal>() {
                }.getType());
                Utilidades.GrabaEncuestaTotal(fragmentactivity, tuOpinion);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(String result) {

            boolean mandatory = (encuestainfo.n_mandatory > 0);
            if (tuOpinion != null) {
                fragmentactivity.finish();
                Intent intent = new Intent();
                intent.setClass(fragmentactivity, TuOpinionActivity.class);
                intent.putExtra("mandatory", mandatory);
                intent.putExtra("esOpinion2", true);
                startActivity(intent);
            }
            LayoutProgress.setVisibility(View.GONE);

        }
    }


}
