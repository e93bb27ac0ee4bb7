#!/usr/bin/env bash
# Quick compile check outside Maven (for parallel work): javac over src/main/java, stubs and
# the generated R into a scratch folder. Usage: build/javac-check.sh OUTDIR [grep-pattern]
set -u
cd "$(dirname "$0")/.."
out=${1:-/tmp/javac-check}; rm -rf "$out"; mkdir -p "$out"
cp="target/classes:$(cat target/cp.txt)"
find src/main/java stubs target/generated-sources/r -name '*.java' 2>/dev/null > "$out.files"
javac -nowarn -Xmaxerrs 10000 -encoding UTF-8 --release 8 -proc:none -d "$out" -cp "$cp" @"$out.files" > "$out.log" 2>&1
echo "errors: $(grep -c ': error:' "$out.log")"
if [ -n "${2:-}" ]; then grep -A3 -E "$2" "$out.log" | grep -A3 ': error:'; fi
