#!/usr/bin/env bash
# Android side of the Maven build (no Android SDK here): unpacks the AARs onto the class path,
# copies the sources that are in the build (all but build/left-out.txt) to one folder, merges the
# manifests, runs Debian's aapt for R and the resource package, writes BuildConfig and the
# Robolectric config. Called by exec-maven-plugin in generate-sources:
# android-res.sh <basedir> <package> [<target dir> [<left-out list>]]
set -euo pipefail
base=$1; pkg=$2; t=${3:-$base/target}; leftout=${4:-$base/build/left-out.txt}
aars=$t/aar; un=$t/aar-unpacked; classes=$t/classes; gen=$t/generated-sources
mkdir -p "$un" "$classes" "$gen/r" "$t/test-classes/com/android/tools"

# 1. AARs: classes onto the class path, resources rewritten to the aapt v1 dialect.
for f in "$aars"/*.aar; do
  d=$un/$(basename "$f" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -q -o "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$classes"; fi
    done
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g'
    fi
  fi
done
rm -f "$classes/META-INF/MANIFEST.MF"

# 2. Sources in the build: src/main/java and stubs/ less the left-out list.
src=$gen/app
rm -rf "$src" && mkdir -p "$src"
(cd "$base/src/main/java" && find . -name '*.kt' -o -name '*.java') | sed 's#^\./##' | sort > "$t/all-sources.txt"
{ grep -vE '^\s*(#|$)' "$leftout" || true; } | awk '{print $1}' | sort > "$t/left-out-paths.txt"
comm -23 "$t/all-sources.txt" "$t/left-out-paths.txt" > "$t/in-sources.txt"
(cd "$base/src/main/java" && tar -cf - -T "$t/in-sources.txt") | tar -xf - -C "$src"
if [ -d "$base/stubs/sdk" ]; then cp -r "$base/stubs/sdk/." "$src/"; fi

# 3. Manifest: the app's, with each library's components and permissions.
python3 "$base/build/merge-manifests.py" "$base/src/main/AndroidManifest.xml" "$t/AndroidManifest.xml" "$pkg" "$un"/*/AndroidManifest.xml

# 4. aapt: R for the app and every library package, and the resource package.
res=(-S "$base/src/main/res")
extra=()
for d in "$un"/*; do
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -n "$p" ]; then extra+=("$p"); fi
  fi
done
extra+=("$pkg")
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$t/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${extra[*]}")" -J "$gen/r" -F "$t/resources.ap_"

# 5. BuildConfig with the fields the code reads.
mkdir -p "$gen/r/${pkg//.//}"
cat > "$gen/r/${pkg//.//}/BuildConfig.java" <<JAVA
package $pkg;

public final class BuildConfig {
  public static final String APPLICATION_ID = "$pkg";
  public static final String APP_IDENTIFIER = "$pkg";
}
JAVA

# 6. Robolectric reads the merged manifest and resource package from here.
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$t/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=$pkg
PROPS
