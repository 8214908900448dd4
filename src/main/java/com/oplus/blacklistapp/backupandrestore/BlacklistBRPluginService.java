package com.oplus.blacklistapp.backupandrestore;

import com.oplus.backup.sdk.component.BRPluginService;

/**
 * blackList backup and restore plugin service
 */
public class BlacklistBRPluginService extends BRPluginService {

}
