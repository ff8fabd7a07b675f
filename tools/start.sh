#!/usr/bin/env bash
# The start command: builds the app and runs it under Robolectric as Android would (the
# Application, then LauncherActivity, following each activity it starts), with the stand-in server
# (stubs/server) answering the app's hosts. Prints the screen it reaches and writes a PNG of it.
# Signs in a user of the example data first (--user EMAIL:PASSWORD; --no-sign-in stops at sign-in).
# Usage: tools/start.sh [--tv] [--emulator] [--user EMAIL:PASSWORD] [--no-sign-in] [--png FILE]
set -euo pipefail
cd "$(dirname "$0")/.."
args=()
while [ $# -gt 0 ]; do
  case "$1" in
    --tv) args+=(-Dstart.tv=true) ;;
    --emulator) args+=(-Dstart.emulator=true) ;;
    --user) args+=("-Dstart.user=$2"); shift ;;
    --no-sign-in) args+=(-Dstart.signin=false) ;;
    --png) args+=("-Dstart.png=$(realpath -m "$2")"); shift ;;
    *) echo "usage: $0 [--tv] [--emulator] [--user EMAIL:PASSWORD] [--no-sign-in] [--png FILE]" >&2; exit 2 ;;
  esac
  shift
done
mvn -q -B -Dstyle.color=never test -Dtest=app.start.Start -Dsurefire.failIfNoSpecifiedTests=false "${args[@]}" 2>/dev/null \
  | sed 's/\x1b\[[0-9;]*m//g' | grep -oE '(Screen:.*|^  [^ ].*|Picture:.*)' \
  || { echo "the start failed: see target/surefire-reports" >&2; exit 1; }
