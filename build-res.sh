#!/bin/bash
# Run by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin copied the AARs.
# 1. unzips each AAR; its classes.jar goes into target/classes (target/test-classes for target/aar-test),
#    which is on Maven's compile and test class paths;
# 2. compiles every AAR's res/ and src/main/res with Debian's aapt2 into target/resources.ap_ (read by
#    Robolectric) and target/generated-sources/r (R.java for the app packages and for each library package, same ids).
set -euo pipefail
cd "$(dirname "$0")"
T=target
APP_PKGS=org.fennorel.atomic:org.fennorel.cm:org.fennorel.xcore:org.fennorel.reader:com.example.mutisource
rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/aar-x $T/classes $T/test-classes $T/generated-sources/r
overlays=(); pkgs=()
for aar in $T/aar/*.aar $T/aar-test/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  case $aar in $T/aar-test/*) out=$T/test-classes;; *) out=$T/classes;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$out"; done
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] || continue
  # The only framework aapt2 can read here is API 29 (framework-res.apk): drop the -v31.. folders, and
  # rename core's <attr name="android:lStar"/> (API 31) to a local attr with the same R field name.
  rm -rf "$d"/res/*-v3[0-9]*
  [ -f "$d/res/values/values.xml" ] && sed -i 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#' "$d/res/values/values.xml"
  aapt2 compile --dir "$d/res" -o "$d/res.zip"
  overlays+=(-R "$d/res.zip")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt2 compile --dir src/main/res -o $T/app-res.zip
# later -R files override earlier ones: the app's own resources come last
aapt2 link -o $T/resources.ap_ --manifest src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk --auto-add-overlay \
  "${overlays[@]}" -R $T/app-res.zip \
  --java $T/generated-sources/r --extra-packages "$APP_PKGS:$(IFS=:; echo "${pkgs[*]}")"
