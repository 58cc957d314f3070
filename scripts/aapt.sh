#!/usr/bin/env bash
# Unpacks the AARs Maven copied to target/aar, puts their classes on the class paths, runs Debian's
# aapt over src/main/res and every AAR's res, compiles R and writes Robolectric's test_config.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-x $T/generated-sources/aapt
mkdir -p $T/aar-x $T/classes $T/test-classes/com/android/tools $T/generated-sources/aapt
RES=()
PKGS=(io.rong.imlib)
unpack() { # aar, classes dir
  local aar=$1 out=$2 d=$T/aar-x/$(basename "$1" .aar)
  mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$out"
  done
  if [ -d "$d/res" ]; then
    # aapt v1 rejects <id name=".."/> and a format on a redeclared android: attr.
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]+") format="[^"]+"#\1#g' \
      -e 's#<attr format="[^"]+" (name="android:[^"]+")#<attr \1#g' {} +
    RES+=(-S "$d/res")
    if [ -f "$d/R.txt" ] && [ -s "$d/R.txt" ]; then
      PKGS+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  fi
}
for a in $T/aar/main/*.aar; do unpack "$a" $T/classes; done
for a in $T/aar/test/*.aar; do [ -f "$a" ] && [ ! -f "$T/aar/main/$(basename "$a")" ] && unpack "$a" $T/test-classes; done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -I $FW -J $T/generated-sources/aapt --extra-packages "$EXTRA" -F $T/resources.ap_
find $T/generated-sources/aapt -name R.java > $T/r-sources.txt
javac -nowarn -source 8 -target 8 -d $T/classes @$T/r-sources.txt
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.joyme.chat
P
# Kotlin: compiled here, before javac, against the unpacked AAR classes (javac then sees its classes).
CP=$(tr ':' '\n' < $T/compile-classpath.txt | grep -v '\.aar$' | paste -sd:)
java -cp "$T/kotlinc/*" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect -jvm-target 1.8 \
  -nowarn -module-name chat -cp "$T/classes:$CP" -d $T/classes src/main/java stubs/java
