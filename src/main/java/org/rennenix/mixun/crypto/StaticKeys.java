/*
 * Supplies two fixed keys, each obtained through ServerAddress.key from a constant name and a hex
 * literal. getSignKey returns the VerifyKey that MessageCrypto.verifyMessage checks signatures
 * against. getVerifyKey returns the PublicKey that MessageCrypto pairs with its identity private
 * key in a Box.
 */
package org.rennenix.mixun.crypto;

import org.abstractj.kalium.encoders.Encoder;
import org.abstractj.kalium.keys.PublicKey;
import org.abstractj.kalium.keys.VerifyKey;
import org.rennenix.mixun.api.http.ServerAddress;

public class StaticKeys {
	private final VerifyKey signKey = new VerifyKey(
			ServerAddress.key(ServerAddress.SIGN_KEY, "dce3f07a7106545bd043126b80655e51bfc829c80ca31d7a6e0685f870fbb973"),
			Encoder.HEX);
	private final PublicKey verifyKey = new PublicKey(
			ServerAddress.key(ServerAddress.BOX_KEY, "7038130a3af6bbcd8228d988862863991a22c39eb704b11fb6b1314d9792ec59"));

	public StaticKeys() {
	}

	public VerifyKey getSignKey() {
		return this.signKey;
	}

	public PublicKey getVerifyKey() {
		return this.verifyKey;
	}
}
