#!/usr/bin/env python3
"""Dev step, not part of the build: prints the <dependency> block for the pom.

Gradle-published POMs name their AAR dependencies without <type>aar</type>, so Maven can't resolve
them. This walks the closure of the given coordinates (group:artifact:version) as Gradle would (the
highest version asked for wins), fetching each POM with `mvn dependency:get`, and prints every AAR
with <type>aar</type> and <exclusions>*:*</exclusions>, and every jar it reaches the same way, so the
pom names the whole closure itself. Usage: aar-closure.py [--scope test] G:A:V ... > deps.xml
"""
import os, re, subprocess, sys, xml.etree.ElementTree as ET
from concurrent.futures import ThreadPoolExecutor

REPO = os.path.expanduser("~/.m2/repository")
NS = "{http://maven.apache.org/POM/4.0.0}"


def pom_path(g, a, v):
    return os.path.join(REPO, *g.split("."), a, v, f"{a}-{v}.pom")


def fetch(coord):
    g, a, v = coord
    if not os.path.exists(pom_path(g, a, v)):
        subprocess.run(["mvn", "-q", "dependency:get", f"-Dartifact={g}:{a}:{v}:pom", "-Dtransitive=false"],
                       stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
    return coord


def text(el, tag):
    x = el.find(NS + tag)
    return x.text.strip() if x is not None and x.text else None


def read_pom(g, a, v):
    root = ET.parse(pom_path(g, a, v)).getroot()
    props = {"project.version": v, "version": v, "project.groupId": g}
    parent = root.find(NS + "parent")
    if parent is not None:
        props["project.parent.version"] = text(parent, "version")
    pe = root.find(NS + "properties")
    if pe is not None:
        for p in pe:
            props[p.tag.replace(NS, "")] = (p.text or "").strip()
    sub = lambda s: re.sub(r"\$\{([^}]+)\}", lambda m: props.get(m.group(1), m.group(0)), s) if s else s
    deps = []
    de = root.find(NS + "dependencies")
    for d in (de if de is not None else []):
        if text(d, "optional") == "true" or text(d, "scope") in ("test", "provided", "system"):
            continue
        ver = sub(text(d, "version"))
        if not ver or "$" in ver:
            continue
        deps.append((sub(text(d, "groupId")), text(d, "artifactId"), ver.strip("[]").split(",")[0]))
    return text(root, "packaging") or "jar", deps


def vkey(v):
    return [(0, int(p)) if p.isdigit() else (1, p) for p in re.split(r"[.\-]", v)]


def main(args):
    scope = None
    if args[:1] == ["--scope"]:
        scope, args = args[1], args[2:]
    best, kind, order, why = {}, {}, [], {}
    todo = [tuple(c.split(":")) for c in args]
    for g, a, v in todo:
        why[(g, a)] = "asked"
    while todo:
        with ThreadPoolExecutor(8) as ex:
            list(ex.map(fetch, todo))
        nxt = []
        for g, a, v in todo:
            if (g, a) in best and vkey(best[(g, a)]) >= vkey(v):
                continue
            best[(g, a)] = v
            if (g, a) not in order:
                order.append((g, a))
            if not os.path.exists(pom_path(g, a, v)):
                kind[(g, a)] = "missing"
                continue
            kind[(g, a)], deps = read_pom(g, a, v)
            for d in deps:
                why.setdefault(d[:2], f"{g}:{a}:{v}")
                nxt.append(d)
        todo = nxt
    for g, a in order:
        v, k = best[(g, a)], kind[(g, a)]
        print(f"# {g}:{a}:{v} ({k}) via {why[(g, a)]}", file=sys.stderr)
        t = "\n      <type>aar</type>" if k == "aar" else ""
        s = f"\n      <scope>{scope}</scope>" if scope else ""
        print(f"    <dependency>\n      <groupId>{g}</groupId>\n      <artifactId>{a}</artifactId>\n"
              f"      <version>{v}</version>{t}{s}\n"
              f"      <exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>\n"
              f"    </dependency>")


main(sys.argv[1:])
