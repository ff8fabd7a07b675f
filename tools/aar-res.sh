#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (exec-maven-plugin), after maven-dependency-plugin
# copied every AAR of the build (transitive ones too) to target/aar/main/<groupId>.<artifactId>.aar
# (compile+runtime scope) and target/aar/all/ (test scope too).
#  1. puts each AAR's classes.jar (and libs/*.jar) into target/classes (main AARs) or
#     target/test-classes (test-only AARs), so javac, kotlinc and surefire see them;
#  2. runs Debian's aapt over the app's res/ and every AAR's res/ (app first: it wins), writing
#     the app's R.java, R.txt and the resource APK Robolectric reads; then writes an R.java for
#     every AAR package from that AAR's R.txt and the app's final ids;
#  3. writes com/android/tools/test_config.properties for Robolectric.
# Needs: bash, unzip, perl, awk, Debian's aapt and android-framework-res (see .ci/run).
set -euo pipefail
BASEDIR=$1; BUILD=$2; APP_PKG=$3
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MAIN=$BUILD/aar/main; ALL=$BUILD/aar/all
mkdir -p "$BUILD/classes" "$BUILD/test-classes/com/android/tools" "$BUILD/generated-sources/r"

# unzip each copied .aar into a folder of the same name (skip when up to date)
for f in "$MAIN"/*.aar "$ALL"/*.aar; do
  d=${f%.aar}
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
    # aapt2-era values that Debian's aapt (aapt1) rejects:
    #   <id name="x"/>                              -> <item type="id" name="x"/>
    #   <attr format="dimension" name="android:y"/> -> <attr name="android:y"/>
    #   <attr name="android:lStar"/> (API 31; framework-res here is API 29) -> removed
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*/*.xml' -print0 | xargs -0 -r perl -pi -e \
        's{<id name="([^"]*)"\s*/>}{<item type="id" name="$1"/>}g; s{<attr name="android:lStar"\s*/>}{}g; s{<attr\s+format="[^"]*"\s+name="(android:[^"]*)"}{<attr name="$1"}g; s{<attr\s+name="(android:[^"]*)"\s+format="[^"]*"}{<attr name="$1"}g'
    fi
    touch "$d"
  fi
done
# jar destdir. A META-INF/*.kotlin_module file is what lets kotlinc find a library's top-level functions
# (closestKodein, androidXModule, coil's ImageView.load), so those of metadata 1.x up to 1.8 are kept; newer
# ones (Kotlin 1.9+/2.x) are left out: Kotlin 1.7 can fail on them (InvalidProtocolBufferException).
# The file starts with a big-endian int32 count and that many int32s of metadata version.
# A third argument -n keeps the files already there (see below).
extract() {
  local ow=${3:--o} m n a b
  unzip -qq "$ow" "$1" -d "$2" -x "META-INF/*.kotlin_module"
  while IFS= read -r m; do
    read -r n a b _ < <(unzip -p "$1" "$m" | head -c 16 | od -An -t u4 --endian=big)
    if [ "${n:-0}" -ge 2 ] && [ "$a" -eq 1 ] && [ "$b" -le 8 ]; then unzip -qq -o "$1" "$m" -d "$2"; fi
  done < <(unzip -Z1 "$1" | grep '^META-INF/.*\.kotlin_module$' || true)
}
# The old support library (com.android.support, for Auth0 1.x) repeats a few classes of androidx.core under
# the same names (android.support.v4.os.ResultReceiver, androidx.core.graphics.drawable.IconCompatParcelizer,
# whose support copy reads the support IconCompat): it goes last and overwrites nothing, so AndroidX's copies stay.
for d in "$MAIN"/*/; do
  case $(basename "$d") in com.android.support.*) continue ;; esac
  for j in "$d"classes.jar "$d"libs/*.jar; do [ -f "$j" ] && extract "$j" "$BUILD/classes"; done
done
for d in "$MAIN"/com.android.support.*/; do
  [ -d "$d" ] || continue
  for j in "$d"classes.jar "$d"libs/*.jar; do [ -f "$j" ] && extract "$j" "$BUILD/classes" -n; done
done
for d in "$ALL"/*/; do
  [ -d "$MAIN/$(basename "$d")" ] && continue
  for j in "$d"classes.jar "$d"libs/*.jar; do [ -f "$j" ] && extract "$j" "$BUILD/test-classes"; done
done

# AARs whose res/ stays out of aapt (their classes and their R, built from their R.txt, stay in):
#  com.android.support:support-compat 28 (for Auth0 1.x) holds the same resources as androidx.core under
#  older formats ("Attribute fontStyle already defined with incompatible format"); its R points at core's.
RES_SKIP=" com.android.support.support-compat "
RES_ARGS=(-S "$BASEDIR/src/main/res")
for d in "$MAIN"/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  [[ "$RES_SKIP" == *" $(basename "$d") "* ]] && continue
  has_res=0; [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && has_res=1
  [ $has_res = 1 ] && RES_ARGS+=(-S "$d/res")
done
AAPT_CMD=(aapt package -f -m --auto-add-overlay --no-version-vectors
  -M "$BASEDIR/src/main/AndroidManifest.xml" "${RES_ARGS[@]}"
  -I "$FRAMEWORK_RES" -J "$BUILD/generated-sources/r"
  --output-text-symbols "$BUILD" -F "$BUILD/resources.ap_")
[ -d "$BASEDIR/src/main/assets" ] && AAPT_CMD+=(-A "$BASEDIR/src/main/assets")
printf '%q ' "${AAPT_CMD[@]}" > "$BUILD/aapt-command.txt"; echo >> "$BUILD/aapt-command.txt"
"${AAPT_CMD[@]}"

# R classes of the libraries: like the Android Gradle plugin, each holds only the symbols listed in
# its own R.txt, with the final values from the app's R.txt (aapt's --extra-packages would copy
# every symbol into every package: 39 x 2 MB of R.java here).
gen_lib_r() { # pkg lib-R.txt
  local pkg=$1 out="$BUILD/generated-sources/r/${1//.//}/R.java"
  mkdir -p "$(dirname "$out")"
  # a styleable index of an android: attribute that framework-res (API 29) lacks (android:lStar, stripped
  # above) is aliased to the library's own attribute of the same name (ColorStateListItem_lStar)
  awk 'FNR==NR { line[$2" "$3]=$0; next }
       { k=$2" "$3; if (k in seen) next; seen[k]=1
         if (k in line) { print line[k]; next }
         if ($1=="int" && $2=="styleable" && $3 ~ /_android_/) {
           a=k; sub(/_android_/, "_", a); if (a in line) { split(line[a], f, " "); print "int styleable " $3 " " f[4] } } }' \
      "$BUILD/R.txt" "$2" | sort -s -k2,2 | awk -v pkg="$pkg" '
    BEGIN { print "package " pkg ";"; print "public final class R {" }
    { if ($2 != cur) { if (cur != "") print "  }"; print "  public static final class " $2 " {"; cur = $2 }
      if ($1 == "int[]") { v = $0; sub(/^[^{]*[{]/, "", v); sub(/[}].*$/, "", v); print "    public static final int[] " $3 " = {" v "};" }
      else print "    public static final int " $3 " = " $4 ";" }
    END { if (cur != "") print "  }"; print "}" }' > "$out"
}
declare -A DONE=([$APP_PKG]=1)
for d in "$MAIN"/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "${DONE[$pkg]:-}" ] && continue
  if [ -s "$d/R.txt" ]; then gen_lib_r "$pkg" "$d/R.txt"                   # its own symbol list
  elif [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then gen_lib_r "$pkg" "$BUILD/R.txt"  # no R.txt: all symbols
  else continue; fi
  DONE[$pkg]=1
done

cat > "$BUILD/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml
android_resource_apk=$BUILD/resources.ap_
android_custom_package=$APP_PKG
PROPS
