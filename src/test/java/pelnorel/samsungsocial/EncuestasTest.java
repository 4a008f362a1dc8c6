package pelnorel.samsungsocial;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pelnorel.samsungsocial.Anfitrion.*;

/**
 * Jobs 22 to 26: the Tu Opinión tab (list, badge, drawer shortcut), the survey summaries and the
 * mandatory survey that opens by itself (refusing it closes the app), a type-1 survey with its
 * pager, a type-2 survey that branches on the answers, the promotion code and the bookkeeping at
 * the end; and issue 9, a type-2 summary the app can't read leaving the type-1 one alone. Also
 * a type-1 summary the app can't read, the branch of a conditional survey fetched again and a
 * stale one dropped, and a failed send retried without a repeated answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EncuestasTest {

    @Test
    public void laPestanaTuOpinionMarcaNuevasYFinalizadasYAbreLaTocada() {
        usuarioConocido();
        ActivityController<MainActivity> main = lanzaApp();
        entraEnHome(main);
        int ultima = main.get().mViewPager.getAdapter().getCount() - 1;

        toca(R.id.LayoutNumEncuestas);                           // the home badge
        assertEquals(ultima, main.get().mViewPager.getCurrentItem());
        assertEquals("Nueva", cabecera("Novedades 2026"));
        assertEquals("Nueva", cabecera("Tu experiencia con la app"));
        assertEquals("Finalizada", cabecera("Tu móvil y tú"));   // answered before

        tocaTexto(" Home ");                                     // back to the first tab, then the drawer shortcut
        assertEquals(0, main.get().mViewPager.getCurrentItem());
        toca(R.id.bToolbar);
        toca(R.id.LayoutTuOpinionMenu);
        assertEquals(ultima, main.get().mViewPager.getCurrentItem());

        tocaTexto("Novedades 2026");
        corre(500);
        ActivityController<TuOpinionActivity> encuesta = abre(main);
        assertEquals("2", encuesta.get().encuesta.id_opinion);
        assertFalse(encuesta.get().realizada);
        assertNotNull(vistaConTexto("Bases de la encuesta"));    // no introduction: its terms first
    }

    @Test
    public void laEncuestaObligatoriaSeAbreSolaYRechazarlaCierraLaApp() {
        usuarioSinEncuesta(servidor());
        ActivityController<MainActivity> main = lanzaApp();
        esperaA("the mandatory survey", 20000, () -> haLanzadoActividad(main));
        ActivityController<TuOpinionActivity> encuesta = abre(main);
        assertEquals("1", encuesta.get().encuesta.id_opinion);
        assertTrue(encuesta.get().esmandatory);

        toca(R.id.btSalir);                                      // only mandatory surveys offer it on the introduction
        assertNotNull(vistaConTexto("Esta encuesta es obligatoria"));
        tocaTexto("Sí");
        assertTrue(encuesta.get().isFinishing());
        vuelve(encuesta, main);
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void unResumenTipo2IlegibleNoBorraElTipo1() throws Exception {
        // The server's type-2 list is one it can't serve: the type-2 summaries answer HTTP 500 "0",
        // which is no summary for Gson.
        assertEquals("1", abreLaObligatoriaCon("encuestas2.json", "[0]").get().encuesta.id_opinion);
    }

    @Test
    public void unResumenTipo1IlegibleNoImpideAbrirLaObligatoriaTipo2() throws Exception {
        String obligatoria = datos("encuestas2.json").replace("\"mandatory\": false", "\"mandatory\": true");
        assertEquals("5", abreLaObligatoriaCon("encuestas.json", "[0]", "encuestas2.json", obligatoria).get().encuesta.id_opinion2);
    }

    @Test
    public void laObligatoriaSeAbreAunqueUnaQueNoLoEsVayaAntesEnLaLista() throws Exception {
        JsonArray lista = JsonParser.parseString(datos("encuestas.json")).getAsJsonArray();
        JsonArray alReves = new JsonArray();                     // 2, not mandatory, then 1
        for (int i = lista.size() - 1; i >= 0; i--) alReves.add(lista.get(i));
        assertEquals("1", abreLaObligatoriaCon("encuestas.json", alReves.toString()).get().encuesta.id_opinion);
    }

    @Test
    public void laRespuestaQueEligeLaRamaLaTraeCadaVezYSoloLaUltimaPedidaCuenta() {
        usuarioSinEncuesta(servidor());
        ActivityController<MainActivity> main = lanzaApp();
        esperaA("the mandatory survey", 20000, () -> haLanzadoActividad(main));
        TuOpinionActivity encuesta = Anfitrion.<TuOpinionActivity>abre(main).get();
        toca(R.id.btEmpezar);
        toca(R.id.btAceptarTerminos);
        corre(1000);

        tocaTexto("La tableta");                                 // its branch: two more questions
        esperaA("the tablet's branch", 3000, () -> encuesta.listapreguntas.size() == 3);
        tocaTexto("La tableta");                                 // cleared: the first question alone
        assertEquals(1, encuesta.listapreguntas.size());
        tocaTexto("La tableta");                                 // chosen again: its branch again
        esperaA("the tablet's branch again", 3000, () -> encuesta.listapreguntas.size() == 3);

        // cleared, then another answer chosen and cleared before its branch arrives: it stays away
        tocaTexto("La tableta");
        pulsaTexto("El móvil");
        pulsaTexto("El móvil");
        corre(1000);
        assertEquals(1, encuesta.listapreguntas.size());
    }

    @Test
    public void laEncuestaTipo1PasaPreguntasAvisaDeLaPendienteYLlevaALaPromocion() {
        String t = usuarioConocido();
        ActivityController<MainActivity> main = lanzaApp();
        ActivityController<TuOpinionActivity> encuesta = abreEncuesta(main, "Novedades 2026");
        toca(R.id.btAceptarTerminos);
        corre(500);

        tocaTexto("Promociones");                                // question 1 of 3
        toca(R.id.LayoutSiguiente);
        assertEquals("2", ((TextView) vista(R.id.textonumpregunta)).getText().toString());
        toca(R.id.LayoutAnterior);
        assertEquals("1", ((TextView) vista(R.id.textonumpregunta)).getText().toString());
        toca(R.id.LayoutSiguiente);
        toca(R.id.LayoutSiguiente);                              // question 2 left unanswered
        assertEquals("3", ((TextView) vista(R.id.textonumpregunta)).getText().toString());
        tocaTexto("Sí");
        toca(R.id.LayoutTerminar);
        assertEquals("Falta por responder la pregunta 2", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((ViewPagerAvanzado) vista(R.id.viewPagerPreguntas)).getCurrentItem());
        tocaTexto("Tecnología");                                 // several answers allowed here
        tocaTexto("Viajes");
        toca(R.id.LayoutSiguiente);
        toca(R.id.LayoutTerminar);
        corre(1500);

        JsonObject r = respuesta(t, "id_opinion", 2);
        assertEquals("0010", fila(r, 1));
        assertEquals("1010", fila(r, 2));
        assertEquals("1000", fila(r, 3));
        assertNotNull(vistaConTexto("Consigue ahora tu código para el sorteo"));

        // the end moves it from the pending surveys to the done ones
        toca(R.id.btTerminar);
        assertNotNull(vistaConTexto("¡Gracias por participar!"));
        toca(R.id.btSalir);
        assertTrue(encuesta.get().isFinishing());
        vuelve(encuesta, main);
        assertEquals("Finalizada", cabecera("Novedades 2026"));
    }

    @Test
    public void laEncuestaTipo2SigueLaRamaDelSiYEnviaSoloEsa() {
        String t = usuarioConocido();
        ActivityController<MainActivity> main = lanzaApp();
        ActivityController<TuOpinionActivity> encuesta = abreEncuesta(main, "Tu experiencia con la app");
        assertTrue(encuesta.get().esOpinion2);
        toca(R.id.btEmpezar);
        toca(R.id.btAceptarTerminos);

        assertNotNull(vistaConTexto("¿Has usado la app esta semana?"));
        tocaTexto("Sí");
        toca(R.id.LayoutSiguiente);
        assertNotNull(vistaConTexto("Valora de 1 a 10"));        // 502, a scale
        ((SeekBar) vista(R.id.seekescala1)).setProgress(7);
        ((SeekBar) vista(R.id.seekescala2)).setProgress(4);
        toca(R.id.LayoutSiguiente);
        assertNotNull(vistaConTexto("¿Qué mejorarías?"));        // 503, free text, the last one
        ((EditText) vista(R.id.editLibre)).setText("Más vídeos");
        System.setProperty("urlservicios", "http://127.0.0.1:1/");   // the first send fails
        toca(R.id.LayoutTerminar);
        corre(1500);
        assertNotNull(vistaConTexto("Se ha producido un problema al enviar la encuesta"));
        toca(android.R.id.button1);
        servidor();                                              // the user tries again
        toca(R.id.LayoutTerminar);
        corre(1500);

        JsonArray enviadas = respuesta(t, "id_opinion2", 5).getAsJsonArray("respuestas");
        assertEquals(3, enviadas.size());
        assertEquals(501, enviadas.get(0).getAsJsonObject().get("Id_opinion2_pregunta").getAsInt());
        assertEquals("Sí", enviadas.get(0).getAsJsonObject().get("Respuesta1").getAsString());
        assertEquals(502, enviadas.get(1).getAsJsonObject().get("Id_opinion2_pregunta").getAsInt());
        assertEquals("8", enviadas.get(1).getAsJsonObject().get("Respuesta1").getAsString());
        assertEquals("5", enviadas.get(1).getAsJsonObject().get("Respuesta2").getAsString());
        assertEquals("1", enviadas.get(1).getAsJsonObject().get("Respuesta3").getAsString());
        assertEquals(503, enviadas.get(2).getAsJsonObject().get("Id_opinion2_pregunta").getAsInt());
        assertEquals("Más vídeos", enviadas.get(2).getAsJsonObject().get("Respuestalibre").getAsString());
        assertNotNull(vistaConTexto("¡Gracias por ayudarnos a mejorar!"));

        toca(R.id.btSalir);
        assertTrue(encuesta.get().isFinishing());
        vuelve(encuesta, main);
        assertEquals("Finalizada", cabecera("Tu experiencia con la app"));
    }

    @Test
    public void elNoDeLaPrimeraPreguntaLlevaALa504() {
        String t = usuarioConocido();
        ActivityController<MainActivity> main = lanzaApp();
        abreEncuesta(main, "Tu experiencia con la app");
        toca(R.id.btEmpezar);
        toca(R.id.btAceptarTerminos);

        tocaTexto("No");
        toca(R.id.LayoutSiguiente);
        assertNotNull(vistaConTexto("¿Por qué no la has usado?"));
        tocaTexto("No recibo avisos");                           // leads nowhere: the survey ends here
        toca(R.id.LayoutTerminar);
        corre(1500);

        JsonArray enviadas = respuesta(t, "id_opinion2", 5).getAsJsonArray("respuestas");
        assertEquals(2, enviadas.size());
        assertEquals("No", enviadas.get(0).getAsJsonObject().get("Respuesta2").getAsString());
        assertEquals(504, enviadas.get(1).getAsJsonObject().get("Id_opinion2_pregunta").getAsInt());
        assertEquals("No recibo avisos", enviadas.get(1).getAsJsonObject().get("Respuesta3").getAsString());
    }

    @Test
    public void laPromocionDaUnCodigoDeLaBolsaYElMismoAlVolver() {
        String t = usuarioConocido();
        peticion("POST", "encuesta", "{terminalid: \"" + t + "\", test: false, id_opinion: 2, respuesta1_1: 1, respuesta2_1: 1, respuesta3_1: 1}");
        ActivityController<MainActivity> main = lanzaApp();
        ActivityController<TuOpinionActivity> encuesta = abreEncuesta(main, "Novedades 2026");
        assertTrue(encuesta.get().realizada);                    // done: straight to its promotion

        esperaA("the codes left", 3000, () -> vistaConTexto("Quedan ") != null);
        int libres = Integer.parseInt(vistaConTexto("Quedan ").getText().toString().replaceAll("\\D", ""));
        tocaTexto("Obtener código promocional");
        corre(1000);
        String codigo = ((TextView) vista(R.id.textocodigopromcional)).getText().toString();
        assertTrue(codigo, codigo.startsWith("AURI-"));
        // the code left the pool: another terminal is offered one fewer
        assertTrue(peticion("GET", "promocion?id_promocion=7&terminalid=otro", null).contains("\"num_libre\":\"" + (libres - 1) + "\""));

        toca(R.id.LayoutCopiarCodigo);
        ClipboardManager portapapeles = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(codigo, portapapeles.getText().toString());
        assertEquals("Código copiado", ShadowToast.getTextOfLatestToast());

        toca(R.id.btTerminar);
        toca(R.id.btSalir);
        vuelve(encuesta, main);
        tocaTexto("Novedades 2026");                              // back again: the same code
        corre(500);
        abre(main);
        esperaA("the code", 3000, () -> vista(R.id.textocodigopromcional) != null
                && codigo.equals(((TextView) vista(R.id.textocodigopromcional)).getText().toString()));
        assertNull(vistaConTexto("Obtener código promocional"));
    }

    // -------------------------------------------------------------------------------------------

    /** Waits for the cover, swipes it away as a user would and waits for the home with its survey badge. */
    private static void entraEnHome(ActivityController<MainActivity> main) {
        MainActivity m = main.get();
        esperaA("the cover", 15000, () -> m.arranquecompleto && m.PaginadorPortada.paginacion);
        desliza(m.PaginadorPortada, m.PaginadorPortada.getWidth() * 0.9f, m.PaginadorPortada.getWidth() * 0.1f);
        esperaA("the home", 12000, () -> m.PaginadorPortada.getCurrentItem() == 1 && vista(R.id.LayoutNumEncuestas) != null);
    }

    /** From the home, the badge to the Tu Opinión tab, and a tap on the survey of that campaign. */
    private static ActivityController<TuOpinionActivity> abreEncuesta(ActivityController<MainActivity> main, String campanya) {
        entraEnHome(main);
        toca(R.id.LayoutNumEncuestas);
        tocaTexto(campanya);
        corre(500);
        return abre(main);
    }

    /** True once the app has started an activity of its own (the permission request stays below it). */
    private static boolean haLanzadoActividad(ActivityController<MainActivity> main) {
        android.content.Intent i = shadowOf(main.get()).peekNextStartedActivity();
        return i != null && i.getComponent() != null;
    }

    /** The header ("Nueva" or "Finalizada") of the survey row of that campaign. */
    private static String cabecera(String campanya) {
        View fila = vistaConTexto(campanya);
        assertNotNull(campanya + "\n" + pantalla(), fila);
        while (fila.getId() != R.id.LayoutEncuesta) fila = (View) fila.getParent();
        return ((TextView) fila.findViewById(R.id.textocabeceraencuesta)).getText().toString();
    }

    /** The answers of that terminal to that survey (campoid "id_opinion" or "id_opinion2"), as the server got them. */
    private static JsonObject respuesta(String terminal, String campoid, int id) {
        for (JsonObject r : servidor().respuestas())
            if (r.has(campoid) && r.get(campoid).getAsInt() == id
                    && terminal.equals(r.get(r.has("terminalid") ? "terminalid" : "TerminalId").getAsString()))
                return r;
        throw new AssertionError("no answers to " + campoid + " " + id + " from " + terminal);
    }

    /** The four 0/1 flags sent for question n of a type-1 survey, e.g. "0010". */
    private static String fila(JsonObject r, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= 4; i++) sb.append(r.get("respuesta" + n + "_" + i).getAsInt());
        return sb.toString();
    }

    /**
     * With the server's data but some files replaced (name, content...), a user who has not
     * answered the mandatory survey starts the app: the survey that opens by itself.
     */
    private static ActivityController<TuOpinionActivity> abreLaObligatoriaCon(String... ficheros) throws Exception {
        StubServer otro = servidorCon(ficheros);
        try {
            usuarioSinEncuesta(otro);
            otro.useIt();
            ActivityController<MainActivity> main = lanzaApp();
            esperaA("the mandatory survey", 20000, () -> haLanzadoActividad(main));
            return abre(main);
        } finally {
            otro.stop();
            servidor();
        }
    }
}
