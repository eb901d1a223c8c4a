#!/usr/bin/env bash
# STAND-IN setup: the databases that the back end's Informix URLs name, on the local PostgreSQL
# (user postgres), each with the schema (src/main/sql/schema.sql) and the Informix catalog views
# (stubs/catalogo.sql), and the login roles that the code names. Safe to run again: it starts over.
set -e
cd "$(dirname "$0")/.."
export PGOPTIONS="-c client_min_messages=warning"
PSQL="psql -v ON_ERROR_STOP=1 -q -h ${PGHOST:-127.0.0.1} -p ${PGPORT:-5432} -U postgres"
for rol in informix seguridad db_user; do
    $PSQL -d postgres -c "do \$\$ begin if not exists (select from pg_roles where rolname = '$rol') then create role $rol login; end if; end \$\$"
done
for base in fenix_seg fenixp_seg fenix_ventas; do
    $PSQL -d postgres -c "drop database if exists $base with (force)"
    $PSQL -d postgres -c "create database $base"
    $PSQL -d $base -f src/main/sql/schema.sql -f stubs/catalogo.sql
    $PSQL -d $base -c "grant all on all tables in schema public to informix, seguridad, db_user"
done
