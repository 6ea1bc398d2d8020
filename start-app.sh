#!/usr/bin/env bash
# Starts the app as a phone would, under Robolectric, with the backend stand-in (stubs/server) running:
#   ./start-app.sh [mobile of a seed user to sign in as, e.g. 9876543210] [deep link, e.g. https://cyvirel.executive/order?order_id=9002]
# Prints the shown screen (view ids and texts) and writes it to target/screen.png.
set -uo pipefail
cd "$(dirname "$0")"
log=$(mktemp)
mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
  -Dapp.user="${1:-}" -Dapp.link="${2:-}" -Dapp.png="$PWD/target/screen.png" > "$log" 2>&1
status=$?
if [ $status -eq 0 ]; then sed -n "/^=== /,/^=== screenshot/p" "$log"; else tail -40 "$log"; fi
rm -f "$log"
exit $status
