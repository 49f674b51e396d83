package com.wellaren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;

import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.function.BooleanSupplier;

/** Starts the forum stand-in that the app's forum module names when it isn't running; waits for the app's background work. */
public final class AppTestSupport {

	/** Returns the app, with the forum that its forum module names running. */
	public static ApplicationContext startForum() throws Exception {
		ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
		for (Module module : app.moduleManager.modules) {
			if (module.getUrl() == null)
				continue;
			URI uri = URI.create(module.getUrl());
			if (connects(uri))
				return app;
			Process forum = new ProcessBuilder("python3", "stubs/forum/server.py", String.valueOf(uri.getPort()))
					.inheritIO().start();
			Runtime.getRuntime().addShutdownHook(new Thread(forum::destroy));
			await(() -> connects(uri));
		}
		return app;
	}

	private static boolean connects(URI uri) {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort()), 500);
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/** Runs the main looper until the condition holds, while the app's background threads work. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}
}
