create table users (id bigint primary key, group_id bigint not null, name varchar(64) not null);
