/*
 * A fragment that collects a birth date from a date picker and a sex choice from two check boxes
 * that act as a pair, checks both were given, and passes them on. The inicio argument picks the
 * route: when true it marks MainActivity.dialogovisible while shown, copies the values into
 * MainActivity and calls MainActivity.RegistraUsuario. When false it builds the user record itself
 * in RegistraUsuario, saves it locally and sends it from a background task. The fields
 * fechanacimiento and sexo are shared between the click listeners and RegistraUsuario, and the
 * default date of 1 January 1980 counts as "no date chosen".
 */
package pelnorel.samsungsocial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import java.util.Calendar;

public class EdadSexoFragment extends Fragment {

    Activity fragmentactivity;
    View view;

    /**
     * Built as year-month-day with a 1-based month and no zero padding, e.g. "1980-1-1" or
     * "1990-3-15".
     */
    String fechanacimiento;
    /**
     * 0 for the hombre box and 1 for the mujer box. It starts at 0, so it cannot tell "not chosen"
     * from hombre; the check box states are used for that instead.
     */
    int sexo;
    static String TAG = "EdadSexoFragment";

    boolean inicio=true;

    public EdadSexoFragment()
    {

    }

    /**
     * Stores the flag in the fragment arguments under "inicio", which onCreateView reads back.
     */
    public static EdadSexoFragment newInstance(boolean inicio) {
        EdadSexoFragment fragment = new EdadSexoFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("inicio",inicio);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        fragmentactivity = super.getActivity();
        view = inflater.inflate(R.layout.edadsexopopup, container, false);

        Bundle args = getArguments();
        // Assigns and tests in one step: the argument is copied into the inicio field and also
        // decides whether dialogovisible is set. A missing key counts as true; the arguments
        // Bundle itself must have been set, as newInstance does.
        if (inicio = args.getBoolean("inicio", true)) {
            ((MainActivity) getActivity()).dialogovisible=true;
        }


        int anoinicial=1980;
        final String fechadefecto;
        fechanacimiento= String.valueOf(anoinicial) + '-' + String.valueOf(1) +
                '-' +String.valueOf(1);

        Log.d(TAG,"fecha nacimiento inicial: "+fechanacimiento);
        // Kept as a final copy of the starting value so the send listener can compare against it
        // later.
        fechadefecto=fechanacimiento;
        sexo=0;

        final CheckBox checkpopuphombre= (CheckBox) view.findViewById(R.id.checkpopuphombre);
        // Tapping the hombre box clears the mujer box only when hombre ends up checked. sexo
        // becomes 0 even if the tap unchecked the box; the both-unchecked check at send time
        // catches that case.
        checkpopuphombre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkpopupmujer= (CheckBox) view.findViewById(R.id.checkpopupmujer);
                if (checkpopuphombre.isChecked())
                    checkpopupmujer.setChecked(false);
                sexo=0;
            }
        });

        LinearLayout LayoutCheckHombre=(LinearLayout) view.findViewById(R.id.LayoutCheckHombre);
        // Tapping the whole row always leaves hombre checked, unlike tapping the box itself, which
        // can toggle it off.
        LayoutCheckHombre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkpopuphombre.isChecked())
                    checkpopuphombre.setChecked(true);
                CheckBox checkpopupmujer= (CheckBox) view.findViewById(R.id.checkpopupmujer);
                if (checkpopuphombre.isChecked())
                    checkpopupmujer.setChecked(false);
                sexo=0;
            }
        });

        final CheckBox checkpopupmujer= (CheckBox) view.findViewById(R.id.checkpopupmujer);
        // Mirror of the hombre box, setting sexo to 1.
        checkpopupmujer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkpopuphombre= (CheckBox) view.findViewById(R.id.checkpopuphombre);
                if (checkpopupmujer.isChecked())
                    checkpopuphombre.setChecked(false);
                sexo=1;
            }
        });

        LinearLayout LayoutCheckMujer=(LinearLayout) view.findViewById(R.id.LayoutCheckMujer);
        LayoutCheckMujer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkpopupmujer.isChecked())
                    checkpopupmujer.setChecked(true);
                CheckBox checkpopuphombre= (CheckBox) view.findViewById(R.id.checkpopuphombre);
                if (checkpopupmujer.isChecked())
                    checkpopuphombre.setChecked(false);
                sexo=1;
            }
        });

        // Fechas de nacimiento
        DatePicker dp = (DatePicker) view.findViewById(R.id.datefechanacimiento);

        // Calendar.add is cumulative: the latest date allowed is today minus 8 years, and the
        // earliest is 112 years before that, i.e. today minus 120 years.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -8);
        dp.setMaxDate(calendar.getTimeInMillis());

        calendar.add(Calendar.YEAR, -112);
        dp.setMinDate(calendar.getTimeInMillis());

        // Months are zero-based in DatePicker, so 0 is January. With no change listener,
        // fechanacimiento is not updated as the user scrolls; the picker is read only when
        // sending.
        dp.init(anoinicial, 0, 1, null);


        final TextView botonenviaredadsexo = (TextView) view.findViewById(R.id.botonenviaredadsexo);
        botonenviaredadsexo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try
                {
                    Log.d(TAG,"fechainicial:"+fechadefecto);
                    Log.d(TAG,"fechanacimiento:"+fechanacimiento);

                    DatePicker fechanacimientopicker= (DatePicker) view.findViewById(R.id.datefechanacimiento);
                    // Turns off saved-state handling for the picker, so it does not save or
                    // restore its own values across a state restore.
                    fechanacimientopicker.setSaveFromParentEnabled(false);
                    fechanacimientopicker.setSaveEnabled(false);

                    // When the picker is not on screen, the stored string is compared with the
                    // default instead of reading the picker. That string changes only at the
                    // assignment further down.
                    if (!fechanacimientopicker.isShown())
                    {
                        if (fechanacimiento.contentEquals(fechadefecto)
                                && !checkpopuphombre.isChecked()
                                && !checkpopupmujer.isChecked())
                        {
                            Toast.makeText(fragmentactivity, "Por favor, compruebe que ha indicado la fecha de su nacimiento y sexo", Toast.LENGTH_LONG).show();

                            return;
                        }
                        else
                        if (fechanacimiento.contentEquals(fechadefecto))
                        {
                            Toast.makeText(fragmentactivity, "Por favor, compruebe que ha indicado la fecha de su nacimiento", Toast.LENGTH_LONG).show();

                            return;
                        }
                    }
                    else
                    {
                        // An unchanged 1 January 1980 counts as no date. The combined "date and
                        // sex" message is checked first, so the user gets one toast naming every
                        // missing value.
                        if ((fechanacimientopicker.getDayOfMonth()==1) &&
                            (fechanacimientopicker.getMonth()==0) &&
                            (fechanacimientopicker.getYear()==anoinicial) &&
                            !checkpopuphombre.isChecked() &&
                            !checkpopupmujer.isChecked())
                        {
                            Toast.makeText(fragmentactivity, "Por favor, compruebe que ha indicado la fecha de su nacimiento y sexo", Toast.LENGTH_LONG).show();

                            return;
                        }
                        else
                        if ((fechanacimientopicker.getDayOfMonth()==1) &&
                            (fechanacimientopicker.getMonth()==0) &&
                            (fechanacimientopicker.getYear()==anoinicial))
                        {
                            Toast.makeText(fragmentactivity, "Por favor, compruebe que ha indicado la fecha de su nacimiento", Toast.LENGTH_LONG).show();

                            return;
                        }
                    }

                    // Reached only once the date is accepted, so this toast fires only when the
                    // sex alone is missing.
                    if (!checkpopuphombre.isChecked() && !checkpopupmujer.isChecked())
                    {
                        Toast.makeText(fragmentactivity, "Por favor, compruebe que ha seleccionado su sexo", Toast.LENGTH_LONG).show();

                        return;
                    }


                    if (fechanacimientopicker.isShown())
                    {
                        // Adds 1 to the zero-based month: a picker set to 15 March 1990 gives
                        // getMonth() 2 and the string "1990-3-15".
                        fechanacimiento= String.valueOf(fechanacimientopicker.getYear()) + '-' + String.valueOf(fechanacimientopicker.getMonth()+1) +
                                '-' +String.valueOf(fechanacimientopicker.getDayOfMonth());

                        Log.d(TAG,"DatePicker visible - fechanacimiento modificada:"+fechanacimiento);
                    }


                    // Cleared only in inicio mode, matching the flag that onCreateView set.
                    if (inicio)
                        ((MainActivity) getActivity()).dialogovisible=false;
                    MainActivity mainactivity=(MainActivity) getActivity();
                    // Hides the hosting activity's frame that holds this fragment and restores the
                    // normal system UI.
                    FrameLayout frame=(FrameLayout) mainactivity.findViewById(R.id.fragmentLayout);
                    frame.setVisibility(View.GONE);
                    mainactivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

                    Log.d(TAG,"fecha: "+fechanacimiento+" - sexo: "+String.valueOf(sexo)+" - fechainicial: "+fechadefecto);

                    // In inicio mode the values go through MainActivity fields and its own
                    // RegistraUsuario; otherwise this fragment's RegistraUsuario builds and sends
                    // the record.
                    if (inicio)
                    {
                        mainactivity.sexo=sexo;
                        mainactivity.fechanacimiento=fechanacimiento;
                        mainactivity.RegistraUsuario(false, true, true);
                    }
                    else
                        RegistraUsuario(false, true);
                }catch(Exception e)
                {
                    // Any exception in the send path is only printed; the user sees no message.
                    e.printStackTrace();
                }
            }
        });


        TextView botoncancelaredadsexo = (TextView) view.findViewById(R.id.botoncancelaredadsexo);
        botoncancelaredadsexo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The negative "salir" button closes the whole host activity. The positive
                // "cancelar" button has no listener, so it only dismisses the alert and leaves the
                // form open.
                AlertDialog.Builder dialogo = new AlertDialog.Builder(fragmentactivity, android.R.style.Theme_Material_Light_Dialog_Alert);

                dialogo.setMessage(getString(R.string.avisoedadsexo));

                dialogo.setNegativeButton(getString(R.string.salir), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogo, int id) {
                        fragmentactivity.finish();

                    }
                });

                dialogo.setPositiveButton(getString(R.string.cancelar), null);

                // A custom title view replaces the default one so its size, weight, colour and
                // dp-based padding can be set.
                TextView title = new TextView(fragmentactivity);
                title.setText(getString(R.string.aviso));
                title.setGravity(Gravity.CENTER);
                title.setTextSize(20);
                title.setTextColor(Color.BLACK);
                title.setTypeface(null, Typeface.BOLD);
                title.setPadding(Utilidades.convertDpToPixel(fragmentactivity, 5), Utilidades.convertDpToPixel(fragmentactivity, 15), Utilidades.convertDpToPixel(fragmentactivity, 5), 0);

                dialogo.setCustomTitle(title);
                AlertDialog dialog = dialogo.show();

                // The message TextView exists only after show(), so it must be looked up after
                // that call to be centred.
                TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
                messageText.setGravity(Gravity.CENTER);


            }
        });

        // Shows the default date in day-month-year order ("1-1-1980"), the reverse of the order
        // used in fechanacimiento.
        TextView textofechapeq = (TextView) view.findViewById(R.id.textofechapeq);
        textofechapeq.setText(String.valueOf(1)+
                '-' + String.valueOf(1) +
                '-' + String.valueOf(anoinicial));


        LinearLayout LayoutBarraNavegacion = (LinearLayout) view.findViewById(R.id.LayoutBarraNavegacion);
        // The navigation-bar spacer is shown only on devices where Utilidades reports a navigation
        // bar.
        if (Utilidades.LlevaBarraNavegacion(fragmentactivity))
            LayoutBarraNavegacion.setVisibility(View.VISIBLE);
        else
            LayoutBarraNavegacion.setVisibility(View.GONE);


        return view;
    }


    /**
     * Loads the saved user, or creates one if none exists. It overwrites sex and birth date unless
     * omitirDatos is set, then fills in fixed location, device data, legal version, terminal id
     * and Firebase token. It serialises the record to JSON, starts the upload, and saves the
     * record locally without waiting for the upload result.
     */
    void RegistraUsuario(boolean omitirDatos, boolean acepta_condiciones)
    {
        Log.d(TAG,"RegistraUsuario");
        Usuario usuario = Utilidades.RecuperaUsuario(fragmentactivity);
        if (usuario==null)
            usuario = new Usuario(fragmentactivity);

        if (!omitirDatos) {
            Log.d(TAG,"entra asignacion edad, sexo");
            usuario.sexo = sexo;
            usuario.fecha_nacimiento = fechanacimiento;
        }

        try
        {
            Log.d(TAG,"create - estadisticas1");
        }
        catch (SecurityException se)
        {
            se.printStackTrace();
            Log.d(TAG,"Error Location");
        }

        usuario.test=false;
        // Location is sent as the string "0.0" for both coordinates.
        usuario.latitud = String.valueOf(0.0);
        usuario.longitud = String.valueOf(0.0);

        usuario.modelo_interno= Utilidades.ObtieneModelo();
        usuario.modelo_externo=Utilidades.ObtieneModeloExterno(fragmentactivity);
        usuario.fabricante= Utilidades.ObtieneFabricante();
        usuario.acepta_condiciones=acepta_condiciones;

        Legal legal= Utilidades.RecuperaLegal(fragmentactivity);
        // With no stored Legal, version_legal keeps whatever the loaded or new Usuario already
        // held.
        if (legal!=null)
            usuario.version_legal=legal.version_legal;

        usuario.terminalid=Utilidades.ObtieneIdentificador(fragmentactivity);
        //Inicio Push
        usuario.googleid = FirebaseInstanceId.getInstance().getToken(); //Token
        //Fin Push

        Gson gson = new Gson();
        String json = gson.toJson(usuario);
        // The JSON is built on the UI thread before the task starts, so the background thread
        // works on a fixed string rather than the live usuario object.
        new TaskPostPutUsuario(json).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        Utilidades.GrabaUsuario(fragmentactivity, usuario);

    }


    /**
     * es_post is never set to true anywhere in this class, so doInBackground always takes the
     * putUsuario branch. The task returns null and does nothing after it finishes.
     */
    private class TaskPostPutUsuario extends AsyncTask<String, Void, String> {

        boolean es_post=false;
        String json="";

        TaskPostPutUsuario(String json)
        {
            this.json=json;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            if (es_post)
                Utilidades.postUsuario(json);
            else
                Utilidades.putUsuario(json);

            return null;
        }

        @Override
        protected void onPostExecute(String strFromDoInBg) {

        }
    }


}
