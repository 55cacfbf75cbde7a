/*
 * main runs in a fixed order: it reads the AAR lists, rebuilds the class folders only when the
 * list saved in aars.list differs, runs aapt to make the resource package and R.txt, builds
 * library R classes from that R.txt, writes the Robolectric properties, and last writes the
 * compiler argument files, which need the R sources to exist. The static base and target paths are
 * set first in main and every other method resolves against them, so none may run before it.
 * unpack caches each AAR under target/aars behind a .done marker, so main, copyClasses and
 * writeLibraryR can all call it for the same AAR at little cost. A failing step throws and stops
 * the build.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step (generate-sources) that does what the Android Gradle plugin would: unpacks the AARs that
 * Maven resolved (target/aars.txt, target/test-aars.txt), puts their classes into target/classes
 * (test ones into target/test-classes), compiles the app's and the libraries' resources with aapt,
 * writes R for the app's packages and for every library, the config Robolectric reads, and the argument
 * files for kotlinc and javac: every source under src/main/java and stubs/ except the ones that
 * excluded-sources.txt names and stubs/host (the host stand-in, built with the tests). Args: project
 * dir, framework-res.apk.
 */
public class AndroidPrep {
    /**
     * Index 1 is the package aapt, Robolectric and kotlinc are given; both packages are skipped
     * when library R classes are written, since aapt already writes R for them.
     */
    static final String[] APP_PACKAGES = {"com.lifelapse", "com.qualavan.lifelapse"};
    static Path base, target;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        String frameworkRes = args[1];
        List<String> aars = readList(target.resolve("aars.txt"));
        List<String> testAars = readList(target.resolve("test-aars.txt"));
        // An AAR in both lists goes only to target/classes, so the test list keeps just the
        // test-only ones.
        testAars.removeAll(aars);

        Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
        // The two lists joined around a -- line; when this text equals aars.list, both class
        // folders and whatever was compiled into them are kept as they are.
        String list = String.join("\n", aars) + "\n--\n" + String.join("\n", testAars);
        Path listFile = target.resolve("aars.list");
        if (!Files.exists(listFile) || !Files.readString(listFile).equals(list)) {
            deleteTree(classes);
            deleteTree(testClasses);
            // unzip never overwrites, so when two AARs hold the same class, the one listed first
            // wins.
            for (String aar : aars) copyClasses(unpack(aar), classes);
            for (String aar : testAars) copyClasses(unpack(aar), testClasses);
            Files.writeString(listFile, list);
        }
        // Made even when the rebuild was skipped or there are no AARs, since kotlinc and javac
        // write here.
        Files.createDirectories(classes);

        Path rDir = target.resolve("generated-sources/r");
        // Cleared each run so the R of a library that was dropped does not stay behind.
        deleteTree(rDir);
        Files.createDirectories(rDir);
        Path assets = base.resolve("src/main/assets");
        // -m with -J writes R.java for the manifest package and --extra-packages one more for the
        // second app package; --output-text-symbols writes target/R.txt, which writeLibraryR
        // reads. With several -S folders aapt takes the first match from the left, so the app's
        // res, listed first, overrides any library's.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", frameworkRes, "-J", rDir.toString(), "-F", target.resolve("app-resources.ap_").toString(),
                "--output-text-symbols", target.toString(), "--extra-packages", APP_PACKAGES[1],
                "-S", base.resolve("src/main/res").toString()));
        // Assets are passed only when the folder exists.
        if (Files.isDirectory(assets)) cmd.addAll(List.of("-A", assets.toString()));
        for (String aar : aars) {
            Path res = unpack(aar).resolve("res");
            if (Files.isDirectory(res)) cmd.addAll(List.of("-S", res.toString()));
        }
        // Joined with backslash-newline so the saved command can be pasted into a shell to rerun
        // aapt by hand.
        Files.writeString(target.resolve("aapt-command.txt"), String.join(" \\\n  ", cmd) + "\n");
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // inheritIO sends aapt's messages to the build log; a nonzero exit stops here before R.txt
        // is read.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        writeLibraryR(aars, rDir);

        // Placed under test-classes so it lands on the test classpath; with no src/main/assets the
        // path names target/no-assets.
        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml")
                + "\nandroid_resource_apk=" + target.resolve("app-resources.ap_")
                + "\nandroid_merged_assets=" + (Files.isDirectory(assets) ? assets : target.resolve("no-assets"))
                + "\nandroid_custom_package=" + APP_PACKAGES[1] + "\n");

        writeCompilerArgs(rDir);
    }

    /**
     * The file is one line of paths joined by the platform path separator; a missing file gives an
     * empty mutable list, which main can removeAll on.
     */
    static List<String> readList(Path file) throws IOException {
        if (!Files.exists(file)) return new ArrayList<>();
        return Arrays.stream(Files.readString(file).trim().split(File.pathSeparator))
                .filter(s -> !s.isEmpty()).collect(Collectors.toCollection(ArrayList::new));
    }

    /** Unpacks an AAR once into target/aars/, with its res/ rewritten for aapt 1. */
    static Path unpack(String aar) throws IOException {
        Path jar = Paths.get(aar);
        // For …/g/a/v/a-v.aar in a Maven repository layout the folder is named after g's last
        // segment, an underscore, then a-v, so the same artifact name from two groups does not
        // collide.
        String name = jar.getParent().getParent().getParent().getFileName() + "_" + jar.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = target.resolve("aars").resolve(name);
        // .done is created only after the rewrite, so an unpack cut off midway is deleted and
        // redone on the next run.
        if (Files.exists(dir.resolve(".done"))) return dir;
        deleteTree(dir);
        unzip(jar, dir);
        Path res = dir.resolve("res");
        if (Files.isDirectory(res)) {
            try (Stream<Path> files = Files.walk(res)) {
                for (Path f : files.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList())) {
                    String s = Files.readString(f), t = s;
                    if (f.getParent().getFileName().toString().startsWith("values")) {
                        // In values folders, <id name="x"/> becomes <item type="id" name="x"/>,
                        // and format is dropped from attr declarations of android: attributes
                        // whether it comes before or after the name.
                        t = t.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                        t = t.replaceAll("(<attr name=\"android:[^\"]+\") format=\"[^\"]*\"", "$1")
                                .replaceAll("<attr format=\"[^\"]*\" (name=\"android:)", "<attr $1");
                    } else {
                        // Elsewhere every "@id/ reference becomes "@+id/, which also declares the
                        // id, so an id used in a layout but declared nowhere still gets a value.
                        t = t.replace("\"@id/", "\"@+id/");
                    }
                    // Only files a pattern changed are written back.
                    if (!t.equals(s)) Files.writeString(f, t);
                }
            }
        }
        Files.createFile(dir.resolve(".done"));
        return dir;
    }

    static void copyClasses(Path aarDir, Path into) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(aarDir.resolve("classes.jar"))) jars.add(aarDir.resolve("classes.jar"));
        Path libs = aarDir.resolve("libs");
        if (Files.isDirectory(libs)) try (Stream<Path> s = Files.list(libs)) {
            s.filter(f -> f.toString().endsWith(".jar")).sorted().forEach(jars::add);
        }
        for (Path j : jars) unzip(j, into);
    }

    static void unzip(Path zip, Path into) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = into.resolve(e.getName()).normalize();
                // Entries whose normalized path leaves the target folder are skipped without an
                // error.
                if (!out.startsWith(into)) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else if (!Files.exists(out)) {
                    Files.createDirectories(out.getParent());
                    Files.copy(in, out);
                }
            }
        }
    }

    /** R for each library package: its own symbols (R.txt) with the values of the merged table, as Gradle does. */
    static void writeLibraryR(List<String> aars, Path rDir) throws IOException {
        // Keys are "type name" and values the whole merged R.txt line; splitting into at most four
        // parts keeps an array value such as { a, b } in one piece.
        Map<String, String> merged = new HashMap<>();
        for (String line : Files.readAllLines(target.resolve("R.txt"))) {
            String[] p = line.split(" ", 4);
            if (p.length == 4) merged.put(p[1] + " " + p[2], line);
        }
        // TreeMap and TreeSet keep packages, inner classes and fields sorted, so the generated
        // files come out the same each run.
        Map<String, TreeMap<String, TreeSet<String>>> byPackage = new TreeMap<>();
        Pattern pkg = Pattern.compile("package=\"([^\"]+)\"");
        for (String aar : aars) {
            Path dir = unpack(aar), rTxt = dir.resolve("R.txt");
            // An AAR with no R.txt, or an empty one, gets no R class.
            if (!Files.exists(rTxt) || Files.size(rTxt) == 0) continue;
            Matcher m = pkg.matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
            // Only the first package= in the manifest is used; an AAR without one is skipped.
            if (!m.find() || Arrays.asList(APP_PACKAGES).contains(m.group(1))) continue;
            TreeMap<String, TreeSet<String>> types = byPackage.computeIfAbsent(m.group(1), k -> new TreeMap<>());
            for (String line : Files.readAllLines(rTxt)) {
                String[] p = line.split(" ", 4);
                // A library symbol missing from the merged table is left out rather than given a
                // value.
                if (p.length < 3 || !merged.containsKey(p[1] + " " + p[2])) continue;
                String[] v = merged.get(p[1] + " " + p[2]).split(" ", 4);
                types.computeIfAbsent(p[1], k -> new TreeSet<>())
                        .add("    public static " + v[0] + " " + v[2] + " = " + v[3].replace("{", "new int[] {") + ";");
            }
        }
        for (Map.Entry<String, TreeMap<String, TreeSet<String>>> e : byPackage.entrySet()) {
            StringBuilder sb = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, TreeSet<String>> t : e.getValue().entrySet()) {
                sb.append("  public static final class ").append(t.getKey()).append(" {\n");
                for (String f : t.getValue()) sb.append(f).append('\n');
                sb.append("  }\n");
            }
            // Written as a source file at its package path under rDir, beside the R that aapt
            // made.
            Path file = rDir.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, sb.append("}\n").toString());
        }
    }

    /** Argument files for kotlinc and javac: the sources that build, less excluded-sources.txt. */
    static void writeCompilerArgs(Path rDir) throws IOException {
        Set<String> excluded = new HashSet<>();
        Path list = base.resolve("excluded-sources.txt");
        if (Files.exists(list)) for (String line : Files.readAllLines(list)) {
            // Text after # is dropped and blank lines are skipped; each entry is a string prefix
            // of the path relative to the project dir, so "stubs/foo" excludes stubs/foobar too.
            String path = line.replaceAll("#.*", "").trim();
            if (!path.isEmpty()) excluded.add(path);
        }
        List<Path> sources = new ArrayList<>();
        // Sorted walks keep the argument order stable; stubs/host is left out by path, not through
        // excluded-sources.txt.
        for (String root : new String[]{"src/main/java", "stubs"}) {
            Path dir = base.resolve(root);
            if (!Files.isDirectory(dir)) continue;
            try (Stream<Path> s = Files.walk(dir)) {
                s.filter(f -> f.toString().endsWith(".kt") || f.toString().endsWith(".java")).sorted()
                        .filter(f -> !f.startsWith(base.resolve("stubs/host")))
                        .filter(f -> excluded.stream().noneMatch(x -> base.relativize(f).toString().startsWith(x)))
                        .forEach(sources::add);
            }
        }
        // The R sources, from aapt and writeLibraryR, always go in and cannot be excluded.
        try (Stream<Path> s = Files.walk(rDir)) {
            s.filter(f -> f.toString().endsWith(".java")).sorted().forEach(sources::add);
        }
        String jars = Files.readString(target.resolve("classpath.txt")).trim();
        Path kotlinOut = target.resolve("kotlin-classes"), classes = target.resolve("classes");
        // Cleared so classes of a deleted Kotlin file do not linger.
        deleteTree(kotlinOut);
        Files.createDirectories(kotlinOut);
        String plugin = "plugin:org.jetbrains.kotlin.android:";
        List<String> k = new ArrayList<>(List.of("-d", kotlinOut.toString(), "-module-name", "app_release",
                "-jvm-target", "1.8", "-no-stdlib", "-no-reflect", "-nowarn", "-Xskip-metadata-version-check",
                "-Xnullability-annotations=@android.annotation:warn",
                "-Xplugin=" + target.resolve("kotlinc/kotlin-android-extensions-1.7.21.jar"),
                "-P", plugin + "package=" + APP_PACKAGES[1],
                "-P", plugin + "variant=main;" + base.resolve("src/main/res"),
                "-P", plugin + "experimental=true",
                "-classpath", classes + File.pathSeparator + jars));
        sources.forEach(f -> k.add(f.toString()));
        Files.write(target.resolve("kotlinc-args.txt"), k);
        List<String> j = new ArrayList<>(List.of("-d", classes.toString(), "-cp",
                kotlinOut + File.pathSeparator + classes + File.pathSeparator + jars,
                "-source", "17", "-target", "17", "-encoding", "UTF-8", "-proc:none", "-nowarn", "-Xlint:none",
                "-Xmaxerrs", "10000"));
        // kotlinc gets the .java files as well so Kotlin code can resolve Java declarations, while
        // javac gets only .java files with kotlin-classes on its classpath, so kotlinc must run
        // first.
        sources.stream().filter(f -> f.toString().endsWith(".java")).forEach(f -> j.add(f.toString()));
        Files.write(target.resolve("javac-args.txt"), j);
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts children before their folder, so each folder is already empty
            // when it is deleted.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
