import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build helper run by the pom as {@code java AarPrep.java AAR_DIR CLASSES TEST_CLASSES GEN APK}:
 * expands the classes of the AARs copied to AAR_DIR/main (AAR_DIR/test) into CLASSES
 * (TEST_CLASSES), makes their res/ readable for Debian's aapt v1, and runs aapt once for the app's
 * resource apk and the R classes of the app and of every AAR package.
 */
public class AarPrep {
  public static void main(String[] args) throws Exception {
    Path aars = Path.of(args[0]);
    unpack(aars.resolve("test"), Path.of(args[2]));
    List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
        "-M", "src/main/AndroidManifest.xml",
        "-I", "/usr/share/android-framework-res/framework-res.apk",
        "-J", args[3], "-F", args[4], "-S", "src/main/res"));
    List<String> packages = new ArrayList<>();
    for (Path dir : unpack(aars.resolve("main"), Path.of(args[1]))) {
      Matcher m = Pattern.compile("package=\"([^\"]+)\"")
          .matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
      if (m.find()) packages.add(m.group(1));
      Path res = dir.resolve("res");
      if (!Files.isDirectory(res)) continue;
      try (DirectoryStream<Path> values = Files.newDirectoryStream(res, "values*")) {
        for (Path v : values) {
          try (DirectoryStream<Path> xmls = Files.newDirectoryStream(v, "*.xml")) {
            for (Path xml : xmls) {
              // aapt v1 knows no <id name=".."/>, and framework-res (API 29) no android:lStar
              Files.writeString(xml, Files.readString(xml)
                  .replaceAll("<id name=(\"[^\"]+\")\\s*/>", "<item type=\"id\" name=$1/>")
                  .replace("<attr name=\"android:lStar\"/>", ""));
            }
          }
        }
      }
      cmd.add("-S");
      cmd.add(res.toString());
    }
    cmd.add("--extra-packages");
    cmd.add(String.join(":", packages));
    Files.createDirectories(Path.of(args[4]).getParent());
    Files.createDirectories(Path.of(args[3]));
    int rc = new ProcessBuilder(cmd).inheritIO().start().waitFor();
    if (rc != 0) System.exit(rc);
  }

  /** Unpacks each AAR of from/ beside it and expands its jars into classes; returns the dirs. */
  static List<Path> unpack(Path from, Path classes) throws IOException {
    List<Path> dirs = new ArrayList<>();
    if (!Files.isDirectory(from)) return dirs;
    try (DirectoryStream<Path> ds = Files.newDirectoryStream(from, "*.aar")) {
      for (Path aar : ds) {
        Path dir = from.resolve(aar.getFileName() + ".d");
        unzip(aar, dir);
        unzip(dir.resolve("classes.jar"), classes);
        if (Files.isDirectory(dir.resolve("libs"))) {
          try (DirectoryStream<Path> jars = Files.newDirectoryStream(dir.resolve("libs"), "*.jar")) {
            for (Path jar : jars) unzip(jar, classes);
          }
        }
        dirs.add(dir);
      }
    }
    return dirs;
  }

  static void unzip(Path zip, Path dest) throws IOException {
    if (!Files.exists(zip)) return;
    try (InputStream in = Files.newInputStream(zip); ZipInputStream z = new ZipInputStream(in)) {
      for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
        String n = e.getName();
        if (e.isDirectory() || n.startsWith("META-INF/") || n.equals("module-info.class")) continue;
        Path target = dest.resolve(n).normalize();
        if (!target.startsWith(dest)) throw new IOException("bad zip entry " + n);
        Files.createDirectories(target.getParent());
        Files.copy(z, target, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }
}
