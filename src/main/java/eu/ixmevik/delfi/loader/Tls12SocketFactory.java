/*
 * Wraps an SSLSocketFactory so that every socket it creates has TLSv1.1 and TLSv1.2 enabled.
 * Cipher-suite queries pass straight through to the base factory. Each createSocket overload
 * delegates to the base factory, then runs patch on the new socket. Loader installs this wrapper
 * on the shared client on API 16–21.
 */
package eu.ixmevik.delfi.loader;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps a socket factory so that created sockets also have TLS v1.1 and v1.2 enabled.
 */
class Tls12SocketFactory extends SSLSocketFactory {

    /**
     * All socket creation and cipher-suite answers come from this wrapped factory.
     */
    final SSLSocketFactory base;

    public Tls12SocketFactory(SSLSocketFactory base) {
        this.base = base;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return base.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return base.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return patch(base.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return patch(base.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return patch(base.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return patch(base.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return patch(base.createSocket(address, port, localAddress, localPort));
    }

    /**
     * Keeps the protocols already enabled, in their existing order, and appends TLSv1.1 and then
     * TLSv1.2 only if each is missing; it never removes any. Example: {SSLv3, TLSv1} becomes
     * {SSLv3, TLSv1, TLSv1.1, TLSv1.2}. A null or non-SSL socket is returned unchanged.
     */
    private Socket patch(Socket s) {
        if (s != null && s instanceof SSLSocket) {
            List<String> enabledProtocols = new ArrayList<>();

            SSLSocket ss = (SSLSocket) s;
            for (String protocol : ss.getEnabledProtocols()) {
                enabledProtocols.add(protocol);
            }

            if (!enabledProtocols.contains("TLSv1.1")) {
                enabledProtocols.add("TLSv1.1");
            }

            if (!enabledProtocols.contains("TLSv1.2")) {
                enabledProtocols.add("TLSv1.2");
            }

            ss.setEnabledProtocols(enabledProtocols.toArray(new String[enabledProtocols.size()]));
        }

        return s;
    }
}
