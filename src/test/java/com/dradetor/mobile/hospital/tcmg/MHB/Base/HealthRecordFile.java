/*
 * Builds an encrypted health-record archive from a JSON string and saves it through MHBHelper,
 * then returns the first file info the helper lists. The JSON is written to the cache directory
 * and zipped with AES-256. It is handed to saveToFile together with the same reply the password
 * was derived from, so the helper's own derivation must arrive at the same password. intent()
 * builds the extra the record screens read, and message() reads a dialog's text.
 */
package com.dradetor.mobile.hospital.tcmg.MHB.Base;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;
import android.widget.TextView;

import com.google.gson.Gson;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * A health-record file as the SDK's fetch hands it over (a zip4j 1.x archive whose password comes
 * from the API key and the fetch reply), saved through MHBHelper as MHBList's fetch callback does.
 */
public class HealthRecordFile {
    /** The fetch reply the callback passes on; it salts the archive's password. */
    private static final String REPLY = "{\"sub\":\"[{\\\"oType\\\":\\\"1\\\"}]\"}";

    public static MHBFileInfoItem save(String json) throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File entry = new File(dir, "myhealthbank.json");
        Files.write(entry.toPath(), json.getBytes(StandardCharsets.UTF_8));
        File zip = new File(dir, "fetched.zip");
        // The old archive is deleted first, because zip4j adds to an existing archive rather than
        // replacing it.
        zip.delete();
        ZipParameters parameters = new ZipParameters();
        parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
        parameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
        // PBKDF2 uses the API key as the password and the reply's ASCII bytes as the salt, with
        // 1000 rounds and a 256-bit result.
        PBEKeySpec spec = new PBEKeySpec(MHBHelper.APIKey.toCharArray(), REPLY.getBytes(StandardCharsets.US_ASCII), 1000, 256);
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        // The 32-byte key in Base64 without line breaks is 44 characters long and serves as the
        // zip password.
        parameters.setPassword(Base64.encodeToString(key, Base64.NO_WRAP));
        new ZipFile(zip).addFile(entry, parameters);

        // The helper must accept the archive, after which the first listed file info is taken as
        // the one just saved.
        assertTrue(MHBHelper.saveToFile(new FileInputStream(zip), REPLY));
        return MHBHelper.getFileInfoList().get(0);
    }

    /** How the host starts the record screens: the item as Gson under "File Info Item". */
    public static Intent intent(MHBFileInfoItem item) {
        return new Intent().putExtra("File Info Item", new Gson().toJson(item));
    }

    public static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
