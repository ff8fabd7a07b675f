#!/usr/bin/env bash
# Copies src/main/java to the folder the compilers read, less every file named in left-out.txt
# (one path a line, from the repo's root; blank lines and lines starting with # are skipped).
# A third argument names another list (mvn -Dleft.out=FILE), for a trial build.
set -euo pipefail
BASEDIR=$1; OUT=$2; LEFT_OUT=${3:-$BASEDIR/left-out.txt}
rm -rf "$OUT"; mkdir -p "$OUT"
cp -r "$BASEDIR/src/main/java/." "$OUT/"
while IFS= read -r f || [ -n "$f" ]; do
  case "$f" in ''|'#'*) continue ;; esac
  rm -f "$OUT/${f#src/main/java/}"
done < "$LEFT_OUT"
