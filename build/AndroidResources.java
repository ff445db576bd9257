/*
 * Prepares Android classes and resources for a Maven build that compiles with javac and tests with
 * Robolectric. main walks the AARs under target/aar/test in sorted order and unzips each one. Its
 * classes.jar and libs jars go into test-classes, or into classes when the same AAR name is also
 * under target/aar/main, and only those main AARs add assets and res. The copied res folders are
 * all scanned by collectMacros first, which fills the macros map and the static fractions set.
 * Only then does rewrite edit them, because a reference may name a macro or fraction defined in
 * another AAR. aapt then links everything and generates the R sources, and the properties file
 * points the tests at the result.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven before javac: unpacks the AARs that Maven copied (classes into the
 * class folders, res and assets aside), rewrites the AARs' aapt2-era resources so Debian's aapt
 * v1 can link them, runs aapt (R classes and target/resources.ap_ with the merged assets) and
 * writes Robolectric's test_config.properties.
 * Arguments: project folder, framework-res.apk path.
 */
public class AndroidResources {
    /**
     * Set at the start of main; pinnedIds reads both, so it must only run after main has set them.
     */
    static Path base, target;
    static final Set<String> fractions = new HashSet<>();
    /**
     * Matches a macro definition whose body has no tags; group 1 is the name and group 2 is the
     * body.
     */
    static final Pattern MACRO = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        Path classes = Files.createDirectories(target.resolve("classes"));
        Path testClasses = Files.createDirectories(target.resolve("test-classes"));
        Path assets = target.resolve("assets");
        // Assets are rebuilt on every run because copyTree never overwrites a file. Project assets
        // are copied first, so they win over any AAR asset at the same path.
        deleteTree(assets);
        deleteTree(target.resolve("aar-res"));
        copyTree(base.resolve("src/main/assets"), assets);

        Set<String> mainAars = new TreeSet<>(list(target.resolve("aar/main")));
        List<String> resDirs = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        Map<String, String> macros = new HashMap<>();
        // Every AAR is listed here; whether it is also in aar/main decides where its classes go
        // and whether its resources are used.
        for (String aar : list(target.resolve("aar/test"))) {
            boolean main = mainAars.contains(aar);
            // For example, core-1.0.aar unpacks to aar-unpacked/core-1.0, which is cleared first
            // so no entries from an earlier run remain.
            Path dir = target.resolve("aar-unpacked").resolve(aar.replace(".aar", ""));
            deleteTree(dir);
            unzip(target.resolve("aar/test").resolve(aar), dir);
            Path into = main ? classes : testClasses;
            if (Files.exists(dir.resolve("classes.jar"))) unzip(dir.resolve("classes.jar"), into);
            for (String lib : list(dir.resolve("libs"))) unzip(dir.resolve("libs").resolve(lib), into);
            // Test-only AARs add classes and nothing else.
            if (!main) continue;
            copyTree(dir.resolve("assets"), assets);
            Path res = dir.resolve("res");
            // An AAR with an empty or missing res folder is not passed to aapt and adds no extra
            // package.
            if (list(res).isEmpty()) continue;
            String manifest = Files.readString(dir.resolve("AndroidManifest.xml"));
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
            // The manifest's package attribute names the R class that aapt generates for this AAR
            // through --extra-packages.
            m.find();
            // The project ships androidx.recyclerview.R with fixed ids; no other is made.
            if (!m.group(1).equals("androidx.recyclerview")) packages.add(m.group(1));
            // Resources are edited in a copy under aar-res, so the unpacked AAR stays as shipped.
            Path out = target.resolve("aar-res").resolve(aar.replace(".aar", ""));
            copyTree(res, out);
            collectMacros(out, macros);
            resDirs.add(out.toString());
        }
        // Rewriting waits until the macros and fractions of every AAR are known.
        for (String dir : resDirs) rewrite(Paths.get(dir), macros);

        Path rDir = target.resolve("generated-sources/r");
        deleteTree(rDir);
        Files.createDirectories(rDir);
        // --auto-add-overlay lets later -S folders add new resources, --non-constant-id makes the
        // generated R fields non-final, and -I supplies the framework resources. The -S folders
        // are given in this order: project res, pinned ids, then each AAR in sorted order.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--non-constant-id", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", args[1], "-S", base.resolve("src/main/res").toString(),
                "-S", pinnedIds().toString()));
        for (String dir : resDirs) cmd.addAll(List.of("-S", dir));
        cmd.addAll(List.of("-A", assets.toString(), "-J", rDir.toString(),
                "--extra-packages", String.join(":", packages), "-F", target.resolve("resources.ap_").toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A non-zero exit stops the build before the properties file is written.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Path config = Files.createDirectories(testClasses.resolve("com/android/tools"));
        // Robolectric reads this file from the test classpath to find the manifest, the linked
        // resources and the app's R package.
        Files.writeString(config.resolve("test_config.properties"),
                "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                        + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                        + "android_custom_package=com.quadelia.TrulincoKeyboard\n");
    }

    /** Pins the ids that the project's androidx.recyclerview.R holds as constants. */
    static Path pinnedIds() throws IOException {
        // Each dimen and id constant in the project's R.java becomes a public entry with the same
        // value, so aapt gives those resources the ids the constants already hold.
        Path values = Files.createDirectories(target.resolve("pinned-res/values"));
        StringBuilder xml = new StringBuilder("<resources>\n");
        String r = Files.readString(base.resolve("src/main/java/androidx/recyclerview/R.java"));
        for (String type : List.of("dimen", "id")) {
            // The text from "class dimen {" up to the next "private" is treated as that class
            // body; only int fields with decimal values match.
            String body = r.substring(r.indexOf("class " + type + " {"));
            body = body.substring(0, body.indexOf("private"));
            Matcher m = Pattern.compile("int (\\w+) = (\\d+);").matcher(body);
            while (m.find()) {
                // For example, a value of 2131165184 is written as id="0x7f070000".
                xml.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n",
                        type, m.group(1), Long.parseLong(m.group(2))));
            }
        }
        Files.writeString(values.resolve("public.xml"), xml.append("</resources>\n"));
        // The parent folder, pinned-res, is the one passed to aapt with -S.
        return values.getParent();
    }

    /**
     * If the same macro name is defined more than once, the last file read sets its value.
     */
    static void collectMacros(Path res, Map<String, String> macros) throws IOException {
        for (Path f : files(res)) {
            if (!f.toString().endsWith(".xml")) continue;
            Matcher m = MACRO.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
            // A dimen such as <dimen name="x">50%</dimen> is recorded as a fraction; a percent
            // with a decimal point does not match.
            Matcher d = Pattern.compile("<dimen name=\"([^\"]+)\">\\d+%</dimen>").matcher(Files.readString(f));
            while (d.find()) fractions.add(d.group(1));
        }
    }

    /** Rewrites what aapt v1 can't read. */
    static void rewrite(Path res, Map<String, String> macros) throws IOException {
        // Qualifier folders with an API level of 30 or higher are removed, so values-v31 goes and
        // values-v21 stays.
        for (String folder : list(res)) {
            Matcher v = Pattern.compile("-v(\\d+)").matcher(folder);
            if (v.find() && Integer.parseInt(v.group(1)) >= 30) deleteTree(res.resolve(folder));
        }
        for (Path f : files(res)) {
            if (!f.toString().endsWith(".xml")) continue;
            String s = Files.readString(f), o = s;
            // Macro definitions are dropped, and each @macro/name reference is replaced by the
            // body collected for it.
            s = MACRO.matcher(s).replaceAll("");
            Matcher m = Pattern.compile("@macro/(\\w+)").matcher(s);
            StringBuilder sb = new StringBuilder();
            while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.get(m.group(1))));
            s = m.appendTail(sb).toString();
            // The <id name="..."/> shorthand becomes an explicit item of type id.
            s = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            // Percent dimens become fraction items. Then only text references that end just before
            // a closing tag are switched to @fraction; references inside attributes are left
            // alone.
            s = s.replaceAll("<dimen name=\"([^\"]+)\">(\\d+)%</dimen>", "<item type=\"fraction\" name=\"$1\">$2%</item>");
            for (String fraction : fractions) s = s.replace("@dimen/" + fraction + "<", "@fraction/" + fraction + "<");
            // The format attribute is removed from redeclared android: attrs, whichever of name
            // and format comes first.
            s = s.replaceAll("(<attr name=\"android:\\w+\") format=\"[^\"]*\"", "$1")
                    .replaceAll("<attr format=\"[^\"]*\" (name=\"android:\\w+\")", "<attr $1");
            // lStar is declared and used under an app-namespace name instead of the android
            // namespace.
            s = s.replace("<attr name=\"android:lStar\"", "<attr name=\"android_lStar\" format=\"float\"");
            s = s.replace("android:lStar=", "app:android_lStar=");
            // When a file now uses the app namespace without declaring it, the declaration is
            // added next to the android one.
            if (s.contains("app:android_lStar=") && !s.contains("xmlns:app=")) {
                s = s.replaceFirst("xmlns:android=", "xmlns:app=\"http://schemas.android.com/apk/res-auto\" xmlns:android=");
            }
            // In layout folders every quoted @id/ reference becomes @+id/, which creates the id if
            // no values file defines it.
            if (f.getParent().getFileName().toString().startsWith("layout")) {
                s = s.replaceAll("\"@id/", "\"@+id/");
            }
            // A file is written back only if something changed.
            if (!s.equals(o)) Files.writeString(f, s);
        }
    }

    /**
     * Returns sorted file names, or an empty list when the folder does not exist, so callers can
     * loop over a missing libs or res folder.
     */
    static List<String> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return new ArrayList<>();
        try (Stream<Path> s = Files.list(dir)) {
            return s.map(p -> p.getFileName().toString()).sorted().collect(Collectors.toList());
        }
    }

    static List<Path> files(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            return s.filter(Files::isRegularFile).collect(Collectors.toList());
        }
    }

    /**
     * A destination file that already exists is kept, so the first copy of a path wins.
     */
    static void copyTree(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) return;
        for (Path f : files(from)) {
            Path dest = to.resolve(from.relativize(f).toString());
            if (Files.exists(dest)) continue;
            Files.createDirectories(dest.getParent());
            Files.copy(f, dest);
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts children before their parents, so each folder is already empty
            // when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }

    static void unzip(Path zip, Path to) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path dest = to.resolve(e.getName()).normalize();
                // Entries whose normalized path falls outside the destination are skipped. Files
                // are replaced, so a later jar overwrites earlier classes with the same name.
                if (e.isDirectory() || !dest.startsWith(to)) continue;
                Files.createDirectories(dest.getParent());
                Files.copy(in, dest, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
