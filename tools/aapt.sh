#!/bin/sh
# Run from the project dir after `dependency:copy-dependencies` put every AAR in target/aar/.
# 1. unzips each AAR into target/aar/<name>/ (classes.jar, res/, AndroidManifest.xml ...)
# 2. aapt: src/main/res + each AAR's res -> target/aapt/resources.ap_ (read by Robolectric)
#    and library R classes -> target/generated-sources/aapt (the app's R is the given R.java)
# 3. checks that every app symbol aapt assigned has the value the given R.java has
# The app's resources keep R.java's ids: a copy of src/main/res gets values/public.xml (every R.java
# name that res defines) and values/ids.xml (every @+id that R.java names).
set -eu
APP_PKG=com.pelrivik.lifeplan
APP_R=src/main/java/$(echo $APP_PKG | tr . /)/R.java
FW=/usr/share/android-framework-res/framework-res.apk     # Debian's, API 29
AAR=target/aar OUT=target/aapt GEN=target/generated-sources/aapt
rm -rf "$OUT" "$GEN"; mkdir -p "$OUT/fwplus/res/values" "$GEN"

# API 31's android:attr/lStar (used by androidx.core >= 1.7) is not in API 29's framework-res:
# a one-attr "android" package at its real id (android.R.attr.lStar = 0x01010647) fills in.
echo '<manifest package="android"/>' > "$OUT/fwplus/AndroidManifest.xml"
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' \
  > "$OUT/fwplus/res/values/values.xml"
aapt package -f -x -M "$OUT/fwplus/AndroidManifest.xml" -S "$OUT/fwplus/res" -F "$OUT/fwplus.apk"

RES=$OUT/res; cp -r src/main/res "$RES"
awk '/static final class/ {t=$5} /public static int / {sub(/;/,"",$6); print t, $4, $6}' "$APP_R" | sort > "$OUT/given.txt"
{ for f in "$RES"/*/*; do
    d=$(basename "$(dirname "$f")"); t=${d%%-*}; n=$(basename "$f"); n=${n%%.*}
    case $t in values) sed -n 's/.*<\(string\|color\|dimen\|style\|array\|string-array\|integer\) name="\([^"]*\)".*/\1 \2/p' "$f" | sed 's/^string-array/array/' ;; *) echo "$t $n" ;; esac
  done
  grep -rhoE '@\+id/[A-Za-z0-9_]+' "$RES" | sed 's|@+id/|id |'
} | sort -u > "$OUT/defined.txt"
grep -rhoE '@\+id/[A-Za-z0-9_]+' "$RES" | sed 's|@+id/||' | sort -u > "$OUT/ids.txt"
{ echo '<resources>'
  awk '$1=="id"' "$OUT/given.txt" | awk 'NR==FNR {i[$1]=1; next} ($2 in i) {print "  <item type=\"id\" name=\"" $2 "\"/>"}' "$OUT/ids.txt" -
  echo '</resources>'; } > "$RES/values/ids.xml"
{ echo '<resources>'
  awk 'NR==FNR {d[$1" "$2]=1; next} ($1" "$2) in d {print "  <public type=\"" $1 "\" name=\"" $2 "\" id=\"" $3 "\"/>"}' "$OUT/defined.txt" "$OUT/given.txt"
  echo '</resources>'; } > "$RES/values/public.xml"

S="" PKGS=""
for a in "$AAR"/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"
  (cd "$d" && jar xf "../$(basename "$a")")
  if [ -d "$d/res" ]; then
    S="$S -S $d/res"
    # aapt(1) knows <item type="id" name="x"/> but not aapt2's short form <id name="x"/>
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's|<id name=\("[^"]*"\)/>|<item type="id" name=\1/>|g' {} +
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  [ -f "src/main/java/$(echo "$p" | tr . /)/R.java" ] && continue   # R given as source already
  case ":$PKGS:" in *":$p:"*) ;; *) PKGS="${PKGS:+$PKGS:}$p" ;; esac
done
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -S "$RES" $S -A src/main/assets -I "$FW" -I "$OUT/fwplus.apk" \
  -F "$OUT/resources.ap_" -J "$GEN" --extra-packages "$PKGS" --output-text-symbols "$OUT" \
  2> "$OUT/aapt.log" || { grep -v 'beyond type entryCount\|entry count inconsistent' "$OUT/aapt.log"; exit 1; }
grep -v 'beyond type entryCount\|entry count inconsistent' "$OUT/aapt.log" || true
rm -f "$GEN/$(echo $APP_PKG | tr . /)/R.java"

# given R.java vs what aapt assigned (R.txt): names in both must have the same id
awk '$1=="int" {print $2, $3, $4}' "$OUT/R.txt" | sort > "$OUT/aapt.txt"
awk 'NR==FNR {v[$1" "$2]=$3; next} ($1" "$2) in v && v[$1" "$2]!=$3 {print "R.java " $1 "/" $2 "=" $3 " but aapt gave " v[$1" "$2]; bad=1} END {exit bad}' \
  "$OUT/aapt.txt" "$OUT/given.txt"
