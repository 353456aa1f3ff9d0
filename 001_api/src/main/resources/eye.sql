-- The monitor's own tables.
create table if not exists t_monitor_oplog(fid bigint, fusername varchar(100), foptime timestamp, fclientip varchar(64),
    foptype varchar(50), fopobject varchar(200), fdescription varchar(2000));
create table if not exists t_monitor_armor_rule(fid varchar(64), fclustername varchar(100), ftype varchar(50), fvalue varchar(4000));
create table if not exists t_monitor_api_metadata(fclustername varchar(100), fapiname varchar(500));
create table if not exists t_monitor_user(fusername varchar(100), fpassword varchar(200), flocked boolean, fpwdtime timestamp);
create table if not exists t_monitor_user_perm(fusername varchar(100), fpath varchar(500));
create table if not exists t_monitor_indicator_config(findicator varchar(100), fitem varchar(100), fvalue varchar(200));
