/*
 * Hosts the survey flow in one fragment container and picks the first screen from the intent
 * extras and the stored survey. An already completed survey opens the promo-end or thanks
 * fragment, and a new one opens the terms or introduction fragment. The fields act as shared state
 * for the hosted fragments: the thanks fragment reads encuesta, realizada and esOpinion2 and sets
 * ultimapantalla. The toolbar arrow, the bToolbar image and the system back key all lead to
 * onBackPressed. It closes at once when the survey is done and otherwise asks for confirmation.
 */
package pelnorel.samsungsocial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TuOpinionActivity extends AppCompatActivity {

    /**
     * Tag used for every log line in this activity.
     */
    static String TAG = "TuOpinionActivity";

    Context contexto;
    /**
     * Set from the intent extras in onCreate; esmandatory selects the exit message and whether
     * confirming exit also writes the salirapp preference.
     */
    boolean esmandatory = false;
    boolean realizada = false;
    boolean esOpinion2 = false;

    /**
     * Loaded from storage in onCreate; when it is null no fragment is placed and only the toolbar
     * and bar setup run.
     */
    TuOpinionTotal encuesta;
    List<PreguntaTotal> listapreguntas;
    /**
     * Both lists are created empty in every onCreate, so a relaunched activity starts with no
     * recorded answers.
     */
    List<Integer> listapreguntascontestadas;
    List<Respuesta> listarespuestascontestadas;

    /**
     * Set to true by the thanks fragment so that back from the last screen closes without the
     * confirmation dialog.
     */
    boolean ultimapantalla = false;

    int orientacionV2;

    /**
     * Both ids start at -1 and nothing in this file changes them.
     */
    int id_pregunta_actual = -1, id_pregunta_siguiente = -1;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contexto = this;

        // Missing extras default to false, so a plain launch is treated as a new, non-mandatory
        // survey of the first kind.
        esmandatory = getIntent().getBooleanExtra("mandatory", false);
        realizada = getIntent().getBooleanExtra("realizada", false);
        esOpinion2 = getIntent().getBooleanExtra("esOpinion2", false);

        setContentView(R.layout.activity_tuopinion);

        listapreguntascontestadas = new ArrayList<>();
        listarespuestascontestadas = new ArrayList<>();

        encuesta = Utilidades.RecuperaEncuestaTotal(contexto);
        Log.d(TAG, "total preguntas: "+(encuesta != null ? encuesta.preguntas.size() : 0)+" - es mandatory: "+esmandatory);

        if (encuesta != null) {
            // For a completed survey, the promo-end fragment is shown when id_promocion passes
            // CadenaValida, and the thanks fragment otherwise.
            if (realizada) {
                if (Utilidades.CadenaValida(encuesta.id_promocion)) {
                    TuOpinionPromofinFragment firstFragment = new TuOpinionPromofinFragment();
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.avanza_in, R.anim.avanza_out);
                    transaction.replace(R.id.LayoutFragmentTuOpinion, firstFragment, "TuOpinionPromofinFragment");
                    // commitAllowingStateLoss lets the commit go through even after state was
                    // saved, at the cost of the transaction possibly being lost on restore.
                    transaction.commitAllowingStateLoss();
                }
                else {
                    TuOpinionGraciasFragment firstFragment = new TuOpinionGraciasFragment();
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.avanza_in, R.anim.avanza_out);
                    transaction.replace(R.id.LayoutFragmentTuOpinion, firstFragment, "TuOpinionGraciasFragment");
                    transaction.commitAllowingStateLoss();
                }
            }
            else {
                // The introduction is shown only for text that passes CadenaValida and is longer
                // than 10 characters; a 10-character intro goes straight to terms, which is
                // committed without custom animations.
                if (!Utilidades.CadenaValida(encuesta.introduccion) || encuesta.introduccion.length() <= 10) {
                    TuOpinionTerminosFragment firstFragment = new TuOpinionTerminosFragment();
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.LayoutFragmentTuOpinion, firstFragment, "TuOpinionTerminosFragment");
                    transaction.commitAllowingStateLoss();
                }
                else {
                    TuOpinionIntroduccionFragment firstFragment = new TuOpinionIntroduccionFragment();
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.avanza_in, R.anim.avanza_out);
                    transaction.replace(R.id.LayoutFragmentTuOpinion, firstFragment, "TuOpinionIntroduccionFragment");
                    transaction.commitAllowingStateLoss();
                }
            }
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The toolbar arrow and the bToolbar image both route to onBackPressed, so every exit path
        // goes through the same done or last-screen check.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        getSupportActionBar();


        final ImageView bToolbar = (ImageView) findViewById(R.id.bToolbar);
        bToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "atras click");
                onBackPressed();
            }
        });

        final LinearLayout LayoutBarraNavegacion = (LinearLayout) findViewById(R.id.LayoutBarraNavegacion);
        // The bottom navigation bar layout is shown or removed according to
        // Utilidades.LlevaBarraNavegacion for this activity.
        if (Utilidades.LlevaBarraNavegacion((Activity)contexto)) {
            LayoutBarraNavegacion.setVisibility(View.VISIBLE);
        } else {
            LayoutBarraNavegacion.setVisibility(View.GONE);
        }

    }

    /**
     * Builds and shows the exit confirmation dialog; on Lollipop and later it uses the Material
     * light alert theme.
     */
    void DialogoSalirEncuesta() {

        AlertDialog.Builder dialogo;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialogo = new AlertDialog.Builder(contexto, android.R.style.Theme_Material_Light_Dialog_Alert);
        }
        else {
            dialogo = new AlertDialog.Builder(contexto);
        }

        dialogo.setTitle("Aviso");
        String texto = getString(R.string.anularencuesta);
        // Mandatory surveys get a different warning text.
        if (esmandatory) {
            texto = getString(R.string.anularencuestasalir);
        }
        dialogo.setMessage(texto);
        dialogo.setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Yes finishes the activity; in mandatory mode it also stores salirapp true in the
                // private preferencias file, and apply writes it asynchronously. No only dismisses
                // the dialog.
                if (!esmandatory) {
                    finish();
                }
                else {
                    finish();
                    SharedPreferences pref = getSharedPreferences("preferencias", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("salirapp", true);
                    editor.apply();
                }
            }
        });
        dialogo.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo, int which) {
            }
        });
        // The message view is looked up after show(), because the dialog builds its views when
        // shown, and is then centered.
        AlertDialog dialog = dialogo.show();
        TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
    }

    /**
     * Overrides back without calling super: it finishes directly when the survey was already done
     * or the last screen is showing, and otherwise opens the confirmation dialog.
     */
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");

        if (realizada || ultimapantalla) {
            finish();
        }
        else {
            DialogoSalirEncuesta();
        }
    }


}
