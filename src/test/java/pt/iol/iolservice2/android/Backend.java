package pt.iol.iolservice2.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.junit.rules.ExternalResource;

import backend.BackendServer;
import pt.iol.iolservice2.android.retrofit.client.AuthAPIClient;
import pt.iol.iolservice2.android.retrofit.models.responses.LoginResponseModel;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Test helper: a rule that runs the backend replacement for one test, with the setting backend.url
 * pointed at it, and waits for the library's asynchronous answers while the main looper runs.
 */
public final class Backend extends ExternalResource {

    private static final long TIMEOUT_MS = 10_000;

    public BackendServer server;

    @Override
    protected void before() throws IOException {
        server = BackendServer.start();
        System.setProperty("backend.url", server.url());
    }

    @Override
    protected void after() {
        System.clearProperty("backend.url");
        server.stop();
    }

    /** Waits for the latch, idling the main looper, where Volley and Android callbacks arrive. */
    public static void await(CountDownLatch latch) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        try {
            while (!latch.await(10, TimeUnit.MILLISECONDS)) {
                if (System.currentTimeMillis() > end) throw new AssertionError("no answer in " + TIMEOUT_MS + " ms");
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs a job that answers through a Retrofit Callback and returns its response. */
    @SuppressWarnings("unchecked")
    public static <T> Response<T> call(Consumer<Callback<T>> job) {
        AtomicReference<Object> out = new AtomicReference<>();
        CountDownLatch latch = new CountDownLatch(1);
        job.accept(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                out.set(response);
                latch.countDown();
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                out.set(t);
                latch.countDown();
            }
        });
        await(latch);
        if (out.get() instanceof Throwable) throw new AssertionError("request failed", (Throwable) out.get());
        return (Response<T>) out.get();
    }

    /** The body of a job's successful response. */
    public static <T> T body(Consumer<Callback<T>> job) {
        Response<T> response = call(job);
        assertTrue("HTTP " + response.code(), response.isSuccessful());
        return response.body();
    }

    /** The error body of a job's response, which must have the given status. */
    public static String error(int status, Consumer<Callback<Object>> job) throws IOException {
        Response<Object> response = call(job);
        assertEquals(status, response.code());
        return response.errorBody().string();
    }

    /** The password grant for a user of the backend's data. */
    public static LoginResponseModel login(String email, String password) {
        return Backend.<LoginResponseModel>body(cb -> AuthAPIClient.INSTANCE.login2(email, password, cb));
    }
}
