#!/bin/bash
# Starts the app's Parse Server on 127.0.0.1:1337 (parse-server from npm on a private PostgreSQL
# cluster, both on loopback only), installing what is missing, and seeds VideoWallpapers.
set -e
cd "$(dirname "$0")"
URL=http://127.0.0.1:1337/parse
KEYS=(-H "X-Parse-Application-Id: wallpaper" -H "X-Parse-Master-Key: wallpaper-master" -H "Content-Type: application/json")
curl -sf $URL/health > /dev/null 2>&1 && exit 0
if ! ls /usr/lib/postgresql/*/bin/initdb > /dev/null 2>&1 || ! command -v curl > /dev/null; then
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql curl > /dev/null
fi
[ -d node_modules/parse-server ] || npm ci --no-audit --no-fund
PG=$(ls -d /usr/lib/postgresql/*/bin | tail -1)
RUN=/tmp/wallpaper-server
if [ ! -d $RUN/db ]; then
    mkdir -p $RUN/db $RUN/logs && chown -R postgres $RUN
    runuser -u postgres -- $PG/initdb -D $RUN/db -U postgres -A trust > /dev/null
fi
runuser -u postgres -- $PG/pg_ctl -D $RUN/db status > /dev/null ||
    runuser -u postgres -- $PG/pg_ctl -D $RUN/db -w -l $RUN/pg.log -o "-c listen_addresses=127.0.0.1 -p 5433 -k $RUN" start > /dev/null
PSQL="$PG/psql -h 127.0.0.1 -p 5433 -U postgres -tAc"
[ "$($PSQL "SELECT 1 FROM pg_roles WHERE rolname = 'parse'")" = 1 ] || {
    $PSQL "CREATE ROLE parse LOGIN PASSWORD 'parse'"
    $PSQL "CREATE DATABASE parse OWNER parse"
}
nohup node node_modules/parse-server/bin/parse-server --appId wallpaper --masterKey wallpaper-master \
    --clientKey wallpaper-client --databaseURI postgres://parse:parse@127.0.0.1:5433/parse --host 127.0.0.1 \
    --port 1337 --mountPath /parse --serverURL $URL --logsFolder $RUN/logs > $RUN/parse.log 2>&1 &
for i in $(seq 60); do curl -sf $URL/health > /dev/null && break; sleep 1; done
curl -sf $URL/health > /dev/null || { cat $RUN/parse.log; exit 1; }
# The class readable by clients only, and the seed rows, anew at each start.
curl -s "${KEYS[@]}" -X POST -d @schema.json $URL/schemas/VideoWallpapers > /dev/null
curl -sf "${KEYS[@]}" -X DELETE $URL/purge/VideoWallpapers > /dev/null
while read -r row; do curl -sf "${KEYS[@]}" -X POST -d "$row" $URL/classes/VideoWallpapers > /dev/null; done < seed.jsonl
echo "Parse Server ready at $URL"
