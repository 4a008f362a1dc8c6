package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

//--------------------------------------------------------------------------------------------------
// CLASE StubServer --> stand-in for the app's backend (BuildConfig.urlservicios), Twitter's timeline
// API and the Graph API's page feed, for runs and tests. One JDK HttpServer on 127.0.0.1 (free
// port): the backend at the root, Facebook under /graph/, Twitter under /twitter/, generated PNGs
// under /img/. State is kept in memory; the data is read from the JSON files of a folder
// (stubs/server/data), or of the folder the "stubdata" setting names.
//--------------------------------------------------------------------------------------------------
public class StubServer {

    static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    static final String JSON = "application/json; charset=utf-8";
    static final String TEXTO = "text/plain; charset=utf-8";

    final HttpServer servidor;
    final ExecutorService hilos;
    final String base;

    // Datos (solo lectura; se copian al responder)
    final JsonArray colectivos, categorias, intereses, encuestas, encuestas2, promociones;
    final JsonObject filtros, contenido, legal, version, facebook, twitter;
    final JsonElement portada, pull;

    // Estado en memoria
    final Map<String, JsonObject> usuarios = new HashMap<>();
    final Map<String, Set<Integer>> favoritas = new HashMap<>();          // terminal -> id_interes
    final Map<String, Set<String>> megustas = new HashMap<>();            // terminal -> titulo_estadistico
    final Map<String, Set<String>> realizadas = new HashMap<>();          // terminal -> "1_<id>" / "2_<id>"
    final Map<String, List<String>> codigoslibres = new HashMap<>();      // id_promocion -> códigos
    final Map<String, String> codigosdados = new HashMap<>();             // id_promocion|terminal -> código
    final List<JsonObject> estadisticas = new ArrayList<>();
    final List<JsonObject> respuestas = new ArrayList<>();
    final Map<String, byte[]> imagenes = new HashMap<>();

    /** A refusal: HTTP status and the short body (numeric code or the API's error JSON). */
    static class Rechazo extends RuntimeException {
        final int estado;
        final String cuerpo;
        final String tipo;
        Rechazo(int estado, String cuerpo, String tipo) {
            super(cuerpo, null, false, false);
            this.estado = estado;
            this.cuerpo = cuerpo;
            this.tipo = tipo;
        }
        Rechazo(int estado, String codigo) {
            this(estado, codigo, TEXTO);
        }
    }

    static class Respuesta {
        final int estado;
        final String tipo;
        final byte[] cuerpo;
        Respuesta(int estado, String tipo, byte[] cuerpo) {
            this.estado = estado;
            this.tipo = tipo;
            this.cuerpo = cuerpo;
        }
    }

    private StubServer(Path carpeta) throws IOException {
        colectivos = lee(carpeta, "colectivos.json").getAsJsonArray();
        filtros = lee(carpeta, "filtros.json").getAsJsonObject();
        contenido = lee(carpeta, "contenido.json").getAsJsonObject();
        categorias = lee(carpeta, "categorias.json").getAsJsonArray();
        intereses = lee(carpeta, "intereses.json").getAsJsonArray();
        legal = lee(carpeta, "legal.json").getAsJsonObject();
        portada = lee(carpeta, "portada.json");
        pull = lee(carpeta, "pull.json");
        version = lee(carpeta, "version.json").getAsJsonObject();
        encuestas = lee(carpeta, "encuestas.json").getAsJsonArray();
        encuestas2 = lee(carpeta, "encuestas2.json").getAsJsonArray();
        promociones = lee(carpeta, "promociones.json").getAsJsonArray();
        facebook = lee(carpeta, "facebook.json").getAsJsonObject();
        twitter = lee(carpeta, "twitter.json").getAsJsonObject();
        for (JsonElement p : promociones) {
            List<String> pool = new ArrayList<>();
            for (JsonElement c : p.getAsJsonObject().getAsJsonArray("codigos"))
                pool.add(c.getAsString());
            codigoslibres.put(cadena(p.getAsJsonObject(), "id_promocion"), pool);
        }

        servidor = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        hilos = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        servidor.setExecutor(hilos);
        servidor.createContext("/", this::atiende);
        base = "http://127.0.0.1:" + servidor.getAddress().getPort() + "/";
    }

    /** Binds 127.0.0.1 on a free port, loads the data of dataDir and starts serving. */
    public static StubServer start(String dataDir) {
        try {
            StubServer s = new StubServer(Paths.get(dataDir));
            s.servidor.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "http://127.0.0.1:P/" */
    public String baseUrl() {
        return base;
    }

    /** Points the app's settings (urlservicios, urlgraph, urltwitter) at this server. */
    public void useIt() {
        System.setProperty("urlservicios", base);
        System.setProperty("urlgraph", base + "graph/");
        System.setProperty("urltwitter", base + "twitter/");
    }

    public void stop() {
        servidor.stop(0);
        hilos.shutdownNow();
    }

    /** The user stored for a terminal (a copy), or null. */
    public synchronized JsonObject usuario(String terminalid) {
        JsonObject u = usuarios.get(terminalid);
        return u == null ? null : u.deepCopy();
    }

    /** Statistics recorded so far, oldest first: {"tipo":"click"|"pull"|"push", ...}. */
    public synchronized List<JsonObject> estadisticas() {
        return new ArrayList<>(estadisticas);
    }

    /** True once the terminal has liked titulo_estadistico. */
    public synchronized boolean meGusta(String terminalid, String titulo) {
        return conjunto(megustas, terminalid).contains(titulo);
    }

    /** Survey answers recorded so far (bodies of POST encuesta / encuesta2), with "tipo" 1 or 2. */
    public synchronized List<JsonObject> respuestas() {
        return new ArrayList<>(respuestas);
    }

    public static void main(String[] args) {
        String carpeta = args.length > 0 ? args[0] : System.getProperty("stubdata", "stubs/server/data");
        StubServer s = start(carpeta);
        System.out.println(s.baseUrl());
    }

    //----------------------------------------------------------------------------------------------
    // HTTP
    //----------------------------------------------------------------------------------------------

    void atiende(HttpExchange ex) throws IOException {
        Respuesta r;
        try {
            String ruta = ex.getRequestURI().getPath().substring(1);
            Map<String, String> q = parametros(ex.getRequestURI().getRawQuery());
            String cuerpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                r = responde(ex.getRequestMethod(), ruta, q, cuerpo);
            }
        } catch (Rechazo e) {
            r = new Respuesta(e.estado, e.tipo, e.cuerpo.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = new Respuesta(500, TEXTO, "0".getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", r.tipo);
        ex.sendResponseHeaders(r.estado, r.cuerpo.length == 0 ? -1 : r.cuerpo.length);
        if (r.cuerpo.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(r.cuerpo);
            }
        }
        ex.close();
    }

    Respuesta responde(String metodo, String ruta, Map<String, String> q, String cuerpo) {
        if (ruta.startsWith("img/"))
            return imagen(ruta.substring(4));
        if (ruta.startsWith("graph/"))
            return graph(ruta.substring(6), q);
        if (ruta.startsWith("twitter/"))
            return twitter(ruta.substring(8), q);

        switch (metodo + " " + ruta) {
            case "POST token":
                return token(parametros(cuerpo));
            case "GET usuario":
                return json(usuarioDe(requiere(q, "terminalid")));
            case "PUT usuario":
            case "POST usuario":
                return guardaUsuario(cuerpo);
            case "GET colectivo":
                return json(colectivoPorId(requiere(q, "id_colectivo")));
            case "PUT colectivo":
                return putColectivo(requiere(q, "llave"), requiere(q, "terminalid"));
            case "GET legalcolectivo":
                return legalColectivo(requiere(q, "llave"));
            case "GET filtrorecursoshumanos":
                return filtros(requiere(q, "terminalid"));
            case "GET categorias":
                return json(categorias);
            case "GET legal":
                return json(legal);
            case "GET intereses":
                return getIntereses(requiere(q, "terminalid"));
            case "POST intereses":
                return postIntereses(requiere(q, "terminalid"), cuerpo);
            case "GET encuestainfo":
                return encuestaInfo(encuestas, "id_opinion", "1_", requiere(q, "terminalid"), "true".equals(q.get("realizadas")));
            case "GET encuestainfo2":
                return encuestaInfo(encuestas2, "id_opinion2", "2_", requiere(q, "terminalid"), "true".equals(q.get("realizadas")));
            case "GET encuesta":
                return getEncuesta(requiere(q, "id_opinion"));
            case "GET encuesta2":
                return json(busca(encuestas2, "id_opinion2", requiere(q, "id_opinion2")));
            case "GET preguntas":
                return preguntas(requiere(q, "id_opinion"), q.get("id_opinion_condicional"));
            case "POST encuesta":
                return enviaEncuesta(objeto(cuerpo));
            case "POST encuesta2":
                return enviaEncuesta2(objeto(cuerpo));
            case "GET promocion":
                return promocion(requiere(q, "id_promocion"), requiere(q, "terminalid"), false);
            case "POST codigopromo":
                return promocion(requiere(q, "id_promocion"), requiere(q, "terminalid"), true);
            case "GET portada":
                return portada.isJsonNull() ? vacia() : json(portada);
            case "GET pull":
                return pull.isJsonNull() ? vacia() : json(pull);
            case "GET version":
                return json(version);
            case "GET contenido":
                return contenido(requiere(q, "id_colectivo"));
            case "GET megusta":
                return meGusta(q, false);
            case "PUT megusta":
                return meGusta(q, true);
            case "PUT estadisticas/click":
                return estadistica("click", null, objeto(cuerpo));
            case "PUT estadisticas/pull":
                return estadistica("pull", requiere(q, "terminalid"), objeto(cuerpo));
            case "PUT estadisticas/push":
                return estadisticaPush(q);
            default:
                throw new Rechazo(404, "0");
        }
    }

    //----------------------------------------------------------------------------------------------
    // Backend
    //----------------------------------------------------------------------------------------------

    Respuesta token(Map<String, String> formulario) {
        if (!"client_credentials".equals(formulario.get("grant_type")))
            throw new Rechazo(400, "0");
        requiere(formulario, "client_id");
        JsonObject t = new JsonObject();
        t.addProperty("access_token", UUID.randomUUID().toString());
        t.addProperty("token_type", "Bearer");
        t.addProperty("expires_in", 86400);
        return json(t);
    }

    JsonObject usuarioDe(String terminalid) {
        JsonObject u = usuarios.get(terminalid);
        if (u == null)
            throw new Rechazo(404, "900");
        return u;
    }

    // El cuerpo sustituye al usuario guardado; id_colectivo lo pone solo el servidor (putColectivo)
    Respuesta guardaUsuario(String cuerpo) {
        JsonObject u = objeto(cuerpo);
        String terminalid = requiere(u, "terminalid");
        JsonObject anterior = usuarios.get(terminalid);
        u.addProperty("id_colectivo", anterior == null ? "" : cadena(anterior, "id_colectivo"));
        usuarios.put(terminalid, u);
        return vacia();
    }

    JsonObject colectivoPorId(String id) {
        for (JsonElement c : colectivos)
            if (cadena(c.getAsJsonObject(), "id_colectivo").equals(id))
                return c.getAsJsonObject();
        throw new Rechazo(404, "0");
    }

    JsonObject colectivoPorLlave(String llave) {
        for (JsonElement c : colectivos)
            if (cadena(c.getAsJsonObject(), "llave").equals(llave))
                return c.getAsJsonObject();
        throw new Rechazo(400, "915");
    }

    Respuesta legalColectivo(String llave) {
        JsonObject c = colectivoPorLlave(llave);
        if (!valida(cadena(c, "legal")))
            throw new Rechazo(400, "916");
        JsonObject l = new JsonObject();
        l.add("legal", c.get("legal"));
        l.add("id_colectivo", c.get("id_colectivo"));
        l.add("id_tipo_dispositivo", legal.get("id_tipo_dispositivo"));
        return json(l);
    }

    Respuesta putColectivo(String llave, String terminalid) {
        JsonObject c = colectivoPorLlave(llave);
        usuarioDe(terminalid).addProperty("id_colectivo", cadena(c, "id_colectivo"));
        return vacia();
    }

    Respuesta filtros(String terminalid) {
        JsonElement f = filtros.get(cadena(usuarioDe(terminalid), "id_colectivo"));
        return json(f == null ? new JsonArray() : f);
    }

    Respuesta getIntereses(String terminalid) {
        Set<Integer> fav = favoritas.getOrDefault(terminalid, new HashSet<>());
        JsonArray lista = new JsonArray();
        for (JsonElement e : intereses) {
            JsonObject i = e.getAsJsonObject().deepCopy();
            i.addProperty("favorita", fav.contains(i.get("id_interes").getAsInt()));
            lista.add(i);
        }
        return json(lista);
    }

    Respuesta postIntereses(String terminalid, String cuerpo) {
        JsonArray enviados;
        try {
            enviados = JsonParser.parseString(cuerpo).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Rechazo(400, "0");
        }
        Set<Integer> conocidos = new HashSet<>();
        for (JsonElement e : intereses)
            conocidos.add(e.getAsJsonObject().get("id_interes").getAsInt());
        Set<Integer> fav = new HashSet<>();
        for (JsonElement e : enviados) {
            JsonObject i = e.getAsJsonObject();
            if (i.has("favorita") && i.get("favorita").getAsBoolean() && conocidos.contains(i.get("id_interes").getAsInt()))
                fav.add(i.get("id_interes").getAsInt());
        }
        favoritas.put(terminalid, fav);
        return vacia();
    }

    // Pendientes (realizadas=false, las obligatorias primero, con n_mandatory = obligatorias
    // pendientes) o hechas del terminal
    Respuesta encuestaInfo(JsonArray lista, String campoid, String prefijo, String terminalid, boolean hechas) {
        Set<String> hechasT = conjunto(realizadas, terminalid);
        JsonArray ids = new JsonArray();
        JsonArray campanyas = new JsonArray();
        int obligatorias = 0;
        for (boolean deobligatorias : new boolean[]{true, false})
            for (JsonElement e : lista) {
                JsonObject enc = e.getAsJsonObject();
                String id = cadena(enc, campoid);
                boolean obligatoria = !hechas && enc.has("mandatory") && enc.get("mandatory").getAsBoolean();
                if (hechasT.contains(prefijo + id) != hechas || obligatoria != deobligatorias)
                    continue;
                ids.add(id);
                campanyas.add(cadena(enc, "campanya"));
                if (obligatoria)
                    obligatorias++;
            }
        JsonObject info = new JsonObject();
        info.addProperty("n_mandatory", obligatorias);
        info.add(campoid, ids);
        info.add("campanya", campanyas);
        return json(info);
    }

    Respuesta getEncuesta(String id) {
        JsonObject enc = busca(encuestas, "id_opinion", id).deepCopy();
        enc.remove("condicionales");
        return json(enc);
    }

    // Sin id_opinion_condicional: las preguntas de la encuesta; con él: las de esa rama
    Respuesta preguntas(String id, String condicional) {
        JsonObject enc = busca(encuestas, "id_opinion", id);
        if (!valida(condicional))
            return json(enc.get("preguntas"));
        JsonObject ramas = enc.getAsJsonObject("condicionales");
        if (ramas == null || !ramas.has(condicional))
            throw new Rechazo(404, "0");
        return json(ramas.get(condicional));
    }

    Respuesta enviaEncuesta(JsonObject datos) {
        String terminalid = requiere(datos, "terminalid");
        JsonObject enc = busca(encuestas, "id_opinion", requiere(datos, "id_opinion"));
        if (enc.has("encuesta_multiple") && enc.get("encuesta_multiple").getAsBoolean()) {
            JsonObject ramas = enc.getAsJsonObject("condicionales");
            if (!ramas.has(cadena(datos, "id_opinion_condicional")))
                throw new Rechazo(400, "0");
        }
        datos.addProperty("tipo", 1);
        respuestas.add(datos);
        conjunto(realizadas, terminalid).add("1_" + cadena(enc, "id_opinion"));
        return vacia();
    }

    Respuesta enviaEncuesta2(JsonObject datos) {
        String terminalid = requiere(datos, "TerminalId");
        JsonObject enc = busca(encuestas2, "id_opinion2", requiere(datos, "id_opinion2"));
        if (!datos.has("respuestas") || !datos.get("respuestas").isJsonArray())
            throw new Rechazo(400, "0");
        datos.addProperty("tipo", 2);
        respuestas.add(datos);
        conjunto(realizadas, terminalid).add("2_" + cadena(enc, "id_opinion2"));
        return vacia();
    }

    // Promoción con el código ya dado al terminal; si pide=true toma uno de la bolsa (el mismo si ya tenía)
    Respuesta promocion(String id, String terminalid, boolean pide) {
        JsonObject p = busca(promociones, "id_promocion", id);
        List<String> libres = codigoslibres.get(id);
        String clave = id + "|" + terminalid;
        String codigo = codigosdados.get(clave);
        if (codigo == null && pide) {
            if (libres.isEmpty())
                throw new Rechazo(400, "0");
            codigo = libres.remove(0);
            codigosdados.put(clave, codigo);
        }
        JsonObject r = new JsonObject();
        for (String campo : new String[]{"id_promocion", "enlace", "texto_legal", "premiado", "sorteo",
                "superpromocion", "nombre", "mostrar_restantes", "mostrar_copiar", "fecha_entrega"})
            if (p.has(campo))
                r.add(campo, p.get(campo));
        r.addProperty("codigo", codigo);
        if (codigo != null)
            r.add("texto", p.get("texto_codigo"));
        else if (libres.isEmpty())
            r.add("texto", p.get("texto_agotado"));
        r.addProperty("num_libre", String.valueOf(libres.size()));
        return json(r);
    }

    Respuesta contenido(String id_colectivo) {
        JsonElement modulos = contenido.get(id_colectivo);
        if (modulos != null)
            return json(modulos);
        colectivoPorId(id_colectivo);
        return json(new JsonArray());
    }

    Respuesta meGusta(Map<String, String> q, boolean pon) {
        String titulo = requiere(q, "titulo_estadistico");
        Set<String> suyos = conjunto(megustas, requiere(q, "terminalid"));
        if (pon)
            suyos.add(titulo);
        return new Respuesta(200, TEXTO, String.valueOf(suyos.contains(titulo)).getBytes(StandardCharsets.UTF_8));
    }

    Respuesta estadistica(String tipo, String terminalid, JsonObject datos) {
        JsonObject e = new JsonObject();
        e.addProperty("tipo", tipo);
        if (terminalid != null)
            e.addProperty("terminalid", terminalid);
        e.add("datos", datos);
        estadisticas.add(e);
        return vacia();
    }

    Respuesta estadisticaPush(Map<String, String> q) {
        JsonObject e = new JsonObject();
        e.addProperty("tipo", "push");
        for (String campo : new String[]{"id_push", "tiempo", "id_colectivo", "terminalid"})
            e.addProperty(campo, requiere(q, campo));
        estadisticas.add(e);
        return vacia();
    }

    //----------------------------------------------------------------------------------------------
    // Graph API (page posts and per-post likes) and Twitter (user timeline)
    //----------------------------------------------------------------------------------------------

    Respuesta graph(String ruta, Map<String, String> q) {
        // Any non-blank access_token is accepted, whereas the Graph API rejects invalid or expired
        // tokens.
        if (!valida(q.get("access_token")))
            throw errorGraph("An access token is required to request this resource.", "OAuthException", 104);
        String[] partes = ruta.split("/");
        JsonArray posts = facebook.getAsJsonArray("posts");
        if (partes.length == 2 && partes[1].equals("posts")) {
            if (!partes[0].equalsIgnoreCase(cadena(facebook, "pagina")))
                throw errorGraph("Unsupported get request. Object with ID '" + partes[0] + "' does not exist.", "GraphMethodException", 100);
            // Every stored post comes back in one response, with no paging object and with no
            // regard to a limit parameter, whereas the Graph API pages a feed and returns paging
            // cursors.
            JsonArray data = new JsonArray();
            for (JsonElement p : posts)
                data.add(campos(p.getAsJsonObject(), q.get("fields"), "message", "created_time"));
            JsonObject r = new JsonObject();
            r.add("data", data);
            return json(r);
        }
        if (partes.length == 1) {
            for (JsonElement p : posts)
                if (cadena(p.getAsJsonObject(), "id").equals(partes[0]))
                    return json(campos(p.getAsJsonObject(), q.get("fields"), "message", "created_time"));
            throw errorGraph("Unsupported get request. Object with ID '" + partes[0] + "' does not exist.", "GraphMethodException", 100);
        }
        throw errorGraph("Unknown path components: /" + ruta, "OAuthException", 2500);
    }

    // id más los campos pedidos en fields ("likes.summary(true)" -> likes), o los de por defecto
    static JsonObject campos(JsonObject post, String fields, String... pordefecto) {
        List<String> nombres = new ArrayList<>();
        if (valida(fields)) {
            for (String f : fields.split(","))
                nombres.add(f.trim().split("[.{(]")[0]);
        } else {
            nombres.addAll(List.of(pordefecto));
        }
        JsonObject r = new JsonObject();
        r.add("id", post.get("id"));
        for (String n : nombres)
            if (post.has(n))
                r.add(n, post.get(n));
        return r;
    }

    static Rechazo errorGraph(String mensaje, String tipo, int codigo) {
        JsonObject e = new JsonObject();
        e.addProperty("message", mensaje);
        e.addProperty("type", tipo);
        e.addProperty("code", codigo);
        JsonObject r = new JsonObject();
        r.add("error", e);
        return new Rechazo(400, gson.toJson(r), JSON);
    }

    // Como Twitter: count se aplica antes de quitar retweets y respuestas
    Respuesta twitter(String ruta, Map<String, String> q) {
        // No credentials are checked, whereas Twitter's v1.1 user_timeline endpoint requires an
        // authenticated request.
        JsonArray linea = null;
        if (ruta.equals("statuses/user_timeline.json"))
            for (Map.Entry<String, JsonElement> e : twitter.entrySet())
                if (e.getKey().equalsIgnoreCase(q.get("screen_name")))
                    linea = e.getValue().getAsJsonArray();
        if (linea == null) {
            JsonObject e = new JsonObject();
            e.addProperty("code", 34);
            e.addProperty("message", "Sorry, that page does not exist.");
            JsonArray errores = new JsonArray();
            errores.add(e);
            JsonObject r = new JsonObject();
            r.add("errors", errores);
            throw new Rechazo(404, gson.toJson(r), JSON);
        }
        int count = valida(q.get("count")) ? Math.max(1, Math.min(200, Integer.parseInt(q.get("count")))) : 20;
        boolean conrts = !valida(q.get("include_rts")) || cierto(q.get("include_rts"));
        boolean sinrespuestas = cierto(q.get("exclude_replies"));
        JsonArray r = new JsonArray();
        // Selection always starts at the first stored tweet because max_id and since_id are never
        // read, so every request gets the start of the stored timeline; the real endpoint returns
        // only tweets at or below max_id and above since_id.
        for (int i = 0; i < linea.size() && i < count; i++) {
            JsonObject t = linea.get(i).getAsJsonObject();
            if (!conrts && t.has("retweeted_status"))
                continue;
            if (sinrespuestas && t.has("in_reply_to_status_id") && !t.get("in_reply_to_status_id").isJsonNull())
                continue;
            r.add(t);
        }
        return json(r);
    }

    static boolean cierto(String s) {
        return "true".equals(s) || "t".equals(s) || "1".equals(s);
    }

    //----------------------------------------------------------------------------------------------
    // Imágenes: un PNG de color liso (según el nombre) con una franja clara
    //----------------------------------------------------------------------------------------------

    Respuesta imagen(String nombre) {
        if (!nombre.endsWith(".png"))
            throw new Rechazo(404, "0");
        byte[] png = imagenes.computeIfAbsent(nombre, n -> generaPng(n, 240, 120));
        return new Respuesta(200, "image/png", png);
    }

    static byte[] generaPng(String nombre, int ancho, int alto) {
        int h = nombre.hashCode();
        int rojo = 40 + ((h >>> 16) & 0x9F), verde = 40 + ((h >>> 8) & 0x9F), azul = 40 + (h & 0x9F);
        ByteArrayOutputStream filas = new ByteArrayOutputStream();
        for (int y = 0; y < alto; y++) {
            filas.write(0);
            boolean franja = y >= alto * 2 / 5 && y < alto * 3 / 5;
            for (int x = 0; x < ancho; x++) {
                filas.write(franja ? 255 - (255 - rojo) / 3 : rojo);
                filas.write(franja ? 255 - (255 - verde) / 3 : verde);
                filas.write(franja ? 255 - (255 - azul) / 3 : azul);
            }
        }
        try {
            ByteArrayOutputStream idat = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
                filas.writeTo(z);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            escribeEntero(ihdr, ancho);
            escribeEntero(ihdr, alto);
            ihdr.write(new byte[]{8, 2, 0, 0, 0});   // 8 bits, RGB, sin entrelazado
            trozo(png, "IHDR", ihdr.toByteArray());
            trozo(png, "IDAT", idat.toByteArray());
            trozo(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void trozo(ByteArrayOutputStream png, String tipo, byte[] datos) throws IOException {
        escribeEntero(png, datos.length);
        byte[] t = tipo.getBytes(StandardCharsets.US_ASCII);
        png.write(t);
        png.write(datos);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(datos);
        escribeEntero(png, (int) crc.getValue());
    }

    static void escribeEntero(ByteArrayOutputStream s, int v) {
        s.write(v >>> 24);
        s.write(v >>> 16);
        s.write(v >>> 8);
        s.write(v);
    }

    //----------------------------------------------------------------------------------------------
    // Utilidades
    //----------------------------------------------------------------------------------------------

    static JsonElement lee(Path carpeta, String fichero) throws IOException {
        try (Reader r = Files.newBufferedReader(carpeta.resolve(fichero), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r);
        }
    }

    // Respuesta JSON: copia del árbol con las rutas "/img/..." hechas absolutas con la URL base
    Respuesta json(JsonElement e) {
        return new Respuesta(200, JSON, gson.toJson(conBase(e)).getBytes(StandardCharsets.UTF_8));
    }

    JsonElement conBase(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet())
                o.add(m.getKey(), conBase(m.getValue()));
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray())
                a.add(conBase(x));
            return a;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/img/"))
            return new JsonPrimitive(base + e.getAsString().substring(1));
        return e;
    }

    static Respuesta vacia() {
        return new Respuesta(200, TEXTO, new byte[0]);
    }

    // Cuerpo JSON (el de EnviaEncuesta lleva claves sin comillas: JsonParser es tolerante)
    static JsonObject objeto(String cuerpo) {
        try {
            return JsonParser.parseString(cuerpo).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Rechazo(400, "0");
        }
    }

    static JsonObject busca(JsonArray lista, String campo, String valor) {
        for (JsonElement e : lista)
            if (cadena(e.getAsJsonObject(), campo).equals(valor))
                return e.getAsJsonObject();
        throw new Rechazo(404, "0");
    }

    static String cadena(JsonObject o, String campo) {
        JsonElement e = o.get(campo);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static boolean valida(String s) {
        return s != null && !s.trim().isEmpty();
    }

    static String requiere(Map<String, String> q, String clave) {
        if (!valida(q.get(clave)))
            throw new Rechazo(400, "0");
        return q.get(clave);
    }

    static String requiere(JsonObject o, String campo) {
        if (!valida(cadena(o, campo)))
            throw new Rechazo(400, "0");
        return cadena(o, campo);
    }

    static Set<String> conjunto(Map<String, Set<String>> mapa, String clave) {
        return mapa.computeIfAbsent(clave, k -> new HashSet<>());
    }

    static Map<String, String> parametros(String crudo) {
        Map<String, String> q = new LinkedHashMap<>();
        if (crudo == null || crudo.isEmpty())
            return q;
        for (String par : crudo.split("&")) {
            int igual = par.indexOf('=');
            String clave = igual < 0 ? par : par.substring(0, igual);
            String valor = igual < 0 ? "" : par.substring(igual + 1);
            q.put(URLDecoder.decode(clave, StandardCharsets.UTF_8), URLDecoder.decode(valor, StandardCharsets.UTF_8));
        }
        return q;
    }
}
