-- STAND-IN: the part of Informix's system catalog that com.ralretro.util.SqlUtil reads, as views
-- over PostgreSQL's own catalog, so that keys and foreign keys show as soon as they exist.
-- tabid is the table's oid (tabid 1 is systables itself), colno the column's number, constrid
-- the constraint's oid; a foreign key's index is named after the constraint.

create view systables (tabid, tabname) as
    select 1, 'systables'::name
    union all
    select c.oid::integer, c.relname from pg_class c join pg_namespace n on n.oid = c.relnamespace
    where n.nspname = 'public' and c.relkind in ('r', 'v');

create view syscolumns (tabid, colno, colname) as
    select a.attrelid::integer, a.attnum, a.attname from pg_attribute a
    join pg_class c on c.oid = a.attrelid join pg_namespace n on n.oid = c.relnamespace
    where n.nspname = 'public' and a.attnum > 0 and not a.attisdropped;

create view sysconstraints (constrid, constrname, tabid, constrtype, idxname) as
    select k.oid::integer, k.conname, k.conrelid::integer, upper(k.contype)::char(1),
           case when k.contype = 'p' then i.relname else k.conname end
    from pg_constraint k join pg_namespace n on n.oid = k.connamespace
    left join pg_class i on i.oid = k.conindid
    where n.nspname = 'public' and k.contype = 'p'
    union all
    select k.oid::integer, k.conname, k.conrelid::integer, 'R', k.conname
    from pg_constraint k join pg_namespace n on n.oid = k.connamespace
    where n.nspname = 'public' and k.contype = 'f';

create view sysreferences (constrid, ptabid) as
    select k.oid::integer, k.confrelid::integer from pg_constraint k
    join pg_namespace n on n.oid = k.connamespace
    where n.nspname = 'public' and k.contype = 'f';

create view sysindexes (tabid, idxname, part1, part2, part3, part4, part5, part6, part7, part8,
                        part9, part10, part11, part12, part13, part14, part15, part16) as
    select x.indrelid::integer, c.relname,
           coalesce(x.indkey[0], 0), coalesce(x.indkey[1], 0), coalesce(x.indkey[2], 0), coalesce(x.indkey[3], 0),
           coalesce(x.indkey[4], 0), coalesce(x.indkey[5], 0), coalesce(x.indkey[6], 0), coalesce(x.indkey[7], 0),
           coalesce(x.indkey[8], 0), coalesce(x.indkey[9], 0), coalesce(x.indkey[10], 0), coalesce(x.indkey[11], 0),
           coalesce(x.indkey[12], 0), coalesce(x.indkey[13], 0), coalesce(x.indkey[14], 0), coalesce(x.indkey[15], 0)
    from pg_index x join pg_class c on c.oid = x.indexrelid join pg_namespace n on n.oid = c.relnamespace
    where n.nspname = 'public'
    union all
    select k.conrelid::integer, k.conname,
           coalesce(k.conkey[1], 0), coalesce(k.conkey[2], 0), coalesce(k.conkey[3], 0), coalesce(k.conkey[4], 0),
           coalesce(k.conkey[5], 0), coalesce(k.conkey[6], 0), coalesce(k.conkey[7], 0), coalesce(k.conkey[8], 0),
           coalesce(k.conkey[9], 0), coalesce(k.conkey[10], 0), coalesce(k.conkey[11], 0), coalesce(k.conkey[12], 0),
           coalesce(k.conkey[13], 0), coalesce(k.conkey[14], 0), coalesce(k.conkey[15], 0), coalesce(k.conkey[16], 0)
    from pg_constraint k join pg_namespace n on n.oid = k.connamespace
    where n.nspname = 'public' and k.contype = 'f';
