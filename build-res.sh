#!/usr/bin/env bash
# Unpacks the AAR and apklib dependencies (copied to target/aar by Maven), puts their classes on
# the class path and makes R for the app and the libraries that read their own R.
set -euo pipefail
cd "$(dirname "$0")"
aar=target/aar
mkdir -p target/classes target/test-classes target/generated-sources/r
for f in "$aar"/*.aar "$aar"/*.apklib; do
    [ -e "$f" ] || continue
    name=$(basename "${f%.*}")
    [ -d "$aar/$name" ] && continue
    mkdir -p "$aar/$name"
    (cd "$aar/$name" && jar xf "../$(basename "$f")")
    if [ -f "$aar/$name/classes.jar" ]; then
        dest=target/classes
        [ "$name" = monitor ] && dest=target/test-classes
        (cd "$dest" && jar xf "../../$aar/$name/classes.jar")
    fi
done
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res \
    -S "$aar/recyclerview-v7/res" -S "$aar/support-compat/res" -S "$aar/library/res" \
    --auto-add-overlay \
    --extra-packages android.support.v7.recyclerview:android.support.compat:com.handmark.pulltorefresh.library \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.ap_
