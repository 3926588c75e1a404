#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, generate-sources) from the project dir.
# 1. unpacks the AARs that maven-dependency-plugin copied to target/aars/{main,test}
# 2. puts each AAR's classes.jar (+ libs/*.jar) on the class path by extracting it
#    into target/classes (compile/runtime AARs) or target/test-classes (test-only AARs)
# 3. compiles app res + every AAR res with Debian's aapt (v1) into target/aapt/resources.ap_
#    and writes R.java for game.kemco.billing and for every AAR package whose code uses its R
# 4. checks with `aapt dump resources` that res/values/public.xml ids were kept
set -euo pipefail

T=target
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_R_PACKAGE=game.kemco.billing
APP_PACKAGE=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -n 1)

command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$T/aar" "$T/aapt" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/aapt" "$T/generated-sources/r" "$T/classes" "$T/test-classes"

res_dirs=()
r_packages=()
for aar in "$T"/aars/test/*.aar; do          # test/ holds every AAR, main/ only compile+runtime
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$T/aars/main/$name.aar" ]; then dest="$T/classes"; else dest="$T/test-classes"; fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$dest"; fi
  done
  if [ -d "$dir/res" ]; then res_dirs+=(-S "$dir/res"); fi
  # the AAR's code reads <package>.R.* : aapt must write an R.java for that package
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  # (not for a package whose R.java is hand-written in src/main/java: its ids are pinned in public.xml)
  if [ -f "$dir/classes.jar" ] && [ ! -f "src/main/java/${pkg//.//}/R.java" ] &&
     unzip -p "$dir/classes.jar" | grep -a "${pkg//.//}/R\\$" >/dev/null; then
    r_packages+=("$pkg")
  fi
done

rm -f "$T/classes/META-INF/MANIFEST.MF" "$T/test-classes/META-INF/MANIFEST.MF"

# Debian's framework-res.apk is API 29 and has no android:lStar (API 31), which
# androidx.core declares in <declare-styleable name="ColorStateListItem">. Keep the
# styleable field ColorStateListItem_android_lStar (core's code reads it) by making it
# a plain app attr named android_lStar.
sed -i 's#<attr name="android:lStar"/>#<attr format="float" name="android_lStar"/>#' "$T"/aar/*/res/values/values.xml
# <id name="x"/> is aapt2-only syntax (activity, lifecycle, savedstate AARs); aapt v1 wants <item type="id">.
sed -i 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#' "$T"/aar/*/res/values/values.xml

extra=$(IFS=:; echo "${r_packages[*]}")
echo "$extra" | tr ':' '\n' > "$T/aapt/extra-packages.txt"

set -x
aapt package -f -m \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_dirs[@]}" --auto-add-overlay \
  -A src/main/assets \
  -I "$FRAMEWORK_RES" \
  -J "$T/generated-sources/r" \
  --custom-package "$APP_R_PACKAGE" \
  --extra-packages "$extra" \
  -F "$T/aapt/resources.ap_"
{ set +x; } 2>/dev/null

# pinned ids must be in the table exactly as public.xml says
aapt dump resources "$T/aapt/resources.ap_" > "$T/aapt/resources.txt"
grep -o '<public [^>]*>' src/main/res/values/public.xml |
while read -r line; do
  type=$(echo "$line" | sed 's/.*type="\([^"]*\)".*/\1/')
  name=$(echo "$line" | sed 's/.*name="\([^"]*\)".*/\1/')
  id=$(echo "$line" | sed 's/.*id="\([^"]*\)".*/\1/')
  grep -q "spec resource $id $APP_PACKAGE:$type/$name:" "$T/aapt/resources.txt" ||
    { echo "pinned id $id for $type/$name not kept by aapt" >&2; exit 1; }
done
echo "aapt: $(grep -c '^ *spec resource' "$T/aapt/resources.txt") resources, R for $APP_R_PACKAGE:$extra"
