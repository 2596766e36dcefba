#!/usr/bin/env bash
# Puts the demo module that TestCVS works on into a CVS repository, through its server:
# tp_transactions with CH01.def (revisions 1.1 and 1.2), Transactions.jar tagged
# TRX_20040818152022 and Transactions2.jar.
# Usage: stubs/cvs-demo-module.sh [CVSROOT]   (default :pserver:demo_user:@localhost:2401/apps/cvsroot)
set -e
CVSROOT=${1:-:pserver:demo_user:@localhost:2401/apps/cvsroot}
work=$(mktemp -d)
trap 'rm -rf "$work"' EXIT
mkdir "$work/tp_transactions"
cd "$work/tp_transactions"
printf 'linha 1\nlinha 2\nlinha 3\n' > CH01.def
echo "Transactions" > Transactions.jar
echo "Transactions 2" > Transactions2.jar
cvs -Q -d "$CVSROOT" import -m "Importacao" tp_transactions iknow inicio
cd "$work"
rm -rf tp_transactions
cvs -Q -d "$CVSROOT" checkout tp_transactions
cd tp_transactions
printf 'linha 1\nlinha dois\nlinha 3\nlinha 4\n' > CH01.def
cvs -Q commit -m "Segunda versao" CH01.def
cvs -Q tag TRX_20040818152022 Transactions.jar
