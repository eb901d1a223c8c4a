-- Tables, keys and defaults that the back end uses, and the function fng_obteneridend.
-- Loaded into fenix_seg, fenixp_seg and fenix_ventas.

create table sgapl001m (
    codap integer primary key,
    nemap varchar(4) not null,
    codem varchar(10),
    nomap varchar(60),
    funap varchar(60),
    urlap varchar(100),
    repap varchar(100)
);

create table sgusu001m (
    ideus integer primary key,
    logus varchar(20) not null,
    pasus varchar(32),
    salus varchar(32),
    nomus varchar(40),
    apeus varchar(40),
    estus char(1) default 'A',
    staco char(1),
    nfmus date,
    camus char(1) default '0',
    nspus integer default 0,
    ncous integer default 0 not null,
    ainco char(1),
    aexco char(1),
    intus integer default 0 not null,
    conus char(1) default '0',
    nicus integer default 0 not null
);

create table sgusu002a (
    ideus integer references sgusu001m,
    codap integer references sgapl001m,
    idabd integer,
    codco integer
);

create table sgper002m (
    idabd integer primary key
);

create table sgper003a (
    codco integer,
    idend integer,
    idepa integer
);

create table sgper001m (
    idepa integer primary key,
    nompa varchar(60)
);

create table sgmod001m (
    codem varchar(10),
    codmo varchar(20) primary key,
    codap integer,
    padmo varchar(20),
    texmo varchar(60),
    tlimo varchar(100),
    opcmo varchar(20),
    vismo char(1),
    tipmo integer,
    ordmo integer,
    cusuc varchar(20),
    cusua varchar(20)
);

create table sgmod002a (
    codap integer,
    idabd integer,
    notap varchar(30),
    perap varchar(255)
);

create table sgmod003a (
    codmo varchar(20),
    idepa integer,
    habmo char(1),
    permo varchar(10),
    tipmo integer
);

create table sgmod004a (
    codmo varchar(20),
    idabd integer,
    notap varchar(30),
    filre varchar(255)
);

create table sgpre001m (
    idepr integer primary key,
    prepr varchar(100)
);

create table sgpre002a (
    idepr integer,
    ideus integer,
    respr varchar(100),
    cusua varchar(20),
    cusuc varchar(20)
);

create table sglog002l (
    ideus integer,
    pasus varchar(32),
    cusua varchar(20),
    fhmod timestamp default current_timestamp
);

create table sgusu003l (
    ideus integer,
    idaus integer,
    ipnus varchar(40),
    tipus char(1),
    cusua varchar(20),
    fhmod timestamp default current_timestamp
);

create table tgpar001m (
    codpp varchar(10) primary key
);

create table tgpar002d (
    codpp varchar(10),
    codpa varchar(10),
    despa varchar(60),
    valpa varchar(255)
);

create table sgetq005v (
    codid varchar(20),
    codms varchar(20),
    texto varchar(255)
);

create table sgapl001v (
    coapl varchar(10),
    noapl varchar(60),
    fuapl varchar(60),
    ubapl varchar(100)
);

create table sgapl002v (
    coapl varchar(10),
    nnodo varchar(20),
    clave varchar(20),
    padre varchar(20),
    texto varchar(60),
    tlink varchar(100),
    opcio varchar(10),
    visib char(1)
);

create table sgusu001v (
    login varchar(20),
    idgrp integer
);

create table sgper002v (
    idgrp integer,
    nnodo varchar(20)
);

create table sgapl001t (
    coapl varchar(10)
);

create table sgapl002t (
    coapl varchar(10),
    clave varchar(20),
    padre varchar(20),
    texto varchar(60),
    tlink varchar(100),
    opcio varchar(10),
    visib char(1),
    tipo integer,
    orden integer
);

create table rpnod001m (
    idend integer primary key,
    nomnd varchar(60),
    dipnd varchar(40),
    dipend varchar(40)
);

create table sgusu001t (
    login varchar(20),
    passw varchar(32)
);

-- El nodo (idend) cuya direccion es la del cliente conectado; 0 si no hay ninguno
create function fng_obteneridend() returns integer as $$
    select coalesce((select idend from rpnod001m where dipnd = host(inet_client_addr()) limit 1), 0)
$$ language sql;
