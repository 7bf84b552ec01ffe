// Stand-in helper for StandInServer (the Dravaren resource CDN and the JWAR store): builds the
// downloadable files from the catalogue folder: book zips, JWAR containers, the update package
// and cover images.
package host;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class Packs {
    /** Every zip entry gets this time (2019-09-06), so the same folder always zips the same. */
    private static final long ZIP_TIME = 1567728000000L;
    /** JWAR classify folders in container order; the tag is the folder name padded to 4. */
    private static final String[] CLASSIFIES = {"kwld", "jjie", "word", "mp3"};
    private static final int COVER_SIZE = 64;

    private Packs() {
    }

    /** The folder zipped with every entry under "<folder name>/", directories included. */
    static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addFolder(zip, dir, dir.getName() + "/");
        }
        return bytes.toByteArray();
    }

    private static void addFolder(ZipOutputStream zip, File dir, String prefix) throws IOException {
        addEntry(zip, prefix, new byte[0]);
        for (File file : sortedFiles(dir)) {
            if (file.isDirectory()) {
                addFolder(zip, file, prefix + file.getName() + "/");
            } else {
                addEntry(zip, prefix + file.getName(), Files.readAllBytes(file.toPath()));
            }
        }
    }

    private static void addEntry(ZipOutputStream zip, String name, byte[] content) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(ZIP_TIME);
        zip.putNextEntry(entry);
        zip.write(content);
        zip.closeEntry();
    }

    /**
     * The JWAR container of a folder, every integer a little-endian uint32: "JWAR", version 1,
     * the classify count, then per classify its tag, attr (from attr.json, default 0), item count
     * and each item as length + bytes; items are the files of the classify folder by name.
     */
    static byte[] jwar(File dir) throws IOException {
        File attrFile = new File(dir, "attr.json");
        JsonObject attrs = new JsonObject();
        if (attrFile.isFile()) {
            try (Reader reader = new InputStreamReader(Files.newInputStream(attrFile.toPath()), StandardCharsets.UTF_8)) {
                attrs = JsonParser.parseReader(reader).getAsJsonObject();
            }
        }
        ByteArrayOutputStream classifies = new ByteArrayOutputStream();
        int count = 0;
        for (String name : CLASSIFIES) {
            File folder = new File(dir, name);
            if (!folder.isDirectory()) {
                continue;
            }
            File[] items = sortedFiles(folder);
            classifies.write((name + "    ").substring(0, 4).getBytes(StandardCharsets.US_ASCII));
            classifies.write(uint32(attrs.has(name) ? attrs.get(name).getAsInt() : 0));
            classifies.write(uint32(items.length));
            for (File item : items) {
                byte[] content = Files.readAllBytes(item.toPath());
                classifies.write(uint32(content.length));
                classifies.write(content);
            }
            count++;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write("JWAR".getBytes(StandardCharsets.US_ASCII));
        bytes.write(uint32(1));
        bytes.write(uint32(count));
        classifies.writeTo(bytes);
        return bytes.toByteArray();
    }

    /** A zip with one entry, AndroidManifest.txt, naming the version. */
    static byte[] updateApk(String version) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            addEntry(zip, "AndroidManifest.txt",
                    ("versionName=" + version + "\n").getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /** A square PNG of one colour given as "#RRGGBB". */
    static byte[] coverPng(String colour) throws IOException {
        int[] pixels = new int[COVER_SIZE * COVER_SIZE];
        Arrays.fill(pixels, Integer.parseInt(colour.substring(1), 16));
        BufferedImage image = new BufferedImage(COVER_SIZE, COVER_SIZE, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, COVER_SIZE, COVER_SIZE, pixels, 0, COVER_SIZE);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    private static File[] sortedFiles(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    private static byte[] uint32(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }
}
