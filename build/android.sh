#!/usr/bin/env bash
# Android part of the Maven build (run by maven-antrun-plugin in generate-sources):
#  1. unpacks every AAR that maven-dependency-plugin copied to AAR_DIR / AAR_TEST_DIR;
#  2. puts the classes of each AAR (classes.jar, libs/*.jar) into CLASSES_DIR (compile scope:
#     on the compile and the test class path) or TEST_CLASSES_DIR (test scope);
#  3. compiles the app's resources together with the res/ of every AAR with Debian's aapt
#     against Debian's framework-res.apk: a resource package (APK: resources.arsc, compiled res/,
#     binary AndroidManifest.xml, assets/) and R.java for the app's package and for each AAR
#     package whose classes refer to its R (AARs ship no R classes).
# Inputs (environment):
#   APP_DIR           src/main (AndroidManifest.xml, res/, assets/)
#   APP_PACKAGE       the app's package
#   EXTRA_R_PACKAGES  more packages that need an R class, colon-separated (may be empty)
#   AAR_DIR, AAR_TEST_DIR         *.aar files (any layout below)
#   CLASSES_DIR, TEST_CLASSES_DIR target/classes, target/test-classes
#   FRAMEWORK_RES     framework-res.apk to compile against (aapt -I)
#   GEN_DIR           output dir for R.java files
#   APK               output resource package (.ap_)
# Needs: apt-get install aapt android-framework-res unzip
set -euo pipefail

for v in APP_DIR APP_PACKAGE AAR_DIR AAR_TEST_DIR CLASSES_DIR TEST_CLASSES_DIR FRAMEWORK_RES GEN_DIR APK; do
  [ -n "${!v:-}" ] || { echo "android.sh: $v is not set" >&2; exit 2; }
done
for tool in aapt unzip; do
  command -v "$tool" >/dev/null || {
    echo "android.sh: $tool not found: apt-get install aapt android-framework-res unzip" >&2; exit 2; }
done
[ -f "$FRAMEWORK_RES" ] || { echo "android.sh: $FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 2; }

# 1 + 2: AAR -> <file name without .aar>/ ; its jars -> the class dir
unpack_aars() { # $1 = dir with *.aar, $2 = class output dir
  local aar dir jar
  mkdir -p "$2"
  [ -d "$1" ] || return 0
  while IFS= read -r aar; do
    dir=${aar%.aar}
    if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
      rm -rf "$dir"
      mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
      touch "$dir/.unpacked"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      # leave out META-INF/ (version markers, manifests); exit code 11: nothing else in the jar
      if unzip -Z1 "$jar" | grep '^META-INF/' >/dev/null; then
        unzip -qq -o "$jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]
      else
        unzip -qq -o "$jar" -d "$2"
      fi
    done
  done < <(find "$1" -name '*.aar' | LC_ALL=C sort)
}
unpack_aars "$AAR_DIR" "$CLASSES_DIR"
unpack_aars "$AAR_TEST_DIR" "$TEST_CLASSES_DIR"

# 3: aapt
res_args=()
[ -d "$APP_DIR/res" ] && res_args+=(-S "$APP_DIR/res")   # the first -S wins: the app overrides its libraries

packages=()
[ -n "${EXTRA_R_PACKAGES:-}" ] && IFS=: read -r -a packages <<< "$EXTRA_R_PACKAGES"

while IFS= read -r manifest; do
  dir=$(dirname "$manifest")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  pkg=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$manifest" | head -n1)
  # an R class only where classes use it (R classes left by an earlier compile don't count)
  if [ -n "$pkg" ] && grep -rqF --include='*.class' --exclude='R.class' --exclude='R$*.class' "${pkg//.//}/R\$" "$CLASSES_DIR"; then
    packages+=("$pkg")
  fi
done < <(find "$AAR_DIR" -name AndroidManifest.xml -not -path '*/res/*' | LC_ALL=C sort)

extra=$( ( [ ${#packages[@]} -gt 0 ] && printf '%s\n' "${packages[@]}" ) | grep -vxF "$APP_PACKAGE" | LC_ALL=C sort -u | paste -sd: - || true)

asset_args=()
[ -d "$APP_DIR/assets" ] && asset_args+=(-A "$APP_DIR/assets")

tmp_gen="$GEN_DIR.tmp"
rm -rf "$tmp_gen"
mkdir -p "$tmp_gen" "$GEN_DIR" "$(dirname "$APK")"

echo "android.sh: R classes for $APP_PACKAGE${extra:+:$extra}"
aapt package -f -m --auto-add-overlay \
  -M "$APP_DIR/AndroidManifest.xml" \
  -I "$FRAMEWORK_RES" \
  "${res_args[@]}" \
  "${asset_args[@]}" \
  ${extra:+--extra-packages "$extra"} \
  -J "$tmp_gen" \
  -F "$APK"

# replace R.java files only where they changed, so an unchanged build does not recompile everything
(cd "$tmp_gen" && find . -type f) | while IFS= read -r f; do
  if ! cmp -s "$tmp_gen/$f" "$GEN_DIR/$f"; then
    mkdir -p "$(dirname "$GEN_DIR/$f")"
    cp "$tmp_gen/$f" "$GEN_DIR/$f"
  fi
done
(cd "$GEN_DIR" && find . -type f) | while IFS= read -r f; do
  [ -f "$tmp_gen/$f" ] || rm -f "$GEN_DIR/$f"
done
find "$GEN_DIR" -mindepth 1 -type d -empty -delete
rm -rf "$tmp_gen"

# Library classes that refer to an R class nobody generated fail only at run time
# (NoClassDefFoundError: x/y/R$styleable): say so now. Constant-pool strings are preceded by
# tag 1 and a two-byte length, which keeps the match to whole class names.
LC_ALL=C grep -rhoaP --include='*.class' --exclude='R.class' --exclude='R$*.class' '\x01\x00[\x00-\xff]L?\K[a-z][a-z0-9_]*(?:/[a-zA-Z0-9_]+)*(?=/R\$[a-z]+)' "$CLASSES_DIR" \
  | LC_ALL=C sort -u | while IFS= read -r ref; do
    [ "$ref" = android ] || [ -f "$GEN_DIR/$ref/R.java" ] ||
      echo "android.sh: WARNING: classes refer to ${ref//\//.}.R, which is not generated; add it to android.extraRPackages" >&2
  done
