#!/usr/bin/env python3
"""Merges library manifests into the app's: appends each library's <application> children and
<uses-permission> elements that the app doesn't already declare. Usage: app out package libs..."""
import sys
import xml.etree.ElementTree as ET

A = "{http://schemas.android.com/apk/res/android}"
ET.register_namespace("android", A[1:-1])
ET.register_namespace("tools", "http://schemas.android.com/tools")
app_path, out, package, libs = sys.argv[1], sys.argv[2], sys.argv[3], sys.argv[4:]
tree = ET.parse(app_path)
root = tree.getroot()
application = root.find("application")
names = {e.get(A + "name") for e in root.iter() if e.get(A + "name")}
for lib in libs:
    text = open(lib, encoding="utf-8").read().replace("${applicationId}", package)
    lroot = ET.fromstring(text)
    lpkg = lroot.get("package", "")
    for perm in lroot.findall("uses-permission"):
        if perm.get(A + "name") not in names:
            names.add(perm.get(A + "name"))
            root.insert(0, perm)
    lapp = lroot.find("application")
    if lapp is None:
        continue
    for child in lapp:
        name = child.get(A + "name", "")
        if name.startswith("."):
            name = lpkg + name
            child.set(A + "name", name)
        if name and name not in names:
            names.add(name)
            application.append(child)
        elif name and child.get("{http://schemas.android.com/tools}node") == "merge":
            # A component several libraries declare (androidx.startup's provider): their meta-data add up.
            mine = next(e for e in application if e.get(A + "name") == name)
            for meta in child.findall("meta-data"):
                if meta.get(A + "name") not in {m.get(A + "name") for m in mine.findall("meta-data")}:
                    mine.append(meta)
tree.write(out, encoding="utf-8", xml_declaration=True)
