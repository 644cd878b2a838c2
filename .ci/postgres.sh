#!/usr/bin/env bash
# Starts a throwaway PostgreSQL cluster on 127.0.0.1:55432 (superuser postgres, trust auth),
# creates the database "security" and prints the settings that the tests and the example read.
set -e
BIN=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)
DATA=${PGDATA_DIR:-/tmp/security-pg}
PORT=55432
as_owner() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }
if ! as_owner "$BIN/pg_ctl" -D "$DATA" status >/dev/null 2>&1; then
    rm -rf "$DATA" && mkdir -p "$DATA"
    [ "$(id -u)" = 0 ] && chown postgres "$DATA"
    as_owner "$BIN/initdb" -D "$DATA" -U postgres --auth=trust >/dev/null
    as_owner "$BIN/pg_ctl" -D "$DATA" -w -l "$DATA/log" \
        -o "-c listen_addresses=127.0.0.1 -p $PORT -k /tmp" start >/dev/null
fi
as_owner "$BIN/psql" -h 127.0.0.1 -p $PORT -U postgres -tAc "SELECT 1 FROM pg_database WHERE datname='security'" \
    | grep -q 1 || as_owner "$BIN/createdb" -h 127.0.0.1 -p $PORT -U postgres security
echo "jdbc.url=jdbc:postgresql://127.0.0.1:$PORT/security jdbc.user=postgres jdbc.password=postgres"
