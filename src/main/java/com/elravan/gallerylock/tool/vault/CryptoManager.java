package com.elravan.gallerylock.tool.vault;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Base64;

import com.elravan.gallerylock.tool.observer.EncryptionNotifier;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts files into the vault and back with AES: a vault file is a random IV and the
 * encrypted bytes.
 */
public class CryptoManager {
    private static final CryptoManager instance = new CryptoManager();

    public static CryptoManager getInstance() {
        return instance;
    }

    /** The vault's key, held here so that vault files stay readable after the app's data is cleared. */
    private static final SecretKeySpec KEY =
            new SecretKeySpec(Base64.decode("I5Q+qHG1j1sj94XIgKKU82tpgjKLeOmhUVZns8JtzQM=", Base64.NO_WRAP), "AES");

    /**
     * Encrypts src, a path or a content URI, into dest and leaves src in place. Progress goes to
     * the listener and to EncryptionNotifier as index plus the part of this file done, out of total.
     */
    public boolean transferFile(Context context, String src, String dest, VaultService.ProgressListener listener,
                                int index, int total, String name) {
        try (InputStream in = src.contains("://") ? context.getContentResolver().openInputStream(Uri.parse(src))
                : new FileInputStream(src)) {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KEY, new IvParameterSpec(iv));
            long size = src.contains("://") ? 0 : new File(src).length();
            return crypt(cipher, in, iv, dest, size, listener, index, total, name);
        } catch (Exception e) {
            e.printStackTrace();
            new File(dest).delete();
            return false;
        }
    }

    /** transferFile for a source that is a path on storage. */
    public boolean transferFileByPath(Context context, String src, String dest, VaultService.ProgressListener listener,
                                      int index, int total, String name) {
        return transferFile(context, new File(src).getAbsolutePath(), dest, listener, index, total, name);
    }

    /** Decrypts the vault file src into dest, byte for byte as it went in, and leaves src in place. */
    public boolean decryptFile(Context context, String src, String dest, int index, int total, String name,
                               VaultService.ProgressListener listener) {
        try (InputStream in = new FileInputStream(src)) {
            byte[] iv = new byte[16];
            if (in.read(iv) != iv.length) throw new java.io.IOException("not a vault file: " + src);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, KEY, new IvParameterSpec(iv));
            new File(dest).getParentFile().mkdirs();
            return crypt(cipher, in, null, dest, new File(src).length(), listener, index, total, name);
        } catch (Exception e) {
            e.printStackTrace();
            new File(dest).delete();
            return false;
        }
    }

    private boolean crypt(Cipher cipher, InputStream in, byte[] header, String dest, long size,
                          VaultService.ProgressListener listener, int index, int total, String name) throws Exception {
        try (OutputStream out = new FileOutputStream(dest)) {
            if (header != null) out.write(header);
            byte[] buffer = new byte[64 * 1024];
            long done = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                byte[] part = cipher.update(buffer, 0, read);
                if (part != null) out.write(part);
                done += read;
                if (done < size) report(listener, index + (double) done / size, total, name);
            }
            out.write(cipher.doFinal());
        }
        report(listener, index + 1, total, name);
        return true;
    }

    private void report(VaultService.ProgressListener listener, double progress, int total, String name) {
        if (listener != null) listener.onProgress(progress);
        EncryptionNotifier.getInstance().notifyProgress(total, progress, name);
    }

    /** Deletes the file and tells the media scanner, so the gallery drops it. */
    public boolean deleteFile(Context context, String path) {
        boolean deleted = deleteFile(new File(path));
        scanFiles(context, new String[]{path}, null, null);
        return deleted;
    }

    public boolean deleteFile(File file) {
        return file.delete();
    }

    public void scanFiles(Context context, String[] paths, String[] mimeTypes,
                          MediaScannerConnection.OnScanCompletedListener listener) {
        MediaScannerConnection.scanFile(context, paths, mimeTypes, listener);
    }
}
