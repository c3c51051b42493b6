#!/usr/bin/env bash
# Run by Maven before it compiles. Maven puts no AAR on a class path: this unpacks those in
# target/aar, classes into target/classes, and has aapt make R and the resource package.
set -e
cd "$(dirname "$0")/target"
res=() packages=""
for aar in aar/*.aar; do
    dir=${aar%.aar}
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d classes; fi
    if [ -d "$dir/res" ]; then
        # aapt reads ids only in their long form
        find "$dir/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"/>#<item type="id" name="\1"/>#' {} +
        res+=(-S "$dir/res")
        packages+=:$(sed -nE 's/.*package="([^"]*)".*/\1/p' "$dir/AndroidManifest.xml")
    fi
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    --extra-packages "${packages#:}" -I /usr/share/android-framework-res/framework-res.apk \
    -J generated-sources/r -F resources.ap_
