/*
 * Reads an exported certificate and decrypts its signing key and private key with a key derived
 * from the certificate password and the peer id. It stores them in a local profile, uploads the
 * public key, and checks the login password against the server. importKey runs in doInBackground
 * and returns a user-facing message string for each outcome it handles. showResult shows that
 * string as a toast after dismissing the dialog created in onPreExecute. The key derivation and
 * the "/"-separated layout mirror ExportKeyTask.
 */
package org.rennenix.mixun.ui.key;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.abstractj.kalium.crypto.Hash;
import org.abstractj.kalium.crypto.SecretBox;
import org.abstractj.kalium.encoders.Encoder;
import org.abstractj.kalium.keys.KeyPair;
import org.abstractj.kalium.keys.SigningKey;
import org.rennenix.mixun.R;
import org.rennenix.mixun.api.ApiClient;
import org.rennenix.mixun.config.UserProfile;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.crash.CrashException;
import org.rennenix.mixun.crash.ReportException;
import org.rennenix.mixun.crypto.MessageCrypto;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.ui.custom.LoadingDialog;
import org.rennenix.mixun.util.ToastUtils;

class ImportKeyTask extends AsyncTask<String, Integer, String> {
	final ImportKeyActivity activity;
	private LoadingDialog progressDialog;

	ImportKeyTask(ImportKeyActivity activity) {
		this.activity = activity;
	}

	/**
	 * args arrive in the order set by ImportKeyActivity.importKey: path, peer id, login password,
	 * certificate password.
	 */
	protected String importKey(String... args) {

		String certFilePath = args[0];
		String peerId = args[1];
		String loginPassword = args[2];
		String verifyPassword = args[3];

		Logger.d(ImportKeyActivity.TAG, "certificate file path = " + certFilePath);

		// 读取证书内容
		String content = "";
		BufferedReader inputStreamReader = null;
		try {
			inputStreamReader = new BufferedReader(new FileReader(certFilePath));
			String line = null;
			while ((line = inputStreamReader.readLine()) != null) {
				// Lines are joined without separators, so a trailing newline in the file does not
				// reach the hex parts.
				content += line;
			}
			inputStreamReader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return activity.getString(R.string.import_key_cert_not_found);
		} catch (IOException e1) {
			e1.printStackTrace();
			return activity.getString(R.string.import_key_cert_read_error);
		} finally {
			if (inputStreamReader != null) {
				try {
					inputStreamReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		Logger.d(ImportKeyActivity.TAG, "content = " + content);

		if (TextUtils.isEmpty(content)) {
			return activity.getString(R.string.import_key_cert_invalid);
		}

		// There must be exactly one "/": "aa/bb" gives two parts, while "a/b/c" is rejected.
		// Because split drops trailing empty strings, "aa/" gives one part and is rejected too.
		String[] keys = content.split("/");
		if (keys.length != 2) {
			return activity.getString(R.string.import_key_cert_invalid);
		}

		String keySign = keys[0];
		String keyTrans = keys[1];

		// 数字证书保护密码
		String newPassword = verifyPassword + verifyPassword + peerId
				+ peerId + Encoder.HEX.encode(MessageCrypto.defaultSalt);

		byte[] secretKey = null;
		try {
			// Same construction as on export. A decoding failure here is reported as a general
			// import failure.
			secretKey = Encoder.HEX.decode(newPassword);
		} catch (Exception e) {
			return activity.getString(R.string.import_key_cert_import_failed);
		}

		byte[] iv = MessageCrypto.fixedIv;
		Hash keyDerivation = new Hash();
		SecretBox secretBox = new SecretBox(keyDerivation.sha256(secretKey));

		byte[] privateKeyEntity = null;
		byte[] signingKeyEntity = null;
		try {
			// A different password or peer id gives a different SHA-256 key, so decryption fails.
			// That is reported as a wrong certificate password.
			signingKeyEntity = secretBox.decrypt(iv, Encoder.HEX.decode(keySign));
			privateKeyEntity = secretBox.decrypt(iv, Encoder.HEX.decode(keyTrans));
		} catch (Exception e) {
			return activity.getString(R.string.import_key_digital_password_error);
		}

		SigningKey signingKey = new SigningKey(signingKeyEntity);
		KeyPair secretKeyPair = new KeyPair(privateKeyEntity);
		Logger.d(ImportKeyActivity.TAG,
				"public key = " + secretKeyPair.getPublicKey().toString());
		Logger.d(ImportKeyActivity.TAG,
				"signing key = " + signingKey.getVerifyKey().toString());

		try {
			// 判断手机端是否保存了写profile
			UserProfile profile;
			// An existing local profile for this peer id keeps its other data and only gets the
			// imported keys. Otherwise a new profile is created with the login password.
			if (UserProfile.hasProfile(peerId)) {
				profile = UserProfile.load(peerId);
				profile.setSecretKey(secretKeyPair);
				profile.setSigningKey(signingKey);
				profile.save();
			} else {
				profile = UserProfile.create(peerId, loginPassword,
						secretKeyPair, signingKey);
			}

			// The profile is made current, and the client is cleared before getInstance is called
			// again. The upload and login below then go through a client obtained after the
			// switch.
			DatabaseManager.setProfile(profile);
			ApiClient.clearInstance();

			// 把导入的公钥上传到服务端
			ApiClient client = ApiClient.getInstance();
			// The public key upload must succeed before a login is tried. An empty session key
			// means the login password was rejected, so the local profile for this peer id is
			// cleared.
			if (client.updatePublicKey(peerId)) {
				// 尝试使用登陆密码进行登录
				String sessionKey = client.login(peerId,
						loginPassword);
				if (TextUtils.isEmpty(sessionKey)) {// 登录失败，删除本地密钥
					UserProfile.clear(peerId);
					return activity.getString(R.string.import_key_login_password_error);
				}
				return activity.getString(R.string.import_key_cert_import_success);
			} else {
				return activity.getString(R.string.import_key_cert_import_failed);
			}
		} catch (ReportException e) {
			e.printStackTrace();
			return activity.getString(R.string.import_key_cert_import_timeout);
		} catch (CrashException e) {
			e.printStackTrace();
			return activity.getString(R.string.import_key_cert_decrypt_failed);
		} catch (Exception e) {
			e.printStackTrace();
			return activity.getString(R.string.import_key_cert_import_failed);
		}
	}

	/**
	 * The toast is shown only when the dialog exists, that is, when onPreExecute ran.
	 */
	protected void showResult(String result) {
		if (progressDialog != null) {
			progressDialog.dismiss();
			ToastUtils.showToast(activity.getApplicationContext(), result);
		}
		super.onPostExecute(result);
	}

	// ~ @Override methods
	// ================================================================================================

	@Override
	protected String doInBackground(String... params) {
		return this.importKey(params);
	}

	@Override
	protected void onPostExecute(String result) {
		this.showResult(result);
	}

	@Override
	protected void onPreExecute() {
		progressDialog = new LoadingDialog(activity);
		progressDialog.setMessage(R.string.import_key_importing_cert);
		progressDialog.show();
		super.onPreExecute();
	}

}
