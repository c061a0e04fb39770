/*
 * Sends a 700 KiB random file to a friend and downloads it again, checking that the bytes survive.
 * The test builds the sent ExtraRecord by hand, with a random key, a nonce, the file's MD5 and a
 * file id from the service manager, then posts a ChatMediaUploadTask on the JobDispatcher and
 * polls the record's state. A second record that carries only the id, key, nonce and a new path
 * goes through MessageSender, and the downloaded file is compared byte for byte with the source.
 */
package org.rennenix.mixun.transfer;

import static org.junit.Assert.assertArrayEquals;

import com.alibaba.sdk.android.oss.util.OSSToolKit;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.abstractj.kalium.crypto.Hash;
import org.abstractj.kalium.encoders.Encoder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rennenix.mixun.ServerUser;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.crypto.MessageCrypto;
import org.rennenix.mixun.data.model.ExtraRecord;
import org.rennenix.mixun.task.dispatch.JobDispatcher;
import org.rennenix.mixun.ui.Screens;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransferTest {

    /**
     * Hex text of the bytes through kalium's encoder; the key, nonce and hash all travel in this
     * form.
     */
    private static String hex(byte[] b) {
        return Encoder.HEX.encode(b);
    }

    @Test
    public void aFileSentToAFriendIsUploadedAndDownloadedAgainWithItsBytesIntact() throws Exception {
        ServerUser alice = ServerUser.create("alice", "abc123");
        ServerUser bob = ServerUser.create("bob", "abc456");
        alice.befriend(bob);
        // 700 × 1024 = 716800 bytes, past the 524288 of one 512 KiB chunk, so at least two chunks
        // are sent.
        byte[] bytes = new byte[700 * 1024]; // more than one 512 KiB chunk
        // A fixed seed of 7 gives the same content on every run.
        new Random(7).nextBytes(bytes);
        File dir = Files.createTempDirectory("send").toFile();
        File source = new File(dir, "report.bin");
        Files.write(source.toPath(), bytes);

        // the file record as CloudStorage.uploadMediaItem makes it; its metadata secret (in the app the licence
        // key, which nothing here holds) is the test's own
        ExtraRecord sent = new ExtraRecord();
        sent.fileType = "file";
        // Both the peer and the extra id are bob's.
        sent.peerId = sent.extraId = bob.peerId;
        sent.filePath = source.getPath();
        sent.fileName = source.getName();
        sent.encryptFilePath = org.rennenix.mixun.util.FileUtils.cacheFilePath(sent.filePath);
        // SHA-256 of random bytes gives a 32-byte key, which is 64 hex characters.
        sent.fileKey = hex(new Hash().sha256(new org.abstractj.kalium.crypto.Random().randomBytes()));
        sent.fileNonce = hex(MessageCrypto.nextNonce());
        sent.fileHash = hex(OSSToolKit.calFileMd5sum(source.getPath()));
        sent.fullSize = bytes.length;
        // The size goes as decimal text (716800 here), alongside the hash, key, nonce and the
        // test's metadata secret.
        sent.fileId = AppController.getServiceManager().getFileId("cloud", sent.fileName, String.valueOf(bytes.length),
                sent.fileHash, sent.fileKey, sent.fileNonce, "test secret");
        sent.first = false; // the file id is had: ChatMediaUploadTask goes on from encrypting
        sent.save();
        JobDispatcher.getInstance().post(new ChatMediaUploadTask(null, sent)); // encrypts, uploads, confirms, sends to bob
        // The record is polled until it reaches 300005, the state this wait is labelled with.
        Screens.waitFor("uploaded and sent to bob", () -> sent.state == 300005);

        // Only the type, id, key, nonce and target path are set: what the download needs to fetch
        // and decrypt.
        ExtraRecord again = new ExtraRecord();
        again.fileType = "file";
        again.fileId = sent.fileId;
        again.fileKey = sent.fileKey;
        again.fileNonce = sent.fileNonce;
        again.filePath = new File(dir, "again.bin").getPath();
        MessageSender.sendMessage(again); // DownloadTask: download and decrypt
        // 300011 is the state the wait labels as downloaded and decrypted.
        Screens.waitFor("downloaded and decrypted", () -> again.state == 300011);
        // Decrypting into again.bin must reproduce all 716800 bytes exactly.
        assertArrayEquals(bytes, Files.readAllBytes(new File(again.filePath).toPath()));
    }
}
