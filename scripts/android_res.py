"""Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aar,
puts their classes on the class path, links the app's resources with theirs using Debian's aapt 1,
writes one small R class per library package and the config Robolectric reads."""
import glob, os, re, shutil, subprocess, zipfile

T = "target"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
TEST_ONLY = ("monitor-", "espresso-idling-resource-")
OWN_R = ("com.torravo", "io.github.rosemoe.sora")  # checked-in R classes compile instead


def unpack(aar):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(T, "aar", name)
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    classes = os.path.join(T, "test-classes" if name.startswith(TEST_ONLY) else "classes")
    for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes, [n for n in z.namelist() if not n.startswith("META-INF")])
    return name, out


def dedupe_styleable_attrs(block):
    seen = set()
    def keep(m):
        if m.group(1) in seen:
            return ""
        seen.add(m.group(1))
        return m.group(0)
    return re.sub(r'<attr name="([^"]+)"(?:[^>]*/>|[^>]*>.*?</attr>)', keep, block.group(0), flags=re.S)


def rewrite_for_aapt1(res):
    """Rewrites the aapt2-only syntax of the AARs' resources into what aapt 1 reads."""
    for f in glob.glob(os.path.join(res, "*", "*.xml")):
        text = open(f, encoding="utf-8").read()
        new = text
        if os.path.basename(os.path.dirname(f)).startswith("values"):
            new = re.sub(r"<id name=", '<item type="id" name=', new)
            new = re.sub(r'<attr [^>]*name="android:[^>]*>', lambda m: re.sub(r'\s*format="[^"]*"', "", m.group(0)), new)
            new = re.sub(r"<declare-styleable.*?</declare-styleable>", dedupe_styleable_attrs, new, flags=re.S)
        elif os.path.basename(os.path.dirname(f)).startswith("layout"):
            new = new.replace('"@id/', '"@+id/')
        if new != text:
            open(f, "w", encoding="utf-8").write(new)


def parse_r_java(path):
    """Maps (type, name) to the declaration aapt wrote for it."""
    text = re.sub(r"/\*.*?\*/", "", open(path, encoding="utf-8").read(), flags=re.S)
    fields, kind = {}, None
    for m in re.finditer(r"class (\w+)\s*\{|public static (?:final )?int(\[\])? (\w+)\s*=\s*(\{[^}]*\}|[^;]+);", text):
        if m.group(1):
            kind = m.group(1)
        else:
            fields[(kind, m.group(3))] = "public static int%s %s = %s;" % (m.group(2) or "", m.group(3), m.group(4).strip())
    return fields


def write_library_r(pkg, r_txt, fields):
    by_type = {}
    for line in open(r_txt, encoding="utf-8"):
        parts = line.split()
        if len(parts) >= 3 and (parts[1], parts[2]) in fields:
            by_type.setdefault(parts[1], []).append(fields[(parts[1], parts[2])])
    out = os.path.join(T, "generated-sources", "r", *pkg.split("."), "R.java")
    os.makedirs(os.path.dirname(out), exist_ok=True)
    with open(out, "w", encoding="utf-8") as f:
        f.write("package %s;\n\npublic final class R {\n" % pkg)
        for kind, decls in sorted(by_type.items()):
            f.write("    public static final class %s {\n        %s\n    }\n" % (kind, "\n        ".join(decls)))
        f.write("}\n")


def main():
    libs = [unpack(a) for a in sorted(glob.glob(os.path.join(T, "aar", "*.aar")))]
    # material and appcompat first: the other libraries' resources refer to theirs
    libs.sort(key=lambda l: (not l[0].startswith("material-"), not l[0].startswith("appcompat-"), l[0]))
    res_dirs = []
    for name, out in libs:
        res = os.path.join(out, "res")
        if os.path.isdir(res) and os.listdir(res):
            rewrite_for_aapt1(res)
            res_dirs += ["-S", res]
    gen = os.path.join(T, "aapt-r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    subprocess.run(["aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id",
                    "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res"] + res_dirs +
                   ["-A", "src/main/assets", "-I", FRAMEWORK, "-J", gen, "-F", os.path.join(T, "resources.ap_")],
                   check=True)
    fields = parse_r_java(os.path.join(gen, "com", "torravo", "R.java"))
    for name, out in libs:
        manifest = os.path.join(out, "AndroidManifest.xml")
        r_txt = os.path.join(out, "R.txt")
        if os.path.exists(manifest) and os.path.exists(r_txt):
            pkg = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read()).group(1)
            if pkg not in OWN_R:
                write_library_r(pkg, r_txt, fields)
    config = os.path.join(T, "test-classes", "com", "android", "tools", "test_config.properties")
    os.makedirs(os.path.dirname(config), exist_ok=True)
    here = os.path.abspath(".")
    with open(config, "w") as f:
        f.write("android_resource_apk=%s/target/resources.ap_\n" % here)
        f.write("android_merged_manifest=%s/src/main/AndroidManifest.xml\n" % here)
        f.write("android_merged_assets=%s/src/main/assets\n" % here)
        f.write("android_custom_package=com.torravo\n")


main()
