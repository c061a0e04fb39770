/*
 * Encrypts the current profile's signing key and private key under a key derived from the export
 * password and the peer id. It writes them to a file named after the peer id with ".cert" in the
 * certificate directory. onPreExecute shows a loading dialog, and doInBackground runs exportKey
 * off the UI thread. onPostExecute passes the returned path, or null, to showResult, which
 * dismisses that dialog and shows a toast. progressDialog is shared between these callbacks, so
 * showResult depends on onPreExecute having run first.
 */
package org.rennenix.mixun.ui.key;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.abstractj.kalium.crypto.Hash;
import org.abstractj.kalium.crypto.SecretBox;
import org.abstractj.kalium.encoders.Encoder;
import org.abstractj.kalium.keys.KeyPair;
import org.abstractj.kalium.keys.SigningKey;
import org.rennenix.mixun.R;
import org.rennenix.mixun.api.StoragePaths;
import org.rennenix.mixun.crypto.MessageCrypto;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.ui.custom.LoadingDialog;
import org.rennenix.mixun.util.ToastUtils;

class ExportKeyTask extends AsyncTask<String, Integer, String> {
	final ExportKeyActivity activity;
	private LoadingDialog progressDialog;

	ExportKeyTask(ExportKeyActivity activity) {
		this.activity = activity;
	}

	/**
	 * args[0] is the password already checked by ExportKeyClickListener. Returns the path of the
	 * written file, or null if an encrypted key is empty or the write fails.
	 */
	protected String exportKey(String... args) {
		String password = args[0];
		Hash keyDerivation = new Hash();
		KeyPair secretKey = DatabaseManager.getProfile().getSecretKey();
		SigningKey signingKey = DatabaseManager.getProfile().getSigningKey();
		Logger.d(ExportKeyActivity.TAG,
				"public key = " + secretKey.getPublicKey().toString());
		Logger.d(ExportKeyActivity.TAG,
				"signing key = " + signingKey.getVerifyKey().toString());
		String peerId = DatabaseManager.getProfile().peerId;
		// 数字证书保护密码
		String newPassword = password + password + peerId + peerId
				+ Encoder.HEX.encode(MessageCrypto.defaultSalt);
		// The text is the password twice, then the peer id twice, then the hex form of
		// defaultSalt; it is hex-decoded into bytes. Those bytes are SHA-256 hashed to form the
		// SecretBox key. ImportKeyTask builds the same text from the certificate password, so the
		// two must stay identical or decryption on import fails.
		byte[] secretBytes = Encoder.HEX.decode(newPassword);
		SecretBox secretBox = new SecretBox(keyDerivation.sha256(secretBytes));
		// Both keys are sealed with the same box and the fixed IV from MessageCrypto, which
		// ImportKeyTask also uses to open them.
		String signingKeyString = Encoder.HEX.encode(secretBox.encrypt(
				MessageCrypto.fixedIv, signingKey.toBytes()));
		String secretKeyString = Encoder.HEX.encode(secretBox
				.encrypt(MessageCrypto.fixedIv, secretKey.getPrivateKey().toBytes()));

		// An empty hex result for either key aborts the export before any file is touched.
		if (TextUtils.isEmpty(signingKeyString)
				|| TextUtils.isEmpty(secretKeyString)) {
			return null;
		}

		// 签名秘钥和私钥使用“/”隔开
		// 数字签名
		// 编码后的私钥
		String keyContent = signingKeyString + "/" + secretKeyString;

		Logger.d(ExportKeyActivity.TAG, "export key content = " + keyContent);

		File certFileHome = new File(StoragePaths.certificateDir);
		if (!certFileHome.exists()) {
			certFileHome.mkdirs();
		}

		// 通过peerId把数字证书命名
		String certFileName = DatabaseManager.getProfile().peerId
				+ ".cert";
		// The file name is appended directly to certificateDir, so that path must already end with
		// a separator. For example, peer id "abc" gives certificateDir followed by "abc.cert".
		String certFilePath = StoragePaths.certificateDir + certFileName;
		File certFile = new File(certFilePath);

		// 如果已经存在，则删除，执行导出操作
		if (certFile.exists()) {
			// An existing certificate for the same peer id is deleted, so each export replaces the
			// previous file.
			certFile.delete();
		}

		// 将私钥和签名密钥保存
		OutputStreamWriter osw = null;
		try {
			certFile.createNewFile();
			osw = new OutputStreamWriter(
					new FileOutputStream(certFile), "UTF-8");
			osw.write(keyContent);

			// The path is returned from inside the try, but the finally block still closes the
			// writer, and so flushes the content, before the value reaches the caller.
			return certFilePath;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (osw != null) {
				try {
					osw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return null;
	}

	/**
	 * A non-empty path shows a long toast with the success text followed by the path. A null path
	 * shows the failure toast.
	 */
	protected void showResult(String result) {
		super.onPostExecute(result);
		progressDialog.dismiss();
		if (!TextUtils.isEmpty(result)) {
			ToastUtils.showLongToast(activity.getApplicationContext(),
					activity.getString(R.string.export_key_export_success)
							+ result);
		} else {
			ToastUtils.showToast(activity.getApplicationContext(),
					R.string.export_key_export_failed);
		}
	}

	// ~ @Override methods
	// ================================================================================================

	@Override
	protected String doInBackground(String... params) {
		return this.exportKey(params);
	}

	@Override
	protected void onPostExecute(String result) {
		this.showResult(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new LoadingDialog(activity);
		progressDialog.setMessage(R.string.export_key_exporting_cert);
		progressDialog.show();
	}

}
