package com.company.product.api.plugin.features.datastorage.model;

/** The backup data storage a plugin writes to. */
public interface PluginBackupDataStorage {
}
