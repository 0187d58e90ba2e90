/*
 * Checks that the Retrofit client RetrofitConfig builds against a local MockWebServer posts JSON
 * bodies, both for a list of maps and for a plain object. It also checks that relative and
 * root-absolute paths resolve against the base URL and that a token reply parses into
 * ResulttRefreshToken. A base URL with a path but no trailing slash must be rejected when
 * RetrofitConfig is constructed.
 */
package br.com.rd.whats_bot.network;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

// Robolectric only because android-all on the test class path makes Retrofit look for Android's
// Build class, which fails to load outside a sandbox.
@RunWith(RobolectricTestRunner.class)
public class RetrofitConfigTest {

    /**
     * Each test instance gets a fresh server, which setUp starts and tearDown shuts down, so each
     * test has its own port and request queue.
     */
    private final MockWebServer server = new MockWebServer();

    /** A body posted as an object. */
    public static class Pedido {
        /**
         * Fields are written in declaration order, giving the expected body
         * {"token":"velho","usuario":7}.
         */
        public String token = "velho";
        public int usuario = 7;
    }

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void postsListsAndObjectsAsJsonAndReadsTheTokenAnswer() throws Exception {
        RetrofitInterface api = new RetrofitConfig(server.url("/api/").toString()).createRetrofit();

        server.enqueue(new MockResponse().setBody("ok"));
        List<Map<String, Object>> itens = new ArrayList<>();
        // LinkedHashMap keeps insertion order, which the exact expected JSON string depends on.
        Map<String, Object> primeiro = new LinkedHashMap<>();
        primeiro.put("sku", "assinatura_um_ano");
        primeiro.put("valor", 10);
        Map<String, Object> segundo = new LinkedHashMap<>();
        segundo.put("pago", true);
        itens.add(primeiro);
        itens.add(segundo);
        // The relative path "compras" is appended to the base's "/api/" path, giving
        // "/api/compras".
        Response<okhttp3.ResponseBody> lista = api.postJsonMethod("compras", itens).execute();
        assertEquals("ok", lista.body().string());
        RecordedRequest pedido = server.takeRequest();
        assertEquals("POST", pedido.getMethod());
        assertEquals("/api/compras", pedido.getPath());
        // The int 10 must come out as 10, not 10.0, and the boolean as true.
        assertEquals("[{\"sku\":\"assinatura_um_ano\",\"valor\":10},{\"pago\":true}]", pedido.getBody().readUtf8());
        assertEquals("application/json; charset=UTF-8", pedido.getHeader("Content-Type"));

        server.enqueue(new MockResponse().setBody("{\"token\":\"novo\",\"expira\":3600}"));
        // The leading slash makes the path absolute, so "/api/" is dropped and the request goes to
        // "/refresh"; the reply's extra "expira" field is not needed to read the token.
        ResulttRefreshToken resultado = api.postObjectMethod("/refresh", new Pedido()).execute().body();
        assertEquals("novo", resultado.getToken());
        pedido = server.takeRequest();
        assertEquals("/refresh", pedido.getPath());
        assertEquals("{\"token\":\"velho\",\"usuario\":7}", pedido.getBody().readUtf8());
    }

    @Test
    public void aBaseUrlWithAPathButNoFinalSlashIsRefused() {
        try {
            // The base ends in "/api" with no slash, so Retrofit's base-URL check throws
            // IllegalArgumentException.
            new RetrofitConfig(server.url("/api").toString());
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals(true, e.getMessage().contains("must end in /"));
        }
    }
}
