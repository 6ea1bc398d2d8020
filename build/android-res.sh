#!/usr/bin/env bash
# Called by pom.xml (generate-sources): unpacks the AARs that Maven copied, makes aapt1 accept
# their resources, and runs Debian's aapt over the app's and the libraries' resources to make
# R.java for every package and the resource table Robolectric loads.
set -euo pipefail
target=$1          # ${project.build.directory}
basedir=$2         # ${project.basedir}
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1 folder of .aar files, $2 folder to unpack into
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    [ -d "$2/$name" ] && continue
    mkdir -p "$2/$name" && unzip -q -o "$aar" -d "$2/$name"
  done
}

unpack "$target/aar" "$target/aar-unpacked"
unpack "$target/aar-test" "$target/aar-test-unpacked"

# aapt1 fixes, on the unpacked copies of library resources only
for res in "$target"/aar-unpacked/*/res; do
  [ -d "$res" ] || continue
  rm -rf "$res"/*-v3[0-9] "$res"/*-v3[0-9]-*
  find "$res" -name '*.xml' -path '*/values*' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*"[[:space:]]+(name="android:)#<attr \1#g' \
    -e 's#<dimen name="([^"]*)">([-0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g'
  find "$res" -name '*.xml' -path '*/layout*' -print0 | xargs -0 -r sed -i -e 's#="@id/#="@+id/#g'
done

# class path of the libraries' code: each classes.jar (and libs/*.jar) on its own, for kotlinc;
# all of them merged into one folder for the tests' run time
jars() { for d in "$1"/*; do for j in "$d/classes.jar" "$d"/libs/*.jar; do if [ -f "$j" ]; then echo "$j"; fi; done; done; }
jars "$target/aar-unpacked" | paste -sd: > "$target/aar-cp.txt"
jars "$target/aar-test-unpacked" | paste -sd: > "$target/aar-test-cp.txt"
if [ ! -d "$target/aar-classes" ]; then
  mkdir -p "$target/aar-classes"
  for j in $(jars "$target/aar-unpacked") $(jars "$target/aar-test-unpacked"); do
    unzip -qq -o "$j" -x 'META-INF/*' -d "$target/aar-classes" > /dev/null
  done
fi

# R for the app and for each library package whose R.txt is not empty
packages=(); resdirs=()
for d in "$target"/aar-unpacked/*; do
  [ -s "$d/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  packages+=("$pkg")
  [ -d "$d/res" ] && resdirs+=(-S "$d/res")
done
extra=$(IFS=:; echo "${packages[*]}")
gen="$target/generated-sources/r"
rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --no-crunch --no-version-vectors \
  -M "$basedir/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$basedir/src/main/res" "${resdirs[@]}" \
  $( [ -d "$basedir/src/main/assets" ] && echo -A "$basedir/src/main/assets" ) \
  --extra-packages "$extra" -J "$gen" -F "$target/resources.ap_"
