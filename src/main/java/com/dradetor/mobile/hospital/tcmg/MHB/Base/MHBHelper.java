/*
 * Stores downloaded health-bank archives as files under MHBData in the app's files directory, and
 * keeps their records as one compressed JSON list in shared preferences. saveToFile copies the
 * stream to a file named by the save second and derives the archive password from the given random
 * key. It then reads the archive's b1.1 value as the record's identifier and appends the record.
 * saveFileInfo, deleteFileInfo and getFileInfoList all write or read that one preferences entry.
 * getFileContent and getFile_b1_1Content open an archive with its stored key and read its first
 * .json entry.
 */
package com.dradetor.mobile.hospital.tcmg.MHB.Base;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.ZipUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import org.json.JSONObject;

public class MHBHelper {
    public static final String APIKey = "YOUR_API_KEY";
    private static final String PreferencesFileName = "FMMHB";
    private static final String PreferencesKey = "MHB";
    /**
     * Evaluated when the class loads, so ApplicationShare must already hold the app context by
     * then.
     */
    private static final String basePath = ApplicationShare.getAppContext().getFilesDir() + File.separator + "MHBData" + File.separator;
    public static boolean saveToFile(FileInputStream inputStream, String randonKey){
        MHBFileInfoItem fileInfoItem = new MHBFileInfoItem(getUnzipKey(randonKey));
        File dir = new File(basePath);
        if(!dir.exists()){
            dir.mkdir();
        }

        try {
            byte[] buf = new byte[1024];

            // Copies the stream in 1024-byte chunks until read returns -1.
            FileOutputStream fileOutputStream = new FileOutputStream(new File(basePath+fileInfoItem.getName()));
            int leng = 0;
            while((leng=inputStream.read(buf))!=-1){
                fileOutputStream.write(buf,0,leng);
            }
            inputStream.close();
            fileOutputStream.close();
            // Reads back the file that was just written, so the output stream must already be
            // closed. The b1.1 value, or the fallback text that getFile_b1_1Content returns,
            // becomes the identifier shown by getDisplayName.
            String content = getFile_b1_1Content(fileInfoItem);
            fileInfoItem.setIdString(content);
            saveFileInfo(fileInfoItem);
            // Returns true once the file is written and the record is stored, even if reading b1.1
            // failed. Any exception before that point returns false and adds no record.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }



    /**
     * Derives the archive password with PBKDF2-HMAC-SHA1, using APIKey as the password and the
     * ASCII bytes of randonKey as the salt, with 1000 iterations and a 256-bit output. The 32
     * bytes encode to 44 Base64 characters, and trim removes the line break that Base64.DEFAULT
     * adds. Only the same random key reproduces the password.
     */
    private static String getUnzipKey(String randonKey){
        String apiKey = APIKey;
        byte[] randonKeyBytes = randonKey.getBytes(StandardCharsets.US_ASCII);
        SecretKeyFactory factory = null;
        try {
            factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        PBEKeySpec spec = new PBEKeySpec(apiKey.toCharArray(), randonKeyBytes, 1000, 256);

        SecretKey skey = null;
        try {
            skey = factory.generateSecret(spec);
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
        return Base64.encodeToString(skey.getEncoded(), Base64.DEFAULT).trim();
    }


    /**
     * Rewrites the whole list: it appends the new record, serializes the list with Gson,
     * compresses it with ZipUtils.gxzip and stores it under the MHB key. The apply call commits
     * the change asynchronously.
     */
    private static void saveFileInfo(MHBFileInfoItem fileInfoItem){
        SharedPreferences preferences = ApplicationShare.getAppContext().getSharedPreferences(PreferencesFileName,Context.MODE_PRIVATE);
        ArrayList<MHBFileInfoItem> mhbFileInfoItems = getFileInfoList();
        mhbFileInfoItems.add(fileInfoItem);
        Gson gson = new Gson();
        String mhbFileItemsJSONString = gson.toJson(mhbFileInfoItems);
        String zipString = ZipUtils.gxzip(mhbFileItemsJSONString);
        preferences.edit().putString(PreferencesKey,zipString).apply();
    }
    /**
     * Deletes the archive file first and changes the record list only if that succeeded, matching
     * records by name. It returns false, with the list unchanged, when the file is missing or was
     * not deleted. It also returns false when the file was deleted but no record had that name.
     */
    public static boolean deleteFileInfo(MHBFileInfoItem item){
        File file = new File(basePath+item.getName());
        boolean isSuc = false;
        if(file.exists()){
            isSuc = file.delete();
        }
        if(isSuc){
            SharedPreferences preferences = ApplicationShare.getAppContext().getSharedPreferences(PreferencesFileName,Context.MODE_PRIVATE);
            ArrayList<MHBFileInfoItem> mhbFileInfoItems = getFileInfoList();
            MHBFileInfoItem deleteItem = null;
            for(MHBFileInfoItem element:mhbFileInfoItems){
                if(element.getName().equals(item.getName())){deleteItem=element;break;}
            }
            int index = -1;
            if(deleteItem!=null){
                index = mhbFileInfoItems.indexOf(deleteItem);
            }

            if(index==-1){
                return false;
            }else{
                mhbFileInfoItems.remove(index);
            }
            Gson gson = new Gson();
            String mhbFileItemsJSONString = gson.toJson(mhbFileInfoItems);
            String zipString = ZipUtils.gxzip(mhbFileItemsJSONString);
            preferences.edit().putString(PreferencesKey,zipString).apply();
        }

        return isSuc;
    }

    /**
     * Returns an empty list when nothing is stored. Otherwise it decompresses with
     * ZipUtils.gxunzip, parses with Gson and sorts in reverse name order, so the newest saves come
     * first.
     */
    public static ArrayList<MHBFileInfoItem> getFileInfoList(){
        ArrayList<MHBFileInfoItem> mhbFileInfoItems = new ArrayList<>();
        SharedPreferences preferences = ApplicationShare.getAppContext().getSharedPreferences(PreferencesFileName,Context.MODE_PRIVATE);
        String zipString = preferences.getString(PreferencesKey,"");
        if(!TextUtils.isEmpty(zipString)){
            String mhbFileItemsJSONString = ZipUtils.gxunzip(zipString);
            Gson gson = new Gson();
            mhbFileInfoItems = gson.fromJson(
                    mhbFileItemsJSONString,
                    new TypeToken<ArrayList<MHBFileInfoItem>>(){}.getType()
            );
            Collections.sort(mhbFileInfoItems, Collections.reverseOrder());
        }
        return mhbFileInfoItems;
    }

    public static String getFileContent(MHBFileInfoItem fileInfoItem){
        String htmlContent = null;
        ZipFile zipFile;
        try {
            zipFile = new ZipFile(
                    basePath + fileInfoItem.getName()
            );
            // An invalid archive throws here and is caught below, so the method returns null.
            if (!zipFile.isValidZipFile()) {
                throw new ZipException("壓縮文件不合法,可能被損壞.");
            }
            // Only an encrypted archive is given the password that was derived at save time.
            if (zipFile.isEncrypted()) {
                zipFile.setPassword(fileInfoItem.getUnzipKey());
            }
            List fileHeaderList = zipFile.getFileHeaders();
            StringBuilder htmlStringBuilder;
            // Only the first entry whose name ends in .json is read, and its lines are joined back
            // together with newline characters.
            for (Object o : fileHeaderList) {
                FileHeader fileHeader = (FileHeader) o;
                if (fileHeader.getFileName().endsWith(".json")) {
                    net.lingala.zip4j.io.ZipInputStream inputStream = zipFile.getInputStream(fileHeader);
                    BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                    String line = null;
                    htmlStringBuilder = new StringBuilder();

                    while ((line = br.readLine()) != null) {
                        htmlStringBuilder.append(line);
                        htmlStringBuilder.append("\n");
                    }
                    br.close();
                    htmlContent = htmlStringBuilder.toString();
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is null when the archive is invalid or unreadable, or has no .json entry.
        return htmlContent ;
    }

    /**
     * Reads the archive the same way as getFileContent, then returns myhealthbank.bdata["b1.1"] as
     * a string, and getString also converts numbers. If a later step fails, including a missing
     * key, it returns the whole JSON text. If the text could not be read, it returns null.
     */
    public static String getFile_b1_1Content(MHBFileInfoItem fileInfoItem){
        String jsonContentString = null;
        try {
            ZipFile zipFile = new ZipFile(
                    basePath + fileInfoItem.getName()
            );
            if (!zipFile.isValidZipFile()) {
                throw new ZipException("壓縮文件不合法,可能被損壞.");
            }
            if (zipFile.isEncrypted()) {
                zipFile.setPassword(fileInfoItem.getUnzipKey());
            }
            List fileHeaderList = zipFile.getFileHeaders();
            StringBuilder htmlStringBuilder;
            for (Object o : fileHeaderList) {
                FileHeader fileHeader = (FileHeader) o;
                if (fileHeader.getFileName().endsWith(".json")) {
                    net.lingala.zip4j.io.ZipInputStream inputStream = zipFile.getInputStream(fileHeader);
                    BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                    String line = null;
                    htmlStringBuilder = new StringBuilder();

                    while ((line = br.readLine()) != null) {
                        htmlStringBuilder.append(line);
                        htmlStringBuilder.append("\n");
                    }
                    br.close();
                    jsonContentString = htmlStringBuilder.toString();
                    break;
                }
            }
            JSONObject jsonObject = new JSONObject(jsonContentString);
            return jsonObject.getJSONObject("myhealthbank")
                    .getJSONObject("bdata")
                    .getString("b1.1");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonContentString ;
    }



}
