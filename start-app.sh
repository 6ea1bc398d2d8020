#!/usr/bin/env bash
# Starts the app as a phone would, under Robolectric, with the backend stand-in running:
#   ./start-app.sh [stored token] [deep link, e.g. https://cyvirel.executive/order?order_id=5001]
# Prints the shown screen (view ids and texts) and writes target/screen.png.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
  -Dapp.token="${1:-}" -Dapp.link="${2:-}" -Dapp.png="$PWD/target/screen.png"
