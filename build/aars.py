#!/usr/bin/env python3
"""Build step run by Maven (generate-sources), after maven-dependency-plugin has copied every AAR
dependency to target/aar-files/.

0. Each AAR copied to target/aar-files by maven-dependency-plugin is unzipped to target/aars/<name>.
1. target/sources: links to every file of src/main/java less the excludes list in pom.xml
   (property build.excludes); kotlinc and javac compile this tree.
2. Each AAR's classes.jar (and libs/*.jar) is extracted into target/classes, so its classes are on
   the compile and test class paths.
3. Each AAR's res/ is copied to target/aar-res/<name>, rewritten so that Debian's aapt (v1) takes it.
4. aapt makes the resource table target/briroto.ap_ and R.java for the app's packages
   (target/generated-sources/r, a source root); each AAR package gets an R.java holding the names
   of its R.txt, with the ids of the app's table.
5. target/classes/com/android/tools/test_config.properties tells Robolectric where the app's
   manifest, resources and assets are.
"""
import os
import re
import shutil
import subprocess
import sys
import xml.etree.ElementTree as ET
import zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, "target")
JAVA_SRC = os.path.join(BASE, "src", "main", "java")
RES = os.path.join(BASE, "src", "main", "res")
ASSETS = os.path.join(BASE, "src", "main", "assets")
MANIFEST = os.path.join(BASE, "src", "main", "AndroidManifest.xml")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "com.briroto.android.briroto"
AP = os.path.join(TARGET, "briroto.ap_")
GEN = os.path.join(TARGET, "generated-sources", "r")
CLASSES = os.path.join(TARGET, "classes")
AUTO = "http://schemas.android.com/apk/res-auto"

R_TYPES = "anim|animator|array|attr|bool|color|dimen|drawable|font|fraction|id|integer|interpolator|layout|menu|mipmap|plurals|raw|string|style|styleable|transition|xml"


def app_r_packages(lib_packages):
    """Every package whose R the code names (imported, written out, or a bare R with no import),
    less android and the AARs' own packages: they all share the app's one resource table."""
    found = set()
    for top in (JAVA_SRC, os.path.join(BASE, "stubs")):
        for d, _, files in os.walk(top):
            for f in files:
                if not f.endswith((".java", ".kt")):
                    continue
                t = open(os.path.join(d, f), encoding="utf-8", errors="replace").read()
                own = re.search(r"^package\s+([\w.]+)", t, re.M)
                imports = set(re.findall(r"^import\s+([\w.]+)\.R;?\s*$", t, re.M))
                found |= imports
                found |= {m[:-1] for m in re.findall(rf"\b((?:[a-z]\w*\.)+)R\.(?:{R_TYPES})\.\w", t)}
                if own and not imports and re.search(rf"(?<![\w.])R\.(?:{R_TYPES})\.\w", t):
                    found.add(own.group(1))
    return sorted(found - {"android", APP_PACKAGE} - set(lib_packages))


def log(msg):
    print("[aars.py] " + msg, flush=True)


# ---------------------------------------------------------------- 1. source tree less excludes
def excludes():
    root = ET.parse(os.path.join(BASE, "pom.xml")).getroot()
    ns = {"m": "http://maven.apache.org/POM/4.0.0"}
    text = root.find("m:properties/m:build.excludes", ns).text or ""
    return [l.strip() for l in text.splitlines() if l.strip() and not l.strip().startswith("#")]


def glob_re(pattern):
    out, i = "", 0
    while i < len(pattern):
        if pattern.startswith("**/", i):
            out, i = out + "(?:.*/)?", i + 3
        elif pattern.startswith("**", i):
            out, i = out + ".*", i + 2
        elif pattern[i] == "*":
            out, i = out + "[^/]*", i + 1
        elif pattern[i] == "[" and "]" in pattern[i:]:
            j = pattern.index("]", i)
            out, i = out + pattern[i:j + 1], j + 1
        elif pattern[i] == "?":
            out, i = out + "[^/]", i + 1
        else:
            out, i = out + re.escape(pattern[i]), i + 1
    return re.compile(out + "$")


def source_tree():
    pats = [glob_re(p) for p in excludes()]
    dest = os.path.join(TARGET, "sources")
    shutil.rmtree(dest, ignore_errors=True)
    kept = left = 0
    for d, _, files in os.walk(JAVA_SRC):
        for f in files:
            if not f.endswith((".java", ".kt")):
                continue
            rel = os.path.relpath(os.path.join(d, f), JAVA_SRC).replace(os.sep, "/")
            if any(p.match(rel) for p in pats):
                left += 1
                continue
            kept += 1
            out = os.path.join(dest, rel)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            os.symlink(os.path.join(d, f), out)
    os.makedirs(dest, exist_ok=True)
    log(f"target/sources: {kept} files in the build, {left} left out by the excludes list")


# ---------------------------------------------------------------- 2. classes
def aar_dirs():
    """Unzips each AAR copied by maven-dependency-plugin (target/aar-files) to target/aars/<name>."""
    files = os.path.join(TARGET, "aar-files")
    out = []
    for f in sorted(os.listdir(files)) if os.path.isdir(files) else []:
        if not f.endswith(".aar"):
            continue
        src, dest = os.path.join(files, f), os.path.join(TARGET, "aars", f[:-4])
        stamp = dest + ".unzipped"
        size = str(os.path.getsize(src))
        if not (os.path.exists(stamp) and open(stamp).read() == size):
            shutil.rmtree(dest, ignore_errors=True)
            with zipfile.ZipFile(src) as z:
                z.extractall(dest)
            with open(stamp, "w") as s:
                s.write(size)
        out.append(dest)
    return out


def extract_classes(aar):
    jars = [os.path.join(aar, "classes.jar")]
    libs = os.path.join(aar, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
    stamp = os.path.join(TARGET, "aar-stamps", os.path.basename(aar))
    newest = max(os.path.getmtime(j) for j in jars if os.path.exists(j)) if any(
        os.path.exists(j) for j in jars) else 0
    if os.path.exists(stamp) and os.path.getmtime(stamp) >= newest and os.path.isdir(CLASSES):
        return
    for j in jars:
        if not os.path.exists(j):
            continue
        with zipfile.ZipFile(j) as z:
            for n in z.namelist():
                if n.endswith("/") or n == "META-INF/MANIFEST.MF" or re.match(r"META-INF/[^/]+\.(SF|RSA|DSA)$", n):
                    continue
                out = os.path.join(CLASSES, n)
                if n.startswith("META-INF/services/") and os.path.exists(out):
                    # several libraries may provide the same service: keep every provider
                    have = open(out, encoding="utf-8").read().split("\n")
                    add = [l for l in z.read(n).decode("utf-8").split("\n") if l.strip() and l not in have]
                    with open(out, "a", encoding="utf-8") as f:
                        f.write("".join("\n" + l for l in add))
                    continue
                z.extract(n, CLASSES)
    os.makedirs(os.path.dirname(stamp), exist_ok=True)
    open(stamp, "w").close()


# ---------------------------------------------------------------- 3. AAR res for aapt v1
FORMATS = "reference|string|color|dimension|boolean|integer|float|fraction"


def framework_names():
    """type/name of every public framework resource that aapt's framework-res.apk has."""
    cache = os.path.join(TARGET, "framework-names.txt")
    if not os.path.exists(cache):
        out = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True,
                             text=True).stdout
        names = sorted(set(re.findall(r"spec resource 0x01[0-9a-f]{6} android:(\w+/\w+)", out)))
        with open(cache, "w") as f:
            f.write("\n".join(names) + "\n")
    return set(open(cache).read().split())


def drop_format(m):
    return re.sub(r'\s+format="[^"]*"', "", m.group(0))


def api_level(folder):
    m = re.search(r"-v(\d+)$", folder)
    return int(m.group(1)) if m else 0


FRAMEWORK_API = 29


def rewrite_res(src, dest, fw):
    """Copy an AAR's res/ to dest, rewritten for aapt v1. Returns the local attrs made."""
    shutil.rmtree(dest, ignore_errors=True)
    # folders for platforms newer than aapt's framework (API 29) name what it lacks: left out,
    # the base folders serve those platforms too
    shutil.copytree(src, dest, ignore=lambda d, names: [n for n in names if api_level(n) > FRAMEWORK_API])
    fw_attrs = {n[5:] for n in fw if n.startswith("attr/")}
    macros, newer, ids_used, ids_values = {}, set(), set(), set()
    files = []
    for d in sorted(os.listdir(dest)):
        for f in sorted(os.listdir(os.path.join(dest, d))):
            path = os.path.join(dest, d, f)
            if not f.endswith(".xml"):
                continue
            text = open(path, encoding="utf-8").read()
            files.append((d, path))
            if d.startswith("values"):
                for m in re.finditer(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>', text, re.S):
                    macros[m.group(1)] = m.group(2).strip()
                ids_values.update(re.findall(r'<item\s[^>]*?type="id"[^>]*?name="([^"]+)"', text))
                ids_values.update(re.findall(r'<item\s[^>]*?name="([^"]+)"[^>]*?type="id"', text))
                ids_values.update(re.findall(r'<id\s+name="([^"]+)"', text))
            ids_used.update(re.findall(r'@id/([\w.]+)', text))
            for n in re.findall(r'(?:\sandroid:|name="android:|\?android:(?:attr/)?)(\w+)', text):
                if n not in fw_attrs:
                    newer.add(n)
    for d, path in files:
        text = orig = open(path, encoding="utf-8").read()
        if d.startswith("values"):
            text = re.sub(r'\s*<macro\s+name="[^"]+"\s*>.*?</macro>', "", text, flags=re.S)
            text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'<dimen\s+name="([^"]+)"\s*>\s*([-\d.]+%p?)\s*</dimen>',
                          r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
            text = re.sub(r'(<declare-styleable.*?</declare-styleable>)',
                          lambda m: re.sub(r'<attr\s[^>]*name="android:[^>]*>', drop_format,
                                           m.group(1)), text, flags=re.S)
        for name, value in macros.items():
            text = text.replace("@macro/" + name, value)
        for n in newer:
            # a framework attr newer than the framework aapt knows: a local attr android_<n>
            text = text.replace(f'name="android:{n}"', f'name="android_{n}"')
            text = re.sub(rf'(\s)android:{n}=', rf'\1app:android_{n}=', text)
            text = text.replace(f"?android:attr/{n}", f"?attr/android_{n}")
            text = text.replace(f"?android:{n}", f"?attr/android_{n}")
        if "app:android_" in text and 'xmlns:app="' not in text:
            text = re.sub(r"(<[a-zA-Z][\w.:-]*)(\s)", rf'\1 xmlns:app="{AUTO}"\2', text, count=1)
        if text != orig:
            open(path, "w", encoding="utf-8").write(text)
    extra = [f'  <attr name="android_{n}" format="{FORMATS}"/>' for n in sorted(newer)]
    extra += [f'  <item type="id" name="{n}"/>' for n in sorted(ids_used - ids_values)]
    if extra:
        os.makedirs(os.path.join(dest, "values"), exist_ok=True)
        with open(os.path.join(dest, "values", "aapt1_extra.xml"), "w") as f:
            f.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n" + "\n".join(extra)
                    + "\n</resources>\n")
    return newer


def aar_package(aar):
    root = ET.parse(os.path.join(aar, "AndroidManifest.xml")).getroot()
    return root.get("package")


# ---------------------------------------------------------------- 4. aapt and R
def parse_r(path):
    """{(type, name): value-text} from an aapt R.java."""
    fields, cur = {}, None
    for line in open(path, encoding="utf-8"):
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            cur = m.group(1)
            continue
        m = re.match(r"\s*public static final int(\[\])? (\w+)\s*=\s*(.*);\s*$", line)
        if m and cur:
            fields[(cur, m.group(2))] = m.group(3)
    return fields


def parse_r_arrays(path):
    """styleable arrays may span lines in aapt output: read them whole."""
    text = open(path, encoding="utf-8").read()
    return {m.group(1): m.group(2) for m in
            re.finditer(r"public static final int\[\] (\w+) = (\{.*?\});", text, re.S)}


def library_r(pkg, rtxts, fields, arrays):
    """R of an AAR package: the names its R.txt lists, with the ids of the app's table."""
    types, seen = {}, set()
    for line in (l for rtxt in rtxts for l in open(rtxt, encoding="utf-8")):
        p = line.split()
        if len(p) < 3 or (p[1], p[2]) in seen:
            continue
        kind, typ, name = p[0], p[1], p[2]
        seen.add((typ, name))
        types.setdefault(typ, [])
        if kind == "int[]":
            if name in arrays:
                types[typ].append(f"    public static final int[] {name} = {arrays[name]};")
        elif (typ, name) in fields:
            types[typ].append(f"    public static final int {name} = {fields[(typ, name)]};")
    out = [f"package {pkg};", "", "public final class R {"]
    for typ, body in types.items():
        if body:
            out += [f"  public static final class {typ} {{"] + ["  " + b for b in body] + ["  }"]
    out.append("}")
    return "\n".join(out) + "\n"


def run_aapt(res_dirs, packages):
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", MANIFEST]
    for d in res_dirs:
        cmd += ["-S", d]
    if os.path.isdir(ASSETS):
        cmd += ["-A", ASSETS]
    cmd += ["-I", FRAMEWORK, "-J", GEN, "-F", AP, "--extra-packages", ":".join(packages)]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit("aapt failed: " + " ".join(cmd[:6]) + " ...")


def main():
    os.makedirs(CLASSES, exist_ok=True)
    source_tree()
    fw = framework_names()
    aars = aar_dirs()
    res_dirs, lib_packages = [RES], {}
    for aar in aars:
        name = os.path.basename(aar)
        extract_classes(aar)
        res = os.path.join(aar, "res")
        if os.path.isdir(res) and any(os.scandir(res)):
            dest = os.path.join(TARGET, "aar-res", name)
            stamp = dest + ".done"
            if not (os.path.exists(stamp) and os.path.getmtime(stamp) >= os.path.getmtime(res)):
                rewrite_res(res, dest, fw)
                open(stamp, "w").close()
            res_dirs.append(dest)
        rtxt = os.path.join(aar, "R.txt")
        pkg = aar_package(aar)
        if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0 and pkg and pkg != APP_PACKAGE:
            lib_packages.setdefault(pkg, []).append(rtxt)
    log(f"{len(aars)} AARs, {len(res_dirs) - 1} with res, {len(lib_packages)} R packages")
    app_packages = app_r_packages(lib_packages)
    log("app R packages: " + " ".join(app_packages))
    run_aapt(res_dirs, app_packages)
    main_r = os.path.join(GEN, *APP_PACKAGE.split("."), "R.java")
    fields, arrays = parse_r(main_r), parse_r_arrays(main_r)
    for pkg, rtxts in sorted(lib_packages.items()):
        out = os.path.join(GEN, *pkg.split("."), "R.java")
        os.makedirs(os.path.dirname(out), exist_ok=True)
        with open(out, "w") as f:
            f.write(library_r(pkg, rtxts, fields, arrays))
    cfg = os.path.join(CLASSES, "com", "android", "tools", "test_config.properties")
    os.makedirs(os.path.dirname(cfg), exist_ok=True)
    with open(cfg, "w") as f:
        f.write(f"android_resource_apk={AP}\n"
                f"android_merged_manifest={MANIFEST}\n"
                f"android_merged_assets={ASSETS}\n"
                f"android_custom_package={APP_PACKAGE}\n")


if __name__ == "__main__":
    main()
