#!/usr/bin/env python3
"""The Android part of the Maven build, run in generate-sources.

1. Unpacks each AAR that Maven resolved and puts its classes on the class paths (target/classes).
2. Links the app's and the libraries' res/ with Debian's aapt into target/resources.ap_ and
   compiles the R classes (co.valmera.kic and each library package) into target/classes.
3. Writes Robolectric's test_config.properties and builds the api-keys stand-in (stubs/native).
"""
import glob, os, re, shutil, subprocess, zipfile

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.path.join(base, "target")
classes = os.path.join(target, "classes")
os.makedirs(classes, exist_ok=True)

# 1. AARs
aars = open(os.path.join(target, "aar-paths.txt")).read().strip().split(os.pathsep)
unpacked = []
for i, aar in enumerate(a for a in aars if a):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(target, "aar", "%02d-%s" % (i, name))
    if not os.path.isdir(out):
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    for member in z.namelist():
                        if member.endswith(".class"):
                            z.extract(member, classes)
        res = os.path.join(out, "res")
        if os.path.isdir(res):
            for xml in glob.glob(os.path.join(res, "values*", "*.xml")):
                text = open(xml, encoding="utf-8").read()
                text = re.sub(r"<id name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)
                text = re.sub(r"<attr format=\"[^\"]*\" name=\"(android:[^\"]+)\"", r'<attr name="\1"', text)
                text = re.sub(r"<attr name=\"(android:[^\"]+)\" format=\"[^\"]*\"", r'<attr name="\1"', text)
                open(xml, "w", encoding="utf-8").write(text)
            rtxt = os.path.join(out, "R.txt")
            if os.path.exists(rtxt):
                ids = sorted({l.split()[2] for l in open(rtxt) if l.startswith("int id ")})
                os.makedirs(os.path.join(res, "values"), exist_ok=True)
                with open(os.path.join(res, "values", "zz_forward_ids.xml"), "w") as f:
                    f.write("<resources>\n" + "".join('<item type="id" name="%s"/>\n' % x for x in ids) + "</resources>\n")
    unpacked.append(out)

# 2. Resources and R
packages, res_dirs = [], []
for out in unpacked:
    res = os.path.join(out, "res")
    if os.path.isdir(res) and os.listdir(res):
        res_dirs.append(res)
        m = re.search(r'package="([^"]+)"', open(os.path.join(out, "AndroidManifest.xml")).read())
        packages.append(m.group(1))
# Outer libraries first: the first -S wins a clash.
order = ["material", "appcompat-resources", "appcompat"]
res_dirs.sort(key=lambda d: next((i for i, o in enumerate(order) if re.search(r"\d\d-%s-\d" % o, d)), len(order)))
r_src = os.path.join(target, "r-src")
shutil.rmtree(r_src, ignore_errors=True)
os.makedirs(r_src)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-crunch",
       "-M", os.path.join(base, "src", "main", "AndroidManifest.xml"),
       "-I", "/usr/share/android-framework-res/framework-res.apk",
       "-S", os.path.join(base, "src", "main", "res")]
for d in res_dirs:
    cmd += ["-S", d]
assets = os.path.join(base, "src", "main", "assets")
if os.path.isdir(assets):
    cmd += ["-A", assets]
cmd += ["-J", r_src, "--extra-packages", ":".join(sorted(set(packages) - {"co.valmera.kic"})),
        "-F", os.path.join(target, "resources.ap_")]
subprocess.run(cmd, check=True)
subprocess.run(["javac", "-nowarn", "-d", classes] + glob.glob(os.path.join(r_src, "**", "R.java"), recursive=True), check=True)

# 3. Robolectric's config and the api-keys stand-in
tc = os.path.join(target, "test-classes", "com", "android", "tools")
os.makedirs(tc, exist_ok=True)
with open(os.path.join(tc, "test_config.properties"), "w") as f:
    f.write("android_merged_manifest=%s\n" % os.path.join(base, "src", "main", "AndroidManifest.xml"))
    f.write("android_resource_apk=%s\n" % os.path.join(target, "resources.ap_"))
    f.write("android_custom_package=co.valmera.kic\n")
java_home = os.path.dirname(os.path.dirname(os.path.realpath(shutil.which("javac"))))
os.makedirs(os.path.join(target, "native"), exist_ok=True)
subprocess.run(["gcc", "-shared", "-fPIC", "-I", os.path.join(java_home, "include"),
                "-I", os.path.join(java_home, "include", "linux"),
                os.path.join(base, "stubs", "native", "api_keys.c"),
                "-o", os.path.join(target, "native", "libapi-keys.so")], check=True)
