#!/usr/bin/env bash
# Starts Debian's real cvs server in pserver mode (not a stand-in) for TestCVS and the tests.
# Usage: stubs/cvs-pserver.sh [root] [port]   (defaults: /apps/cvsroot, 2401)
# Makes the repository when there is none, lets demo_user in with an empty password, and serves
# it on 127.0.0.1, one "cvs pserver" per connection. It runs in the foreground: stop it with
# Ctrl-C, or kill its process.
set -e
ROOT=${1:-/apps/cvsroot}
PORT=${2:-2401}
# pserver switches to the mapped system user, which must not be root; without root rights it
# can only run as the user that starts it.
if [ "$(id -u)" = 0 ]; then SYSUSER=nobody; else SYSUSER=$(id -un); fi

if [ ! -d "$ROOT/CVSROOT" ]; then
	mkdir -p "$ROOT"
	cvs -d "$ROOT" init
	echo "demo_user::$SYSUSER" > "$ROOT/CVSROOT/passwd"
	sed -i 's/^#*SystemAuth=.*/SystemAuth=no/' "$ROOT/CVSROOT/config"
	grep -q '^SystemAuth=no' "$ROOT/CVSROOT/config" || echo 'SystemAuth=no' >> "$ROOT/CVSROOT/config"
	chown -R "$SYSUSER" "$ROOT"
	chmod 755 "$ROOT"
fi

exec socat TCP-LISTEN:"$PORT",bind=127.0.0.1,reuseaddr,fork EXEC:"cvs -f --allow-root=$ROOT pserver"
