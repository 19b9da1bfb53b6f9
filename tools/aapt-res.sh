#!/bin/bash
# Android resource + AAR step for the plain-Maven build (run by exec-maven-plugin in generate-sources).
#  1. unzip each AAR copied by maven-dependency-plugin (<target>/aar-files/*.aar -> <target>/aar/<name>/),
#     and its classes.jar into <target>/classes (test-scope AARs: test-aar-files -> test-classes)
#  2. patch library XML for aapt v1, then run Debian's aapt over app res + every library res:
#     R.java for the app and each library package -> <target>/generated-sources/r, resources -> <target>/resources.ap_
# usage: aapt-res.sh <target-dir> <AndroidManifest.xml> <app-res-dir> [framework-res.apk]
set -euo pipefail
T=$1; MANIFEST=$2; APP_RES=$3
FRAMEWORK=${4:-/usr/share/android-framework-res/framework-res.apk}
for tool in aapt unzip; do command -v $tool >/dev/null || { echo "missing $tool: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }; done
[ -f "$FRAMEWORK" ] || { echo "missing $FRAMEWORK: apt-get install -y android-framework-res" >&2; exit 1; }

unpack() { # <dir of .aar files> <unpack dir> <classes dest>
  [ -d "$1" ] || return 0
  mkdir -p "$3"
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d="$2/$(basename "$f" .aar)"
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$f" -d "$d" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' 2>/dev/null || [ $? -eq 11 ]
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && { unzip -q -o "$j" -d "$3" -x 'META-INF/MANIFEST.MF' 2>/dev/null || [ $? -eq 11 ]; }
    done
  done
  return 0
}
rm -rf "$T/aar" "$T/test-aar" "$T/apklib"
unpack "$T/aar-files" "$T/aar" "$T/classes"
unpack "$T/test-aar-files" "$T/test-aar" "$T/test-classes"
# apklibs (library sources + res, e.g. pulltorefresh): res go to aapt like an AAR's, src is copied
# into the R source dir below
for f in "$T"/aar-files/*.apklib; do
  [ -e "$f" ] || continue
  d="$T/apklib/$(basename "$f" .apklib)"
  mkdir -p "$d"
  unzip -q -o "$f" -d "$d" 'src/*' 'res/*' 'AndroidManifest.xml' 2>/dev/null || [ $? -eq 11 ]
done

S_ARGS=(-S "$APP_RES"); PKGS=()
for d in "$T"/aar/* "$T"/apklib/*; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  # aapt v1 compatibility: <id name=> tags, format= on android: attrs in styleables, forward @id/ refs
  find "$d/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g'
  find "$d/res" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
  S_ARGS+=(-S "$d/res")
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
R_OUT="$T/generated-sources/r"
rm -rf "$R_OUT"; mkdir -p "$R_OUT"
# apklib sources; PullToRefreshWebView (and WebView2, its subclass) use android.util.FloatMath,
# which the SDK no longer has, and nothing uses them
for d in "$T"/apklib/*; do
  [ -d "$d/src" ] || continue
  cp -r "$d/src/." "$R_OUT/"
done
rm -f "$R_OUT"/com/handmark/pulltorefresh/library/PullToRefreshWebView.java \
  "$R_OUT"/com/handmark/pulltorefresh/library/extras/PullToRefreshWebView2.java

EXTRA=$(IFS=:; echo "${PKGS[*]}")
ASSETS="$(dirname "$MANIFEST")/assets"
A_ARGS=(); [ -d "$ASSETS" ] && A_ARGS=(-A "$ASSETS")
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK" "${S_ARGS[@]}" "${A_ARGS[@]}" \
  ${EXTRA:+--extra-packages "$EXTRA"} -J "$R_OUT" -F "$T/resources.ap_"

# Slim the library R classes: aapt writes the full table into every package's R.java. Instead each
# library R$type extends the app's R$type (the JVM resolves a static field through the superclass).
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
APP_R="$R_OUT/${APP_PKG//.//}/R.java"
sed -i 's/public static final class /public static class /' "$APP_R"
TYPES=$(sed -n 's/^    public static class \([a-z_]*\) {.*/\1/p' "$APP_R")
for pkg in "${PKGS[@]}"; do
  [ "$pkg" = "$APP_PKG" ] && continue
  f="$R_OUT/${pkg//.//}/R.java"
  { echo "package $pkg;"; echo "public final class R {"
    for t in $TYPES; do echo "    public static final class $t extends $APP_PKG.R.$t {}"; done
    echo "}"; } > "$f"
done
