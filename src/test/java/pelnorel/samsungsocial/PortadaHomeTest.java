package pelnorel.samsungsocial;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pelnorel.samsungsocial.Anfitrion.*;

/**
 * A returning user's cover and home: job 8 (cover shown, automatic skip, tap-through, swipes),
 * job 9 (home tabs and rows, category filter), job 10 (opening a tile), job 11 (accessibility
 * module), job 13 (like, kept after a restart), the tapped row remembered for the heart refresh
 * (issue 9), job 15 (pull popup), job 16 (font slider) and job 29 (double back to leave); also a
 * long tab title, a tile without interests and an accessibility file with no app to open it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PortadaHomeTest {

    ActivityController<MainActivity> main;
    MainActivity m;
    String t;

    @Test
    public void laPortadaMuestraImagenYCabeceraYPasaSolaAlHome() {
        arranca();
        long[] visible = new long[1];
        esperaA("the cover", 10000, () -> m.viewportada.getAlpha() == 1f && (visible[0] = SystemClock.uptimeMillis()) > 0);
        assertEquals(0, m.PaginadorPortada.getCurrentItem());
        assertNotNull(vistaConTexto("Novedades del mes"));
        assertNotNull(((ImageView) vista(R.id.imagenPortada)).getDrawable());

        // nobody touches it: about 10 s later the home is shown
        esperaA("the automatic skip", 15000, () -> m.PaginadorPortada.getCurrentItem() == 1);
        // (the looper clock moves in jumps of up to 2 s while animations run)
        assertTrue(SystemClock.uptimeMillis() - visible[0] >= 7000);
        corre(500);
        assertTrue(pantalla().contains("Ruta en bici por la costa"));
    }

    @Test
    public void tocarLaPortadaAbreSuFichaEnElVisorYRegistraElClic() {
        arranca();
        esperaPortada();
        toca(R.id.imagenPortada);
        corre(500);
        assertEquals(1, m.PaginadorPortada.getCurrentItem());

        // the cover links tile 1002, which has second-level text: the viewer shows that text
        ActivityController<VisorWebActivity> visor = abre(main);
        String url = visor.get().getIntent().getStringExtra("url");
        assertTrue(url, texto(url).contains("Baja el brillo, activa el modo ahorro"));
        assertEquals(url, shadowOf((WebView) visor.get().findViewById(R.id.webVisor)).getLastLoadedUrl());

        JsonObject clic = ultimaEstadistica("click");
        assertEquals("home_consejos_bateria", clic.get("titulo_estadistico").getAsString());
        assertTrue(clic.get("portada").getAsBoolean());
    }

    @Test
    public void laPortadaSePasaDeslizandoYDesdeElHomeNoSeVuelve() {
        arranca();
        esperaPortada();
        View paginador = m.PaginadorPortada;
        desliza(paginador, paginador.getWidth() * 0.9f, paginador.getWidth() * 0.1f);
        assertEquals(1, m.PaginadorPortada.getCurrentItem());

        desliza(paginador, paginador.getWidth() * 0.1f, paginador.getWidth() * 0.9f);
        assertEquals(1, m.PaginadorPortada.getCurrentItem());
        assertEquals(paginador.getWidth(), paginador.getScrollX());
    }

    @Test
    public void lasPestanasSiguenSuOrdenYCadaPaginaMuestraSusFichas() {
        arranca();
        alHome();
        List<String> pestanas = new ArrayList<>();
        for (int i = 0; i < m.materialTabs.getTabCount(); i++)
            pestanas.add(m.materialTabs.getTabAt(i).getText().toString().trim());
        assertEquals(Arrays.asList("Home", "Tecnología", "Bienestar", "Social", "Tu Opinión"), pestanas);

        // every tile of the server's home shows in a row of the list, and every row layout is used
        HomeFragment home = m.fragHome;
        RecyclerView lista = (RecyclerView) home.view.findViewById(R.id.recycler_view);
        Set<Integer> disenos = new HashSet<>();
        StringBuilder vistos = new StringBuilder();
        for (int i = 0; i < home.listamodulos.size(); i++) {
            disenos.add(home.RecursoTipoModulo(home.listamodulos.get(i)));
            lista.scrollToPosition(i);
            corre(100);
            textos(lista.findViewHolderForAdapterPosition(i).itemView, vistos);
        }
        for (String titulo : new String[]{"Consejos de batería", "Ruta en bici por la costa",
                "Agenda de conciertos", "Curso de fotografía", "Receta saludable", "Viaja ligero", "Mapas sin conexión",
                "Entrena en casa", "Dormir mejor", "Playlist de la semana", "Podcast de tecnología", "Idiomas", "Yoga",
                "Escapadas", "Perfil\nVisión"})
            assertTrue(titulo, vistos.toString().contains(titulo));
        assertEquals(new HashSet<>(Arrays.asList(R.layout.fila_modulo1, R.layout.fila_modulo2, R.layout.fila_modulo3,
                R.layout.fila_modulo4, R.layout.fila_modulo5, R.layout.fila_modulo6_1, R.layout.fila_modulo6_2,
                R.layout.fila_modulo6_3, R.layout.fila_modulo6_4, R.layout.fila_modulo6_5)), disenos);

        // the Tecnología page keeps only the modules with one of its interests (1, 6)
        tocaEn(m.materialTabs, "Tecnología");
        corre(1000);
        assertEquals(1, m.mViewPager.getCurrentItem());
        HomeFragment tecnologia = m.fragcategorias.get(0);
        Set<Integer> modulos = new HashSet<>();
        for (Modulo modulo : tecnologia.listamodulos) modulos.add(modulo.id_modulo);
        assertEquals(new HashSet<>(Arrays.asList(1, 2, 5, 7, 9, 10)), modulos);
        assertNotNull(buscaTexto(vistaFila(tecnologia, "Consejos de batería"), "Consejos de batería"));

        // a long tab title whose first line is full before a word longer than a line
        assertArrayEquals(new String[]{"Telecomunicación ", "electrodoméstico", "s "},
                m.adaptertabs.CortaEnLineas("Telecomunicación electrodomésticos", 16));
    }

    @Test
    public void unaFichaSinInteresesNoImpideOrdenarElHome() throws Exception {
        JsonObject contenido = JsonParser.parseString(datos("contenido.json")).getAsJsonObject();
        for (JsonElement modulo : contenido.getAsJsonArray("1"))
            for (JsonElement sub : modulo.getAsJsonObject().getAsJsonArray("submodulos"))
                if (sub.getAsJsonObject().get("titulo").getAsString().equals("Agenda de conciertos"))
                    sub.getAsJsonObject().remove("id_interes");
        StubServer otro = servidorCon("contenido.json", contenido.toString());
        try {
            t = usuarioConocido(otro);
            otro.useIt();
            main = lanzaApp();
            m = main.get();
            alHome();
            assertNotNull(buscaTexto(vistaFila(m.fragHome, "Agenda de conciertos"), "Agenda de conciertos"));
        } finally {
            otro.stop();
            servidor();
        }
    }

    @Test
    public void tocarUnaFichaAbreElVisorConSuUrlOSuTextoYLaMarcaVista() {
        arranca();
        alHome();
        vistaFila(m.fragHome, "Bienvenido a la app").findViewById(R.id.submodulo1).performClick();    // the banner
        corre(300);
        ActivityController<VisorWebActivity> visor = abre(main);
        assertEquals("https://www.example.com/bienvenida", shadowOf((WebView) visor.get().findViewById(R.id.webVisor)).getLastLoadedUrl());
        visor.get().finish();
        vuelve(visor, main);

        tocaEnFila("Receta saludable", "Receta saludable");
        visor = abre(main);
        String url = shadowOf((WebView) visor.get().findViewById(R.id.webVisor)).getLastLoadedUrl();
        assertTrue(url, texto(url).contains("Cuece la quinoa"));
        JsonObject clic = ultimaEstadistica("click");
        assertEquals("home_receta_saludable", clic.get("titulo_estadistico").getAsString());
        assertTrue(clic.get("nivel2").getAsBoolean());

        List<Integer> vistos = Utilidades.RecuperaModulosVistos(m);
        assertTrue(vistos.contains(1));
        assertTrue(vistos.contains(6));
    }

    @Test
    public void alTocarUnaFichaSeRecuerdaSuFilaAunqueSeHayanPintadoOtras() {
        arranca();
        alHome();
        RecyclerView lista = (RecyclerView) m.fragHome.view.findViewById(R.id.recycler_view);
        // a first, second and third tile of their rows; none has the viewer flag, so each opens outside the app
        String[][] fichas = {{"Ruta en bici por la costa", "https://www.example.com/ruta-bici"},
                {"Mapas sin conexión", "https://www.example.com/mapas"}, {"Escapadas", "https://www.example.com/escapadas"}};
        for (String[] ficha : fichas) {
            lista.scrollToPosition(m.fragHome.listamodulos.size() - 1);
            corre(300);
            int fila = fila(m.fragHome, ficha[0]);
            View vista = vistaFila(m.fragHome, ficha[0]);
            assertTrue(m.fragHome.adapterRec.pos != fila);         // the last bound row is another one
            tocaEn(vista, ficha[0]);
            assertEquals(ficha[0], fila, m.posicion_modulo_seleccionado);

            Intent intent = shadowOf(m).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(Uri.parse(ficha[1]), intent.getData());
        }
    }

    @Test
    public void elModuloDeAccesibilidadAbreCadaPerfilYPasaSuFichero() throws Exception {
        arranca();
        alHome();
        tocaEnFila("Visión", "Audición");
        assertEquals(2, shadowOf(m).getNextStartedActivity().getIntExtra("tipo", 0));
        tocaEnFila("Visión", "Destreza");
        assertEquals(3, shadowOf(m).getNextStartedActivity().getIntExtra("tipo", 0));
        tocaEnFila("Visión", "Visión");

        ActivityController<SegundoNivelAccesibilidadActivity> perfil = abre(main);
        assertEquals(1, perfil.get().getIntent().getIntExtra("tipo", 0));
        assertTrue(perfil.get().findViewById(R.id.LayoutVision).isShown());
        assertFalse(perfil.get().findViewById(R.id.LayoutAudicion).isShown());
        assertFalse(perfil.get().findViewById(R.id.LayoutDestreza).isShown());

        toca(R.id.bAccesibilidad1);
        Intent intent = shadowOf(perfil.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("file", intent.getData().getScheme());
        File fichero = new File(intent.getData().getPath());
        assertEquals("vision.sasf", fichero.getName());
        try (InputStream asset = perfil.get().getAssets().open("vision.sasf")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(fichero.toPath()));
        }

        // with no app for the file, the user is told
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        toca(R.id.bAccesibilidad1);
        assertNotNull(vistaConTexto("No hay ninguna aplicación para abrir este archivo."));
    }

    @Test
    public void meGustaSeGuardaEnElServidorYSigueTrasReiniciar() {
        arranca();
        alHome();
        View fila = vistaFila(m.fragHome, "Ruta en bici por la costa");
        assertFalse(corazonLleno(fila));
        fila.findViewById(R.id.LayoutMeGusta1).performClick();
        corre(1000);
        assertTrue(servidor().meGusta(t, "home_ruta_bici"));
        assertTrue(corazonLleno(fila));

        // a restart with the like forgotten on the device: the heart comes back from the server
        main.pause().stop().destroy();
        Utilidades.MeGusta(RuntimeEnvironment.getApplication(), "home_ruta_bici", false);
        arranca();
        alHome();
        corre(2000);
        assertTrue(corazonLleno(vistaFila(m.fragHome, "Ruta en bici por la costa")));
    }

    @Test
    public void elAvisoPullSaleUnaVezYNoVuelveSiSePideYSuBotonAbreLaFicha() {
        arranca();
        alHome();
        esperaA("the pull popup", 8000, () -> vistaConTexto("¡Ya tienes disponibles las novedades de este mes!") != null);
        assertTrue(SystemClock.uptimeMillis() - deslizado >= 4500);   // some 5 s after the home came
        toca(R.id.checkpopup);
        toca(R.id.botonirpull);
        assertNull(vistaConTexto("¡Ya tienes disponibles"));

        // tile 1001 opens in the viewer, and the tap is counted as a link
        Intent intent = shadowOf(m).getNextStartedActivity();
        assertEquals(VisorWebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://www.example.com/bienvenida", intent.getStringExtra("url"));
        JsonObject pull = ultimaEstadistica("pull");
        assertEquals("pull_bienvenida", pull.getAsJsonObject("datos").get("titulo_estadistico").getAsString());
        assertTrue(pull.getAsJsonObject("datos").get("es_enlace").getAsBoolean());

        // the next start does not show it again
        main.pause().stop().destroy();
        arranca();
        alHome();
        esperaA("the pull check", 5000, () -> m.pull_ya_mostrado);
        corre(6000);
        assertNull(vistaConTexto("¡Ya tienes disponibles"));
    }

    @Test
    public void elDeslizadorDeLetraCambiaElTamanoDelHome() {
        arranca();
        alHome();
        TextView titulo = (TextView) vistaFila(m.fragHome, "Ruta en bici por la costa").findViewById(R.id.textotitulosubmodulo1);
        assertEquals(16, dp(titulo), 0.01);
        toca(R.id.bToolbar);
        corre(500);
        SeekBar deslizador = (SeekBar) vista(R.id.seekBarFuente);
        deslizador.setProgress(2);
        corre(300);
        titulo = (TextView) vistaFila(m.fragHome, "Ruta en bici por la costa").findViewById(R.id.textotitulosubmodulo1);
        assertEquals(18, dp(titulo), 0.01);
        deslizador.setProgress(0);
        corre(300);
        titulo = (TextView) vistaFila(m.fragHome, "Ruta en bici por la costa").findViewById(R.id.textotitulosubmodulo1);
        assertEquals(14, dp(titulo), 0.01);
    }

    @Test
    public void atrasDosVecesSeguidasCierraLaApp() {
        arranca();
        alHome();
        atras();
        assertEquals("Pulse otra vez para salir", ShadowToast.getTextOfLatestToast());
        assertFalse(m.isFinishing());

        // a second press after more than 2 s only warns again; a quick one leaves
        corre(2500);
        atras();
        assertFalse(m.isFinishing());
        corre(500);
        atras();
        assertTrue(m.isFinishing());
    }

    // ---------------------------------------------------------------------------------------------

    /** A returning user starts the app; the system gives its window the focus. */
    void arranca() {
        servidor();
        t = usuarioConocido();
        main = lanzaApp();
        m = main.get();
    }

    /** Waits until the cover is on screen and its swipe hint has played. */
    void esperaPortada() {
        esperaA("the cover", 10000, () -> m.arranquecompleto && m.viewportada.getAlpha() == 1f);
        corre(2000);
    }

    /** Waits for the cover, swipes it away as a user would (or lets it skip itself) and waits for the home. */
    void alHome() {
        esperaPortada();
        View paginador = m.PaginadorPortada;
        desliza(paginador, paginador.getWidth() * 0.9f, paginador.getWidth() * 0.1f);
        esperaA("the home", 12000, () -> m.PaginadorPortada.getCurrentItem() == 1 && m.fragHome.adapterRec != null);
        corre(500);
    }

    /** Looper time at the end of the last swipe. */
    static long deslizado;

    /** A swipe across the view (see Anfitrion.desliza), its time noted, then a second of the looper. */
    static void desliza(View v, float desde, float hasta) {
        Anfitrion.desliza(v, desde, hasta);
        deslizado = SystemClock.uptimeMillis();
        corre(1000);
    }

    /** The back key, pressed and released. */
    void atras() {
        long ahora = SystemClock.uptimeMillis();
        m.dispatchKeyEvent(new KeyEvent(ahora, ahora, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        m.dispatchKeyEvent(new KeyEvent(ahora, ahora + 50, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        corre(100);
    }

    /** The list row of the module holding a tile with this title. */
    static int fila(HomeFragment pagina, String titulo) {
        for (int i = 0; i < pagina.listamodulos.size(); i++)
            for (Submodulo sub : pagina.listamodulos.get(i).submodulos)
                if (sub.titulo.contains(titulo)) return i;
        throw new AssertionError("no row with " + titulo);
    }

    /** Scrolls the page's list to the row with this tile and gives its view. */
    static View vistaFila(HomeFragment pagina, String titulo) {
        RecyclerView lista = (RecyclerView) pagina.view.findViewById(R.id.recycler_view);
        int i = fila(pagina, titulo);
        lista.scrollToPosition(i);
        corre(300);
        return lista.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Taps, in the home row of the tile titulo, the text texto. */
    void tocaEnFila(String titulo, String texto) {
        tocaEn(vistaFila(m.fragHome, titulo), texto);
    }

    /** Taps the text inside the given view (as tocaTexto does on the whole screen). */
    static void tocaEn(View raiz, String texto) {
        View pulsable = buscaTexto(raiz, texto);
        assertNotNull(texto, pulsable);
        while (!pulsable.isClickable() && pulsable.getParent() instanceof View) pulsable = (View) pulsable.getParent();
        pulsable.performClick();
        corre(300);
    }

    /** Whether the row's first heart is drawn filled (liked), in its plain or its white form. */
    static boolean corazonLleno(View fila) {
        Drawable d = ((ImageView) fila.findViewById(R.id.imagenmegusta1)).getDrawable();
        int recurso = d == null ? 0 : shadowOf(d).getCreatedFromResId();
        if (recurso == R.drawable.corazon || recurso == R.drawable.corazon_blanco) return true;
        if (recurso == R.drawable.corazon_contorno || recurso == R.drawable.corazon_contorno_blanco) return false;
        throw new AssertionError("no heart drawn");
    }

    static float dp(TextView v) {
        return v.getTextSize() / v.getResources().getDisplayMetrics().density;
    }

    /** The last statistic of this kind the server recorded for this device (for clicks, its data). */
    JsonObject ultimaEstadistica(String tipo) {
        JsonObject ultima = null;
        for (JsonObject e : servidor().estadisticas()) {
            if (!e.get("tipo").getAsString().equals(tipo)) continue;
            JsonObject datos = "click".equals(tipo) ? e.getAsJsonObject("datos") : e;
            if (t.equals(datos.get("terminalid").getAsString())) ultima = datos;
        }
        assertNotNull("no " + tipo + " statistic", ultima);
        return ultima;
    }

    /** The text of a data: URL or of any URL. */
    static String texto(String url) {
        try {
            return URLDecoder.decode(url, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
