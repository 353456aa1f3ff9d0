-- Tables of the platform that the stand-ins read.
create table if not exists t_mservice_service(fappname varchar(100), finstanceid varchar(200), fhostip varchar(64), fmonitorport varchar(10));
create table if not exists t_mservice_health(fappname varchar(100), finstanceid varchar(200), ftime bigint, flevel int, ftps double,
    fdiagnose varchar(4000));
create table if not exists t_gov_invoke_report(fappname varchar(100), finstanceid varchar(200), fresource varchar(500), ftime bigint,
    fpassqps double, fblockqps double);
create table if not exists t_bas_session_history(fclient varchar(50), flogouttime timestamp);
create table if not exists t_dtx_locked_business(fid varchar(64), fxid varchar(100), fbusiness varchar(200), flocktime timestamp);
