/*
 * Runs one DataServer for the whole JUnit run. testRunStarted copies the settings file and starts
 * the server on the proxy port, and testRunFinished stops it.
 */
package com.melvino.xync;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

import xyncstub.DataServer;

/**
 * Brings the data server stand-in up before the first test and takes it down after the last.
 * The app reaches it through the JVM's http.proxyHost/http.proxyPort (surefire's argLine); the
 * draws, settings and live drawing come from xync.draws, xync.settings and xync.live. The stand-in
 * reads a copy of the settings (xync.settings.copy), which tests may change through AppHost.
 */
public class StandInListener extends RunListener {
	private DataServer server;

	@Override
	public void testRunStarted(Description description) throws Exception {
		// REPLACE_EXISTING overwrites an earlier run's copy, so every run starts from the
		// xync.settings file as given.
		File copy = new File("target/stand-in-settings.properties");
		Files.copy(new File(System.getProperty("xync.settings")).toPath(), copy.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		System.setProperty("xync.settings.copy", copy.getPath());
		// The server listens on the port set as the proxy, so every http request the app makes
		// reaches it, whatever its host.
		server = DataServer.start(Integer.getInteger("http.proxyPort"),
				new File(System.getProperty("xync.draws")), copy, Boolean.getBoolean("xync.live"));
	}

	@Override
	public void testRunFinished(Result result) {
		server.stop();
	}
}
