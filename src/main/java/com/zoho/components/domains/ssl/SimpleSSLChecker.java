package com.zoho.components.domains.ssl;

import com.zoho.components.common.logger.Level;
import com.zoho.components.common.logger.LoggerUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnknownHostException;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SimpleSSLChecker {
	
	private static int defaultPort = 443;
	
    private String host;

    private int port;
    
    public static SimpleSSLChecker getInstance (String hostname) {
    	return new SimpleSSLChecker(hostname, defaultPort);
    }
    public static SimpleSSLChecker getInstance (String hostname, int port) {
    	return new SimpleSSLChecker(hostname, port);
    }

    private SimpleSSLChecker(String hostname, int port) {
        this.host = hostname;
        this.port = port;
    }

    public boolean hasSSLCertificate() {
    	boolean hasCertificates = false;
    	SSLSocket sslsocket = null;
        try {
            SSLSocketFactory sslsocketfactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
            sslsocket = (SSLSocket) sslsocketfactory.createSocket(host, port);

            SSLParameters sslparams = sslsocket.getSSLParameters();
            // With the HTTPS algorithm set, the handshake also checks that the certificate matches
            // the host name. It must be set before the first write, because that write starts the
            // handshake.
            sslparams.setEndpointIdentificationAlgorithm("HTTPS");
            sslsocket.setSSLParameters(sslparams);

            InputStream inputStream = sslsocket.getInputStream();
            OutputStream outputStream = sslsocket.getOutputStream();
            // Writing one byte forces the handshake. A trust or host-name failure surfaces here as
            // an exception, which lands in the generic catch and yields false.
            outputStream.write(1);
            // available() counts only bytes already buffered, so this loop does not wait for a
            // reply and may log nothing.
            while (inputStream.available() > 0) {
                LoggerUtil.log(SimpleSSLChecker.class, "hasSSLCertificate", Level.INFO, " Response ::: ",  inputStream.read());
            }
            hasCertificates = true;
        } catch (UnknownHostException ex) {
        	// Retry once with the "www." prefix
        	boolean canRetry = !host.startsWith("www.");
        	if (canRetry) {
        		host = "www." + host;
        	}
        	LoggerUtil.log(SimpleSSLChecker.class, "hasSSLCertificate", Level.WARNING, "UnknownHostException ::: ", ex);
        	hasCertificates = canRetry && hasSSLCertificate();
        } catch (Exception ex) {
        	LoggerUtil.log(SimpleSSLChecker.class, "hasSSLCertificate", Level.WARNING, "Exception ::: ", ex);
        	hasCertificates = false;
        } finally {
        	// Closing the socket closes its streams too.
        	if (sslsocket != null) {
        		try {
        			sslsocket.close();
        		} catch (IOException ex) {
        			LoggerUtil.log(SimpleSSLChecker.class, "hasSSLCertificate", Level.WARNING, "Exception ::: ", ex);
        		}
        	}
        }
        
        return hasCertificates;
    }
}
