package pelnorel.samsungsocial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;

// Fragment de nueva tabla de preguntas (va mostrando las preguntas relacionadas según se selecciona una)
public class Pregunta2Fragment extends Fragment {
    static String TAG = "Pregunta2Fragment";

    // Variables para almacenar el fragment y la info de la pregunta
    TuOpinionActivity fragmentactivity;

    // Variables de campos
    public PreguntaTotal preguntaTotal = null;

    // objeto respuesta
    Respuesta respuesta;

    // textos
    EditText editLibre;

    // otros elementos de diseño, etc
    View view;

    EditText editrespLibre; // campo de texto de la respuesta libre

    /**
     * The question id travels in the arguments, which Android keeps across fragment re-creation.
     * onCreateView reads it back with -1 when it is absent.
     */
    public static Pregunta2Fragment newInstance(int id_pregunta){
        Pregunta2Fragment fragment = new Pregunta2Fragment();

        Bundle _args = new Bundle();

        _args.putInt("Id_opinion2_pregunta", id_pregunta);

        fragment.setArguments(_args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Asignamos la activity a la variable
        fragmentactivity = (TuOpinionActivity) super.getActivity();

        // inflamos el diseño de la tabla de pregunta
        view = inflater.inflate(R.layout.tutablapregunta2, container, false);

        // obtenemos el id de la pregunta de los argumentos
        int id_pregunta = getArguments().getInt("Id_opinion2_pregunta", -1);

        // creamos el objeto para respuesta
        respuesta = new Respuesta();
        // A fresh Respuesta is created each time the view is built, so selections held in an
        // earlier object are not carried over. AsignaValorRespuesta fills it from the widgets.
        respuesta.Id_opinion2_pregunta = id_pregunta;

        // guardamos el id en una variable temporal para mantener el id de la pregunta actual
        fragmentactivity.id_pregunta_actual = id_pregunta;

        // obtenemos la info de la pregunta de la activity de tu opinión
        // buscamos dentro de la lista preguntas en encuesta la id
        for(int i=0;i<fragmentactivity.encuesta.preguntas.size();i++){
            // Ids are matched against encuesta.preguntas. On a first creation with no match,
            // preguntaTotal stays null and the view is returned with every layout hidden.
            if(fragmentactivity.encuesta.preguntas.get(i).Id_opinion2_pregunta == id_pregunta){
                preguntaTotal = fragmentactivity.encuesta.preguntas.get(i);
                break;
            }
        }

        // primero ocultamos todo, que luego el que sí usemos se mostrará
        LinearLayout LayoutPreguntas = (LinearLayout)view.findViewById(R.id.LayoutPreguntas);
        // Every layout starts hidden and the branch below shows exactly one. The pending next id
        // is reset to -1 just after, so a value left by the previous question cannot drive this
        // one's buttons.
        LayoutPreguntas.setVisibility(View.GONE);

        LinearLayout LayoutPreguntasEscala = (LinearLayout)view.findViewById(R.id.LayoutPreguntasEscala);
        LayoutPreguntasEscala.setVisibility(View.GONE);

        LinearLayout LayoutLibre = (LinearLayout)view.findViewById(R.id.LayoutLibre);
        LayoutLibre.setVisibility(View.GONE);

        LinearLayout LayoutPreguntaLibre = (LinearLayout)view.findViewById(R.id.LayoutPreguntaLibre);
        LayoutPreguntaLibre.setVisibility(View.GONE);

        // resetamos el valor de la pregunta siguiente en el activity (para que no tome lo de la sig pregunta)
        fragmentactivity.id_pregunta_siguiente = -1;

        // referencia al edit de la pregunta solamente libre
        editLibre = (EditText) view.findViewById(R.id.editLibre);

        // referencia a respuesta libre (general para todas las preguntas)
        editrespLibre = (EditText)view.findViewById(R.id.editrespLibre);

        //--------------------------------------

        // si el objeto no es nulo, comparamos por tipo de pregunta

        // el campo textopregunta es general para todas las preguntas

        if(preguntaTotal != null) {
            // campo de pregunta, el mismo para todas las tablas
            TextView textopregunta = (TextView) view.findViewById(R.id.textopregunta);
            // asignamos el texto del nodo textopregunta según el text contenido en preguntaTotal

            textopregunta.setText(preguntaTotal.Pregunta);

            // campo de aviso de respuesta múltiple o no múltiple
            TextView textoAclaracion = (TextView) view.findViewById(R.id.textoaclaracion);
            // The multiple/single hint starts hidden and is shown only for preset-answer
            // questions.
            textoAclaracion.setVisibility(View.GONE);

            //-----------------------------------------------

            // lo primero que vemos es si la pregunta solo muestra una respuesta libre (sololibre);
            // si no, si se muestra con escala (mostrarescala); y si no, con múltiples respuestas
            // prellenadas
            if (preguntaTotal.sololibre) {
                // tomaremos el inicio de la pregunta para determinar cuál es el id de la siguiente
                // pregunta (de modo que si se encuentra en lpc, botón terminar; de lo contrario
                // siguiente)

                checkPreguntaSiguiente(preguntaTotal.Id_opinion2_preg_resplibre);

                //-----------------------------------------------------

                // mostramos el layout de las preguntas libres
                LayoutLibre.setVisibility(View.VISIBLE);

            } else if (preguntaTotal.mostrarescala) {
                // se muestra el layout de las preguntas con escala

                // se muestran un máx de 8 respuestas

                LinearLayout LayoutEscala1, LayoutEscala2, LayoutEscala3,
                        LayoutEscala4, LayoutEscala5, LayoutEscala6, LayoutEscala7, LayoutEscala8;
                // The scale has a single branch target. The next question always comes from
                // Id_opinion2_preg_resp1, whatever values the eight bars hold.
                TextView textescala1, textescala2, textescala3, textescala4,
                        textescala5, textescala6, textescala7, textescala8;

                // texto 1
                LayoutEscala1 = (LinearLayout) view.findViewById(R.id.LayoutEscala1);
                // A row whose label fails CadenaValida is hidden. AsignaValorRespuesta reads that
                // hidden state through isShown() to leave the matching answer null, so the
                // visibility set here decides what gets saved.
                textescala1 = (TextView) view.findViewById(R.id.textescala1);
                if (Utilidades.CadenaValida(preguntaTotal.Respuesta1))
                    textescala1.setText(preguntaTotal.Respuesta1);
                else
                    LayoutEscala1.setVisibility(View.GONE);

                // texto 2
                LayoutEscala2 = (LinearLayout) view.findViewById(R.id.LayoutEscala2);
                textescala2 = (TextView) view.findViewById(R.id.textescala2);
                if (Utilidades.CadenaValida(preguntaTotal.Respuesta2))
                    textescala2.setText(preguntaTotal.Respuesta2);
                else
                    LayoutEscala2.setVisibility(View.GONE);

                // texto 3
                LayoutEscala3 = (LinearLayout) view.findViewById(R.id.LayoutEscala3);
                textescala3 = (TextView) view.findViewById(R.id.textescala3);
                if (Utilidades.CadenaValida(preguntaTotal.Respuesta3))
                    textescala3.setText(preguntaTotal.Respuesta3);
                else
                    LayoutEscala3.setVisibility(View.GONE);

                // texto 4
                LayoutEscala4 = (LinearLayout) view.findViewById(R.id.LayoutEscala4);
                textescala4 = (TextView) view.findViewById(R.id.textescala4);
                if (Utilidades.CadenaValida(preguntaTotal.Respuesta4))
                    textescala4.setText(preguntaTotal.Respuesta4);
                else
                    LayoutEscala4.setVisibility(View.GONE);

                // texto 5
                LayoutEscala5 = (LinearLayout) view.findViewById(R.id.LayoutEscala5);
                textescala5 = (TextView) view.findViewById(R.id.textescala5);
                if (Utilidades.CadenaValida(preguntaTotal.Respuesta5))
                    textescala5.setText(preguntaTotal.Respuesta5);
                else
                    LayoutEscala5.setVisibility(View.GONE);

                // texto 6
                LayoutEscala6 = (LinearLayout) view.findViewById(R.id.LayoutEscala6);
                textescala6 = (TextView) view.findViewById(R.id.textescala6);
                if (Utilidades.CadenaValida(preguntaTotal.Respuesta6))
                    textescala6.setText(preguntaTotal.Respuesta6);
                else
                    LayoutEscala6.setVisibility(View.GONE);

                // texto 7
                LayoutEscala7 = (LinearLayout) view.findViewById(R.id.LayoutEscala7);
                textescala7 = (TextView) view.findViewById(R.id.textescala7);
                if (Utilidades.CadenaValida(preguntaTotal.Respuesta7))
                    textescala7.setText(preguntaTotal.Respuesta7);
                else
                    LayoutEscala7.setVisibility(View.GONE);

                // texto 8
                LayoutEscala8 = (LinearLayout) view.findViewById(R.id.LayoutEscala8);
                textescala8 = (TextView) view.findViewById(R.id.textescala8);
                if (Utilidades.CadenaValida(preguntaTotal.Respuesta8))
                    textescala8.setText(preguntaTotal.Respuesta8);
                else
                    LayoutEscala8.setVisibility(View.GONE);

                //-------------------------------------------------

                // tomaremos el inicio de la pregunta para determinar cuál es el id de la siguiente
                // pregunta (de modo que si se encuentra en lpc, botón terminar; de lo contrario
                // siguiente)

                checkPreguntaSiguiente(preguntaTotal.Id_opinion2_preg_resp1);

                //----------------------------------------------------

                // mostramos el layout de las preguntas con escala
                LayoutPreguntasEscala.setVisibility(View.VISIBLE);
            } else {
                // son múltiples las respuestas prellenadas, e incluso puede que se habilite la respuesta
                // libre

                // revisamos qué texto se mostrará según sea preguntaTotal.respuestamultiple

                // respuestamultiple chooses the hint text; single choice uses
                // textorespuestanomultiple.
                textoAclaracion.setText(preguntaTotal.respuestamultiple ?
                        fragmentactivity.getString(R.string.textorespuestamultiple) : fragmentactivity.getString(R.string.textorespuestanomultiple));
                // mostramos la aclaración
                textoAclaracion.setVisibility(View.VISIBLE);

                // si la pregunta admite respuesta libre, mostramos su layout
                if(preguntaTotal.respuestalibre)
                    LayoutPreguntaLibre.setVisibility(View.VISIBLE);

                // texto 1
                LinearLayout LayoutPregunta1;
                TextView textresp1;

                LayoutPregunta1 = (LinearLayout) view.findViewById(R.id.LayoutPregunta1);
                textresp1 = (TextView) view.findViewById(R.id.textresp1);

                // A row whose label fails CadenaValida is hidden, so its toggle can't be tapped
                // and stays unchecked for validation and saving.
                if (Utilidades.CadenaValida(preguntaTotal.Respuesta1))
                    textresp1.setText(preguntaTotal.Respuesta1);
                else
                    LayoutPregunta1.setVisibility(View.GONE);

                // texto 2
                LinearLayout LayoutPregunta2;
                TextView textresp2;

                LayoutPregunta2 = (LinearLayout) view.findViewById(R.id.LayoutPregunta2);
                textresp2 = (TextView) view.findViewById(R.id.textresp2);
                if (Utilidades.CadenaValida(preguntaTotal.Respuesta2))
                    textresp2.setText(preguntaTotal.Respuesta2);
                else
                    LayoutPregunta2.setVisibility(View.GONE);

                // texto 3
                LinearLayout LayoutPregunta3;
                TextView textresp3;

                LayoutPregunta3 = (LinearLayout) view.findViewById(R.id.LayoutPregunta3);
                textresp3 = (TextView) view.findViewById(R.id.textresp3);
                if (Utilidades.CadenaValida(preguntaTotal.Respuesta3))
                    textresp3.setText(preguntaTotal.Respuesta3);
                else
                    LayoutPregunta3.setVisibility(View.GONE);

                // texto 4
                LinearLayout LayoutPregunta4;
                TextView textresp4;

                LayoutPregunta4 = (LinearLayout) view.findViewById(R.id.LayoutPregunta4);
                textresp4 = (TextView) view.findViewById(R.id.textresp4);
                if (Utilidades.CadenaValida(preguntaTotal.Respuesta4))
                    textresp4.setText(preguntaTotal.Respuesta4);
                else
                    LayoutPregunta4.setVisibility(View.GONE);

                // texto 5
                LinearLayout LayoutPregunta5;
                TextView textresp5;

                LayoutPregunta5 = (LinearLayout) view.findViewById(R.id.LayoutPregunta5);
                textresp5 = (TextView) view.findViewById(R.id.textresp5);
                if (Utilidades.CadenaValida(preguntaTotal.Respuesta5))
                    textresp5.setText(preguntaTotal.Respuesta5);
                else
                    LayoutPregunta5.setVisibility(View.GONE);

                // texto 6
                LinearLayout LayoutPregunta6;
                TextView textresp6;

                LayoutPregunta6 = (LinearLayout) view.findViewById(R.id.LayoutPregunta6);
                textresp6 = (TextView) view.findViewById(R.id.textresp6);
                if (Utilidades.CadenaValida(preguntaTotal.Respuesta6))
                    textresp6.setText(preguntaTotal.Respuesta6);
                else
                    LayoutPregunta6.setVisibility(View.GONE);

                // texto 7
                LinearLayout LayoutPregunta7;
                TextView textresp7;

                LayoutPregunta7 = (LinearLayout) view.findViewById(R.id.LayoutPregunta7);
                textresp7 = (TextView) view.findViewById(R.id.textresp7);
                if (Utilidades.CadenaValida(preguntaTotal.Respuesta7))
                    textresp7.setText(preguntaTotal.Respuesta7);
                else
                    LayoutPregunta7.setVisibility(View.GONE);

                // texto 8
                LinearLayout LayoutPregunta8;
                TextView textresp8;

                LayoutPregunta8 = (LinearLayout) view.findViewById(R.id.LayoutPregunta8);
                textresp8 = (TextView) view.findViewById(R.id.textresp8);
                if (Utilidades.CadenaValida(preguntaTotal.Respuesta8))
                    textresp8.setText(preguntaTotal.Respuesta8);
                else
                    LayoutPregunta8.setVisibility(View.GONE);

                //------------------------------------------------------

                final ToggleButton checkresp1,checkresp2,checkresp3,checkresp4,checkresp5,checkresp6,
                        checkresp7,checkresp8,checkrespLibre;

                // These toggles are looked up once and captured by the click and focus handlers
                // below. checkDatosValidos and AsignaValorRespuesta look them up again from view.
                checkresp1 = (ToggleButton)view.findViewById(R.id.checkresp1);
                checkresp2 = (ToggleButton)view.findViewById(R.id.checkresp2);
                checkresp3 = (ToggleButton)view.findViewById(R.id.checkresp3);
                checkresp4 = (ToggleButton)view.findViewById(R.id.checkresp4);
                checkresp5 = (ToggleButton)view.findViewById(R.id.checkresp5);
                checkresp6 = (ToggleButton)view.findViewById(R.id.checkresp6);
                checkresp7 = (ToggleButton)view.findViewById(R.id.checkresp7);
                checkresp8 = (ToggleButton)view.findViewById(R.id.checkresp8);
                checkrespLibre = (ToggleButton)view.findViewById(R.id.checkrespLibre);

                //----------------------------------------------------------

                // respuesta 1
                LayoutPregunta1.setOnClickListener(
                        new View.OnClickListener() {
                            // In multiple mode a tap toggles the row. In single mode a tap only
                            // ever checks it, so a row can't be unselected by tapping it again. In
                            // either mode the row tapped last decides the next question.
                            @Override
                            public void onClick(View v) {
                                // el comportamiento depende de si tenemos o no activado multiple

                                if(preguntaTotal.respuestamultiple)
                                    checkresp1.setChecked(!checkresp1.isChecked());
                                else
                                    checkresp1.setChecked(true);

                                // fijamos la próxima pregunta según esta respuesta

                                checkPreguntaSiguiente(preguntaTotal.Id_opinion2_preg_resp1);

                                // In single mode this row is checked first and then every other
                                // toggle, the libre one included, is cleared. That leaves exactly
                                // this row selected.
                                if(!preguntaTotal.respuestamultiple) {
                                    checkresp2.setChecked(false);
                                    checkresp3.setChecked(false);
                                    checkresp4.setChecked(false);
                                    checkresp5.setChecked(false);
                                    checkresp6.setChecked(false);
                                    checkresp7.setChecked(false);
                                    checkresp8.setChecked(false);
                                    checkrespLibre.setChecked(false);
                                }

                                // nota: siempre limpiamos al marcar respuesta, por si habíamos marcado
                                // la de libre

                                // escondemos el focus del campo de respuesta libre
                                editrespLibre.clearFocus();
                                // regresamos la transparencia de la respuestalibre a 0.5
                                editrespLibre.setAlpha(0.5f);

                                // Clearing focus above does not uncheck checkrespLibre, because
                                // the focus listener only reacts to gaining focus. In multiple
                                // mode the libre answer stays checked while its field is dimmed.
                                Utilidades.CerrarTeclado2(fragmentactivity, editrespLibre);
                            }
                        }
                );

                // respuesta 2
                LayoutPregunta2.setOnClickListener(
                        new View.OnClickListener() {
                            // Same rules as row 1; only this row's toggle and
                            // Id_opinion2_preg_resp2 differ. The nine handlers must stay in step
                            // when one is changed.
                            @Override
                            public void onClick(View v) {

                                if(preguntaTotal.respuestamultiple)
                                    checkresp2.setChecked(!checkresp2.isChecked());
                                else
                                    checkresp2.setChecked(true);

                                checkPreguntaSiguiente(preguntaTotal.Id_opinion2_preg_resp2);

                                if(!preguntaTotal.respuestamultiple) {
                                    checkresp1.setChecked(false);
                                    checkresp3.setChecked(false);
                                    checkresp4.setChecked(false);
                                    checkresp5.setChecked(false);
                                    checkresp6.setChecked(false);
                                    checkresp7.setChecked(false);
                                    checkresp8.setChecked(false);
                                    checkrespLibre.setChecked(false);
                                }

                                // nota: siempre limpiamos al marcar respuesta, por si habíamos marcado
                                // la de libre

                                // escondemos el focus del campo de respuesta libre
                                editrespLibre.clearFocus();
                                // regresamos la transparencia de la respuestalibre a 0.5
                                editrespLibre.setAlpha(0.5f);

                                Utilidades.CerrarTeclado2(fragmentactivity, editrespLibre);
                            }
                        }
                );

                // respuesta 3
                LayoutPregunta3.setOnClickListener(
                        new View.OnClickListener() {
                            // Same rules as row 1, with checkresp3 and Id_opinion2_preg_resp3.
                            @Override
                            public void onClick(View v) {

                                if(preguntaTotal.respuestamultiple)
                                    checkresp3.setChecked(!checkresp3.isChecked());
                                else
                                    checkresp3.setChecked(true);

                                checkPreguntaSiguiente(preguntaTotal.Id_opinion2_preg_resp3);

                                if(!preguntaTotal.respuestamultiple) {
                                    checkresp2.setChecked(false);
                                    checkresp1.setChecked(false);
                                    checkresp4.setChecked(false);
                                    checkresp5.setChecked(false);
                                    checkresp6.setChecked(false);
                                    checkresp7.setChecked(false);
                                    checkresp8.setChecked(false);
                                    checkrespLibre.setChecked(false);
                                }

                                // nota: siempre limpiamos al marcar respuesta, por si habíamos marcado
                                // la de libre

                                // escondemos el focus del campo de respuesta libre
                                editrespLibre.clearFocus();
                                // regresamos la transparencia de la respuestalibre a 0.5
                                editrespLibre.setAlpha(0.5f);

                                Utilidades.CerrarTeclado2(fragmentactivity, editrespLibre);
                            }
                        }
                );

                // respuesta 4
                LayoutPregunta4.setOnClickListener(
                        new View.OnClickListener() {
                            // Same rules as row 1, with checkresp4 and Id_opinion2_preg_resp4.
                            @Override
                            public void onClick(View v) {

                                if(preguntaTotal.respuestamultiple)
                                    checkresp4.setChecked(!checkresp4.isChecked());
                                else
                                    checkresp4.setChecked(true);

                                checkPreguntaSiguiente(preguntaTotal.Id_opinion2_preg_resp4);

                                if(!preguntaTotal.respuestamultiple) {
                                    checkresp2.setChecked(false);
                                    checkresp3.setChecked(false);
                                    checkresp1.setChecked(false);
                                    checkresp5.setChecked(false);
                                    checkresp6.setChecked(false);
                                    checkresp7.setChecked(false);
                                    checkresp8.setChecked(false);
                                    checkrespLibre.setChecked(false);
                                }

                                // nota: siempre limpiamos al marcar respuesta, por si habíamos marcado
                                // la de libre

                                // escondemos el focus del campo de respuesta libre
                                editrespLibre.clearFocus();
                                // regresamos la transparencia de la respuestalibre a 0.5
                                editrespLibre.setAlpha(0.5f);

                                Utilidades.CerrarTeclado2(fragmentactivity, editrespLibre);
                            }
                        }
                );

                // respuesta 5
                LayoutPregunta5.setOnClickListener(
                        new View.OnClickListener() {
                            // Same rules as row 1, with checkresp5 and Id_opinion2_preg_resp5.
                            @Override
                            public void onClick(View v) {

                                if(preguntaTotal.respuestamultiple)
                                    checkresp5.setChecked(!checkresp5.isChecked());
                                else
                                    checkresp5.setChecked(true);

                                checkPreguntaSiguiente(preguntaTotal.Id_opinion2_preg_resp5);

                                if(!preguntaTotal.respuestamultiple) {
                                    checkresp2.setChecked(false);
                                    checkresp3.setChecked(false);
                                    checkresp4.setChecked(false);
                                    checkresp1.setChecked(false);
                                    checkresp6.setChecked(false);
                                    checkresp7.setChecked(false);
                                    checkresp8.setChecked(false);
                                    checkrespLibre.setChecked(false);
                                }

                                // nota: siempre limpiamos al marcar respuesta, por si habíamos marcado
                                // la de libre

                                // escondemos el focus del campo de respuesta libre
                                editrespLibre.clearFocus();
                                // regresamos la transparencia de la respuestalibre a 0.5
                                editrespLibre.setAlpha(0.5f);

                                Utilidades.CerrarTeclado2(fragmentactivity, editrespLibre);
                            }
                        }
                );

                // respuesta 6
                LayoutPregunta6.setOnClickListener(
                        new View.OnClickListener() {
                            // Same rules as row 1, with checkresp6 and Id_opinion2_preg_resp6.
                            @Override
                            public void onClick(View v) {

                                if(preguntaTotal.respuestamultiple)
                                    checkresp6.setChecked(!checkresp6.isChecked());
                                else
                                    checkresp6.setChecked(true);

                                checkPreguntaSiguiente(preguntaTotal.Id_opinion2_preg_resp6);

                                if(!preguntaTotal.respuestamultiple) {
                                    checkresp2.setChecked(false);
                                    checkresp3.setChecked(false);
                                    checkresp4.setChecked(false);
                                    checkresp5.setChecked(false);
                                    checkresp1.setChecked(false);
                                    checkresp7.setChecked(false);
                                    checkresp8.setChecked(false);
                                    checkrespLibre.setChecked(false);
                                }

                                // nota: siempre limpiamos al marcar respuesta, por si habíamos marcado
                                // la de libre

                                // escondemos el focus del campo de respuesta libre
                                editrespLibre.clearFocus();
                                // regresamos la transparencia de la respuestalibre a 0.5
                                editrespLibre.setAlpha(0.5f);

                                Utilidades.CerrarTeclado2(fragmentactivity, editrespLibre);
                            }
                        }
                );

                // respuesta 7
                LayoutPregunta7.setOnClickListener(
                        new View.OnClickListener() {
                            // Same rules as row 1, with checkresp7 and Id_opinion2_preg_resp7.
                            @Override
                            public void onClick(View v) {

                                if(preguntaTotal.respuestamultiple)
                                    checkresp7.setChecked(!checkresp7.isChecked());
                                else
                                    checkresp7.setChecked(true);

                                checkPreguntaSiguiente(preguntaTotal.Id_opinion2_preg_resp7);

                                if(!preguntaTotal.respuestamultiple) {
                                    checkresp2.setChecked(false);
                                    checkresp3.setChecked(false);
                                    checkresp4.setChecked(false);
                                    checkresp5.setChecked(false);
                                    checkresp6.setChecked(false);
                                    checkresp1.setChecked(false);
                                    checkresp8.setChecked(false);
                                    checkrespLibre.setChecked(false);
                                }

                                // nota: siempre limpiamos al marcar respuesta, por si habíamos marcado
                                // la de libre

                                // escondemos el focus del campo de respuesta libre
                                editrespLibre.clearFocus();
                                // regresamos la transparencia de la respuestalibre a 0.5
                                editrespLibre.setAlpha(0.5f);

                                Utilidades.CerrarTeclado2(fragmentactivity, editrespLibre);
                            }
                        }
                );

                // respuesta 8
                LayoutPregunta8.setOnClickListener(
                        new View.OnClickListener() {
                            // Same rules as row 1, with checkresp8 and Id_opinion2_preg_resp8.
                            @Override
                            public void onClick(View v) {

                                if(preguntaTotal.respuestamultiple)
                                    checkresp8.setChecked(!checkresp8.isChecked());
                                else
                                    checkresp8.setChecked(true);

                                checkPreguntaSiguiente(preguntaTotal.Id_opinion2_preg_resp8);

                                if(!preguntaTotal.respuestamultiple) {
                                    checkresp2.setChecked(false);
                                    checkresp3.setChecked(false);
                                    checkresp4.setChecked(false);
                                    checkresp5.setChecked(false);
                                    checkresp6.setChecked(false);
                                    checkresp7.setChecked(false);
                                    checkresp1.setChecked(false);
                                    checkrespLibre.setChecked(false);
                                }

                                // nota: siempre limpiamos al marcar respuesta, por si habíamos marcado
                                // la de libre

                                // escondemos el focus del campo de respuesta libre
                                editrespLibre.clearFocus();
                                // regresamos la transparencia de la respuestalibre a 0.5
                                editrespLibre.setAlpha(0.5f);

                                Utilidades.CerrarTeclado2(fragmentactivity, editrespLibre);
                            }
                        }
                );

                // respuesta libre
                LayoutPreguntaLibre.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // This is set unconditionally, so tapping the libre row never
                                // unchecks it and the check below holds on every tap. In multiple
                                // mode no other handler here clears it afterwards. From then on
                                // checkDatosValidos keeps requiring text in editrespLibre.
                                checkrespLibre.setChecked(true);

                                // si está activada asignamos el focus. en todos los casos
                                if(checkrespLibre.isChecked()) {
                                    // asignamos el focus al campo actual
                                    editrespLibre.requestFocus();
                                    // cambiamos la transparencia de la respuestalibre de 0.5 a 1
                                    editrespLibre.setAlpha(1f);
                                }
                                checkPreguntaSiguiente(preguntaTotal.Id_opinion2_preg_resplibre);

                                // Choosing the libre answer in single mode clears the eight preset
                                // toggles. In multiple mode they are kept alongside it.
                                if(!preguntaTotal.respuestamultiple) {
                                    checkresp2.setChecked(false);
                                    checkresp3.setChecked(false);
                                    checkresp4.setChecked(false);
                                    checkresp5.setChecked(false);
                                    checkresp6.setChecked(false);
                                    checkresp7.setChecked(false);
                                    checkresp8.setChecked(false);
                                    checkresp1.setChecked(false);
                                }
                            }
                        }
                );

                // al recibir el focus el campo de respuesta libre, se marca su check
                // (sin focus la transparencia es 0.5; con focus, 1)

                // transparencia inicial
                editrespLibre.setAlpha(0.5f);

                // Only gaining focus acts here. Losing focus leaves checkrespLibre checked and the
                // alpha unchanged, so the row handlers dim the field to 0.5 themselves. The
                // requestFocus in the libre row handler can also land here and repeat the same
                // steps.
                editrespLibre.setOnFocusChangeListener(
                        new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if(hasFocus){
                                    // si obtiene el focus, activamos el checkrespLibre
                                    checkrespLibre.setChecked(true);
                                    // cambiamos la transparencia de la respuestalibre de 0.5 a 1
                                    editrespLibre.setAlpha(1f);
                                    // nada más cuenta el id de pregunta resp de la
                                    // respuesta libre
                                    checkPreguntaSiguiente(preguntaTotal.Id_opinion2_preg_resplibre);

                                    // asignamos resto de checks a falso, si no es respuestamultiple
                                    if(!preguntaTotal.respuestamultiple) {
                                        // Same clearing as the libre row handler, so reaching the
                                        // field by tapping it directly gives the same selection as
                                        // tapping its row.
                                        checkresp2.setChecked(false);
                                        checkresp3.setChecked(false);
                                        checkresp4.setChecked(false);
                                        checkresp5.setChecked(false);
                                        checkresp6.setChecked(false);
                                        checkresp7.setChecked(false);
                                        checkresp8.setChecked(false);
                                        checkresp1.setChecked(false);
                                    }
                                }
                            }
                        }
                );

                // se muestra el layout de las preguntas normales
                LayoutPreguntas.setVisibility(View.VISIBLE);
            }

            // activamos un onchangelistener para que en el caso de pregunta libre
            // activemos el botón "terminar ahora" o "siguiente" según el valor de
            // pregunta_siguiente en el activity

            // obtenemos una referencia al fragment de navegación, para lo cual necesitamos el frag
            // manager (de la activity obviamente en esta clase), y usamos el id del contenedor

            TuOpinionPreguntas2Fragment tuOpinionPreguntas2Fragment =
                    (TuOpinionPreguntas2Fragment)fragmentactivity.getSupportFragmentManager().
                            findFragmentById(R.id.LayoutFragmentTuOpinion);

            // For a libre-only question both buttons start hidden and appear only once editLibre
            // has text. Which one appears depends on id_pregunta_siguiente, already set from
            // Id_opinion2_preg_resplibre when this branch was built; -2 selects Terminar.
            if(preguntaTotal.sololibre) {
                // ocultamos ambos botones hasta que se escriba algo
                tuOpinionPreguntas2Fragment.LayoutTerminar.setVisibility(View.GONE);
                tuOpinionPreguntas2Fragment.LayoutSiguiente.setVisibility(View.GONE);

                // para el caso de preguntas libres, cualquier cambio, cuando es campo de texto libre,
                // EL MISMO activa la posible pregunta
                editLibre.addTextChangedListener(
                        new TextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                try {
                                    // Any non-empty text counts here, while checkDatosValidos
                                    // applies CadenaValida to the same field.
                                    if(s.length()>0) {
                                        // -2 is what checkPreguntaSiguiente stores when there is
                                        // no unanswered next question.
                                        if(fragmentactivity.id_pregunta_siguiente==-2){
                                            // button terminar
                                            tuOpinionPreguntas2Fragment.LayoutTerminar.setVisibility(View.VISIBLE);
                                            tuOpinionPreguntas2Fragment.LayoutSiguiente.setVisibility(View.GONE);
                                        }
                                        else{
                                            // button siguiente
                                            tuOpinionPreguntas2Fragment.LayoutTerminar.setVisibility(View.GONE);
                                            tuOpinionPreguntas2Fragment.LayoutSiguiente.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    else{
                                        // no se activa la siguiente pregunta
                                        tuOpinionPreguntas2Fragment.LayoutTerminar.setVisibility(View.GONE);
                                        tuOpinionPreguntas2Fragment.LayoutSiguiente.setVisibility(View.GONE);
                                    }

                                } catch (Exception ex){
                                    // A failure only prints the trace, and the buttons keep
                                    // whatever visibility they had.
                                    ex.printStackTrace();
                                }
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                            }
                        }
                );
            }
            else if(preguntaTotal.respuestalibre)
            {
                // ocultamos ambos botones hasta que se escriba algo
                tuOpinionPreguntas2Fragment.LayoutTerminar.setVisibility(View.GONE);
                // With a libre option, both buttons are hidden when the view is built. The watcher
                // below shows one again once editrespLibre has text, and emptying the field hides
                // both.
                tuOpinionPreguntas2Fragment.LayoutSiguiente.setVisibility(View.GONE);

                // para el caso de preguntas libres, cualquier cambio, cuando es campo de texto libre,
                // EL MISMO activa la posible pregunta
                editrespLibre.addTextChangedListener(
                        new TextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                try {
                                    if(s.length()>0) {
                                        // Same rule as the libre-only watcher: -2 shows Terminar,
                                        // any other value shows Siguiente.
                                        if(fragmentactivity.id_pregunta_siguiente==-2){
                                            // button terminar
                                            tuOpinionPreguntas2Fragment.LayoutTerminar.setVisibility(View.VISIBLE);
                                            tuOpinionPreguntas2Fragment.LayoutSiguiente.setVisibility(View.GONE);
                                        }
                                        else{
                                            // button siguiente
                                            tuOpinionPreguntas2Fragment.LayoutTerminar.setVisibility(View.GONE);
                                            tuOpinionPreguntas2Fragment.LayoutSiguiente.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    else{
                                        // no se activa la siguiente pregunta
                                        tuOpinionPreguntas2Fragment.LayoutTerminar.setVisibility(View.GONE);
                                        tuOpinionPreguntas2Fragment.LayoutSiguiente.setVisibility(View.GONE);
                                    }

                                } catch (Exception ex){
                                    // A failure only prints the trace, and the buttons keep their
                                    // last visibility.
                                    ex.printStackTrace();
                                }
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                            }
                        }
                );

            }

            // activamos el onchangelistener para cuando cambie el número en uno de los eje de la escala
            // para que muestre el resultado
            if(preguntaTotal.mostrarescala) {
                // Listeners are attached to all eight bars, including those in rows hidden for
                // lacking a label.
                SeekBar seekescala1 = (SeekBar)view.findViewById(R.id.seekescala1);
                seekescala1.setOnSeekBarChangeListener(
                        new SeekBar.OnSeekBarChangeListener() {
                            // Bars count from 0 and answers from 1, so progress 0 shows "1" and
                            // progress 4 shows "5". The label is only written on a change, so it
                            // is not set here before the first move.
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                // progress actual + 1 (porque empieza en 0)
                                TextView valorescala1 = (TextView)view.findViewById(R.id.valorescala1);
                                valorescala1.setText(String.valueOf(progress+1));
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {

                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {

                            }
                        }
                );

                SeekBar seekescala2 = (SeekBar)view.findViewById(R.id.seekescala2);
                seekescala2.setOnSeekBarChangeListener(
                        new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                // progress actual + 1 (porque empieza en 0)
                                TextView valorescala2 = (TextView)view.findViewById(R.id.valorescala2);
                                valorescala2.setText(String.valueOf(progress+1));
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {

                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {

                            }
                        }
                );

                SeekBar seekescala3 = (SeekBar)view.findViewById(R.id.seekescala3);
                seekescala3.setOnSeekBarChangeListener(
                        new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                // progress actual + 1 (porque empieza en 0)
                                TextView valorescala3 = (TextView)view.findViewById(R.id.valorescala3);
                                valorescala3.setText(String.valueOf(progress+1));
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {

                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {

                            }
                        }
                );

                SeekBar seekescala4 = (SeekBar)view.findViewById(R.id.seekescala4);
                seekescala4.setOnSeekBarChangeListener(
                        new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                // progress actual + 1 (porque empieza en 0)
                                TextView valorescala4 = (TextView)view.findViewById(R.id.valorescala4);
                                valorescala4.setText(String.valueOf(progress+1));
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {

                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {

                            }
                        }
                );

                SeekBar seekescala5 = (SeekBar)view.findViewById(R.id.seekescala5);
                seekescala5.setOnSeekBarChangeListener(
                        new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                // progress actual + 1 (porque empieza en 0)
                                TextView valorescala5 = (TextView)view.findViewById(R.id.valorescala5);
                                valorescala5.setText(String.valueOf(progress+1));
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {

                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {

                            }
                        }
                );

                SeekBar seekescala6 = (SeekBar)view.findViewById(R.id.seekescala6);
                seekescala6.setOnSeekBarChangeListener(
                        new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                // progress actual + 1 (porque empieza en 0)
                                TextView valorescala6 = (TextView)view.findViewById(R.id.valorescala6);
                                valorescala6.setText(String.valueOf(progress+1));
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {

                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {

                            }
                        }
                );

                SeekBar seekescala7 = (SeekBar)view.findViewById(R.id.seekescala7);
                seekescala7.setOnSeekBarChangeListener(
                        new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                // progress actual + 1 (porque empieza en 0)
                                TextView valorescala7 = (TextView)view.findViewById(R.id.valorescala7);
                                valorescala7.setText(String.valueOf(progress+1));
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {

                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {

                            }
                        }
                );

                SeekBar seekescala8 = (SeekBar)view.findViewById(R.id.seekescala8);
                seekescala8.setOnSeekBarChangeListener(
                        new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                // progress actual + 1 (porque empieza en 0)
                                TextView valorescala8 = (TextView)view.findViewById(R.id.valorescala8);
                                valorescala8.setText(String.valueOf(progress+1));
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {

                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {

                            }
                        }
                );

            }
        }

        // When no question was found, this view has every layout hidden and no listeners.
        return view;
    }

    // function que regresa un boolean si procede avanzar a navegar o no
    boolean checkDatosValidos(){
        // si es la pregunta SOLA libre
        if(preguntaTotal.sololibre){
            // Requires onCreateView to have run and found the question, since preguntaTotal and
            // view are read directly. A libre-only question is valid only when editLibre passes
            // CadenaValida.
            EditText editLibre = (EditText)view.findViewById(R.id.editLibre);
            if(Utilidades.CadenaValida(editLibre.getText().toString()))
                return true;
            else
                return false;
        }
        // si es la pregunta NORMAL
        if (!preguntaTotal.mostrarescala && !preguntaTotal.sololibre)  /* no se puede dejar ninguna sin seleccionar,
                                                                        salvo si es con escala */
        {
            // A preset-answer question needs at least one of the nine toggles checked.
            final ToggleButton checkresp1, checkresp2, checkresp3, checkresp4, checkresp5, checkresp6,
                    checkresp7, checkresp8, checkrespLibre;

            checkresp1 = (ToggleButton) view.findViewById(R.id.checkresp1);
            checkresp2 = (ToggleButton) view.findViewById(R.id.checkresp2);
            checkresp3 = (ToggleButton) view.findViewById(R.id.checkresp3);
            checkresp4 = (ToggleButton) view.findViewById(R.id.checkresp4);
            checkresp5 = (ToggleButton) view.findViewById(R.id.checkresp5);
            checkresp6 = (ToggleButton) view.findViewById(R.id.checkresp6);
            checkresp7 = (ToggleButton) view.findViewById(R.id.checkresp7);
            checkresp8 = (ToggleButton) view.findViewById(R.id.checkresp8);
            checkrespLibre = (ToggleButton) view.findViewById(R.id.checkrespLibre);

            // si no hay al menos una marcada, invalido
            if(checkresp1.isChecked() || checkresp2.isChecked() || checkresp3.isChecked() ||
                    checkresp4.isChecked() || checkresp5.isChecked() || checkresp6.isChecked() ||
                    checkresp7.isChecked() || checkresp8.isChecked() || checkrespLibre.isChecked()){

                // validación extra: si la opción marcada es la libre, debe haber algo escrito
                // en su campo; de lo contrario regresa falso

                // obtenemos el campo correspondiente
                EditText editrespLibre = (EditText)view.findViewById(R.id.editrespLibre);

                // A checked libre answer also needs text passing CadenaValida. Option 2 plus libre
                // with an empty field gives false, while option 2 alone gives true.
                if(!checkrespLibre.isChecked() || Utilidades.CadenaValida(editrespLibre.getText().toString()))
                {
                    return true;
                }
            }
        }

        // si sí tiene escala
        if(preguntaTotal.mostrarescala){
            // Scale questions are always valid, since every shown bar holds a value.
            return true;
        }

        // Only a preset-answer question with nothing acceptable checked reaches this point.
        return false;
    }

    // function para almacenar el valor de la respuesta
    void AsignaValorRespuesta(){
        // se obtiene cada elemento marcable y se compara, guardando el string en el
        // objeto respuesta

        // si es pregunta normal (ni escala ni solamente libre)
        if (!preguntaTotal.mostrarescala && !preguntaTotal.sololibre){
            // Preset answers store the option's text, not its index. Unchecked options are set to
            // null, so a second call overwrites an earlier selection.
            final ToggleButton checkresp1, checkresp2, checkresp3, checkresp4, checkresp5, checkresp6,
                    checkresp7, checkresp8, checkrespLibre;

            checkresp1 = (ToggleButton)view.findViewById(R.id.checkresp1);
            checkresp2 = (ToggleButton)view.findViewById(R.id.checkresp2);
            checkresp3 = (ToggleButton)view.findViewById(R.id.checkresp3);
            checkresp4 = (ToggleButton)view.findViewById(R.id.checkresp4);
            checkresp5 = (ToggleButton)view.findViewById(R.id.checkresp5);
            checkresp6 = (ToggleButton)view.findViewById(R.id.checkresp6);
            checkresp7 = (ToggleButton)view.findViewById(R.id.checkresp7);
            checkresp8 = (ToggleButton)view.findViewById(R.id.checkresp8);
            checkrespLibre = (ToggleButton)view.findViewById(R.id.checkrespLibre);

            if(checkresp1.isChecked()) {
                respuesta.Respuesta1 = preguntaTotal.Respuesta1;
            } else {
                respuesta.Respuesta1 = null;
            }

            if(checkresp2.isChecked()) {
                respuesta.Respuesta2 = preguntaTotal.Respuesta2;
            } else {
                respuesta.Respuesta2 = null;
            }

            if(checkresp3.isChecked()) {
                respuesta.Respuesta3 = preguntaTotal.Respuesta3;
            } else {
                respuesta.Respuesta3 = null;
            }

            if(checkresp4.isChecked()) {
                respuesta.Respuesta4 = preguntaTotal.Respuesta4;
            } else {
                respuesta.Respuesta4 = null;
            }

            if(checkresp5.isChecked()) {
                respuesta.Respuesta5 = preguntaTotal.Respuesta5;
            } else {
                respuesta.Respuesta5 = null;
            }

            if(checkresp6.isChecked()) {
                respuesta.Respuesta6 = preguntaTotal.Respuesta6;
            } else {
                respuesta.Respuesta6 = null;
            }

            if(checkresp7.isChecked()) {
                respuesta.Respuesta7 = preguntaTotal.Respuesta7;
            } else {
                respuesta.Respuesta7 = null;
            }

            if(checkresp8.isChecked()) {
                respuesta.Respuesta8 = preguntaTotal.Respuesta8;
            } else {
                respuesta.Respuesta8 = null;
            }

            // respuesta libre

            // obtenemos el campo correspondiente
            EditText editrespLibre = (EditText)view.findViewById(R.id.editrespLibre);

            if(checkrespLibre.isChecked())
            {
                // The libre text is stored as typed whenever its toggle is checked. Its content is
                // checked only by checkDatosValidos.
                respuesta.Respuestalibre = editrespLibre.getText().toString();
            }
            else
            {
                respuesta.Respuestalibre = null;
            }
        }

        // si solo tiene pregunta libre
        if(preguntaTotal.sololibre){
            // For a libre-only question the field's text is stored without any check.
            EditText editLibre = (EditText)view.findViewById(R.id.editLibre);
            respuesta.Respuestalibre = editLibre.getText().toString();
        }

        // vemos si tiene la escala
        if(preguntaTotal.mostrarescala && !preguntaTotal.sololibre){
            // habrá de 1 a 8 layouts para leer

            LinearLayout LayoutEscala1,LayoutEscala2,LayoutEscala3,LayoutEscala4,
                    LayoutEscala5,LayoutEscala6,LayoutEscala7,LayoutEscala8;

            // Each layout's visibility decides whether its bar is read, not the bar itself.
            LayoutEscala1 = (LinearLayout)view.findViewById(R.id.LayoutEscala1);
            LayoutEscala2 = (LinearLayout)view.findViewById(R.id.LayoutEscala2);
            LayoutEscala3 = (LinearLayout)view.findViewById(R.id.LayoutEscala3);
            LayoutEscala4 = (LinearLayout)view.findViewById(R.id.LayoutEscala4);
            LayoutEscala5 = (LinearLayout)view.findViewById(R.id.LayoutEscala5);
            LayoutEscala6 = (LinearLayout)view.findViewById(R.id.LayoutEscala6);
            LayoutEscala7 = (LinearLayout)view.findViewById(R.id.LayoutEscala7);
            LayoutEscala8 = (LinearLayout)view.findViewById(R.id.LayoutEscala8);

            SeekBar seekescala1,seekescala2,seekescala3,seekescala4,seekescala5,seekescala6,seekescala7,seekescala8;

            seekescala1 = (SeekBar)view.findViewById(R.id.seekescala1);
            seekescala2 = (SeekBar)view.findViewById(R.id.seekescala2);
            seekescala3 = (SeekBar)view.findViewById(R.id.seekescala3);
            seekescala4 = (SeekBar)view.findViewById(R.id.seekescala4);
            seekescala5 = (SeekBar)view.findViewById(R.id.seekescala5);
            seekescala6 = (SeekBar)view.findViewById(R.id.seekescala6);
            seekescala7 = (SeekBar)view.findViewById(R.id.seekescala7);
            seekescala8 = (SeekBar)view.findViewById(R.id.seekescala8);

            // resp1
            if(LayoutEscala1.isShown()) {
                // isShown() is also false when any ancestor is hidden or the view is not attached
                // to a window. So this must run while this fragment's view is displayed, or every
                // scale value is stored as null. Rows hidden in onCreateView because their label
                // failed CadenaValida are stored as null here. The +1 matches the seek labels:
                // progress 0 is saved as "1", progress 6 as "7".
                respuesta.Respuesta1 = String.valueOf(seekescala1.getProgress() + 1);
            } else {
                respuesta.Respuesta1 = null;
            }

            // resp2
            if(LayoutEscala2.isShown()) {
                respuesta.Respuesta2 = String.valueOf(seekescala2.getProgress() + 1);
            } else {
                respuesta.Respuesta2 = null;
            }

            // resp3
            if(LayoutEscala3.isShown()) {
                respuesta.Respuesta3 = String.valueOf(seekescala3.getProgress() + 1);
            } else {
                respuesta.Respuesta3 = null;
            }

            // resp4
            if(LayoutEscala4.isShown()) {
                respuesta.Respuesta4 = String.valueOf(seekescala4.getProgress() + 1);
            } else {
                respuesta.Respuesta4 = null;
            }

            // resp5
            if(LayoutEscala5.isShown()) {
                respuesta.Respuesta5 = String.valueOf(seekescala5.getProgress() + 1);
            } else {
                respuesta.Respuesta5 = null;
            }

            // resp6
            if(LayoutEscala6.isShown()) {
                respuesta.Respuesta6 = String.valueOf(seekescala6.getProgress() + 1);
            } else {
                respuesta.Respuesta6 = null;
            }

            // resp7
            if(LayoutEscala7.isShown()) {
                respuesta.Respuesta7 = String.valueOf(seekescala7.getProgress() + 1);
            } else {
                respuesta.Respuesta7 = null;
            }

            // resp8
            if(LayoutEscala8.isShown()) {
                respuesta.Respuesta8 = String.valueOf(seekescala8.getProgress() + 1);
            } else {
                respuesta.Respuesta8 = null;
            }
        }

        // The object is only turned into JSON for the log line below.
        Gson gson = new Gson();

        // Logging is the only use of the JSON here; respuesta keeps the values for whoever reads
        // it next.
        Log.d(TAG,"objeto respuesta: " + gson.toJson(respuesta));
    }

    // function para determinar cuál es la siguiente pregunta (a partir del id textual)
    void checkPreguntaSiguiente(String inicio_pregunta){
        // obtenemos una referencia al fragment de navegación, para lo cual necesitamos el frag
        // manager (de la activity obviamente en esta clase), y usamos el id del contenedor

        TuOpinionPreguntas2Fragment tuOpinionPreguntas2Fragment =
                (TuOpinionPreguntas2Fragment)fragmentactivity.getSupportFragmentManager().
                        findFragmentById(R.id.LayoutFragmentTuOpinion);

        // This flag has two meanings in turn. First it records that next_pregunta exists in
        // listapreguntas. Then it is cleared again if that id is already in
        // listapreguntascontestadas. Only a question that exists and is still unanswered leaves it
        // true.
        boolean preguntamostrada = false;

        // The string holds the next question id itself, so "12" becomes 12. An empty string, null,
        // or text such as "12 " makes Integer.parseInt throw, and control falls to the catch.
        try{
            // el texto es directamente el id de la próxima pregunta
            int next_pregunta = Integer.parseInt(inicio_pregunta);

            // buscamos la próxima pregunta en listapreguntas (usamos como id el Id_opinion2_pregunta)
            for(int j = 0;j<fragmentactivity.listapreguntas.size();j++){
                // si encontramos una pregunta con el id que estamos buscando, se reportará
                // como que encontró la pregunta siguiente
                if(fragmentactivity.listapreguntas.get(j).Id_opinion2_pregunta==next_pregunta){
                    preguntamostrada=true;
                    break;
                }
            }

            // si no fue encontrada, indicamos que no se muestren nada más (-2)
            if(!preguntamostrada)
            {
                // -2 means there is no further question, and the text watchers in onCreateView
                // read it to show Terminar instead of Siguiente. The -1 set when the view is built
                // means nothing has been chosen yet.
                fragmentactivity.id_pregunta_siguiente = -2;

                // se actualizan los botones únicamente (de manera rápida)
                // aprovechamos la referencia de al inicio
                tuOpinionPreguntas2Fragment.ActualizaBotones();

                return;
            }

            // sino, seguimos con el proceso
            // ahora revisaremos si ya ha sido contestada
            for(int j = 0;j<fragmentactivity.listapreguntascontestadas.size();j++)
            {
                // si ya fue contestada, no hay pregunta siguiente
                if(fragmentactivity.listapreguntascontestadas.get(j)==next_pregunta){
                    // An id already in listapreguntascontestadas is not offered again, and the
                    // path ends with -2 just as for an id that isn't listed.
                    preguntamostrada=false;
                    break;
                }
            }

            // si fue contestada, se finaliza (por ende, indicamos  -2 en id pregunta siguiente)
            if(!preguntamostrada)
            {
                fragmentactivity.id_pregunta_siguiente = -2;

                // se actualizan los botones únicamente (de manera rápida)
                // aprovechamos la referencia de al inicio
                tuOpinionPreguntas2Fragment.ActualizaBotones();
                return;
            }

            // hay que activar además el próximo id de pregunta en el propio activity
            fragmentactivity.id_pregunta_siguiente = next_pregunta;

            // se actualizan los botones únicamente (de manera rápida)
            // aprovechamos la referencia de al inicio
            tuOpinionPreguntas2Fragment.ActualizaBotones();

        }
        catch(Exception ex){
            ex.printStackTrace();

            // Any failure, including an unparsable id string, ends the path with -2. The
            // navigation fragment is null-checked only on this path.
            fragmentactivity.id_pregunta_siguiente = -2;

            // se actualizan los botones únicamente (de manera rápida)
            // aprovechamos la referencia de al inicio
            if(tuOpinionPreguntas2Fragment!=null)
                tuOpinionPreguntas2Fragment.ActualizaBotones();

        }
    }
}
