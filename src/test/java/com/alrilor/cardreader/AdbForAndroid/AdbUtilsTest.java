/*
 * Runs AdbUtils and ServerThread against real loopback sockets. When the adb_enabled setting is 1,
 * a server on the given port accepts one client and reports its connect state, received bytes and
 * disconnection to an AdbInfoListener, and sendData writes back to that client. The listener runs
 * on the server's thread, so the test polls the fields it sets through await. freeAdbSource and
 * close stop the server.
 */
package com.alrilor.cardreader.AdbForAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;
import android.provider.Settings;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// ServerThread keeps the last client's socket in a static field for the whole process, so the
// test without a client must run first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class AdbUtilsTest {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Written by the server thread and read by the test thread, hence StringBuffer and the
     * volatile fields.
     */
    private final StringBuffer received = new StringBuffer();
    private volatile boolean connected;
    private volatile int exits;

    private final AdbInfoListener listener = new AdbInfoListener() {
        public void connectState(boolean state) { connected = state; }
        public void receiveInfo(AdbReceiveData data) { received.append(new String(data.getData(), 0, data.getDataLen())); }
        public void adbExit() { exits++; }
    };

    /**
     * Polls every 20 ms, for up to 250 rounds, about 5 s, then fails.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    private static int freePort() throws IOException {
        // Binds an ephemeral port and releases it, so the server can bind it next.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }

    /**
     * A refused connection gives null. This serves both to wait for the server to come up and to
     * check that it has stopped.
     */
    private static Socket connect(int port) {
        try {
            return new Socket(InetAddress.getLoopbackAddress(), port);
        } catch (IOException e) {
            return null;
        }
    }

    @Test
    public void a_refusesWithoutAdbAndFreesWithoutClient() throws Exception {
        Settings.Secure.putInt(context.getContentResolver(), "adb_enabled", 0);
        // With adb disabled, init refuses with -1.
        assertEquals(-1, AdbUtils.getInstance().init(context, listener, freePort()));

        Settings.Secure.putInt(context.getContentResolver(), "adb_enabled", 1);
        assertEquals(0, AdbUtils.getInstance().init(context, listener, freePort()));
        // Freeing with no client ever connected still returns 0.
        assertEquals(0, AdbUtils.getInstance().freeAdbSource());
    }

    @Test
    public void b_servesOneClient() throws Exception {
        Settings.Secure.putInt(context.getContentResolver(), "adb_enabled", 1);
        int port = freePort();
        AdbUtils adb = AdbUtils.getInstance();
        assertEquals(0, adb.init(context, listener, port));
        Socket[] client = new Socket[1];
        await(() -> (client[0] = connect(port)) != null);
        await(() -> connected);

        client[0].getOutputStream().write("hello".getBytes());
        // Bytes may arrive in several pieces, so the test waits for the whole text.
        await(() -> received.toString().equals("hello"));

        adb.sendData("abc".getBytes());
        // The timeout makes a send that never arrives fail the test instead of hanging it.
        client[0].setSoTimeout(5000);
        InputStream in = client[0].getInputStream();
        String got = "";
        while (!got.endsWith("abc")) {
            int c = in.read();
            assertNotEquals(-1, c);
            got += (char) c;
        }

        client[0].close();
        // Closing the client gives exactly one adbExit.
        await(() -> exits == 1);
        assertEquals(0, adb.freeAdbSource());
        // After freeAdbSource, new connections are refused.
        await(() -> connect(port) == null);
    }

    @Test
    public void c_closeEndsTheWaitForTheNextClient() throws Exception {
        int port = freePort();
        ServerThread server = new ServerThread(listener, port);
        Throwable[] crash = new Throwable[1];
        // Catches any exception the server thread throws, so it can be asserted on below.
        server.setUncaughtExceptionHandler((t, e) -> crash[0] = e);
        server.start();
        Socket[] client = new Socket[1];
        await(() -> (client[0] = connect(port)) != null);
        client[0].close();
        await(() -> exits == 1);

        // close returns 0 and ends the wait for a next client. The thread then stops within 5 s,
        // throws nothing and reports no second exit.
        assertEquals(0, server.close());
        server.join(5000);
        assertFalse(server.isAlive());
        assertNull(crash[0]);
        assertEquals(1, exits);
    }
}
