#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks each AAR that Maven copied into
# target/aar, puts its classes into target/classes, and compiles its resources with the app's
# by Debian's aapt, which writes R.java for the app and every library package and the
# resources apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target/classes target/generated-sources/r target/aar-unpacked
res=() packages=()
for aar in target/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=target/aar-unpacked/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d target/classes
    done
  fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  # androidx.core's attrs clash with support-compat's: of its resources only the ids, the attr and
  # the FontFamily entry that its classes read and support-compat lacks
  case "$name" in androidx.core.*)
    values=$dir/res/values/values.xml && mkdir -p "$dir/res-own/values"
    { echo '<resources><declare-styleable name="FontFamily">'
      grep 'name="fontProviderSystemFontFamily"' "$values"
      echo '</declare-styleable>'
      grep -E 'type="id"|name="nestedScrollViewStyle"' "$values"
      echo '</resources>'; } > "$dir/res-own/values/values.xml"
    res+=(-S "$dir/res-own")
    continue ;; esac
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  "${assets[@]}" --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/resources.ap_
