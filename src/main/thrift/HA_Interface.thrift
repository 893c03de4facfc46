namespace java omm.ha.thrift

struct HA_SyncStatus {
    1: string syncFileName,
    // percent synced
    2: i32 process
}

struct HA_HAStatus {
    // "active" or "standby"
    1: string localState,
    2: string peerState
}

service HA_Interface {
    i32 HA_ForbidSwitch(1: string srvAstrPath, 2: i32 specifyTime),
    i32 HA_CancelForbidSwitch(1: string srvAstrPath),
    i32 HA_SwitchOver(1: string srvAstrPath),
    i32 HA_SyncFile(1: string syncFileName),
    i32 HA_SyncAllFile(),
    list<HA_SyncStatus> HA_GetSyncFileStatus(),
    i32 HA_GetSyncFileProcess(1: string syncFileName),
    i32 HA_GetSyncAllFileProcess(),
    HA_HAStatus HA_GetHAStatus(),
    i32 HA_ClearRmFault(1: string resourceName),
    i32 HA_SetLogLevel(1: i32 tidval, 2: string loglevel),
    i32 HA_RestartStandbyHa(1: string before),
    i32 HA_DisabledSync(1: string localSrvAstrPath),
    i32 HA_EnabledSync(1: string localSrvAstrPath)
}
