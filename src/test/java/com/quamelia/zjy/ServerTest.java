/*
 * Checks ServerApi against the local test server. It covers the domain list that isZjyUrl then
 * accepts, a version check that saves or saves nothing, and the AppException code for each kind of
 * failure. Failures come from pointing "zjy.server" at paths the server answers badly, or at a
 * closed port. Blocking calls run on a worker thread while the test idles the main looper, where
 * Volley delivers its answers.
 */
package com.quamelia.zjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.quamelia.zjy.api.ServerApi;
import com.quamelia.zjy.helper.AppPrefs;
import com.quamelia.zjy.service.CheckNewVersionService;
import com.quamelia.zjy.support.AppUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/** Jobs 4, 5 and 14: the domain list, the version check and the kinds of network error. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
    /**
     * The local server's base address, as returned by startServer.
     */
    private String server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @Test
    public void refreshDomainsSavesTheListThatIsZjyUrlAccepts() throws Exception {
        // Before the refresh share.example is unknown. Afterwards it and its subdomains match,
        // while notshare.example does not, because isInDomain requires a dot before the listed
        // domain.
        assertFalse(AppUtil.isZjyUrl("http://share.example/app/article/1"));
        ServerApi.refreshDomains();
        TestSupport.idleUntil(() -> !AppPrefs.loadDomains().isEmpty());
        assertTrue(AppUtil.isZjyUrl("http://share.example/app/article/1"));
        assertTrue(AppUtil.isZjyUrl("http://m.share.example/"));
        assertTrue(AppUtil.isZjyUrl("http://app.example/app/user/"));
        assertFalse(AppUtil.isZjyUrl("http://notshare.example/"));
        // about:blank has no host, so it is rejected before the list is read.
        assertFalse(AppUtil.isZjyUrl("about:blank"));
    }

    private ServiceController<CheckNewVersionService> checkVersion() throws Exception {
        // startCommand(0, 1) delivers one intent. The wait ends when the service stops itself,
        // which IntentService does after onHandleIntent returns.
        final ServiceController<CheckNewVersionService> service =
                Robolectric.buildService(CheckNewVersionService.class).create().startCommand(0, 1);
        TestSupport.idleUntil(() -> shadowOf(service.get()).isStoppedBySelf());
        return service;
    }

    @Test
    public void versionCheckSavesTheServersVersion() throws Exception {
        assertTrue(AppPrefs.shouldCheckVersion());
        checkVersion();
        // versionCode 2 here, against 1 when the checks fail below, shows that the server's answer
        // was stored.
        assertEquals(2, AppPrefs.loadVersionInfo().versionCode);
        assertEquals("http://app.example/download/zjy.apk", AppPrefs.loadVersionInfo().downloadUrl);
        assertFalse(AppPrefs.shouldCheckVersion());
    }

    @Test
    public void failedVersionCheckSavesNothing() throws Exception {
        // The /nothing and /broken addresses make both checks fail. versionCode stays 1 and
        // shouldCheckVersion stays true, because neither the info nor the check time was saved.
        System.setProperty("zjy.server", server + "/nothing");
        checkVersion();
        System.setProperty("zjy.server", server + "/broken");
        checkVersion();
        assertEquals(1, AppPrefs.loadVersionInfo().versionCode);
        assertTrue(AppPrefs.shouldCheckVersion());
    }

    /** The AppException that the call throws on a worker thread, as the app makes its calls. */
    private static AppException failureOf(Callable<?> call) throws Exception {
        // A one-slot array lets the lambda hand the exception back. The slot stays null if the
        // call succeeds.
        AppException[] failure = new AppException[1];
        Thread worker = new Thread(() -> {
            try {
                call.call();
            } catch (Exception e) {
                failure[0] = (AppException) e;
            }
        });
        worker.start();
        // Idling the main looper lets Volley deliver the answer to the future that the worker is
        // waiting on. Joining the worker here would block that delivery.
        TestSupport.idleUntil(() -> !worker.isAlive());
        return failure[0];
    }

    @Test
    public void serverFailuresComeOutAsAppExceptions() throws Exception {
        System.setProperty("zjy.server", server + "/nothing");
        // Code 2 for an HTTP error answer, 3 for an unparsable body, and 1 when the connection
        // can't be made, expected here from port 1 on the loopback address.
        assertEquals(2, failureOf(() -> ServerApi.fetchUserInfo("demo")).code);
        System.setProperty("zjy.server", server + "/broken");
        assertEquals(3, failureOf(ServerApi::fetchVersionInfo).code);
        System.setProperty("zjy.server", "http://127.0.0.1:1");
        assertEquals(1, failureOf(ServerApi::fetchVersionInfo).code);
    }

    @Test
    public void appExceptionKinds() {
        NetworkResponse notFound = new NetworkResponse(404, null, false, 0, null);
        // Volley errors wrapped in ExecutionException map as follows: server and auth errors give
        // 2, a parse error gives 3, and a timeout gives 1, as does an interrupt. withSubCode gives
        // 4 with sub code 7.
        assertEquals(2, AppException.fromException(new ExecutionException(new ServerError(notFound))).code);
        assertEquals(2, AppException.fromException(new ExecutionException(new AuthFailureError(notFound))).code);
        assertEquals(3, AppException.fromException(new ExecutionException(new ParseError())).code);
        assertEquals(1, AppException.fromException(new ExecutionException(new TimeoutError())).code);
        assertEquals(1, AppException.fromException(new InterruptedException()).code);
        assertEquals(4, AppException.withSubCode(new Exception(), 7).code);
    }
}
