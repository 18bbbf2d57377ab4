package com.ixvivio;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvivio.bean.User;
import com.ixvivio.net.CloudWrenchRequest;
import com.ixvivio.stub.BackendStub;
import com.ixvivio.util.AlbumHelper;
import com.ixvivio.util.Bimp;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * One backend stand-in for all tests, reset before each; the app's singletons are cleared, since
 * Robolectric gives each test a new application but keeps static state.
 */
public final class AppTestSupport {
    private static BackendStub backend;

    private AppTestSupport() {
    }

    public static BackendStub backend() throws Exception {
        if (backend == null) {
            backend = new BackendStub(0);
            backend.start();
        }
        return backend;
    }

    /**
     * Fresh backend state, app pointed at it, no stored user, no shared photo state.
     */
    public static BackendStub freshApp() throws Exception {
        backend().reset();
        mendBackend();
        clearStatic(CloudWrenchUserManager.class, "userManager");
        clearStatic(CloudWrenchConfiguration.class, "instance");
        clearStatic(AlbumHelper.class, "instance");
        Field queueField = CloudWrenchRequest.class.getDeclaredField("queue");
        queueField.setAccessible(true);
        com.android.volley.RequestQueue queue = (com.android.volley.RequestQueue) queueField.get(null);
        if (queue != null) {
            queue.stop();
            queueField.set(null, null);
        }
        Bimp.bmp.clear();
        Bimp.drr.clear();
        Bimp.max = 0;
        return backend;
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Signs the seeded worker in through the stand-in and stores the user, as a login does.
     */
    public static User signInWorker() throws Exception {
        return signIn("user/loginByPhone", "phone=13900000001&password=worker123");
    }

    /**
     * Signs a guest account in by device id, as the start does.
     */
    public static User signInGuest() throws Exception {
        return signIn("user/register", "no=test-device");
    }

    private static User signIn(String api, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + "/" + api).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        JsonObject answer = JsonParser.parseReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
        User user = new Gson().fromJson(answer.get("data"), User.class);
        CloudWrenchUserManager.with(RuntimeEnvironment.getApplication()).login(user);
        return user;
    }

    /**
     * A real image file (the stand-in's seeded photo, 40x30) in the app's files folder.
     */
    public static File photo(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (InputStream in = BackendStub.class.getResourceAsStream("/backend/photo-a.png")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /**
     * Points the app at a port where nothing listens, so every request fails.
     */
    public static void breakBackend() {
        System.setProperty(CloudWrenchRequest.API_URL_PROPERTY, "http://127.0.0.1:1/f");
    }

    public static void mendBackend() {
        System.setProperty(CloudWrenchRequest.API_URL_PROPERTY, backend.baseUrl());
    }

    /**
     * Runs the main looper until the condition holds; fails after 10 s.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met in 10 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * How many receivers wait for a finished download.
     */
    public static long downloadReceivers() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.getIntentFilter().hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).count();
    }

    /**
     * Moves the main looper's clock on, running what falls due.
     */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
