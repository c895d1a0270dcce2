package com.branolor.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import gameserver.GameServer;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Runs the game server stand-in beside a test class's app code. */
public abstract class GameServerTestCase {
	private static HttpServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = GameServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	/** Does the work while the server is down, then starts it again. */
	static void withServerDown(Runnable work) throws Exception {
		stopServer();
		try {
			work.run();
		} finally {
			startServer();
		}
	}

	/** Runs the main looper while work on other threads (HTTP, AsyncTask) answers. */
	static void idleUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no answer in 20 s");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
