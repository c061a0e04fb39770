package org.rennenix.mixun.api.http;

/**
 * The one setting that points the app at another server (e.g. the stand-in in stubs/server): the
 * Java system properties "mixun.server" (base address, e.g. "http://127.0.0.1:8080"),
 * "mixun.server.boxkey" and "mixun.server.signkey" (the server's Curve25519 public key and Ed25519
 * verify key, hex). With "mixun.server" set, every address the code names,
 * scheme://host[:port]/path?query, becomes base/host/path?query; with a key property set,
 * StaticKeys takes that key. Unset, the given addresses and keys stand.
 */
public final class ServerAddress {
    public static final String SERVER = "mixun.server";
    public static final String BOX_KEY = "mixun.server.boxkey";
    public static final String SIGN_KEY = "mixun.server.signkey";

    private ServerAddress() {
    }

    public static String of(String url) {
        String base = System.getProperty(SERVER);
        if (base == null || base.length() == 0) {
            return url;
        }
        int start = url.indexOf("://") + 3;
        int path = url.indexOf('/', start);
        if (path < 0) {
            path = url.length();
        }
        int port = url.indexOf(':', start);
        String host = url.substring(start, port >= 0 && port < path ? port : path);
        return base.replaceAll("/+$", "") + "/" + host + url.substring(path);
    }

    public static String key(String property, String given) {
        String value = System.getProperty(property);
        return value == null || value.length() == 0 ? given : value;
    }
}
