package pelnorel.samsungsocial;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pelnorel.samsungsocial.Anfitrion.*;

/**
 * Job 14 (the home's Facebook and Twitter ticker tiles, the Social tab with its lists and the
 * Facebook login prompt), job 12 (sharing a tile) and the mends of issue 9 (the ticker scheduled,
 * the Facebook tile sharing the post it shows, the Social tab before Tu Opinión loading its lists,
 * the Twitter rows' dates, MainActivity's SimpleFacebook taking activity results), and a refresh
 * that changes the Facebook list only on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SocialTest {

    // The page's posts and the account's own tweets on the stub server, newest first
    // (the timeline's reply and retweet sit between TWEET_5 and TWEET_2)
    static final String POST_1003 = "Ya puedes apuntarte al curso de fotografía con el móvil.";
    static final String POST_1002 = "Cinco consejos para que tu batería dure todo el día.";
    static final String POST_1001 = "¡Bienvenidos a nuestra página!";
    static final String TWEET_5 = "Nuevo curso de fotografía con el móvil: plazas abiertas.";
    static final String TWEET_2 = "Este mes, ruta en bici por la costa. ¿Te apuntas?";
    static final String TWEET_1 = "¡Bienvenidos a nuestra cuenta!";
    static final String PREGUNTA_LOGIN = "¿Desea iniciar sesión en Facebook";

    @Test
    public void losMosaicosSocialesSeLlenanRotanYAbrenLoQueMuestran() {
        ActivityController<MainActivity> main = alHome();
        bajaAlFinal(main);
        esperaA("the social tiles filled", 60000, () -> texto(R.id.textoentradafb).equals(POST_1003) && texto(R.id.textotweet).equals(TWEET_5));
        assertEquals("12", texto(R.id.textonummegusta));
        assertEquals("4", texto(R.id.textonumtweets));

        // the next turn: the reply and the retweet are left out
        esperaA("the social tiles rotated", 60000, () -> texto(R.id.textoentradafb).equals(POST_1002) && texto(R.id.textotweet).equals(TWEET_2));
        assertEquals("7", texto(R.id.textonummegusta));
        assertEquals("6", texto(R.id.textonumtweets));

        vaciaAbiertas();
        pulsa(R.id.textotweet);
        assertEquals("https://twitter.com/AcmeBrand/status/1870000000000000002", abiertaFuera().getDataString());
        pulsa(R.id.textoentradafb);
        assertEquals("fb://post/1234567890_1002", abiertaFuera().getDataString());
        cierra(main);
    }

    @Test
    public void sinAppDeFacebookYEnLaUltimaEntradaElMosaicoAbreLaPublicacion() {
        ActivityController<MainActivity> main = alHome();
        bajaAlFinal(main);
        sinAppDeFacebook();
        esperaA("the social tiles filled", 60000, () -> texto(R.id.textoentradafb).equals(POST_1003));
        vaciaAbiertas();
        pulsa(R.id.textoentradafb);
        assertEquals("without the Facebook app the post opens in the browser",
                "https://www.facebook.com/AcmeBrand/posts/1003", abiertaFuera().getDataString());

        // the last post and tweet of the turn (the counters are back at 0) open too
        esperaA("the last post and tweet", 90000, () -> texto(R.id.textoentradafb).equals(POST_1001) && texto(R.id.textotweet).equals(TWEET_1));
        pulsa(R.id.textotweet);
        assertEquals("https://twitter.com/AcmeBrand/status/1870000000000000001", abiertaFuera().getDataString());
        pulsa(R.id.textoentradafb);
        assertEquals("https://www.facebook.com/AcmeBrand/posts/1001", abiertaFuera().getDataString());
        cierra(main);
    }

    @Test
    public void compartirDesdeLosMosaicosSocialesComparteLoQueMuestran() {
        ActivityController<MainActivity> main = alHome();
        bajaAlFinal(main);
        esperaA("the social tiles filled", 60000, () -> texto(R.id.textoentradafb).equals(POST_1003) && texto(R.id.textotweet).equals(TWEET_5));
        vaciaAbiertas();

        pulsa(R.id.bCompartirFB);
        String texto = compartido().getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(texto, texto.contains(POST_1003));
        assertTrue(texto, texto.contains("https://www.facebook.com/AcmeBrand/posts/1003"));

        pulsa(R.id.bCompartirTW);
        texto = compartido().getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(texto, texto.contains(TWEET_5));
        assertTrue(texto, texto.contains("https://twitter.com/AcmeBrand/status/1870000000000000005"));
        cierra(main);
    }

    @Test
    public void compartirUnMosaicoAbreElSelectorConSuTituloTextoYEnlace() {
        ActivityController<MainActivity> main = alHome();
        vaciaAbiertas();
        TextView titulo = buscaTexto(main.get().fragHome.getView(), "Ruta en bici por la costa");
        cercana(titulo, R.id.bCompartir1).performClick();

        Intent envio = compartido();
        assertEquals("Ruta en bici por la costa", envio.getStringExtra(Intent.EXTRA_SUBJECT));
        String texto = envio.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(texto, texto.contains("Una ruta de 40 km para el fin de semana."));
        assertTrue(texto, texto.contains("https://www.example.com/ruta-bici"));

        // a tile with neither description nor second-level text shares no earlier tile's text
        List<Modulo> modulos = main.get().fragHome.listamodulos;
        for (int i = 0; i < modulos.size(); i++)
            if (!modulos.get(i).submodulos.isEmpty() && modulos.get(i).submodulos.get(0).titulo.equals("Agenda de conciertos")) {
                modulos.get(i).submodulos.get(0).descripcion = "";
                ((RecyclerView) main.get().fragHome.getView().findViewById(R.id.recycler_view)).scrollToPosition(i);
            }
        corre(300);
        cercana(buscaTexto(main.get().fragHome.getView(), "Agenda de conciertos"), R.id.bCompartir1).performClick();
        assertEquals("https://www.example.com/conciertos", compartido().getStringExtra(Intent.EXTRA_TEXT));
        cierra(main);
    }

    @Test
    public void laPestanaSocialMuestraTwitterYFacebookYPideElLoginUnaVez() throws Exception {
        ActivityController<MainActivity> main = alHome();
        TabLayout pestanas = (TabLayout) vista(R.id.material_tabs);
        int n = pestanas.getTabCount();
        assertEquals("Social", pestanas.getTabAt(n - 2).getText().toString().trim());
        assertEquals("Tu Opinión", pestanas.getTabAt(n - 1).getText().toString().trim());

        // the user looks at the home until its ticker has brought the timeline (the Timer runs in real time)
        esperaA("the timeline cached", 20000, () -> main.get().fragHome.listatweets != null && main.get().fragHome.listatweets.size() > 0);
        tocaTexto("Social");
        View social = main.get().fragSocial.getView();
        esperaA("the social lists loaded", 10000, () -> social.findViewById(R.id.progress_social).getVisibility() == View.GONE);
        assertEquals(Arrays.asList(TWEET_5, TWEET_2, TWEET_1), textos(social, R.id.textotitulotw));
        for (String fecha : textos(social, R.id.textofechatw))
            assertTrue("a Twitter row's date: '" + fecha + "'", fecha.contains("2026"));

        toca(R.id.imagensocialfb);
        assertNull(vista(R.id.recycler_tw));
        assertEquals(Arrays.asList(POST_1003, POST_1002), textos(social, R.id.textotitulofb).subList(0, 2));
        assertEquals("A 12 personas les gusta esto", textos(social, R.id.textomegustafb).get(0));
        assertEquals("03/12/2026", textos(social, R.id.textofechafb).get(0));
        ((RecyclerView) vista(R.id.recycler_fb)).scrollToPosition(2);
        corre(300);
        assertTrue(textos(social, R.id.textotitulofb).contains(POST_1001));

        // without a Facebook login, switching to Facebook offers it once
        corre(1000);
        assertNotNull(vistaConTexto(PREGUNTA_LOGIN));
        toca(R.id.botonnofb);
        assertNull(vistaConTexto(PREGUNTA_LOGIN));
        toca(R.id.imagensocialtw);
        assertNotNull(vista(R.id.recycler_tw));
        assertNull(vista(R.id.recycler_fb));
        toca(R.id.imagensocialfb);
        corre(1000);
        assertNull(vistaConTexto(PREGUNTA_LOGIN));

        // a pull to refresh changes the shown posts only on the main thread, once they are in
        SocialFragment s = main.get().fragSocial;
        FacebookFeed mostrado = s.ListaFacebook.get(0);
        List<FacebookFeed> anterior = s.ListaFacebookTemp;
        s.onRefresh();
        for (int i = 0; i < 300 && s.ListaFacebookTemp == anterior; i++) Thread.sleep(10);
        Thread.sleep(200);
        assertSame(mostrado, s.ListaFacebook.get(0));
        esperaA("the new posts", 3000, () -> s.ListaFacebook.get(0) != mostrado);
        corre(1500);
        assertEquals(Arrays.asList(POST_1003, POST_1002), textos(social, R.id.textotitulofb).subList(0, 2));
        cierra(main);
    }

    @Test
    public void elLoginDeFacebookCanceladoVuelveAMainActivity() {
        ActivityController<MainActivity> main = alHome();
        tocaTexto("Social");
        toca(R.id.imagensocialfb);
        corre(1000);
        while (shadowOf(main.get()).getNextStartedActivityForResult() != null) ;
        toca(R.id.botonsifb);

        ShadowActivity.IntentForResult acceso = shadowOf(main.get()).getNextStartedActivityForResult();
        assertNotNull("Facebook's sign-in was not started", acceso);
        assertEquals("com.facebook.FacebookActivity", acceso.intent.getComponent().getClassName());
        // the user backs out of it
        shadowOf(main.get()).receiveResult(acceso.intent, Activity.RESULT_CANCELED, null);
        corre(100);
        boolean cancelado = false;
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("MainActivity"))
            cancelado |= l.msg.equals("user canceled the dialog");
        assertTrue("the login listener did not hear the cancel", cancelado);
        cierra(main);
    }

    //----------------------------------------------------------------------------------------------

    /** A returning user's start, up to the home on screen: the user swipes the cover away. */
    private static ActivityController<MainActivity> alHome() {
        servidor();
        usuarioConocido();
        ActivityController<MainActivity> main = lanzaApp();
        MainActivity m = main.get();
        esperaA("the cover", 20000, () -> m.arranquecompleto && m.PaginadorPortada.paginacion);
        desliza(m.PaginadorPortada, m.PaginadorPortada.getWidth() * 0.9f, m.PaginadorPortada.getWidth() * 0.1f);
        esperaA("the home on screen", 15000, () -> m.numpaginavertical == 1 && vistaConTexto("Ruta en bici por la costa") != null);
        return main;
    }

    /** Ends the activity, which stops its fragments' social tickers. */
    private static void cierra(ActivityController<MainActivity> main) {
        main.pause().stop().destroy();
    }

    /** The user scrolls the home list to its end, where the social tiles are. */
    private static void bajaAlFinal(ActivityController<MainActivity> main) {
        RecyclerView lista = main.get().fragHome.getView().findViewById(R.id.recycler_view);
        lista.scrollToPosition(lista.getAdapter().getItemCount() - 1);
        corre(300);
    }

    /** The text of the top-most shown view with the id, or "". */
    private static String texto(int id) {
        View v = vista(id);
        return v == null ? "" : ((TextView) v).getText().toString();
    }

    /** The texts of the shown views with the id under raiz, in order. */
    private static List<String> textos(View raiz, int id) {
        List<String> lista = new ArrayList<>();
        recoge(raiz, id, lista);
        return lista;
    }

    private static void recoge(View v, int id, List<String> lista) {
        if (!v.isShown()) return;
        if (v.getId() == id && v instanceof TextView) lista.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) recoge(((ViewGroup) v).getChildAt(i), id, lista);
    }

    /** The shown view with the id nearest to desde (in desde's own tile first). */
    private static View cercana(View desde, int id) {
        for (View v = desde; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            View encontrada = v.findViewById(id);
            if (encontrada != null && encontrada.isShown()) return encontrada;
        }
        throw new AssertionError("no view near " + desde);
    }

    /** Taps the view with the id (or the tile holding it) without letting the ticker turn first. */
    private static void pulsa(int id) {
        View v = vista(id);
        assertNotNull(v);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
    }

    /** No app for fb:// links on the device, only a browser for web links. */
    private static void sinAppDeFacebook() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager paquetes = shadowOf(app.getPackageManager());
        ComponentName navegador = new ComponentName("org.example.navegador", "org.example.navegador.Navegador");
        paquetes.addActivityIfNotPresent(navegador);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        web.addDataScheme("http");
        web.addDataScheme("https");
        paquetes.addIntentFilterForActivity(navegador, web);
        shadowOf(app).checkActivities(true);
    }

    private static void vaciaAbiertas() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    /** The view intent the app started last, for an app outside. */
    private static Intent abiertaFuera() {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing was opened", i);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        return i;
    }

    /** The send intent inside the share chooser the app started last. */
    private static Intent compartido() {
        Intent selector = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no share chooser", selector);
        assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
        Intent envio = selector.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertEquals("text/plain", envio.getType());
        return envio;
    }
}
