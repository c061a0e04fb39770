// Shortened (ProGuard) name org.abstractj.kalium.b.a = kalium's org.abstractj.kalium.encoders.Encoder;
// the field b = Encoder.HEX. a(bytes) = encode, a(string) = decode.
package org.abstractj.kalium.b;

import org.abstractj.kalium.encoders.Encoder;

public class a implements Encoder {
    public static final a b = new a(HEX);

    private final Encoder encoder;

    private a(Encoder encoder) {
        this.encoder = encoder;
    }

    public String a(byte[] data) {
        return encode(data);
    }

    public byte[] a(String data) {
        return decode(data);
    }

    @Override
    public byte[] decode(String data) {
        return encoder.decode(data);
    }

    @Override
    public String encode(byte[] data) {
        return encoder.encode(data);
    }
}
