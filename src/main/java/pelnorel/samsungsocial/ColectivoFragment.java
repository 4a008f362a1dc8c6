/*
 * Lets the user register in a group (colectivo) by entering its code. onCreateView inflates the
 * screen, picks a prompt based on the code passed in, and starts TaskgetFiltro, which fills up to
 * three filter rows. Submitting a code runs TaskgetColectivo; if it returns legal text,
 * DialogTerminos shows that text, and accepting it runs TaskputColectivo. If the lookup response
 * is exactly "916", registration runs at once without the dialog. The tasks and dialog all use the
 * view and fragmentactivity fields, so they rely on onCreateView having run first.
 */
package pelnorel.samsungsocial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class ColectivoFragment extends Fragment {
    static String TAG = "ColectivoFragment";

    /**
     * Inflated layout, kept so the inner tasks can find the progress bar and filter rows after
     * onCreateView returns.
     */
    View view;
    Activity fragmentactivity;
    String colectivo = "";

    /**
     * Stores the current group code under "colectivo"; onCreateView reads it back to choose
     * between the change prompt and the first-time prompt.
     */
    public static ColectivoFragment newInstance(String colectivo) {
        ColectivoFragment fragment = new ColectivoFragment();
        Bundle args = new Bundle();
        args.putString("colectivo",colectivo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Captured once here; every listener, dialog and task uses this activity as its context.
        fragmentactivity = super.getActivity();
        view = inflater.inflate(R.layout.codigo_colectivo, container,
                false);

        // Get back arguments
        colectivo = getArguments().getString("colectivo");

        // True when the user already has a code, so the text names the current group and asks for
        // the new one.
        boolean cambio = Utilidades.CadenaValida(colectivo);

        TextView textocolectivo = (TextView) view.findViewById(R.id.textocolectivo);

        if (cambio)
        {
            String textocambio = "Actualmente está registrado en el colectivo " + colectivo + ".\n\nIntroduzca el código del colectivo al que desea cambiar";
            textocolectivo.setText(textocambio);
        }
        else
        {
            textocolectivo.setText("Introduce el código que te ha facilitado tu colectivo");
        }

        final EditText editCodigo = (EditText) view.findViewById(R.id.editCodigo);

        // Only IME_ACTION_DONE is consumed; other editor actions return false and keep their
        // default handling.
        editCodigo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction (TextView v,int actionId, KeyEvent event){
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Utilidades.CerrarTeclado(fragmentactivity);
                    if (Utilidades.CadenaValida(editCodigo.getText().toString())) {
                        (new TaskgetColectivo(editCodigo.getText().toString()))
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        Utilidades.DialogoInfo(fragmentactivity, getString(R.string.aviso), getString(R.string.codigovacio));
                    }
                    handled = true;
                }
                return handled;
            }
        });

        TextView botonaceptar = (TextView) view.findViewById(R.id.botonaceptarcolectivo);
        botonaceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utilidades.CerrarTeclado(fragmentactivity);

                ProgressBar progressbar = (ProgressBar) view.findViewById(R.id.progressColectivo);

                // The visible progress bar serves as a busy flag: while a lookup or registration
                // runs, further taps are ignored.
                if (progressbar.isShown()) return;

                if (Utilidades.CadenaValida(editCodigo.getText().toString()))
                {
                    (new TaskgetColectivo(editCodigo.getText().toString()))
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                else
                {
                    Utilidades.DialogoInfo(fragmentactivity,getString(R.string.aviso),getString(R.string.codigovacio));
                }
            }
        });

        (new TaskgetFiltro()).execute();

        // The filter load started just above runs on the default executor, while code lookups and
        // registrations use THREAD_POOL_EXECUTOR.
        return view;
    }

    /**
     * Shows the legal text in a full-screen dialog; Continue registers with llave only when the
     * checkbox is ticked, and Exit closes without registering. Any exception while building the
     * dialog is only printed, so the dialog then never appears.
     */
    void DialogTerminos(String legal, final String llave) {
        try {
            final Dialog dialog = new Dialog(fragmentactivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(R.layout.terminospopup);
            // Back and outside taps are ignored, so the user must choose Continue or Exit.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            WebView webpopup = (WebView) dialog.findViewById(R.id.webterminos);
            webpopup.setHorizontalScrollBarEnabled(false);
            ProgressBar progressinicial = (ProgressBar) dialog.findViewById(R.id.progressterminos);
            // The text comes from a local string, not the network, so the loading spinner is
            // hidden straight away.
            progressinicial.setVisibility(View.GONE);
            webpopup.setWebViewClient(new WebViewClient() {
                public void onPageStarted(WebView view, String url, Bitmap favicon) {

                }

                public void onPageFinished(WebView view, String url) {

                }

                // Returning true for every URL keeps links in the legal text from opening
                // anything.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Bloquear ir a otro sitio
                    return true;
                }
            });

            // Renames these font families so the text uses the robotolight @font-face declared in
            // the wrapper below; for example "font-family: Arial" becomes "font-family:
            // robotolight".
            legal = legal.replace("Times New Roman", "robotolight");
            legal = legal.replace("Arial", "robotolight");

            String Html_Text = "<html><style type=\"text/css\">@font-face { font-family: 'robotolight';src:url('file:///android_asset/fuentes/samsung_medium.ttf');}body { font-family: 'robotolight'; margin:20px; padding: 0px;}</style><body bgcolor=\"#FFFFFF\"> " + legal + "</body></html>";

            webpopup.loadDataWithBaseURL("file:///android_asset/", Html_Text, "text/html",
                    "utf-8", null);

            final TextView botoncontinuarterminos = (TextView) dialog.findViewById(R.id.botoncontinuarterminos);
            botoncontinuarterminos.setVisibility(View.VISIBLE);

            final CheckBox checkpopupterminos = (CheckBox) dialog.findViewById(R.id.checkpopupterminos);


            // Alpha 1 or 0.2 only makes Continue look enabled or disabled; it stays clickable, and
            // its own handler checks the box.
            checkpopupterminos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkpopupterminos.isChecked()) {
                        botoncontinuarterminos.setAlpha(1);
                    } else {
                        botoncontinuarterminos.setAlpha(0.2f);
                    }
                }
            });

            LinearLayout botoncheckpopup =(LinearLayout) dialog.findViewById(R.id.LayoutCheckPopup);

            // Makes the whole row toggle the checkbox. The alpha update is repeated here because
            // setChecked does not fire the checkbox's OnClickListener.
            botoncheckpopup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Cambio el estado del checkbox
                    checkpopupterminos.setChecked(!checkpopupterminos.isChecked());
                    if (checkpopupterminos.isChecked()) {
                        botoncontinuarterminos.setAlpha(1);
                    } else {
                        botoncontinuarterminos.setAlpha(0.2f);
                    }
                }
            });

            botoncontinuarterminos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the checkbox state again instead of relying on the button's alpha.
                    if (((CheckBox) dialog.findViewById(R.id.checkpopupterminos)).isChecked())
                    {
                        dialog.dismiss();
                        (new TaskputColectivo(llave)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    else
                    {
                        Utilidades.DialogoInfo(fragmentactivity, getString(R.string.aviso), getString(R.string.continuarlegal));
                    }
                }
            });

            TextView botonsalirterminos = (TextView) dialog.findViewById(R.id.botonsalirterminos);
            botonsalirterminos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            LinearLayout LayoutCheckPush = (LinearLayout) dialog.findViewById(R.id.LayoutCheckPush);
            // The push-notification row is part of the shared popup layout and is hidden for this
            // terms dialog.
            LayoutCheckPush.setVisibility(View.GONE);


            webpopup.refreshDrawableState();

            dialog.show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Maps a filter type id to its label: 1, 2 and 3 have labels, and any other id gives null.
     */
    String TipoFiltro(int idtipofiltro)
    {
        String resultado = null;
        switch (idtipofiltro)
        {
            case 1:
                resultado = "Categoría Laboral";
                break;
            case 2:
                resultado = "Geografía";
                break;
            case 3:
                resultado = "Departamento";
                break;
        }

        return resultado;
    }

    /**
     * Loads the user's filters in the background, parses them with Gson as a List<Filtro>, and
     * shows the first three in fixed rows; any beyond three are ignored.
     */
    private class TaskgetFiltro extends AsyncTask<String, Void, String> {

        String respuesta;
        List<Filtro> filtros;
        @Override
        protected void onPreExecute() {

            }

        @Override
        protected String doInBackground(String... urls) {

            respuesta = Utilidades.getFiltroRecursosHumanos(fragmentactivity);

            // Responses of three characters or fewer are not parsed, so filtros stays null and no
            // row is shown.
            if (respuesta != null && respuesta.length() > 3) {
                Log.d(TAG, "Filtros: " + respuesta);

                try {
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the List<Filtro> element type, which
                    // erasure would otherwise lose for Gson.
                    Type collectionType = new TypeToken<List<Filtro>>() {
                    }.getType();
                    filtros = gson.fromJson(respuesta, collectionType);
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                    // On a parse failure filtros is null, and onPostExecute leaves the layout
                    // untouched.
                    filtros = null;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String pre) {

            if (filtros!=null)
            {
                TextView textofiltro1 = (TextView) view.findViewById(R.id.textofiltro1);
                TextView textofiltro2 = (TextView) view.findViewById(R.id.textofiltro2);
                TextView textofiltro3 = (TextView) view.findViewById(R.id.textofiltro3);

                TextView textotitulo1 = (TextView) view.findViewById(R.id.textotitulo1);
                TextView textotitulo2 = (TextView) view.findViewById(R.id.textotitulo2);
                TextView textotitulo3 = (TextView) view.findViewById(R.id.textotitulo3);

                LinearLayout layoutfiltro1 = (LinearLayout) view.findViewById(R.id.LayoutFiltro1);
                LinearLayout layoutfiltro2 = (LinearLayout) view.findViewById(R.id.LayoutFiltro2);
                LinearLayout layoutfiltro3 = (LinearLayout) view.findViewById(R.id.LayoutFiltro3);

                LinearLayout layoutseparador = (LinearLayout) view.findViewById(R.id.LayoutSeparador);

                // Each row is shown only if the list has an entry at that index. For example, two
                // filters show the separator and rows 1 and 2, and leave row 3 unchanged. The
                // separator appears together with the first row.
                if (filtros.size() > 0) {
                    layoutseparador.setVisibility(View.VISIBLE);
                    layoutfiltro1.setVisibility(View.VISIBLE);
                    textotitulo1.setText(TipoFiltro(filtros.get(0).id_tipo_filtro));
                    textofiltro1.setText(filtros.get(0).filtro);
                }

                if (filtros.size() > 1) {
                    layoutfiltro2.setVisibility(View.VISIBLE);
                    textotitulo2.setText(TipoFiltro(filtros.get(1).id_tipo_filtro));
                    textofiltro2.setText(filtros.get(1).filtro);
                }

                if (filtros.size() > 2) {
                    layoutfiltro3.setVisibility(View.VISIBLE);
                    textotitulo3.setText(TipoFiltro(filtros.get(2).id_tipo_filtro));
                    textofiltro3.setText(filtros.get(2).filtro);
                }

            }

            }
    }

    /**
     * Registers the user in the group given by llave while showing the progress bar; respuesta
     * doubles as the result, checked with CadenaValida in both the background and UI steps.
     */
    private class TaskputColectivo extends AsyncTask<String, Void, String> {

        ColectivoLegal colectivoLegal = null;
        String respuesta;
        String llave;

        ProgressBar progressColectivo;

        TaskputColectivo(String llavecolectivo) {
            llave = llavecolectivo;
        }

        @Override
        protected void onPreExecute() {
            progressColectivo = (ProgressBar) view.findViewById(R.id.progressColectivo);
            progressColectivo.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... urls) {


            respuesta = Utilidades.putColectivo(fragmentactivity, llave);
            //Si tiene éxito es nulo. De lo contrario es error

            if (!Utilidades.CadenaValida(respuesta)) {
                Log.d(TAG, "Registrado Colectivo");

                // On success it writes actualizacolectivo=true to the "preferencias" file; apply()
                // commits asynchronously.
                SharedPreferences prefs = fragmentactivity.getSharedPreferences("preferencias", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("actualizacolectivo", true);
                editor.apply();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String pre) {
            // Repeats the same CadenaValida test on the same respuesta, so the dialog shown
            // matches whether the flag was written.
            if (!Utilidades.CadenaValida(respuesta)) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(fragmentactivity,android.R.style.Theme_Material_Light_Dialog_Alert);
                alertDialogBuilder.setMessage(getString(R.string.colectivoregistrado));
                alertDialogBuilder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // Closing the success dialog with OK finishes the host activity,
                                // leaving this screen.
                                fragmentactivity.finish();
                            }
                        });

                // Custom title: the notice string, centered, bold, black, 20sp text, with 5, 15, 5
                // and 0 dp padding.
                TextView myMsg = new TextView(fragmentactivity);
                myMsg.setText(getString(R.string.aviso));
                myMsg.setGravity(Gravity.CENTER);
                myMsg.setTextSize(20);
                myMsg.setTextColor(Color.BLACK);
                myMsg.setTypeface(null, Typeface.BOLD);
                myMsg.setPadding(Utilidades.convertDpToPixel(fragmentactivity, 5),
                        Utilidades.convertDpToPixel(fragmentactivity, 15),
                        Utilidades.convertDpToPixel(fragmentactivity, 5), 0);

                alertDialogBuilder.setCustomTitle(myMsg);

                // The message is centered only after show(), because the dialog's
                // android.R.id.message view exists only once the dialog has been created.
                AlertDialog dialog = alertDialogBuilder.show();
                TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
                messageText.setGravity(Gravity.CENTER);
            }
            else
            {
                Log.d(TAG, "Respuesta putColectivo: " + respuesta);

                // Anything else CadenaValida accepts is treated as an error and passed to
                // GestionMensajesError.
                Utilidades.GestionMensajesError(fragmentactivity, respuesta, false);
            }

            // Hiding the bar in both branches clears the busy flag that the accept button checks.
            progressColectivo.setVisibility(View.GONE);
        }
    }


    /**
     * Looks up the entered code; a parsed ColectivoLegal leads to the terms dialog, and any other
     * response decides between direct registration and an error message.
     */
    private class TaskgetColectivo extends AsyncTask<String, Void, String> {

        ColectivoLegal colectivoLegal = null;
        String respuesta;
        String llave;

        ProgressBar progressColectivo;

        TaskgetColectivo(String llavecolectivo) {

            llave = llavecolectivo;
        }

        @Override
        protected void onPreExecute() {
            progressColectivo = (ProgressBar) view.findViewById(R.id.progressColectivo);
            progressColectivo.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... urls) {

            respuesta = Utilidades.getLegalColectivo(fragmentactivity, llave);

            // Responses of three characters or fewer, such as "916", are left unparsed in
            // respuesta for onPostExecute to inspect.
            if (respuesta != null && respuesta.length() > 3) {

                try {
                    Gson gson = new Gson();
                    Type collectionType = new TypeToken<ColectivoLegal>() {
                    }.getType();

                    colectivoLegal = gson.fromJson(respuesta, collectionType);

                    Log.d(TAG, "colectivo legal - id_colectivo: " + colectivoLegal.id_colectivo);


                } catch (Exception ex) {
                    ex.printStackTrace();
                    // If parsing or the id log fails, colectivoLegal is null, which sends
                    // onPostExecute to the response-string branch.
                    colectivoLegal = null;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String pre) {

            // The bar is hidden before either follow-up, so a TaskputColectivo started below can
            // show it again in its own onPreExecute.
            progressColectivo.setVisibility(View.GONE);

            if (colectivoLegal != null) {

                // When the legal text fails CadenaValida, nothing more happens: no dialog and no
                // registration.
                if (Utilidades.CadenaValida(colectivoLegal.legal)) {
                    DialogTerminos(colectivoLegal.legal, llave);
                }
                } else {

                // Only the exact response "916" goes straight to registration; any other response,
                // including null, is turned into a message by DevuelveMensaje.
                if (respuesta != null && respuesta.contentEquals("916"))
                    {
                    (new TaskputColectivo(llave)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
              else
                {
                    Log.d(TAG, "Respuesta getlegalColectivo: " + respuesta);

                    String msg = Utilidades.DevuelveMensaje(fragmentactivity,respuesta);
                    Utilidades.DialogoInfo(fragmentactivity,getString(R.string.aviso),msg);
                }
            }

            }
        }
}
