#!/usr/bin/env python3
"""Works out the per-file part of the excludes list in pom.xml (build.excludes).

    mvn -q -B generate-sources && python3 build/excludes.py [--write] [--all]

Starts from every file of src/main/java less the fixed part of the list (the lines above the
line "# files that do not compile yet"), compiles the Kotlin files (with the Java files as
sources) and then the Java files, drops each file that has an error and repeats until the rest
compiles. Prints the files left out (a folder as one folder/** line when nothing under it
compiles); --write puts them under that line in pom.xml. --all starts from every file, the
fixed part too. Work files go to target/excludes/.
"""
import os
import re
import shutil
import subprocess
import sys

sys.dont_write_bytecode = True
sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
import aars  # noqa: E402  (paths and the glob rules of the build)

MARK = "# files that do not compile yet"
WORK = os.path.join(aars.TARGET, "excludes")
POM = os.path.join(aars.BASE, "pom.xml")
M2 = os.path.expanduser("~/.m2/repository")


def pom_lines():
    text = open(POM, encoding="utf-8").read()
    m = re.search(r"<build.excludes>(.*?)</build.excludes>", text, re.S)
    return text, m


def fixed_patterns():
    _, m = pom_lines()
    out = []
    for line in m.group(1).splitlines():
        line = line.strip()
        if line.startswith(MARK):
            break
        if line and not line.startswith("#"):
            out.append(line)
    return out


def kotlin_version():
    return re.search(r"<kotlin.version>([^<]+)<", open(POM).read()).group(1)


def jar(group, artifact, version):
    path = os.path.join(M2, *group.split("."), artifact, version, f"{artifact}-{version}.jar")
    if not os.path.exists(path):
        subprocess.run(["mvn", "-q", "-B", "dependency:get", "-Dtransitive=false",
                        f"-Dartifact={group}:{artifact}:{version}"], check=True)
    return path


def kotlin_compiler():
    v = kotlin_version()
    return [jar("org.jetbrains.kotlin", "kotlin-compiler-embeddable", v),
            jar("org.jetbrains.kotlin", "kotlin-stdlib", v),
            jar("org.jetbrains.kotlin", "kotlin-script-runtime", v),
            jar("org.jetbrains.kotlin", "kotlin-daemon-embeddable", v),
            jar("org.jetbrains.kotlin", "kotlin-reflect", "1.6.10"),
            jar("org.jetbrains.intellij.deps", "trove4j", "1.0.20200330"),
            jar("org.jetbrains.kotlinx", "kotlinx-coroutines-core-jvm", "1.6.4"),
            jar("org.jetbrains", "annotations", "13.0")], \
        jar("org.jetbrains.kotlin", "kotlin-compose-compiler-plugin-embeddable", v)


def class_path():
    out = os.path.join(WORK, "cp.txt")
    subprocess.run(["mvn", "-q", "-B", "dependency:build-classpath", "-DincludeScope=compile",
                    "-Dmdep.outputFile=" + out], check=True, cwd=aars.BASE)
    cp = [p for p in open(out).read().strip().split(":") if p and not p.endswith(".aar")]
    return cp + [aars.CLASSES]


def run(args, log):
    r = subprocess.run(args, capture_output=True, text=True, cwd=aars.BASE)
    with open(os.path.join(WORK, log), "w") as f:
        f.write(r.stdout + r.stderr)
    return r.returncode, r.stdout + r.stderr


def bad_files(output, kind):
    bad = {}
    for line in output.splitlines():
        m = re.match(r"^(?:e: )?(?:file://)?([^:\s]+\.(?:java|kt)):(\d+):(?:\d+:)?\s*(?:error:)?\s*(.*)", line)
        if not m:
            continue
        path = os.path.normpath(os.path.join(aars.BASE, m.group(1)))
        if not path.startswith(aars.JAVA_SRC):
            continue
        if kind == "javac" and " error: " not in line:
            continue
        bad.setdefault(os.path.relpath(path, aars.JAVA_SRC), m.group(3)[:160])
    return bad


def sources(top):
    out = []
    for d, _, files in os.walk(top):
        out += [os.path.join(d, f) for f in files if f.endswith((".java", ".kt"))]
    return sorted(out)


def main():
    shutil.rmtree(WORK, ignore_errors=True)
    os.makedirs(WORK)
    if not os.path.isdir(aars.GEN):
        sys.exit("run `mvn -q -B generate-sources` first")
    cp = class_path()
    kc, compose = kotlin_compiler()
    # the R classes once, onto the class path
    rout = os.path.join(WORK, "r")
    os.makedirs(rout)
    with open(os.path.join(WORK, "r.txt"), "w") as f:
        f.write("\n".join(sources(aars.GEN)) + "\n")
    code, out = run(["javac", "-J-Xmx4g", "--release", "17", "-nowarn", "-d", rout,
                     "@" + os.path.join(WORK, "r.txt")], "r.log")
    if code:
        sys.exit("javac of the R classes failed, see target/excludes/r.log")
    cp.append(rout)
    # --all: start from every file, the fixed part too (to see what of it compiles already)
    pats = [] if "--all" in sys.argv else [aars.glob_re(p) for p in fixed_patterns()]
    cand = {os.path.relpath(p, aars.JAVA_SRC) for p in sources(aars.JAVA_SRC)}
    cand = {f for f in cand if not any(p.match(f) for p in pats)}
    stubs = sources(os.path.join(aars.BASE, "stubs"))
    why = {}
    kout, jout = os.path.join(WORK, "kotlin"), os.path.join(WORK, "java")
    step = 0
    while True:
        step += 1
        # others may move files meanwhile: keep to what is there now
        cand = {f for f in cand if os.path.exists(os.path.join(aars.JAVA_SRC, f))}
        stubs = [s for s in stubs if os.path.exists(s)]
        kts = sorted(f for f in cand if f.endswith(".kt"))
        shutil.rmtree(kout, ignore_errors=True)
        if kts:
            code, out = run(["java", "-Xmx6g", "-cp", ":".join(kc),
                             "org.jetbrains.kotlin.cli.jvm.K2JVMCompiler", "-d", kout,
                             "-cp", ":".join(cp), "-Xplugin=" + compose, "-jvm-target", "17",
                             "-no-stdlib", "-no-reflect", "-nowarn"]
                            + [os.path.join(aars.JAVA_SRC, f) for f in sorted(cand)] + stubs,
                            f"kotlin-{step}.log")
            bad = bad_files(out, "kotlin")
            if code and not bad:
                sys.exit("kotlinc failed outside src/main/java, see target/excludes/kotlin-*.log")
            if bad:
                why.update({f: "kotlin: " + m for f, m in bad.items()})
                cand -= set(bad)
                print(f"kotlin: {len(bad)} files out, {len(cand)} left", flush=True)
                continue
        shutil.rmtree(jout, ignore_errors=True)
        os.makedirs(jout)
        with open(os.path.join(WORK, "java.txt"), "w") as f:
            f.write("\n".join([os.path.join(aars.JAVA_SRC, x) for x in sorted(cand) if x.endswith(".java")]
                              + [s for s in stubs if s.endswith(".java")]) + "\n")
        code, out = run(["javac", "-J-Xmx8g", "-d", jout, "-cp", ":".join(cp + [kout]), "-proc:none",
                         "-Xmaxerrs", "100000", "-nowarn", "--release", "17", "-encoding", "UTF-8",
                         "@" + os.path.join(WORK, "java.txt")], f"javac-{step}.log")
        bad = bad_files(out, "javac")
        if code and not bad:
            sys.exit("javac failed outside src/main/java, see target/excludes/javac-*.log")
        if not bad:
            break
        why.update({f: "javac: " + m for f, m in bad.items()})
        cand -= set(bad)
        print(f"javac: {len(bad)} files out, {len(cand)} left", flush=True)
    with open(os.path.join(WORK, "why.txt"), "w") as f:
        f.write("".join(f"{k}\t{v}\n" for k, v in sorted(why.items())))
    lines = left_out(cand, pats)
    print(f"{len(cand)} files compile; {len(lines)} excludes lines below the mark "
          f"(first error of each file: target/excludes/why.txt)")
    if "--write" in sys.argv:
        write(lines)
    else:
        print("\n".join(lines))


def left_out(cand, pats):
    """Files not in cand (and not under the fixed patterns): a folder/** line where no file under
    the folder compiles, else one line per file."""
    everything = {os.path.relpath(p, aars.JAVA_SRC) for p in sources(aars.JAVA_SRC)}
    live = set()
    for f in cand:
        parts = f.split("/")[:-1]
        live |= {"/".join(parts[:i]) for i in range(len(parts) + 1)}
    out = []
    for f in sorted(everything - cand):
        if any(p.match(f) for p in pats):
            continue
        parts = f.split("/")
        line = next(("/".join(parts[:i]) + "/**" for i in range(1, len(parts))
                     if "/".join(parts[:i]) not in live), f)
        if line not in out:
            out.append(line)
    return out


def write(lines):
    text, m = pom_lines()
    body = m.group(1)
    i = body.index(MARK)
    head = body[:i]
    indent = head[head.rindex("\n") + 1:]
    # keep the comment lines right under the mark
    rest = body[i:].split("\n")
    keep = [rest[0]]
    for line in rest[1:]:
        if line.strip().startswith("#"):
            keep.append(line)
        else:
            break
    new = head + "\n".join(keep) + "\n" + "".join(indent + l + "\n" for l in lines) + "    "
    open(POM, "w", encoding="utf-8").write(text[:m.start(1)] + new + text[m.end(1):])
    print("pom.xml written")


if __name__ == "__main__":
    main()
