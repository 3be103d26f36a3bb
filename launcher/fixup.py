#!/usr/bin/env python3
"""(Copied from shared/eclipse-recipe/, with JUnit 4 and hamcrest wrapped for the test bundle
and ehcache's JAXB imports made optional.)
Turn the jars that `mvn dependency:copy-dependencies -DoutputDirectory=m2-jars` fetched
into an Eclipse-style plugins/ folder (BSN_version.jar):
  - OSGi bundles are copied as they are (renamed);
  - non-OSGi jars that Eclipse needs as bundles (batik, xmlgraphics, xml-apis-ext) get a generated
    MANIFEST (the Eclipse build wraps the same Maven Central jars this way);
  - commons-jxpath 1.3's hard imports of servlet/jsp/beanutils/jdom are made optional
    (as in the Eclipse-shipped build of the same jar);
  - other non-OSGi jars are skipped (reported)."""
import zipfile, os, re, sys, shutil
SRC, DST = sys.argv[1], sys.argv[2]
WRAP = {  # jar-name prefix -> (Bundle-SymbolicName, version, {package: export version})
  "batik-css-": ("org.apache.batik.css", "1.17.0", {}),
  "batik-util-": ("org.apache.batik.util", "1.17.0", {}),
  "batik-i18n-": ("org.apache.batik.i18n", "1.17.0", {}),
  "batik-constants-": ("org.apache.batik.constants", "1.17.0", {}),
  "batik-shared-resources-": ("org.apache.batik.shared.resources", "1.17.0", {}),
  "xmlgraphics-commons-": ("org.apache.xmlgraphics", "2.9.0", {}),
  "junit-": ("org.junit", "4.13.2", {}),
  "hamcrest-core-": ("org.hamcrest.core", "1.3.0", {}),
  "xml-apis-ext-": ("org.w3c.css.sac", "1.3.0", {"org.w3c.css.sac": "1.3.0", "org.w3c.css.sac.helpers": "1.3.0",
                                                  "org.w3c.dom.smil": "1.0.1", "org.w3c.dom.svg": "1.1.0"}),
}
OPTIONAL_IMPORTS = {"commons-jxpath-": re.compile(r"^(javax\.servlet.*|org\.apache\.commons\.beanutils.*|org\.jdom.*)$"),
                    "ehcache-": re.compile(r"^javax\.xml\.bind.*$")}  # JAXB serves only ehcache's XML configuration

def read_manifest(z):
    try: raw = z.read("META-INF/MANIFEST.MF").decode("utf-8")
    except KeyError: return None
    raw = re.sub(r"\r?\n ", "", raw.replace("\r\n", "\n"))
    h = {}
    for line in raw.split("\n"):
        if ":" in line:
            k, v = line.split(":", 1); h[k.strip()] = v.strip()
    return h

def write_manifest(h):
    out = []
    for k, v in h.items():
        line = f"{k}: {v}"
        b = line.encode("utf-8"); chunks = [b[:72]]; b = b[72:]
        while b: chunks.append(b" " + b[:71]); b = b[71:]
        out.append(b"\r\n".join(chunks))
    return b"\r\n".join(out) + b"\r\n\r\n"

def split_clauses(s):  # split on commas outside quotes
    parts, cur, q = [], "", False
    for c in s:
        if c == '"': q = not q
        if c == "," and not q: parts.append(cur); cur = ""
        else: cur += c
    if cur: parts.append(cur)
    return parts

def rewrite(src, dst, newmf):
    with zipfile.ZipFile(src) as zi, zipfile.ZipFile(dst, "w", zipfile.ZIP_DEFLATED) as zo:
        zo.writestr("META-INF/MANIFEST.MF", newmf)
        for i in zi.infolist():
            if i.filename.upper() == "META-INF/MANIFEST.MF": continue
            if re.match(r"META-INF/[^/]+\.(SF|RSA|DSA|EC)$", i.filename, re.I): continue  # drop signatures
            zo.writestr(i, zi.read(i.filename))

os.makedirs(DST, exist_ok=True)
for f in sorted(os.listdir(SRC)):
    if not f.endswith(".jar"): continue
    p = os.path.join(SRC, f)
    with zipfile.ZipFile(p) as z:
        h = read_manifest(z)
        pkgs = sorted({os.path.dirname(n).replace("/", ".") for n in z.namelist()
                       if not n.endswith("/") and "/" in n and not n.startswith("META-INF")})
    wrap = next((v for k, v in WRAP.items() if f.startswith(k)), None)
    opt = next((v for k, v in OPTIONAL_IMPORTS.items() if f.startswith(k)), None)
    if wrap:
        bsn, ver, explicit = wrap
        exp = ",".join(f'{pk};version="{explicit.get(pk, ver)}"' for pk in pkgs)
        nh = {"Manifest-Version": "1.0", "Bundle-ManifestVersion": "2", "Bundle-SymbolicName": bsn,
              "Bundle-Version": ver, "Bundle-Name": f"{bsn} (wrapped from {f})",
              "DynamicImport-Package": "*"}
        if pkgs: nh["Export-Package"] = exp
        out = os.path.join(DST, f"{bsn}_{ver}.jar"); rewrite(p, out, write_manifest(nh))
        print(f"WRAPPED  {f} -> {os.path.basename(out)}")
        continue
    if h is None or "Bundle-SymbolicName" not in h:
        print(f"SKIPPED  {f} (not an OSGi bundle)"); continue
    bsn = h["Bundle-SymbolicName"].split(";")[0].strip(); ver = h.get("Bundle-Version", "0.0.0")
    out = os.path.join(DST, f"{bsn}_{ver}.jar")
    if opt:
        cl = []
        for c in split_clauses(h["Import-Package"]):
            name = c.split(";")[0].strip()
            if opt.match(name) and "resolution:=" not in c: c += ";resolution:=optional"
            cl.append(c)
        h["Import-Package"] = ",".join(cl)
        rewrite(p, out, write_manifest(h)); print(f"PATCHED  {f} -> {os.path.basename(out)} (optional imports)")
        continue
    shutil.copy2(p, out)
print("done")
