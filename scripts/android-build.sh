#!/usr/bin/env bash
# Android part of the Maven build (run by exec-maven-plugin in generate-sources).
#  1. unpack each AAR copied by maven-dependency-plugin (AAR_DIR/files/*.aar -> AAR_DIR/NAME/)
#  2. extract each AAR's classes.jar (+ libs/*.jar) into CLASSES (test-only AARs: TEST_CLASSES),
#     so they are on the compile and test class path
#  3. aapt (Debian, v1): R.java with final ids for the app package and every AAR package,
#     and resources.ap_ (binary manifest + resources.arsc + compiled res/) for Robolectric
#  4. javac the library R.java files into CLASSES; only the app's R.java stays a source root
# Usage: android-build.sh MANIFEST APP_RES AAR_DIR AAR_TEST_DIR CLASSES TEST_CLASSES FRAMEWORK_APK R_OUT APK_OUT
set -euo pipefail
manifest=$1 app_res=$2 aar_dir=$3 aar_test_dir=$4 classes=$5 test_classes=$6 framework=$7 r_out=$8 apk_out=$9

for tool in aapt unzip; do
  command -v $tool >/dev/null || { echo "$tool not found: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$framework" ] || { echo "missing $framework: apt-get install android-framework-res" >&2; exit 1; }

# AARs are built with aapt2, whose syntax aapt v1 rejects in three places:
#   <id name="x"/>                          -> <item type="id" name="x"/>
#   <attr format="float" name="android:x"/>  in a declare-styleable: aapt v1 reads the format
#                                              as a redefinition of the framework attr -> drop it
#   "@id/x" used before the element that declares "@+id/x" (layouts, forward refs)
#                                           -> "@+id/x" (aapt v1 fails on forward refs)
normalize_res() {
  [ -d "$1" ] || return 0
  find "$1" -path '*/values*/*.xml' -type f -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
  find "$1" -name '*.xml' -type f ! -path '*/values*/*' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
}

# unpack AARs of one folder and extract their classes into $2
unpack() {
  local dir=$1 dest=$2 f name out
  mkdir -p "$dest"
  for f in "$dir"/files/*.aar; do
    [ -e "$f" ] || continue
    name=$(basename "$f" .aar)
    out=$dir/$name
    if [ ! -f "$out/.unpacked" ] || [ "$f" -nt "$out/.unpacked" ] || [ "$0" -nt "$out/.unpacked" ] || [ ! -f "$dest/.aar-$name" ]; then
      rm -rf "$out"; mkdir -p "$out"
      unzip -q -o "$f" -d "$out"
      normalize_res "$out/res"
      for j in "$out"/classes.jar "$out"/libs/*.jar; do
        [ -f "$j" ] && unzip -q -o "$j" -d "$dest"
      done
      rm -f "$dest/META-INF/MANIFEST.MF"
      touch "$out/.unpacked" "$dest/.aar-$name"
    fi
  done
}
unpack "$aar_dir" "$classes"
unpack "$aar_test_dir" "$test_classes"

# aapt, skipped when nothing changed since the last run
stamp=$r_out/.aapt-stamp
if [ -f "$stamp" ] && [ -f "$apk_out" ] && [ -f "$classes/.lib-r" ] && \
   [ -z "$(find "$manifest" "$app_res" "$(dirname "$app_res")/assets" "$aar_dir/files" "$0" -newer "$stamp" -print -quit 2>/dev/null)" ]; then
  echo "aapt: resources up to date"; exit 0
fi

# the app's own res is normalized the same way, in a copy (src/ is never touched)
app_res_copy=$(dirname "$apk_out")/app-res
rm -rf "$app_res_copy"; cp -r "$app_res" "$app_res_copy"; normalize_res "$app_res_copy"
res_args=(-S "$app_res_copy")     # leftmost -S wins on conflicts: app first
packages=()
for d in $(ls -d "$aar_dir"/*/ | LC_ALL=C sort); do
  d=${d%/}
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
done
# the app's code also reads its own ids through these packages' R classes
packages+=(com.lihang com.fy.tablayout com.viewpagerindicator com.robinhood.ticker com.torvalia.roomlibrary)
extra=$(printf '%s\n' "${packages[@]}" | LC_ALL=C sort -u | paste -sd: -)

rm -rf "$r_out"; mkdir -p "$r_out" "$(dirname "$apk_out")"
assets=$(dirname "$app_res")/assets   # src/main/assets, packaged when present
asset_args=(); [ -d "$assets" ] && asset_args=(-A "$assets")
aapt package -f -m --auto-add-overlay \
  -M "$manifest" "${res_args[@]}" "${asset_args[@]}" -I "$framework" \
  -J "$r_out" --extra-packages "$extra" \
  -F "$apk_out"

# Library R classes (one 2 MB R.java per package) are compiled here, once per resource change,
# straight into CLASSES: library bytecode reads them with getstatic, nothing inlines them.
# Only the app's own R.java stays in R_OUT, a source root, so any resource change
# (which rewrites it) makes the compiler plugins recompile the app code that inlines its ids.
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)
app_r=$r_out/${app_pkg//.//}/R.java
lib_r_src=$(dirname "$apk_out")/generated-lib-r
rm -rf "$lib_r_src"; mkdir -p "$lib_r_src"
(cd "$r_out" && find . -name R.java ! -path "./${app_pkg//.//}/R.java") | while read -r f; do
  mkdir -p "$lib_r_src/$(dirname "$f")"; mv "$r_out/$f" "$lib_r_src/$f"
done
[ -f "$app_r" ] || { echo "aapt did not write $app_r" >&2; exit 1; }
# the app's own com/quavovia/huadeng/Manifest.java is a source file: drop aapt's copy
rm -f "$r_out/${app_pkg//.//}/Manifest.java"
find "$lib_r_src" -name R.java > "$lib_r_src/sources.txt"
javac -nowarn -encoding UTF-8 --release 17 -implicit:none -d "$classes" @"$lib_r_src/sources.txt"
touch "$stamp" "$classes/.lib-r"
echo "aapt: $(( ${#res_args[@]} / 2 )) res dirs; R for $app_pkg (source) + $(wc -l < "$lib_r_src/sources.txt") library packages (compiled) -> $apk_out"
