#!/usr/bin/env bash
# Starts the local stand-ins that the tools and their tests run against, all on this machine:
# PostgreSQL (Debian's packages) with the IdM database (idm.sql), the Grouper database that
# GrouperImport writes (grouperdb.sql) and a Grouper 2.4 registry (created by Grouper's own shell,
# seeded from registry.gsh); an in-memory LDAP server serving people.ldif on 127.0.0.1:10389.
# Harmless to run twice: what exists and runs already is left as it is.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target/stubs

# PostgreSQL
if ! command -v pg_ctlcluster >/dev/null; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql
fi
if [ -z "$(pg_lsclusters -h)" ]; then
	pg_createcluster "$(ls /usr/lib/postgresql | sort -n | tail -1)" main
fi
read -r pg_version pg_cluster pg_port pg_status _ < <(pg_lsclusters -h | head -1)
if [ "$pg_status" != online ]; then
	pg_ctlcluster "$pg_version" "$pg_cluster" start
fi
until pg_isready -q -h 127.0.0.1 -p "$pg_port"; do sleep 1; done

psql_admin() {
	runuser -u postgres -- psql -p "$pg_port" -v ON_ERROR_STOP=1 -qtA "$@"
}

# new_database NAME: creates role and database NAME (password NAME) unless the database exists;
# succeeds only when it made a new one.
new_database() {
	if [ "$(psql_admin -c "select 1 from pg_database where datname = '$1'")" = 1 ]; then
		return 1
	fi
	if [ "$(psql_admin -c "select 1 from pg_roles where rolname = '$1'")" != 1 ]; then
		psql_admin -c "create user $1 with password '$1'"
	fi
	psql_admin -c "create database $1 owner $1 encoding 'UTF8' template template0"
}

load_sql() {
	PGPASSWORD="$1" psql -h 127.0.0.1 -p "$pg_port" -U "$1" -d "$1" -v ON_ERROR_STOP=1 -q -f "$2"
}

if new_database idm; then
	load_sql idm stubs/idm.sql
fi
if new_database grouperdb; then
	load_sql grouperdb stubs/grouperdb.sql
fi

# LDAP
if ! (echo > /dev/tcp/127.0.0.1/10389) 2>/dev/null; then
	mvn -B -q dependency:copy -Dartifact=com.unboundid:unboundid-ldapsdk:7.0.1 -DoutputDirectory=target/stubs
	setsid nohup java -cp target/stubs/unboundid-ldapsdk-7.0.1.jar com.unboundid.ldap.listener.InMemoryDirectoryServerTool \
		--baseDN dc=zcu,dc=cz --port 10389 --ldifFile stubs/people.ldif > target/stubs/ldap.log 2>&1 < /dev/null &
	until (echo > /dev/tcp/127.0.0.1/10389) 2>/dev/null; do sleep 1; done
fi

# Grouper registry: made anew unless an earlier run seeded it completely
if [ "$(psql_admin -d grouper -c "select 1 from grouper_groups where name = 'foo:g3'" 2>/dev/null)" != 1 ]; then
	psql_admin -c "drop database if exists grouper"
	new_database grouper
	mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/stubs/classpath.txt
	grouper_shell="java -cp target/classes:$(cat target/stubs/classpath.txt) edu.internet2.middleware.grouper.app.gsh.GrouperShell"
	$grouper_shell -registry -runscript -noprompt
	$grouper_shell -forceLegacyGsh stubs/registry.gsh
fi
echo "Stand-ins running: PostgreSQL on 127.0.0.1:$pg_port, LDAP on 127.0.0.1:10389."
