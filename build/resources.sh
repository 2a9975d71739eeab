#!/usr/bin/env bash
# Unpacks the androidx AARs, makes R and target/resources.ap_ with Debian's aapt, writes Robolectric's
# test_config.properties and the stand-in server's key and trust stores.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-$PWD/target}
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/stubs"
res=() packages=()
for aar in "$T"/aar/*.aar "$T"/aar-test/*.aar; do
  [ -e "$aar" ] || continue
  dir=${aar%.aar}
  out=$T/classes
  case "$aar" in */aar-test/*) out=$T/test-classes ;; esac
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out" -x 'META-INF/*'
    for f in "$dir"/res/values*/*.xml; do
      [ -e "$f" ] && sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' "$f"
    done
  fi
  case "$aar" in */aar-test/*) continue ;; esac
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  --extra-packages "$extra" -F "$T/resources.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" \
  > "$T/test-classes/com/android/tools/test_config.properties"
if [ ! -f "$T/stubs/truststore.jks" ] || [ stubs/hosts -nt "$T/stubs/truststore.jks" ]; then
  rm -f "$T/stubs/keystore.jks" "$T/stubs/server.cer" "$T/stubs/truststore.jks"
  names=$(grep -v '^#' stubs/hosts | awk '{print "dns:" $2}' | paste -sd, -)
  keytool -genkeypair -keystore "$T/stubs/keystore.jks" -storepass changeit -keypass changeit -alias server \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost -ext "SAN=$names,dns:localhost,ip:127.0.0.1" >/dev/null 2>&1
  keytool -exportcert -keystore "$T/stubs/keystore.jks" -storepass changeit -alias server -file "$T/stubs/server.cer" >/dev/null 2>&1
  keytool -importcert -noprompt -keystore "$T/stubs/truststore.jks" -storepass changeit -alias server -file "$T/stubs/server.cer" >/dev/null 2>&1
fi
