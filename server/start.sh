#!/usr/bin/env bash
# Starts the app's back end on this machine: PostgreSQL with PostGIS, then Parse Server on
# localhost:1337 at /parse with the app id and client key that the app's strings.xml gives, and the
# Entreprise class (name, urlQCM) that the app queries. Returns once the server answers.
# `server/start.sh stop` stops Parse Server.
set -euo pipefail
cd "$(dirname "$0")"
string() { sed -n "s|.*name=\"$1\">\(.*\)</string>.*|\1|p" ../src/main/res/values/strings.xml; }
APP_ID=$(string back4app_app_id)
CLIENT_KEY=$(string back4app_client_key)
MASTER_KEY=ejoy-master-key
URL=http://localhost:1337/parse

if [ "${1:-}" = stop ]; then
    [ ! -f parse-server.pid ] || kill "$(cat parse-server.pid)" 2>/dev/null || true
    rm -f parse-server.pid
    exit 0
fi

service postgresql start >/dev/null
sql() { runuser -u postgres -- psql -v ON_ERROR_STOP=1 -qtA "$@"; }
[ "$(sql -c "SELECT 1 FROM pg_roles WHERE rolname = 'ejoy'")" = 1 ] || sql -c "CREATE ROLE ejoy LOGIN PASSWORD 'ejoy'"
[ "$(sql -c "SELECT 1 FROM pg_database WHERE datname = 'ejoy'")" = 1 ] || runuser -u postgres -- createdb -O ejoy ejoy
sql -d ejoy -c "CREATE EXTENSION IF NOT EXISTS postgis"

node node_modules/.bin/parse-server --appId "$APP_ID" --clientKey "$CLIENT_KEY" --masterKey "$MASTER_KEY" \
    --databaseURI postgres://ejoy:ejoy@localhost:5432/ejoy \
    --port 1337 --mountPath /parse > parse-server.log 2>&1 &
echo $! > parse-server.pid
for _ in $(seq 60); do
    curl -sf $URL/health >/dev/null && break
    sleep 1
done
curl -sf $URL/health >/dev/null || { cat parse-server.log; exit 1; }

# The class that the app looks codes up in; clients may add rows, not classes.
curl -s -X POST -H "X-Parse-Application-Id: $APP_ID" -H "X-Parse-Master-Key: $MASTER_KEY" \
    -H 'Content-Type: application/json' \
    -d '{"fields": {"name": {"type": "String"}, "urlQCM": {"type": "String"}}}' \
    $URL/schemas/Entreprise >/dev/null
echo "Parse Server answers at $URL"
