// Shortened (ProGuard) name org.abstractj.kalium.a.f = kalium's org.abstractj.kalium.crypto.Util.
// a(first, second) = merge, a(buffer, start, end) = slice.
package org.abstractj.kalium.a;

import org.abstractj.kalium.crypto.Util;

public class f {
    public static byte[] a(byte[] signature, byte[] message) {
        return Util.merge(signature, message);
    }

    public static byte[] a(byte[] buffer, int start, int end) {
        return Util.slice(buffer, start, end);
    }
}
