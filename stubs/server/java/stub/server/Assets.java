// Part of the stand-in for the hospital's servers, which can't be had here.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes the app's doctor.zip and healthcheck.zip from the same data the server serves, so the
 * app starts with the memo and health check list the server would send.
 * Usage: Assets datadir assetsdir
 */
public final class Assets {
    private Assets() {
    }

    public static void main(String[] args) throws IOException {
        Hospital hospital = new Hospital(new File(args[0]));
        File out = new File(args[1]);
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(out, "doctor.zip")))) {
            put(zip, "doctor/", null);
            for (Model.Zone zone : hospital.zones.values()) {
                put(zip, "doctor/memo-" + zone.memoFile + ".txt", gson.toJson(Memo.of(zone)));
            }
        }
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(out, "healthcheck.zip")))) {
            put(zip, "healthcheck/", null);
            put(zip, "healthcheck/health_check.txt", gson.toJson(Memo.healthCheckList(hospital.healthCheckPlans)));
        }
    }

    /** Writes a file entry, or a directory entry when text is null. */
    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        entry.setTimeLocal(LocalDateTime.of(2024, 1, 1, 0, 0));
        zip.putNextEntry(entry);
        if (text != null) {
            zip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        zip.closeEntry();
    }
}
