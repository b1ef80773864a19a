package com.dp.app;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dp.app.dao.DoubtPointDAO;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import doubtpoint.DaoSession;
import doubtpoint.Doubt;
import doubtpoint.User;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: a local HTTP server on the address of default_http_url that answers each request
 * with the reply set for the longest matching start of its path and query, or cuts the reply
 * short (a failed request) when none is set, and records it as "METHOD path?query body"; a wait
 * that runs the main looper until a condition holds; and the app's database and started screens.
 */
class Backend {

    static final List<String> requests = new CopyOnWriteArrayList<>();
    private static final Map<String, String> replies = new ConcurrentHashMap<>();
    private static HttpServer server;

    static void start() throws IOException {
        requests.clear();
        replies.clear();
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8088), 0);
        server.createContext("/", exchange -> {
            String uri = exchange.getRequestURI().toString().substring(1);
            String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.contains("urlencoded")) {
                body = URLDecoder.decode(body, UTF_8);
            }
            requests.add(exchange.getRequestMethod() + " " + uri + (body.isEmpty() ? "" : " " + body));
            String key = "";
            for (String start : replies.keySet()) {
                if (uri.startsWith(start) && start.length() >= key.length()) {
                    key = start;
                }
            }
            if (!replies.containsKey(key)) {
                exchange.sendResponseHeaders(200, 1);
                exchange.close();
                return;
            }
            byte[] reply = replies.get(key).getBytes(UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    static void reply(String start, String body) {
        replies.put(start, body);
    }

    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for a request that starts with the given "METHOD path", and returns it. */
    static String request(String start) {
        String[] found = new String[1];
        waitFor(() -> {
            for (String request : requests) {
                if (request.startsWith(start)) {
                    found[0] = request;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static DaoSession db() {
        return DoubtPointDAO.setupDatabase(RuntimeEnvironment.getApplication());
    }

    /** The next screen started, from any activity or the application. */
    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static User storeUser() {
        User user = new User(1L, "Asha", "asha@example.com", "http://127.0.0.1:8088/pics/user.png", "GATE", "CS", 3, 2, 1);
        db().getUserDao().insert(user);
        return user;
    }

    static Doubt storeDoubt(int id, String question) {
        Doubt doubt = new Doubt(id, "Title " + id, question, "[GATE,Sorting]", "Asha", "GATE", "CS", 0, 1, 0);
        db().getDoubtDao().insertOrReplace(doubt);
        return doubt;
    }

    /** A doubt row as the server sends it. */
    static String row(int id) {
        return "{\"id\":" + id + ",\"title\":\"Doubt " + id + "\",\"question\":\"<p>q</p>\",\"tags\":\"[GATE,Sorting]\","
                + "\"name\":\"Ravi\",\"domain\":\"GATE\",\"master_tag\":\"CS\",\"views\":1,\"answers\":2,\"votes\":0}";
    }

    /** Clicks the view that shows exactly this text. */
    static void clickText(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : views) {
            if (((TextView) view).getText().toString().equals(text)) {
                view.performClick();
                return;
            }
        }
        fail("no view shows " + text);
    }
}
