#!/usr/bin/env bash
# Build step run by Maven in generate-sources: merges the classes of every AAR dependency into target/classes
# (test-only AARs into target/test-classes), makes R with Debian's aapt from src/main/res and the AARs' res,
# and writes the test_config.properties through which Robolectric loads the app's resources.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=(-S src/main/res)
packages=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  unzip -qo "$aar" -d "$dir"
  out="$T/classes"
  case "$name" in androidx.test*|monitor-*|espresso-*) out="$T/test-classes" ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    # cube-sdk's loadmore package is the older form; stubs/ provides the one the code calls
    unzip -qo "$jar" -d "$out" -x 'META-INF/*' 'in/srain/cube/views/loadmore/*'
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" ${extra:+--extra-packages "$extra"}
# the first commit's com.torranor.banktl.Manifest stands; drop the one aapt writes for the custom permission
rm -f "$T/generated-sources/r/com/torranor/banktl/Manifest.java"
# the stand-in server's HTTPS key, naming every https host the code uses, and a trust store holding its certificate
if [ ! -f "$T/stubserver-trust.p12" ]; then
  san=$(grep -ohE 'https://[a-z0-9.-]+' -r src/main/java | sort -u | sed 's#https://#dns:#' | paste -sd, -)
  keytool -genkeypair -keystore "$T/stubserver.p12" -storetype PKCS12 -storepass stubserver -alias stub -keyalg RSA \
    -validity 3650 -dname CN=stubserver -ext "san=$san,ip:127.0.0.1" >/dev/null 2>&1
  keytool -exportcert -keystore "$T/stubserver.p12" -storepass stubserver -alias stub -file "$T/stubserver.cer" >/dev/null 2>&1
  keytool -importcert -noprompt -keystore "$T/stubserver-trust.p12" -storetype PKCS12 -storepass stubserver -alias stub \
    -file "$T/stubserver.cer" >/dev/null 2>&1
fi
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.torranor.banktl
PROPS
