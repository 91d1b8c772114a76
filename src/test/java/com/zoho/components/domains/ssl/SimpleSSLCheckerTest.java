/*
 * Runs SimpleSSLChecker.hasSSLCertificate against a real TLS server on loopback and against a port
 * where nothing listens. keytool makes the server's key and certificate fresh on each run. The
 * test trusts that certificate by setting its own SSLContext as the JVM default before calling the
 * checker, and it puts back the old default and closes the server in finally. The acceptor thread
 * counts down a latch once the checker's connection is closed.
 */
package com.zoho.components.domains.ssl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SimpleSSLCheckerTest {

	@TempDir
	File dir;

	/**
	 * A TLS server on loopback with a self-made certificate for "localhost", which the test makes
	 * the default trust for its own run.
	 */
	@Test
	void checksTheCertificateAgainstTheHostName() throws Exception {
		File keyStoreFile = new File(dir, "localhost.p12");
		// keytool from the running JDK makes a self-signed RSA pair for CN=localhost, with a DNS
		// subject alternative name of localhost and two days of validity. A host-name check
		// therefore passes only for the name localhost.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost",
				"-ext", "SAN=dns:localhost", "-validity", "2", "-storetype", "PKCS12",
				"-keystore", keyStoreFile.getPath(), "-storepass", "changeit", "-keypass", "changeit")
				.inheritIO().start();
		// A non-zero exit means there is no keystore, and failing here keeps later errors from
		// hiding that.
		assertEquals(0, keytool.waitFor());

		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keyStoreFile)) {
			keyStore.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, "changeit".toCharArray());
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// The one keystore is both the server's key source and the trust store, so anyone using
		// this context trusts the self-signed certificate.
		trustManagers.init(keyStore);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);

		// Saved before setDefault so that finally can restore the JVM-wide default.
		SSLContext previous = SSLContext.getDefault();
		// Port 0 takes any free port, with a backlog of 5, bound to loopback only.
		SSLServerSocket server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0, 5, InetAddress.getLoopbackAddress());
		CountDownLatch closedByChecker = new CountDownLatch(1);
		// Accepts one connection at a time until the server closes. The loop finishes the
		// handshake, then reads until the peer closes, which counts the latch down. A failed
		// handshake lands in the catch and the loop goes on.
		Thread acceptor = new Thread(() -> {
			while (!server.isClosed()) {
				try (SSLSocket socket = (SSLSocket) server.accept()) {
					socket.startHandshake();
					while (socket.getInputStream().read() != -1) {
						// read until the checker closes its end
					}
					closedByChecker.countDown();
				} catch (Exception e) {
					// a refused handshake or the server closing
				}
			}
		});
		// A daemon thread, so that one blocked in accept cannot keep the JVM alive.
		acceptor.setDaemon(true);
		acceptor.start();
		SSLContext.setDefault(context);
		try {
			int port = server.getLocalPort();
			assertTrue(SimpleSSLChecker.getInstance("localhost", port).hasSSLCertificate());
			// The latch drops only after read returns -1, so this checks that the checker closes
			// its connection within 5 seconds.
			assertTrue(closedByChecker.await(5, TimeUnit.SECONDS));
			// the certificate names localhost, not the address
			assertFalse(SimpleSSLChecker.getInstance("127.0.0.1", port).hasSSLCertificate());
			// Names under .invalid never resolve, so this covers a failed lookup.
			assertFalse(SimpleSSLChecker.getInstance("unknown-host.invalid", port).hasSSLCertificate());
		} finally {
			SSLContext.setDefault(previous);
			// Closing makes the pending accept throw and ends the acceptor loop.
			server.close();
		}
	}

	@Test
	void noCertificateWhereNothingListens() throws Exception {
		int port;
		// Binding then closing gives a port with nothing listening, so the connection is refused.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		assertFalse(SimpleSSLChecker.getInstance("localhost", port).hasSSLCertificate());
	}
}
