// Stand-in for the cloud sync SDK's space-quota answer; its fields are not read in this app.
package com.heytap.cloudkit.libsync.service;

public class CloudSpaceInfo {
}
