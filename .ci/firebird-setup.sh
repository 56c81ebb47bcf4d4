#!/usr/bin/env bash
# Firebird 3 server for the database tests: install Debian's firebird3.0-server, start it on
# localhost:3050, and make the admin user DIDBADM (password didbadm) that may create databases
# and, under role RDB$ADMIN, create the users a test needs.  Run as root; safe to run again.
set -euo pipefail
export DEBIAN_FRONTEND=noninteractive
if ! command -v isql-fb >/dev/null || [ ! -x /usr/sbin/fbguard ]; then
  apt-get install -y -qq firebird3.0-server >/dev/null
fi
up() { (exec 3<>/dev/tcp/127.0.0.1/3050) 2>/dev/null; }
if ! up; then
  mkdir -p /run/firebird3.0 && chown firebird:firebird /run/firebird3.0
  runuser -u firebird -- /usr/sbin/fbguard -daemon -forever
  for i in $(seq 1 30); do up && break; sleep 1; done
fi
. /etc/firebird/3.0/SYSDBA.password
tmp=$(mktemp -d); chmod 777 "$tmp"
isql-fb -q <<SQL
CREATE DATABASE 'localhost:$tmp/setup.fdb' USER '$ISC_USER' PASSWORD '$ISC_PASSWORD';
CREATE OR ALTER USER DIDBADM PASSWORD 'didbadm' GRANT ADMIN ROLE;
GRANT CREATE DATABASE TO USER DIDBADM;
COMMIT;
DROP DATABASE;
SQL
rm -rf "$tmp"
