#!/bin/bash
# Run by exec-maven-plugin (pom.xml) in generate-sources, after maven-dependency-plugin copied the AAR files:
#   $AAR_DIR/main/*.aar  runtime AARs        $AAR_DIR/all/*.aar  all AARs (test scope too)
# 1. classes.jar (+ libs/*.jar) of runtime AARs -> target/classes, of test-only AARs -> target/test-classes
# 2. aapt links app res + every runtime AAR's res/ against API 29 framework-res.apk, writing
#    R.java for the app and for each library package, and the resource apk Robolectric loads.
set -euo pipefail
cd "$BASEDIR"
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }

mkdir -p "$CLASSES_DIR" "$TEST_CLASSES_DIR" "$R_DIR" "$AAR_DIR/x"
# up to date? (keeps R.java unchanged, so the compiler plugin has nothing to recompile)
stamp=$CLASSES_DIR/.aar-prepare.stamp
inputs=("$AAR_DIR/all" src/main/AndroidManifest.xml pom.xml "$0")
for d in src/main/res src/main/assets; do if [ -d "$d" ]; then inputs+=("$d"); fi; done
if [ -f "$stamp" ] && [ -f "$TEST_CLASSES_DIR/.aar-prepare.stamp" ] && [ -f "$RES_APK" ] &&
   [ -z "$(find "${inputs[@]}" -newer "$stamp" | head -1)" ]; then
  echo "aapt: up to date"; exit 0
fi
rm -rf "$R_DIR"; mkdir -p "$R_DIR"
res_args=()
pkgs=()
for aar in "$AAR_DIR"/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$AAR_DIR/x/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; unzip -qo "$aar" -d "$dir"
    # AARs are built for aapt2; rewrite what aapt (1) rejects: in values, <id name="x"/>
    # and format= on a redeclared android: attr; elsewhere forward references @id/x -> @+id/x
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*/*.xml' -exec perl -0pi -e \
        's/<id(\s+name=)/<item type="id"$1/g;
         s/(<attr\b[^>]*?)\s+format="[^"]*"([^>]*?name="android:)/$1$2/g;
         s/(<attr\b[^>]*?name="android:[^"]*")\s+format="[^"]*"/$1/g' {} +
      find "$dir/res" -name '*.xml' -not -path '*/values*' -exec perl -pi -e 's/="\@id\//="\@+id\//g' {} +
    fi
  fi
  if [ -f "$AAR_DIR/main/$name.aar" ]; then dest=$CLASSES_DIR; else dest=$TEST_CLASSES_DIR; fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$dest"; fi
  done
  # only runtime AARs take part in resource linking; each one with a non-empty R.txt gets an R class
  if [ "$dest" = "$CLASSES_DIR" ]; then
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  fi
done

extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
# Robolectric (binary resource mode) reads assets from this apk, not from android_merged_assets
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" \
  "${assets[@]}" \
  -I "$FRAMEWORK_RES" \
  --custom-package "$APP_PACKAGE" --extra-packages "$extra" \
  -J "$R_DIR" -F "$RES_APK"
echo "aapt: app + $((${#res_args[@]} / 2)) library res dirs -> $RES_APK, R classes for $APP_PACKAGE + ${#pkgs[@]} library packages"
touch "$stamp" "$TEST_CLASSES_DIR/.aar-prepare.stamp"
